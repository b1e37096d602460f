/*
 * Carries one anonymous-publication record between page and model. reset clears each field of its
 * own and then calls the parent reset. getToModelPropertyMap builds the copy-back rules once, in a
 * shared static. Those rules start from the parent's map, turn the category id into a
 * SysAnonymCate on fdCategory, and exclude status and the three times.
 */
package com.selnotix.kmss.sys.anonym.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form bound to a SysAnonymMain: the document (fdModelName, fdModelId, fdKey) that is published
 * anonymously, its name, summary and category. Times, creator and status are set by the service.
 */
public class SysAnonymMainForm extends BaseCoreInnerForm {

	/**
	 * Shared by all instances and built on first use; it is volatile so that a map built by one
	 * thread is seen complete by others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
	private String fdName;
	private String fdSummary;
	private String fdCategoryId;
	private String fdCategoryName;
	private String fdStatus;
	private String docCreatorName;
	private String docCreateTime;
	private String docAlterTime;
	private String docPublishTime;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdSummary = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdStatus = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterTime = null;
		docPublishTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysAnonymMain> getModelClass() {
		return SysAnonymMain.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The volatile field is read once, so the null test and the return use the same map. Two
		// threads may both find null and each build a map; the last write wins, and both maps hold
		// the same entries.
		FormToModelPropertyMap map = toModelPropertyMap;
		if (map == null) {
			map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// The submitted fdCategoryId is not copied as a string; it is turned into a
			// SysAnonymCate reference on the model's fdCategory property.
			map.put("fdCategoryId", new FormConvertor_IDToModel("fdCategory", SysAnonymCate.class));
			// These properties are marked as not converted, so values submitted for status and the
			// three times are not written onto the model.
			map.addNoConvertProperty("fdStatus");
			map.addNoConvertProperty("docCreateTime");
			map.addNoConvertProperty("docAlterTime");
			map.addNoConvertProperty("docPublishTime");
			// The map is stored only after every entry is in place, so no thread sees a
			// half-filled map.
			toModelPropertyMap = map;
		}
		return map;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdSummary() {
		return fdSummary;
	}

	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}
}
