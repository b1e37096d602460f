/*
 * Supplies the option map for a form data-source control that lists certificate providers. The
 * options come from the cached extension list or, once a proxy provider is met, from that
 * provider's own authority map.
 */
package com.selnotix.kmss.elec.core.certification.plugin;

import com.selnotix.kmss.elec.core.certification.ICertificationService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CaPluginBean implements ICustomizeDataSource {
	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {

		List<CaPluginData> identityList = CaCorePlugin.getExtensionListAll();
		Map<String, String> returnMap = new HashMap<String, String>();
		ICertificationService proxyBean = null;
		for (CaPluginData item : identityList) {
			// The loop stops at the first proxy provider; entries collected before it are then
			// cleared, so a proxy takes over the whole option list.
			if (item.isProxy() && proxyBean == null) {
				proxyBean = item.getBean();
				break;
			}
			String value = String.valueOf(item.getProviderName());
			String key = item.getProviderNameKey();
			returnMap.put(value, key);
		}

		if (proxyBean != null) {
			returnMap.clear();
			Map<String, String> supportedAuthority = proxyBean.getSupportedAuthority();
			Set<Map.Entry<String, String>> entrySet = supportedAuthority.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Values are treated as resource keys; when no text resolves, the raw value is
				// shown instead.
				String resource = ResourceUtil.getString(value);
				if (StringUtil.isNull(resource)) {
					resource = value;
				}
				returnMap.put(key, resource);
			}
			return returnMap;
		}

		return returnMap;
	}
}
