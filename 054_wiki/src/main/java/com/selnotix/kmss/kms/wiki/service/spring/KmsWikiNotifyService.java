/*
 * Sends wiki notifications through the system notify service. A static block works out once, at
 * class load, which channels are switched on. Each send method builds a NotifyContext from a
 * message key, a view link and that channel list, then passes the document and a placeholder map
 * to send. Both methods do nothing when no channel is enabled.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmsWikiNotifyService {
	/**
	 * Injected through the setter; supplies the NotifyContext for a message key and performs the
	 * send.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * Semicolon-separated channel list, built once by the static block and shared by all
	 * instances; an empty value means no notifications go out.
	 */
	private static String notifyType = "";

	static {
		String todo = "kmss.notify.type.todo.";
		String email = "kmss.notify.type.email.";
		String mobile = "kmss.notify.type.mobile.";
		String enabled = "enabled";
		String document = "default";
		if ("true".equals(ResourceUtil.getKmssConfigString(todo + document))
				&& "true".equals(ResourceUtil.getKmssConfigString(todo
						+ enabled))) {
			notifyType = notifyType + "todo";
		}
		if ("true".equals(ResourceUtil.getKmssConfigString(email + document))
				&& "true".equals(ResourceUtil.getKmssConfigString(email
						+ enabled))) {
			notifyType = StringUtil.isNotNull(notifyType) ? notifyType
					+ ";email" : "email";

		}
		if ("true".equals(ResourceUtil.getKmssConfigString(mobile + document))
				&& "true".equals(ResourceUtil.getKmssConfigString(mobile
						+ enabled))) {
			notifyType = StringUtil.isNotNull(notifyType) ? notifyType
					+ ";mobile" : "mobile";
		}
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * 被删除后通知文档创建者
	 * 
	 * @param main
	 * @throws Exception
	 */
	public void sendNotifyDelMain(KmsWikiMain main) throws Exception {
		if (StringUtil.isNotNull(notifyType)) {
			String context = "kms-wiki:kmBookpeidaNotifyConfig.notifyToDelMain";
			// Placeholders for the message template: the document subject and, under "army", the
			// name of the current user who caused the deletion.
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("subject", main.getDocSubject());
			String fdUserName = UserUtil.getUser().getFdName();
			replaceMap.put("army", fdUserName);
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext(context);

			String url = "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
					+ main.getFdId()
					+ "&forwardStr=stylepage";
			// The link points at the deleted document's view page in stylepage form.
			notifyContext.setLink(url);
			notifyContext.setKey("notifyDel");
			notifyContext.setNotifyType(notifyType);
			List<SysOrgPerson> notifiers = new ArrayList<SysOrgPerson>();
			// The document's creator is the only recipient.
			notifiers.add(main.getDocCreator());
			notifyContext.setNotifyTarget(notifiers);
			notifyContext.setFlag(2);
			sysNotifyMainCoreService.send(main, notifyContext, replaceMap);
		}
	}

	/**
	 * 知识推荐后通知相关人员
	 * 
	 * @param main
	 * @param listTarget
	 * @throws Exception
	 */
	public void sendNotifyRecommand(KmsWikiMain main, String fdScore,
			List listTarget) throws Exception {
		// Same channel guard as sendNotifyDelMain, written as an early return; recipients are
		// taken from listTarget exactly as the caller passes them.
		if (StringUtil.isNull(notifyType)) {
			return;
		}

		HashMap<String, String> replaceMap = new HashMap<String, String>();
		String fdUserName = UserUtil.getUser().getFdName();
		replaceMap.put("army", fdUserName);
		replaceMap.put("subject", main.getDocSubject());

		// Default message key; when fdScore is not empty it is swapped for the score variant and
		// the score is added as an extra placeholder.
		String context = "kms-wiki:kmsWikiNotifyConfig.notifyToRecommand";
		// 差异化消息：评分事件消息改变
		if (StringUtil.isNotNull(fdScore)) {
			context = "kms-wiki:kmsWikiNotifyConfig.notifyToRecommandScore";
			replaceMap.put("fdScore", fdScore);
		}
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext(context);

		String url = "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
				+ main.getFdId() + "&forwardStr=stylepage";
		notifyContext.setLink(url);
		notifyContext.setKey("notifyRecommand");
		notifyContext.setNotifyType(notifyType);
		notifyContext.setNotifyTarget(listTarget);// 知识推荐相关人员
		sysNotifyMainCoreService.send(main, notifyContext, replaceMap);
	}

}
