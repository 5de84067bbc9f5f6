/*
 * A three-level tree for the grouped lists: a group name holding SubCategory entries, each of
 * which holds ItemList name and value pairs. Lists passed to the constructors are stored as given,
 * and the getters return those same list objects.
 */
package com.zenrobex.genesis;

import java.util.ArrayList;

/**
 * One group of the homework and exam lists: a name (the date) with its subjects, each subject
 * with its items (the notes).
 */
public class Parent_HomeworkPOJO {

    private String pName;
    private ArrayList<SubCategory> mSubCategoryList;

    /**
     * Keeps the caller's list, so later changes to it show through getmSubCategoryList.
     */
    public Parent_HomeworkPOJO(String pName, ArrayList<SubCategory> mSubCategoryList) {
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
    }

    public String getpName() {
        return pName;
    }

    public ArrayList<SubCategory> getmSubCategoryList() {
        return mSubCategoryList;
    }

    /**
     * Static, so it can be built without a group instance, as new
     * Parent_HomeworkPOJO.SubCategory(name, items).
     */
    public static class SubCategory {

        private String pSubCatName;
        private ArrayList<ItemList> mItemListArray;

        public SubCategory(String pSubCatName, ArrayList<ItemList> mItemListArray) {
            this.pSubCatName = pSubCatName;
            this.mItemListArray = mItemListArray;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public ArrayList<ItemList> getmItemListArray() {
            return mItemListArray;
        }

        /**
         * One entry under a subject: itemName is the text shown, and itemValue is stored alongside
         * it.
         */
        public static class ItemList {

            private String itemName;
            private String itemValue;

            public ItemList(String itemName, String itemValue) {
                this.itemName = itemName;
                this.itemValue = itemValue;
            }

            public String getItemName() {
                return itemName;
            }
        }
    }
}
