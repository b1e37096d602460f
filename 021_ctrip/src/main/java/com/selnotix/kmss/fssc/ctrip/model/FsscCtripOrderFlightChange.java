/*
 * Holds one change record of a flight order. It carries the change order number, change type,
 * flight class, sequence, change status and the order status after the change. It hangs off an
 * FsscCtripOrderFlightInfo rather than a car order. Its property map fills docMainName from the
 * parent's fdName instead of an order id.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderFlightChangeForm;

/**
 * 携程机票订单变更单信息
 */
public class FsscCtripOrderFlightChange extends BaseModel {

	/**
	 * Static, so it is built once per class on the first call and shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@SuppressWarnings("unchecked")
	@Override
	public Class<FsscCtripOrderFlightChangeForm> getFormClass() {
		return FsscCtripOrderFlightChangeForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap () {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Unlike the car-order records, this map fills docMainName from the parent's fdName,
			// not from fdOrderId.
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
		}
		return toFormPropertyMap;
	}

	//变更单号/申请单号
	private String fdChangeOrderId;
	
	//变更类型 0:改签 1:退票 2:升舱/升级 4:作废
	private String fdFlightChangeType;
	
	//机票订单类型 1-国内机票 2-国际机票
	private String fdFlightClass;
	
	//航段序号  一个航段在一个订单里会发生多种已完成的变更操作，航段序号用来表示操作顺序，同一订单同一航段的序号越大操作发生的越晚
	private String fdSequence;
	
	//变更单当前状态 EA:公司审批中 CA:携程审批中 CB:退废改完成(准备供应商出票) CC:变更完成 CD:作废拒绝 AC:供应商审批中 AD:供应商拒绝申请 AE:供应商确认 AF:供应商改签完成 AG:供应商退款完成 AH:供应商作废完成 V:封存
	private String fdChangeStatus;
	
	//变更单变更后的机票订单状态 
	private String fdAfterStatus;

	public String getFdChangeOrderId() {
		return this.fdChangeOrderId;
	}

	public void setFdChangeOrderId(String fdChangeOrderId) {
		this.fdChangeOrderId = fdChangeOrderId;
	}

	/**
	 * The change type, flight class and status are all String codes, so comparisons must use
	 * string forms such as "0" or "CC".
	 */
	public String getFdFlightChangeType() {
		return this.fdFlightChangeType;
	}

	public void setFdFlightChangeType(String fdFlightChangeType) {
		this.fdFlightChangeType = fdFlightChangeType;
	}

	public String getFdFlightClass() {
		return this.fdFlightClass;
	}

	public void setFdFlightClass(String fdFlightClass) {
		this.fdFlightClass = fdFlightClass;
	}

	/**
	 * Kept as a String, so ordering by it needs numeric parsing: compared as text, "10" sorts
	 * before "9".
	 */
	public String getFdSequence() {
		return this.fdSequence;
	}

	public void setFdSequence(String fdSequence) {
		this.fdSequence = fdSequence;
	}

	public String getFdChangeStatus() {
		return this.fdChangeStatus;
	}

	public void setFdChangeStatus(String fdChangeStatus) {
		this.fdChangeStatus = fdChangeStatus;
	}

	public String getFdAfterStatus() {
		return this.fdAfterStatus;
	}

	public void setFdAfterStatus(String fdAfterStatus) {
		this.fdAfterStatus = fdAfterStatus;
	}

	/**
	 * Parent flight record, read through the "docMain." paths in the property map.
	 */
	private FsscCtripOrderFlightInfo docMain;
	public FsscCtripOrderFlightInfo getDocMain() {
		return this.docMain;
	}

	public void setDocMain(FsscCtripOrderFlightInfo docMain) {
		this.docMain = docMain;
	}
	/**
	 * Boxed, so it is null until set, and it is independent of fdSequence.
	 */
	private Integer docIndex;

	public Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
