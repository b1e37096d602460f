/*
 * Carries one knowledge-document request through the REST endpoints, adding identity, subject,
 * template, creator, author and version fields to the shared maintain-document request. Instances
 * are bound from form parameters or a JSON body. The controller's requestValidation checks them
 * and partly fills them in, then hands them to the inner service. The accessors do no checking;
 * which fields are required depends on the operation mode.
 */
package com.selnotix.kmss.kms.multidoc.restservice.form;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;

public class KmsMultidoctainRequest extends KmsMaintainDocRequest {

	private static final long serialVersionUID = -1161635031231672797L;
	
	
    /**
     * Required and non-empty for update, new edition and delete; for query it is one of three
     * alternative search keys.
     */
    private String fdId ;
    /**
     * Category id: validation requires it on add and, whenever it is given outside delete and
     * query, looks it up among KmsKnowledgeCategory records.
     */
    private String fdDocTemplateId ;
    private String docContent;
    private String docSubject ;
    /**
     * Read only by query validation, as one of the search keys.
     */
    private String docCategory ;
    private String fdDocCreator ;
    private String docAlterorId;
    private String fdDescription;
    private String docAuthor ;
    /**
     * May be left empty: validation sets it to "1" on add, and on update or new edition when an
     * author is supplied.
     */
    private String authorType ;
    /**
     * Numeric text; new-edition validation parses it with Long.valueOf and compares it to the
     * stored version.
     */
    private String docMainVersion ;
    private String docAuxiVersion ;


    public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(String docCategory) {
		this.docCategory = docCategory;
	}

	@Override
	public String getFdDocTemplateId() {
		return fdDocTemplateId;
	}

	@Override
	public void setFdDocTemplateId(String fdDocTemplateId) {
		this.fdDocTemplateId = fdDocTemplateId;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	@Override
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdDocCreator() {
		return fdDocCreator;
	}

	public void setFdDocCreator(String fdDocCreator) {
		this.fdDocCreator = fdDocCreator;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocMainVersion() {
		return docMainVersion;
	}

	public void setDocMainVersion(String docMainVersion) {
		this.docMainVersion = docMainVersion;
	}

	public String getDocAuxiVersion() {
		return docAuxiVersion;
	}

	public void setDocAuxiVersion(String docAuxiVersion) {
		this.docAuxiVersion = docAuxiVersion;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getDocAuthor() {
		return docAuthor;
	}

	public void setDocAuthor(String docAuthor) {
		this.docAuthor = docAuthor;
	}

	public String getAuthorType() {
		return authorType;
	}

	public void setAuthorType(String authorType) {
		this.authorType = authorType;
	}

}
