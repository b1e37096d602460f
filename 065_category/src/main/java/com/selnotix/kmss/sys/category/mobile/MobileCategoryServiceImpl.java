/*
 * Answers mobile keyword searches over the categories, and optionally the templates, of one
 * module. searchList checks modelName and keyword, then appends the results of searchCategory and,
 * when getTemplate is given, of searchTemplate. Each result is a map with text, value and
 * nodeType. Category nodes can also carry a beanName query string for loading their children. Both
 * searches read their parameters again from the same RequestContext and share buildSearchHQLInfo
 * for the name match.
 */
package com.selnotix.kmss.sys.category.mobile;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCategoryAuthPlugin;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileCategoryServiceImpl implements IMobileCategoryService {

	/**
	 * Set through the setter before any search; only searchCategory uses it.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	/**
	 * A missing modelName throws before the keyword is checked, and a blank keyword returns an
	 * empty list. Any non-empty getTemplate value adds template nodes after the category nodes.
	 */
	@Override
	public List<Map<String, Object>> searchList(RequestContext xmlContext)
			throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<>();
		String keyword = xmlContext.getParameter("keyword");
		String modelName = xmlContext.getParameter("modelName");
		String isGetTemplate = xmlContext.getParameter("getTemplate");
		if (StringUtil.isNull(modelName)) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-category:error.noenoughparameter"));
		}
		if (StringUtil.isNull(keyword)) {
			return rtnList;
		}
		rtnList.addAll(searchCategory(xmlContext));
		if (StringUtil.isNotNull(isGetTemplate)) {
			rtnList.addAll(searchTemplate(xmlContext));
		}
		return rtnList;
	}

	private List<Map<String, Object>> searchCategory(RequestContext xmlContext)
			throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<>();
		String keyword = xmlContext.getParameter("keyword");
		String modelName = xmlContext.getParameter("modelName");
		String isGetTemplate = xmlContext.getParameter("getTemplate");
		String showType = xmlContext.getParameter("showType");
		// Permission checks follow the request's authType, and each category id is checked
		// separately in the loop below.
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
				xmlContext.getParameter("authType"));
		sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");

		if (StringUtil.isNull(modelName)) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-category:error.noenoughparameter"));
		}
		if (StringUtil.isNull(keyword)) {
			return rtnList;
		}
		// Defaults make sure the beanName built below always has values for getTemplate and
		// showType.
		if (StringUtil.isNull(isGetTemplate)) {
			isGetTemplate = "0";
		}
		if (StringUtil.isNull(showType)) {
			showType = "0";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId");
		hqlInfo.setOrderBy("sysCategoryMain.fdOrder,sysCategoryMain.fdId");

		StringBuffer whereString = new StringBuffer(
				"sysCategoryMain.fdModelName=:modelname");
		hqlInfo.setParameter("modelname", modelName);

		// Without an explicit orgId the current user's authorization area is used.
		String strOrgId = xmlContext.getParameter("orgId");
		if (StringUtil.isNull(strOrgId)) {
			strOrgId = UserUtil.getKMSSUser().getAuthAreaId();
		}

		// Area isolation is only requested when there is an org id, areas are enabled for this
		// model and isolation is enabled globally.
		if (StringUtil.isNotNull(strOrgId)) {
			if (SysAuthAreaUtils.isAreaEnabled(modelName)) {
				if (ISysAuthConstant.IS_ISOLATION_ENABLED) {
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
							SysAuthConstant.AreaCheck.YES);
					hqlInfo.setCheckParam(
							SysAuthConstant.CheckType.AreaIsolation,
							"category");
				}
			}
		}

		// Must be set before buildSearchHQLInfo, which appends its name condition to the existing
		// block with " and ".
		hqlInfo.setWhereBlock(whereString.toString());
		buildSearchHQLInfo(hqlInfo, "sysCategoryMain", keyword);

		// Rows are Object[] in select order {fdName, fdId}, sorted by fdOrder and then by fdId.
		List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			// isShowInfo decides whether the category is listed at all, and isShowValue decides
			// whether it gets a beanName for loading children.
			sysCatetoryTreeAuthCheck.checkAuth(info[1].toString());
			if (sysCatetoryTreeAuthCheck.isShowInfo()) {
				Map<String, Object> node = new HashMap<>();
				node.put("text", info[0]);
				if (sysCatetoryTreeAuthCheck.isShowValue()) {
					// Example result:
					// "sysCategoryTreeService&showType=0&authType=X&getTemplate=1&modelName=M&categoryId=!{value}&orgId=O";
					// "!{value}" is kept as literal text here.
					String beanName = new StringBuilder("sysCategoryTreeService&showType")
							.append("=").append(showType)
							.append("&authType").append("=")
							.append(sysCatetoryTreeAuthCheck.getAuthType())
							.append("&getTemplate")
							.append("=").append(isGetTemplate)
							.append("&modelName").append("=")
							.append(modelName)
							.append("&categoryId").append("=!{value}&orgId=")
							.append(strOrgId).toString();
					node.put("beanName", beanName);
				}
				// A category without value permission, or any category while getTemplate is "1",
				// gets no checkbox and an empty href.
				if (!sysCatetoryTreeAuthCheck.isShowValue()
						|| "1".equals(isGetTemplate)) {
					node.put("isShowCheckBox", "0");
					node.put("href", "");
				}
				node.put("value", info[1]);
				node.put("nodeType", "CATEGORY");
				rtnList.add(node);
			}

		}
		return rtnList;
	}

	private List<Map<String, Object>> searchTemplate(RequestContext xmlContext)
			throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<>();
		String keyword = xmlContext.getParameter("keyword");
		String modelName = xmlContext.getParameter("modelName");
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
				xmlContext.getParameter("authType"));
		sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");

		if (StringUtil.isNull(keyword)) {
			return rtnList;
		}
		SysConfigs cateConfig = SysConfigs.getInstance();
		// Only models registered in the category management config are searched; any other model
		// gives an empty list.
		if (cateConfig.getCategoryMngs().containsKey(modelName)) {
			String authType = "";
			authType = sysCatetoryTreeAuthCheck.getCheckType();
			// The template model's service bean comes from the data dictionary, and its table name
			// serves as the HQL alias.
			SysDictModel templateModel = SysDataDict.getInstance().getModel(
					modelName);
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean(templateModel.getServiceBean());
			String tableName = ModelUtil.getModelTableName(modelName);
			HQLInfo hqlInfo = new HQLInfo();
			buildSearchHQLInfo(hqlInfo, tableName, keyword);
			hqlInfo.setOrderBy(tableName + ".fdOrder");
			// Case-insensitive: reader maps to reader rights with category area isolation, editor
			// to editor rights with child isolation, and anything else to no permission or area
			// check.
			if ("reader".equalsIgnoreCase(authType)) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
						SysAuthConstant.AuthCheck.SYS_READER);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
						SysAuthConstant.AreaCheck.YES);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
						"category");
			} else if ("editor".equalsIgnoreCase(authType)) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
						SysAuthConstant.AuthCheck.SYS_EDITOR);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
						SysAuthConstant.AreaCheck.YES);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
						SysAuthConstant.AreaIsolation.CHILD);
			} else {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
						SysAuthConstant.AuthCheck.SYS_NONE);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
						SysAuthConstant.AreaCheck.NO);
			}
			// The module's category filter can add further conditions from the request.
			SysCategoryAuthPlugin.getFilter(modelName)
					.hqlFilter(xmlContext,
							hqlInfo);
			// With no select block set, rows are whole model objects, cast to IBaseTemplateModel.
			List<?> list = baseService.findValue(hqlInfo);
			for (int i = 0; i < list.size(); i++) {
				IBaseTemplateModel template = (IBaseTemplateModel) list.get(i);
				Map node = new HashMap<>();
				node.put("value", template.getFdId());
				node.put("text", template.getFdName());
				node.put("nodeType", "TEMPLATE");
				node.put("isAutoFetch", "0");
				rtnList.add(node);
			}
		}
		return rtnList;
	}

	/**
	 * A keyword such as "plan" becomes the parameter "%plan%", joined to the existing where block
	 * with " and "; a blank keyword leaves hqlInfo unchanged.
	 */
	private void buildSearchHQLInfo(HQLInfo hqlInfo, String tableName,
			String searchText) {
		if (StringUtil.isNotNull(searchText)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ",
					tableName + ".fdName like :searchText"));
			hqlInfo.setParameter("searchText", "%" + searchText + "%");
		}
	}
}
