/*
 * Resolves the page URL for a keydata record by finding the plugin registered for the record's
 * type and delegating to that plugin's provider; it returns null when the record or its plugin is
 * missing.
 */
package com.selnotix.kmss.km.keydata.base;

import com.selnotix.kmss.km.keydata.base.interfaces.IKmKeydataExtendProvider;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginInnerData;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginUtil;

public class KmKeydataUtil {

	public static String getModelUrl(KmKeydataBase kmKeydataBase) {
		if (kmKeydataBase == null) {
			return null;
		}
		String keydataType = kmKeydataBase.getFdType();
		KeydataPluginInnerData pluginInnerData = KeydataPluginUtil.getCMSPluginInnerData(keydataType);
		if (pluginInnerData == null) {
			return null;
		}
		IKmKeydataExtendProvider kmKeydataProvider = pluginInnerData.getProvider();
		return kmKeydataProvider.getModelUrl(kmKeydataBase);
	}

}
