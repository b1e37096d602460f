/*
 * Form bean for a share record, holding sharer, target, time, reason, type, mode, group and topic
 * fields, the shared document's ID, name and subject, and a nested list of further
 * KmsShareMainForm entries. reset clears every field and swaps in a fresh nested list before the
 * parent reset. getToModelPropertyMap builds a map once and caches it in a static field. That map
 * extends the parent's mappings with two conversions: the sharer ID to a SysOrgElement reference
 * and the nested form list to a model list.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsShareMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmsShareMainForm extends ExtendForm {

	private String fdNotifyType;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	protected String fdSharePersonId = null;

	public String getFdSharePersonId() {
		return fdSharePersonId;
	}

	public void setFdSharePersonId(String fdSharePersonId) {
		this.fdSharePersonId = fdSharePersonId;
	}

	public String getFdSharePersonName() {
		return fdSharePersonName;
	}

	public void setFdSharePersonName(String fdSharePersonName) {
		this.fdSharePersonName = fdSharePersonName;
	}

	protected String fdSharePersonName = null;
	//分享日期
	private String fdShareTime = null;
	//分享原因
	private String fdShareReason = null;
	// 分享类型
	private String fdShareType = null;
	//文档标题
	private String docSubject = null;
	// 分享方式
	private Integer fdShareMode = null;
	// 群id
	private String fdGroupId = null;
	// 会话主题
	private String fdTopic = null;

	public Integer getFdShareMode() {
		return fdShareMode;
	}

	public void setFdShareMode(Integer fdShareMode) {
		this.fdShareMode = fdShareMode;
	}

	public String getFdGroupId() {
		return fdGroupId;
	}

	public void setFdGroupId(String fdGroupId) {
		this.fdGroupId = fdGroupId;
	}

	public String getFdTopic() {
		return fdTopic;
	}

	public void setFdTopic(String fdTopic) {
		this.fdTopic = fdTopic;
	}

	public String getFdShareType() {
		return fdShareType;
	}

	public void setFdShareType(String fdShareType) {
		this.fdShareType = fdShareType;
	}

	public String getFdShareTime() {
		return fdShareTime;
	}

	public void setFdShareTime(String fdShareTime) {
		this.fdShareTime = fdShareTime;
	}

	public String getFdShareReason() {
		return fdShareReason;
	}

	public void setFdShareReason(String fdShareReason) {
		this.fdShareReason = fdShareReason;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getGoalPersonIds() {
		return goalPersonIds;
	}

	public void setGoalPersonIds(String goalPersonIds) {
		this.goalPersonIds = goalPersonIds;
	}
	
	private String goalPersonIds = null;
	protected String goalPersonNames = null;

	protected String fdModelId = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	protected String fdModelName = null;
	/**
	 * Each entry is itself a KmsShareMainForm; getToModelPropertyMap converts the list into the
	 * model's fdShareGoalList.
	 */
	protected List<KmsShareMainForm> fdShareGoalList = new AutoArrayList(KmsShareMainForm.class);
	
	public List<KmsShareMainForm> getFdShareGoalList() {
		return fdShareGoalList;
	}

	public void setFdShareGoalList(List<KmsShareMainForm> fdShareGoalList) {
		this.fdShareGoalList = fdShareGoalList;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdNotifyType = null;
		
		fdSharePersonId = null;
		
		fdSharePersonName = null;
		
		fdShareTime = null;
		
		fdShareReason = null;
		
		fdShareType = null;
		
		docSubject = null;
		
		goalPersonIds = null;

		goalPersonNames = null;
		
		fdModelId = null;
		
		fdModelName = null;
		
		fdShareMode = null;
		
		fdGroupId = null;

		fdTopic = null;
		
		// A new list replaces the old one instead of clearing it, so a list a caller got earlier
		// from the getter keeps its entries.
		fdShareGoalList = new AutoArrayList(KmsShareMainForm.class);

		super.reset(mapping, request);
	}

	public String getGoalPersonNames() {
		return goalPersonNames;
	}

	public void setGoalPersonNames(String goalPersonNames) {
		this.goalPersonNames = goalPersonNames;
	} 

	@Override
	public Class getModelClass() {
		return KmsShareMain.class;
	}

	/**
	 * Static, so one cached map is shared by every instance; volatile lets a map assigned by one
	 * thread be seen by others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {

			// The map is filled in a local variable and published only when complete, so no thread
			// sees a half-built map; two threads arriving together may each build one, with
			// identical entries.
			FormToModelPropertyMap map = new FormToModelPropertyMap();

			// Parent mappings go in first, so the two puts below win if the parent already has
			// those keys.
			map.putAll(super.getToModelPropertyMap());

			// The sharer's ID string becomes the model's fdSharePerson reference to a
			// SysOrgElement.
			map.put("fdSharePersonId",
					new FormConvertor_IDToModel("fdSharePerson",
							SysOrgElement.class));
			map.put("fdShareGoalList", new FormConvertor_FormListToModelList(
					"fdShareGoalList", "kmsShareMain"));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
