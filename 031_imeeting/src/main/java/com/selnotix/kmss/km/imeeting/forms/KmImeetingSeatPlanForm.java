/*
 * Carries the request values of a meeting seat plan, namely its subject, owning meeting id, seat
 * detail strings, rows and columns values and topic display options, and maps them onto
 * KmImeetingSeatPlan. The only conversion it adds is the meeting id, which becomes a
 * KmImeetingMain reference through a map built once and shared by all instances. reset clears the
 * identity and layout fields before the parent reset, and getFdIsTopicPlan fills in "false"
 * whenever its flag is unset.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSeatPlan;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImeetingSeatPlanForm extends ExtendForm {

	private String docSubject;
	private String fdImeetingMainId;
	private String fdIsTopicPlan;
	private String fdSeatDetail;
	private String fdSeatCount;
	private String fdTemplateSeatDetail;
	private String fdCols;
	private String fdRows;

	private String fdHasTemplateDetail;
	private String fdIsShowTopic;
	/**
	 * The only boxed Integer among the fields, so it can be null where the others would be null
	 * strings.
	 */
	private Integer fdTopicSize;

	public Integer getFdTopicSize() {
		return this.fdTopicSize;
	}

	public void setFdTopicSize(Integer fdTopicSize) {
		this.fdTopicSize = fdTopicSize;
	}

	public String getFdIsShowTopic() {
		return this.fdIsShowTopic;
	}

	public void setFdIsShowTopic(String fdIsShowTopic) {
		this.fdIsShowTopic = fdIsShowTopic;
	}

	public String getFdHasTemplateDetail() {
		return fdHasTemplateDetail;
	}

	public void setFdHasTemplateDetail(String fdHasTemplateDetail) {
		this.fdHasTemplateDetail = fdHasTemplateDetail;
	}

	@Override
	public Class<KmImeetingSeatPlan> getModelClass() {
		return KmImeetingSeatPlan.class;
	}

	public String getDocSubject() {
		return this.docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdImeetingMainId() {
		return this.fdImeetingMainId;
	}

	public void setFdImeetingMainId(String fdImeetingMainId) {
		this.fdImeetingMainId = fdImeetingMainId;
	}

	/**
	 * Reading the flag also writes it: a null value is replaced by "false" and kept. After reset
	 * sets it to null, the next read therefore returns "false" and not null.
	 */
	public String getFdIsTopicPlan() {
		if (this.fdIsTopicPlan == null) {
			setFdIsTopicPlan("false");
		}
		return this.fdIsTopicPlan;
	}

	public void setFdIsTopicPlan(String fdIsTopicPlan) {
		this.fdIsTopicPlan = fdIsTopicPlan;
	}

	public String getFdSeatDetail() {
		return this.fdSeatDetail;
	}

	public void setFdSeatDetail(String fdSeatDetail) {
		this.fdSeatDetail = fdSeatDetail;
	}

	public String getFdTemplateSeatDetail() {
		return this.fdTemplateSeatDetail;
	}

	public void setFdTemplateSeatDetail(String fdTemplateSeatDetail) {
		this.fdTemplateSeatDetail = fdTemplateSeatDetail;
	}

	public String getFdSeatCount() {
		return this.fdSeatCount;
	}

	public void setFdSeatCount(String fdSeatCount) {
		this.fdSeatCount = fdSeatCount;
	}

	public String getFdCols() {
		return this.fdCols;
	}

	public void setFdCols(String fdCols) {
		this.fdCols = fdCols;
	}

	public String getFdRows() {
		return this.fdRows;
	}

	public void setFdRows(String fdRows) {
		this.fdRows = fdRows;
	}

	private static volatile FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The static field is read once into a local variable. The null check and the return then
		// use the same map, including the one built in this call.
		FormToModelPropertyMap map = KmImeetingSeatPlanForm.formToModelPropertyMap;
		if (map == null) {
			map = new FormToModelPropertyMap();
			map
					.putAll(super.getToModelPropertyMap());

			map.put("fdImeetingMainId",
					new FormConvertor_IDToModel("fdImeetingMain",
							KmImeetingMain.class));

			KmImeetingSeatPlanForm.formToModelPropertyMap = map;
		}
		return map;

	}

	/**
	 * fdSeatCount, fdTemplateSeatDetail, fdHasTemplateDetail, fdIsShowTopic and fdTopicSize are
	 * left as they are here.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {

		fdImeetingMainId = null;
		fdIsTopicPlan = null;

		fdSeatDetail = null;

		fdCols = null;
		fdRows = null;
		docSubject = null;
		super.reset(mapping, request);
	}

}
