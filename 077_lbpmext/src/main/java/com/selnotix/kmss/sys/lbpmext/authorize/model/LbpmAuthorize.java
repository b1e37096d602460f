/*
 * Persistent authorization record that links an authorizer to an authorized person or post over a
 * start and end time, with scopes, item lists, drafter department limits, stop details and
 * business detail rows. getAuthorizeType turns the numeric fdAuthorizeType code into a text label,
 * which AuthorizeCandidate copies. getToFormPropertyMap builds one mapping per class and caches
 * it. The mapping flattens nested organization elements, dates and lists into the fields of
 * LbpmAuthorizeForm.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.LbpmAuthorizeForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthDetail;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmAuthorize extends BaseModel
		implements ISysNotifyModel, ISysQuartzModel {
	// 授权类型：处理
	public static int AUTHORIZE_PROCESS = 0;
	// 授权类型：阅读
	public static int AUTHORIZE_READING = 1;
	// 授权类型：代理
	public static int AUTHORIZE_PROXY = 2;
	// 授权类型：高级
	public static int AUTHORIZE_ADVANCE = 3;
	// 授权类型：业务
	public static int AUTHORIZE_BUSINESS = 4;

	/**
	 * The category code stays null until it is set, but the getter reports null as 0L.
	 */
	protected Long fdAuthorizeCategory;

	public List<LbpmAuthorizeScope> getLbpmAuthorizeScopeList() {
		return lbpmAuthorizeScopeList;
	}

	public void setLbpmAuthorizeScopeList(
			List<LbpmAuthorizeScope> lbpmAuthorizeScopeList) {
		this.lbpmAuthorizeScopeList = lbpmAuthorizeScopeList;
	}

	public Long getFdAuthorizeCategory() {
		return this.fdAuthorizeCategory == null ? 0L : this.fdAuthorizeCategory;
	}

	public void setFdAuthorizeCategory(Long fdAuthorizeCategory) {
		this.fdAuthorizeCategory = fdAuthorizeCategory;
	}

	/**
	 * Returns the raw code, which may be null; getAuthorizeType compares it against the
	 * AUTHORIZE_* constants.
	 */
	public Long getFdAuthorizeType() {
		return fdAuthorizeType;
	}

	public void setFdAuthorizeType(Long fdAuthorizeType) {
		this.fdAuthorizeType = fdAuthorizeType;
	}

	/**
	 * Numeric type code matched against AUTHORIZE_PROCESS through AUTHORIZE_BUSINESS, which are 0
	 * to 4.
	 */
	protected Long fdAuthorizeType;
	protected Date fdStartTime;
	protected Date fdEndTime;
	/**
	 * These are Boolean wrappers with no default, so both expiry flags read as null until they are
	 * set.
	 */
	protected Boolean fdExpireDeleted;
	protected Boolean fdExpireRecover;
	protected Date fdCreateTime;
	/**
	 * Organization references start as null; the form map reads their fdId and fdName into paired
	 * id and name fields.
	 */
	protected SysOrgElement fdCreator = null;
	protected SysOrgElement fdAuthorizer = null;
	protected SysOrgElement fdAuthorizedPerson = null;
	/**
	 * The authorized post is exposed to the form as fdAuthorizedPostId and fdAuthorizedPostName.
	 */
	protected SysOrgPost fdAuthorizedPost;
	protected String fdRelationId;
	protected String fdAuthContents;
	protected String fdAuthFormula;
	/**
	 * Scope rows start as an empty list, so the getter returns null only if a setter has passed
	 * null.
	 */
	protected List<LbpmAuthorizeScope> lbpmAuthorizeScopeList = new ArrayList<>();

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public Boolean getFdExpireDeleted() {
		return fdExpireDeleted;
	}

	public void setFdExpireDeleted(Boolean fdExpireDeleted) {
		this.fdExpireDeleted = fdExpireDeleted;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdRelationId() {
		return fdRelationId;
	}

	public void setFdRelationId(String fdRelationId) {
		this.fdRelationId = fdRelationId;
	}

	public String getFdAuthContents() {
		return fdAuthContents;
	}

	public void setFdAuthContents(String fdAuthContents) {
		this.fdAuthContents = fdAuthContents;
	}

	public String getFdAuthFormula() {
		return fdAuthFormula;
	}

	public void setFdAuthFormula(String fdAuthFormula) {
		this.fdAuthFormula = fdAuthFormula;
	}

	/**
	 * Items start as an empty list; the form map turns them into fdLbpmAuthorizeItemIds and
	 * fdLbpmAuthorizeItemNames, built from each element's fdId and fdName.
	 */
	protected List<SysOrgElement> lbpmAuthorizeItemList = new ArrayList();

	@Override
	public Class<?> getFormClass() {
		return LbpmAuthorizeForm.class;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public SysOrgElement getFdAuthorizer() {
		return fdAuthorizer;
	}

	public void setFdAuthorizer(SysOrgElement fdAuthorizer) {
		this.fdAuthorizer = fdAuthorizer;
	}

	public SysOrgElement getFdAuthorizedPerson() {
		return fdAuthorizedPerson;
	}

	public void setFdAuthorizedPerson(SysOrgElement fdAuthorizedPerson) {
		this.fdAuthorizedPerson = fdAuthorizedPerson;
	}

	public SysOrgPost getFdAuthorizedPost() {
		return fdAuthorizedPost;
	}

	public void setFdAuthorizedPost(SysOrgPost fdAuthorizedPost) {
		this.fdAuthorizedPost = fdAuthorizedPost;
	}

	public List<SysOrgElement> getLbpmAuthorizeItemList() {
		return lbpmAuthorizeItemList;
	}

	public void setLbpmAuthorizeItemList(
			List<SysOrgElement> lbpmAuthorizeItemList) {
		this.lbpmAuthorizeItemList = lbpmAuthorizeItemList;
	}

	/**
	 * Maps the code to a label: 0 gives handler, 1 reader, 2 proxy, 3 advance and 4 business, and
	 * any other code falls back to reader. Each comparison unboxes the Long against an int
	 * constant, so a null fdAuthorizeType throws NullPointerException. For example, a stored code
	 * of 2L passes the first two tests and returns proxy.
	 */
	public String getAuthorizeType() {
		if (getFdAuthorizeType() == LbpmAuthorize.AUTHORIZE_PROCESS) {
			return "handler";
		} else if (getFdAuthorizeType() == LbpmAuthorize.AUTHORIZE_READING) {
			return "reader";
		} else if (getFdAuthorizeType() == LbpmAuthorize.AUTHORIZE_PROXY) {
			return "proxy";
		} else if (getFdAuthorizeType() == LbpmAuthorize.AUTHORIZE_ADVANCE) {
			return "advance";
		} else if (getFdAuthorizeType() == LbpmAuthorize.AUTHORIZE_BUSINESS) {
			return "business";
		}
		return "reader";
	}

	/**
	 * This cached map is shared by all instances. It is volatile so that a map built by one thread
	 * is seen complete by other threads.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Two threads may both see null here and each build a map; both maps hold the same
		// entries, and the last assignment is the one that stays cached.
		if (toFormPropertyMap == null) {
			// This local variable shadows the static field, so every entry is filled in before the
			// finished map is published below.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Starts from the base model's mappings, then adds the ones specific to this model.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdAuthorizedPerson.fdId",
					"fdAuthorizedPersonId");
			toFormPropertyMap.put("fdAuthorizedPerson.fdName",
					"fdAuthorizedPersonName");
			toFormPropertyMap.put("fdAuthorizedPost.fdId",
					"fdAuthorizedPostId");
			toFormPropertyMap.put("fdAuthorizedPost.fdName",
					"fdAuthorizedPostName");
			toFormPropertyMap.put("fdAuthorizer.fdId", "fdAuthorizerId");
			toFormPropertyMap.put("fdAuthorizer.fdName", "fdAuthorizerName");
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// The create, start and end times are converted with the datetime type.
			toFormPropertyMap.put("fdCreateTime",
					new ModelConvertor_Common("fdCreateTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("fdStartTime",
					new ModelConvertor_Common("fdStartTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("fdEndTime",
					new ModelConvertor_Common("fdEndTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("lbpmAuthorizeItemList",
					new ModelConvertor_ModelListToString(
							"fdLbpmAuthorizeItemIds:fdLbpmAuthorizeItemNames",
							"fdId:fdName"));
			// Scope rows are listed as seven colon-separated form fields, paired in order with
			// seven colon-separated model properties.
			toFormPropertyMap.put("lbpmAuthorizeScopeList",
					new ModelConvertor_ModelListToString(
							"fdScopeFormAuthorizeCateIds:"
									+ "fdScopeFormAuthorizeCateNames:"
									+ "fdScopeFormAuthorizeCateShowtexts:"
									+ "fdScopeFormModelNames:"
									+ "fdScopeFormModuleNames:"
									+ "fdScopeFormTemplateIds:"
									+ "fdScopeFormTemplateNames",
							"fdAuthorizeCateId:"
									+ "fdAuthorizeCateName:"
									+ "fdAuthorizeCateShowtext:"
									+ "fdModelName:"
									+ "fdModuleName:"
									+ "fdTemplateId:"
									+ "fdTemplateName"));
			// The same key is put again here, with a converter that builds
			// lbpmAuthorizeScopeFormList.
			toFormPropertyMap.put("lbpmAuthorizeScopeList",
					new ModelConvertor_ModelListToFormList(
							"lbpmAuthorizeScopeFormList"));

			// Stop details map the stopping person's name, and the stop date as a datetime value.
			toFormPropertyMap.put("fdStoppedPerson.fdName",
					"fdStoppedPersonName");
			toFormPropertyMap.put("fdStoppedDate",
					new ModelConvertor_Common("fdStoppedDate")
							.setDateTimeType("datetime"));

			// Drafter department constraints become id and name strings, built from each element's
			// fdId and fdName.
			toFormPropertyMap.put("fdDrafterDeptConstraints",
					new ModelConvertor_ModelListToString(
							"fdDrafterDeptConstraintIds:fdDrafterDeptConstraintNames",
							"fdId:fdName"));

			//业务授权
			toFormPropertyMap.put("fdAuthDetails",
					new ModelConvertor_ModelListToFormList("fdAuthDetails"));

			// Publishes the fully built map to the static cache.
			LbpmAuthorize.toFormPropertyMap = toFormPropertyMap;
		}
		// Outside the if block this name refers to the static field again, so the cached map is
		// returned.
		return toFormPropertyMap;
	}

	public void setFdStoppedFlag(String fdStoppedFlag) {
		this.fdStoppedFlag = fdStoppedFlag;
	}

	public String getFdStoppedFlag() {
		return this.fdStoppedFlag;
	}

	public void setFdStoppedDate(Date fdStoppedDate) {
		this.fdStoppedDate = fdStoppedDate;
	}

	public Date getFdStoppedDate() {
		return this.fdStoppedDate;
	}

	public void setFdStoppedPerson(SysOrgElement fdStoppedPerson) {
		this.fdStoppedPerson = fdStoppedPerson;
	}

	public SysOrgElement getFdStoppedPerson() {
		return this.fdStoppedPerson;
	}

	/**
	 * The stop flag, date and person are private fields with no default, so each reads as null
	 * until it is set.
	 */
	private String fdStoppedFlag;

	private Date fdStoppedDate;

	private SysOrgElement fdStoppedPerson;

	public List<SysOrgElement> getFdDrafterDeptConstraints() {
		return fdDrafterDeptConstraints;
	}

	public void setFdDrafterDeptConstraints(
			List<SysOrgElement> fdDrafterDeptConstraints) {
		// The constraints field has no initial list, so the getter returns null until this setter
		// is called.
		this.fdDrafterDeptConstraints = fdDrafterDeptConstraints;
	}

	/**
	 * 起草者部门限制
	 */
	protected List<SysOrgElement> fdDrafterDeptConstraints;

	/**
	 * @return  是否过期恢复 true：是，false：否
	 */
	public Boolean getFdExpireRecover() {
		// Returns the wrapper as stored, which is null when the flag has not been set.
		return fdExpireRecover;
	}

	/**
	 * @param fdExpireRecover  是否过期恢复 true：是，false：否
	 */
	public void setFdExpireRecover(Boolean fdExpireRecover) {
		this.fdExpireRecover = fdExpireRecover;
	}
	
	/**
	 * 业务授权明细
	 */
	private List<LbpmExtBusinessAuthDetail> fdAuthDetails;

	/**
	 * The business detail rows have no initial list, so this may return null; the form map copies
	 * them into fdAuthDetails.
	 */
	public List<LbpmExtBusinessAuthDetail> getFdAuthDetails() {
		return fdAuthDetails;
	}

	public void setFdAuthDetails(List<LbpmExtBusinessAuthDetail> fdAuthDetails) {
		this.fdAuthDetails = fdAuthDetails;
	}

}
