/*
 * Collects the ids a user may reach in a module's category tree and returns each as a map with the
 * single key "v". getDataList resolves the module's service bean from the data dictionary and
 * gathers [id, hierarchyId] rows from permitted categories. When getTemplate asks for it, rows
 * from editable template records are added too. It merges all rows into an ordered list without
 * duplicates and, unless nohierarchyId is "true", adds every ancestor named in each hierarchy id.
 * A missing model name, dictionary entry or service bean name yields an empty list. Spring must
 * call setApplicationContext before getDataList.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.category.service.SysCategoryAuthPlugin;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 目录列表的权限过滤（主方法：getDataList()）
 */
public class SysCategoryAuthListService implements IXMLDataBean,
		ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(SysCategoryAuthListService.class);
	
	/**
	 * Set by Spring; used to look up the module's service bean by the name configured in the data
	 * dictionary.
	 */
	protected ApplicationContext applicationContext;

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String modelName = requestInfo.getParameter("modelName");

		// An empty list is returned both when modelName is missing and when isAdminRole reports
		// true for the model.
		if (StringUtil.isNull(modelName) || CategoryUtil.isAdminRole(modelName)) {
			return new ArrayList();
		}

		// 数据字典
		SysDataDict sysDataDict = new SysDataDict();

		SysDictModel sysDictModel = sysDataDict.getModel(modelName);

		if (sysDictModel == null) {
			logger.error(
					new StringBuilder("数据字典 [").append(modelName).append(
							"] 没有配置！").toString());
			return new ArrayList();
		}

		// Service Bean
		String beanName = sysDictModel.getServiceBean();
		if (StringUtil.isNull(beanName)) {
			logger.error(new StringBuilder("数据字典 [").append(modelName)
					.append("] 参数 'serviceBean' 配置不能为空！").toString());
			return new ArrayList();
		}

		// Service
		IBaseService baseService = (IBaseService) this.applicationContext
				.getBean(beanName);
		if (baseService == null) {
			logger.error(new StringBuilder("数据字典 [").append(modelName)
					.append("] 参数 'serviceBean' 配置不正确！").toString());
			return new ArrayList();
		}

		// 是否获取模板
		String isGetTemplate = requestInfo.getParameter("getTemplate");
		// 排除对批量节点数据的处理
		String nohierarchyId = requestInfo.getParameter("nohierarchyId");

		List results = new ArrayList();

		// 查找可读的目录列表数据
		results.addAll(getCategoryAuthIds(modelName, requestInfo));

		// 查找可编辑的模板数据
		if (StringUtil.isNotNull(isGetTemplate) && !"0".equals(isGetTemplate)) {
			results.addAll(getTemplateCategoryAuthIds(requestInfo, baseService,
					modelName));
		}

		List<String> authIds = new ArrayList<String>();
		// Each row is [id, hierarchyId]. The list keeps first-seen order, and the contains check
		// drops repeats, which also collapses the duplicate rows that getCategoryAuthIds can
		// produce.
		for (int i = 0; i < results.size(); i++) {
			Object[] obj = (Object[]) results.get(i);
			String id = obj[0].toString();
			if (StringUtil.isNotNull(id) && !authIds.contains(id)) {
				authIds.add(id);
			}
			// 按分类批量新增模板或权限的不需要
			if (StringUtil.isNull(nohierarchyId)
					|| !"true".equals(nohierarchyId)) {
				String hid = obj[1].toString();
				convertHierarchyId2Ids(hid, authIds);
			}
		}
		List rtnVal = new ArrayList();
		Map<String, String> node;
		for (String authId : authIds) {
			node = new HashMap<String, String>();
			node.put("v", authId);
			rtnVal.add(node);
		}

		return rtnVal;
	}

	/**
	 * 目录列表可读数据
	 */
	protected List getCategoryAuthIds(String modelName,
			RequestContext requestInfo) throws Exception {
		// 查询数据库的HQL信息对象
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(
				"sysCategoryMain.fdId, sysCategoryMain.fdHierarchyId");
		hqlInfo.setOrderBy("sysCategoryMain.fdOrder,sysCategoryMain.fdId");
		StringBuffer whereString = new StringBuffer(
				"sysCategoryMain.fdModelName=:modelname");
		hqlInfo.setParameter("modelname", modelName);

		// 权限过滤参数
		if (hqlInfo.getCheckParam(
				SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
				"category");
		hqlInfo.setWhereBlock(whereString.toString());
		//只获取有用的分类
		List results = ((IBaseService) SpringBeanUtil
				.getBean("sysCategoryMainService")).findValue(hqlInfo);


		// The same HQLInfo is reused with AllCheck set to NO to fetch the categories used to build
		// the tree. Meanwhile results keeps the rows that passed the default check.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		//分类树
		List resultsAll = ((IBaseService) SpringBeanUtil
				.getBean("sysCategoryMainService")).findValue(hqlInfo);


		// 通过权限验证数据
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = null;
		// A getReadCate value of "true" checks with mode "02"; anything else uses "01".
		String isGetReadCate = requestInfo.getParameter("getReadCate");
		if (StringUtil.isNotNull(isGetReadCate)
				&& "true".equals(isGetReadCate)) {
			// 查询权限范围的目录
			sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck("02");
		} else {
			sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck("01");
		}
		sysCatetoryTreeAuthCheck
				.setFilterUrl("sys_category_main/sysCategoryMain.do");
		
		List rtnList = new ArrayList();
		//只获取有用的分类
		for (int i = 0; i < results.size(); i++) {
			Object[] info = (Object[]) results.get(i);
			// A category is kept only when the check reports both isShowInfo and isShowValue.
			sysCatetoryTreeAuthCheck.checkAuth(info[0].toString());
			if (sysCatetoryTreeAuthCheck.isShowInfo()
					&& sysCatetoryTreeAuthCheck.isShowValue()) {
				rtnList.add(info);
			}
		}
		
		//根据有用的分类在拼分类树
		List rtmListFinal = new ArrayList();
		// Keeps each row of the full list whose hierarchy id string contains a kept category's id
		// as a substring. A row is added once per matching id, so the returned list can hold
		// repeats.
		for (int i = 0; i < resultsAll.size(); i++) {
			Object[] infoI = (Object[]) resultsAll.get(i);
			for (int k = 0; k < rtnList.size(); k++) {
			Object[] infoK = (Object[]) rtnList.get(k);
			if(infoI[1].toString().contains(infoK[0].toString())){
				rtmListFinal.add(infoI);
			}			
			}			
		}
		return rtmListFinal;
	}

	/**
	 * 模板可编辑数据
	 */
	protected List getTemplateCategoryAuthIds(RequestContext requestInfo,
			IBaseService baseService, String modelName) throws Exception {

		// 通过SysCategoryAuthPlugin进行模板过滤
		HQLInfo hqlInfo = new HQLInfo();
		// Template records are queried with SYS_EDITOR authorization and category area isolation.
		// Each record's id and its category's hierarchy id are selected, so the rows match the
		// shape getDataList expects.
		if (hqlInfo.getCheckParam(
				SysAuthConstant.CheckType.AuthCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
					SysAuthConstant.AuthCheck.SYS_EDITOR);
		}
		// 模块隔离参数
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
				"category");

		String modelTableName = ModelUtil.getModelTableName(modelName);
		hqlInfo.setSelectBlock(
				modelTableName + ".fdId, " + modelTableName + ".docCategory.fdHierarchyId");

		// The module's auth plugin may add further conditions to the HQLInfo before the query runs
		// through the module's own service.
		SysCategoryAuthPlugin.getFilter(modelName).hqlFilter(requestInfo,
				hqlInfo);

		return baseService.findValue(hqlInfo);
	}

	/**
	 * Splits a hierarchy id on "x" and appends each non-empty segment not yet present. For
	 * "x1x2x3x", split yields "", "1", "2", "3", so ids 1, 2 and 3 are added in that order.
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
