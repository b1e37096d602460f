/*
 * Answers a module's tree request with one Object[] per part. Index 0 holds record ids plus the
 * ids from their docCategory hierarchy, index 1 does the same for docProperties, and index 2,
 * present only when searchKey is given, holds strings of the form id:name:path. getDataList
 * resolves the module's service bean from the data dictionary and passes it to each helper. Each
 * helper builds an HQLInfo against the module's table and flattens the [id, hierarchyId] rows into
 * distinct ids with all their ancestors. A missing model name, dictionary entry or service bean
 * name yields an empty list. Spring must call setApplicationContext first.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.category.service.SysCategoryAuthPlugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysCategoryAuthTreeService implements IXMLDataBean,
		ApplicationContextAware {
	private static final Logger logger = LoggerFactory
			.getLogger(SysCategoryAuthTreeService.class);
	
	/**
	 * Set by Spring; used to resolve the service bean named in the data dictionary.
	 */
	protected ApplicationContext applicationContext;

	@Override
	public List<Object[]> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Object[]> rtn = new ArrayList<Object[]>();

		// 数据模型，例如com.selnotix.kmss.km.doc.model.KmDocKnowledge
		String modelName = requestInfo.getParameter("modelName");
		// 是否过滤权限
		String isAuth = requestInfo.getParameter("isAuth");

		// Each early return hands back an empty list, so callers then see no parts at all rather
		// than empty arrays.
		if (StringUtil.isNull(modelName)) {
			logger.error("参数 'modelName' 不能为空！");
			return rtn;
		}

		// 数据字典
		SysDataDict sysDataDict = new SysDataDict();

		SysDictModel sysDictModel = sysDataDict.getModel(modelName);

		if (sysDictModel == null) {
			logger.error(
					new StringBuilder("数据字典 [").append(modelName).append(
							"] 没有配置！").toString());
			return rtn;
		}

		// Service Bean
		String beanName = sysDictModel.getServiceBean();
		if (StringUtil.isNull(beanName)) {
			logger.error(new StringBuilder("数据字典 [").append(modelName)
					.append("] 参数 'serviceBean' 配置不能为空！").toString());
			return rtn;
		}

		// Service
		IBaseService baseService = (IBaseService) this.applicationContext
				.getBean(beanName);
		if (baseService == null) {
			logger.error(new StringBuilder("数据字典 [").append(modelName)
					.append("] 参数 'serviceBean' 配置不正确！").toString());
			return rtn;
		}

		// 目录树Id
		String categoryId = requestInfo.getParameter("categoryId");
		// 目录权限
		rtn.add(getCategoryAuthIds(requestInfo, baseService, modelName,
				categoryId, isAuth));

		// 属性树Id
		String propertyId = requestInfo.getParameter("propertyId");
		// 属性权限
		rtn.add(getPropertyAuthIds(baseService, modelName, propertyId));

		// 搜索参数
		String searchId = requestInfo.getParameter("searchKey");
		// 搜索参数是否有值
		if (StringUtil.isNotNull(searchId)) {
			// The key arrives URL-encoded and is decoded as UTF-8 before it is used in the LIKE
			// pattern.
			searchId = URLDecoder.decode(searchId, "UTF-8");
			rtn.add(getSearchCategories(requestInfo, baseService, modelName,
					searchId));
		}
		// The category and property parts are always added, so on success the list holds two or
		// three arrays in fixed positions.
		return rtn;
	}

	protected Object[] getCategoryAuthIds(RequestContext requestInfo,
			IBaseService baseService, String modelName, String categoryId,
			String isAuth) throws Exception {
		// 查询数据库的HQL信息对象
		HQLInfo hqlInfo = new HQLInfo();

		// Permission parameters are skipped only when isAuth is exactly "false"; null or any other
		// value keeps them.
		if (!"false".equals(isAuth)) {
			// 权限过滤参数
			if (hqlInfo.getCheckParam(
					SysAuthConstant.CheckType.AllCheck) == null) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
						SysAuthConstant.AllCheck.DEFAULT);
			}
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
					"category");
		}

		String modelTableName = ModelUtil.getModelTableName(modelName);
		hqlInfo.setSelectBlock(
				modelTableName + ".fdId, " + modelTableName + ".docCategory.fdHierarchyId");

		// 加上目录过滤条件
		if (StringUtil.isNotNull(categoryId)) {
			// Without a categoryId, every record of the module is read, narrowed only by the
			// permission parameters and the plugin filter.
			hqlInfo.setWhereBlock(
					modelTableName + ".docCategory.fdId = :categoryId");
			hqlInfo.setParameter("categoryId", categoryId);
		}

		// The module's auth plugin may add further conditions to the query.
		SysCategoryAuthPlugin.getFilter(modelName).hqlFilter(requestInfo,
				hqlInfo);

		List results = baseService.findValue(hqlInfo);
		// No rows gives an empty array, not null.
		if (results.isEmpty()) {
			return new Object[0];
		}
		List<String> authIds = new ArrayList<String>();
		// Distinct ids in first-seen order: each record id, then each segment of its category's
		// hierarchy id.
		for (int i = 0; i < results.size(); i++) {
			Object[] obj = (Object[]) results.get(i);
			String id = obj[0].toString();
			if (StringUtil.isNotNull(id) && !authIds.contains(id)) {
				authIds.add(id);
			}

			String hid = obj[1].toString();
			convertHierarchyId2Ids(hid, authIds);
		}
		return authIds.toArray();
	}

	protected Object[] getSearchCategories(RequestContext requestInfo,
			IBaseService baseService, String modelName,
			String searchKey) throws Exception {
		// 查询数据库的HQL信息对象
		HQLInfo hqlInfo = new HQLInfo();

		// 权限过滤参数
		if (hqlInfo.getCheckParam(
				SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
				"category");

		String modelTableName = ModelUtil.getModelTableName(modelName);
		hqlInfo.setSelectBlock(modelTableName + ".fdId, "
				+ modelTableName + ".docCategory.fdHierarchyId,"
				+ modelTableName + ".fdName ");

		// The key is wrapped in % on both sides, so any name containing it matches.
		if (StringUtil.isNotNull(searchKey)) {
			hqlInfo.setWhereBlock(
					modelTableName + ".fdName like :fdName");
			hqlInfo.setParameter("fdName", "%" + searchKey + "%");
		}

		SysCategoryAuthPlugin.getFilter(modelName).hqlFilter(requestInfo,
				hqlInfo);

		List results = baseService.findValue(hqlInfo);
		List<String> resList = new ArrayList<String>();

		if (results.isEmpty()) {
			return new Object[0];
		}
		// Each row is [id, category hierarchy id, name]. For example, a row with id 7, name Report
		// and hierarchy x1x2x, whose categories are named A and B, becomes "7:Report:A/B".
		for (int i = 0; i < results.size(); i++) {
			Object[] s = (Object[]) results.get(i);
			String fdHierarchyId = s[1].toString();
			String fdHierarchyName = getHierarchyName(baseService, modelName,
					fdHierarchyId);
			resList.add(s[0] + ":" + s[2] + ":" + fdHierarchyName);
		}
		return resList.toArray();
	}

	/**
	 * Resolves a display name for an id in up to three lookups. It first tries the module record
	 * with that fdId. Through the recursive call with isNext true, it then tries a category
	 * referenced by some record's docCategory, and finally SysCategoryMain directly. It returns
	 * "--" when all three find nothing.
	 */
	protected String getCategoryName(IBaseService baseService, String modelName,
			String fdId, boolean isNext) throws Exception {
		HQLInfo hqlInfo = null;
		String modelTableName = ModelUtil.getModelTableName(modelName);
		if (!isNext) {
			hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(modelTableName + ".fdName ");
			hqlInfo.setWhereBlock(modelTableName +".fdId = :fdId");
			hqlInfo.setParameter("fdId", fdId);
			List results = baseService.findValue(hqlInfo);
			if (results != null && results.size() > 0) {
				return results.get(0).toString();
			}
			return getCategoryName(baseService, modelName, fdId, true);
		} else {
			hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(
					modelTableName + ".docCategory.fdName ");
			hqlInfo.setWhereBlock(
					modelTableName + ".docCategory.fdId = :fdId");
			hqlInfo.setParameter("fdId", fdId);
			List results = baseService.findValue(hqlInfo);
			if (results != null && results.size() > 0) {
				return results.get(0).toString();
			}

			hqlInfo = new HQLInfo();
			// setModelName points this query at SysCategoryMain even though it runs through the
			// module's service.
			hqlInfo.setModelName(
					"com.selnotix.kmss.sys.category.model.SysCategoryMain");
			hqlInfo.setSelectBlock("sysCategoryMain.fdName");
			hqlInfo.setWhereBlock("sysCategoryMain.fdId=:fdId");
			hqlInfo.setParameter("fdId", fdId);
			results = baseService.findValue(hqlInfo);
			if (results != null && results.size() > 0) {
				return results.get(0).toString();
			}
		}
		return "--";

	}

	/**
	 * Joins the names of the non-empty segments with "/". For "x1x2x", split gives "", "1", "2",
	 * so the result is name(1)/name(2) and the leading empty segment adds nothing.
	 */
	protected String getHierarchyName(IBaseService baseService, String modelName,
			String hierarchyId) throws Exception {
		String retunValue = "";
		if (StringUtil.isNotNull(hierarchyId)) {
			String[] ids = hierarchyId.split("x");
			for (int j = 0; j < ids.length; j++) {
				if (StringUtil.isNotNull(ids[j])) {
					retunValue += getCategoryName(baseService, modelName,
							ids[j], false);
					// The separator follows every non-empty segment except the last array element.
					if (j != ids.length - 1) {
						retunValue += "/";
					}
				}
			}
			return retunValue;
		}
		return retunValue;
	}

	protected Object[] getPropertyAuthIds(IBaseService baseService, String modelName,
			String propertyId) throws Exception {
		// 查询数据库的HQL信息对象
		HQLInfo hqlInfo = new HQLInfo();

		// 权限过滤参数
		if (hqlInfo.getCheckParam(
				SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
				"category");

		String modelTableName = ModelUtil.getModelTableName(modelName);
		hqlInfo.setSelectBlock(
				modelTableName + ".fdId, " + modelTableName + ".docProperties.fdHierarchyId");

		// 加上属性过滤条件
		if (StringUtil.isNotNull(propertyId)) {
			// Without a propertyId, the query reads all records of the module that pass the
			// permission parameters.
			hqlInfo.setWhereBlock(
					modelTableName + ".docProperties.fdId = :propertyId");
			hqlInfo.setParameter("propertyId", propertyId);
		}

		List results = baseService.findValue(hqlInfo);
		if (results.isEmpty()) {
			return new Object[0];
		}
		List<String> authIds = new ArrayList<String>();
		// Flattens rows exactly as getCategoryAuthIds does, but using the property hierarchy id.
		for (int i = 0; i < results.size(); i++) {
			Object[] obj = (Object[]) results.get(i);
			String id = obj[0].toString();
			if (StringUtil.isNotNull(id) && !authIds.contains(id)) {
				authIds.add(id);
			}

			String hid = obj[1].toString();
			convertHierarchyId2Ids(hid, authIds);
		}
		return authIds.toArray();
	}

	/**
	 * Appends each non-empty "x"-separated segment of the hierarchy id that is not yet in authIds;
	 * null or empty input adds nothing.
	 */
	private void convertHierarchyId2Ids(String hierarchyId,
			List<String> authIds) {
		if (StringUtil.isNotNull(hierarchyId)) {
			String[] ids = hierarchyId.split("x");
			for (int j = 0; j < ids.length; j++) {
				if (StringUtil.isNotNull(ids[j])
						&& !authIds.contains(ids[j])) {
					authIds.add(ids[j]);
				}
			}
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
}
