/*
 * Implements SendDynamicInfoService by delegating to one push-to-person sender from the
 * "toPersonSender" item of the dynamic-info extension point. The sender is looked up lazily and
 * cached in an instance field. While no extension is present, the lookup repeats on each call,
 * pushing returns false, and isSupportPushToPerson reports false.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.interfaces.SendDynamicInfoContext;
import com.selnotix.kmss.sys.person.interfaces.SendDynamicInfoPushToPersonService;
import com.selnotix.kmss.sys.person.interfaces.SendDynamicInfoService;

public class SendDynamicInfoServiceManager
		implements SendDynamicInfoService {

	private final static String POINT = "com.selnotix.kmss.sys.person.dynamic";

	private final static String POINT_ITEM = "toPersonSender";

	private SendDynamicInfoPushToPersonService sendDynamicInfoPushToPersonService;

	private SendDynamicInfoPushToPersonService getSendDynamicInfoPushToPersonService() {
		if (sendDynamicInfoPushToPersonService == null) {
			sendDynamicInfoPushToPersonService = getFromPlugin();
		}
		return sendDynamicInfoPushToPersonService;
	}

	private SendDynamicInfoPushToPersonService getFromPlugin() {
		// Takes the single extension under any model scope ("*") and casts its "service" value to
		// the sender type.
		IExtension ext = Plugin.getExtension(POINT, "*",
				POINT_ITEM);
		if (ext == null) {
			return null;
		}
		return (SendDynamicInfoPushToPersonService) Plugin
				.getParamValue(ext, "service");
	}

	@Override
	public boolean addDynamicInfoToPerson(SendDynamicInfoContext infoContext,
			SysOrgPerson toPerson) {
		// When no sender is found, nothing is pushed and false is returned; otherwise the sender's
		// result is passed on.
		if (getSendDynamicInfoPushToPersonService() != null) {
			return getSendDynamicInfoPushToPersonService()
					.addDynamicInfoToPerson(infoContext, toPerson);
		}
		return false;
	}

	@Override
	public boolean isSupportPushToPerson() {
		if (getSendDynamicInfoPushToPersonService() != null) {
			return true;
		}
		return false;
	}
}
