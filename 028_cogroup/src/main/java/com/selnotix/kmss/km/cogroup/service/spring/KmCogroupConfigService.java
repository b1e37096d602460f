package com.selnotix.kmss.km.cogroup.service.spring;

import com.selnotix.kmss.km.cogroup.interfaces.AbstractCogroupConfigService;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The settings of an instant-messaging server that group chats use (innerDomain, serverjAuthId,
 * sererrjAuthKey), kept in the application settings under fdKey; registered for that server's
 * model in plugin.xml (point com.selnotix.kmss.km.cogroup, item config).
 */
public class KmCogroupConfigService extends AbstractCogroupConfigService {

	private static final Log logger = LogFactory.getLog(KmCogroupConfigService.class);

	private ISysAppConfigService sysAppConfigService;

	private String fdKey;

	public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
		this.sysAppConfigService = sysAppConfigService;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	@Override
	public String getValuebyKey(String key) {
		try {
			Map<?, ?> values = sysAppConfigService.findByKey(fdKey);
			return values == null ? null : (String) values.get(key);
		} catch (Exception e) {
			logger.error(e);
			return null;
		}
	}
}
