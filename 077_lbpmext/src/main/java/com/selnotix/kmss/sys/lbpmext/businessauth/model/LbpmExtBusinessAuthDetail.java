/*
 * Holds one detail line of a business authorization: an authorizer, a person or post receiving the
 * authority, a time window, a minimum and a maximum amount, and links to the parent
 * LbpmExtBusinessAuth, the owning LbpmExtBusinessAuthInfo and an LbpmAuthorize. The numeric fdType
 * drives display: LbpmExtBusinessAuthUtil turns it into a type name and a scale, and that scale
 * then formats both amounts as strings. Edit permission is not read from the stored flag but
 * worked out from the current user on each call. A static property map, built once and shared by
 * all instances, tells the model-to-form conversion how to copy this model into
 * LbpmExtBusinessAuthDetailForm.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthDetailForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.util.LbpmExtBusinessAuthUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 业务授权明细(子）
 *
 */
public class LbpmExtBusinessAuthDetail extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * 授权人
	 */
	private SysOrgPerson fdAuthorizer;

	public SysOrgPerson getFdAuthorizer() {
		return this.fdAuthorizer;
	}

	public void setFdAuthorizer(SysOrgPerson fdAuthorizer) {
		this.fdAuthorizer = fdAuthorizer;
	}

	/**
	 * 被授权人
	 */
	private SysOrgPerson fdAuthorizedPerson;

	public SysOrgPerson getFdAuthorizedPerson() {
		return fdAuthorizedPerson;
	}

	public void setFdAuthorizedPerson(SysOrgPerson fdAuthorizedPerson) {
		this.fdAuthorizedPerson = fdAuthorizedPerson;
	}

	/**
	 * 被授权岗位
	 */
	private SysOrgPost fdAuthorizedPost;

	public SysOrgPost getFdAuthorizedPost() {
		return fdAuthorizedPost;
	}

	public void setFdAuthorizedPost(SysOrgPost fdAuthorizedPost) {
		this.fdAuthorizedPost = fdAuthorizedPost;
	}

	/**
	 * 授权（父）
	 */
	private LbpmExtBusinessAuth fdAuth;

	public LbpmExtBusinessAuth getFdAuth() {
		return fdAuth;
	}

	public void setFdAuth(LbpmExtBusinessAuth fdAuth) {
		this.fdAuth = fdAuth;
	}

	/**
	 * 开始时间
	 */
	private Date fdStartTime;

	public Date getFdStartTime() {
		return this.fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	/**
	 * 结束时间
	 */
	private Date fdEndTime;

	public Date getFdEndTime() {
		return this.fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * 授权金额
	 */
	private BigDecimal fdLimit = new BigDecimal(0);

	/**
	 * Starts at zero for a new object. The value reaches the formatter as its BigDecimal text, so
	 * 1500.5 is passed as "1500.5" before scaling.
	 */
	public BigDecimal getFdLimit() {
		return this.fdLimit;
	}

	public void setFdLimit(BigDecimal fdLimit) {
		this.fdLimit = fdLimit;
	}

	/**
	 * 最小金额
	 */
	private BigDecimal fdMinLimit = new BigDecimal(0);

	public BigDecimal getFdMinLimit() {
		return this.fdMinLimit;
	}

	public void setFdMinLimit(BigDecimal fdMinLimit) {
		this.fdMinLimit = fdMinLimit;
	}

	/**
	 * 创建者
	 */
	private SysOrgPerson fdCreator;

	public SysOrgPerson getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	public Date getFdCreateTime() {
		return this.fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 所属业务授权
	 */
	private LbpmExtBusinessAuthInfo fdAuthInfo;

	public LbpmExtBusinessAuthInfo getFdAuthInfo() {
		return this.fdAuthInfo;
	}

	public void setFdAuthInfo(LbpmExtBusinessAuthInfo fdAuthInfo) {
		this.fdAuthInfo = fdAuthInfo;
	}

	/**
	 * 流程授权
	 */
	private LbpmAuthorize fdAuthorize;

	public LbpmAuthorize getFdAuthorize() {
		return this.fdAuthorize;
	}

	public void setFdAuthorize(LbpmAuthorize fdAuthorize) {
		this.fdAuthorize = fdAuthorize;
	}

	private String fdNumber;

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	private Integer fdType;

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	/**
	 * Turns fdType into text by string concatenation before the utility lookup, so 2 becomes "2"
	 * and a null type becomes "null".
	 */
	public String getFdTypeName() {
		return LbpmExtBusinessAuthUtil.getAuthControlTypeNameByType(this.fdType + "");
	}

	/**
	 * Returns the scale as a string. Both amount formatters pass this value as the first argument
	 * to getForMatValue.
	 */
	public String getFdScale() {
		return LbpmExtBusinessAuthUtil.getAuthControlTypeScaleLengthByType(this.fdType + "");
	}
	
	/**
	 * Formats fdLimit at the scale of the current fdType, so the result depends on fdType being
	 * set.
	 */
	public String getFdLimitForMatValue() {
		return LbpmExtBusinessAuthUtil.getForMatValue(getFdScale(), this.fdLimit+"");
		
	}
	
	/**
	 * A null minimum is formatted from "0", not from the text "null", at the same scale as the
	 * limit.
	 */
	public String getFdMinLimitForMatValue() {
		if(this.fdMinLimit==null) {
			return LbpmExtBusinessAuthUtil.getForMatValue(getFdScale(), "0");
		}
		return LbpmExtBusinessAuthUtil.getForMatValue(getFdScale(), this.fdMinLimit+"");
	}

	/**
	 * 是否可编辑标志位
	 */
	private Boolean fdIsCanEdit = Boolean.FALSE;
	/**
	 * Ignores the stored fdIsCanEdit and decides on each call. System admins and holders of
	 * ROLE_SYSLBPMEXTAUTH_ADMIN get true at once; any other user is checked with
	 * UserUtil.checkUserModels against the creator and the authorizer.
	 */
	public Boolean getFdIsCanEdit() {
		if (UserUtil.getKMSSUser().isAdmin() 
				|| UserUtil.checkRole("ROLE_SYSLBPMEXTAUTH_ADMIN")) {
			return true;
		} else {
			// Null members are left out, so when neither creator nor authorizer is set the check
			// runs on an empty list.
			List<SysOrgElement> list = new ArrayList<>();
			if(getFdCreator()!=null) {
				list.add(getFdCreator());
			}
			if(getFdAuthorizer()!=null) {
				list.add(getFdAuthorizer());
			}
			return UserUtil.checkUserModels(list);
		}
	}

	public void setFdIsCanEdit(Boolean fdIsCanEdit) {
		this.fdIsCanEdit = fdIsCanEdit;
	}

	/**
	 * Names the form class that the model-to-form conversion fills from this model.
	 */
	public Class getFormClass() {
		return LbpmExtBusinessAuthDetailForm.class;
	}

	/**
	 * One map shared by every instance, written lazily by getToFormPropertyMap. Because it is
	 * volatile, other threads see the finished map once it is assigned.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// If two threads find the cache empty at the same time, each builds an identical map and
		// the last assignment is kept.
		if (toFormPropertyMap == null) {
			// This local hides the static field, which is why the assignment at the end names the
			// class explicitly.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Base mappings are copied first, so the entries below add to them and replace any
			// base entry that has the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// Related objects are flattened: the model path on the left is copied into the form
			// property on the right, for example fdAuthorizer.fdId into fdAuthorizerId.
			toFormPropertyMap.put("fdAuthorizer.fdId", "fdAuthorizerId");
			toFormPropertyMap.put("fdAuthorizer.fdName", "fdAuthorizerName");

			toFormPropertyMap.put("fdAuthorizedPerson.fdId", "fdAuthorizedPersonId");
			toFormPropertyMap.put("fdAuthorizedPerson.fdName", "fdAuthorizedPersonName");

			toFormPropertyMap.put("fdAuthorizedPost.fdId", "fdAuthorizedPostId");
			toFormPropertyMap.put("fdAuthorizedPost.fdName", "fdAuthorizedPostName");

			// Dates go through a convertor set to the datetime type instead of a plain property
			// copy.
			toFormPropertyMap.put("fdStartTime", new ModelConvertor_Common("fdStartTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdEndTime", new ModelConvertor_Common("fdEndTime").setDateTimeType("datetime"));

			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");

			toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime").setDateTimeType("datetime"));

			toFormPropertyMap.put("fdAuth.fdId", "fdAuthId");
			toFormPropertyMap.put("fdAuth.fdName", "fdAuthName");

			// Only the ids of the owning info record and of the linked LbpmAuthorize reach the
			// form; their names are not mapped.
			toFormPropertyMap.put("fdAuthInfo.fdId", "fdAuthInfoId");

			toFormPropertyMap.put("fdAuthorize.fdId", "fdAuthorizeId");

			LbpmExtBusinessAuthDetail.toFormPropertyMap = toFormPropertyMap;
		}
		// Outside the if block this reads the static cache, so it returns the map just stored or
		// one built by an earlier call.
		return toFormPropertyMap;
	}



}
