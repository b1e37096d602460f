/*
 * Describes one detail line of a fixed-asset warehousing application: the stock notice number, the
 * name, the available, received and actually entered quantities, the stock date and codes. It also
 * links the line to its parent application, a logistics detail line and an asset category. All
 * accessors are plain field reads and writes with no checks, so nothing ties the three quantity
 * fields to each other. The static form map built by getToFormPropertyMap flattens the three links
 * into id and name properties and converts the stock date.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyInListForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 固定资产入库单-明细表
 */
public class KmAssetApplyInList extends BaseModel {

	// 创建时间
	protected Date docCreateTime;

	// 创建人
	protected SysOrgPerson docCreator;

	// 排序号
	protected Integer fdOrder;

	// 入库通知单编号
	protected String fdStockNo;

	// 固定资产名称
	protected String fdName;

	// 可入库数量
	protected Integer fdStockAmount;

	// 入库数量
	protected Integer fdReceiveAmount;

	// 入库日期
	protected Date fdStockDate;

	// 编号
	protected String fdNo;

	// 编码
	protected String fdCode;

	// 部门代码
	protected String fdDeptCode;

	// 实际入库数量
	protected Integer fdInNum;

	// 固定资产入库单
	protected KmAssetApplyIn fdAssetApplyIn;

	// 物流单明细
	protected KmAssetApplyStockList fdStockList;

	// 资产类别
	protected KmAssetCategory fdAssetCategory;
	// 固定资产ID集合
	private String fdAsssetCardIds;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdStockNo() {
		return fdStockNo;
	}

	public void setFdStockNo(String fdStockNo) {
		this.fdStockNo = fdStockNo;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdStockAmount() {
		return fdStockAmount;
	}

	public void setFdStockAmount(Integer fdStockAmount) {
		this.fdStockAmount = fdStockAmount;
	}

	public Integer getFdReceiveAmount() {
		return fdReceiveAmount;
	}

	public void setFdReceiveAmount(Integer fdReceiveAmount) {
		this.fdReceiveAmount = fdReceiveAmount;
	}

	public Date getFdStockDate() {
		return fdStockDate;
	}

	public void setFdStockDate(Date fdStockDate) {
		this.fdStockDate = fdStockDate;
	}

	public String getFdNo() {
		return fdNo;
	}

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdDeptCode() {
		return fdDeptCode;
	}

	public void setFdDeptCode(String fdDeptCode) {
		this.fdDeptCode = fdDeptCode;
	}

	/**
	 * fdInNum is separate from fdReceiveAmount and fdStockAmount; nothing here keeps them in step
	 * or checks their sign.
	 */
	public Integer getFdInNum() {
		return fdInNum;
	}

	public void setFdInNum(Integer fdInNum) {
		this.fdInNum = fdInNum;
	}

	public KmAssetApplyIn getFdAssetApplyIn() {
		return fdAssetApplyIn;
	}

	public void setFdAssetApplyIn(KmAssetApplyIn fdAssetApplyIn) {
		this.fdAssetApplyIn = fdAssetApplyIn;
	}

	public KmAssetApplyStockList getFdStockList() {
		return fdStockList;
	}

	public void setFdStockList(KmAssetApplyStockList fdStockList) {
		this.fdStockList = fdStockList;
	}

	public KmAssetCategory getFdAssetCategory() {
		return fdAssetCategory;
	}

	public void setFdAssetCategory(KmAssetCategory fdAssetCategory) {
		this.fdAssetCategory = fdAssetCategory;
	}

	/**
	 * The card ids are held as one string; this class never splits it into separate ids.
	 */
	public String getFdAsssetCardIds() {
		return fdAsssetCardIds;
	}

	public void setFdAsssetCardIds(String fdAsssetCardIds) {
		this.fdAsssetCardIds = fdAsssetCardIds;
	}

	/**
	 * Pairs this detail model with its form class for conversion.
	 */
	public Class getFormClass() {
		return KmAssetApplyInListForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// On the first call the parent's mappings are copied in before the line's own, giving one
		// cached map for all instances.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The parent application and the logistics line contribute only their ids, while the
			// category also contributes its name.
			toFormPropertyMap.put("fdAssetApplyIn.fdId", "fdAssetApplyInId");
			toFormPropertyMap.put("fdStockList.fdId", "fdStockListId");
			toFormPropertyMap.put("fdAssetCategory.fdId", "fdAssetCategoryId");
			toFormPropertyMap.put("fdAssetCategory.fdName",
					"fdAssetCategoryName");
			// fdStockDate keeps its property name but passes through a converter set to the "date"
			// type.
			toFormPropertyMap.put("fdStockDate",
					new ModelConvertor_Common("fdStockDate")
							.setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Null until the first getToFormPropertyMap call, then shared by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

}
