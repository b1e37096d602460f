/*
 * Carries the fields of an abolish request between the web layer and the
 * KmInstitutionKnowledgeAbolish model, and holds the workflow business form for the request.
 * Conversion to the model uses a property map shared by all instances. That map extends the
 * inherited one with converters that turn the creator id and the abolished-document id into model
 * objects.
 */
package com.selnotix.kmss.km.institution.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 制度知识库废止申请 Form
 */
public class KmInstitutionKnowledgeAbolishForm extends SysDocBaseInfoForm implements ISysWfMainForm {
	
	
	/**
	 * 作者
	 */
	protected String docCreatorId;
	
	/**
	 * 关联制度
	 */
	protected String fdAbolishDocId;
	
	/**
	 * Display name paired with fdAbolishDocId; only the id has a converter in the map below.
	 */
	protected String fdAbolishDocName;
	
	/**
	 * 废止描述
	 */
	protected String fdAbolishDescription;
	
	protected String fdAbolishTime;
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// docCreatorName is inherited and is cleared here together with the fields this form
		// declares.
		super.reset(mapping, request);
		docCreatorId = null;
		docCreatorName = null;
		fdAbolishDocId = null;
		fdAbolishDocName = null;
		fdAbolishDescription = null;
	}
	
	public Class getModelClass() {
		return KmInstitutionKnowledgeAbolish.class;
	}

	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built lazily once and cached in a static field; volatile makes a finished map
		// visible to other threads. If two threads build it at once, both produce equal maps.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("docCreatorId", new FormConvertor_IDToModel("docCreator",SysOrgElement.class));

			map.put("fdAbolishDocId", new FormConvertor_IDToModel("fdAbolishDoc",KmInstitutionKnowledge.class));
			toModelPropertyMap = map;
	
		}
		return toModelPropertyMap;
	}
	
	/**
	 * Created with each form instance, so getSysWfBusinessForm never returns null.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}
	
	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
	
	public String getFdAbolishDocId() {
		return fdAbolishDocId;
	}

	public void setFdAbolishDocId(String fdAbolishDocId) {
		this.fdAbolishDocId = fdAbolishDocId;
	}
	
	public String getFdAbolishDocName() {
		return fdAbolishDocName;
	}

	public void setFdAbolishDocName(String fdAbolishDocName) {
		this.fdAbolishDocName = fdAbolishDocName;
	}
	
	public String getFdAbolishDescription() {
		return fdAbolishDescription;
	}

	public void setFdAbolishDescription(String fdAbolishDescription) {
		this.fdAbolishDescription = fdAbolishDescription;
	}
	
	public String getFdAbolishTime() {
		return fdAbolishTime;
	}

	public void setFdAbolishTime(String fdAbolishTime) {
		this.fdAbolishTime = fdAbolishTime;
	}

}
