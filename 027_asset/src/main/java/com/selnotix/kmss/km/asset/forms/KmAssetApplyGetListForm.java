/*
 * Holds one requisition row as text: date, receiving department and person, the asset card with
 * its number, category, standard and original value, the placement location, and the owning
 * requisition, with each id paired with a display name. reset clears every field and then the
 * parent. getToModelPropertyMap adds a FormConvertor_IDToModel for each of the five id fields on
 * top of the parent's mappings, built once into a static field. Its nameId entry targets property
 * name of class KmAssetApplyGet, the same string KmAssetApplyGetForm passes to its fdItems list
 * convertor.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGet;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGetList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 领用清单
 */
public class KmAssetApplyGetListForm extends ExtendForm {

	/**
	 * 领用日期
	 */
	protected String fdGetDate = null;

	/**
	 * Date kept as text; the property map built below adds nothing for it.
	 */
	public String getFdGetDate() {
		return fdGetDate;
	}

	public void setFdGetDate(String fdGetDate) {
		this.fdGetDate = fdGetDate;
	}

	/**
	 * 领用部门
	 */
	protected String fdGetDeptId = null;

	/**
	 * Department and person ids are both registered with SysOrgElement, under fdGetDept and
	 * fdGetPerson.
	 */
	public String getFdGetDeptId() {
		return fdGetDeptId;
	}

	public void setFdGetDeptId(String fdGetDeptId) {
		this.fdGetDeptId = fdGetDeptId;
	}

	/***
	 * 领用部门名
	 */
	protected String fdGetDeptName = null;

	public String getFdGetDeptName() {
		return fdGetDeptName;
	}

	public void setFdGetDeptName(String fdGetDeptName) {
		this.fdGetDeptName = fdGetDeptName;
	}

	/**
	 * 领用人
	 */
	protected String fdGetPersonId = null;

	public String getFdGetPersonId() {
		return fdGetPersonId;
	}

	public void setFdGetPersonId(String fdGetPersonId) {
		this.fdGetPersonId = fdGetPersonId;
	}

	/***
	 * 领用人名
	 */
	protected String fdGetPersonName = null;

	public String getFdGetPersonName() {
		return fdGetPersonName;
	}

	public void setFdGetPersonName(String fdGetPersonName) {
		this.fdGetPersonName = fdGetPersonName;
	}

	/**
	 * 卡片id
	 */
	protected String fdAssetCardId = null;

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
	 * Original value as a String; this class does no numeric check on it.
	 */
	public String getFdFirstValue() {
		return fdFirstValue;
	}

	public void setFdFirstValue(String fdFirstValue) {
		this.fdFirstValue = fdFirstValue;
	}

	/**
	 * 放置地点Id
	 */
	protected String fdAssetAddressId = null;

	public String getFdAssetAddressId() {
		return fdAssetAddressId;
	}

	public void setFdAssetAddressId(String fdAssetAddressId) {
		this.fdAssetAddressId = fdAssetAddressId;
	}

	/**
	 * 放置地点Name
	 */
	protected String fdAssetAddressName = null;

	public String getFdAssetAddressName() {
		return fdAssetAddressName;
	}

	public void setFdAssetAddressName(String fdAssetAddressName) {
		this.fdAssetAddressName = fdAssetAddressName;
	}

	/**
	 * 申领单Id
	 */
	protected String nameId = null;

	/**
	 * Unlike the other id fields, this one breaks the fdXxxId pattern: nameId maps to model
	 * property name, with class KmAssetApplyGet.
	 */
	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	/**
	 * 申领单Name
	 */
	protected String nameName = null;

	public String getNameName() {
		return nameName;
	}

	public void setNameName(String nameName) {
		this.nameName = nameName;
	}

	/**
	 * Nulls all 15 fields declared here, then runs the parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdGetDate = null;
		fdGetDeptId = null;
		fdGetDeptName = null;
		fdGetPersonId = null;
		fdGetPersonName = null;
		fdAssetCardId = null;
		fdAssetCardName = null;
		fdCardNo = null;
		fdCardCate = null;
		fdCardStandard = null;
		fdFirstValue = null;
		fdAssetAddressId = null;
		fdAssetAddressName = null;
		nameId = null;
		nameName = null;
		super.reset(mapping, request);
	}

	/**
	 * Raw Class return naming KmAssetApplyGetList as the model this row form pairs with.
	 */
	@Override
	public Class getModelClass() {
		return KmAssetApplyGetList.class;
	}

	/**
	 * Private static, so this class has its own map, shared by all its instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Copies the parent's entries first, then adds the five id convertors; only the first call
	 * with a null field builds the map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdGetDeptId",
					new FormConvertor_IDToModel("fdGetDept",
							SysOrgElement.class));
			toModelPropertyMap.put("fdGetPersonId",
					new FormConvertor_IDToModel("fdGetPerson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdAssetCardId",
					new FormConvertor_IDToModel("fdAssetCard",
							KmAssetCard.class));
			toModelPropertyMap.put("fdAssetAddressId",
					new FormConvertor_IDToModel("fdAssetAddress",
							KmAssetAddress.class));
			// The string name here is also the second argument of the fdItems convertor in
			// KmAssetApplyGetForm, so a rename touches both.
			toModelPropertyMap.put("nameId",
					new FormConvertor_IDToModel("name", KmAssetApplyGet.class));
		}
		return toModelPropertyMap;
	}

}
