/*
 * Serves list pages of followed documents. It marks a document as read for the current user and
 * builds JSON that maps each row to its follow label. Category labels are prefixed with the module
 * title, and titles are cached in a map shared across calls.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonDocRelatedService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class SysFollowPersonDocRelatedServiceImp extends BaseServiceImp
		implements ISysFollowPersonDocRelatedService {

	/**
	 * 标记为已读
	 * 
	 * @param docId
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void updateMarkAlread(String docId) throws Exception {
		// Joins each link to its document and follow setting, so only links from the current
		// user's settings for docId are found. One document can be reached through several
		// settings, and each such link is updated.
		HQLInfo hqlInfo = new HQLInfo();
		String model = "com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated";
		String hqlForm = model
				+ " sysFollowPersonDocRelated join sysFollowPersonDocRelated.followDoc as sysFollowDoc "
				+ "join sysFollowPersonDocRelated.followConfig as sysFollowPersonConfig";
		hqlInfo.setFromBlock(hqlForm);
		hqlInfo.setWhereBlock(
				"sysFollowPersonConfig.follower.fdId=:followerId and sysFollowDoc.fdId=:docId");
		hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("docId", docId);
		hqlInfo.setOrderBy("sysFollowDoc.docCreateTime desc");
		List<SysFollowPersonDocRelated> list = this.findValue(hqlInfo);
		for (SysFollowPersonDocRelated sysFollowPersonDocRelated : list) {
			// Only unread links are updated, so an earlier readTime is kept.
			if (!("1").equals(sysFollowPersonDocRelated.getIsRead())) {
				sysFollowPersonDocRelated.setIsRead("1");
				sysFollowPersonDocRelated.setReadTime(new Date());
				this.update(sysFollowPersonDocRelated);
			}
		}

	}

	@Override
	public JSONObject bulidFormJson(HttpServletRequest request, Page page) {
		// Each row is expected to hold the followed document at index 0, the JSON key at index 2
		// and the follow setting at index 3.
		List<Object[]> qlist = page.getList();
		Iterator<Object[]> iterator = qlist.iterator();
		JSONObject fromJSON = new JSONObject();
		while (iterator.hasNext()) {
			Object[] thisDoc = iterator.next();
			SysFollowPersonConfig followConfig = (SysFollowPersonConfig) thisDoc[3];
			String followName = followConfig.getFdFollowName();
			if (followConfig.getFdType().equals("category")) {
				String modelName = getModelTitle(followConfig.getFdModelName());
				// Example: a category follow "Policies" in a module titled "Documents" becomes
				// "Documents/Policies". Tag follows keep the plain name.
				followName = modelName + "/" + followName;
			}
			// Rows with the same key overwrite one another, so the last row wins.
			fromJSON.put(thisDoc[2].toString(), followName);
			if (UserOperHelper.allowLogOper("listPerson", this.getModelName())) {
				UserOperContentHelper.putFind(
						((SysFollowDoc) thisDoc[0]).getFdId(),
						((SysFollowDoc) thisDoc[0]).getDocSubject(),
						SysFollowDoc.class.getName());
			}
		}
		return fromJSON;
	}

	/**
	 * Module titles are filled lazily by getModelTitle and kept for the life of this service
	 * instance.
	 */
	private Map<String, String> modelTitles = Collections.synchronizedMap(new HashMap<String, String>());

	private String getModelTitle(String modelName) {
		if (modelTitles.isEmpty() || modelTitles.get(modelName) == null) {
			SysDictModel sysDictModel = SysDataDict.getInstance()
					.getModel(modelName);
			String messageKey = sysDictModel.getMessageKey();
			modelTitles.put(modelName, ResourceUtil.getString(messageKey));
		}
		return modelTitles.get(modelName);
	}

}
