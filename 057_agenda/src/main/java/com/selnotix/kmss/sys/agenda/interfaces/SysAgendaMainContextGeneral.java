/*
 * Settable implementation of ISysAgendaMainContextGeneral, suited to the general-context add and
 * update methods of ISysAgendaMainCoreService. Each value is stored exactly as given, and its
 * getter returns that same reference. As a result, Date and List objects stay shared with the
 * caller: changing one after setting it changes what the getter returns. CommonCal holds much the
 * same fields, lacking owners but adding model, person and document ids.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

public class SysAgendaMainContextGeneral implements ISysAgendaMainContextGeneral {

    private Date eventStartTime;

    private Date eventFinishTime;

    private String eventLocation;

    private String docUrl;

    private String docSubject;

    private String docContent;

    private String calType;

    /**
     * Read through isLunar and written through setLunar; defaults to false.
     */
    private boolean isLunar;

    /**
     * The org elements the entry belongs to; null until setOwnerTarget is called, so readers must
     * allow for a missing list.
     */
    private List<SysOrgElement> ownerTarget;

    /**
     * Defaults true, as in CommonCal, so notification stays on unless setSendNotifyFlag(false) is
     * called.
     */
    private boolean sendNotifyFlag = true;

    /**
     * Raw List: the element type is not enforced, unlike ownerTarget.
     */
    private List sendNotifyPersonIds;

    @Override
    public boolean isSendNotifyFlag() {
        return this.sendNotifyFlag;
    }

    @Override
    public List getSendNotifyPersonIds() {
        return this.sendNotifyPersonIds;
    }

    public void setSendNotifyPersonIds(List sendNotifyPersonIds) {
        this.sendNotifyPersonIds = sendNotifyPersonIds;
    }

    public void setSendNotifyFlag(boolean sendNotifyFlag) {
        this.sendNotifyFlag = sendNotifyFlag;
    }

    @Override
    public Date getEventStartTime() {
        return this.eventStartTime;
    }

    public void setEventStartTime(Date eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    @Override
    public Date getEventFinishTime() {
        return this.eventFinishTime;
    }

    public void setEventFinishTime(Date eventFinishTime) {
        this.eventFinishTime = eventFinishTime;
    }

    @Override
    public String getEventLocation() {
        return this.eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    @Override
    public String getDocUrl() {
        return this.docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    @Override
    public String getDocSubject() {
        return this.docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    @Override
    public String getDocContent() {
        return this.docContent;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    @Override
    public String getCalType() {
        return this.calType;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    @Override
    public boolean isLunar() {
        return this.isLunar;
    }

    public void setLunar(boolean isLunar) {
        this.isLunar = isLunar;
    }

    @Override
    public List<SysOrgElement> getOwnerTarget() {
        return this.ownerTarget;
    }

    public void setOwnerTarget(List<SysOrgElement> ownerTarget) {
        this.ownerTarget = ownerTarget;
    }
}
