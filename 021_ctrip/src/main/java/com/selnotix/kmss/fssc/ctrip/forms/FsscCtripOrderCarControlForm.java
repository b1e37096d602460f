/*
 * Binds one service line of a car order as strings: service id, type, name, unit, unit price and
 * total, plus the parent id and name, the row index, an upload file and an import kind. reset
 * clears the service fields and docIndex, and getModelClass names FsscCtripOrderCarControl.
 * getToModelPropertyMap adds a docMainId converter that links each row to its parent
 * FsscCtripOrderCar. That mapping is built on first use and then shared by every instance.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCar;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCarControl;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 用车订单 服务明细子表 Form
 */
public class FsscCtripOrderCarControlForm extends ExtendForm {

	/**
	 * Static and volatile. It is filled in a local map and assigned only when complete, so every
	 * instance reads the same finished mapping.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	// 服务id
	private String fdServiceId;

	public String getFdServiceId() {
		return fdServiceId;
	}

	public void setFdServiceId(String fdServiceId) {
		this.fdServiceId = fdServiceId;
	}

	// 服务类型
	private String fdServiceType;

	public String getFdServiceType() {
		return fdServiceType;
	}

	public void setFdServiceType(String fdServiceType) {
		this.fdServiceType = fdServiceType;
	}

	// 服务名称
	private String fdServiceName;

	public String getFdServiceName() {
		return fdServiceName;
	}

	public void setFdServiceName(String fdServiceName) {
		this.fdServiceName = fdServiceName;
	}

	// 单位
	private String fdUnit;

	public String getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

	// 单价
	private String fdUnitPrice;

	/**
	 * fdUnitPrice and fdTotalPrice are independent strings with no converter here. Nothing in this
	 * form computes fdTotalPrice from fdUnitPrice or checks one against the other.
	 */
	public String getFdUnitPrice() {
		return fdUnitPrice;
	}

	public void setFdUnitPrice(String fdUnitPrice) {
		this.fdUnitPrice = fdUnitPrice;
	}

	// 合计
	private String fdTotalPrice;

	public String getFdTotalPrice() {
		return fdTotalPrice;
	}

	public void setFdTotalPrice(String fdTotalPrice) {
		this.fdTotalPrice = fdTotalPrice;
	}

	// 主表id
	private String docMainId;

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	// 主表单名称
	private String docMainName;

	public String getDocMainName() {
		return docMainName;
	}

	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	// Index
	private String docIndex;

	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	// 文件
	private FormFile file;

	/**
	 * file and fdImportType have no entry of their own in the property map built below.
	 */
	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	// 导入的类型
	private String fdImportType;

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		// Clears the six service fields and docIndex. This method leaves docMainId, docMainName,
		// file and fdImportType as they are, so those values carry over unless the parent reset
		// clears them.
		this.fdServiceId = null;
		this.fdServiceType = null;
		this.fdServiceName = null;
		this.fdUnit = null;
		this.fdUnitPrice = null;
		this.fdTotalPrice = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	public Class<FsscCtripOrderCarControl> getModelClass() {
		return FsscCtripOrderCarControl.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once, on the first call. Later calls return the shared map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Registers docMainId with an ID-to-model converter given the docMain property and the
			// FsscCtripOrderCar class. This entry is what ties a service row to its parent order.
			map.put("docMainId", new FormConvertor_IDToModel("docMain",
					FsscCtripOrderCar.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
