/*
 * Carries one field-mapping record and four child lists between a web request and the
 * FsscCtripFiledMapping model; the lists hold flight, hotel, train and car mapping rows. Scalar
 * values are strings, and most come with a companion *Text string. Each child list is an
 * AutoArrayList of its own row form and has a matching _Flag string. reset clears every scalar,
 * swaps in empty lists and nulls the flags, then lets the parent reset run. getToModelPropertyMap
 * adds one list converter per child list on top of the parent's rules, building the shared map
 * once and publishing it only when it is complete.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 携程字段映射表单对象
 */
public class FsscCtripFiledMappingForm extends ExtendForm {

	private String fdModelId;

	public String getFdModelId() {
		return this.fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	private String fdModelName;

	public String getFdModelName() {
		return this.fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private String docTemplateId;//流程类型

	public String getDocTemplateId() {
		return this.docTemplateId;
	}

	public void setDocTemplateId(String docTemplateId) {
		this.docTemplateId = docTemplateId;
	}

	private String docTemplateName;

	public String getDocTemplateName() {
		return this.docTemplateName;
	}

	public void setDocTemplateName(String docTemplateName) {
		this.docTemplateName = docTemplateName;
	}

	/**
	 * Value fields like this one are paired with a *Text field; the two are set independently, and
	 * reset nulls both.
	 */
	private String fdApprovalNumber;

	public String getFdApprovalNumber() {
		return this.fdApprovalNumber;
	}

	public void setFdApprovalNumber(String fdApprovalNumber) {
		this.fdApprovalNumber = fdApprovalNumber;
	}

	private String fdApprovalNumberText;

	public String getFdApprovalNumberText() {
		return this.fdApprovalNumberText;
	}

	public void setFdApprovalNumberText(String fdApprovalNumberText) {
		this.fdApprovalNumberText = fdApprovalNumberText;
	}

	private String docCreateTime;//创建时间

	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String docAlterTime;//最后修改时间

	public String getDocAlterTime() {
		return this.docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	private String fdLastModifiedTime;//携程最后修改时间

	public String getFdLastModifiedTime() {
		return this.fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	private String fdCostCenter1;//成本中心1

	public String getFdCostCenter1() {
		return this.fdCostCenter1;
	}

	public void setFdCostCenter1(String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
	}

	private String fdCostCenter1Text;

	public String getFdCostCenter1Text() {
		return this.fdCostCenter1Text;
	}

	public void setFdCostCenter1Text(String fdCostCenter1Text) {
		this.fdCostCenter1Text = fdCostCenter1Text;
	}

	private String fdCostCenter2;//成本中心2

	public String getFdCostCenter2() {
		return this.fdCostCenter2;
	}

	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	private String fdCostCenter2Text;

	public String getFdCostCenter2Text() {
		return this.fdCostCenter2Text;
	}

	public void setFdCostCenter2Text(String fdCostCenter2Text) {
		this.fdCostCenter2Text = fdCostCenter2Text;
	}

	private String fdCostCenter3;//成本中心3

	public String getFdCostCenter3() {
		return this.fdCostCenter3;
	}

	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	private String fdCostCenter3Text;

	public String getFdCostCenter3Text() {
		return this.fdCostCenter3Text;
	}

	public void setFdCostCenter3Text(String fdCostCenter3Text) {
		this.fdCostCenter3Text = fdCostCenter3Text;
	}

	private String fdDefineFlag1;//自定义字段1

	public String getFdDefineFlag1() {
		return this.fdDefineFlag1;
	}

	public void setFdDefineFlag1(String fdDefineFlag1) {
		this.fdDefineFlag1 = fdDefineFlag1;
	}

	private String fdDefineFlag1Text;

	public String getFdDefineFlag1Text() {
		return this.fdDefineFlag1Text;
	}

	public void setFdDefineFlag1Text(String fdDefineFlag1Text) {
		this.fdDefineFlag1Text = fdDefineFlag1Text;
	}

	private String fdDefineFlag2;//自定义字段2

	public String getFdDefineFlag2() {
		return this.fdDefineFlag2;
	}

	public void setFdDefineFlag2(String fdDefineFlag2) {
		this.fdDefineFlag2 = fdDefineFlag2;
	}

	private String fdDefineFlag2Text;

	public String getFdDefineFlag2Text() {
		return this.fdDefineFlag2Text;
	}

	public void setFdDefineFlag2Text(String fdDefineFlag2Text) {
		this.fdDefineFlag2Text = fdDefineFlag2Text;
	}

	private String fdCompanyId;//公司

	public String getFdCompanyId() {
		return this.fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	private String fdCompanyIdText;

	public String getFdCompanyIdText() {
		return this.fdCompanyIdText;
	}

	public void setFdCompanyIdText(String fdCompanyIdText) {
		this.fdCompanyIdText = fdCompanyIdText;
	}

	private String fdIsSkipOrder;

	public String getFdIsSkipOrder() {
		return this.fdIsSkipOrder;
	}

	public void setFdIsSkipOrder(String fdIsSkipOrder) {
		this.fdIsSkipOrder = fdIsSkipOrder;
	}

	private String fdIsSkipOrderText;

	public String getFdIsSkipOrderText() {
		return this.fdIsSkipOrderText;
	}

	public void setFdIsSkipOrderText(String fdIsSkipOrderText) {
		this.fdIsSkipOrderText = fdIsSkipOrderText;
	}

	private String fdDetailNo;

	public String getFdDetailNo() {
		return this.fdDetailNo;
	}

	public void setFdDetailNo(String fdDetailNo) {
		this.fdDetailNo = fdDetailNo;
	}

	private String fdDetailNoText;

	public String getFdDetailNoText() {
		return this.fdDetailNoText;
	}

	public void setFdDetailNoText(String fdDetailNoText) {
		this.fdDetailNoText = fdDetailNoText;
	}

	/**
	 * Flight mapping rows, each a FsscCtripFlightMappingForm; on conversion this list is mapped to
	 * the model's fdFlightDetail list.
	 */
	private AutoArrayList fdFlightDetail_Form = new AutoArrayList(
			FsscCtripFlightMappingForm.class);

	public AutoArrayList getFdFlightDetail_Form() {
		return this.fdFlightDetail_Form;
	}

	/**
	 * Replaces the whole list instead of merging rows into the existing one.
	 */
	public void setFdFlightDetail_Form(AutoArrayList fdFlightDetail_Form) {
		this.fdFlightDetail_Form = fdFlightDetail_Form;
	}

	/**
	 * Starts as "0" on a newly built form; its property name is passed to the flight list
	 * converter together with the list.
	 */
	private String fdFlightDetail_Flag = "0";

	public String getFdFlightDetail_Flag() {
		return this.fdFlightDetail_Flag;
	}

	public void setFdFlightDetail_Flag(String fdFlightDetail_Flag) {
		this.fdFlightDetail_Flag = fdFlightDetail_Flag;
	}

	/**
	 * Hotel rows, mapped to the model's fdHotelDetail list the same way the flight rows are.
	 */
	private AutoArrayList fdHotelDetail_Form = new AutoArrayList(
			FsscCtripHotelMappingForm.class);

	public AutoArrayList getFdHotelDetail_Form() {
		return this.fdHotelDetail_Form;
	}

	public void setFdHotelDetail_Form(AutoArrayList fdHotelDetail_Form) {
		this.fdHotelDetail_Form = fdHotelDetail_Form;
	}

	private String fdHotelDetail_Flag = "0";

	public String getFdHotelDetail_Flag() {
		return this.fdHotelDetail_Flag;
	}

	public void setFdHotelDetail_Flag(String fdHotelDetail_Flag) {
		this.fdHotelDetail_Flag = fdHotelDetail_Flag;
	}

	/**
	 * Train ticket rows, mapped to the model's fdTrainDetail list.
	 */
	private AutoArrayList fdTrainDetail_Form = new AutoArrayList(
			FsscCtripTrainMappingForm.class);

	public AutoArrayList getFdTrainDetail_Form() {
		return this.fdTrainDetail_Form;
	}

	public void setFdTrainDetail_Form(AutoArrayList fdTrainDetail_Form) {
		this.fdTrainDetail_Form = fdTrainDetail_Form;
	}

	private String fdTrainDetail_Flag = "0";

	public String getFdTrainDetail_Flag() {
		return this.fdTrainDetail_Flag;
	}

	public void setFdTrainDetail_Flag(String fdTrainDetail_Flag) {
		this.fdTrainDetail_Flag = fdTrainDetail_Flag;
	}

	/**
	 * Car rows, mapped to the model's fdCarQuickDetail list.
	 */
	private AutoArrayList fdCarQuickDetail_Form = new AutoArrayList(
			FsscCtripCarQuickMappingForm.class);

	public AutoArrayList getFdCarQuickDetail_Form() {
		return this.fdCarQuickDetail_Form;
	}

	public void setFdCarQuickDetail_Form(AutoArrayList fdCarQuickDetail_Form) {
		this.fdCarQuickDetail_Form = fdCarQuickDetail_Form;
	}

	private String fdCarQuickDetail_Flag = "0";

	public String getFdCarQuickDetail_Flag() {
		return this.fdCarQuickDetail_Flag;
	}

	public void setFdCarQuickDetail_Flag(String fdCarQuickDetail_Flag) {
		this.fdCarQuickDetail_Flag = fdCarQuickDetail_Flag;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Scalar fields are cleared first; none depends on another, so their order here carries no
		// meaning.
		this.fdModelId = null;
		this.fdModelName = null;
		this.docTemplateId = null;
		this.docTemplateName = null;
		this.fdApprovalNumber = null;
		this.fdApprovalNumberText = null;
		this.docCreateTime = null;
		this.docAlterTime = null;
		this.fdLastModifiedTime = null;
		this.fdCostCenter1 = null;
		this.fdCostCenter1Text = null;
		this.fdCostCenter2 = null;
		this.fdCostCenter2Text = null;
		this.fdCostCenter3 = null;
		this.fdCostCenter3Text = null;
		this.fdDefineFlag1 = null;
		this.fdDefineFlag1Text = null;
		this.fdDefineFlag2 = null;
		this.fdDefineFlag2Text = null;
		this.fdCompanyId = null;
		this.fdCompanyIdText = null;
		this.fdIsSkipOrder = null;
		this.fdIsSkipOrderText = null;
		this.fdDetailNo = null;
		this.fdDetailNoText = null;
		// 明细表——酒店信息
		this.fdHotelDetail_Form = new AutoArrayList(
				FsscCtripHotelMappingForm.class);
		// Flags become null here, not the "0" a newly built form starts with, so code that reads a
		// flag after reset has to allow for null.
		this.fdHotelDetail_Flag = null;
		// 明细表——火车票
		this.fdTrainDetail_Form = new AutoArrayList(
				FsscCtripTrainMappingForm.class);
		this.fdTrainDetail_Flag = null;
		// 明细表——用车
		this.fdCarQuickDetail_Form = new AutoArrayList(
				FsscCtripCarQuickMappingForm.class);
		this.fdCarQuickDetail_Flag = null;
		// The flight list is rebuilt last of the four but in the same way, so rows left from an
		// earlier request are dropped.
		this.fdFlightDetail_Form = new AutoArrayList(FsscCtripFlightMappingForm.class);
		this.fdFlightDetail_Flag = null;
		// The parent reset runs only after this form's own state has been cleared.
		super.reset(mapping, request);
	}

	/**
	 * Model class the conversion layer targets for this form.
	 */
	public Class<FsscCtripFiledMapping> getModelClass() {
		return FsscCtripFiledMapping.class;
	}

	/**
	 * Shared across instances and declared volatile, so a thread that sees a non-null value also
	 * sees the entries put into the map before it was published.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Reading the field once into a local keeps the null check and the returned value on the
		// same map.
		FormToModelPropertyMap map = toModelPropertyMap;
		// Two threads can both find null and each build a map. Both maps hold the same entries,
		// and the last write stays in the field.
		if (map == null) {
			map = new FormToModelPropertyMap();
			// Parent rules go in first so this form's four list converters are added on top of
			// them.
			map.putAll(super.getToModelPropertyMap());

			// Each converter gets three names: the model list property, docMain as the parent
			// property, and the flag property. For example, fdFlightDetail_Form maps to the
			// model's fdFlightDetail with fdFlightDetail_Flag as its flag.
			map.put("fdFlightDetail_Form",
					new FormConvertor_FormListToModelList("fdFlightDetail",
							"docMain", "fdFlightDetail_Flag"));

			// ----酒店信息明细表转换器
			map.put("fdHotelDetail_Form",
					new FormConvertor_FormListToModelList("fdHotelDetail",
							"docMain", "fdHotelDetail_Flag"));

			// ----火车票明细表转换器
			map.put("fdTrainDetail_Form",
					new FormConvertor_FormListToModelList("fdTrainDetail",
							"docMain", "fdTrainDetail_Flag"));

			// ----用车明细表转换器
			map.put("fdCarQuickDetail_Form",
					new FormConvertor_FormListToModelList("fdCarQuickDetail",
							"docMain", "fdCarQuickDetail_Flag"));
			// Published only after all four converters are in, so no caller can receive a
			// half-built map.
			toModelPropertyMap = map;
		}

		// Returns the local reference, so the caller gets the map just built or read even if the
		// field is written again in the meantime.
		return map;
	}
}
