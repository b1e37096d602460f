/*
 * Web form for creating or showing a circulation record, holding its settings as strings to be
 * converted into a SysCirculationMain. Request values bind through the setters. reset prepares a
 * fresh form with the current user as circulator and the current time as circulation time.
 * getToModelPropertyMap tells the conversion how the receiver ids, the extra scope ids and the
 * circulation time become model properties. Fields without an entry of their own there rely on
 * whatever the inherited map supplies.
 */
package com.selnotix.kmss.sys.circulation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 传阅模块
 */
@SuppressWarnings("serial")
public class SysCirculationMainForm extends BaseCoreInnerForm {

	/**
	 * 传阅id
	 */
	protected String fdFromParentId = null;
	
	/**
	 * 意见id
	 */
	protected String fdFromOpinionId = null;
	
	/**
	 * 传阅时间
	 */
	private String fdCirculationTime = null;
	
	/**
	 * 过期时间
	 */
	protected String fdExpireTime = null;
	
	/**
	 * 定时规则
	 */
	protected String fdRegular = null;
	
	/**
	 * 是否必须发表意见
	 */
	protected String fdOpinionRequired = null;
	
	/**
	 * 是否允许传阅第三方
	 */
	protected String fdAllowSpread = null;
	
	/**
	 * 权限范围
	 */
	protected String fdSpreadScope = null;

	/**
	 * 其他传阅人权限IDS
	 */
	protected String fdOtherSpreadScopeIds = null;
	
	/**
	 * 其他传阅人权限NAMES
	 */
	protected String fdOtherSpreadScopeNames = null;
	
	/**
	 * 内容
	 */
	private String fdContent = null;
	
	private String fdIsShow = null;
	
	/**
	 * 传阅人id
	 */
	private String fdCirculatorId = null;
	
	/**
	 * 传阅人
	 */
	private String fdCirculatorName = null;
	
	private String receivedCirCulatorIds = null;
	
	/**
	 * Display names paired with receivedCirCulatorIds; this class adds no converter entry for
	 * them.
	 */
	private String receivedCirCulatorNames = null;
	
	/**
	 * Notification type as submitted; it is cleared on reset and has no entry of its own in the
	 * property map below.
	 */
	private String fdNotifyType = null;

	/**
	 * 是否新版本传阅提醒标记
	 */
	private String fdIsNewVersion = null;

	/*
	 * 传阅备注
	 */
	private String fdRemark = null;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public String getFdIsNewVersion() {
		return fdIsNewVersion;
	}

	public void setFdIsNewVersion(String fdIsNewVersion) {
		this.fdIsNewVersion = fdIsNewVersion;
	}

	public String getFdFromParentId() {
		return fdFromParentId;
	}

	public void setFdFromParentId(String fdFromParentId) {
		this.fdFromParentId = fdFromParentId;
	}

	public String getFdFromOpinionId() {
		return fdFromOpinionId;
	}

	public void setFdFromOpinionId(String fdFromOpinionId) {
		this.fdFromOpinionId = fdFromOpinionId;
	}

	public String getFdCirculationTime() {
		return fdCirculationTime;
	}

	public void setFdCirculationTime(String fdCirculationTime) {
		this.fdCirculationTime = fdCirculationTime;
	}


