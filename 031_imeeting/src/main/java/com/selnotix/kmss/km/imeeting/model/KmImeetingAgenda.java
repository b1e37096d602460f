/*
 * Models one agenda item, linked to a meeting or to an agenda scheme, with a reporter, a
 * responsible party, two unit lists, an attachment key and the topic it came from.
 * getToFormPropertyMap tells the form conversion how to turn the linked people into id and name
 * fields and the unit lists into id and name strings of KmImeetingAgendaForm.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingAgendaForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议议程: one agenda item of a meeting (fdMain) or of an agenda scheme (fdScheme). The unit
 * lists hold KmImissiveUnit entries; fdAttKeyId keys the attachments copied for the item.
 */
public class KmImeetingAgenda extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 议题
	 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * fdMain and fdScheme are separate references, and this class does not require exactly one of
	 * them to be set.
	 */
	protected KmImeetingMain fdMain;

	public KmImeetingMain getFdMain() {
		return fdMain;
	}

	public void setFdMain(KmImeetingMain fdMain) {
		this.fdMain = fdMain;
	}

	protected KmImeetingScheme fdScheme;

	public KmImeetingScheme getFdScheme() {
		return fdScheme;
	}

	public void setFdScheme(KmImeetingScheme fdScheme) {
		this.fdScheme = fdScheme;
	}

	/**
	 * 汇报人
	 */
	protected SysOrgElement docReporter;

	public SysOrgElement getDocReporter() {
		return docReporter;
	}

	public void setDocReporter(SysOrgElement docReporter) {
		this.docReporter = docReporter;
	}

	/**
	 * 责任人
	 */
	protected SysOrgElement docRespons;

	public SysOrgElement getDocRespons() {
		return docRespons;
	}

	public void setDocRespons(SysOrgElement docRespons) {
		this.docRespons = docRespons;
	}

	/**
	 * 承办单位
	 */
	protected List fdAttendUnit = new ArrayList();

	/**
	 * Returns the stored list, which starts empty rather than null. The list is raw, so element
	 * types are not checked when entries are added.
	 */
	public List getFdAttendUnit() {
		return fdAttendUnit;
	}

	public void setFdAttendUnit(List fdAttendUnit) {
		this.fdAttendUnit = fdAttendUnit;
	}

	/**
	 * 列席单位
	 */
	protected List fdListenUnit = new ArrayList();

	public List getFdListenUnit() {
		return fdListenUnit;
	}

	public void setFdListenUnit(List fdListenUnit) {
		this.fdListenUnit = fdListenUnit;
	}

	/**
	 * Held as a plain string key, not as a linked object.
	 */
	protected String fdAttKeyId;

	public String getFdAttKeyId() {
		return fdAttKeyId;
	}

	public void setFdAttKeyId(String fdAttKeyId) {
		this.fdAttKeyId = fdAttKeyId;
	}

	/**
	 * 来源议题ID
	 */
	protected String fdFromTopicId;

	public String getFdFromTopicId() {
		return fdFromTopicId;
	}

	public void setFdFromTopicId(String fdFromTopicId) {
		this.fdFromTopicId = fdFromTopicId;
	}

	@Override
	public Class getFormClass() {
		return KmImeetingAgendaForm.class;
	}

	/**
	 * Static, so it is shared by all agenda items: the first call of getToFormPropertyMap builds
	 * it and later calls return the same map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only once, when the cache is still null; mappings from the parent class are copied
		// in before the agenda's own.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// A dotted key reads a property of the linked object. For example, docReporter.fdId is
			// copied to the form's docReporterId, and docReporter.fdName to docReporterName.
			toFormPropertyMap.put("docReporter.fdId", "docReporterId");
			toFormPropertyMap.put("docReporter.fdName", "docReporterName");
			toFormPropertyMap.put("docRespons.fdId", "docResponsId");
			toFormPropertyMap.put("docRespons.fdName", "docResponsName");
			// The unit list becomes two form strings; the arguments name the form properties
			// fdAttendUnitIds and fdAttendUnitNames and the element properties fdId and fdName, in
			// the same order.
			toFormPropertyMap.put("fdAttendUnit", new ModelConvertor_ModelListToString(
					"fdAttendUnitIds:fdAttendUnitNames", "fdId:fdName"));
			// The same conversion for the listen units, into fdListenUnitIds and
			// fdListenUnitNames.
			toFormPropertyMap.put("fdListenUnit", new ModelConvertor_ModelListToString(
					"fdListenUnitIds:fdListenUnitNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
