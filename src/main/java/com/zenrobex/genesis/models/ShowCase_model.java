/*
 * Mutable holder for one showcase item: image, title, category, video id, circular PDF URL and
 * files, all stored as strings with no checks; unset fields read as null.
 */
package com.zenrobex.genesis.models;

public class ShowCase_model {
    private String showCase_image;
    private String showCase_title;
    private String category;
    private String video_id;
    private String Circular_pdf_url;
    /**
     * One string, so any list of several files has to be packed into it by the caller.
     */
    private String files;

    public String getCircular_pdf_url() {
        return Circular_pdf_url;
    }

    public void setCircular_pdf_url(String circular_pdf_url) {
        // Writes the capitalised field directly; the lower-case parameter name keeps the two
        // apart.
        Circular_pdf_url = circular_pdf_url;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getShowCase_image() {
        return showCase_image;
    }

    public void setShowCase_image(String showCase_image) {
        this.showCase_image = showCase_image;
    }

    public String getShowCase_title() {
        return showCase_title;
    }

    public void setShowCase_title(String showCase_title) {
        this.showCase_title = showCase_title;
    }
}
