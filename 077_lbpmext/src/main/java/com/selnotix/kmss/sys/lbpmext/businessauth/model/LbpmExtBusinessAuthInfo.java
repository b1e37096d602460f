/*
 * Models a business authorization header: category, status, number, the person or post authorized,
 * a time window, scope and description, editors, creator and updater fields, and the list of
 * LbpmExtBusinessAuthDetail lines. It implements ILbpmExtBusinessAuth by returning its authEditors
 * list and its creator. getToFormPropertyMap builds a static map once, caches it, and uses it to
 * copy this model into LbpmExtBusinessAuthInfoForm. The map flattens related objects into id and
 * name properties and converts the editor and detail lists.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthInfoForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;

import java.util.Date;
import java.util.List;

/**
 * 业务授权(父）
 *
 */
public class LbpmExtBusinessAuthInfo extends BaseModel implements ILbpmExtBusinessAuth {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 所属类型
	 */
	private LbpmExtBusinessAuthInfoCate fdCategroy = null;

	/**
	 * The field and its accessors are spelled fdCategroy. The property map keys on that spelling
	 * and maps it to the form's fdCategoryId and fdCategoryName, so renaming one side means
	 * changing the other too.
	 */
	public LbpmExtBusinessAuthInfoCate getFdCategroy() {
		return fdCategroy;
	}

	public void setFdCategroy(LbpmExtBusinessAuthInfoCate fdCategroy) {
		this.fdCategroy = fdCategroy;
	}

	/**
	 * 文档状态
	 */
	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * 编号
	 */
	private String fdNumber;

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	/**
	 * 授权给人
	 */
	private SysOrgPerson fdAuthorizedPerson;

	public SysOrgPerson getFdAuthorizedPerson() {
		return fdAuthorizedPerson;
	}

	public void setFdAuthorizedPerson(SysOrgPerson fdAuthorizedPerson) {
		this.fdAuthorizedPerson = fdAuthorizedPerson;
	}

	/**
	 * 授权给岗位
	 */
	private SysOrgPost fdAuthorizedPost;

	public SysOrgPost getFdAuthorizedPost() {
		return fdAuthorizedPost;
	}

	public void setFdAuthorizedPost(SysOrgPost fdAuthorizedPost) {
		this.fdAuthorizedPost = fdAuthorizedPost;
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
	 * 授权编辑
	 */
	private List<SysOrgElement> authEditors;

	/**
	 * Returns the list held in the field, which stays null until the setter supplies one.
	 */
	@Override
	public List<SysOrgElement> getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List<SysOrgElement> authEditors) {
		this.authEditors = authEditors;
	}

	/**
	 * 授权范围
	 */
	private String fdScope;

	public String getFdScope() {
		return this.fdScope;
	}

	public void setFdScope(String fdScope) {
		this.fdScope = fdScope;
	}

	/**
	 * 描述
	 */
	private String fdDesc;

	public String getFdDesc() {
		return this.fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	/**
	 * 明细信息(子)
	 */
	private List<LbpmExtBusinessAuthDetail> fdAuthDetails;

	/**
	 * Each element is a detail line. On conversion the whole list goes to a list-to-form-list
	 * convertor instead of being flattened to ids.
	 */
	public List<LbpmExtBusinessAuthDetail> getFdAuthDetails() {
		return this.fdAuthDetails;
	}

	public void setFdAuthDetails(List<LbpmExtBusinessAuthDetail> fdAuthDetails) {
		this.fdAuthDetails = fdAuthDetails;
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
	 * 创建者
	 */
	private SysOrgPerson fdCreator;

	@Override
	public SysOrgPerson getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * 更新者
	 */
	private SysOrgPerson fdAlteror;

	public SysOrgPerson getFdAlteror() {
		return this.fdAlteror;
	}

	public void setFdAlteror(SysOrgPerson fdAlteror) {
		this.fdAlteror = fdAlteror;
	}

	/**
	 * 更新时间
	 */
	private Date fdAlterTime;

	public Date getFdAlterTime() {
		return this.fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * form类指定
	 */
	public Class getFormClass() {
		return LbpmExtBusinessAuthInfoForm.class;
	}

	/**
	 * Same build-once static cache as in the detail model, shared by every instance of this class.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// First calls running at the same time may each build a map. All are built the same way,
		// and the last one assigned is kept.
		if (toFormPropertyMap == null) {
			// This local hides the static field until the class-qualified assignment below stores
			// the map.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited base mappings go in first, so later puts with the same key replace them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			toFormPropertyMap.put("fdCategroy.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdCategroy.fdName", "fdCategoryName");

			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");

			toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime").setDateTimeType("datetime"));

			toFormPropertyMap.put("fdAlteror.fdId", "fdAlterorId");
			toFormPropertyMap.put("fdAlteror.fdName", "fdAlterorName");

			toFormPropertyMap.put("fdAlterTime", new ModelConvertor_Common("fdAlterTime").setDateTimeType("datetime"));

			toFormPropertyMap.put("fdAuthorizedPerson.fdId", "fdAuthorizedPersonId");
			toFormPropertyMap.put("fdAuthorizedPerson.fdName", "fdAuthorizedPersonName");

			toFormPropertyMap.put("fdAuthorizedPost.fdId", "fdAuthorizedPostId");
			toFormPropertyMap.put("fdAuthorizedPost.fdName", "fdAuthorizedPostName");

			toFormPropertyMap.put("fdStartTime", new ModelConvertor_Common("fdStartTime").setDateTimeType("datetime"));

			toFormPropertyMap.put("fdEndTime", new ModelConvertor_Common("fdEndTime").setDateTimeType("datetime"));

			// The arguments pair the form properties authEditorIds and authEditorNames with each
			// editor's fdId and fdName, so the editor list becomes two string properties.
			toFormPropertyMap.put("authEditors", new ModelConvertor_ModelListToString("authEditorIds:authEditorNames",
					"fdId:fdName"));

			// Details keep their property name and are converted element by element into form
			// objects, not reduced to ids and names.
			toFormPropertyMap.put("fdAuthDetails", new ModelConvertor_ModelListToFormList("fdAuthDetails"));
			LbpmExtBusinessAuthInfo.toFormPropertyMap = toFormPropertyMap;
		}

		// Here the name refers to the static field, because the local that hides it exists only
		// inside the if block.
		return toFormPropertyMap;
	}

}
