/*
 * Answers two workflow switch queries from the module's configuration map: opinion types are on
 * when "auditOpinionCate" holds "1", business authorisation when "businessAuth" does.
 */
package com.selnotix.kmss.km.imissive.provider;

import com.selnotix.kmss.km.imissive.model.KmImissiveConfig;
import com.selnotix.kmss.sys.lbpmext.configBusiness.extInterface.IBusinessSwitchConfig;

import java.util.Map;

public class KmImissiveLbpmSwitchProvider  implements IBusinessSwitchConfig {

	@Override
	public Boolean isOpinionTypeEnabled() throws Exception {
		return getConfigEnabledByName("auditOpinionCate");
	}

	@Override
	public Boolean isBusinessAuthEnabled() throws Exception {
		return getConfigEnabledByName("businessAuth");
	}
	
	/**
	 * Builds a fresh KmImissiveConfig per call; only the exact string "1" gives true, so null,
	 * "0", "true" or " 1" all give false.
	 */
	private boolean getConfigEnabledByName(String name) throws Exception {
		Map<String, String> dataMap = new KmImissiveConfig().getDataMap();
		String value = dataMap.get(name);
		if ("1".equals(value)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

}
