/*
 * Binds one stock movement line for ledger materials, covering the stock entry, material, model,
 * price, quantity, user and department, to the FsscLedgerMaterialStock model. Every value is a
 * string as bound from the request. getToModelPropertyMap supplies the conversion rules: a date
 * convertor for fdWarehousingDate and ID-to-model convertors for the user, the user's department
 * and the material. reset nulls each field and then calls the base reset, and the static property
 * map is built on first use and reused by all instances.
 */
package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscLedgerMaterialStockForm extends ExtendForm {

	/**
	 * Shared across all instances; null until the first getToModelPropertyMap call creates and
	 * fills it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 入库单号
	 */
	private String fdStockId;
	public String getFdStockId() {
		return fdStockId;
	}
	public void setFdStockId(String fdStockId) {
		this.fdStockId = fdStockId;
	}

	/**
	 * 品牌型号ID
	 */
	private String fdMaterialId;
	public String getFdMaterialId() {
		return fdMaterialId;
	}
	public void setFdMaterialId(String fdMaterialId) {
		this.fdMaterialId = fdMaterialId;
	}

	/**
	 * 品牌型号Name
	 */
	private String fdMaterialName;
	public String getFdMaterialName() {
		return fdMaterialName;
	}
	public void setFdMaterialName(String fdMaterialName) {
		this.fdMaterialName = fdMaterialName;
	}

	/**
	 * 规格型号ID
	 */
	private String fdModelId;
	public String getFdModelId() {
		return fdModelId;
	}
	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 规格型号Name
	 */
	private String fdModelName;
	public String getFdModelName() {
		return fdModelName;
	}
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 入库日期
	 */
	private String fdWarehousingDate;
	public String getFdWarehousingDate() {
		return fdWarehousingDate;
	}
	public void setFdWarehousingDate(String fdWarehousingDate) {
		this.fdWarehousingDate = fdWarehousingDate;
	}

	/**
	 * 计量单位
	 */
	private String fdUnit;
	public String getFdUnit() {
		return fdUnit;
	}
	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

	/**
	 * 单价
	 */
	private String fdPrice;
	public String getFdPrice() {
		return fdPrice;
	}
	public void setFdPrice(String fdPrice) {
		this.fdPrice = fdPrice;
	}

	/**
	 * 入库数量
	 */
	private String fdQuantity;
	public String getFdQuantity() {
		return fdQuantity;
	}
	public void setFdQuantity(String fdQuantity) {
		this.fdQuantity = fdQuantity;
	}

	/**
	 * 型号
	 */
	private String fdModel;
	public String getFdModel() {
		return fdModel;
	}
	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	/**
	 * 类别
	 */
	private String fdType;
	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 金额
	 */
	private String fdMoney;
	public String getFdMoney() {
		return fdMoney;
	}
	public void setFdMoney(String fdMoney) {
		this.fdMoney = fdMoney;
	}

	/**
	 * 资产编号
	 */
	private String fdCode;
	public String getFdCode() {
		return fdCode;
	}
	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	/**
	 * 出入库标识
	 */
	private String fdStockFlag;
	public String getFdStockFlag() {
		return fdStockFlag;
	}
	public void setFdStockFlag(String fdStockFlag) {
		this.fdStockFlag = fdStockFlag;
	}

	/**
	 * 物资出入库ID
	 */
	private String fdDetailId;
	public String getFdDetailId() {
		return fdDetailId;
	}
	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	/**
	 * 使用人ID
	 */
	private String fdUserId;
	public String getFdUserId() {
		return fdUserId;
	}
	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	/**
	 * 使用人Name
	 */
	private String fdUserName;
	public String getFdUserName() {
		return fdUserName;
	}
	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	/**
	 * 使用部门ID
	 */
	private String fdUserDeptId;
	public String getFdUserDeptId() {
		return fdUserDeptId;
	}
	public void setFdUserDeptId(String fdUserDeptId) {
		this.fdUserDeptId = fdUserDeptId;
	}

	/**
	 * 使用部门Name
	 */
	private String fdUserDeptName;
	public String getFdUserDeptName() {
		return fdUserDeptName;
	}
	public void setFdUserDeptName(String fdUserDeptName) {
		this.fdUserDeptName = fdUserDeptName;
	}

	/**
	 * Clears each of the nineteen string fields declared in this form, then calls the base reset;
	 * a field added to the form has to be added here as well, or reset would leave it set.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdStockId = null;
		fdMaterialId = null;
		fdMaterialName = null;
		fdModelId = null;
		fdModelName = null;
		fdWarehousingDate = null;
		fdUnit = null;
		fdPrice = null;
		fdQuantity = null;
		fdModel = null;
		fdType = null;
		fdMoney = null;
		fdCode = null;
		fdStockFlag = null;
		fdDetailId = null;
		fdUserId = null;
		fdUserName = null;
		fdUserDeptId = null;
		fdUserDeptName = null;
		super.reset(mapping, request);
	}

	/**
	 * Returns the model class this form is paired with, the one the property map's entries target.
	 */
	public Class<FsscLedgerMaterialStock> getModelClass() {
		return FsscLedgerMaterialStock.class;
	}

	/**
	 * Starts from the base mappings and adds four entries; only fdUserId, fdUserDeptId and
	 * fdMaterialId get ID convertors, while fdModelId, fdStockId and fdDetailId have no entry
	 * added here despite their names.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// setDateTimeType is chained on the new convertor and the result is what gets stored,
			// so fdWarehousingDate is converted with its date-time type set to "date"; fdPrice,
			// fdQuantity and fdMoney get no convertor of their own in this method.
			toModelPropertyMap.put("fdWarehousingDate",
					new FormConvertor_Common("fdWarehousingDate")
							.setDateTimeType("date"));
			// fdUserId is tied to SysOrgPerson and fdUserDeptId to SysOrgElement, the same pair of
			// classes the material form uses for its purchaser and department.
			toModelPropertyMap.put("fdUserId", new FormConvertor_IDToModel(
					"fdUser", SysOrgPerson.class));
			toModelPropertyMap.put("fdUserDeptId", new FormConvertor_IDToModel(
					"fdUserDept", SysOrgElement.class));
			// fdMaterialId targets the property fdMaterial as FsscBaseMaterialInfo, matching the
			// entry in the material form, so both forms reference material info through the same
			// property and class.
			toModelPropertyMap
			.put("fdMaterialId", new FormConvertor_IDToModel(
					"fdMaterial", FsscBaseMaterialInfo.class));
		}
		return toModelPropertyMap;
	}
}
