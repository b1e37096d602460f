/*
 * Supplies the options for an xform custom data source: the personal identity authentication
 * elements chosen in the electronic authentication configuration, each mapped to its enumeration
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
 * 个人身份认证要素
 *
 */
public class IdentifyPersonConfigBean implements ICustomizeDataSource {
	private Logger logger = LoggerFactory.getLogger(IdentifyPersonConfigBean.class);
	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String, String> returnMap = new TreeMap<>();
		
		// Reflective load; any exception is swallowed, so appConfig stays null and an empty map is
		// returned.
		BaseAppConfig appConfig=null;
		try {
			appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.elec.authentication.model.AuthConfig").newInstance();
		} catch (Exception e) {
		}
		if(appConfig!=null) {
			Map<String, String> dataMap = appConfig.getDataMap();
			String personAuthElements = dataMap.get("person.auth.Element");
			if(StringUtil.isNotNull(personAuthElements)) {
				// Keys are ';'-separated, so "1;2" gives the keys "1" and "2".
				String[] arr = personAuthElements.split(";");
				for(String key : arr) {
					String label=null;
					try {
						// Labels come from the personal authentication type enumeration; a failed
						// lookup is logged and the key is skipped.
						label = EnumerationTypeUtil.getColumnEnumsLabel("elec_authen_personal_authen_type", key);
					} catch (Exception e) {
						logger.error(e.toString());
					}
					// Only keys that resolve to a label are kept, in key order through the
					// TreeMap.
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
