/*
 * Holds one row of a stock-in request as text. Its fields are order, stock number, name, stock and
 * receive amounts, stock date, asset number and code, department finance code and counted number.
 * It also holds three references, each as an id plus a name: the parent stock-in request, a stock
 * list entry and an asset category. reset clears all of them before the parent reset.
 * getToModelPropertyMap adds a FormConvertor_IDToModel for each of the three ids to the parent's
 * map, once, into a static field.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyIn;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStockList;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 申请入库清单
 */
public class KmAssetApplyInListForm extends ExtendForm {

	/**
	 * 序号
	 */
	protected String fdOrder = null;

	/**
	 * Order is text as well; nothing in this class sorts or numbers the rows.
	 */
	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 入库单号
	 */
	protected String fdStockNo = null;

	public String getFdStockNo() {
		return fdStockNo;
	}

	public void setFdStockNo(String fdStockNo) {
		this.fdStockNo = fdStockNo;
	}

	/**
	 * 名称
	 */
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	/**
	 * 库存数量
	 */
	protected String fdStockAmount = null;
	
	/**
	 * Stock, receive and counted amounts are all Strings with no map entry here, so this class
	 * sets up no numeric check or conversion for them.
	 */
	public String getFdStockAmount() {
		return fdStockAmount;
	}

	public void setFdStockAmount(String fdStockAmount) {
		this.fdStockAmount = fdStockAmount;
	}

	/**
	 * 领用数量
	 */
	protected String fdReceiveAmount = null;
	
	public String getFdReceiveAmount() {
		return fdReceiveAmount;
	}

	public void setFdReceiveAmount(String fdReceiveAmount) {
		this.fdReceiveAmount = fdReceiveAmount;
	}

	/**
	 * 入库日期
	 */
	protected String fdStockDate = null;

	public String getFdStockDate() {
		return fdStockDate;
	}

	public void setFdStockDate(String fdStockDate) {
		this.fdStockDate = fdStockDate;
	}

	/**
	 * 资产编号
	 */
	protected String fdNo = null;

	public String getFdNo() {
		return fdNo;
	}

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	/**
	 * 资产条码
	 */
	protected String fdCode = null;

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}
	
	/**
	 * 部门财编号
	 */
	protected String fdDeptCode = null;

	public String getFdDeptCode() {
		return fdDeptCode;
	}

	public void setFdDeptCode(String fdDeptCode) {
		this.fdDeptCode = fdDeptCode;
	}
	
	/**
	 * 盘点数量
	 */
	protected String fdInNum = null;

	public String getFdInNum() {
		return fdInNum;
	}

	public void setFdInNum(String fdInNum) {
		this.fdInNum = fdInNum;
	}

	/**
	 * 资产入库单id
	 */
	protected String fdAssetApplyInId = null;

	/**
	 * Links the row to its parent; fdAssetApplyIn is the same property name that
	 * KmAssetApplyInForm passes as the second argument of its list convertor.
	 */
	public String getFdAssetApplyInId() {
		return fdAssetApplyInId;
	}

	public void setFdAssetApplyInId(String fdAssetApplyInId) {
		this.fdAssetApplyInId = fdAssetApplyInId;
	}

	/**
	 * 资产入库单name
	 */
	protected String fdAssetApplyInName = null;

	public String getFdAssetApplyInName() {
		return fdAssetApplyInName;
	}

	public void setFdAssetApplyInName(String fdAssetApplyInName) {
		this.fdAssetApplyInName = fdAssetApplyInName;
	}

	/**
	 * 资产入库库存id
	 */
	protected String fdStockListId = null;

	/**
	 * Points at a KmAssetApplyStockList entry through model property fdStockList.
	 */
	public String getFdStockListId() {
		return fdStockListId;
	}

	public void setFdStockListId(String fdStockListId) {
		this.fdStockListId = fdStockListId;
	}

	/**
	 * 资产入库库存name
	 */
	protected String fdStockListName = null;

	public String getFdStockListName() {
		return fdStockListName;
	}

	public void setFdStockListName(String fdStockListName) {
		this.fdStockListName = fdStockListName;
	}

	/**
	 * 资产分类id
	 */
	protected String fdAssetCategoryId = null;

	/**
	 * Category id maps to fdAssetCategory with KmAssetCategory; the Name fields have no entry.
	 */
	public String getFdAssetCategoryId() {
		return fdAssetCategoryId;
	}

	public void setFdAssetCategoryId(String fdAssetCategoryId) {
		this.fdAssetCategoryId = fdAssetCategoryId;
	}

	/**
	 * 资产分类name
	 */
	protected String fdAssetCategoryName = null;

	public String getFdAssetCategoryName() {
		return fdAssetCategoryName;
	}

	public void setFdAssetCategoryName(String fdAssetCategoryName) {
		this.fdAssetCategoryName = fdAssetCategoryName;
	}

	
	/**
	 * Clears all 16 fields of this class, then calls the parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdOrder = null;
		fdStockNo = null;
		fdName = null;
		fdStockAmount=null;
		fdReceiveAmount=null;
		fdStockDate = null;
		fdNo = null;
		fdCode = null;
		fdDeptCode=null;
		fdInNum = null;
		fdAssetApplyInId = null;
		fdAssetApplyInName = null;
		fdStockListId = null;
		fdStockListName = null;
		fdAssetCategoryId = null;
		fdAssetCategoryName = null;
		super.reset(mapping, request);
	}

	/**
	 * Raw Class return naming KmAssetApplyInList as the row model.
	 */
	@Override
	public Class getModelClass() {
		return KmAssetApplyInList.class;
	}

	/**
	 * Private static, so the map belongs to this class only and is shared by all its instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Only the first call that finds null builds the map; every later call returns that same map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are copied in first, and the three id convertors are added after
			// them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdAssetApplyInId",
					new FormConvertor_IDToModel("fdAssetApplyIn",
							KmAssetApplyIn.class));
			toModelPropertyMap.put("fdStockListId",
					new FormConvertor_IDToModel("fdStockList",
							KmAssetApplyStockList.class));
			toModelPropertyMap.put("fdAssetCategoryId",
					new FormConvertor_IDToModel("fdAssetCategory",
							KmAssetCategory.class));
		}
		return toModelPropertyMap;
	}

}
