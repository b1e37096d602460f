/*
 * Holds one surcharge line of a car order: service id, type and name, a unit, a unit price and a
 * total. It also holds a link back to the owning FsscCtripOrderCar and a position index.
 * getToFormPropertyMap makes form conversion fill docMainName and docMainId from the parent
 * order's fdOrderId and fdId.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderCarControlForm;

/**
 * 携程用车订单附加费推送信息
 */
public class FsscCtripOrderCarControl extends BaseModel {

	/**
	 * Static, so one map is built on the first call and shared by every instance of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@SuppressWarnings("unchecked")
	@Override
	public Class<FsscCtripOrderCarControlForm> getFormClass() {
		// Returns the Class object of FsscCtripOrderCarControlForm, which pairs this model with
		// that form type.
		return FsscCtripOrderCarControlForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built only once; later calls return the same map without copying the parent
		// entries again.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries are copied first, and the two docMain paths below are added on top of
			// them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
		}
		return toFormPropertyMap;
	}

	//费用类型
	private String fdServiceId;
	
	//附加费类型
	private String fdServiceType;
	
	//附加费类型描述
	private String fdServiceName;
	
	//计价单位 如：次
	private String fdUnit;
	
	//单价 原币
	private Double fdUnitPrice;
	
	//合计 原币
	private Double fdTotalPrice;
	
	public String getFdServiceId() {
		return this.fdServiceId;
	}

	public void setFdServiceId(String fdServiceId) {
		this.fdServiceId = fdServiceId;
	}

	public String getFdServiceType() {
		return this.fdServiceType;
	}

	public void setFdServiceType(String fdServiceType) {
		this.fdServiceType = fdServiceType;
	}

	public String getFdServiceName() {
		return this.fdServiceName;
	}

	public void setFdServiceName(String fdServiceName) {
		this.fdServiceName = fdServiceName;
	}

	public String getFdUnit() {
		return this.fdUnit;
	}

	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

	/**
	 * Both prices are boxed Double, so null means unset, and nothing here checks that the total
	 * matches the unit price.
	 */
	public Double getFdUnitPrice() {
		return this.fdUnitPrice;
	}

	public void setFdUnitPrice(Double fdUnitPrice) {
		this.fdUnitPrice = fdUnitPrice;
	}

	public Double getFdTotalPrice() {
		return this.fdTotalPrice;
	}

	public void setFdTotalPrice(Double fdTotalPrice) {
		this.fdTotalPrice = fdTotalPrice;
	}
	/**
	 * The "docMain." paths in the property map are read through this reference.
	 */
	private FsscCtripOrderCar docMain;
	public FsscCtripOrderCar getDocMain() {
		return this.docMain;
	}

	public void setDocMain(FsscCtripOrderCar docMain) {
		this.docMain = docMain;
	}
	/**
	 * Boxed Integer, so it stays null until it is set.
	 */
	private Integer docIndex;
	public Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
