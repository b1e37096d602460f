/*
 * Supplies the options for an xform custom data source: the enterprise agent authentication
 * elements chosen in the electronic authentication configuration, each paired with its enumeration
 * label. The configuration class is loaded by name on each call. An empty map comes back when the
 * class cannot be loaded or the setting is empty.
 */
package com.selnotix.kmss.sys.authentication.identity.plugin;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 企业代理人认证要素
 *
 */
public class AgentAuthConfigBean implements ICustomizeDataSource {
	private Logger logger = LoggerFactory.getLogger(AgentAuthConfigBean.class);
	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String, String> returnMap = new TreeMap<>();
		
		// Loaded by reflection; any failure is swallowed and leaves appConfig null, which yields
		// an empty option map instead of an error.
		BaseAppConfig appConfig=null;
		try {
			appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.elec.authentication.model.AuthConfig").newInstance();
		} catch (Exception e) {
		}
		if(appConfig!=null) {
			Map<String, String> dataMap = appConfig.getDataMap();
			String personAuthElements = dataMap.get("enterprise.agent.element.type");
			if(StringUtil.isNotNull(personAuthElements)) {
				// The setting is a ';'-separated list of keys, so "1;3" gives the keys "1" and
				// "3".
				String[] arr = personAuthElements.split(";");
				for(String key : arr) {
					String label=null;
					try {
						// Labels come from the enumeration column for agent authentication types;
						// a lookup failure is logged and leaves label null.
						label = EnumerationTypeUtil.getColumnEnumsLabel("elec_core_neibu_prise_agent_authentication_type", key);
					} catch (Exception e) {
						logger.error(e.toString());
					}
					// Keys without a label are dropped. The TreeMap orders entries by key, so
					// "3;1" is returned as 1 before 3.
					if(StringUtil.isNotNull(label)) {
						returnMap.put(key, label);
					}
				}
				return returnMap;
			}
		}
		return returnMap;
	}

}
