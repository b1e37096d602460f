/*
 * Web form for one opinion posted on a circulation record. It carries the record id, the owning
 * person, the creator and the content as strings, plus attachment forms. getToModelPropertyMap
 * turns the three id fields into references to SysCirculationMain and SysOrgElement objects. reset
 * clears every field this class declares before the base reset.
 */
package com.selnotix.kmss.sys.circulation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 传阅模块
 */
@SuppressWarnings("serial")
public class SysCirculationOpinionForm extends ExtendForm implements
		IAttachmentForm {

	/**
	 * 传阅记录ID
	 */
	protected String sysCirculationMainId = null;
	/**
	 * 归属人的id
	 */
	protected String fdBelongPersonId = null;
	/**
	 * 归属人的姓名
	 */
	protected String fdBelongPersonName = null;
	
	private String docContent = null;
	
	private String docCreateTime = null;
	
	private String docCreatorId = null;
	
	private String docCreatorName = null;

	public String getSysCirculationMainId() {
		return sysCirculationMainId;
	}

	public void setSysCirculationMainId(String sysCirculationMainId) {
		this.sysCirculationMainId = sysCirculationMainId;
	}

	public String getFdBelongPersonId() {
		return fdBelongPersonId;
	}

	public void setFdBelongPersonId(String fdBelongPersonId) {
		this.fdBelongPersonId = fdBelongPersonId;
	}

	public String getFdBelongPersonName() {
		return fdBelongPersonName;
	}

	public void setFdBelongPersonName(String fdBelongPersonName) {
		this.fdBelongPersonName = fdBelongPersonName;
	}

	public String getDocContent() {
		return docContent;
	}

	
	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	
	public String getDocCreateTime() {
		return docCreateTime;
	}

	
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	
	public String getDocCreatorId() {
		return docCreatorId;
	}

	
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	
	public String getDocCreatorName() {
		return docCreatorName;
	}

	
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		sysCirculationMainId = null;
		fdBelongPersonId = null;
		fdBelongPersonName = null;
		docContent = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return SysCirculationOpinion.class;
	}

	/**
	 * Static, so one map is shared by every instance; volatile, so a thread that sees a non-null
	 * reference also sees the fully built map.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads may both see null and each build a map. The maps are equivalent, and
		// whichever assignment lands last is kept.
		if (toModelPropertyMap == null) {
			// Filled in a local variable and published only at the end, so no caller reads a
			// half-filled shared map.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Parent entries go in first, so the id converters below override any inherited entry
			// with the same key.
			map.putAll(super.getToModelPropertyMap());
			// Each id becomes a model reference through FormConvertor_IDToModel. For example,
			// sysCirculationMainId sets the sysCirculationMain property with a SysCirculationMain
			// looked up by that id.
			map.put("sysCirculationMainId",
					new FormConvertor_IDToModel("sysCirculationMain",
							SysCirculationMain.class));
			map.put("fdBelongPersonId",
					new FormConvertor_IDToModel("fdBelongPerson",
							SysOrgElement.class));
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * One map per form instance, returned as-is by getAttachmentForms, so every caller shares and
	 * changes this same object.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	@Override
    public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}