	public String getFdContent() {
		return fdContent;
	}

	
	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}


	public String getFdCirculatorId() {
		return fdCirculatorId;
	}

	
	public void setFdCirculatorId(String fdCirculatorId) {
		this.fdCirculatorId = fdCirculatorId;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}


	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}


	public String getFdExpireTime() {
		return fdExpireTime;
	}


	public void setFdExpireTime(String fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}


	public String getFdRegular() {
		return fdRegular;
	}


	public void setFdRegular(String fdRegular) {
		this.fdRegular = fdRegular;
	}


	public String getFdOpinionRequired() {
		return fdOpinionRequired;
	}


	public void setFdOpinionRequired(String fdOpinionRequired) {
		this.fdOpinionRequired = fdOpinionRequired;
	}


	public String getFdAllowSpread() {
		return fdAllowSpread;
	}


	public void setFdAllowSpread(String fdAllowSpread) {
		this.fdAllowSpread = fdAllowSpread;
	}


	public String getFdSpreadScope() {
		return fdSpreadScope;
	}


	public void setFdSpreadScope(String fdSpreadScope) {
		this.fdSpreadScope = fdSpreadScope;
	}


	public String getFdOtherSpreadScopeIds() {
		return fdOtherSpreadScopeIds;
	}


	public void setFdOtherSpreadScopeIds(String fdOtherSpreadScopeIds) {
		this.fdOtherSpreadScopeIds = fdOtherSpreadScopeIds;
	}


	public String getFdOtherSpreadScopeNames() {
		return fdOtherSpreadScopeNames;
	}


	public void setFdOtherSpreadScopeNames(String fdOtherSpreadScopeNames) {
		this.fdOtherSpreadScopeNames = fdOtherSpreadScopeNames;
	}
	

	/**
	 * Built lazily once per form instance and then reused, so entries the parent map gains later
	 * are not picked up.
	 */
	private FormToModelPropertyMap toModelPropertyMap=null;
	
	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied first, so the entries added below replace any parent
			// entry under the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Turns the receiver id string into a list of organization elements stored as
			// receivedCirCulators on the model.
			toModelPropertyMap.put("receivedCirCulatorIds",
					new FormConvertor_IDsToModelList("receivedCirCulators", SysOrgElement.class));
			
			// Applies the same conversion to the extra spread-scope ids, stored as
			// fdOtherSpreadScopes.
			toModelPropertyMap.put("fdOtherSpreadScopeIds",
					new FormConvertor_IDsToModelList("fdOtherSpreadScopes", SysOrgElement.class));
			// 传阅时间按datetime类型转换
			toModelPropertyMap.put("fdCirculationTime", new FormConvertor_Common("fdCirculationTime").setDateTimeType("datetime"));
		}
		return toModelPropertyMap;
	}
	
	/**
	 * Clears the request-bound settings and pre-fills the circulator name from the logged-in user.
	 * It sets the circulation time to now, formatted as a datetime in the request's locale, and
	 * only then runs the base reset.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Nulled here and set again below, so after reset the field holds the current time rather
		// than any submitted value.
		fdCirculationTime = null;
		fdFromParentId = null;
		fdFromOpinionId = null;
		fdExpireTime = null;
		fdRegular = null;
		fdOpinionRequired = null;
		fdOtherSpreadScopeIds = null;
		fdOtherSpreadScopeNames = null;
		fdSpreadScope = null;
		fdAllowSpread = null;
		fdContent = null;
		fdCirculatorId = null;
		// fdRemark, fdIsShow, fdIsNewVersion and the received circulator ids and names are not
		// cleared in this method. Earlier values persist unless the base reset or later binding
		// replaces them.
		fdNotifyType = null;
		fdState=null;
		// Calls getFdName on the result of UserUtil.getUser() with no null check, so reset expects
		// a user in context.
		setFdCirculatorName(UserUtil.getUser().getFdName());
		setFdCirculationTime(DateUtil.convertDateToString(new Date(), "datetime", request.getLocale()));
		super.reset(mapping, request);
	}


	/**
	 * Names SysCirculationMain as the model this form converts to and from.
	 */
	public Class getModelClass() {
		return SysCirculationMain.class;
	}

	
	public String getFdCirculatorName() {
		return fdCirculatorName;
	}


	public void setFdCirculatorName(String fdCirculatorName) {
		this.fdCirculatorName = fdCirculatorName;
	}


	public String getReceivedCirCulatorIds() {
		return receivedCirCulatorIds;
	}


	public void setReceivedCirCulatorIds(String receivedCirCulatorIds) {
		this.receivedCirCulatorIds = receivedCirCulatorIds;
	}


	public String getReceivedCirCulatorNames() {
		return receivedCirCulatorNames;
	}


	public void setReceivedCirCulatorNames(String receivedCirCulatorNames) {
		this.receivedCirCulatorNames = receivedCirCulatorNames;
	}


	public String getFdIsShow() {
		return fdIsShow;
	}


	public void setFdIsShow(String fdIsShow) {
		this.fdIsShow = fdIsShow;
	}
	/**
	 * Integer rather than string, unlike the other fields; reset sets it to null instead of a
	 * default number.
	 */
	private Integer fdState;

	public Integer getFdState() {
		return fdState;
	}

	public void setFdState(Integer fdState) {
		this.fdState = fdState;
	}


}
