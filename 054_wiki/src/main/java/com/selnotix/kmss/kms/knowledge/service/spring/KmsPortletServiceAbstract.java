package com.selnotix.kmss.kms.knowledge.service.spring;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Portlet data of knowledge documents: the rows are read without reader checks and cached per
 * request parameters, then filtered for the current user by the authReaderFlag and authPermissions
 * each row carries.
 */
public abstract class KmsPortletServiceAbstract {

	/**
	 * Rows of the cache entry named by cacheKey, read without reader checks.
	 */
	protected abstract JSONArray findDataWithOutAuth(String cacheKey,
			HttpServletRequest request) throws Exception;

	/**
	 * Rows read straight from the database.
	 */
	protected abstract JSONArray findData(HttpServletRequest request,
			boolean isWithAuth) throws Exception;

	public JSONArray findPortlet(HttpServletRequest request) throws Exception {
		int rowsize = 10;
		String para = request.getParameter("rowsize");
		if (StringUtil.isNotNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		String cacheKey = request.getParameter("categoryId") + "_"
				+ request.getParameter("type") + "_"
				+ request.getParameter("orderby") + "_"
				+ request.getParameter("ordertype");
		JSONArray cached = findDataWithOutAuth(cacheKey, request);
		JSONArray rtnArray = filterReadable(cached, rowsize);
		// 缓存中可阅读的数据不足时，从数据库重新查询
		if (rtnArray.size() < rowsize && rtnArray.size() < cached.size()) {
			rtnArray = filterReadable(findData(request, true), rowsize);
		}
		return rtnArray;
	}

	/**
	 * The first rowsize rows the current user may read, without their authReaderFlag and
	 * authPermissions entries.
	 */
	private JSONArray filterReadable(JSONArray rows, int rowsize)
			throws Exception {
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		List authOrgIds = isAdmin ? new ArrayList()
				: UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		JSONArray rtnArray = new JSONArray();
		for (int i = 0; i < rows.size() && rtnArray.size() < rowsize; i++) {
			JSONObject json = JSONObject.fromObject(rows.getJSONObject(i));
			if (!isAdmin && !Boolean.TRUE.equals(json.opt("authReaderFlag"))
					&& !ArrayUtil.isListIntersect(
							(List) json.opt("authPermissions"), authOrgIds)) {
				continue;
			}
			json.remove("authReaderFlag");
			json.remove("authPermissions");
			rtnArray.add(json);
		}
		return rtnArray;
	}

	protected List<String> lists2Ids(List list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ids.add(((BaseModel) list.get(i)).getFdId());
		}
		return ids;
	}
}
