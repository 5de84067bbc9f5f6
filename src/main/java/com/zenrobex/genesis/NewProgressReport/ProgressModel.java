package com.zenrobex.genesis.NewProgressReport;

/**
 * One progress report row: the exam's name, the report's URL (reportcard) and the file name it
 * is saved under (fileName).
 */
public class ProgressModel {

    private String type_of_exam, reportcard, fileName;

    public String getType_of_exam() {
        return type_of_exam;
    }

    public void setType_of_exam(String type_of_exam) {
        this.type_of_exam = type_of_exam;
    }

    public String getReportcard() {
        return reportcard;
    }

    public void setReportcard(String reportcard) {
        this.reportcard = reportcard;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
