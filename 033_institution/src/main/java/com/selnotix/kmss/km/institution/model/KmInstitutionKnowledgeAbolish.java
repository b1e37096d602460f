/*
 * A workflow-driven request to abolish an institution document. It stores the target document, the
 * description and the abolish time on the shared document base, exposes a workflow business model
 * and an attachment map, and maps itself to KmInstitutionKnowledgeAbolishForm. Its property map,
 * built once and shared statically, reduces the target document to its id and subject.
 */
package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.institution.forms.KmInstitutionKnowledgeAbolishForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * 制度废止申请（走流程）
 */
@SuppressWarnings("serial")
public class KmInstitutionKnowledgeAbolish extends SysDocBaseInfo implements
		ISysWfMainModel {

	/**
	 * 废止的制度文档
	 */
	protected KmInstitutionKnowledge fdAbolishDoc;

	/**
	 * 废止说明
	 */
	protected String fdAbolishDescription;

	/**
	 * 废止时间
	 */
	protected Date fdAbolishTime;

	public KmInstitutionKnowledge getFdAbolishDoc() {
		return fdAbolishDoc;
	}

	public void setFdAbolishDoc(KmInstitutionKnowledge fdAbolishDoc) {
		this.fdAbolishDoc = fdAbolishDoc;
	}

	public String getFdAbolishDescription() {
		return fdAbolishDescription;
	}

	public void setFdAbolishDescription(String fdAbolishDescription) {
		this.fdAbolishDescription = fdAbolishDescription;
	}

	public Date getFdAbolishTime() {
		return fdAbolishTime;
	}

	public void setFdAbolishTime(Date fdAbolishTime) {
		this.fdAbolishTime = fdAbolishTime;
	}

	/**
	 * Transient, so standard Java deserialization leaves it null even though it is created at
	 * construction.
	 */
	private transient SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	@Override
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	@Override
	public Class getFormClass() {
		return KmInstitutionKnowledgeAbolishForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first use and then shared by all instances; parent entries are copied first so
		// the puts below can override them.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdAbolishDoc.fdId", "fdAbolishDocId");
			// The target is shown by its docSubject, so fdAbolishDocName holds the document title
			// rather than an fdName.
			toFormPropertyMap.put("fdAbolishDoc.docSubject", "fdAbolishDocName");
			toFormPropertyMap.put("fdAbolishTime", new ModelConvertor_Common(
					"fdAbolishTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}
}
