/*
 * Persistent asset storage location that holds its category, display order, valid flag and creator
 * and alteror stamps. getFormClass pairs it with KmAssetAddressForm. getToFormPropertyMap adds
 * dotted paths that flatten the related category and people into the form's id and name strings.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetAddressForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 资产存放地点，属于一个地点分类；名称唯一，无效的地点不在选择框中列出。
 */
@SuppressWarnings("serial")
public class KmAssetAddress extends BaseModel {

	protected String fdAddress;

	/**
	 * A number here, while the form holds it as a string.
	 */
	protected Integer fdOrder;

	/**
	 * Boolean here, while the form holds it as a string; it can be null.
	 */
	protected Boolean fdIsvalidate;

	protected KmAssetAddressCate fdAssetAddressCate;

	protected SysOrgPerson docCreator;

	protected Date docCreateTime;

	protected SysOrgPerson docAlteror;

	protected Date docAlterTime;

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsvalidate() {
		return fdIsvalidate;
	}

	public void setFdIsvalidate(Boolean fdIsvalidate) {
		this.fdIsvalidate = fdIsvalidate;
	}

	public KmAssetAddressCate getFdAssetAddressCate() {
		return fdAssetAddressCate;
	}

	public void setFdAssetAddressCate(KmAssetAddressCate fdAssetAddressCate) {
		this.fdAssetAddressCate = fdAssetAddressCate;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class<KmAssetAddressForm> getFormClass() {
		return KmAssetAddressForm.class;
	}

	/**
	 * Built on the first call and then shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Dotted paths read through the relation: the category's fdId and fdName fill the
			// form's id and name fields.
			toFormPropertyMap.put("fdAssetAddressCate.fdId", "fdAssetAddressCateId");
			toFormPropertyMap.put("fdAssetAddressCate.fdName", "fdAssetAddressCateName");
			// The creator gives both id and name to the form.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// For the alteror only the id is mapped, because the form has no alteror name field.
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
		}
		return toFormPropertyMap;
	}
}
