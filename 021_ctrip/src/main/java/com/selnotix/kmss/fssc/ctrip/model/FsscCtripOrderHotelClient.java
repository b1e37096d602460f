/*
 * Holds one guest row of a hotel order: guest name, employee id, six cost-center strings, ten
 * department strings, check-in and check-out times, an apportioned amount, and a link to the
 * owning hotel-order record with a position index. Its conversion map follows the same lazy static
 * pattern as the flight child models with two differences. The parent's order id, not a name,
 * fills the form's docMainName. No date convertor is registered, because the class has no Date
 * field.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderHotelClientForm;

/**
 * 酒店订单住客信息表 Model
 * 
 */
public class FsscCtripOrderHotelClient extends BaseModel {
	/**
	 * 住客名
	 */
	private String fdClientName;
	/**
	 * 员工id
	 */
	private String fdEmployeeId;
	/**
	 * 费用中心
	 */
	private String fdCostCenter;
	/**
	 * 费用中心
	 */
	private String fdCostCenter2;
	/**
	 * 费用中心
	 */
	private String fdCostCenter3;
	/**
	 * 费用中心
	 */
	private String fdCostCenter4;
	/**
	 * 费用中心
	 */
	private String fdCostCenter5;
	/**
	 * 费用中心
	 */
	private String fdCostCenter6;
	/**
	 * 部门
	 */
	private String fdDept1;
	/**
	 * 部门
	 */
	private String fdDept2;
	/**
	 * 部门
	 */
	private String fdDept3;
	/**
	 * 部门
	 */
	private String fdDept4;
	/**
	 * 部门
	 */
	private String fdDept5;
	/**
	 * 部门
	 */
	private String fdDept6;
	/**
	 * 部门
	 */
	private String fdDept7;
	/**
	 * 部门
	 */
	private String fdDept8;
	/**
	 * 部门
	 */
	private String fdDept9;
	/**
	 * 部门
	 */
	private String fdDept10;
	/**
	 * 入住时间
	 */
	private String fdCheckintime;
	/**
	 * 离店时间
	 */
	private String fdCheckoutTime;
	/**
	 * 间夜分摊后金额
	 */
	private Double fdShareOrderAmount;
	/**
	 * 酒店订单详情主表
	 */
	private FsscCtripOrderHotelInfo docMain;
	/**
	 * 顺序
	 */
	private Integer docIndex;

	/**
	 * Static map shared by all instances, null until getToFormPropertyMap first builds it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Names the form class paired with this model for conversion.
	 */
	@Override
	public Class<FsscCtripOrderHotelClientForm> getFormClass() {
		return FsscCtripOrderHotelClientForm.class;
	}

	/**
	 * Copies the BaseModel entries into a new map on the first call, adds the two parent mappings
	 * and stores the result for later calls.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if(toFormPropertyMap==null){
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The form's docMainName is filled from the parent's fdOrderId, so a parent with
			// fdOrderId "123" shows docMainName "123"; the flight child models use fdName here
			// instead.
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			// The parent's fdId becomes the form's docMainId, as in the flight models.
			toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
	}

	public String getFdClientName() {
		return fdClientName;
	}

	public void setFdClientName(String fdClientName) {
		this.fdClientName = fdClientName;
	}
	public String getFdEmployeeId() {
		return fdEmployeeId;
	}

	public void setFdEmployeeId(String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}
	/**
	 * The first cost-center field carries no suffix and the numbered ones run 2 to 6, while
	 * departments run fdDept1 to fdDept10; all are plain strings with no conversion entry.
	 */
	public String getFdCostCenter() {
		return fdCostCenter;
	}

	public void setFdCostCenter(String fdCostCenter) {
		this.fdCostCenter = fdCostCenter;
	}
	public String getFdCostCenter2() {
		return fdCostCenter2;
	}

	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	public String getFdCostCenter3() {
		return fdCostCenter3;
	}

	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	public String getFdCostCenter4() {
		return fdCostCenter4;
	}

	public void setFdCostCenter4(String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}

	public String getFdCostCenter5() {
		return fdCostCenter5;
	}

	public void setFdCostCenter5(String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}

	public String getFdCostCenter6() {
		return fdCostCenter6;
	}

	public void setFdCostCenter6(String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}

	public String getFdDept1() {
		return fdDept1;
	}

	public void setFdDept1(String fdDept1) {
		this.fdDept1 = fdDept1;
	}

	public String getFdDept2() {
		return fdDept2;
	}

	public void setFdDept2(String fdDept2) {
		this.fdDept2 = fdDept2;
	}

	public String getFdDept3() {
		return fdDept3;
	}

	public void setFdDept3(String fdDept3) {
		this.fdDept3 = fdDept3;
	}

	public String getFdDept4() {
		return fdDept4;
	}

	public void setFdDept4(String fdDept4) {
		this.fdDept4 = fdDept4;
	}

	public String getFdDept5() {
		return fdDept5;
	}

	public void setFdDept5(String fdDept5) {
		this.fdDept5 = fdDept5;
	}

	public String getFdDept6() {
		return fdDept6;
	}

	public void setFdDept6(String fdDept6) {
		this.fdDept6 = fdDept6;
	}

	public String getFdDept7() {
		return fdDept7;
	}

	public void setFdDept7(String fdDept7) {
		this.fdDept7 = fdDept7;
	}

	public String getFdDept8() {
		return fdDept8;
	}

	public void setFdDept8(String fdDept8) {
		this.fdDept8 = fdDept8;
	}

	public String getFdDept9() {
		return fdDept9;
	}

	public void setFdDept9(String fdDept9) {
		this.fdDept9 = fdDept9;
	}

	public String getFdDept10() {
		return fdDept10;
	}

	public void setFdDept10(String fdDept10) {
		this.fdDept10 = fdDept10;
	}

	/**
	 * Check-in and check-out are held as Strings, not Dates, so the map gets no date convertor for
	 * them and any parsing or formatting is left to callers; the field names differ in case
	 * (fdCheckintime, fdCheckoutTime), and the accessor names follow them.
	 */
	public String getFdCheckintime() {
		return fdCheckintime;
	}

	public void setFdCheckintime(String fdCheckintime) {
		this.fdCheckintime = fdCheckintime;
	}
	public String getFdCheckoutTime() {
		return fdCheckoutTime;
	}

	public void setFdCheckoutTime(String fdCheckoutTime) {
		this.fdCheckoutTime = fdCheckoutTime;
	}
	/**
	 * Boxed Double, null until set, so it must be null-checked before it is unboxed for
	 * arithmetic.
	 */
	public Double getFdShareOrderAmount() {
		return fdShareOrderAmount;
	}

	public void setFdShareOrderAmount(Double fdShareOrderAmount) {
		this.fdShareOrderAmount = fdShareOrderAmount;
	}

	/**
	 * Owning hotel-order record; its fdOrderId and fdId feed docMainName and docMainId in the form
	 * map.
	 */
	public FsscCtripOrderHotelInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscCtripOrderHotelInfo docMain) {
		this.docMain = docMain;
	}
	/**
	 * Position of this guest among the parent's rows; null until set.
	 */
	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
