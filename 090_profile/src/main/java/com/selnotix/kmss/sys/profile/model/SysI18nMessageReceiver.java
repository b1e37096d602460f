/*
 * Handles the i18n cluster message on a node. It first re-downloads the i18n file through the
 * profile config service. It then evicts the ResourceBundle local cache for each outer key of the
 * message's map.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.profile.service.ISysProfileI18nConfigService;
import com.selnotix.kmss.sys.profile.util.ResourceBundle;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

public class SysI18nMessageReceiver extends DefaultMessageReceiver {
	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// Other message types are ignored.
		if(!(message instanceof SysI18nMessage)){
			return;
		}
		SysI18nMessage msg = (SysI18nMessage) message;
		ISysProfileI18nConfigService sysProfileI18nConfigService = (ISysProfileI18nConfigService)SpringBeanUtil.getBean("sysProfileI18nConfigService");
		// This runs before the empty check, so the download happens even when the map is null or
		// empty.
		sysProfileI18nConfigService.downloadFile();
		Map<String, Map<String, Map<String, String>>> moduleMap = msg.getModuleMap();
		if (moduleMap == null || moduleMap.isEmpty()) {
			return;
		}
		// Only the keys are used here; the nested maps are never read.
		for (String urlPrefix : moduleMap.keySet()) {
			 ResourceBundle.getInstance().removeLocalCache(urlPrefix);
		}
	}
}
