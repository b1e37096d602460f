/*
 * Plain carrier for to-do data with no base model class and no logic; each field has a bare getter
 * and setter. Its field names follow SysNotifyTodo's, with three differences: the creator is
 * flattened to an id string and a name string, the hash field is spelled fdMd5, and no field has a
 * default. Every value, the creation time included, is null until set.
 */
package com.selnotix.kmss.sys.notify.model;

import java.util.Date;

/**
 * 待办实体类
 *
 */
public class SysNotifyTodoEntity {

    private String fdId;
    
    private String fdAppName;
    
    private String fdModelName;
    
    private String fdModelId;
    
    private String fdKey;
    
    private String fdParameter1;
    
    private String fdParameter2;
    
    /**
     * Unlike SysNotifyTodo, no construction time is filled in here, so an unset creation time
     * stays null.
     */
    private Date fdCreateTime;

    private String fdSubject;
    
    /**
     * Boxed, so an absent type is null rather than zero.
     */
    private Integer fdType;
    
    private String fdLink;
    
    private String fdMobileLink;
    
    private String fdPadLink;
    
    /**
     * Bundle and replacement text are carried as stored; nothing in this class resolves them into
     * a display subject.
     */
    private String fdBundle;
    
    private String fdReplaceText;
    
    /**
     * Spelled fdMd5 with getter getFdMd5, where SysNotifyTodo uses fdMD5 and getFdMD5, so the two
     * property names differ in case.
     */
    private String fdMd5;
    
    /**
     * No default level here: SysNotifyTodo.toJson writes 3 for a missing level, but this class
     * keeps null.
     */
    private Integer fdLevel;
    
    /**
     * The creator is held as separate id and name strings instead of an organization object, so
     * reading them needs no further object.
     */
    private String docCreatorId;
    
    private String docCreatorName;
    
    private String fdExtendContent;
    
    /**
     * The finish time, which SysNotifyTodo keeps in finishTime, is here a plain Date that is null
     * until set.
     */
    private Date fdFinishTime;

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public String getFdAppName() {
        return fdAppName;
    }

    public void setFdAppName(String fdAppName) {
        this.fdAppName = fdAppName;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    public String getFdParameter1() {
        return fdParameter1;
    }

    public void setFdParameter1(String fdParameter1) {
        this.fdParameter1 = fdParameter1;
    }

    public String getFdParameter2() {
        return fdParameter2;
    }

    public void setFdParameter2(String fdParameter2) {
        this.fdParameter2 = fdParameter2;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    public Integer getFdType() {
        return fdType;
    }

    public void setFdType(Integer fdType) {
        this.fdType = fdType;
    }

    public String getFdLink() {
        return fdLink;
    }

    public void setFdLink(String fdLink) {
        this.fdLink = fdLink;
    }

    public String getFdMobileLink() {
        return fdMobileLink;
    }

    public void setFdMobileLink(String fdMobileLink) {
        this.fdMobileLink = fdMobileLink;
    }

    public String getFdPadLink() {
        return fdPadLink;
    }

    public void setFdPadLink(String fdPadLink) {
        this.fdPadLink = fdPadLink;
    }

    public String getFdBundle() {
        return fdBundle;
    }

    public void setFdBundle(String fdBundle) {
        this.fdBundle = fdBundle;
    }

    public String getFdReplaceText() {
        return fdReplaceText;
    }

    public void setFdReplaceText(String fdReplaceText) {
        this.fdReplaceText = fdReplaceText;
    }

    public String getFdMd5() {
        return fdMd5;
    }

    public void setFdMd5(String fdMd5) {
        this.fdMd5 = fdMd5;
    }

    public Integer getFdLevel() {
        return fdLevel;
    }

    public void setFdLevel(Integer fdLevel) {
        this.fdLevel = fdLevel;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getFdExtendContent() {
        return fdExtendContent;
    }

    public void setFdExtendContent(String fdExtendContent) {
        this.fdExtendContent = fdExtendContent;
    }

    public Date getFdFinishTime() {
        return fdFinishTime;
    }

    public void setFdFinishTime(Date fdFinishTime) {
        this.fdFinishTime = fdFinishTime;
    }
}
