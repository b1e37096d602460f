/*
 * Carries a meeting execution record between the web layer and the KmMeetingMainExcute model, with
 * attachments supplied through IAttachmentForm. Plain values are held as strings with getters and
 * setters. The ids for creator, emcee, host, hold place, template and parent meeting are turned
 * into model references by the converters registered in getToModelPropertyMap. That map is built
 * once into a static field and then reused by every instance. reset nulls each field declared here
 * before calling the parent's reset, and getAttachmentForms hands back this instance's attachment
 * map.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainExcute;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.util.AutoHashMap;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingMainExcuteForm extends ExtendAuthForm implements IAttachmentForm {

	// 主题
	private String docSubject = null;

	// 创建人ID
	private String docCreatorId = null;

	// 创建人
	private String docCreatorName = null;

	// 创建时间
	private String docCreateTime = null;

	// 会议模板ID
	private String fdMeetingTemplateId = null;

	// 会议模板
	private String fdMeetingTemplateName = null;

	// 文档状态
	private String docStatus = null;

	// 召开日期
	private String fdHoldDate = null;

	// 召开时间
	private String fdHoldTime = null;

	// 其它召开地点
	private String fdOtherHoldPlace = null;

	// 会议地点id
	private String fdHoldPlaceId = null;

	// 会议地点
	private String fdHoldPlaceName = null;

	// 主持人ID
	private String fdEmceeId = null;

	// 主持人
	private String fdEmceeName = null;

	// 其它主持者
	private String fdOtherEmcee = null;

	// 会议主办单位
	private String fdHostId = null;

	/**
	 * Display name that goes with fdHostId, which the property map resolves to a SysOrgElement.
	 */
	private String fdHostName = null;

	// 其它主办单位
	private String fdOtherHost = null;

	// 会议执行概述
	private String docContent = null;
	
	/**
	 * Id of the parent meeting; the property map sends it to the model property fdMeetingMain, not
	 * to a property of the same name.
	 */
	private String fdMainId = null;
	
	/**
	 * Display name for fdMainId; this form only stores it and returns it.
	 */
	private String fdMainName = null;

	/**
	 * Static, so all instances share one map once getToModelPropertyMap has filled it.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only on the first call, when the field is still null. Later calls return the same
		// map, so parent entries are those present at that moment.
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are copied in first, so the puts below replace any parent converter
			// that uses the same form key.
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each entry maps a form id field to the model property that receives the loaded
			// object. For example, docCreatorId becomes the docCreator property, holding the
			// SysOrgPerson with that id.
			formToModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			formToModelPropertyMap.put("fdEmceeId", new FormConvertor_IDToModel("fdEmcee", SysOrgElement.class));
			formToModelPropertyMap.put("fdHostId", new FormConvertor_IDToModel("fdHost", SysOrgElement.class));
			// The hold place id loads a KmMeetingresInfo. Emcee and host, just above, load a
			// SysOrgElement rather than a SysOrgPerson.
			formToModelPropertyMap.put("fdHoldPlaceId",new FormConvertor_IDToModel("fdHoldPlace", KmMeetingresInfo.class));
			formToModelPropertyMap.put("fdMeetingTemplateId",new FormConvertor_IDToModel("fdMeetingTemplate", KmMeetingTemplate.class));
			// The key fdMainId and the property fdMeetingMain differ in name, so renaming either
			// side means changing this entry too.
			formToModelPropertyMap.put("fdMainId",new FormConvertor_IDToModel("fdMeetingMain", KmMeetingMain.class));
		}
		return formToModelPropertyMap;
	}

	/**
	 * 主题
	 */
	public String getDocSubject() {
		return docSubject;
	}

	/**
	 * 主题
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 创建人ID
	 */
	public String getDocCreatorId() {
		return docCreatorId;
	}

	/**
	 * 创建人ID
	 */
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 创建时间
	 */
	public String getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * 创建时间
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 文档状态
	 */
	@Override
	public String getDocStatus() {
		return docStatus;
	}

	/**
	 * 文档状态
	 */
	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * 召开日期
	 */
	public String getFdHoldDate() {
		return fdHoldDate;
	}

	/**
	 * 召开日期
	 */
	public void setFdHoldDate(String fdHoldDate) {
		this.fdHoldDate = fdHoldDate;
	}

	/**
	 * 召开时间
	 */
	public String getFdHoldTime() {
		return fdHoldTime;
	}

	/**
	 * 召开时间
	 */
	public void setFdHoldTime(String fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}

	/**
	 * 会议执行概述
	 */
	public String getDocContent() {
		return docContent;
	}

	/**
	 * 会议执行概述
	 */
	public void setDocContent(String fdExcuteDetail) {
		this.docContent = fdExcuteDetail;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		fdMeetingTemplateName = null;
		fdMeetingTemplateId = null;
		docStatus = null;
		fdHoldDate = null;
		fdHoldTime = null;
		fdHoldPlaceId = null;
		fdHoldPlaceName = null;
		fdOtherHoldPlace = null;
		fdEmceeId = null;
		fdEmceeName = null;
		fdOtherEmcee = null;
		fdHostId = null;
		fdHostName = null;
		fdOtherHost = null;
		docContent = null;
		fdMainId = null;
		fdMainName = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class that this form is converted to and filled from.
	 */
	public Class getModelClass() {
		return KmMeetingMainExcute.class;
	}

	/**
	 * 创建人
	 */
	public String getDocCreatorName() {
		return docCreatorName;
	}

	/**
	 * 创建人
	 */
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdMeetingTemplateId() {
		return fdMeetingTemplateId;
	}

	public void setFdMeetingTemplateId(String fdMeetingTemplateId) {
		this.fdMeetingTemplateId = fdMeetingTemplateId;
	}

	public String getFdMeetingTemplateName() {
		return fdMeetingTemplateName;
	}

	public void setFdMeetingTemplateName(String fdMeetingTemplateName) {
		this.fdMeetingTemplateName = fdMeetingTemplateName;
	}

	public String getFdEmceeId() {
		return fdEmceeId;
	}

	public void setFdEmceeId(String fdEmceeId) {
		this.fdEmceeId = fdEmceeId;
	}

	public String getFdEmceeName() {
		return fdEmceeName;
	}

	public String getFdHostId() {
		return fdHostId;
	}

	public void setFdHostId(String fdHostId) {
		this.fdHostId = fdHostId;
	}

	public String getFdHostName() {
		return fdHostName;
	}

	public void setFdEmceeName(String fdEmceeName) {
		this.fdEmceeName = fdEmceeName;
	}

	public String getFdOtherEmcee() {
		return fdOtherEmcee;
	}

	public void setFdOtherEmcee(String fdOtherEmcee) {
		this.fdOtherEmcee = fdOtherEmcee;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}

	public String getFdOtherHost() {
		return fdOtherHost;
	}

	public void setFdOtherHost(String fdOtherHost) {
		this.fdOtherHost = fdOtherHost;
	}

	public String getFdHoldPlaceId() {
		return fdHoldPlaceId;
	}

	public void setFdHoldPlaceId(String fdHoldPlaceId) {
		this.fdHoldPlaceId = fdHoldPlaceId;
	}

	public String getFdHoldPlaceName() {
		return fdHoldPlaceName;
	}

	public void setFdHoldPlaceName(String fdHoldPlaceName) {
		this.fdHoldPlaceName = fdHoldPlaceName;
	}

	public String getFdOtherHoldPlace() {
		return fdOtherHoldPlace;
	}

	public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
		this.fdOtherHoldPlace = fdOtherHoldPlace;
	}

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

	// Mapping对象
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * 返回扩充数据对象
	 */
	public AutoHashMap getAttachmentForms() {
		// Returns the same map object on every call; it is created with the form from
		// AttachmentDetailsForm.class.
		return autoHashMap;
	}

}
