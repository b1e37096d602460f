/*
 * Holds one token's settings as request-bound strings and tells the form layer how to map them
 * onto SysTokenInfo. reset empties every field and swaps in a fresh attachment map before handing
 * over to the parent reset. getToModelPropertyMap builds one mapping shared by all instances, on
 * first use. That mapping starts from the parent's entries, registers the two document times
 * through addNoConvertProperty, and routes fdVisitEndPeriod through a common convertor set to the
 * "date" type. The frequency limits are kept as JSON text in fdVisitFrequencyLimits and parsed
 * into objects each time the list getter is called.
 */
package com.selnotix.kmss.sys.authentication.token.server.forms;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenVisitFrequency;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysTokenInfoForm extends ExtendForm implements IAttachmentForm{

	/**
	 * Static, so the mapping is built once per class and then reused by every form instance.
	 * Volatile, so a map assigned by one thread is visible to the others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

    private String docCreateTime;

    private String docAlterTime;

    private String fdValue;

    private String fdVisitCount;

    private String fdVisitMethod;

    private String fdVisitEndPeriod;

    private String fdTargetUrl;

    private String fdVisitMaxCount;

    private String fdModelName;

    private String fdModelId;

    private String docCreatorId;

    private String docCreatorName;

    private String fdInvalidation;

    private String fdVisitFailMsgMethod;
    private String fdVisitFailMsgService;

    /**
     * JSON array text of the frequency limits; getFdVisitFrequencyLimitList derives its list from
     * this string on every call.
     */
    private String fdVisitFrequencyLimits;

    private List<SysTokenVisitFrequency> fdVisitFrequencyLimitList;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // A new map replaces the old one so attachment entries bound by a previous request do not
        // carry into the next binding.
        attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		docCreateTime = null;
		docAlterTime = null;
		fdValue = null;
		fdVisitCount = null;
		fdVisitMethod = null;
		fdVisitEndPeriod = null;
		fdTargetUrl = null;
		fdVisitMaxCount = null;
		fdModelName = null;
		fdModelId = null;
		docCreatorId = null;
		docCreatorName = null;
		fdInvalidation = null;
		fdVisitFailMsgMethod = null;
		fdVisitFailMsgService = null;
		fdVisitFrequencyLimits = null;
		// The parent reset runs after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class<SysTokenInfo> getModelClass() {
		return SysTokenInfo.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is only built when the static cache is still null; later calls return the cached
		// instance unchanged.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent's entries are copied first, so the puts below add to them or override
			// them for the same property names.
			map.putAll(super.getToModelPropertyMap());
			map.addNoConvertProperty("docCreateTime");
			map.addNoConvertProperty("docAlterTime");
			// The end period goes through FormConvertor_Common with date-time type "date" rather
			// than the inherited mapping.
			map.put("fdVisitEndPeriod",
					new FormConvertor_Common("fdVisitEndPeriod")
							.setDateTimeType("date"));
			// The cache is assigned only after every entry is added, so a reader that sees a
			// non-null map always sees it complete.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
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

    public String getFdValue() {
        return fdValue;
    }

    public void setFdValue(String fdValue) {
        this.fdValue = fdValue;
    }

    public String getFdVisitCount() {
        return fdVisitCount;
    }

    public void setFdVisitCount(String fdVisitCount) {
        this.fdVisitCount = fdVisitCount;
    }

    public String getFdVisitMethod() {
        return fdVisitMethod;
    }

    public void setFdVisitMethod(String fdVisitMethod) {
        this.fdVisitMethod = fdVisitMethod;
    }

    public String getFdVisitEndPeriod() {
        return fdVisitEndPeriod;
    }

    public void setFdVisitEndPeriod(String fdVisitEndPeriod) {
        this.fdVisitEndPeriod = fdVisitEndPeriod;
    }

    public String getFdTargetUrl() {
        return fdTargetUrl;
    }

    public void setFdTargetUrl(String fdTargetUrl) {
        this.fdTargetUrl = fdTargetUrl;
    }

    public String getFdVisitMaxCount() {
        return fdVisitMaxCount;
    }

    public void setFdVisitMaxCount(String fdVisitMaxCount) {
        this.fdVisitMaxCount = fdVisitMaxCount;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdInvalidation() {
		return fdInvalidation;
	}

	public void setFdInvalidation(String fdInvalidation) {
		this.fdInvalidation = fdInvalidation;
	}

    public String getFdVisitFailMsgMethod() {
        return fdVisitFailMsgMethod;
    }

    public void setFdVisitFailMsgMethod(String fdVisitFailMsgMethod) {
        this.fdVisitFailMsgMethod = fdVisitFailMsgMethod;
    }

    public String getFdVisitFailMsgService() {
        return fdVisitFailMsgService;
    }

    public void setFdVisitFailMsgService(String fdVisitFailMsgService) {
        this.fdVisitFailMsgService = fdVisitFailMsgService;
    }

    public String getFdVisitFrequencyLimits() {
        return fdVisitFrequencyLimits;
    }

    public void setFdVisitFrequencyLimits(String fdVisitFrequencyLimits) {
        this.fdVisitFrequencyLimits = fdVisitFrequencyLimits;
    }

    /**
     * Each call parses fdVisitFrequencyLimits again and returns a new list, so edits to the
     * returned list are never kept. For example,
     * [{"fdVisitFrequencyCount":5,"fdVisitFrequencyType":"t"}] yields one element with count 5 and
     * type "t". A null or empty string returns an empty ArrayList, while malformed text makes the
     * fastjson parse throw.
     */
    public List<SysTokenVisitFrequency> getFdVisitFrequencyLimitList() {
        if (StringUtil.isNotNull(getFdVisitFrequencyLimits())) {
            return JSON.parseArray(getFdVisitFrequencyLimits(), SysTokenVisitFrequency.class);
        }
        return new ArrayList<>();
    }

    public void setFdVisitFrequencyLimitList(List<SysTokenVisitFrequency> fdVisitFrequencyLimitList) {
        this.fdVisitFrequencyLimitList = fdVisitFrequencyLimitList;
    }

    @Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Initialised at construction so the getter has a map even before reset has run.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);
}
