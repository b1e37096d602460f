/*
 * Builds the nodes of a category tree for one module as a list of maps, one map per node, from the
 * category records stored under a model name. getDataList reads the request parameters and hands
 * off to getSearchData when a search word is given. Otherwise it queries the direct children of
 * one category, or the roots, and filters each row through a per-request auth checker. It then
 * appends template nodes from the module's configured data bean. initHQLInfo and buildSearchString
 * shape the queries for both paths, buildMap turns search rows into nodes, and listChildren
 * re-enters getDataList to look one level deeper.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgCategoryMng;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.portal.cloud.util.CloudPortalUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysCategoryTreeService implements IXMLDataBean,
		ApplicationContextAware {
	
	private ISysCategoryMainService sysCategoryMainService;
	
	private ISysAuthAreaService sysAuthAreaService;
	
	/**
	 * Set by Spring through setApplicationContext, and used to look up the module's template data
	 * bean by the service name in its category configuration.
	 */
	ApplicationContext applicationContext;

	private Logger logger = LoggerFactory
			.getLogger(SysCategoryTreeService.class);

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Returns the nodes for one level of the tree. Only modelName is required: a null value throws
	 * before any query runs. getTemplate and showType default to "0", and a non-empty searchWord
	 * switches to a flat search that ignores categoryId.
	 */
	public List<Map<String, Object>> getDataList(RequestContext xmlContext)
			throws Exception {
		
		String categoryId = xmlContext.getParameter("categoryId");
		String modelName = xmlContext.getParameter("modelName");
		String isGetTemplate = xmlContext.getParameter("getTemplate");
		String showType = xmlContext.getParameter("showType");
		String extendPara = xmlContext.getParameter("extendPara");
		String fdTempKey = xmlContext.getParameter("fdTempKey");
		String isLoadChildren = xmlContext.getParameter("isLoadChildren");
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
				xmlContext.getParameter("authType"));
		sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
		String searchWord = xmlContext.getParameter("searchWord");

		if (StringUtil.isNull(isGetTemplate))
			isGetTemplate = "0";
		if (StringUtil.isNull(showType))
			showType = "0";

		if(modelName==null){
			throw new KmssRuntimeException(
					new KmssMessage("sys-category:error.noenoughparameter"));
		}
		if(logger.isDebugEnabled()){
			logger.debug("获取分类信息,categoryId="+categoryId+","
					+ "modelName="+modelName+","
					 + "isGetTemplate="+isGetTemplate+","
					 + "showType="+showType+","
					 + "authType="+sysCatetoryTreeAuthCheck.getAuthType()
					);
		}

		// The search path builds its own query and auth checker from the same request, so none of
		// the settings below apply to it.
		if (StringUtil.isNotNull(searchWord)) {
			return getSearchData(xmlContext);
		}
		
		HQLInfo hqlInfo = new HQLInfo();
		
		// initHQLInfo selects fdName, fdId and, when a language is active, the localized name
		// column. fdIsFromDing is appended last, so rows have three columns without a language and
		// four with one.
		initHQLInfo(hqlInfo, "sysCategoryMain");
		hqlInfo.setSelectBlock(hqlInfo.getSelectBlock() + ",sysCategoryMain.fdIsFromDing");

		// Read again here rather than taken from initHQLInfo; the row handling below relies on
		// this agreeing with the column count chosen there, since it uses it to pick the index of
		// fdIsFromDing.
		String currentLocaleCountry = null;
		if (SysLangUtil.isLangEnabled()) {
			currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
		}
		StringBuffer whereString = new StringBuffer(
				"sysCategoryMain.fdModelName=:modelname");
		hqlInfo.setParameter("modelname", modelName);

		String strOrgId = xmlContext.getParameter("orgId");
		// Without an explicit orgId, the current user's auth area is used, and the resolved value
		// is also written into each node's expand string.
		if(StringUtil.isNull(strOrgId)) {
			strOrgId = UserUtil.getKMSSUser().getAuthAreaId();
		}
		
		// Area isolation is switched on only when there is an org id, the module has areas enabled
		// and isolation is on globally. The checks travel as HQLInfo check parameters, not as
		// where clauses.
		if (StringUtil.isNotNull(strOrgId)
				&& SysAuthAreaUtils.isAreaEnabled(modelName)
				&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
			// 添加区域条件
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
					SysAuthConstant.AreaCheck.YES);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
					"category");
		}
		
		// An empty categoryId lists the top-level categories of the model; otherwise only the
		// direct children of that category are listed.
		if (StringUtil.isNull(categoryId)) {
			whereString.append(" and sysCategoryMain.hbmParent is null");
		} else {
			whereString.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
			hqlInfo.setParameter("categoryId", categoryId);
		}
	
		hqlInfo.setWhereBlock(whereString.toString());
		if(logger.isDebugEnabled()){
			logger.debug("搜索类别信息："+whereString.toString());
		}
		List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < categoriesList.size(); i++) {

			// The same checker is reused for every row: checkAuth is called with the row's id
			// before isShowInfo and isShowValue are read for that row.
			Object[] info = (Object[]) categoriesList.get(i);
			sysCatetoryTreeAuthCheck.checkAuth(info[1].toString());
			if (sysCatetoryTreeAuthCheck.isShowInfo()) {
				Map<String, Object> node = new HashMap<String, Object>();
				boolean isDingCategory = false;//是否钉钉类别
				// With a language active, info[2] is the localized name, falling back to fdName at
				// info[0] when empty, and info[3] is fdIsFromDing. Without a language,
				// fdIsFromDing sits at info[2]. Only the string "1" marks a Ding category.
				if (StringUtil.isNotNull(currentLocaleCountry)) {
					String value = (String) info[2];
					if (StringUtil.isNull(value))
						value = (String) info[0];
					node.put("text", value);
					if(info.length == 4){
						if(info[3] != null){
							String fdIsFromDing = (String) info[3];
							if (StringUtils.isNotBlank(fdIsFromDing) && "1".equals(fdIsFromDing)) {
								isDingCategory = true;
							}
						}
					}
				} else {
					node.put("text", info[0]);
					if(info.length == 3){
						if(info[2] != null){
							String fdIsFromDing = (String) info[2];
							if (StringUtils.isNotBlank(fdIsFromDing) && "1".equals(fdIsFromDing)) {
								isDingCategory = true;
							}
						}
					}
				}

				List childrens = new ArrayList();
				// 是否加载分类类别
				if ("1".equals(isLoadChildren)) {
					childrens = listChildren(xmlContext,(String) info[1]);
					if(!ArrayUtil.isEmpty(childrens)){
						node.put("hasChildren", "1");
					}
				}

				// A node gets an expand link when its value may be selected or, with
				// isLoadChildren set, when it has visible children; a node that is neither gets no
				// link.
				if (sysCatetoryTreeAuthCheck.isShowValue()
						|| !ArrayUtil.isEmpty(childrens)) {
					// Example: showType 0, authType A, getTemplate 0, model M and org O give
					// sysCategoryTreeService&showType=0&authType=A&getTemplate=0&modelName=M&categoryId=!{value}&orgId=O.
					// categoryId stays as the literal token !{value}, not this node's id.
					String beanName = "sysCategoryTreeService" + "&showType="
							+ showType + "&authType="
							+ sysCatetoryTreeAuthCheck.getAuthType()
							+ "&getTemplate=" + isGetTemplate + "&modelName="
							+ modelName + "&categoryId=!{value}&orgId="
							+ strOrgId;
					if (StringUtil.isNotNull(extendPara))
						beanName += "&extendPara=" + extendPara;
					// Cloud requests get a full treexml URL with the app name added; other
					// requests get the bean string alone.
					if (xmlContext.isCloud()) {
						beanName = "/data/sys-common/treexml?s_bean=" + beanName;
						node.put("url", CloudPortalUtil.addAppNameInUri(beanName));
					} else {
						node.put("beanName", beanName);
					}
				}

				// 给前台点击提示
				if (!sysCatetoryTreeAuthCheck.isShowValue()
						|| "1".equals(isGetTemplate)) {
					// 没有可用value
					node.put("isShowCheckBox", "0");
					node.put("href", "");
				}

				// value carries the category id and is set on every node, even those whose
				// checkbox is hidden above.
				node.put("value", info[1]);
				node.put("nodeType", "CATEGORY");
				node.put("isDingCategory", isDingCategory);
				rtnList.add(node);
					
			}
		}
		
		// Templates are added after the categories, and only below a chosen category: at the root,
		// or with getTemplate "0", none are listed. The module's data bean is fetched by its
		// configured name and called with getType category and the checker's check type.
		if (!"0".equals(isGetTemplate) && StringUtil.isNotNull(categoryId)) { // 显示模板
			SysConfigs cateConfig = SysConfigs.getInstance();
			if (cateConfig.getCategoryMngs().containsKey(modelName)) {
				SysCfgCategoryMng category = (SysCfgCategoryMng) cateConfig
						.getCategoryMngs().get(modelName);
				String serviceName = category.getServiceName();
				IXMLDataBean baseService = (IXMLDataBean) applicationContext
						.getBean(serviceName);
				RequestContext rContext = new RequestContext();
				rContext.setParameter("modelName", modelName);
				rContext.setParameter("categoryId", categoryId);
				rContext.setParameter("getType", "category");
				rContext.setParameter("checkAuth",
						sysCatetoryTreeAuthCheck.getCheckType());
				rContext.setParameter("extendPara", extendPara);
				rContext.setParameter("fdTempKey", fdTempKey);
				List templateList = baseService.getDataList(rContext);
				rtnList.addAll(templateList);
			}
		}
		
		return rtnList;
	}
	
	/**
	 * Performs the same lookup as the template step of getDataList, returning an empty list when
	 * the model has no category configuration.
	 */
	private List listTemplate(String modelName, String categoryId,
			String fdTempKey, String extendPara,
			SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck) throws Exception {

		SysConfigs cateConfig = SysConfigs.getInstance();
		List templates = new ArrayList();
		if (cateConfig.getCategoryMngs().containsKey(modelName)) {
			SysCfgCategoryMng category = (SysCfgCategoryMng) cateConfig
					.getCategoryMngs().get(modelName);
			String serviceName = category.getServiceName();
			IXMLDataBean baseService = (IXMLDataBean) applicationContext
					.getBean(serviceName);
			RequestContext rContext = new RequestContext();
			rContext.setParameter("modelName", modelName);
			rContext.setParameter("categoryId", categoryId);
			rContext.setParameter("getType", "category");
			rContext.setParameter("checkAuth",
					sysCatetoryTreeAuthCheck.getCheckType());
			rContext.setParameter("extendPara", extendPara);
			rContext.setParameter("fdTempKey", fdTempKey);
			List templateList = baseService.getDataList(rContext);
			templates.addAll(templateList);
		}
		return templates;
	}

	/**
	 * Builds a fresh request that carries only the model, template, display and extension
	 * settings, plus parentId as categoryId, and returns getDataList's nodes for that level.
	 */
	private List listChildren(RequestContext xmlContext, String parentId)
			throws Exception {

		String modelName = xmlContext.getParameter("modelName");
		String isGetTemplate = xmlContext.getParameter("getTemplate");
		String showType = xmlContext.getParameter("showType");
		String extendPara = xmlContext.getParameter("extendPara");
		String fdTempKey = xmlContext.getParameter("fdTempKey");

		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("categoryId", parentId);
		requestContext.setParameter("modelName", modelName);
		requestContext.setParameter("getTemplate", isGetTemplate);
		requestContext.setParameter("showType", showType);
		requestContext.setParameter("extendPara", extendPara);
		requestContext.setParameter("fdTempKey", fdTempKey);
		List<Map<String, Object>> dataList = getDataList(requestContext);
		return dataList;
	}

	/**
	 * Example: with country suffix X and alias t, the select block is t.fdName, t.fdId,t.fdNameX;
	 * without a language, only the first two columns are selected. Ordering is always by
	 * t.fdOrder, then t.fdId.
	 */
	private void initHQLInfo(HQLInfo hqlInfo, String tableName) {
		String currentLocaleCountry = null;
		String selectBlock_lang = "";
		if (SysLangUtil.isLangEnabled()) {
			currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
		}
		if (StringUtil.isNotNull(currentLocaleCountry)) {
			selectBlock_lang += "," + tableName + ".fdName" + currentLocaleCountry;
		}

		hqlInfo.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId" + selectBlock_lang);
		hqlInfo.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdId");
	}

	/**
	 * Appends a name match to whereString, joined with "and" when it already holds a condition.
	 * Example: searchWord fin gives the parameter %fin%. It is matched against fdName and, when
	 * the model has a localized name field, against that field too, inside one parenthesised "or".
	 */
	private void buildSearchString(HQLInfo hqlInfo, StringBuffer whereString, String modelName, String searchWord) {
		String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
		String tableName = ModelUtil.getModelTableName(modelName);
		String whereBlock_lang = "";
		if (StringUtil.isNotNull(langFieldName)) {
			whereBlock_lang = (" or " + tableName + "." + langFieldName + " like :searchText");
		}
		if (whereString.length() > 0) {
			whereString.append(" and ");
		}
		whereString.append(" (" + tableName + ".fdName like :searchText" + whereBlock_lang + ")");
		hqlInfo.setParameter("searchText", "%" + searchWord + "%");
	}
	
	/**
	 * Returns a flat list of matches across the whole model, not limited to any parent. Categories
	 * are searched only when canSelectCategory is "true"; templates only when getTemplate is not
	 * "0" and the model has a category configuration.
	 */
	private List<Map<String, Object>> getSearchData(RequestContext request) throws Exception {
		String searchWord = request.getParameter("searchWord");
		String canSelectCategory = request.getParameter("canSelectCategory");
		String modelName = request.getParameter("modelName");
		String isGetTemplate = request.getParameter("getTemplate");
		String showType = request.getParameter("showType");
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(request
                .getParameter("authType"));
		sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");

		if (StringUtil.isNull(isGetTemplate))
			isGetTemplate = "0";
		if (StringUtil.isNull(showType))
			showType = "0";

		HQLInfo hqlInfo = new HQLInfo();
		initHQLInfo(hqlInfo, "sysCategoryMain");
		StringBuffer whereString = new StringBuffer("sysCategoryMain.fdModelName=:modelname");
		hqlInfo.setParameter("modelname", modelName);

		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		if ("true".equals(canSelectCategory)) {
			// The table name comes from the category model class, while the fdModelName condition
			// above keeps the match to the requested module.
			buildSearchString(hqlInfo, whereString, SysCategoryMain.class.getCanonicalName(), searchWord);
			hqlInfo.setWhereBlock(whereString.toString());
			List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
			for (int i = 0; i < categoriesList.size(); i++) {
				Object[] info = (Object[]) categoriesList.get(i);
				sysCatetoryTreeAuthCheck.checkAuth(info[1].toString());
				if (sysCatetoryTreeAuthCheck.isShowInfo()) {
					rtnList.add(buildMap(info, "CATEGORY"));
				}
			}
		}
		
		// The template query starts from a new HQLInfo and an empty where clause, so the
		// model-name filter and parameter of the category query do not carry over. Its service is
		// the model's service bean from the data dictionary.
		if (!"0".equals(isGetTemplate)) {	// 查找模板
			SysConfigs cateConfig = SysConfigs.getInstance();
			if (cateConfig.getCategoryMngs().containsKey(modelName)) {
				SysDictModel templateModel = SysDataDict.getInstance().getModel(modelName);
				IBaseService service = (IBaseService) SpringBeanUtil.getBean(templateModel.getServiceBean());
				String tableName = ModelUtil.getModelTableName(modelName);
				hqlInfo = new HQLInfo();
				initHQLInfo(hqlInfo, tableName);
				whereString = new StringBuffer();
				buildSearchString(hqlInfo, whereString, modelName, searchWord);
				hqlInfo.setWhereBlock(whereString.toString());
				List<Object[]> list = service.findList(hqlInfo);
				for (int i = 0; i < list.size(); i++) {
					Object[] objs = list.get(i);
					rtnList.add(buildMap(objs, "TEMPLATE"));
				}
				return rtnList;
			}
		}
		return rtnList;
	}
	
	/**
	 * A three-column row carries the localized name at index 2, used unless empty; a two-column
	 * row uses fdName. The id at index 1 becomes value.
	 */
	private Map<String, Object> buildMap(Object[] objs, String nodeType) {
		Map<String, Object> node = new HashMap<String, Object>();
		if (objs.length == 3) {
			String value = (String) objs[2];
			if (StringUtil.isNull(value))
				value = (String) objs[0];
			node.put("text", value);
		} else {
			node.put("text", objs[0]);
		}
		node.put("value", objs[1]);
		node.put("nodeType", nodeType);
		return node;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}
	
	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}
	
}
