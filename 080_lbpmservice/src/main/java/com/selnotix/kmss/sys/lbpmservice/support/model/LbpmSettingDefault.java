/*
 * Holds the workflow engine's default settings as string properties in the key-value store
 * inherited from BaseAppConfig, read through getValue and written through setValue. Each setter
 * stores its argument under a fixed key, and its getter reads that key back. Flag-style getters
 * accept only the exact strings "true" or "false" and otherwise return a fixed default. Most other
 * getters substitute a fallback only when StringUtil.isNull flags the stored value, and some
 * return the raw value with no fallback. Two setters check that the input parses as a number
 * before storing it, and one getter turns its value into an int with a lower bound.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * Declares no fields of its own; every setting lives in the inherited store, so a getter sees
 * whatever value was last written under the same key string through any setter or path that uses
 * that key.
 */
public class LbpmSettingDefault extends BaseAppConfig {

    /**
     * The constructor is declared to throw Exception, so any code that creates these defaults must
     * catch or pass on that exception; the body only delegates to the base constructor.
     */
    public LbpmSettingDefault() throws Exception {
        super();
    }

    /**
     * Only the exact lowercase strings "true" and "false" pass through; null, "TRUE", " true" or
     * "yes" all become "false" here, so callers can compare the result with "true" without extra
     * checks.
     */
    public String getIsRefuseToPrevNodeDefault() {
        String value = getValue("isRefuseToPrevNodeDefault");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "false";
        }
        return value;
    }

    /**
     * Stores the argument unchecked, so an invalid value such as "Y" is persisted as is and only
     * normalised when the getter reads it back.
     */
    public void setIsRefuseToPrevNodeDefault(String isDefault) {
        this.setValue("isRefuseToPrevNodeDefault", isDefault);
    }

    /**
     * Same strict true/false check as the previous flag, but the fallback is "true", so an unset
     * or malformed value enables the option instead of disabling it.
     */
    public String getIsMultiCommunicateDefault() {
        String value = getValue("isMultiCommunicateDefault");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    public void setIsMultiCommunicateDefault(String isDefault) {
        this.setValue("isMultiCommunicateDefault", isDefault);
    }

    /**
     * Falls back to "true" on anything other than an exact "true" or "false".
     */
    public String getIsMultiAssignDefault() {
        String value = getValue("isMultiAssignDefault");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    public void setIsMultiAssignDefault(String isDefault) {
        this.setValue("isMultiAssignDefault", isDefault);
    }

    /**
     * Falls back to "true" on anything other than an exact "true" or "false"; the key is separate
     * from isMultiCommunicateDefault, and the two are stored independently.
     */
    public String getIsMultiCommunicateEnabledDefault() {
        String value = getValue("isMultiCommunicateEnabledDefault");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    public void setIsMultiCommunicateEnabledDefault(String isDefault) {
        this.setValue("isMultiCommunicateEnabledDefault", isDefault);
    }

    // 隐藏
    public String getIsHiddenCommunicateNoteEnabledDefault() {
        // Reads through this.getValue rather than super.getValue, but it follows the same strict
        // check with a fallback of "true".
        String value = this.getValue("isHiddenCommunicateNoteEnabledDefault");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    // 隐藏
    public void HiddenCommunicateNoteEnabledDefault(String isDefault) {
        // Writes the same key that getIsHiddenCommunicateNoteEnabledDefault reads, so a value
        // stored here is what that getter checks and normalises.
        this.setValue("isHiddenCommunicateNoteEnabledDefault", isDefault);
    }

    public String getAssignPassSkipIds() {
        // Returns the stored value as is, with no fallback, so the result can be whatever the
        // store holds for an unset key.
        return getValue("assignPassSkipIds");
    }

    public void setAssignPassSkipIds(String assignPassSkipIds) {
        this.setValue("assignPassSkipIds", assignPassSkipIds);
    }

    public String getDefaultNotifyType() {
        String str = super.getValue("defaultNotifyType");
        if (StringUtil.isNull(str)) {
            str = "todo";
        }
        return str;
    }

    public void setDefaultNotifyType(String defaultNotifyType) {
        this.setValue("defaultNotifyType", defaultNotifyType);
    }

    public String getDefaultFlowPopedom() {
        // An unset or flagged value yields the string "1"; no numeric check is made on read or on
        // write.
        String str = super.getValue("defaultFlowPopedom");
        if (StringUtil.isNull(str)) {
            str = "1";
        }
        return str;
    }

    public void setDefaultFlowPopedom(String defaultFlowPopedom) {
        this.setValue("defaultFlowPopedom", defaultFlowPopedom);
    }

    public void setHandlerCommissionDefaultScope(
            String handlerCommissionDefaultScope) {
        // Stored without checks; the matching getter supplies "all" only when the stored value is
        // flagged by StringUtil.isNull.
        this.setValue("handlerCommissionDefaultScope",
                handlerCommissionDefaultScope);
    }

    public String getHandlerCommissionDefaultScope() {
        // The four handler scope getters for commission, communicate, addition sign and assign all
        // fall back to "all" in the same way; each reads its own key, so they can be set
        // independently.
        String str = super.getValue("handlerCommissionDefaultScope");
        if (StringUtil.isNull(str)) {
            str = "all";
        }
        return str;
    }

    public void setHandlerCommunicateDefaultScope(
            String handlerCommunicateDefaultScope) {
        this.setValue("handlerCommunicateDefaultScope",
                handlerCommunicateDefaultScope);
    }

    public String getHandlerCommunicateDefaultScope() {
        String str = super.getValue("handlerCommunicateDefaultScope");
        if (StringUtil.isNull(str)) {
            str = "all";
        }
        return str;
    }

    public void setHandlerAdditionSignDefaultScope(
            String handlerAdditionSignDefaultScope) {
        this.setValue("handlerAdditionSignDefaultScope",
                handlerAdditionSignDefaultScope);
    }

    public String getHandlerAdditionSignDefaultScope() {
        String str = super.getValue("handlerAdditionSignDefaultScope");
        if (StringUtil.isNull(str)) {
            str = "all";
        }
        return str;
    }

    public void setHandlerAssignDefaultScope(String handlerAssignDefaultScope) {
        this.setValue("handlerAssignDefaultScope", handlerAssignDefaultScope);
    }

    public String getHandlerAssignDefaultScope() {
        String str = super.getValue("handlerAssignDefaultScope");
        if (StringUtil.isNull(str)) {
            str = "all";
        }
        return str;
    }

    public String getIsCanAddAuditNoteAtt() {
        // Strict true/false check with a fallback of "true", so attachments on audit notes stay
        // allowed unless the setting is stored as exactly "false".
        String value = super.getValue("isCanAddAuditNoteAtt");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    public void setIsCanAddAuditNoteAtt(String isCanAddAuditNoteAtt) {
        this.setValue("isCanAddAuditNoteAtt", isCanAddAuditNoteAtt);
    }

    public String getFastTodoIds() {
        // Ids and names are kept under separate keys with no link between them; setting one does
        // not update the other.
        return getValue("fastTodoIds");
    }

    public void setFastTodoIds(String fastTodoIds) {
        this.setValue("fastTodoIds", fastTodoIds);
    }

    public String getFastTodoNames() {
        return getValue("fastTodoNames");
    }

    public void setFastTodoNames(String fastTodoNames) {
        this.setValue("fastTodoNames", fastTodoNames);
    }

    public String getSummaryApprovalIds() {
        return getValue("summaryApprovalIds");
    }

    public void setSummaryApprovalIds(String summaryApprovalIds) {
        this.setValue("summaryApprovalIds", summaryApprovalIds);
    }

    public String getSummaryApprovalNames() {
        return getValue("summaryApprovalNames");
    }

    public void setSummaryApprovalNames(String summaryApprovalNames) {
        this.setValue("summaryApprovalNames", summaryApprovalNames);
    }

    // 投票管理员
    public String getVoteAdminIds() {
        // Any value flagged by StringUtil.isNull is replaced with the empty string, so callers get
        // "" rather than the flagged value and can split or compare it directly.
        String str = getValue("voteAdminIds");
        if (StringUtil.isNull(str)) {
            str = "";
        }
        return str;
    }

    public void setVoteAdminIds(String voteAdminIds) {
        this.setValue("voteAdminIds", voteAdminIds);
    }

    public String getVoteAdminNames() {
        // Unlike getVoteAdminIds, this returns the raw value with no substitution, so the two
        // getters can differ for an unset key.
        return getValue("voteAdminNames");
    }

    public void setVoteAdminNames(String voteAdminNames) {
        this.setValue("voteAdminNames", voteAdminNames);
    }

    /*
     * 正文防篡改校验
     */
    public String getIsCanFingerPrintReview() {
        // Strict true/false check with a fallback of "false", so the check stays off unless the
        // setting is stored as exactly "true".
        String value = super.getValue("isCanFingerPrintReview");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "false";
        }
        return value;
    }

    public void setIsCanFingerPrintReview(String isCanFingerPrintReview) {
        this.setValue("isCanFingerPrintReview", isCanFingerPrintReview);
    }

    // 催办相关设置 开始
    public void setDayOfNotify(String dayOfNotify) {
        // Stored as given; the day, hour and minute parts are separate string keys, and no range
        // or numeric check is made here.
        this.setValue("dayOfNotify", dayOfNotify);
    }

    public String getDayOfNotify() {
        // The day, hour and minute parts of this group each default to "0"; with nothing stored,
        // all three read as "0".
        String str = super.getValue("dayOfNotify");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setHourOfNotify(String hourOfNotify) {
        this.setValue("hourOfNotify", hourOfNotify);
    }

    public String getHourOfNotify() {
        String str = super.getValue("hourOfNotify");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setMinuteOfNotify(String minuteOfNotify) {
        this.setValue("minuteOfNotify", minuteOfNotify);
    }

    public String getMinuteOfNotify() {
        String str = super.getValue("minuteOfNotify");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setRepeatDayOfNotify(String repeatDayOfNotify) {
        this.setValue("repeatDayOfNotify", repeatDayOfNotify);
    }

    public String getRepeatDayOfNotify() {
        // A flag inside the reminder group: only an exact "true" or "false" passes through, and
        // anything else reads as "false".
        String value = super.getValue("repeatDayOfNotify");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "false";
        }
        return value;
    }

    public void setRepeatTimesDayOfNotify(String repeatTimesDayOfNotify) {
        this.setValue("repeatTimesDayOfNotify", repeatTimesDayOfNotify);
    }

    public String getRepeatTimesDayOfNotify() {
        // Defaults to "1" rather than "0", unlike the other numeric reminder parts; the string is
        // returned without a range check.
        String str = super.getValue("repeatTimesDayOfNotify");
        if (StringUtil.isNull(str)) {
            str = "1";
        }
        return str;
    }

    public void setIntervalDayOfNotify(String intervalDayOfNotify) {
        this.setValue("intervalDayOfNotify", intervalDayOfNotify);
    }

    public String getIntervalDayOfNotify() {
        // The interval day, hour and minute parts are read separately, each with a fallback of
        // "0".
        String str = super.getValue("intervalDayOfNotify");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setIntervalHourOfNotify(String intervalHourOfNotify) {
        this.setValue("intervalHourOfNotify", intervalHourOfNotify);
    }

    public String getIntervalHourOfNotify() {
        String str = super.getValue("intervalHourOfNotify");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setIntervalMinuteOfNotify(String intervalMinuteOfNotify) {
        this.setValue("intervalMinuteOfNotify", intervalMinuteOfNotify);
    }

    public String getIntervalMinuteOfNotify() {
        String str = super.getValue("intervalMinuteOfNotify");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    // 催办相关设置 结束

    // 转交催办相关设置 开始
    public void setTranNotifyDraft(String tranNotifyDraft) {
        this.setValue("tranNotifyDraft", tranNotifyDraft);
    }

    public String getTranNotifyDraft() {
        // Each handover reminder part, for the draft and the private setting alike, is a separate
        // key that falls back to "0" when flagged by StringUtil.isNull.
        String str = super.getValue("tranNotifyDraft");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setHourOfTranNotifyDraft(String hourOfTranNotifyDraft) {
        this.setValue("hourOfTranNotifyDraft", hourOfTranNotifyDraft);
    }

    public String getHourOfTranNotifyDraft() {
        String str = super.getValue("hourOfTranNotifyDraft");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setMinuteOfTranNotifyDraft(String minuteOfTranNotifyDraft) {
        this.setValue("minuteOfTranNotifyDraft", minuteOfTranNotifyDraft);
    }

    public String getMinuteOfTranNotifyDraft() {
        String str = super.getValue("minuteOfTranNotifyDraft");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setTranNotifyPrivate(String tranNotifyPrivate) {
        this.setValue("tranNotifyPrivate", tranNotifyPrivate);
    }

    public String getTranNotifyPrivate() {
        // Follows the same "0" fallback as the draft handover parts, under its own key.
        String str = super.getValue("tranNotifyPrivate");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setHourOfTranNotifyPrivate(String hourOfTranNotifyPrivate) {
        this.setValue("hourOfTranNotifyPrivate", hourOfTranNotifyPrivate);
    }

    public String getHourOfTranNotifyPrivate() {
        String str = super.getValue("hourOfTranNotifyPrivate");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setMinuteOfTranNotifyPrivate(String minuteOfTranNotifyPrivate) {
        this.setValue("minuteOfTranNotifyPrivate", minuteOfTranNotifyPrivate);
    }

    public String getMinuteOfTranNotifyPrivate() {
        String str = super.getValue("minuteOfTranNotifyPrivate");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    // 转交催办相关设置 结束

    // 驳回催办相关设置 开始
    public void setRejectNotifyDraft(String rejectNotifyDraft) {
        this.setValue("rejectNotifyDraft", rejectNotifyDraft);
    }

    public String getRejectNotifyDraft() {
        // The rejection reminder parts follow the same pattern: a separate key for each part with
        // a fallback of "0".
        String str = super.getValue("rejectNotifyDraft");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setHourOfRejectNotifyDraft(String hourOfRejectNotifyDraft) {
        this.setValue("hourOfRejectNotifyDraft", hourOfRejectNotifyDraft);
    }

    public String getHourOfRejectNotifyDraft() {
        String str = super.getValue("hourOfRejectNotifyDraft");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setMinuteOfRejectNotifyDraft(String minuteOfRejectNotifyDraft) {
        this.setValue("minuteOfRejectNotifyDraft", minuteOfRejectNotifyDraft);
    }

    public String getMinuteOfRejectNotifyDraft() {
        String str = super.getValue("minuteOfRejectNotifyDraft");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    // 驳回催办相关设置 结束

    // 流程异常即办通知流程创建者 开始
    public void setDayOfNotifyDrafter(String dayOfNotifyDrafter) {
        this.setValue("dayOfNotifyDrafter", dayOfNotifyDrafter);
    }

    public String getDayOfNotifyDrafter() {
        // The drafter notice parts fall back to "0"; with nothing stored, day, hour and minute all
        // read as "0".
        String str = super.getValue("dayOfNotifyDrafter");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setHourOfNotifyDrafter(String hourOfNotifyDrafter) {
        this.setValue("hourOfNotifyDrafter", hourOfNotifyDrafter);
    }

    public String getHourOfNotifyDrafter() {
        String str = super.getValue("hourOfNotifyDrafter");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setMinuteOfNotifyDrafter(String minuteOfNotifyDrafter) {
        this.setValue("minuteOfNotifyDrafter", minuteOfNotifyDrafter);
    }

    public String getMinuteOfNotifyDrafter() {
        String str = super.getValue("minuteOfNotifyDrafter");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    // 流程异常即办通知流程创建者 结束

    // 通知流程责任人 开始
    public void setDayOfNotifyPrivileger(String dayOfNotifyPrivileger) {
        this.setValue("dayOfNotifyPrivileger", dayOfNotifyPrivileger);
    }

    public String getDayOfNotifyPrivileger() {
        // Falls back to "15" instead of "0", so with nothing stored this group reads as day "15",
        // hour "0" and minute "0".
        String str = super.getValue("dayOfNotifyPrivileger");
        if (StringUtil.isNull(str)) {
            str = "15";
        }
        return str;
    }

    public void setHourOfNotifyPrivileger(String hourOfNotifyPrivileger) {
        this.setValue("hourOfNotifyPrivileger", hourOfNotifyPrivileger);
    }

    public String getHourOfNotifyPrivileger() {
        // The hour and minute parts of this group keep the usual "0" fallback.
        String str = super.getValue("hourOfNotifyPrivileger");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    public void setMinuteOfNotifyPrivileger(String minuteOfNotifyPrivileger) {
        this.setValue("minuteOfNotifyPrivileger", minuteOfNotifyPrivileger);
    }

    public String getMinuteOfNotifyPrivileger() {
        String str = super.getValue("minuteOfNotifyPrivileger");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

    // 通知流程责任人 结束
    // 流程结束通知
    public String getNotifyOnFinish() {
        // Strict true/false check with a fallback of "true", so the notice on finish stays on
        // unless the setting is stored as exactly "false".
        String value = getValue("notifyOnFinish");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    public void setNotifyOnFinish(String notifyOnFinish) {
        this.setValue("notifyOnFinish", notifyOnFinish);
    }

    public String getNotifyDraftOnFinish() {
        // Uses its own key with the same fallback of "true" as notifyOnFinish; the two flags are
        // stored independently.
        String value = getValue("notifyDraftOnFinish");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    public void setNotifyDraftOnFinish(String notifyDraftOnFinish) {
        this.setValue("notifyDraftOnFinish", notifyDraftOnFinish);
    }

    public String getHanderBackSetting() {
        // A value flagged by StringUtil.isNull yields "1"; the setter below stores any string
        // without checks.
        String str = super.getValue("handerBackSetting");
        if (StringUtil.isNull(str)) {
            str = "1";
        }
        return str;
    }

    public void setHanderBackSetting(String handerBackSetting) {
        setValue("handerBackSetting", handerBackSetting);

    }

    @Override
    public String getJSPUrl() {
        // Returns a fixed path relative to the web context for the page that edits these settings.
        return "/sys/lbpmservice/support/lbpm_setting/lbpmDefaultSetting_edit.jsp";
    }

    @Override
    public String getModelDesc() {
        // The description is looked up through ResourceUtil by resource key each time this is
        // called, so the text comes from the message resources rather than from this class.
        return ResourceUtil.getString("sys-lbpmservice:module.node.paramsSetup.defaultSetting");
    }

    public String getModuleScopeIds() {
        // Like getVoteAdminIds, a flagged value becomes "", while the paired names getter below
        // returns the raw value.
        String str = getValue("moduleScopeIds");
        if (StringUtil.isNull(str)) {
            str = "";
        }
        return str;
    }

    public void setModuleScopeIds(String moduleScopeIds) {
        this.setValue("moduleScopeIds", moduleScopeIds);
    }

    public String getModuleScopeNames() {
        return getValue("moduleScopeNames");
    }

    /**
     * Writes the moduleScopeNames key, which getModuleScopeNames reads back.
     */
    public void setModuleScopes(String moduleScopeNames) {
        this.setValue("moduleScopeNames", moduleScopeNames);
    }

    public String getApproveModel() {
        // Reads the key twice and returns "" when the first read is flagged, or otherwise the
        // result of the second read.
        if (StringUtil.isNull(getValue("approveModel"))) {
            return "";
        } else {
            return getValue("approveModel");
        }
    }

    public void setApproveModel(String approveModel) {
        this.setValue("approveModel", approveModel);
    }

    public String getLbpmAuthorizeModuleScopeIds() {
        // The authorize scope ids and names are returned raw under separate keys, with no
        // fallback.
        return getValue("lbpmAuthorizeModuleScopeIds");
    }

    public void setLbpmAuthorizeModuleScopeIds(
            String lbpmAuthorizeModuleScopeIds) {
        this.setValue("lbpmAuthorizeModuleScopeIds",
                lbpmAuthorizeModuleScopeIds);
    }

    public String getLbpmAuthorizeModuleScopeNames() {
        return getValue("lbpmAuthorizeModuleScopeNames");
    }

    public void setLbpmAuthorizeModuleScopeNames(
            String lbpmAuthorizeModuleScopeNames) {
        this.setValue("lbpmAuthorizeModuleScopeNames",
                lbpmAuthorizeModuleScopeNames);
    }

    public String getEditMainDocument() {
        // Reads the key "isEditMainDocument", whose name differs from the method name, and returns
        // "1" when the value is flagged.
        String str = super.getValue("isEditMainDocument");
        if (StringUtil.isNull(str)) {
            str = "1";
        }
        return str;
    }

    // 冷却时间
    public void setReminderCooldownTime(String reminderCooldownTime) {
        // Parsing only checks the input and its result is discarded; the original string is what
        // gets stored. For example, "1.5" is stored as "1.5", " 2 " passes the check because
        // Double.parseDouble ignores surrounding whitespace and is stored untrimmed, and "abc" or
        // null fails the check and is stored as "0".
        try {
            Double.parseDouble(reminderCooldownTime);
        } catch (Exception e) {
            reminderCooldownTime = "0";
        }
        this.setValue("reminderCooldownTime", reminderCooldownTime);
    }

    public String getReminderCooldownTime() {
        // Returns the stored string, not a number, and falls back to "0" when the value is
        // flagged.
        String str = super.getValue("reminderCooldownTime");
        if (StringUtil.isNull(str)) {
            str = "0";
        }
        return str;
    }

	public String getNeedMobileHandWrittenSignatureReviewNode() {
		// The review-node and sign-node handwriting settings each fall back to "0" under their own
		// keys.
		String str = super.getValue("needMobileHandWrittenSignatureReviewNode");
		if (StringUtil.isNull(str)) {
			str = "0";
		}
		return str;
	}

	public void setNeedMobileHandWrittenSignatureReviewNode(
			String needMobileHandWrittenSignatureReviewNode) {
		this.setValue("needMobileHandWrittenSignatureReviewNode",
				needMobileHandWrittenSignatureReviewNode);
	}

	public String getNeedMobileHandWrittenSignatureSignNode() {
		// Follows the same "0" fallback as the review-node setting, under its own key.
		String str = super.getValue("needMobileHandWrittenSignatureSignNode");
		if (StringUtil.isNull(str)) {
			str = "0";
		}
		return str;
	}

	public void setNeedMobileHandWrittenSignatureSignNode(
			String needMobileHandWrittenSignatureSignNode) {
		this.setValue("needMobileHandWrittenSignatureSignNode",
				needMobileHandWrittenSignatureSignNode);
	}
    /**
     * 是否开启锁定查看功能
     */
    public void setIsFreezeFreeFlow(String isFreezeFreeFlow) {
        this.setValue("isFreezeFreeFlow", isFreezeFreeFlow);
    }

    public String getIsFreezeFreeFlow() {
        // Strict true/false check with a fallback of "true", so the feature stays on unless the
        // setting is stored as exactly "false".
        String value = getValue("isFreezeFreeFlow");
        if (!"true".equals(value) && !"false".equals(value)) {
            value = "true";
        }
        return value;
    }

    /**
     *冻结自由流程时间
     */
    public void setFreezeFreeFlowTime(String freezeFreeFlowTime) {
        // Same check-then-store pattern as setReminderCooldownTime, but unparsable input, null
        // included, becomes "10"; "2.5" is kept as "2.5".
        try {
            Double.parseDouble(freezeFreeFlowTime);
        } catch (Exception e) {
            freezeFreeFlowTime = "10";
        }
        this.setValue("freezeFreeFlowTime", freezeFreeFlowTime);
    }

    public String getFreezeFreeFlowTime() {
        // Uses the same "10" fallback as the setter, so an unset value and a rejected one both
        // read as "10".
        String str = super.getValue("freezeFreeFlowTime");
        if (StringUtil.isNull(str)) {
            str = "10";
        }
        return str;
    }

    /**
     *隐藏模块搜索层级
     */
    public void setSearchLevel(String searchLevel) {
        this.setValue("searchLevel", searchLevel);
    }

    public String getSearchLevel() {
        // Falls back to "4" when the value is flagged; no numeric check is made on read or on
        // write.
        String str = super.getValue("searchLevel");
        if (StringUtil.isNull(str)) {
            str = "4";
        }
        return str;
    }

    // 未设置、无法解析或小于60时均取60
    public int getCheckTodoTimeInterval() {
        // Unlike the other getters, this one returns an int. Worked cases: "120" gives 120 and
        // "30" gives 60, while "1.5", "abc", a value too large for an int such as "99999999999",
        // and null all cause Integer.parseInt to throw, so each gives 60.
        String value = getValue("checkTodoTimeInterval");
        int interval;
        try {
            interval = Integer.parseInt(value);
            // The lower bound is checked only after a successful parse, so every path returns at
            // least 60.
            if (interval < 60) {
                interval = 60;
            }
        } catch (Exception e) {
            interval = 60;
        }
        return interval;
    }

}
