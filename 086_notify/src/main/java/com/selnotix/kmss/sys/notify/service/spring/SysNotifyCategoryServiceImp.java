/*
 * Reads notification categories and turns their stored JSON model lists into values for queries
 * and menus. getCategorys and getAppNames split categories on fdCateType: type 1 supplies app
 * names, and all others are listed as categories. getCateModelNames and the two
 * getCateCondtionValues methods parse each category's fdModelNames array. setCateValues sorts its
 * entries into model names, category ids and template ids, and the order of its passes decides
 * which entries are kept. The id "-1" stands for all categories.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysNotifyCategoryServiceImp extends BaseServiceImp implements
		ISysNotifyCategoryService {
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getCategorys() throws Exception {
		// 分类
		HQLInfo cateHqlInfo = new HQLInfo();
		cateHqlInfo.setOrderBy("sysNotifyCategory.fdOrder,sysNotifyCategory.docCreateTime");
		cateHqlInfo
				.setSelectBlock("sysNotifyCategory.fdId,sysNotifyCategory.fdName");
		// Type 1 categories are left out here; getAppNames returns them instead.
		cateHqlInfo.setWhereBlock("sysNotifyCategory.fdCateType !=1");
		return this.findList(cateHqlInfo);
	}

	@Override
	public List<String> getCateModelNames(String cateId) throws Exception {
		Set<String> modelNameSet = new HashSet<String>();

		HQLInfo hqlInfo = new HQLInfo();
		// "-1" leaves the query without a filter, so every category is read.
		if (!"-1".equals(cateId)) {
			hqlInfo.setWhereBlock("sysNotifyCategory.fdId=:cateId");
			hqlInfo.setParameter("cateId", cateId);
		}

		List<SysNotifyCategory> cateList = this.findList(hqlInfo);
		for (SysNotifyCategory category : cateList) {
			String fdModelNames = category.getFdModelNames();
			net.sf.json.JSONArray modelNames = null;
			if (StringUtil.isNotNull(fdModelNames)) {
				modelNames = net.sf.json.JSONArray.fromObject(fdModelNames);
			}
			if (modelNames != null && !modelNames.isEmpty()) {
				for (int i = 0; i < modelNames.size(); i++) {
					net.sf.json.JSONObject obj = modelNames.getJSONObject(i);
					// Takes every entry's name whatever its type. The set drops duplicates but
					// does not keep the stored order.
					modelNameSet.add(obj.getString("name"));
				}
			}
		}
		List<String> list = new ArrayList<String>();
		list.addAll(modelNameSet);
		return list;
	}

	@Override
	public net.sf.json.JSONArray getAppNames() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("sysNotifyCategory.fdOrder,sysNotifyCategory.docCreateTime");
		hqlInfo.setWhereBlock("sysNotifyCategory.fdCateType=:fdCateType");
		hqlInfo.setParameter("fdCateType", 1);
		// Row size 50, ordered by fdOrder and then creation time.
		hqlInfo.setRowSize(50);

		List<SysNotifyCategory> cateList = this.findList(hqlInfo);

		net.sf.json.JSONArray array = new net.sf.json.JSONArray();
		for (SysNotifyCategory cate : cateList) {
			net.sf.json.JSONObject json = new net.sf.json.JSONObject();
			// Text and value are both the category name.
			json.put("text", cate.getFdName());
			json.put("value", cate.getFdName());
			array.add(json);
		}
		return array;
	}

	@Override
	public Map<String, List<String>> getCateCondtionValues(
			SysNotifyCategory category) throws Exception {
		Map<String, List<String>> ret = new HashMap<String, List<String>>();
		List<String> models = new ArrayList<String>();
		List<String> cateIds = new ArrayList<String>();
		List<String> tempIds = new ArrayList<String>();
		setCateValues(category, models, cateIds, tempIds);
		ret.put("model", models);
		ret.put("cate", cateIds);
		ret.put("template", tempIds);
		return ret;
	}

	private void setCateValues(SysNotifyCategory category,
			List<String> models, List<String> cateIds, List<String> tempIds) {

		// A category with no model list adds nothing and leaves the lists as they are.
		if (StringUtil.isNull(category.getFdModelNames())) {
			return;
		}
		net.sf.json.JSONArray array = net.sf.json.JSONArray
				.fromObject(category.getFdModelNames());
		for (int i = 0; i < array.size(); i++) {
			net.sf.json.JSONObject obj = array.getJSONObject(i);
			// 兼容：没有 type这个属性就是model
			if (!obj.containsKey("type")) {
				models.add(obj.getString("name"));
			}
		}

		for (int i = 0; i < array.size(); i++) {
			net.sf.json.JSONObject obj = array.getJSONObject(i);
			if (obj.containsKey("type")) {
				String type = obj.getString("type");
				if ("model".equals(type)) {
					models.add(obj.getString("name"));
				}
			}
		}

		for (int i = 0; i < array.size(); i++) {
			net.sf.json.JSONObject obj = array.getJSONObject(i);
			if (obj.containsKey("type")) {
				String type = obj.getString("type");
				if ("cate".equals(type)
						&& !models.contains(obj.getString("name"))) {
					cateIds.add(obj.getString("cateId"));
				}
			}
		}

		for (int i = 0; i < array.size(); i++) {
			net.sf.json.JSONObject obj = array.getJSONObject(i);
			if (obj.containsKey("type")) {
				String type = obj.getString("type");
				if ("template".equals(type)
						&& !models.contains(obj.getString("name"))
						&& !cateIds.contains(obj.getString("cateId"))) {
					tempIds.add(obj.getString("tempId"));
				}
			}
		}

		for (int i = 0; i < array.size(); i++) {
			net.sf.json.JSONObject obj = array.getJSONObject(i);
			if (obj.containsKey("type")) {
				String type = obj.getString("type");
				if ("outer".equals(type)) {
					models.add(obj.getString("name"));
				}
			}
		}
	}

	/**
	 * 获取分类（"-1" 为全部分类）的筛选条件值
	 */
	@Override
	public Map<String, List<String>> getCateCondtionValues(String cateId)
			throws Exception {
		Map<String, List<String>> ret = new HashMap<String, List<String>>();
		HQLInfo hqlInfo = new HQLInfo();
		if (!"-1".equals(cateId)) {
			hqlInfo.setWhereBlock("sysNotifyCategory.fdId=:cateId");//自己
			hqlInfo.setParameter("cateId", cateId);
		}

		// When "-1" loads every category, the three lists are shared across them. A model name
		// from an earlier category therefore also suppresses matching cate and template entries of
		// later ones, and duplicates are not removed.
		List<SysNotifyCategory> cateList = this.findList(hqlInfo);

		List<String> models = new ArrayList<String>();
		List<String> cateIds = new ArrayList<String>();
		List<String> tempIds = new ArrayList<String>();
		for (SysNotifyCategory category : cateList) {
			setCateValues(category, models, cateIds, tempIds);
		}

		ret.put("model", models);
		ret.put("cate", cateIds);
		ret.put("template", tempIds);
		return ret;
	}

}
