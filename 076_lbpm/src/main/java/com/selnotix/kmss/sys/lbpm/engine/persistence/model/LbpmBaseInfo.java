package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class LbpmBaseInfo extends BaseAppConfig {

	/**
	 * Declares Exception so that any checked exception from the BaseAppConfig constructor reaches
	 * the caller, which must handle it.
	 */
	public LbpmBaseInfo() throws Exception {
		super();
	}

	public String getNodeNameSelectItem() {
		// The key string is the storage name, so renaming it reads a different entry and leaves
		// previously saved values unread.
		return getValue("nodeNameSelectItem");
	}

	public void setNodeNameSelectItem(String nodeNameSelectItem) {
		setValue("nodeNameSelectItem", nodeNameSelectItem);
	}

	@Override
	public String getJSPUrl() {
		return "/sys/lbpm/engine/lbpm_baseinfo/lbpmBaseInfo_edit.jsp";
	}

	// 通知类型默认选择
	public String getDefaultNotifyType() {
		String str = super.getValue("defaultNotifyType");
		if (StringUtil.isNull(str)) {
			str = "todo";
		}
		return str;
	}

	public void setDefaultNotifyType(String notifyType) {
		setValue("defaultNotifyType", notifyType);
	}

	// 系统通知类型
	public String getSystemNotifyType() {
		String str = super.getValue("systemNotifyType");
		if (StringUtil.isNull(str)) {
			str = "todo";
		}
		return str;
	}

	public void setSystemNotifyType(String notifyTypes) {
		setValue("systemNotifyType", notifyTypes);
	}

	// 系统通知路由出错通知
	public String getNotifyCrashTargetIds() {
		return getValue("notifyCrashTargetIds");
	}

	public void setNotifyCrashTargetIds(String notifyTargetIds) {
		setValue("notifyCrashTargetIds", notifyTargetIds);
	}

	public String getNotifyCrashTargetNames() {
		return getValue("notifyCrashTargetNames");
	}

	public void setNotifyCrashTargetNames(String notifyCrashTargetNames) {
		setValue("notifyCrashTargetNames", notifyCrashTargetNames);
	}

	// 系统通知起草人
	public String getNotifyTargetAuthor() {
		return getValue("notifyTargetAuthor");
	}

	public void setNotifyTargetAuthor(String notifyTargetAuthor) {
		setValue("notifyTargetAuthor", notifyTargetAuthor);
	}

	// 系统通知上一办理人
	public String getNotifyTargetSubmit() {
		return getValue("notifyTargetSubmit");
	}

	public void setNotifyTargetSubmit(String notifyTargetReviewed) {
		setValue("notifyTargetSubmit", notifyTargetReviewed);
	}

	// 系统预期通知
	public String getNotifyExpire() {
		return getValue("notifyExpire");
	}

	public void setNotifyExpire(String notifyExpire) {
		setValue("notifyExpire", notifyExpire);
	}

	// 系统预期小时通知
	public String getHourOfNotifyExpire() {
		// The hour and minute parts of the expiry notice are stored separately, each as a string
		// under its own key.
		return getValue("hourOfNotifyExpire");
	}

	public void setHourOfNotifyExpire(String hourOfNotifyExpire) {
		setValue("hourOfNotifyExpire", hourOfNotifyExpire);
	}

	// 系统预期分钟通知
	public String getMinuteOfNotifyExpire() {
		return getValue("minuteOfNotifyExpire");
	}

	public void setMinuteOfNotifyExpire(String minuteOfNotifyExpire) {
		setValue("minuteOfNotifyExpire", minuteOfNotifyExpire);
	}

	/**
	 * The pool size is kept as text, so turning it into a number, and handling a null or
	 * non-numeric value, is left to the caller.
	 */
	public String getThreadPoolSize() {
		return getValue("threadPoolSize");
	}

	public void setThreadPoolSize(String threadPoolSize) {
		setValue("threadPoolSize", threadPoolSize);
	}

	public String getIsQueueLogEnalbed() {
		// The key keeps the spelling isQueueLogEnalbed, and the getter and setter must use the
		// identical key or saved values are not found.
		return getValue("isQueueLogEnalbed");
	}

	public void setIsQueueLogEnalbed(String isQueueLogEnalbed) {
		setValue("isQueueLogEnalbed", isQueueLogEnalbed);
	}

	// 授权代理时是否过期
	public String getIsAuthorizeProxyExpired() {
		return getValue("isAuthorizeProxyExpired");
	}

	public void setIsAuthorizeProxyExpired(String isAuthorizeProxyExpired) {
		setValue("isAuthorizeProxyExpired", isAuthorizeProxyExpired);
	}

	// 是否启用多级沟通
	public String getIsMutiCommunicateEnalbed() {
		return getValue("isMutiCommunicateEnalbed");
	}

	public void setIsMutiCommunicateEnalbed(String isMutiCommunicateEnalbed) {
		setValue("isMutiCommunicateEnalbed", isMutiCommunicateEnalbed);
	}

	// 隐藏审批点是否启用
	public String getIsHiddenNoteEnalbed() {
		return getValue("isHiddenNoteEnalbed");
	}

	public void setIsHiddenNoteEnalbed(String isHiddenNoteEnalbed) {
		setValue("isHiddenNoteEnalbed", isHiddenNoteEnalbed);
	}

	//隐藏审批点流程中可审批岗位
	public String getHiddenPostInNote() {
		return getValue("hiddenPostInNote");
	}

	public void setHiddenPostInNote(String hiddenPostInNote) {
		setValue("hiddenPostInNote", hiddenPostInNote);
	}

	@Override
	public String getModelDesc() {
		// The description comes from the sys-lbpm-engine resource key, so it follows the resource
		// files rather than a literal in code.
		return ResourceUtil.getString("sys-lbpm-engine:module.node.paramsSetup.base");
	}
}
