/*
 * Holds one business-authorization detail row as strings for the web layer and maps it to the
 * LbpmExtBusinessAuthDetail model. Most properties are plain text fields. The limits, the scale
 * and the type name are worked out through LbpmExtBusinessAuthUtil from fdType, so the current
 * type decides how the limits are shown. reset puts each field declared here back to its starting
 * value before the form is filled again. getToModelPropertyMap tells the conversion which id
 * fields become references to organization, authorization and info entities.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuth;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthDetail;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.util.LbpmExtBusinessAuthUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmExtBusinessAuthDetailForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdAuthorizerId = null;

	public String getFdAuthorizerId() {
		return fdAuthorizerId;
	}

	public void setFdAuthorizerId(String fdAuthorizerId) {
		this.fdAuthorizerId = fdAuthorizerId;
	}

	private String fdAuthorizerName = null;

	public String getFdAuthorizerName() {
		return fdAuthorizerName;
	}

	public void setFdAuthorizerName(String fdAuthorizerName) {
		this.fdAuthorizerName = fdAuthorizerName;
	}

	private String fdAuthorizedPersonId = null;

	public String getFdAuthorizedPersonId() {
		return fdAuthorizedPersonId;
	}

	public void setFdAuthorizedPersonId(String fdAuthorizedPersonId) {
		this.fdAuthorizedPersonId = fdAuthorizedPersonId;
	}

	private String fdAuthorizedPersonName = null;

	public String getFdAuthorizedPersonName() {
		return fdAuthorizedPersonName;
	}

	public void setFdAuthorizedPersonName(String fdAuthorizedPersonName) {
		this.fdAuthorizedPersonName = fdAuthorizedPersonName;
	}

	private String fdAuthorizedPostId = null;

	public String getFdAuthorizedPostId() {
		return fdAuthorizedPostId;
	}

	public void setFdAuthorizedPostId(String fdAuthorizedPostId) {
		this.fdAuthorizedPostId = fdAuthorizedPostId;
	}

	private String fdAuthorizedPostName = null;

	public String getFdAuthorizedPostName() {
		return fdAuthorizedPostName;
	}

	public void setFdAuthorizedPostName(String fdAuthorizedPostName) {
		this.fdAuthorizedPostName = fdAuthorizedPostName;
	}

	private String fdAuthId = null;

	public String getFdAuthId() {
		return fdAuthId;
	}

	public void setFdAuthId(String fdAuthId) {
		this.fdAuthId = fdAuthId;
	}

	private String fdAuthName = null;

	public String getFdAuthName() {
		return fdAuthName;
	}

	public void setFdAuthName(String fdAuthName) {
		this.fdAuthName = fdAuthName;
	}

	private String fdStartTime;

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	private String fdEndTime;

	public String getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/*************************************
	 * fdLimit:LbpmExtBusinessAuthDetail用来显示的金额/天数/percent
	 *************************************/
	private String fdLimit;

	/**
	 * Returns the stored text formatted at the scale of the current fdType. If fdType changes
	 * after fdLimit is set, the displayed value changes, while the raw text stays the same.
	 */
	public String getFdLimit() {
		return LbpmExtBusinessAuthUtil.getForMatValue(getFdScale(), fdLimit);
	}

	// 后台直接读取fdLimit作为底层数据
	public void setFdLimit(String fdLimit) {
		this.fdLimit = fdLimit;
	}

	private String fdCateName = null;

	public String getFdCateName() {
		return fdCateName;
	}

	public void setFdCateName(String fdCateName) {
		this.fdCateName = fdCateName;
	}

	@Override
	public Class getModelClass() {
		return LbpmExtBusinessAuthDetail.class;
	}

	/**
	 * Scale is not stored but looked up from fdType on every call, so it always follows the type
	 * set at that moment.
	 */
	public String getFdScale() {
		return LbpmExtBusinessAuthUtil.getAuthControlTypeScaleLengthByType(fdType);
	}
	/*************************************
	 * fdMinLimit:LbpmExtBusinessAuthDetail用来显示的金额/天数/percent
	 *************************************/
	private String fdMinLimit = "0";

	/**
	 * There are three cases. With no creator id, the raw text passes through unformatted, so the
	 * default "0" or typed input comes back as is. With a creator id but a null value, "0" is
	 * formatted instead. Otherwise the stored text is formatted. Example: with fdCreatorId set,
	 * fdMinLimit null and fdType "1", the result is getForMatValue(scale for type "1", "0").
	 */
	public String getFdMinLimit() {
		// 没有创建者（页面新增）时，直接返回fdMinLimit
		if (StringUtil.isNull(fdCreatorId)) {
			return fdMinLimit;
		}
		// 若为null，给一个初始值“0”
		if (fdMinLimit == null) {
			return LbpmExtBusinessAuthUtil.getForMatValue(getFdScale(), "0");
		}
		return LbpmExtBusinessAuthUtil.getForMatValue(getFdScale(), fdMinLimit);
	}

	public void setFdMinLimit(String fdMinLimit) {
		this.fdMinLimit = fdMinLimit;
	}

	private String fdCreatorId;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	private String fdCreatorName;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	private String fdCreateTime;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdAuthInfoId;

	public String getFdAuthInfoId() {
		return fdAuthInfoId;
	}

	public void setFdAuthInfoId(String fdAuthInfoId) {
		this.fdAuthInfoId = fdAuthInfoId;
	}

	private String fdAuthInfoName;

	public String getFdAuthInfoName() {
		return fdAuthInfoName;
	}

	public void setFdAuthInfoName(String fdAuthInfoName) {
		this.fdAuthInfoName = fdAuthInfoName;
	}

	private String fdAuthorizeId;

	public String getFdAuthorizeId() {
		return fdAuthorizeId;
	}

	public void setFdAuthorizeId(String fdAuthorizeId) {
		this.fdAuthorizeId = fdAuthorizeId;
	}

	private String fdAuthorizeName;

	public String getFdAuthorizeName() {
		return fdAuthorizeName;
	}

	public void setFdAuthorizeName(String fdAuthorizeName) {
		this.fdAuthorizeName = fdAuthorizeName;
	}

	private String fdNumber = null;

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	// 控制类型，决定显示名称和小数位数
	private String fdType = String.valueOf(1);

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * The type name is derived the same way as the scale, so it holds no state of its own and
	 * reset has nothing to clear for it.
	 */
	public String getFdTypeName() {
		return LbpmExtBusinessAuthUtil.getAuthControlTypeNameByType(fdType);
	}

	/**
	 * Defaults to the text "true", and reset writes the same value; fdType and fdMinLimit have the
	 * same pairing, so an initializer and its reset line must be changed together.
	 */
	private String fdIsCanEdit = "true";

	public String getFdIsCanEdit() {
		return fdIsCanEdit;
	}

	public void setFdIsCanEdit(String fdIsCanEdit) {
		this.fdIsCanEdit = fdIsCanEdit;
	}

	/**
	 * Writes back each field's initializer value: fdMinLimit "0", fdType "1", fdIsCanEdit "true"
	 * and every other field null. Then it calls the parent reset, so values from an earlier fill
	 * do not carry into the next one.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdAuthorizerId = null;
		fdAuthorizerName = null;
		fdAuthorizedPersonId = null;
		fdAuthorizedPersonName = null;
		fdAuthorizedPostId = null;
		fdAuthorizedPostName = null;
		fdAuthId = null;
		fdAuthName = null;
		fdStartTime = null;
		fdEndTime = null;
		fdLimit = null;
		fdMinLimit = "0";
		fdCreatorId = null;
		fdCreatorName = null;
		fdCreateTime = null;
		fdAuthInfoId = null;
		fdAuthInfoName = null;
		fdAuthorizeId = null;
		fdAuthorizeName = null;
		fdNumber = null;
		fdCateName = null;
		fdType = String.valueOf(1);
		fdIsCanEdit = "true";
		super.reset(mapping, request);
	}

	/**
	 * One map is shared by every instance of this form; volatile makes the fully built map visible
	 * to other threads once it is assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built lazily without a lock, so two threads calling at first use may each
		// build one; both hold the same entries, and the later assignment replaces the earlier.
		if (toModelPropertyMap == null) {
			// This local name shadows the static field, so the map is filled completely before the
			// class-qualified assignment publishes it, and other threads never see it half filled.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's mappings are copied first, so the entries below are added on top of
			// them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each entry maps a form id string to the named model property together with the class
			// that property refers to; the matching name fields get no entry here.
			toModelPropertyMap.put("fdAuthorizerId", new FormConvertor_IDToModel("fdAuthorizer", SysOrgPerson.class));
			toModelPropertyMap.put("fdAuthorizedPersonId", new FormConvertor_IDToModel("fdAuthorizedPerson", SysOrgPerson.class));
			toModelPropertyMap.put("fdAuthorizedPostId", new FormConvertor_IDToModel("fdAuthorizedPost", SysOrgPost.class));
			toModelPropertyMap.put("fdAuthId", new FormConvertor_IDToModel("fdAuth", LbpmExtBusinessAuth.class));
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator", SysOrgPerson.class));
			toModelPropertyMap.put("fdAuthInfoId", new FormConvertor_IDToModel("fdAuthInfo", LbpmExtBusinessAuthInfo.class));
			toModelPropertyMap.put("fdAuthorizeId", new FormConvertor_IDToModel("fdAuthorize", LbpmAuthorize.class));
			LbpmExtBusinessAuthDetailForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
}
