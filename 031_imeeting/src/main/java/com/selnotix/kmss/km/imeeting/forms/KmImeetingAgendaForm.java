/*
 * Holds one agenda item of a meeting as strings bound from the page. getToModelPropertyMap adds
 * converters on top of the inherited map. The reporter and responsible ids become SysOrgElement
 * references, and the attending and listening unit id lists become KmImissiveUnit lists. The name
 * fields, fdAttKeyId and fdFromTopicId get no converter here.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingAgenda;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;

/**
 * Form of one agenda item; units travel as ";"-joined ids and names.
 */
public class KmImeetingAgendaForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * Id of the reporting org element, filled into docReporter on conversion.
	 */
	protected String docReporterId;

	public String getDocReporterId() {
		return docReporterId;
	}

	public void setDocReporterId(String docReporterId) {
		this.docReporterId = docReporterId;
	}

	protected String docReporterName;

	public String getDocReporterName() {
		return docReporterName;
	}

	public void setDocReporterName(String docReporterName) {
		this.docReporterName = docReporterName;
	}

	/**
	 * Id of the responsible org element, filled into docRespons on conversion.
	 */
	protected String docResponsId;

	public String getDocResponsId() {
		return docResponsId;
	}

	public void setDocResponsId(String docResponsId) {
		this.docResponsId = docResponsId;
	}

	protected String docResponsName;

	public String getDocResponsName() {
		return docResponsName;
	}

	public void setDocResponsName(String docResponsName) {
		this.docResponsName = docResponsName;
	}

	/**
	 * Converted into the model's fdAttendUnit list of KmImissiveUnit.
	 */
	protected String fdAttendUnitIds;

	public String getFdAttendUnitIds() {
		return fdAttendUnitIds;
	}

	public void setFdAttendUnitIds(String fdAttendUnitIds) {
		this.fdAttendUnitIds = fdAttendUnitIds;
	}

	protected String fdAttendUnitNames;

	public String getFdAttendUnitNames() {
		return fdAttendUnitNames;
	}

	public void setFdAttendUnitNames(String fdAttendUnitNames) {
		this.fdAttendUnitNames = fdAttendUnitNames;
	}

	/**
	 * Converted into the model's fdListenUnit list of KmImissiveUnit.
	 */
	protected String fdListenUnitIds;

	public String getFdListenUnitIds() {
		return fdListenUnitIds;
	}

	public void setFdListenUnitIds(String fdListenUnitIds) {
		this.fdListenUnitIds = fdListenUnitIds;
	}

	protected String fdListenUnitNames;

	public String getFdListenUnitNames() {
		return fdListenUnitNames;
	}

	public void setFdListenUnitNames(String fdListenUnitNames) {
		this.fdListenUnitNames = fdListenUnitNames;
	}

	protected String fdAttKeyId;

	public String getFdAttKeyId() {
		return fdAttKeyId;
	}

	public void setFdAttKeyId(String fdAttKeyId) {
		this.fdAttKeyId = fdAttKeyId;
	}

	protected String fdFromTopicId;

	public String getFdFromTopicId() {
		return fdFromTopicId;
	}

	public void setFdFromTopicId(String fdFromTopicId) {
		this.fdFromTopicId = fdFromTopicId;
	}

	@Override
	public Class getModelClass() {
		return KmImeetingAgenda.class;
	}

	/**
	 * Static, so the map is built once on the first call and then shared by every instance of this
	 * form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries go in first, and the four below are added after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// A single id becomes one SysOrgElement; the first argument names the model property
			// that is filled.
			toModelPropertyMap.put("docReporterId", new FormConvertor_IDToModel("docReporter", SysOrgElement.class));
			toModelPropertyMap.put("docResponsId", new FormConvertor_IDToModel("docRespons", SysOrgElement.class));
			// Id lists, unlike the single ids above, use the list converter.
			toModelPropertyMap.put("fdAttendUnitIds", new FormConvertor_IDsToModelList("fdAttendUnit", KmImissiveUnit.class));
			toModelPropertyMap.put("fdListenUnitIds", new FormConvertor_IDsToModelList("fdListenUnit", KmImissiveUnit.class));
		}
		return toModelPropertyMap;
	}
}
