/*
 * Carries the poster, subject, post time, status and link of one question topic as plain strings,
 * with a getter and setter for each field and no checks or conversion.
 */
package com.selnotix.kmss.kms.ask.webservice.form;

public class AskTopic {

    private String poster;
    private String docSubject;
    /**
     * Held as text, so the date format is whatever the code filling it chooses.
     */
    private String fdPostTime;
    private String fdStatus;
    private String askUrl;

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getFdPostTime() {
        return fdPostTime;
    }

    public void setFdPostTime(String fdPostTime) {
        this.fdPostTime = fdPostTime;
    }

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    public String getAskUrl() {
        return askUrl;
    }

    public void setAskUrl(String askUrl) {
        this.askUrl = askUrl;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }
}
