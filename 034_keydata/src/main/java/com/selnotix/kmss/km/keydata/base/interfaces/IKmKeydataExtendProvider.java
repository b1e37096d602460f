/*
 * Base class that keydata plugins extend to supply nodes for a selection tree, a link for a
 * keydata record and key-value pairs for its view page.
 */
package com.selnotix.kmss.km.keydata.base.interfaces;

import com.selnotix.kmss.km.keydata.base.model.KeydataTreeNode;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class IKmKeydataExtendProvider {

	/**
	 * Returns null unless overridden; KmKeydataExtendService loops over this result, so providers
	 * reached through it need an override.
	 */
	public List<KeydataTreeNode> getTreeDataList(String nodeId, String nodetype) throws Exception {
		return null;
	}
	public abstract String getModelUrl(KmKeydataBase base);
	
	public abstract List<CommonKeyValuePair> getKeyValuePair4View(HttpServletRequest request,String keydataId);
	
}
