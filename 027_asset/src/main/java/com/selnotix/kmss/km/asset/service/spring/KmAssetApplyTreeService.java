/*
 * Returns the plugin configuration entries registered under the asset template extension point as
 * a tree data list; the request is not read.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.asset.util.PluginUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class KmAssetApplyTreeService implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> configMaps = new ArrayList<>();
		configMaps = PluginUtil.getConfig("com.selnotix.kmss.km.asset.template");
		return configMaps;
	}
}
