/*
 * Builds JSON link configurations from enabled mobile link categories in ascending fdOrder.
 * configs keeps one inner array per category. getConfigList flattens every link into one array
 * wrapped in an outer array under different keys: two categories with two links and one link give
 * [[l1,l2],[l3]] and [[l1,l2,l3]] respectively.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.person.model.SysPersonMlink;
import com.selnotix.kmss.sys.person.model.SysPersonMlinkCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonMlinkCategoryService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysPersonMlinkCategoryServiceImp extends ExtendDataServiceImp
		implements
			ISysPersonMlinkCategoryService {

	/**
	 * Only categories with fdEnabled true are loaded, sorted by fdOrder ascending.
	 */
	private List<SysPersonMlinkCategory> getList() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" sysPersonMlinkCategory.fdEnabled=:enable");
		hqlInfo.setParameter("enable", Boolean.TRUE);
		hqlInfo.setOrderBy(" sysPersonMlinkCategory.fdOrder asc");
		return findList(hqlInfo);
	}

	@Override
	public JSONArray configs() throws Exception {
		List<SysPersonMlinkCategory> list = getList();
		JSONArray array = new JSONArray();
		for (SysPersonMlinkCategory category : list) {
			JSONArray ja = new JSONArray();
			// An enabled category with no links still adds an empty inner array.
			for (SysPersonMlink link : category.getFdLinks()) {
				JSONObject obj = new JSONObject();
				obj.put("url", link.getFdUrl());
				obj.put("name", link.getFdName());
				obj.put("icon", link.getFdIcon());
				obj.put("img", link.getFdImg());
				ja.add(obj);
			}
			array.add(ja);
		}
		return array;
	}
	@Override
	public JSONArray getConfigList() throws Exception {

		JSONArray result = new JSONArray();

		JSONArray jsonArray = new JSONArray();

		List<SysPersonMlinkCategory> list = getList();

		for (SysPersonMlinkCategory category : list) {
			for (SysPersonMlink link : category.getFdLinks()) {
				JSONObject jsonObject = new JSONObject();
				// These keys differ from those in configs: name becomes text and url becomes href.
				jsonObject.put("icon",link.getFdIcon());
				jsonObject.put("img",link.getFdImg());
				jsonObject.put("text",link.getFdName());
				jsonObject.put("href",link.getFdUrl());
				jsonArray.add(jsonObject);
			}

		}
		result.add(jsonArray);
		return result;
	}
}
