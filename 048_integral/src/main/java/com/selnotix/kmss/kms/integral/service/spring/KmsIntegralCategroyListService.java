/*
 * Builds two levels of a weight-setting tree. Without isCategory, moduleKey is read as
 * comma-separated model names, and the enabled modules for those names become nodes. Each module
 * node carries a beanName that calls this same bean again with isCategory=true and the module id
 * as moduleKey. That second call returns the module's top-level categories. Both branches add to
 * the list created in getDataList, which is returned as it is, so no match yields an empty list.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.integral.model.KmsIntegralCategory;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsIntegralCategroyListService implements IXMLDataBean {

	protected IKmsIntegralCategoryService kmsIntegralCategoryService;
	protected IKmsIntegralModuleService kmsIntegralModuleService;

	public void setKmsIntegralCategoryService(
			IKmsIntegralCategoryService kmsIntegralCategoryService) {
		this.kmsIntegralCategoryService = kmsIntegralCategoryService;
	}

	public void setKmsIntegralModuleService(
			IKmsIntegralModuleService kmsIntegralModuleService) {
		this.kmsIntegralModuleService = kmsIntegralModuleService;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getDataList(RequestContext requestContext)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String moduleKey = requestContext.getParameter("moduleKey");
		String isCategory = requestContext.getParameter("isCategory");
		// Any non-empty isCategory value, not only "true", selects the category branch.
		if (StringUtil.isNull(isCategory))// isCategory为空表示显示模块
			findModule(rtnList, moduleKey);
		else
			findCategory(rtnList, moduleKey);
		return rtnList;
	}

	// 显示模块下的顶级分类
	@SuppressWarnings("unchecked")
	private void findCategory(List<Map<String, String>> rtnList, String moduleId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Only categories with no parent are returned, so nested categories do not appear at this
		// level.
		String whereBlock = "kmsIntegralCategory.fdIntegralModule.fdId=:fdIntegralModule and kmsIntegralCategory.fdParent is NUll";
		hqlInfo.setParameter("fdIntegralModule", moduleId);
		hqlInfo.setWhereBlock(whereBlock);
		List<KmsIntegralCategory> results = (List<KmsIntegralCategory>) kmsIntegralCategoryService
				.findList(hqlInfo);
		for (int i = 0; i < results.size(); i++) {
			KmsIntegralCategory kmsIntegralCategory = results.get(i);
			Map<String, String> rtnMap = new HashMap<String, String>();
			rtnMap.put("value", kmsIntegralCategory.getFdId());
			rtnMap.put("text", kmsIntegralCategory.getFdName());
			rtnMap.put("isAutoFetch", String.valueOf(false));
			rtnList.add(rtnMap);
		}
	}

	// 显示可以设置权重的模块
	@SuppressWarnings("unchecked")
	private void findModule(List<Map<String, String>> rtnList, String modelName)
			throws Exception {
		// A missing moduleKey leaves the list empty and the query never runs.
		if (modelName == null)
			return;// 无可设置权重的模块
		HQLInfo hqlInfo = new HQLInfo();
		// For example, "a,b" becomes [a, b], which is bound as the IN list; wrapping it in an
		// ArrayList gives a separate, modifiable copy.
		List<String> modelList = new ArrayList<String>(Arrays.asList(modelName
				.split(",")));
		// A module is kept only when its server's fdStartOrStop flag is true and its modelName is
		// in the list.
		hqlInfo.setWhereBlock("kmsIntegralModule.kmsIntegralServer.fdStartOrStop=true and kmsIntegralModule.modelName in(:modelName)");
		hqlInfo.setParameter("modelName", modelList);
		List<KmsIntegralModule> results = (List<KmsIntegralModule>) kmsIntegralModuleService
				.findList(hqlInfo);
		for (int i = 0; i < results.size(); i++) {
			KmsIntegralModule kmsIntegralModule = results.get(i);
			// For module id m1 the beanName becomes
			// kmsIntegralCategroyListService&isCategory=true&moduleKey=m1, and then &s_seq= with a
			// generated ID is appended.
			String beanName = "kmsIntegralCategroyListService&isCategory=true&moduleKey="
					+ kmsIntegralModule.getFdId();
			Map<String, String> rtnMap = new HashMap<String, String>();
			rtnMap.put("value", kmsIntegralModule.getFdId());
			rtnMap.put("text", kmsIntegralModule.getFdName());
			rtnMap.put("isAutoFetch", String.valueOf(false));
			rtnMap.put("nodeType", "MODULE");
			rtnMap.put("isShowCheckBox", "0");
			rtnMap.put("beanName", beanName + "&s_seq="
					+ IDGenerator.generateID());
			rtnList.add(rtnMap);
		}
	}

}
