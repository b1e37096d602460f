/*
 * Bridge between request handlers and keydata plugins: each method looks up the plugin registered
 * for a keydata type through KeydataPluginUtil and delegates to its provider, returning null when
 * none is found. getDataList turns the provider's tree nodes into maps holding text, value and a
 * checkbox flag. It encodes template nodes as id;type, which is the form it parses from the
 * parentId parameter of the next request.
 */
package com.selnotix.kmss.km.keydata.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.keydata.base.interfaces.CommonKeyValuePair;
import com.selnotix.kmss.km.keydata.base.interfaces.IKmKeydataExtendProvider;
import com.selnotix.kmss.km.keydata.base.model.KeydataTreeNode;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginInnerData;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmKeydataExtendService implements IXMLDataBean{

	@SuppressWarnings("rawtypes")
	public List getDataList(RequestContext requestInfo) throws Exception {
		String keydataType =null;
		String parentId = null;
		String type = null;
		keydataType = requestInfo.getParameter("keydataType");
		String parentIdStr = requestInfo.getParameter("parentId");
		// Expects the id;type form built below for template nodes, so "abc;template" splits into
		// parentId abc and type template.
		if (StringUtil.isNotNull(parentIdStr)) {
			parentId = parentIdStr.split(";")[0];
			type = parentIdStr.split(";")[1];
		}
		KeydataPluginInnerData pluginInnerData = KeydataPluginUtil.getCMSPluginInnerData(keydataType);
		if(pluginInnerData==null){
			return null;
		}
		IKmKeydataExtendProvider provider = pluginInnerData.getProvider();
		// Both arguments stay null when no parentId was sent.
		List<KeydataTreeNode> nodes = provider.getTreeDataList(parentId, type);
		List rtnList = new ArrayList();
		for (KeydataTreeNode node : nodes) {
			HashMap map = new HashMap();
			map.put("text", node.getText());
			// Template nodes carry their type in the value and show no checkbox, so they cannot be
			// picked; other nodes are selectable by their plain id.
			if (node.getType().equals("template")) {
				map.put("value", node.getId() + ";" + node.getType());
				map.put("isShowCheckBox", false);
			} else {
				map.put("value", node.getId());
				map.put("isShowCheckBox", true);
			}

			rtnList.add(map);
		}
		return rtnList;
	}

	public String getModelUrl(KmKeydataBase base) {
		// A null record or a type with no registered plugin yields null instead of a URL.
		if(base==null){
			return null;
		}
		String keydataType = base.getFdType();
		KeydataPluginInnerData pluginInnerData = KeydataPluginUtil.getCMSPluginInnerData(keydataType);
		if(pluginInnerData==null){
			return null;
		}
		return pluginInnerData.getProvider().getModelUrl(base);
	}

	/**
	 * The type is passed separately here because only the record id is given, not a loaded record.
	 */
	public List<CommonKeyValuePair> getKeyValuePair4View(HttpServletRequest request,String keydataType,String keydataId) {
		KeydataPluginInnerData pluginInnerData = KeydataPluginUtil.getCMSPluginInnerData(keydataType);
		if(pluginInnerData==null){
			return null;
		}
		return pluginInnerData.getProvider().getKeyValuePair4View(request,keydataId);
	}
}
