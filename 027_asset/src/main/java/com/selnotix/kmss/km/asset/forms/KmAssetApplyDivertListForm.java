/*
 * Holds one item of an asset transfer request as text fields: the transfer date, the parent
 * request, the card with its number, category, standard and original value, and an old and a new
 * side for department, keeper and placement location, each as an id plus a display name. reset
 * clears every field declared here and then calls the parent reset. getToModelPropertyMap adds one
 * FormConvertor_IDToModel per id field on top of the parent's mappings. It stores the result in a
 * static field, so every instance shares the map built on the first call.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivert;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivertList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 申请调出清单
 */
public class KmAssetApplyDivertListForm extends ExtendForm {

	/**
	 * 调拨日期
	 */
	protected String fdDivertDate = null;

	/**
	 * The date is kept as raw text, and this class's property map adds no entry for it.
	 */
	public String getFdDivertDate() {
		return fdDivertDate;
	}

	public void setFdDivertDate(String fdDivertDate) {
		this.fdDivertDate = fdDivertDate;
	}

	/**
	 * 调拨申请单Id
	 */
	protected String fdApplyDivertId = null;

	/**
	 * Id of the parent transfer request; the property map registers it under key fdApplyDivertId,
	 * with target property fdApplyDivert and class KmAssetApplyDivert.
	 */
	public String getFdApplyDivertId() {
		return fdApplyDivertId;
	}

	public void setFdApplyDivertId(String fdApplyDivertId) {
		this.fdApplyDivertId = fdApplyDivertId;
	}

	/**
	 * 调拨申请单Name
	 */
	protected String fdApplyDivertName = null;

	/**
	 * Each Name field goes with the Id field before it for display; only the Id fields get an
	 * entry in the property map built below.
	 */
	public String getFdApplyDivertName() {
		return fdApplyDivertName;
	}

	public void setFdApplyDivertName(String fdApplyDivertName) {
		this.fdApplyDivertName = fdApplyDivertName;
	}

	/**
	 * 调拨前部门Id
	 */
	protected String fdOldDeptId = null;

	/**
	 * The old and now department ids both name SysOrgElement as their class, so the two entries
	 * differ only in model property, fdOldDept versus fdNowDept.
	 */
	public String getFdOldDeptId() {
		return fdOldDeptId;
	}

	public void setFdOldDeptId(String fdOldDeptId) {
		this.fdOldDeptId = fdOldDeptId;
	}

	/**
	 * 调拨前部门Name
	 */
	protected String fdOldDeptName = null;

	public String getFdOldDeptName() {
		return fdOldDeptName;
	}

	public void setFdOldDeptName(String fdOldDeptName) {
		this.fdOldDeptName = fdOldDeptName;
	}

	/**
	 * 调拨后部门Id
	 */
	protected String fdNowDeptId = null;

	public String getFdNowDeptId() {
		return fdNowDeptId;
	}

	public void setFdNowDeptId(String fdNowDeptId) {
		this.fdNowDeptId = fdNowDeptId;
	}

	/**
	 * 调拨后部门Name
	 */
	protected String fdNowDeptName = null;

	public String getFdNowDeptName() {
		return fdNowDeptName;
	}

	public void setFdNowDeptName(String fdNowDeptName) {
		this.fdNowDeptName = fdNowDeptName;
	}

	/**
	 * 现保管人Id
	 */
	protected String fdGetPersonId = null;

	/**
	 * Pairs with fdNowPersonId further down; both are registered with SysOrgElement, under
	 * fdGetPerson and fdNowPerson.
	 */
	public String getFdGetPersonId() {
		return fdGetPersonId;
	}

	public void setFdGetPersonId(String fdGetPersonId) {
		this.fdGetPersonId = fdGetPersonId;
	}

	/**
	 * 现保管人Name
	 */
	protected String fdGetPersonName = null;

	public String getFdGetPersonName() {
		return fdGetPersonName;
	}

	public void setFdGetPersonName(String fdGetPersonName) {
		this.fdGetPersonName = fdGetPersonName;
	}

	/**
	 * 调拨后保管人Id
	 */
	protected String fdNowPersonId = null;

	public String getFdNowPersonId() {
		return fdNowPersonId;
	}

	public void setFdNowPersonId(String fdNowPersonId) {
		this.fdNowPersonId = fdNowPersonId;
	}

	/**
	 * 调拨后保管人Name
	 */
	protected String fdNowPersonName = null;

	public String getFdNowPersonName() {
		return fdNowPersonName;
	}

	public void setFdNowPersonName(String fdNowPersonName) {
		this.fdNowPersonName = fdNowPersonName;
	}

	/**
	 * 卡片id
	 */
	protected String fdAssetCardId = null;

	/**
	 * Card id maps to fdAssetCard with KmAssetCard; fdCardNo, fdCardCate, fdCardStandard and
	 * fdFirstValue get no map entry here.
	 */
	public String getFdAssetCardId() {
		return fdAssetCardId;
	}

	public void setFdAssetCardId(String fdAssetCardId) {
		this.fdAssetCardId = fdAssetCardId;
	}

	/**
	 * 卡片名称
	 */
	protected String fdAssetCardName = null;
	public String getFdAssetCardName() {
		return fdAssetCardName;
	}

