/*
 * Carries a ledger material record between a web form and the FsscLedgerMaterial model, holding
 * every value as a string plus one uploaded FormFile. References to other records come as ID and
 * name pairs for type, purchaser, department and material. getToModelPropertyMap ties only the ID
 * of each pair to a model class, and marks the two timestamps as no-convert properties. reset
 * clears the text fields before the base reset runs, and the property map is static, created on
 * the first call and then shared by every instance of the form.
 */
package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterial;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class FsscLedgerMaterialForm extends ExtendForm {

	/**
	 * Shared across all instances; stays null until the first getToModelPropertyMap call, which
	 * creates and fills it once.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 物资编号
	 */
	private String fdCode;
	public String getFdCode() {
		return fdCode;
	}
	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	/**
	 * 是否盘点
	 */
	private String fdIsInventory;
	public String getFdIsInventory() {
		return fdIsInventory;
	}
	public void setFdIsInventory(String fdIsInventory) {
		this.fdIsInventory = fdIsInventory;
	}

	/**
	 * 状态
	 */
	private String fdStatus;
	public String getFdStatus() {
		return fdStatus;
	}
	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * 库存
	 */
	private String fdStock;
	public String getFdStock() {
		return fdStock;
	}
	public void setFdStock(String fdStock) {
		this.fdStock = fdStock;
	}

	/**
	 * 描述
	 */
	private String fdDesc;
	public String getFdDesc() {
		return fdDesc;
	}
	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	/**
	 * 电话
	 */
	private String fdPhone;
	public String getFdPhone() {
		return fdPhone;
	}
	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}

	/**
	 * 创建日期
	 */
	private String docCreateTime;
	public String getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 最后修改时间
	 */
	private String docAlterTime;
	public String getDocAlterTime() {
		return docAlterTime;
	}
	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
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
	 * 物资分类
	 */
	private String fdTypeId;
	public String getFdTypeId() {
		return fdTypeId;
	}
	public void setFdTypeId(String fdTypeId) {
		this.fdTypeId = fdTypeId;
	}

	/**
	 * 物资分类
	 */
	private String fdTypeName;
	public String getFdTypeName() {
		return fdTypeName;
	}
	public void setFdTypeName(String fdTypeName) {
		this.fdTypeName = fdTypeName;
	}

	/**
	 * 采购人
	 */
	private String fdPurchaseId;
	public String getFdPurchaseId() {
		return fdPurchaseId;
	}
	public void setFdPurchaseId(String fdPurchaseId) {
		this.fdPurchaseId = fdPurchaseId;
	}

	/**
	 * 采购人
	 */
	private String fdPurchaseName;
	public String getFdPurchaseName() {
		return fdPurchaseName;
	}
	public void setFdPurchaseName(String fdPurchaseName) {
		this.fdPurchaseName = fdPurchaseName;
	}

	/**
	 * 使用部门
	 */
	private String fdPurchaseDeptId;
	public String getFdPurchaseDeptId() {
		return fdPurchaseDeptId;
	}
	public void setFdPurchaseDeptId(String fdPurchaseDeptId) {
		this.fdPurchaseDeptId = fdPurchaseDeptId;
	}

	/**
	 * 使用部门
	 */
	private String fdPurchaseDeptName;
	public String getFdPurchaseDeptName() {
		return fdPurchaseDeptName;
	}
	public void setFdPurchaseDeptName(String fdPurchaseDeptName) {
		this.fdPurchaseDeptName = fdPurchaseDeptName;
	}

	/**
	 * 品牌型号
	 */
	private String fdMaterialId;
	public String getFdMaterialId() {
		return fdMaterialId;
	}
	public void setFdMaterialId(String fdMaterialId) {
		this.fdMaterialId = fdMaterialId;
	}

	/**
	 * 品牌型号
	 */
	private String fdMaterialName;
	public String getFdMaterialName() {
		return fdMaterialName;
	}
	public void setFdMaterialName(String fdMaterialName) {
		this.fdMaterialName = fdMaterialName;
	}

	/**
	 * Holds the file bound from the upload; unlike the string fields it is typed as FormFile
	 * rather than text.
	 */
	private FormFile fdFile;

	public FormFile getFdFile() {
		return fdFile;
	}

	public void setFdFile(FormFile fdFile) {
		this.fdFile = fdFile;
	}

	/**
	 * Nulls the material's text fields, including both halves of each ID and name pair, before
	 * delegating to the base reset; fdFile is not in this list, so it keeps its value across a
	 * reset of the same instance.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdCode = null;
		fdIsInventory = null;
		fdStatus = null;
		fdStock = null;
		fdDesc = null;
		fdPhone = null;
		docCreateTime = null;
		docAlterTime = null;
		fdUnit = null;
		fdTypeId = null;
		fdTypeName = null;
		fdPurchaseId = null;
		fdPurchaseName = null;
		fdPurchaseDeptId = null;
		fdPurchaseDeptName = null;
		fdMaterialId = null;
		fdMaterialName = null;
		super.reset(mapping, request);
	}

	/**
	 * Returns the model class this form is paired with, the one the property map's entries target.
	 */
	public Class<FsscLedgerMaterial> getModelClass() {
		return FsscLedgerMaterial.class;
	}

	/**
	 * On the first call copies the base class's mappings, then registers the two timestamps and
	 * adds one ID convertor per reference; every later call returns the finished map unchanged.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime and docAlterTime go through addNoConvertProperty instead of being
			// given a convertor, which sets them apart from the four ID fields registered below.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Only the ID half of each pair gets an entry; fdTypeName, fdPurchaseName,
			// fdPurchaseDeptName and fdMaterialName are not listed anywhere in this map.
			toModelPropertyMap.put("fdTypeId", new FormConvertor_IDToModel(
					"fdType", FsscBaseMaterialType.class));
			toModelPropertyMap.put("fdPurchaseId", new FormConvertor_IDToModel(
					"fdPurchase", SysOrgPerson.class));
			// The department ID is paired with SysOrgElement, a different class from the
			// purchaser's SysOrgPerson, so the two ID fields are tied to different organization
			// model types.
			toModelPropertyMap
					.put("fdPurchaseDeptId", new FormConvertor_IDToModel(
							"fdPurchaseDept", SysOrgElement.class));
			toModelPropertyMap
					.put("fdMaterialId", new FormConvertor_IDToModel(
							"fdMaterial", FsscBaseMaterialInfo.class));
		}
		return toModelPropertyMap;
	}
}
