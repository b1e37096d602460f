/*
 * Builds the JSON rows that a portlet shows for topics with status "30". findDataWithOutAuth
 * serves the rows from a cache under the caller's key and, on a miss, fills the cache through
 * findData. findData queries at most 100 topics, newest publish time first. It maps each topic to
 * its category, link, image, date, creator and read rights. Topics that are not open to everyone
 * carry their reader and editor ids in place of the open flag.
 */
package com.selnotix.kmss.kms.kmtopic.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicMainService;
import com.selnotix.kmss.kms.kmtopic.util.KmsKmtopicUtil;
import com.selnotix.kmss.kms.knowledge.service.spring.KmsPortletServiceAbstract;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Portlet data of published topics, newest first, optionally limited to one category and its
 * sub-categories.
 */
public class KmsKmtopicPortletService extends KmsPortletServiceAbstract {

	protected IKmsKmtopicMainService kmsKmtopicMainService;

	public void setKmsKmtopicMainService(
			IKmsKmtopicMainService kmsKmtopicMainService) {
		this.kmsKmtopicMainService = kmsKmtopicMainService;
	}

	@Override
	protected JSONArray findDataWithOutAuth(String cacheKey,
			HttpServletRequest request) throws Exception {
		// The cache is named after this class, so every call reads and writes the same cache.
		KmssCache cache = new KmssCache(KmsKmtopicPortletService.class);
		JSONArray pageList = (JSONArray) cache.get(cacheKey);
		// Only null counts as a miss, so a cached empty array is returned without a new query.
		if (pageList == null) {
			pageList = findData(request, false);
			cache.put(cacheKey, pageList);
		}
		return pageList;
	}

	@Override
	protected JSONArray findData(HttpServletRequest request, boolean isWithAuth)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// One page of at most 100 rows, ordered by the publish time set just below.
		hqlInfo.setPageNo(0);
		hqlInfo.setRowSize(100);
		hqlInfo.setOrderBy("kmsKmtopicMain.docPublishTime desc");
		String whereBlock = "kmsKmtopicMain.docStatus = :docStatus";
		hqlInfo.setParameter("docStatus", "30");
		String categoryId = request.getParameter("categoryId");
		// Matches category hierarchy ids that contain the given id between x marks. For categoryId
		// abc the pattern is %xabcx%, so topics in abc and in categories whose hierarchy path
		// includes abc both match.
		if (StringUtil.isNotNull(categoryId)) {
			whereBlock += " and kmsKmtopicMain.docCategory.fdHierarchyId like :hierarchyId";
			hqlInfo.setParameter("hierarchyId", "%x" + categoryId + "x%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		List list = kmsKmtopicMainService.findPage(hqlInfo).getList();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			KmsKmtopicMain main = (KmsKmtopicMain) list.get(i);
			JSONObject json = new JSONObject();
			json.put("catename", main.getDocCategory().getFdName());
			json.put("catehref", "/kms/kmtopic/?categoryId="
					+ main.getDocCategory().getFdId());
			json.put("image", KmsKmtopicUtil.getImgUrl(main));
			json.put("text", main.getDocSubject());
			json.put("created", DateUtil.convertDateToString(
					main.getDocPublishTime(), DateUtil.PATTERN_DATE));
			json.put("href",
					"/kms/kmtopic/kms_kmtopic_main/kmsKmtopicMain.do?method=view&fdId="
							+ main.getFdId());
			// A topic with no creator gets an empty creator string.
			json.put("creator", main.getDocCreator() != null
					? main.getDocCreator().getFdName() : "");
			// A topic readable by the everyone user, or with authReaderFlag set, gets
			// authReaderFlag true. Otherwise the row gets authPermissions, so each row carries
			// exactly one of the two keys.
			if (main.getAuthAllReaders().contains(UserUtil.getEveryoneUser())
					|| Boolean.TRUE.equals(main.getAuthReaderFlag())) {
				json.put("authReaderFlag", Boolean.TRUE);
			} else {
				// Reader ids come before editor ids, and the two lists are joined without removing
				// repeats.
				List<String> authPermissions = new ArrayList<String>();
				authPermissions.addAll(lists2Ids(main.getAuthAllReaders()));
				authPermissions.addAll(lists2Ids(main.getAuthAllEditors()));
				json.put("authPermissions", authPermissions);
			}
			jsonArray.add(json);
		}
		return jsonArray;
	}
}