	public void setFdAssetCardName(String fdAssetCardName) {
		this.fdAssetCardName = fdAssetCardName;
	}

	/**
	 * 卡片编号
	 */
	protected String fdCardNo = null;

	public String getFdCardNo() {
		return fdCardNo;
	}

	public void setFdCardNo(String fdCardNo) {
		this.fdCardNo = fdCardNo;
	}

	/**
	 * 卡片类型
	 */
	protected String fdCardCate = null;

	public String getFdCardCate() {
		return fdCardCate;
	}

	public void setFdCardCate(String fdCardCate) {
		this.fdCardCate = fdCardCate;
	}

	/**
	 * 型号规则
	 */
	protected String fdCardStandard = null;

	public String getFdCardStandard() {
		return fdCardStandard;
	}

	public void setFdCardStandard(String fdCardStandard) {
		this.fdCardStandard = fdCardStandard;
	}

	/**
	 * 基本原值
	 */
	protected String fdFirstValue = null;

	/**
	 * The original value is a String, so this class does no numeric check on it.
	 */
	public String getFdFirstValue() {
		return fdFirstValue;
	}

	public void setFdFirstValue(String fdFirstValue) {
		this.fdFirstValue = fdFirstValue;
	}
	
	/**
	 * 调拨后放置地点Id
	 */
	protected String fdNewAddressId = null;

	/**
	 * New and old placement ids both name KmAssetAddress, under fdNewAddress and fdOldAddress.
	 */
	public String getFdNewAddressId() {
		return fdNewAddressId;
	}

	public void setFdNewAddressId(String fdNewAddressId) {
		this.fdNewAddressId = fdNewAddressId;
	}

	/**
	 * 调拨后放置地点Name
	 */
	protected String fdNewAddressName = null;

	public String getFdNewAddressName() {
		return fdNewAddressName;
	}

	public void setFdNewAddressName(String fdNewAddressName) {
		this.fdNewAddressName = fdNewAddressName;
	}

	/**
	 * 调拨前放置地点Id
	 */
	protected String fdOldAddressId = null;

	public String getFdOldAddressId() {
		return fdOldAddressId;
	}

	public void setFdOldAddressId(String fdOldAddressId) {
		this.fdOldAddressId = fdOldAddressId;
	}

	/**
	 * 调拨前放置地点Name
	 */
	protected String fdOldAddressName = null;

	public String getFdOldAddressName() {
		return fdOldAddressName;
	}

	public void setFdOldAddressName(String fdOldAddressName) {
		this.fdOldAddressName = fdOldAddressName;
	}

	/**
	 * Nulls all 21 fields of this class before calling the parent reset, so afterwards none of
	 * them keeps an earlier value.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdDivertDate = null;
		fdApplyDivertId = null;
		fdApplyDivertName = null;
		fdOldDeptId = null;
		fdOldDeptName = null;
		fdNowDeptId = null;
		fdNowDeptName = null;
		fdGetPersonId = null;
		fdGetPersonName = null;
		fdNowPersonId = null;
		fdNowPersonName = null;
		fdAssetCardId = null;
		fdAssetCardName = null;
		fdCardNo = null;
		fdCardCate = null;
		fdCardStandard = null;
		fdFirstValue = null;
		fdNewAddressId = null;
		fdNewAddressName = null;
		fdOldAddressId = null;
		fdOldAddressName = null;
		super.reset(mapping, request);
	}

	/**
	 * Raw Class return; KmAssetApplyDivertList is the model type that this form's property map is
	 * written against.
	 */
	@Override
	public Class getModelClass() {
		return KmAssetApplyDivertList.class;
	}

	/**
	 * Static and private, so it belongs to this class alone and is shared by every instance; the
	 * same-named fields in the other form classes are separate maps.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Builds the map lazily: the parent's entries are copied in first, then eight
	 * FormConvertor_IDToModel entries, one per id field, and later calls return the same instance.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Only a call that finds the field null builds the map; after that, the stored map is
		// returned without asking the parent again.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The key is the form field and the first argument is the model property, which is the
			// key minus its Id suffix. For example, fdApplyDivertId becomes fdApplyDivert, and the
			// second argument names the class.
			toModelPropertyMap.put("fdApplyDivertId",
					new FormConvertor_IDToModel("fdApplyDivert",
							KmAssetApplyDivert.class));
			toModelPropertyMap.put("fdOldDeptId", new FormConvertor_IDToModel(
					"fdOldDept", SysOrgElement.class));
			toModelPropertyMap.put("fdNowDeptId", new FormConvertor_IDToModel(
					"fdNowDept", SysOrgElement.class));
			toModelPropertyMap.put("fdGetPersonId",
					new FormConvertor_IDToModel("fdGetPerson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdNowPersonId",
					new FormConvertor_IDToModel("fdNowPerson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdAssetCardId",
					new FormConvertor_IDToModel("fdAssetCard",KmAssetCard.class));
			toModelPropertyMap.put("fdNewAddressId",
					new FormConvertor_IDToModel("fdNewAddress",KmAssetAddress.class));
			toModelPropertyMap.put("fdOldAddressId",
					new FormConvertor_IDToModel("fdOldAddress",KmAssetAddress.class));
		}
		return toModelPropertyMap;
	}

}
