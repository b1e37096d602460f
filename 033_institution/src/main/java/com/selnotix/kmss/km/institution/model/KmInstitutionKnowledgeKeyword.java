/*
 * Keyword row of an institution document: each instance holds one keyword string and a back
 * reference to the document that owns it.
 */
package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 制度文档的关键字
 */
@SuppressWarnings("serial")
public class KmInstitutionKnowledgeKeyword extends BaseModel {

	protected String docKeyword;

	protected KmInstitutionKnowledge kmInstitutionKnowledge;

	public String getDocKeyword() {
		return docKeyword;
	}

	public void setDocKeyword(String docKeyword) {
		this.docKeyword = docKeyword;
	}

	public KmInstitutionKnowledge getKmInstitutionKnowledge() {
		return kmInstitutionKnowledge;
	}

	public void setKmInstitutionKnowledge(
			KmInstitutionKnowledge kmInstitutionKnowledge) {
		this.kmInstitutionKnowledge = kmInstitutionKnowledge;
	}

	/**
	 * Null, since keyword rows have no form of their own.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
