/*
 * Data model for one access-token record: the token value, visit count and maximum, last allowed
 * visit date, target URL, source model name and id, creator, invalidation flag, failure-message
 * settings and a map of attachment forms. It names SysTokenInfoForm as its form class. It supplies
 * the property map used for model-to-form conversion, built lazily once and shared by every
 * instance.
 */
package com.selnotix.kmss.sys.authentication.token.server.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.authentication.token.server.forms.SysTokenInfoForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * 口令令牌信息详细表对象
 * 
 */
public class SysTokenInfo extends BaseModel implements IAttachment  {
	/**
	 * 默认构造函数
	 */
	public SysTokenInfo() {
		super();
	}

	/**
	 * Cached conversion map shared by all instances. It is volatile so that a thread reading it
	 * after assignment sees the fully filled map.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<SysTokenInfoForm> getFormClass() {
		return SysTokenInfoForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// There is no lock, so two threads arriving together may each build a map. Both results
		// hold the same entries and the last assignment wins, so the duplicate work is harmless.
		if (toFormPropertyMap == null) {
			// The map is filled in a local variable and published only after it is complete, so
			// other threads never read a half-built map through the field.
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Parent mappings are copied first, so the puts below replace any parent entry with
			// the same key.
			map.putAll(super.getToFormPropertyMap());

			// The two audit timestamps convert with date and time, while fdVisitEndPeriod below
			// converts as a date only.
			map.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));
			map.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime")
							.setDateTimeType("datetime"));
			map.put("fdVisitEndPeriod",
					new ModelConvertor_Common("fdVisitEndPeriod")
							.setDateTimeType("date"));
			// These entries flatten the nested creator into the form's plain fields docCreatorName
			// and docCreatorId.
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/**
	 * 计算字段
	 */
	@Override
	public void recalculateFields() {
		// Adds nothing beyond the parent's recalculation and keeps the override point for derived
		// fields.
		super.recalculateFields();
	}

	private Date docCreateTime;
	/**
	 * 创建时间
	 */
	public Date getDocCreateTime() {
		return this.docCreateTime;
	}

	/**
	 * 创建时间
	 */
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private Date docAlterTime;
	/**
	 * 修改时间
	 */
	public Date getDocAlterTime() {
		return this.docAlterTime;
	}

	/**
	 * 修改时间
	 */
	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	private String fdValue;
	/**
	 * 令牌值
	 */
	public String getFdValue() {
		return this.fdValue;
	}

	/**
	 * 令牌值
	 */
	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * Boxed Long, so an unset count stays null and is distinct from zero. The same holds for
	 * fdVisitMaxCount.
	 */
	private Long fdVisitCount;
	/**
	 * 访问次数
	 */
	public Long getFdVisitCount() {
		return this.fdVisitCount;
	}

	/**
	 * 访问次数
	 */
	public void setFdVisitCount(Long fdVisitCount) {
		this.fdVisitCount = fdVisitCount;
	}

	private String fdVisitMethod;
	/**
	 * 访问方式
	 */
	public String getFdVisitMethod() {
		return this.fdVisitMethod;
	}

	/**
	 * 访问方式
	 */
	public void setFdVisitMethod(String fdVisitMethod) {
		this.fdVisitMethod = fdVisitMethod;
	}

	private Date fdVisitEndPeriod;
	/**
	 * 允许访问时间段
	 */
	public Date getFdVisitEndPeriod() {
		return this.fdVisitEndPeriod;
	}

	/**
	 * 允许访问时间段
	 */
	public void setFdVisitEndPeriod(Date fdVisitEndPeriod) {
		this.fdVisitEndPeriod = fdVisitEndPeriod;
	}

	private String fdTargetUrl;
	/**
	 * 目标地址
	 */
	public String getFdTargetUrl() {
		return this.fdTargetUrl;
	}

	/**
	 * 目标地址
	 */
	public void setFdTargetUrl(String fdTargetUrl) {
		this.fdTargetUrl = fdTargetUrl;
	}

	private Long fdVisitMaxCount;
	/**
	 * 最大访问次数
	 */
	public Long getFdVisitMaxCount() {
		return this.fdVisitMaxCount;
	}

	/**
	 * 最大访问次数
	 */
	public void setFdVisitMaxCount(Long fdVisitMaxCount) {
		this.fdVisitMaxCount = fdVisitMaxCount;
	}

	private String fdModelName;
	/**
	 * 来源模块对象
	 */
	public String getFdModelName() {
		return this.fdModelName;
	}

	/**
	 * 来源模块对象
	 */
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private String fdModelId;
	/**
	 * 来源模块ID
	 */
	public String getFdModelId() {
		return this.fdModelId;
	}

	/**
	 * 来源模块ID
	 */
	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	private String fdVisitFrequencyLimits;
	/**
	 * 访问频率限制
	 */
	public String getFdVisitFrequencyLimits() {
		return this.fdVisitFrequencyLimits;
	}

	/**
	 * 访问频率限制
	 */
	public void setFdVisitFrequencyLimits(String fdVisitFrequencyLimits) {
		this.fdVisitFrequencyLimits = fdVisitFrequencyLimits;
	}

	private SysOrgPerson docCreator;
	/**
	 * 创建者
	 */
	public SysOrgPerson getDocCreator() {
		return this.docCreator;
	}

	/**
	 * 创建者
	 */
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * Held as a String rather than a boolean, so the stored flag values are whatever text callers
	 * write.
	 */
	private String fdInvalidation;
	/**
	 * 是否失效
	 */
	public String getFdInvalidation() {
		return this.fdInvalidation;
	}

	/**
	 * 是否失效
	 */
	public void setFdInvalidation(String fdInvalidation) {
		this.fdInvalidation = fdInvalidation;
	}

	private String fdVisitFailMsgMethod;
	/**
	 * 失败请求方式
	 */
	public String getFdVisitFailMsgMethod() {
		return this.fdVisitFailMsgMethod;
	}

	/**
	 * 失败请求方式
	 */
	public void setFdVisitFailMsgMethod(String fdVisitFailMsgMethod) {
		this.fdVisitFailMsgMethod = fdVisitFailMsgMethod;
	}

	private String fdVisitFailMsgService;
	/**
	 * 提示信息
	 */
	public String getFdVisitFailMsgService() {
		return this.fdVisitFailMsgService;
	}

	/**
	 * 提示信息
	 */
	public void setFdVisitFailMsgService(String fdVisitFailMsgService) {
		this.fdVisitFailMsgService = fdVisitFailMsgService;
	}

	// 附件文档列表
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * Returns the field's own map instance, so entries a caller adds stay attached to this model.
	 */
	public AutoHashMap getAttachmentForms() {
        return attachmentForms;
    }

}
