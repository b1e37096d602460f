/*
 * Carries the data for adding or updating one document through the web service, on top of the
 * authentication fields inherited from KmsAuthRequest. It only stores values and does no checks
 * itself. AbstractMaintainProcessor reads it when it is the first request of a batch: it checks
 * the file names in attachmentForms, and it resolves the acting user from the fdDocCreator
 * property on adds or from docAlterorId on updates.
 */
package com.selnotix.kmss.kms.common.webservice.form.doc;

import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.util.List;

public class KmsMaintainDocRequest extends KmsAuthRequest {

    /**
     * Keep this value fixed so that instances serialized earlier can still be read back; Java
     * rejects a stream whose stored UID differs from the class's.
     */
    private static final long serialVersionUID = 6590668818519619412L;
    
    private String docSubject;
    
    /**
     * AbstractMaintainProcessor passes the literal property name "docAlterorId" to WSUtils for
     * updates, so renaming this field or its accessors breaks that lookup.
     */
    private String docAlterorId;
    
    private String tags;
    
    private String fdDocTemplateId;
    
    /**
     * AbstractMaintainProcessor passes the literal property name "fdDocCreator" to WSUtils for
     * adds; it must keep this name for the creator lookup to work.
     */
    private String fdDocCreator;
    
    private String authReaderIds;
    
    private String authEditorIds;
    
    private String authAttCopyIds;
    
    private String authAttDownloadIds;

    private String authAttPrintIds;
    
    /**
     * Each form's file name is checked by AttachmentProcessor.checkAttachmentType before any other
     * processing, and a null or empty list skips that check.
     */
    private List<AttachmentForm> attachmentForms;
    
    private List<PropertyEntity> propertyEntities;
    
    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getFdDocTemplateId() {
        return fdDocTemplateId;
    }

    public void setFdDocTemplateId(String fdDocTemplateId) {
        this.fdDocTemplateId = fdDocTemplateId;
    }
    public List<AttachmentForm> getAttachmentForms() {
        return attachmentForms;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up through the
     * getter.
     */
    public void setAttachmentForms(List<AttachmentForm> attachmentForms) {
        this.attachmentForms = attachmentForms;
    }

	public List<PropertyEntity> getPropertyEntities() {
		return propertyEntities;
	}

	/**
	 * The caller's list is kept as is, with no copy and no null check.
	 */
	public void setPropertyEntities(List<PropertyEntity> propertyEntities) {
		this.propertyEntities = propertyEntities;
	}

    public String getFdDocCreator() {
        return fdDocCreator;
    }

    public void setFdDocCreator(String fdDocCreator) {
        this.fdDocCreator = fdDocCreator;
    }

    public String getAuthReaderIds() {
        return authReaderIds;
    }

    public void setAuthReaderIds(String authReaderIds) {
        this.authReaderIds = authReaderIds;
    }

    public String getAuthEditorIds() {
        return authEditorIds;
    }

    public void setAuthEditorIds(String authEditorIds) {
        this.authEditorIds = authEditorIds;
    }

    public String getAuthAttCopyIds() {
        return authAttCopyIds;
    }

    public void setAuthAttCopyIds(String authAttCopyIds) {
        this.authAttCopyIds = authAttCopyIds;
    }

    public String getAuthAttDownloadIds() {
        return authAttDownloadIds;
    }

    public void setAuthAttDownloadIds(String authAttDownloadIds) {
        this.authAttDownloadIds = authAttDownloadIds;
    }

    public String getAuthAttPrintIds() {
        return authAttPrintIds;
    }

    public void setAuthAttPrintIds(String authAttPrintIds) {
        this.authAttPrintIds = authAttPrintIds;
    }

    public String getDocAlterorId() {
        return docAlterorId;
    }

    public void setDocAlterorId(String docAlterorId) {
        this.docAlterorId = docAlterorId;
    }
    
}
