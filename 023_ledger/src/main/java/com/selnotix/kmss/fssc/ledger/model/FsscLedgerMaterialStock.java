/*
 * Records one stock-in entry for a material: source document id and name, warehousing date, unit,
 * price, quantity, amount, code, detail and flag strings, and the person and department who
 * stocked it in. getToFormPropertyMap fills a static map once for FsscLedgerMaterialStockForm. It
 * copies the parent mappings, then adds a date convertor plus flattened name and id fields for the
 * user, the department and the material. The other members are accessors.
 */
package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerMaterialStockForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 物资库存详情
 */
public class FsscLedgerMaterialStock extends BaseModel {

	/**
	 * Static and lazily built like the one in FsscLedgerMaterial, but a separate field, so the two
	 * models' form mappings stay apart.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	// 入库单id
	private String fdStockId;
	
	// 物资详情
	private FsscBaseMaterialInfo fdMaterial;

	// 来源单据id
	private String fdModelId;

	// 来源单据名称
	private String fdModelName;

	// 入库时间
	private Date fdWarehousingDate;

	// 单位
	private String fdUnit;

	// 单价（元）
	private Double fdPrice;

	// 数量
	private Integer fdQuantity;

	// 规格型号
	private String fdModel;

	// 入库类型 是否匹配单据
	private String fdType;

	// 入库金额
	private Double fdMoney;
	
	// 编码
	private String fdCode;
	
	// 物资入库明细id
	private String fdDetailId;

	// 入库标识 是否从明细中自动生成的
	private String fdStockFlag;
	
	// 入库人
	private SysOrgPerson fdUser;
	
	// 入库人部门
	private SysOrgElement fdUserDept;

	/**
	 * Pairs this model with FsscLedgerMaterialStockForm, whose fields such as fdUserName and
	 * fdMaterialId are the targets of the property map.
	 */
	public Class<FsscLedgerMaterialStockForm> getFormClass() {
		return FsscLedgerMaterialStockForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The warehousing date uses the date type, unlike the datetime type the material
			// ledger gives its two timestamps.
			toFormPropertyMap.put("fdWarehousingDate",
					new ModelConvertor_Common("fdWarehousingDate")
							.setDateTimeType("date"));
			// Flattens the stocking person: fdUser.fdName goes to fdUserName and fdUser.fdId goes
			// to fdUserId. The department follows the same pattern.
			toFormPropertyMap.put("fdUser.fdName", "fdUserName");
			toFormPropertyMap.put("fdUser.fdId", "fdUserId");
			toFormPropertyMap.put("fdUserDept.fdName", "fdUserDeptName");
			toFormPropertyMap.put("fdUserDept.fdId", "fdUserDeptId");

			// 物品名称、ID
			toFormPropertyMap.put("fdMaterial.fdName", "fdMaterialName");
			toFormPropertyMap.put("fdMaterial.fdId", "fdMaterialId");
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// Only delegates. fdMoney is not recomputed from fdPrice and fdQuantity here, so each must
		// be set on its own.
		super.recalculateFields();
	}

	public String getFdStockId() {
		return fdStockId;
	}

	public void setFdStockId(String fdStockId) {
		this.fdStockId = fdStockId;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Date getFdWarehousingDate() {
		return fdWarehousingDate;
	}

	public void setFdWarehousingDate(Date fdWarehousingDate) {
		this.fdWarehousingDate = fdWarehousingDate;
	}

	public String getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

	/**
	 * Boxed Double that stays null until set; as binary floating point it holds amounts like 0.1
	 * only approximately.
	 */
	public Double getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(Double fdPrice) {
		this.fdPrice = fdPrice;
	}

	public Integer getFdQuantity() {
		return fdQuantity;
	}

	public void setFdQuantity(Integer fdQuantity) {
		this.fdQuantity = fdQuantity;
	}

	public String getFdModel() {
		return fdModel;
	}

	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	/**
	 * A plain String here, unlike the entity-typed fdType of FsscLedgerMaterial, and this class's
	 * property map adds no explicit entry for it.
	 */
	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdStockFlag() {
		return fdStockFlag;
	}

	public void setFdStockFlag(String fdStockFlag) {
		this.fdStockFlag = fdStockFlag;
	}

	public String getFdDetailId() {
		return fdDetailId;
	}

	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	public SysOrgPerson getFdUser() {
		return fdUser;
	}

	public void setFdUser(SysOrgPerson fdUser) {
		this.fdUser = fdUser;
	}

	public SysOrgElement getFdUserDept() {
		return fdUserDept;
	}

	public void setFdUserDept(SysOrgElement fdUserDept) {
		this.fdUserDept = fdUserDept;
	}

	public FsscBaseMaterialInfo getFdMaterial() {
		return fdMaterial;
	}

	public void setFdMaterial(FsscBaseMaterialInfo fdMaterial) {
		this.fdMaterial = fdMaterial;
	}

}
