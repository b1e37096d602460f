/*
 * Serves the subordinate view of sign documents: it offers docCreator as its only property item
 * and lets HQLHelper fill the page query from the current request for KmImissiveSignMain.
 */
package com.selnotix.kmss.km.imissive.subordinate;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.sys.subordinate.plugin.AbstractSubordinateProvider;
import com.selnotix.kmss.sys.subordinate.plugin.PropertyItem;
import com.selnotix.kmss.util.HQLHelper;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveSignMainProvider extends AbstractSubordinateProvider {
	public List<PropertyItem> items() {
		List<PropertyItem> items = new ArrayList<>();
		items.add(new PropertyItem("docCreator", ""));
		return items;
	}

	public void changeFindPageHQLInfo(RequestContext request, HQLInfo hqlInfo)
			throws Exception {
		// The method returns nothing, so its whole effect is what buildHQLInfo writes into
		// hqlInfo.
		HQLHelper.by(request.getRequest())
				.buildHQLInfo(hqlInfo, KmImissiveSignMain.class);

	}
}
