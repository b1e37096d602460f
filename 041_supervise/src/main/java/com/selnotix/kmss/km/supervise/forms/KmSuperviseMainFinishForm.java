/*
 * Holds the string values posted for a supervise finish record and describes how they become a
 * KmSuperviseMainFinish model. getModelClass names the target type, and getToModelPropertyMap
 * tells which form keys are converted and into which model properties and entity types. reset
 * clears every field and the attachment map before the parent reset runs, so a reused instance
 * carries no values from an earlier request. The workflow form and attachment map travel with the
 * record for the process and attachment layers.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Being an ISysLbpmMainForm lets the process layer reach the workflow data through
 * getSysWfBusinessForm and read docStatus.
 */
public class KmSuperviseMainFinishForm extends BaseKmSuperviseForm implements
		ISysLbpmMainForm {

	/**
	 * Subject text; this class puts no converter for it in the property map.
	 */
	private String docSubject;

	private String docStatus;

	private String fdOperatorName;

	private String fdOperatorId;

	private String fdRealFinishTime;

	private String fdFinishDesc;

	/**
	 * Id of the parent supervise record; the property map turns it into the kmSuperviseMain
	 * property.
	 */
	private String fdMainId;

	/**
	 * The map converts the id of each id/name pair like this one; the name stays a display value
	 * with no entry in the map.
	 */
	private String fdUnitId;

	private String fdUnitName;

	/**
	 * Resolved as a KmImissiveUnit, unlike fdUnitId, which resolves to a SysOrgElement.
	 */
	private String fdSysUnitId;

	private String fdSysUnitName;

	/**
	 * Single id resolved to a SysOrgPerson, while the plural id fields become lists of entities.
	 */
	private String fdSponsorId;

	private String fdSponsorName;

	/**
	 * No converter is put for this key in getToModelPropertyMap.
	 */
	private String fdLeadIds;

	private String fdLeadNames;

	/**
	 * Plural id field, converted into the fdOUnits list of SysOrgElement.
	 */
	private String fdOUnitIds;

	private String fdOUnitNames;

	/**
	 * Converted into a list of KmImissiveUnit, not organization elements.
	 */
	private String fdOtherUnitIds;

	private String fdOtherUnitNames;

	private String fdLiaisonIds;

	private String fdLiaisonNames;

	private String fdOtherLeadIds;

	private String fdOtherLeadNames;

	private String fdOtherLiaisonIds;

	private String fdOtherLiaisonNames;

	private String fdOtherSponsorIds;

	private String fdOtherSponsorNames;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * docStatus is declared by a supertype, so it overrides a supertype accessor rather than being
	 * a plain property.
	 */
	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	public String getFdRealFinishTime() {
		return fdRealFinishTime;
	}

	public void setFdRealFinishTime(String fdRealFinishTime) {
		this.fdRealFinishTime = fdRealFinishTime;
	}

	public String getFdFinishDesc() {
		return fdFinishDesc;
	}

	public void setFdFinishDesc(String fdFinishDesc) {
		this.fdFinishDesc = fdFinishDesc;
	}

	/**
	 * Runs before the form is filled for a request, clearing what an earlier request left behind.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// A fresh attachment map replaces the old one instead of emptying it in place, so a caller
		// still holding the previous map keeps its entries.
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		docSubject = null;
		docStatus = null;
		fdOperatorName = null;
		fdOperatorId = null;
		fdRealFinishTime = null;
		fdFinishDesc = null;
		fdMainId = null;
		fdUnitId = null;
		fdUnitName = null;
		fdSysUnitId = null;
		fdSysUnitName = null;
		fdSponsorId = null;
		fdSponsorName = null;
		fdLeadIds = null;
		fdLeadNames = null;
		fdOUnitIds = null;
		fdOUnitNames = null;
		fdOtherUnitIds = null;
		fdOtherUnitNames = null;
		fdLiaisonIds = null;
		fdLiaisonNames = null;
		fdOtherLeadIds = null;
		fdOtherLeadNames = null;
		fdOtherLiaisonIds = null;
		fdOtherLiaisonNames = null;
		fdOtherSponsorIds = null;
		fdOtherSponsorNames = null;

		// Parent fields reset last, once every field of this class is already null;
		// sysWfBusinessForm is not replaced here and keeps its instance.
		super.reset(mapping, request);
	}

	/**
	 * Tells the conversion which model type to create or fill from this form.
	 */
	@Override
	public Class<KmSuperviseMainFinish> getModelClass() {
		return KmSuperviseMainFinish.class;
	}

	/**
	 * Static, so every instance of this class shares one map, built on the first call to
	 * getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only once; each later call returns the same map without running the puts again.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries go in first, so each put below replaces a parent entry that has the
			// same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The string is parsed as a date and time into the model's fdRealFinishTime property,
			// which keeps the same name.
			toModelPropertyMap.put("fdRealFinishTime",
					new FormConvertor_Common("fdRealFinishTime")
							.setDateTimeType("datetime"));
			// The key names the form field and the converter names the model property; for example
			// fdOperatorId fills fdOperator with the SysOrgElement that has that id.
			toModelPropertyMap.put("fdOperatorId",
					new FormConvertor_IDToModel("fdOperator",
							SysOrgElement.class));
			// The model property is kmSuperviseMain, not fdMain, so the form and model names
			// differ here.
			toModelPropertyMap.put("fdMainId", new FormConvertor_IDToModel(
					"kmSuperviseMain", KmSuperviseMain.class));
			toModelPropertyMap.put("fdUnitId", new FormConvertor_IDToModel(
					"fdUnit", SysOrgElement.class));
			toModelPropertyMap.put("fdSysUnitId", new FormConvertor_IDToModel(
					"fdSysUnit", KmImissiveUnit.class));
			toModelPropertyMap.put("fdSponsorId", new FormConvertor_IDToModel(
					"fdSponsor", SysOrgPerson.class));
			// List converters turn the id string into a list property of the given type, here
			// fdOUnits.
			toModelPropertyMap.put("fdOUnitIds",
					new FormConvertor_IDsToModelList("fdOUnits",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherUnitIds",
					new FormConvertor_IDsToModelList("fdOtherUnits",
							KmImissiveUnit.class));
			toModelPropertyMap.put("fdLiaisonIds",
					new FormConvertor_IDsToModelList("fdLiaisons",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherLeadIds",
					new FormConvertor_IDsToModelList("fdOtherLeads",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherLiaisonIds",
					new FormConvertor_IDsToModelList("fdOtherLiaisons",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOtherSponsorIds",
					new FormConvertor_IDsToModelList("fdOtherSponsors",
							SysOrgElement.class));

		}
		return toModelPropertyMap;
	}

	/**
	 * Created once with the field and again in each reset.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	// 流程表单对象
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	/**
	 * The declared return type is LbpmProcessForm while the field is a SysWfBusinessForm, so
	 * SysWfBusinessForm must be a kind of LbpmProcessForm.
	 */
	@Override
	public LbpmProcessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	/**
	 * Takes the concrete type, so whatever is set here is what getSysWfBusinessForm returns.
	 */
	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}

	/**
	 * The accessors from here to the end override supertype declarations, so code holding the form
	 * as a supertype reads and writes these fields directly.
	 */
	@Override
	public String getFdUnitId() {
		return fdUnitId;
	}

	@Override
	public void setFdUnitId(String fdUnitId) {
		this.fdUnitId = fdUnitId;
	}

	@Override
	public String getFdUnitName() {
		return fdUnitName;
	}

	@Override
	public void setFdUnitName(String fdUnitName) {
		this.fdUnitName = fdUnitName;
	}

	@Override
	public String getFdSysUnitId() {
		return fdSysUnitId;
	}

	@Override
	public void setFdSysUnitId(String fdSysUnitId) {
		this.fdSysUnitId = fdSysUnitId;
	}

	@Override
	public String getFdSysUnitName() {
		return fdSysUnitName;
	}

	@Override
	public void setFdSysUnitName(String fdSysUnitName) {
		this.fdSysUnitName = fdSysUnitName;
	}

	@Override
	public String getFdSponsorId() {
		return fdSponsorId;
	}

	@Override
	public void setFdSponsorId(String fdSponsorId) {
		this.fdSponsorId = fdSponsorId;
	}

	@Override
	public String getFdSponsorName() {
		return fdSponsorName;
	}

	@Override
	public void setFdSponsorName(String fdSponsorName) {
		this.fdSponsorName = fdSponsorName;
	}

	/**
	 * The lead ids are kept and returned, but this class gives fdLeadIds no converter in the
	 * property map.
	 */
	@Override
	public String getFdLeadIds() {
		return fdLeadIds;
	}

	@Override
	public void setFdLeadIds(String fdLeadIds) {
		this.fdLeadIds = fdLeadIds;
	}

	@Override
	public String getFdLeadNames() {
		return fdLeadNames;
	}

	@Override
	public void setFdLeadNames(String fdLeadNames) {
		this.fdLeadNames = fdLeadNames;
	}

	@Override
	public String getFdOUnitIds() {
		return fdOUnitIds;
	}

	@Override
	public void setFdOUnitIds(String fdOUnitIds) {
		this.fdOUnitIds = fdOUnitIds;
	}

	@Override
	public String getFdOUnitNames() {
		return fdOUnitNames;
	}

	@Override
	public void setFdOUnitNames(String fdOUnitNames) {
		this.fdOUnitNames = fdOUnitNames;
	}

	@Override
	public String getFdOtherUnitIds() {
		return fdOtherUnitIds;
	}

	@Override
	public void setFdOtherUnitIds(String fdOtherUnitIds) {
		this.fdOtherUnitIds = fdOtherUnitIds;
	}

	@Override
	public String getFdOtherUnitNames() {
		return fdOtherUnitNames;
	}

	@Override
	public void setFdOtherUnitNames(String fdOtherUnitNames) {
		this.fdOtherUnitNames = fdOtherUnitNames;
	}

	@Override
	public String getFdLiaisonIds() {
		return fdLiaisonIds;
	}

	@Override
	public void setFdLiaisonIds(String fdLiaisonIds) {
		this.fdLiaisonIds = fdLiaisonIds;
	}

	@Override
	public String getFdLiaisonNames() {
		return fdLiaisonNames;
	}

	@Override
	public void setFdLiaisonNames(String fdLiaisonNames) {
		this.fdLiaisonNames = fdLiaisonNames;
	}

	@Override
	public String getFdOtherLeadIds() {
		return fdOtherLeadIds;
	}

	@Override
	public void setFdOtherLeadIds(String fdOtherLeadIds) {
		this.fdOtherLeadIds = fdOtherLeadIds;
	}

	@Override
	public String getFdOtherLeadNames() {
		return fdOtherLeadNames;
	}

	@Override
	public void setFdOtherLeadNames(String fdOtherLeadNames) {
		this.fdOtherLeadNames = fdOtherLeadNames;
	}

	@Override
	public String getFdOtherLiaisonIds() {
		return fdOtherLiaisonIds;
	}

	@Override
	public void setFdOtherLiaisonIds(String fdOtherLiaisonIds) {
		this.fdOtherLiaisonIds = fdOtherLiaisonIds;
	}

	@Override
	public String getFdOtherLiaisonNames() {
		return fdOtherLiaisonNames;
	}

	@Override
	public void setFdOtherLiaisonNames(String fdOtherLiaisonNames) {
		this.fdOtherLiaisonNames = fdOtherLiaisonNames;
	}

	/**
	 * Only the ids pass through the property map as the fdOtherSponsors list; the paired names
	 * below are held for display.
	 */
	@Override
	public String getFdOtherSponsorIds() {
		return fdOtherSponsorIds;
	}

	@Override
	public void setFdOtherSponsorIds(String fdOtherSponsorIds) {
		this.fdOtherSponsorIds = fdOtherSponsorIds;
	}

	@Override
	public String getFdOtherSponsorNames() {
		return fdOtherSponsorNames;
	}

	@Override
	public void setFdOtherSponsorNames(String fdOtherSponsorNames) {
		this.fdOtherSponsorNames = fdOtherSponsorNames;
	}

}
