/*
 * Plain mutable holder for one fee-history entry: student name, receipt number, amount and an
 * attached file's type and URI, all kept as strings with no validation.
 */
package com.zenrobex.genesis.models;

public class FeeHistoryListModel {
    private String studtentName;

    private String recieptNo;

    /**
     * Held as text, so no parsing, rounding or currency handling happens here; callers convert it
     * themselves.
     */
    private String amount;

    private String file_type;

    private String file_uri;

    public String getStudtentName() {
        return studtentName;
    }

    public void setStudtentName(String studtentName) {
        this.studtentName = studtentName;
    }

    public String getRecieptNo() {
        return recieptNo;
    }

    public void setRecieptNo(String recieptNo) {
        this.recieptNo = recieptNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_uri() {
        return file_uri;
    }

    public void setFile_uri(String file_uri) {
        this.file_uri = file_uri;
    }
}
