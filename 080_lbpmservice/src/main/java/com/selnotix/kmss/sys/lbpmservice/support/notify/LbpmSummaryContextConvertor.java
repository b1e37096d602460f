/*
 * Turns a workflow engine notify context into the notification module's NotifyContext for summary
 * approval messages. It fills placeholders in the localized message text and starts from the
 * context that the core notify service returns for the same message key. It then copies type,
 * flag, targets, content and level across, and builds a link to the summary approval page. The
 * service must be set through the setter before getContext runs.
 */
package com.selnotix.kmss.sys.lbpmservice.support.notify;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpmext.notify.ContextConvertor;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Iterator;

import net.sf.json.JSONObject;

/**
 * 工作流摘要待阅通知转换类
 * 
 */
public class LbpmSummaryContextConvertor implements ContextConvertor {
	/**
	 * Injected through the setter; getContext dereferences it on every call.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	@Override
	public NotifyContext getContext(
			com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext context) {
		// Stays empty when there are no placeholders, and then the subject from the message key is kept.
		String subject = "";
		if (!context.getReplaceHolderMap().isEmpty()) {
			Iterator<String> keys = context.getReplaceHolderMap().keySet()
					.iterator();
			subject = ResourceUtil.getString(context.getMsgKey());
			while (keys.hasNext()) {
				String key = keys.next();
				NotifyTextHolder holder = context
						.getReplaceHolderMap().get(key);
				String value = holder.getReplaceText();
				String pre="{"+key+"}";
				// Only the first "{key}" is replaced, and it must be present: indexOf gives -1
				// otherwise and substring throws. For example, "Approve {doc} now" with doc to "Q3
				// plan" gives start "Approve ", end " now" and "Approve Q3 plan now".
				String start = subject.substring(0, subject.indexOf(pre));
				String end = subject.substring(start.length() + pre.length());
				subject = start + value + end;
			}
		}
		NotifyContext notifyContext = this.sysNotifyMainCoreService
				.getContext(context.getMsgKey());
		if (StringUtil.isNotNull(subject)) {
			notifyContext.setSubject(subject);
		}
		notifyContext.setNotifyType(context.getNotifyType());
		notifyContext.setFlag(context.getNotifyFlag());
		notifyContext.setNotifyTarget(context.getNotifyTargets());
		// The main model's fdId is used both as the key here and as fdConfigId in the link.
		notifyContext.setKey(context.getMainModel().getFdId());
		if (StringUtil.isNotNull(context.getContent())) {
			notifyContext.setContent(context.getContent());
		}
		// parseInt throws NumberFormatException when the level is null or is not a decimal
		// integer.
		notifyContext.setFdLevel(Integer.parseInt(context.getNotifyLevel()));
		String link = "/sys/lbpmservice/support/actions/LbpmSummaryApproval.do?method=showDatas&fdConfigId="
				+ context.getMainModel().getFdId();
		if (StringUtil.isNotNull(context.getParameter1())) {
			// json-lib's getString throws when fdNodeFactId, fdTime or notifyTargetId is missing
			// from the parameter JSON.
			JSONObject json = JSONObject.fromObject(context.getParameter1());
			link += "&fdNodeFactId=" + json.getString("fdNodeFactId");
			link += "&fdTime=" + json.getString("fdTime");
			notifyContext.setParameter1(json.getString("fdNodeFactId"));
			notifyContext.setParameter2(json.getString("notifyTargetId"));
		}
		// Appends the current epoch milliseconds, so every link this builds differs.
		link += "&ctime="+Calendar.getInstance().getTime().getTime();
		notifyContext.setLink(link);
		return notifyContext;
	}
}
