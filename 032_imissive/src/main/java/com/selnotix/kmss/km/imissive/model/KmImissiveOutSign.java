/*
 * Models a circulation sign-off entry: the id and name of the main document it belongs to, a sign
 * status, link, extra info, circulation type, order, signatory id, creator and creation time.
 * getToFormPropertyMap builds one static map on first use. It copies the base class mappings,
 * sends the creator's id and name to flat form fields, and formats the creation time with its time
 * of day. recalculateFields adds nothing to the base behaviour.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveOutSignForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 传阅签收单
 *
 */
public class KmImissiveOutSign extends BaseModel {

	/**
	 * Static, so the mappings built below are shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap; // 表单数据转换对象

	/**
	 * 获取Form类型
	 */
	@Override
	public Class<KmImissiveOutSignForm> getFormClass() {
		return KmImissiveOutSignForm.class;
	}

	/**
	 * 获取Form数据转换对象
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Only the first call fills the map; after that the same instance is returned unchanged.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base mappings go in first, so the entries put below are added on top and would
			// replace any base entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// 文档创建者
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// Nested paths like docCreator.fdName read through the SysOrgElement, so a null
			// creator leaves these form fields without a value.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The convertor uses type "datetime", so the time of day is kept, unlike the "date"
			// convertors in the receive document model.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// Only delegates, so the field recalculation is exactly the base class's.
		super.recalculateFields();
	}

	// 所属正式文档ID
    private String fdMainId;

    // 所属正式文档名称
    private String fdMainName;

    // 签收状态（0：待签收；1：已签收）
    private String fdStatus;

    // 链接地址
    private String fdUrl;

    // 拓展信息
    private String fdExtmsg;

    // 创建时间
    private Date docCreateTime;

    // 创建人
    private SysOrgElement docCreator;

	/**
	 * 传阅类型（0：直接签收；1：登录签收）
	 */
	private String fdType;

	/**
	 * 顺序
	 */
	private Integer fdOrder;

	/**
	 * 签收人
	 */
	private String fdSignatoryId;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public String getFdMainName() {
		return fdMainName;
	}

	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdExtmsg() {
		return fdExtmsg;
	}

	public void setFdExtmsg(String fdExtmsg) {
		this.fdExtmsg = fdExtmsg;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * Integer with no default, so it is null until set.
	 */
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * Kept as a plain id string rather than an org element, so unlike docCreator it has no id/name
	 * entry in the form map.
	 */
	public String getFdSignatoryId() {
		return fdSignatoryId;
	}

	public void setFdSignatoryId(String fdSignatoryId) {
		this.fdSignatoryId = fdSignatoryId;
	}
}
