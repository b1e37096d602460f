/*
 * Stores one field-mapping setup as a framework model. It holds string settings for a model type,
 * a template, an approval number, three cost centers, two custom fields, a company and two skip
 * options, most paired with a matching ...Text string. It also holds four child lists of flight,
 * hotel, train and car mappings. getToFormPropertyMap lazily builds one static mapping shared by
 * all instances. That mapping hands each child list to a list converter, naming the form property
 * it fills. All time values are kept as Strings, so no date converter is registered for them.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripFiledMappingForm;

import java.util.List;

/**
 * 摘要说明：携程申请字段映射 Model
 *
 */

@SuppressWarnings("serial")
public class FsscCtripFiledMapping extends BaseModel {

	/**
	 * Static and shared by every instance. It is built on the first getToFormPropertyMap call and
	 * returned unchanged afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public Class<FsscCtripFiledMappingForm> getFormClass() {
		return FsscCtripFiledMappingForm.class;
	}

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The inherited entries are copied in before the four list converters are added.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// Each key must match a list property of this model, and each converter argument names
			// the target form property with a "_Form" suffix. Renaming either side without the
			// other breaks the conversion of that detail list.
			toFormPropertyMap.put("fdHotelDetail", new ModelConvertor_ModelListToFormList(
					"fdHotelDetail_Form"));
			toFormPropertyMap.put("fdTrainDetail", new ModelConvertor_ModelListToFormList(
					"fdTrainDetail_Form"));
			toFormPropertyMap.put("fdCarQuickDetail", new ModelConvertor_ModelListToFormList(
					"fdCarQuickDetail_Form"));
			toFormPropertyMap.put("fdFlightDetail", new ModelConvertor_ModelListToFormList(
					"fdFlightDetail_Form"));

		}
		return toFormPropertyMap;
	}
	
	@Override
	public void recalculateFields() {
		// Only the base behaviour runs. The ...Text companions and the child lists are not rebuilt
		// here.
		super.recalculateFields();
	}
	
	/*属类型Id*/
	private String fdModelId;
	/**
	 * The model type and template are stored as plain id and name strings, not as related objects.
	 * That is why the property map has no flattening entries for them.
	 */
	public String getFdModelId() {
		return fdModelId;
	}
	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}
	
	/*modelName属类型*/
	private String fdModelName;
	public String getFdModelName() {
		return fdModelName;
	}
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	
	/*模板*/
	private String docTemplateId;
	public String getDocTemplateId() {
		return docTemplateId;
	}
	public void setDocTemplateId(String docTemplateId) {
		this.docTemplateId = docTemplateId;
	}
	
	/*模板名*/
	private String docTemplateName;
	public String getDocTemplateName() {
		return docTemplateName;
	}
	public void setDocTemplateName(String docTemplateName) {
		this.docTemplateName = docTemplateName;
	}

	/*审批单号*/
	private String fdApprovalNumber;
	public String getFdApprovalNumber() {
		return fdApprovalNumber;
	}
	public void setFdApprovalNumber(String fdApprovalNumber) {
		this.fdApprovalNumber = fdApprovalNumber;
	}

	/**
	 * Each coded setting has a parallel ...Text string like this one. The setters are independent,
	 * and nothing in this class keeps a value and its text in step.
	 */
	private String fdApprovalNumberText;
	public String getFdApprovalNumberText() {
		return fdApprovalNumberText;
	}
	public void setFdApprovalNumberText(String fdApprovalNumberText) {
		this.fdApprovalNumberText = fdApprovalNumberText;
	}

	/*单据创建时间*/
	private String docCreateTime;
	/**
	 * The create, alter and last-modified times are Strings, not Dates. They reach the form as
	 * stored, and this class neither parses them nor checks a format.
	 */
	public String getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	/*单据修改时间*/
	private String docAlterTime;
	public String getDocAlterTime() {
		return docAlterTime;
	}
	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
	
	/*单据末次修改日期*/
	private String fdLastModifiedTime;
	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}
	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}
	
	/*成本中心1*/
	private String fdCostCenter1;
	public String getFdCostCenter1() {
		return fdCostCenter1;
	}
	public void setFdCostCenter1(String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
	}

	private String fdCostCenter1Text;
	public String getFdCostCenter1Text() {
		return fdCostCenter1Text;
	}
	public void setFdCostCenter1Text(String fdCostCenter1Text) {
		this.fdCostCenter1Text = fdCostCenter1Text;
	}

	/*成本中心2*/
	private String fdCostCenter2;
	public String getFdCostCenter2() {
		return fdCostCenter2;
	}
	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	private String fdCostCenter2Text;
	public String getFdCostCenter2Text() {
		return fdCostCenter2Text;
	}
	public void setFdCostCenter2Text(String fdCostCenter2Text) {
		this.fdCostCenter2Text = fdCostCenter2Text;
	}

	/*成本中心3*/
	private String fdCostCenter3;
	public String getFdCostCenter3() {
		return fdCostCenter3;
	}
	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	private String fdCostCenter3Text;
	public String getFdCostCenter3Text() {
		return fdCostCenter3Text;
	}
	public void setFdCostCenter3Text(String fdCostCenter3Text) {
		this.fdCostCenter3Text = fdCostCenter3Text;
	}

	/*自定义字段1*/
	private String fdDefineFlag1;
	public String getFdDefineFlag1() {
		return fdDefineFlag1;
	}
	public void setFdDefineFlag1(String fdDefineFlag1) {
		this.fdDefineFlag1 = fdDefineFlag1;
	}

	private String fdDefineFlag1Text;
	public String getFdDefineFlag1Text() {
		return fdDefineFlag1Text;
	}
	public void setFdDefineFlag1Text(String fdDefineFlag1Text) {
		this.fdDefineFlag1Text = fdDefineFlag1Text;
	}

	/*自定义字段2*/
	private String fdDefineFlag2;
	public String getFdDefineFlag2() {
		return fdDefineFlag2;
	}
	public void setFdDefineFlag2(String fdDefineFlag2) {
		this.fdDefineFlag2 = fdDefineFlag2;
	}

	private String fdDefineFlag2Text;
	public String getFdDefineFlag2Text() {
		return fdDefineFlag2Text;
	}
	public void setFdDefineFlag2Text(String fdDefineFlag2Text) {
		this.fdDefineFlag2Text = fdDefineFlag2Text;
	}

	/*公司Id*/
	private String fdCompanyId;
	public String getFdCompanyId() {
		return fdCompanyId;
	}
	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	private String fdCompanyIdText;
	public String getFdCompanyIdText() {
		return fdCompanyIdText;
	}
	public void setFdCompanyIdText(String fdCompanyIdText) {
		this.fdCompanyIdText = fdCompanyIdText;
	}

	/*是否跳过订单审核*/
	private String fdIsSkipOrder;
	/**
	 * Yes/no options here are Strings rather than Booleans. Comparisons must use the exact stored
	 * text.
	 */
	public String getFdIsSkipOrder() {
		return fdIsSkipOrder;
	}
	public void setFdIsSkipOrder(String fdIsSkipOrder) {
		this.fdIsSkipOrder = fdIsSkipOrder;
	}

	private String fdIsSkipOrderText;
	public String getFdIsSkipOrderText() {
		return fdIsSkipOrderText;
	}
	public void setFdIsSkipOrderText(String fdIsSkipOrderText) {
		this.fdIsSkipOrderText = fdIsSkipOrderText;
	}

	/*是否跳核单*/
	private String fdDetailNo;
	public String getFdDetailNo() {
		return fdDetailNo;
	}
	public void setFdDetailNo(String fdDetailNo) {
		this.fdDetailNo = fdDetailNo;
	}

	private String fdDetailNoText;
	public String getFdDetailNoText() {
		return fdDetailNoText;
	}
	public void setFdDetailNoText(String fdDetailNoText) {
		this.fdDetailNoText = fdDetailNoText;
	}

	private List<FsscCtripFlightMapping> fdFlightDetail;
	/**
	 * The list fields stay null until set. Each setter stores the caller's list reference itself,
	 * so later changes to that list show up on this model.
	 */
	public List<FsscCtripFlightMapping> getFdFlightDetail() {
		return fdFlightDetail;
	}
	public void setFdFlightDetail(List<FsscCtripFlightMapping> fdFlightDetail) {
		this.fdFlightDetail = fdFlightDetail;
	}

	private List<FsscCtripHotelMapping> fdHotelDetail;
	public List<FsscCtripHotelMapping> getFdHotelDetail() {
		return fdHotelDetail;
	}
	public void setFdHotelDetail(List<FsscCtripHotelMapping> fdHotelDetail) {
		this.fdHotelDetail = fdHotelDetail;
	}

	private List<FsscCtripTrainMapping> fdTrainDetail;
	public List<FsscCtripTrainMapping> getFdTrainDetail() {
		return fdTrainDetail;
	}
	public void setFdTrainDetail(List<FsscCtripTrainMapping> fdTrainDetail) {
		this.fdTrainDetail = fdTrainDetail;
	}

	private List<FsscCtripCarQuickMapping> fdCarQuickDetail;
	public List<FsscCtripCarQuickMapping> getFdCarQuickDetail() {
		return fdCarQuickDetail;
	}
	public void setFdCarQuickDetail(List<FsscCtripCarQuickMapping> fdCarQuickDetail) {
		this.fdCarQuickDetail = fdCarQuickDetail;
	}
	
}
