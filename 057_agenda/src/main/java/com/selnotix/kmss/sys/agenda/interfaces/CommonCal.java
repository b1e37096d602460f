/*
 * Carries one calendar entry between callers and IAgendaSyncroService, which builds it in
 * getCommonCal and consumes it in addCalElement and updateCalElement. It is plain mutable state
 * with no validation: each field has its own accessor, and nothing ties the start and finish
 * times, the owner id or the attached agenda model together. The two-argument constructor fills
 * only the model and owner id. Every other field stays null or false, except the notify flag,
 * which starts true.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import java.util.Date;
import java.util.List;

public class CommonCal {

     public boolean isSendNotifyFlag() {
        return sendNotifyFlag;
    }

    public void setSendNotifyFlag(boolean sendNotifyFlag) {
        this.sendNotifyFlag = sendNotifyFlag;
    }

    public List getSendNotifyPersonIds() {
        return sendNotifyPersonIds;
    }

    public void setSendNotifyPersonIds(List sendNotifyPersonIds) {
        this.sendNotifyPersonIds = sendNotifyPersonIds;
    }


    private String modelName;

    private String docId;

    private Date eventStartTime;

    private Date eventFinishTime;

    private String eventLocation;

    private String docUrl;

    private String docSubject;

    private String docContent;

    private String personId;

    private String calType;

    /**
     * Exposed as the bean property read by isLunar and written by setLunar; false unless
     * setLunar(true) is called.
     */
    private boolean IsLunar;

    /**
     * Starts true, so an entry built without calling setSendNotifyFlag asks for notifications by
     * default.
     */
    private boolean sendNotifyFlag = true;

    /**
     * Raw List, so the element type is not checked here; the getter hands back the same list that
     * was set.
     */
    private List sendNotifyPersonIds;
    private ISysAgendaMainModel sysAgendaMainModel = null;

    public CommonCal() {
    }

    /**
     * Stores the model through setSysAgendaMainModel but assigns personId directly; both are kept
     * as given, including null.
     */
    public CommonCal(ISysAgendaMainModel aModel, String personId) {
        setSysAgendaMainModel(aModel);
        this.personId = personId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public Date getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(Date eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public Date getEventFinishTime() {
        return eventFinishTime;
    }

    public void setEventFinishTime(Date eventFinishTime) {
        this.eventFinishTime = eventFinishTime;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getDocContent() {
        return docContent;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    public String getCalType() {
        return calType;
    }

    public void setSysAgendaMainModel(ISysAgendaMainModel sysAgendaMainModel) {
        this.sysAgendaMainModel = sysAgendaMainModel;
    }

    public ISysAgendaMainModel getSysAgendaMainModel() {
        return sysAgendaMainModel;
    }

    public void setLunar(boolean IsLunar) {
        this.IsLunar = IsLunar;
    }

    public boolean isLunar() {
        return IsLunar;
    }
}
