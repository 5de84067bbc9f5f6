/*
 * Mutable holder for one fee record, with amounts, dates, ids and statuses all stored as strings
 * exactly as given. It also carries a JSON object of gateway details and an optional list of
 * further Fee_model entries, so one record can group others. No field is checked or derived from
 * another, and every unset field reads as null.
 */
package com.zenrobex.genesis.models;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fee_model {
    private String Amount;
    private String status;
    private String term;
    private String due_date;
    private String fee_module_status;
    private String fee_dts_id;
    private String total_amount;
    /**
     * A single string covering several fees together with multipleFeeIds; how the values are
     * joined is decided by whoever sets it.
     */
    private String multipleFeeAmount;
    private String multipleFeeIds;
    private String totalBalance;
    private String term_type;
    private String payStatus;


    /**
     * Stored by reference: the getter returns the same JSONObject that was set, so a caller's
     * edits to it show up here.
     */
    private JSONObject gateway_details;

    /**
     * Package-private and not copied; null until setFee_models is called, and changes to the list
     * set here are visible through getFee_models.
     */
    ArrayList<Fee_model> fee_models;

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getTerm_type() {
        return term_type;
    }

    public void setTerm_type(String term_type) {
        this.term_type = term_type;
    }

    public JSONObject getGateway_details() {
        return gateway_details;
    }

    public void setGateway_details(JSONObject gateway_details) {
        this.gateway_details = gateway_details;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public String getMultipleFeeIds() {
        return multipleFeeIds;
    }

    public void setMultipleFeeIds(String multipleFeeIds) {
        this.multipleFeeIds = multipleFeeIds;
    }

    public String getMultipleFeeAmount() {
        return multipleFeeAmount;
    }

    public void setMultipleFeeAmount(String multipleFeeAmount) {
        this.multipleFeeAmount = multipleFeeAmount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getFee_dts_id() {
        return fee_dts_id;
    }

    public void setFee_dts_id(String fee_dts_id) {
        this.fee_dts_id = fee_dts_id;
    }

    public String getFee_module_status() {
        return fee_module_status;
    }

    public void setFee_module_status(String fee_module_status) {
        this.fee_module_status = fee_module_status;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        // Assigns the capitalised field Amount, whose name differs from the parameter, so the this
        // prefix is not needed.
        Amount = amount;
    }

    public ArrayList<Fee_model> getFee_models() {
        return fee_models;
    }

    public void setFee_models(ArrayList<Fee_model> fee_models) {
        this.fee_models = fee_models;
    }
}
