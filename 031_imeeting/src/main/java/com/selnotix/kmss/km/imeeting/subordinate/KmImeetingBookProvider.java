/*
 * Supplies the subordinate-view settings for KmImeetingBook queries. It lists docCreator as the
 * only property item, and narrows the list query using the q.status request parameter. It then
 * lets HQLHelper build the rest of the HQL from the request. changeFindPageHQLInfo edits the
 * HQLInfo passed in rather than returning a new one.
 */
package com.selnotix.kmss.km.imeeting.subordinate;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imeeting.model.KmImeetingBook;
import com.selnotix.kmss.sys.subordinate.plugin.AbstractSubordinateProvider;
import com.selnotix.kmss.sys.subordinate.plugin.PropertyItem;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImeetingBookProvider extends AbstractSubordinateProvider {

	@Override
	public List<PropertyItem> items() {
		List<PropertyItem> items = new ArrayList<PropertyItem>();
        items.add(new PropertyItem("docCreator", ""));
		return items;
	}

	@Override
	public void changeFindPageHQLInfo(RequestContext request, HQLInfo hqlInfo) throws Exception {
		String status = request.getParameter("q.status");
		if (StringUtil.isNotNull(status)) {
			// wait matches rows whose fdHasExam is still null, yes matches 1 and no matches 0; any
			// other non-empty status adds no condition.
			if ("wait".equals(status)) {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "kmImeetingBook.fdHasExam is null"));
			}
			if ("yes".equals(status)) {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "kmImeetingBook.fdHasExam = 1"));
			}
			if ("no".equals(status)) {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "kmImeetingBook.fdHasExam = 0"));
			}
		}
		// Runs after the status condition is appended, so HQLHelper receives the HQLInfo with that
		// condition already in its where block.
		HQLHelper.by(request.getRequest())
				.buildHQLInfo(hqlInfo, KmImeetingBook.class);
	}
}
