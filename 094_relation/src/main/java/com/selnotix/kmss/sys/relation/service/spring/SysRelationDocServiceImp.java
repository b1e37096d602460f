/*
 * Serves the relation-document feature in three parts. It builds the module, category and template
 * tree that a picker loads one level at a time. It runs a paged, reader-filtered UNION query over
 * the documents of several configured models. It decides whether the current user may be sent to a
 * related document, and may extend read rights to do so. Module configuration comes from plugin
 * extensions, parsed once into a static map of parent nodes with children keyed base-key, and the
 * tree, range and lookup methods all read that map. The page query needs hqlBuilder injected,
 * because each model's read filter is built as HQL and compiled to SQL.
 */
package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationAuthModel;
import com.selnotix.kmss.sys.relation.model.SysRelationDocLog;
import com.selnotix.kmss.sys.relation.model.SysRelationDocModel;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.relation.model.SysRelationStaticNew;
import com.selnotix.kmss.sys.relation.service.ISysRelationDocService;
import com.selnotix.kmss.sys.relation.util.SysRelationUtil;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.hql.internal.ast.HqlSqlWalker;
import org.hibernate.hql.internal.ast.QueryTranslatorImpl;
import org.hibernate.hql.internal.ast.tree.FromElement;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 系统关联文档Service接口实现类
 * 
 */
public class SysRelationDocServiceImp extends SysRelationMainServiceImp
		implements
			ISysRelationDocService,
			IXMLDataBean {
	private static final Log logger = LogFactory
			.getLog(SysRelationDocServiceImp.class);

	private ISysCategoryMainService sysCategoryMainService;

	/**
	 * Looks up the sysCategoryMainService bean on the first call and keeps it in the field, so
	 * later calls skip the Spring lookup; addCategoryAndTemplate uses it for global-category
	 * queries.
	 */
	public IBaseService getSysCategoryMainServiceImp() {
		if (sysCategoryMainService == null) {
			sysCategoryMainService = (ISysCategoryMainService) SpringBeanUtil
					.getBean("sysCategoryMainService");
		}
		return sysCategoryMainService;
	}

	/**
	 * Builds the reader-checked HQL in getAuthWhereBlock, so it must be set through setHqlBuilder
	 * before buildBasePage is used.
	 */
	protected IHQLBuilder hqlBuilder = null;

	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}

	/**
	 * 将范围选择转换成模块配置中的格式
	 * 
	 * @param modelRangeArray
	 * @return
	 */
	@Override
	public Map transportArrayToMap(String[] modelRangeArray) {
		// 最终返回的配置信息
		Map modelMap = new HashMap();
		// 模块配置信息
		Map cfgMap = getRelevanceCfg();
		// Collects the distinct top-level module keys named by the selections; keys with no entry
		// in the config map are dropped without notice.
		Set baseSet = new HashSet();
		getBaseSetByModelRangeArray(modelRangeArray, baseSet);

		for (Object object : baseSet) {
			if (cfgMap.containsKey(object)) {
				modelMap.put(object, cfgMap.get(object));
			}
		}

		return modelMap;
	}

	/**
	 * 根据选择的模块，找出所需父节点集合
	 * 
	 * @param modelRangeArray
	 * @param baseSet
	 */
	private void getBaseSetByModelRangeArray(String[] modelRangeArray,
			Set<String> baseSet) {
		// Each entry is reduced to its top-level key: 'a-b|123' keeps 'a-b' before the pipe and
		// then 'a' before the dash, and 'a|a' gives 'a'. An entry with no pipe is added whole,
		// even if it contains a dash.
		for (int i = 0; i < modelRangeArray.length; i++) {
			String modelValue = modelRangeArray[i];
			int startIndex = modelValue.indexOf("|");
			if (startIndex != -1) {
				String base = modelValue.substring(0, startIndex);
				if (base.contains("-")) {
					int index = base.indexOf("-");
					base = base.substring(0, index);
				}
				baseSet.add(base);
			} else {
				baseSet.add(modelValue);
			}
		}
	}

	/**
	 * 配置信息
	 */
	private static Map relevanceCfg = null;

	/**
	 * 获取关联模块在模块配置中的配置项
	 * 
	 */
	@Override
	public Map getRelevanceCfg() {
		// Because the field is static, the map parsed on the first call is reused by every later
		// call and every instance.
		if (relevanceCfg == null) {
			relevanceCfg = getRelevanceNode();
		}
		return relevanceCfg;
	}

	/**
	 * 获取前端需要的数据格式
	 * 
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// Returns tree nodes as maps with text, value and optional isAutoFetch and isShowCheckBox
		// flags; value always has the form key|id.
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		Map relevanceDefs = getRelevanceCfg();
		// An empty fdValue means the root level is requested: one node per top-level config entry.
		String fdValue = requestInfo.getParameter("fdValue");
		// 如果没有配置信息,获取到一级目录
		if (StringUtil.isNull(fdValue)) {
			Iterator iterator = relevanceDefs.values().iterator();
			while (iterator.hasNext()) {
				SysRelationDocModel obj = (SysRelationDocModel) iterator.next();
				String messageKey = obj.getModuleMessageKey();
				String mesg = ResourceUtil.getString(messageKey);
				// Flag rules: a node with no template model and no children gets isAutoFetch=0; a
				// template class that is a simple-category or template model gets
				// isShowCheckBox=true; a template class of any other type gets isAutoFetch=0; a
				// node with children only gets isShowCheckBox=true.
				Map<String, String> moduleMap = new HashMap<String, String>();
				moduleMap.put("text", mesg);
				// Root values repeat the key on both sides of the pipe, which the branch below
				// reads as the module node itself being clicked.
				moduleMap.put("value", obj.getKey() + "|" + obj.getKey());
				// 若无下级，则不显示展示按钮
				if (StringUtil.isNull(obj.getTemplateModelName())
						&& obj.getChildrenList().isEmpty()) {
					moduleMap.put("isAutoFetch", "0");// 不构建子节点
				} else if (StringUtil.isNotNull(obj.getTemplateModelName())) {
					// 判断对应是否为维护模板形式的模块
					Class clz = ClassUtils.forName(obj.getTemplateModelName());
					// If the template class cannot be loaded, the exception from
					// ClassUtils.forName propagates out of getDataList.
					if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)
							|| IBaseTemplateModel.class.isAssignableFrom(clz)) {
						moduleMap.put("isShowCheckBox", "true");// 显示勾选框
					} else {
						moduleMap.put("isAutoFetch", "0");// 不构建子节点
					}
				} else {
					moduleMap.put("isShowCheckBox", "true");// 显示勾选框
				}
				rtnList.add(moduleMap);
			}
			return rtnList;
		}
		// 配置信息采用   base-key|categoryId/docId 这种格式   base即父模型名称，key为本身的模型名称
		String[] vals = fdValue.split("\\|");
		// Expects a pipe in fdValue, so that 'a-b|123' yields fdKey 'a-b' and categoryId '123'.
		String fdKey = vals[0];
		String categoryId = vals[1];
		// 两段相同表示点击的是模块节点本身，不同则表示点击的是某个分类
		if (!fdKey.equals(categoryId)) {
			// A category id was clicked, so list that category's child categories and templates
			// under the node resolved from fdKey.
			addCategoryAndTemplate(getCfgNodeByKey(fdKey, relevanceDefs),
					rtnList, categoryId);
		} else {
			// 渲染第一层级节点
			if (relevanceDefs.containsKey(fdKey)) {
				// A top-level module was clicked: its children, if any, are the whole answer;
				// otherwise the module's own root categories are listed.
				SysRelationDocModel parentRel = (SysRelationDocModel) relevanceDefs
						.get(fdKey);
				List<SysRelationDocModel> relList = parentRel.getChildrenList();
				if (!ArrayUtil.isEmpty(relList)) {
					// 如果有子节点的话，就渲染子节点
					for (int i = 0; i < relList.size(); i++) {
						SysRelationDocModel obj = relList.get(i);
						rtnList.add(buildNode(obj));
					}
					return rtnList;
				} else {
					// 没有子节点时，渲染分类和模板
					addCategoryAndTemplate(parentRel, rtnList, "");
				}
			} else {
				// The key is not in the top-level map, as for a child value 'a-b|a-b', so it is
				// resolved through the parent's children and root categories are listed.
				addCategoryAndTemplate(getCfgNodeByKey(fdKey, relevanceDefs),
						rtnList, "");
			}
		}
		return rtnList;
	}

	/**
	 * Builds one node for a child config entry, using the same value format and the same leaf and
	 * checkbox rules as the root level in getDataList.
	 */
	private Map<String, String> buildNode(SysRelationDocModel obj)
			throws Exception {
		Map<String, String> moduleMap = new HashMap<String, String>();
		String messageKey = obj.getModuleMessageKey();
		String mesg = ResourceUtil.getString(messageKey);
		moduleMap.put("text", mesg);
		// 传入的参数是   base-key|key
		moduleMap.put("value", obj.getKey() + "|" + obj.getKey());
		// 若无下级，则不显示展示按钮
		if (StringUtil.isNull(obj.getTemplateModelName())
				&& obj.getChildrenList().isEmpty()) {
			moduleMap.put("isAutoFetch", "0");// 不构建子节点
		} else if (StringUtil.isNotNull(obj.getTemplateModelName())) {
			// 判断对应是否为维护模板形式的模块
			Class clz = ClassUtils.forName(obj.getTemplateModelName());
			if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)
					|| IBaseTemplateModel.class.isAssignableFrom(clz)) {
				moduleMap.put("isShowCheckBox", "true");// 显示勾选框
			} else {
				// 如果不属于维护模板形式的模块，但是有templateModelName，也不构建子节点
				moduleMap.put("isAutoFetch", "0");// 不构建子节点
			}
		} else {
			// 有子节点
			moduleMap.put("isShowCheckBox", "true");// 显示勾选框
		}
		return moduleMap;
	}

	/*
	 * 构建分类和模板信息
	 * 
	 * @param relevanceNode 模块配置节点
	 * 
	 * @param rtnList
	 * 
	 * @param categoryId
	 */
	private void addCategoryAndTemplate(SysRelationDocModel relevanceNode,
			List<Map<String, String>> rtnList, String categoryId)
			throws Exception {
		// Only nodes with a template model produce entries. The simple-category check runs first,
		// so a class that also implements the template interface takes the simple path.
		if (StringUtil.isNotNull(relevanceNode.getTemplateModelName())) {
			if (isSimpleCategory(relevanceNode.getTemplateModelName())) {
				// 说明维护方式是简单分类
				addSimpleCategoryTreeInfo(rtnList, relevanceNode, categoryId,
						getRelevanceCfg());
			} else if (isGlobalCategory(relevanceNode.getTemplateModelName())) {
				// Global categories are rows of the shared category model filtered by fdModelName
				// and ordered by fdOrder; an empty categoryId selects rows with no parent,
				// otherwise the direct children of that id.
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
				StringBuffer whereString = new StringBuffer(
						"sysCategoryMain.fdModelName=:modelname");
				hqlInfo.setParameter("modelname",
						relevanceNode.getTemplateModelName());

				// 设置查询条件
				if (StringUtil.isNull(categoryId)) {
					whereString
							.append(" and sysCategoryMain.hbmParent is null");
				} else {
					whereString
							.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
					hqlInfo.setParameter("categoryId", categoryId);
				}
				hqlInfo.setWhereBlock(whereString.toString());
				if (logger.isDebugEnabled()) {
					logger.debug("搜索类别信息：" + whereString.toString());
				}
				List<?> categoriesList = getSysCategoryMainServiceImp()
						.findValue(hqlInfo);
				for (int i = 0; i < categoriesList.size(); i++) {
					SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList
							.get(i);
					Map<String, String> rtnMap = new HashMap<String, String>();
					rtnMap.put("text", sysCategoryMain.getFdName());
					// The value keeps the config key on the left, so a later click resolves the
					// same config node and takes the category branch of getDataList.
					rtnMap.put("value", relevanceNode.getKey() + "|"
							+ sysCategoryMain.getFdId());
					rtnMap.put("isShowCheckBox", "true");
					rtnList.add(rtnMap);
				}
				// 获取分类下的模板信息
				if (StringUtil.isNotNull(categoryId)) {
					SysDictModel dict = SysDataDict.getInstance().getModel(
							relevanceNode.getTemplateModelName());
					IBaseService baseService = (IBaseService) SpringBeanUtil
							.getBean(dict.getServiceBean());
					hqlInfo = new HQLInfo();
					// The template model's service comes from the data dictionary; its docCategory
					// property path, as resolved by HQLUtil, is matched against the clicked
					// category id, plus any model-specific condition.
					hqlInfo.setModelName(dict.getModelName());
					// 设置查询条件
					String whereBlock = getModelProperty(baseService,
							"docCategory") + "=:categoryId";
					hqlInfo.setParameter("categoryId", categoryId);
					whereBlock += specialConditionModelDetail(hqlInfo,
							relevanceNode.getTemplateModelName());
					hqlInfo.setWhereBlock(whereBlock);
					List<?> templateList = baseService.findList(hqlInfo);
					if (templateList != null && !templateList.isEmpty()) {
						for (int i = 0; i < templateList.size(); i++) {
							IBaseModel template = (IBaseModel) templateList
									.get(i);
							// Only rows that implement the template interface become nodes; they
							// get isAutoFetch=0, and their value carries the template id.
							if (template instanceof IBaseTemplateModel) {
								IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
								Map<String, String> rtnMap = new HashMap<String, String>();
								rtnMap.put("text", templateModel.getFdName());
								rtnMap.put("value", relevanceNode.getKey()
										+ "|" + templateModel.getFdId());
								rtnMap.put("isAutoFetch", "0");
								rtnList.add(rtnMap);
							}
						}
					}
				}
			}
		}
	}


	// 判断是否是简单分类
	private boolean isSimpleCategory(String templateModelName) {
		// Logs and returns false when the class cannot be loaded, so the node then gets neither
		// simple nor global categories.
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
			return false;
		}
	}



	// 单独对简单分类添加树形节点信息
	@SuppressWarnings("unchecked")
	private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList,
			SysRelationDocModel sysRelationDocModel, String categoryId,
			Map modelMap) throws Exception {
		// Rows from findSimpleCategoryList are arrays of name, id and hierarchy id, and each
		// becomes a node valued key|id; an empty or null result adds nothing.
		SysDictModel dict = SysDataDict.getInstance()
				.getModel(
						sysRelationDocModel.getTemplateModelName());

		List<?> list = findSimpleCategoryList(dict, categoryId, modelMap);
		if (list != null && !list.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("找到 " + list.size() + " 个简单分类");
			}
			for (int i = 0; i < list.size(); i++) {
				Object[] category = (Object[]) list.get(i);
				addSimpleCategoryToNodes(rtnList, categoryId, category,sysRelationDocModel);
			}
		} else {
			// 找不到简单分类，需直接退出
			if (logger.isDebugEnabled()) {
				logger.debug("未找到任何简单分类");
			}

		}
	}


	// 判断是否是全局分类
	private boolean isGlobalCategory(String templateModelName) {
		// Same loading rule as isSimpleCategory, but tests for the template-model interface used
		// by global categories.
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return IBaseTemplateModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
			return false;
		}
	}



	/**
	 * 获取model中的属性
	 * 
	 * @param baseService
	 * @param property
	 * @return
	 */
	private String getModelProperty(IBaseService baseService, String property) {
		// Uses the first element of HQLUtil's result for the property path on the service's model,
		// such as docCategory.
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(),
				property)[0];
	}

	/**
	 * 满足详细模块中的特殊条件
	 * 
	 * @param hql
	 * @param categoryProperty
	 * @return
	 */
	private String specialConditionModelDetail(HQLInfo hql,
			String categoryProperty) {
		// Returns an empty string for every model except one named template model, for which it
		// adds a condition that fdIsAvailable is true on the query's table alias.
		String condition = "";
		if (hql.getModelName().equalsIgnoreCase(
				"com.selnotix.kmss.km.review.model.KmReviewTemplate")) {
			condition += " and " + hql.getModelTable() + ".fdIsAvailable"
					+ "=true";
		}
		return condition;
	}

	// 添加节点数据到集合中
	private void addSimpleCategoryToNodes(List<Map<String, String>> rtnList,
			String parentId, Object[] category,SysRelationDocModel sysRelationDocModel) {
		Map<String, String> rtnMap = new HashMap<String, String>();
		// category[0] is the name and category[1] the id, matching the select order name, id,
		// hierarchy id in findSimpleCategoryList.
		rtnMap.put("text", category[0].toString());
		rtnMap.put("value", sysRelationDocModel.getKey() + "|" + category[1].toString());
		rtnList.add(rtnMap);
	}

	private List<?> findSimpleCategoryList(SysDictModel dict,
			String parentId, Map modelMap) throws Exception {

		// A parentId equal to a config key means the module node itself was clicked, so the query
		// falls back to root categories.
		if (modelMap.containsKey(parentId)) {
			parentId = "";
		}
		// A missing service bean name, or a name with no bean behind it, is logged and yields an
		// empty list, so the tree shows no categories instead of failing.
		if (StringUtil.isNull(dict.getServiceBean())) {
			logger.error("模型 '" + dict.getModelName()
					+ "' 未配置 ServiceBean !");
			return Collections.emptyList();
		}
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		if (baseService == null) {
			logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '"
					+ dict.getServiceBean() + "' 在 Spring 找不到！");
			return Collections.emptyList();
		}

		// SimpleCategoryUtil.isAdmin decides the bypass for this model; in admin mode every row is
		// returned unfiltered.
		boolean isAdmin = false;
		// 处于管理员模式时，不受权限验证
		if (SimpleCategoryUtil.isAdmin(baseService.getModelName())) {
			isAdmin = true;
		}

		String tableName = ModelUtil.getModelTableName(baseService
				.getModelName());
		StringBuilder selectBlock = null;
		// The select order is fdName, fdId, fdHierarchyId, and addSimpleCategoryToNodes and
		// notAuth read the columns by these indexes.
		selectBlock = new StringBuilder().append(tableName).append(".fdName, ")
				.append(tableName).append(".fdId, ").append(tableName)
				.append(".fdHierarchyId ");

		HQLInfo info = new HQLInfo();
		info.setSelectBlock(selectBlock.toString());
		info.setModelName(baseService.getModelName());

		// A non-empty parentId selects that category's direct children; an empty one selects the
		// roots.
		if (StringUtil.isNotNull(parentId)) {
			info.setWhereBlock(" hbmParent.fdId = :categoryId");
			info.setParameter("categoryId", parentId);
		} else {
			info.setWhereBlock(" hbmParent.fdId is null");
		}

		info.setOrderBy("fdOrder");
		if (logger.isDebugEnabled()) {
			logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
					+ info.getWhereBlock());
		}
		List<Object[]> allList = baseService.findValue(info);
		if (allList == null) {
			return Collections.emptyList();
		}

		List filterList = new ArrayList();
		// 处于管理模式下的分类，不受权限控制
		if (!isAdmin) {
			List specialList = findSpecialParentCategory(baseService,
					baseService.getModelName(), tableName);
			List<String> readLists = findReaderIds(baseService,
					baseService.getModelName(), tableName);
			List<String> allEditorIds = findAllEditorIds(baseService,
					baseService.getModelName(), tableName);
			for (Object[] cate : allList) {
				// 过滤掉没有权限的分类
				if (!notAuth(readLists, specialList, allEditorIds, cate[1], cate[2])) {
					filterList.add(cate);
				}
			}
		} else {
			// Admin mode copies every row into filterList through ArrayUtil.concatTwoList.
			ArrayUtil.concatTwoList(allList, filterList);
		}
		return filterList;
	}

	/**
	 * Returns the ancestor ids of every category that the user edits or reads, or that is open to
	 * all readers through authReaderFlag=1. Parents on the path to such a category therefore pass
	 * the filter. Area isolation for categories is applied by SysAuthAreaHelper, and orgIds are
	 * the current user's authorization org ids.
	 */
	private List findSpecialParentCategory(IBaseService baseService,
			String modelName, String tableName) throws Exception {
		List parentCategoty = new ArrayList();
		String hql = "select distinct " + tableName + ".fdHierarchyId"
				+ " from " + modelName + " " + tableName;
		hql += " left join " + tableName + ".authAllEditors editors";
		hql += " left join " + tableName + ".authAllReaders readers";
		hql += " where (editors.fdId in (:orgIds)";
		hql += " or " + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";

		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql, modelName, tableName, isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());

		parentCategoty = findAllParentCategotyIds(query.list());
		return parentCategoty;
	}


	/**
	 * Ids of categories the current user can read: open to all readers through authReaderFlag=1,
	 * or with one of the user's org ids among all readers; the same area isolation applies.
	 */
	private List findReaderIds(IBaseService baseService,
			String modelName, String tableName) throws Exception {
		String hql = "select " + tableName + ".fdId"
				+ " from " + modelName + " " + tableName;
		hql += " left join " + tableName + ".authAllReaders readers";
		hql += " where ";
		hql += " (" + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";

		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql, modelName, tableName, isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	// 当前用户可维护的分类
	private List<String> findAllEditorIds(IBaseService baseService,
			String modelName, String tableName) throws Exception {
		// Distinct ids of categories where one of the user's org ids is among all editors, with
		// the same area isolation.
		String hql = "select distinct " + tableName + ".fdId"
				+ " from " + modelName + " " + tableName;
		hql += " left join " + tableName + ".authAllEditors editors";
		hql += " where editors.fdId in (:orgIds)";

		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql, modelName, tableName, isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	/**
	 * A category is filtered out only when two conditions hold. The three-argument form finds it
	 * neither readable nor an ancestor of a visible category. None of the segments of its
	 * hierarchy id, split on 'x', is a category the user edits. Editing the category itself or any
	 * ancestor keeps it, and a null editor list keeps every row.
	 */
	private Boolean notAuth(List<String> readList,
			List<String> hierarchyReaderList, List<String> allEditorIds, Object id, Object hierarchyId) {
		if (notAuth(readList, hierarchyReaderList, id)) {
			// 可能是在层级路径上某个分类的可维护者中
			if (allEditorIds != null
					&& !ArrayUtil.isArrayIntersect(allEditorIds.toArray(), hierarchyId.toString().split("x"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when both lists are non-null and neither contains the id; a null list makes the
	 * row count as authorized.
	 */
	private Boolean notAuth(List<String> readList,
			List<String> hierarchyReaderList, Object id) {
		if ((readList != null && !readList.contains(id))
				&& (hierarchyReaderList != null && !hierarchyReaderList
						.contains(id))) {
			return true;
		}
		return false;
	}

	/**
	 * Example: a hierarchy value 'xAxBxCx' splits into '', A, B, C, because Java drops the
	 * trailing empty string. The loop keeps A and B, skipping the leading empty entry and the last
	 * one, the category itself. Null or empty values are skipped, and each id is kept once.
	 */
	private List findAllParentCategotyIds(List hierarchyIds) {
		List<String> results = new ArrayList<String>();
		for (Object hierarchyId : hierarchyIds) {
			if (StringUtil.isNull((String) hierarchyId)) {
				continue;
			}
			String[] ids = ((String) hierarchyId).split("x");
			// 不含最后一个，即分类自身
			for (int i = 1; i < ids.length - 1; i++) {
				if (!results.contains(ids[i])) {
					results.add(ids[i]);
				}
			}
		}
		return results;
	}

	/**
	 * Resolves a config node. For 'a-b' it reads top-level entry 'a' and returns the child whose
	 * key equals 'a-b' ignoring case, or a new empty node when no child matches; this form expects
	 * 'a' to exist in cfgMap. A key without a dash is a plain map lookup and gives null when
	 * absent.
	 */
	@Override
	public SysRelationDocModel getCfgNodeByKey(String key, Map cfgMap) {
		SysRelationDocModel node = new SysRelationDocModel();
		if (key.indexOf("-") > -1) {
			String[] keyArray = key.split("-");
			List<SysRelationDocModel> nodeList = ((SysRelationDocModel) cfgMap
					.get(keyArray[0])).getChildrenList();
			for (SysRelationDocModel child : nodeList) {
				if (child.getKey().equalsIgnoreCase(key)) {
					node = child;
					return node;
				}
			}
		} else {
			node = (SysRelationDocModel) cfgMap.get(key);
			return node;
		}
		return node;
	}

	/**
	 * Runs the count first and queries rows only when the count is positive. Page.excecute runs
	 * after rowsize, pageno and totalrows are set, because getStart, read next for setFirstResult,
	 * depends on them.
	 */
	@Override
	public Page buildBasePage(HQLInfo hql, List<SysRelationDocModel> children, HttpServletRequest request, String searchField)
			throws Exception {
		List pageList = new ArrayList();
		Page page = new Page();
		// 关联文档总数
		int total = getAllTotal(children, searchField, hql);
		if (total > 0) {
			page.setRowsize(hql.getRowSize());
			page.setPageno(hql.getPageNo());
			page.setTotalrows(total);
			page.excecute();
			SQLQuery sqlQuery = getUnionSQLQuery(children, searchField, hql);
			sqlQuery.setFirstResult(page.getStart());
			sqlQuery.setMaxResults(page.getRowsize());
			pageList = sqlQuery.list();
		} else {
			page = Page.getEmptyPage();
		}
		ISysOrgElementService sysOrgElementService = (ISysOrgElementService)SpringBeanUtil.getBean("sysOrgElementService");
		// Each row is rewritten in place using the fixed column order from getSelectField: index 2
		// from creator id to creator name, 3 from date to text, 4 from model name to action path,
		// and the last column to the creator flag.
		for (Object array : pageList) {
			Object[] objectArray = (Object[]) array;
			String docCreatorId = (String) objectArray[2];
			SysOrgElement docCreator = StringUtil.isNotNull(docCreatorId) ? (SysOrgElement) sysOrgElementService.findByPrimaryKey(docCreatorId) : null;
			objectArray[2] = docCreator != null ? docCreator.getFdName() : "";
			// Non-Date values, including the '' placeholder used when a model has no creation-time
			// column, become an empty string.
			objectArray[3] = objectArray[3] instanceof Date ? DateUtil.convertDateToString((Date) objectArray[3], DateUtil.PATTERN_DATE) : "";

			// Column 4 holds the model name literal; its data-dictionary URL is cut at the first
			// '?', so '/x/view.do?fdId=${fdId}' becomes '/x/view.do'.
			SysDictModel model = SysDataDict.getInstance().getModel((String) objectArray[4]);
			String url = model.getUrl();
			String actionUrl = url.substring(0, url.indexOf("?"));
			objectArray[4] = actionUrl;

			// The SQL always returns 'false' for isCreator; the real value is set here by
			// comparing the current user with the loaded creator, which is null when the creator
			// id was empty.
			if (UserUtil.getUser().equals(docCreator)) {
				objectArray[objectArray.length - 1] = "true";
			} else {
				objectArray[objectArray.length - 1] = "false";
			}
		}
		page.setList(pageList);
		return page;
	}

	/*
	 * 解析扩展点数据，生成用于处理的数据
	 */
	private Map getRelevanceNode() {
		// Parses the relevance extension point. An extension with a base becomes a child keyed
		// base-key under a parent keyed base; the parent is created on first sight with its
		// message key from baseDisplayMessageKey and reused for later children. Example: (base a,
		// key b) then (base a, key c) gives one entry 'a' with children 'a-b' and 'a-c'. An
		// extension without a base is a top-level node under its own key, and a later one with the
		// same key replaces it.
		Map relevanceCfg = new HashMap();
		// 加载所有关联文档模块配置信息
		IExtension[] extensions = Plugin
				.getExtensions(
						"com.selnotix.kmss.sys.xform.base.service.controls.relevance",
						"*");
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				SysRelationDocModel node = new SysRelationDocModel();
				String base = Plugin.getParamValueString(extensions[i], "base");
				String fdKey = Plugin.getParamValueString(extensions[i], "key");
				if (StringUtil.isNotNull(base)) {
					if (relevanceCfg.containsKey(base)) {
						SysRelationDocModel parentNode = (SysRelationDocModel) relevanceCfg
								.get(base);
						fdKey = parentNode.getKey() + "-" + fdKey;
						putRelevanceToNode(node, extensions[i], fdKey);
						parentNode.getChildrenList().add(node);
						// node is switched to the parent so that the put below stores the same
						// parent again under its own key.
						node = parentNode;
					} else {
						SysRelationDocModel child = new SysRelationDocModel();
						fdKey = base + "-" + fdKey;
						putRelevanceToNode(child, extensions[i], fdKey);
						node.setModuleMessageKey(Plugin.getParamValueString(
								extensions[i], "baseDisplayMessageKey"));
						node.setKey(base);
						node.getChildrenList().add(child);
					}
				} else {
					putRelevanceToNode(node, extensions[i], fdKey);
				}
				relevanceCfg.put(node.getKey(), node);
			}
			return relevanceCfg;
		} else {
			return relevanceCfg;
		}
	}

	/**
	 * Copies the extension's key, model name, message key and the optional template model and
	 * property names into the node; empty template values leave the node's existing ones in place.
	 */
	private void putRelevanceToNode(SysRelationDocModel node,
			IExtension extension, String fdKey) {
		node.setKey(fdKey);
		node.setModelName(Plugin.getParamValueString(extension, "modelName"));
		String templateModelName = Plugin.getParamValueString(extension,
				"templateModelName");
		if (StringUtil.isNotNull(templateModelName)) {
			node
					.setTemplateModelName(templateModelName);
		}
		String templatePropertyName = Plugin.getParamValueString(extension,
				"templatePropertyName");
		if (StringUtil.isNotNull(templatePropertyName)) {
			node
					.setTemplatePropertyName(templatePropertyName);
		}
		node.setModuleMessageKey(Plugin.getParamValueString(extension,
				"moduleMessageKey"));
	}

	/**
	 * @description: 获取关联文档总数
	 * @param children
	 *            关联文档configuration
	 * @return int 总数
	 */
	private int getAllTotal(List<SysRelationDocModel> children, String searchField, HQLInfo hql)
			throws Exception {
		// Counts documents across all configured models by wrapping a UNION of per-model 'SELECT
		// table.fd_id' queries in COUNT(*). UNION drops ids repeated across branches, and models
		// without a Hibernate mapping are skipped with a warning.
		int count = 0;
		StringBuffer sqlBuffer = new StringBuffer();
		KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
				.getBean("&sessionFactory");

		List<HQLParameter> params = new ArrayList<HQLParameter>();
		for (int i = 0; i < children.size(); i++) {
			String modelName = children.get(i).getModelName();
			String tableName = ModelUtil.getModelTableName(modelName);
			PersistentClass persistent = HibernateWrapper.getClassMapping(modelName);
			if (persistent == null) {
				if (logger.isWarnEnabled()) {
					logger.warn(modelName
							+ "的配置文件书写不规范，找不到对应的persistent！");
				}
				continue;
			} else {
				if (sqlBuffer.length() > 0) {
					sqlBuffer.append("UNION ");
				}
				sqlBuffer.append("SELECT " + tableName + ".fd_id "); // 选择文档ID
				// The same HQLInfo is retargeted to each model in turn before that model's reader
				// filter is built.
				hql.setModelName(modelName);
				String authWhereBlock = getAuthWhereBlockWrap(hql, sessionFactory, tableName, persistent.getTable().getName(), params);
				sqlBuffer.append(authWhereBlock);
				// The search condition is added only for branches whose display property is
				// readable on a fresh instance and maps to a column; other branches are not
				// filtered by the search text.
				if (StringUtil.isNotNull(searchField)) {
					String mainModelName = children.get(i).getModelName();
					SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
					String subject = model.getDisplayProperty();
					IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName).newInstance(); // 拿到主文档
					if (PropertyUtils.isReadable(mainModel, subject)) {
						//是否存在subject字段
						String colName = getColNameByHbm(subject, persistent);
						if (StringUtil.isNotNull(colName)) {
							sqlBuffer.append("AND " + tableName + "." + colName + " LIKE :sys_relation_search ");
						}
					} else {
						if (logger.isWarnEnabled()) {
							logger.warn(modelName + "的配置文件书写不规范，找不到对应的displayProperty！");
						}
					}
				}
			}
		}
		// TOTAL names the derived table, because many databases reject an unnamed subquery in
		// FROM.
		String sql = "SELECT COUNT(*) FROM (" + sqlBuffer.toString() + ") TOTAL";
		// Positional '?' markers left by the compiled reader filters are renamed, in order, to
		// :sys_relation_query_N before binding.
		sql = buildSql(sql, params);
		SQLQuery query = getBaseDao().getHibernateSession().createSQLQuery(
				sql);
		setParameters(query, params);
		// The search text is bound with wildcards on both sides, so 'plan' becomes '%plan%', and
		// only when some branch added the placeholder.
		if (sql.indexOf(":sys_relation_search") > -1) {
			query.setParameter("sys_relation_search", "%" + searchField + "%");
		}
		count = Integer.valueOf(query.uniqueResult().toString());
		return count;
	}

	/**
	 * Binds each collected parameter by name: as a list when its value is a Collection, and with
	 * the Hibernate type when one was recorded.
	 */
	private void setParameters(SQLQuery query, List<HQLParameter> parameterList) {
		for (HQLParameter parameter : parameterList) {
			if (parameter.getType() == null) {
				if (parameter.getValue() instanceof Collection) {
					@SuppressWarnings("unchecked")
					Collection<Object> value = (Collection<Object>) parameter
							.getValue();
					query.setParameterList(parameter.getName(), value);
				} else {
					query.setParameter(parameter.getName(), parameter
							.getValue());
				}
			} else {
				if (parameter.getValue() instanceof Collection) {
					@SuppressWarnings("unchecked")
					Collection<Object> value = (Collection<Object>) parameter
							.getValue();
					query.setParameterList(parameter.getName(), value,
							parameter.getType());
				} else {
					query.setParameter(parameter.getName(), parameter
							.getValue(), parameter.getType());
				}
			}
		}
	}

	/**
	 * Renames each parameter to sys_relation_query_i and replaces the first remaining '?' with it,
	 * so parameters must be in the order their markers appear. Example: 'a=? and b=?' with two
	 * parameters becomes 'a=:sys_relation_query_0 and b=:sys_relation_query_1'. The names are
	 * changed on the parameter objects themselves, and setParameters then binds by those names.
	 */
	private String buildSql(String sql, List<HQLParameter> parameterList) {
		for (int i = 0; i < parameterList.size(); i++) {
			HQLParameter parameter = parameterList.get(i);
			parameter.setName("sys_relation_query_" + i);
			sql = sql.replaceFirst("\\?", ":" + parameter.getName());
		}
		return sql;
	}

	/**
	 * Builds the row query with the same per-model skipping, reader filter and search rules as
	 * getAllTotal. Each branch selects the seven columns from getSelectField, so every UNION
	 * branch has the same shape. The union is ordered by fdId descending and paged by the caller.
	 */
	private SQLQuery getUnionSQLQuery(List<SysRelationDocModel> children, String searchField,
			HQLInfo hql) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer();
		List<HQLParameter> params = new ArrayList<HQLParameter>();
		StringBuffer searchBuffer = new StringBuffer();
		KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
				.getBean("&sessionFactory");

		for (int i = 0; i < children.size(); i++) {
			String modelName = children.get(i).getModelName();
			String tableName = ModelUtil.getModelTableName(modelName);

			PersistentClass persistent = HibernateWrapper.getClassMapping(modelName);

			// 存在配置文件不规范的情况，跳过该文档，不进行后续查询，直接投入下一次循环
			if (persistent == null) {
				if (logger.isWarnEnabled()) {
					logger.warn(modelName
							+ "的配置文件书写不规范，找不到对应的persistent！");
				}
				continue;
			} else {
				if (sqlBuffer.length() > 0) {
					sqlBuffer.append("UNION ");
				}
				// getSelectField also resets searchBuffer to this model's subject column, or
				// leaves it empty, so the search clause below always uses the current branch's
				// column.
				sqlBuffer.append("SELECT "
						+ getSelectField(tableName, children.get(i), persistent,
								searchBuffer) + " ");
				hql.setModelName(modelName);
				String authWhereBlock = getAuthWhereBlockWrap(hql, sessionFactory,
					tableName, persistent.getTable().getName(), params);
				if(StringUtil.isNotNull(authWhereBlock)){
					sqlBuffer.append(authWhereBlock);
				}
				// （如果搜索字符串不为空，将搜索字段也拼接到语句中）
				if (StringUtil.isNotNull(searchField) && searchBuffer.length() > 0) {
					sqlBuffer.append(" AND " + tableName + "." + searchBuffer.toString()
							+ " LIKE :sys_relation_search ");
				}
			}
		}
		// The ORDER BY applies to the whole union and uses the fdId alias given in each branch's
		// select list.
		sqlBuffer.append(" order by fdId desc");
		String sql = buildSql(sqlBuffer.toString(), params);
		SQLQuery query = getBaseDao().getHibernateSession().createSQLQuery(
				sql);
		setParameters(query, params);
		if (sql.indexOf(":sys_relation_search") > -1) {
			query.setParameter("sys_relation_search", "%" + searchField + "%");
		}
		return query;
	}

	/**
	 * Adds the fixed document-status filter to the compiled reader filter, joining with AND when
	 * the block already contains a lowercase 'where' and with WHERE otherwise. When no filter
	 * could be built, it writes its own FROM over the mapped table, aliased to the model's table
	 * name, so the select columns still resolve.
	 */
	private String getAuthWhereBlockWrap(HQLInfo hql,
			KmssHibernateLocalSessionFactoryBean sessionFactory,
			String tableName, String dbTableName,List<HQLParameter> params) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer();
		String authWhereBlock = getAuthWhereBlock(hql,sessionFactory,params);
		if (StringUtil.isNotNull(authWhereBlock)) {
			sqlBuffer.append(authWhereBlock);
			//拼接主文档状态为已发布
			if(sqlBuffer.indexOf("where") > -1){
				sqlBuffer.append(" AND " + tableName + ".doc_status = '30' ");
			} else {
				sqlBuffer.append(" WHERE " + tableName + ".doc_status = '30' ");
			}
		} else {
			sqlBuffer.append(" FROM "+ dbTableName + " " + tableName + " WHERE " + tableName + ".doc_status = '30' ");
		}
		return sqlBuffer.toString();
	}

	/**
	 * Produces the FROM…WHERE part of the reader-checked query for hql's model. The HQL from
	 * hqlBuilder is compiled to SQL with Hibernate's query translator. The entity's generated
	 * alias is replaced by the model's table name, and only the text from the first 'from' up to
	 * 'order by' is kept. Copies of the builder's parameters are appended to params in order.
	 * Returns an empty string when the alias or 'from' is not found.
	 */
	private String getAuthWhereBlock(HQLInfo hql,
			KmssHibernateLocalSessionFactoryBean sessionFactory, List<HQLParameter> params) throws Exception{

		String authWhereBlock = "";
		// Asks the builder for the reader authorization check; the setting stays on the shared
		// HQLInfo for the models handled after this one.
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hql);
		if(hqlWrapper.getParameterList() != null){
			for(HQLParameter p :hqlWrapper.getParameterList()){
				params.add(new HQLParameter(p.getName(),p.getValue(),p.getType()));
			}
		}

		String hqlString = hqlWrapper.getHql();

		SessionFactory hibernateSessionFactory = sessionFactory.getHibernateSessionFactory();
		QueryTranslatorImpl queryTranslator = new QueryTranslatorImpl(hqlString,
				hqlString, Collections.EMPTY_MAP,
				(SessionFactoryImplementor)hibernateSessionFactory);
		queryTranslator.compile(Collections.EMPTY_MAP, false);
		String sql = queryTranslator.getSQLString();

		String  tableAlias = getAuthSqlTableAliases(queryTranslator, hql.getModelName());
		if(StringUtil.isNotNull(tableAlias)){
			// Every occurrence of the generated alias is rewritten, so column references match the
			// table-name alias used by the select list and the status filter.
			sql = sql.replaceAll(tableAlias,ModelUtil.getModelTableName(hql.getModelName()));
			int fromIndex = sql.indexOf("from");
			if (fromIndex > -1) {
				sql = sql.substring(fromIndex);
				int orderIndex = sql.indexOf("order by");
				if (orderIndex > -1) {
					sql = sql.substring(0, orderIndex);
				}
				authWhereBlock = sql;
			}
		}
		return authWhereBlock;
	}

	/**
	 * Finds the first column mapped to the property whose name matches field ignoring case,
	 * searching this mapping and then its superclass mappings recursively; returns null when none
	 * matches.
	 */
	@SuppressWarnings("unchecked")
	private String getColNameByHbm(String field, PersistentClass persistent) {
		String colName = null;
		Iterator<Property> properties = persistent.getPropertyIterator();
		while (properties.hasNext()) {
			Property property = properties.next();
			if (property.getName().equalsIgnoreCase(field)) {
				Iterator<Column> columns = property.getColumnIterator();
				if (columns.hasNext()) {
					Column col = columns.next();
					colName = col.getName();
					return colName;
				}
			}
		}
		// 递归遍历，查找父类中是否包含该字段
		PersistentClass superPersistent = persistent.getSuperclass();
		if (superPersistent != null) {
			colName = getColNameByHbm(field, superPersistent);
		}
		return colName;
	}

	/**
	 * Builds the select list for one UNION branch in a fixed order: fdId, subject, docCreator,
	 * docCreateTime, url, modelName, isCreator. A missing property or column becomes an
	 * empty-string literal, so each branch keeps seven columns and buildBasePage can read them by
	 * index. Both url and modelName carry the model name as a literal.
	 */
	private String getSelectField(String tableName, SysRelationDocModel child,
			PersistentClass persistent, StringBuffer searchBuffer)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		StringBuffer selectBlock = new StringBuffer();
		String mainModelName = child
				.getModelName();
		SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
		String subject = model.getDisplayProperty(); // 拿到主文档的主显示属性名
		// The instance exists only so that PropertyUtils can test which properties are readable;
		// newInstance needs an accessible no-argument constructor.
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
				.newInstance(); // 拿到主文档

		String colName = null;
		// Cleared first so that a subject column found for an earlier model is never reused; it
		// stays empty when this model has no mapped subject.
		searchBuffer.setLength(0);
		// 文档id
		selectBlock.append(tableName + ".fd_Id as fdId");
		if (PropertyUtils.isReadable(mainModel, subject)) {
			// 文档标题
			colName = getColNameByHbm(subject, persistent);
			if (StringUtil.isNotNull(colName)) {
				selectBlock.append("," + tableName + "." + colName);
				// Either path leaves searchBuffer holding exactly colName.
				if (StringUtil.isNotNull(searchBuffer.toString())) {
					searchBuffer.replace(0, searchBuffer.length(), colName);
				} else {
					searchBuffer.append(colName);
				}
			} else {
				logger.warn("在hbm配置文件里面找不到对应的属性：" + subject + "!");
				selectBlock.append(",''");
			}
		} else {
			logger.warn("在对应的数据字典里面没有" + subject + "属性");
			selectBlock.append(",''");
		}
		selectBlock.append(" as " + "subject");
		// 文档创建者
		if (PropertyUtils.isReadable(mainModel, "docCreator")) {
			colName = getColNameByHbm("docCreator", persistent);
			if (StringUtil.isNotNull(colName)) {
				selectBlock.append("," + tableName + "." + colName);
			} else {
				logger.warn("在hbm配置文件里面找不到对应的属性：docCreator!");
				selectBlock.append(",''");
			}
		} else {
			logger.warn("在对应的数据字典里面没有docCreator属性");
			selectBlock.append(",''");
		}
		selectBlock.append(" as " + "docCreator");
		// 创建时间
		if (PropertyUtils.isReadable(mainModel, "docCreateTime")) {
			colName = getColNameByHbm("docCreateTime", persistent);
			if (StringUtil.isNotNull(colName)) {
				selectBlock.append("," + tableName + "." + colName);
			} else {
				logger.warn("在hbm配置文件里面找不到对应的属性：docCreateTime!");
				selectBlock.append(",''");
			}
		} else {
			logger.warn("在对应的数据字典里面没有docCreateTime属性");
			selectBlock.append(",''");
		}
		selectBlock.append(" as " + "docCreateTime");
		selectBlock.append(",'" + mainModelName + "' as url"); // 模块url
		selectBlock.append(",'" + mainModelName + "' as modelName");
		selectBlock.append(",'false' as isCreator");
		return selectBlock.toString();
	}

	/**
	 * Returns the SQL alias Hibernate gave the first loaded from-element whose class name equals
	 * modelName ignoring case, or an empty string when none matches.
	 */
	private String getAuthSqlTableAliases(QueryTranslatorImpl queryTranslator,
										  String modelName) {
		String tableAliase = "";
		HqlSqlWalker hqlSqlWalker = queryTranslator.getSqlAST()
				.getWalker();
		List<?> elementsLoad = hqlSqlWalker.getSelectClause()
				.getFromElementsForLoad();
		for (int i = 0; i < elementsLoad.size(); i++) {
			FromElement fromElement = (FromElement) elementsLoad.get(i);
			if (fromElement.getClassName().equalsIgnoreCase(modelName)) {
				tableAliase = fromElement.getTableAlias();
				break;
			}
		}
		return tableAliase;
	}

	/**
	 * Resolves a stored relation record (request docId) to the related document's URL, prefixed
	 * with the context path, after deciding access. The source document's creator passes directly.
	 * Anyone else must be able to open the source URL, and then either open the related URL or be
	 * granted read access. Access is granted when the record's fdIsCreator is true, or when the
	 * global relevance switch is on and the template entry allows diffusion. Otherwise a no-right
	 * exception is thrown.
	 */
	@Override
	public String redirectAfterValidateUrl(HttpServletRequest request)
			throws Exception {
		String docId = request.getParameter("docId");
		if (StringUtil.isNull(docId)) {
			throw new NoRecordException();
		}
		// A missing id and a missing record both raise NoRecordException.
		SysRelationStaticNew staticDoc = (SysRelationStaticNew) getBaseDao()
				.findByPrimaryKey(docId, SysRelationStaticNew.class,
						true);
		if (staticDoc == null) {
			throw new NoRecordException();
		}
		IBaseModel sourceDoc = getBaseDao().findByPrimaryKey(
				staticDoc.getFdSourceId(), staticDoc.getFdSourceModelName(),
				true);
		String relationUrl = getActionUrl(staticDoc.getFdRelatedModelName(),
				staticDoc.getFdRelatedId());
		// A related model with no URL pattern in the data dictionary gives a null URL and stops
		// here with an exception.
		if (StringUtil.isNull(relationUrl)) {
			throw new KmssException(new KmssMessage(
					"sys-relation:sysRelationDoc.noMainUrl"));
		}
		// When SysRelationUtil.getCreator returns null, the full permission checks run.
		SysOrgPerson creator = SysRelationUtil.getCreator(sourceDoc);
		// 是否源文档的创建者本人
		if (creator == null
				|| !creator.getFdId().equals(UserUtil.getUser().getFdId())) {
			// 用户是否对源文档和关联文档有权限
			String sourceUrl = getActionUrl(staticDoc.getFdSourceModelName(),
					staticDoc.getFdSourceId());
			Boolean isTransfer = false;
			if (validateUserViewDocLegality(sourceUrl, request)) {
				isTransfer = validateUserViewDocLegality(relationUrl, request);
				if(!isTransfer){
					//尝试进行权限扩展
					// 判断是否已打开表单关联控件相关的安全设置项
					boolean isOpenInSys = "true".equals(SysCommonSensitiveConfig.newInstance().getXformRelevanceEnable());
					IBaseModel relationDoc = getBaseDao().findByPrimaryKey(
							staticDoc.getFdRelatedId(), staticDoc.getFdRelatedModelName(), true);
					// 此处要实现的模式为创建者只允许查看本表单关联文档时可以进行扩展，或者本表单关联文档打开“浏览者可查看我发起的流程”属性开关时也允许进行扩展
					if (staticDoc.getFdIsCreator()!=null && staticDoc.getFdIsCreator()) {
						setUserViewAuth(request, sourceDoc, relationDoc, staticDoc);
						isTransfer = true;
					}else if (isOpenInSys) {
						if (logger.isDebugEnabled()) {
							logger.debug("通过关联文档控件查看目标文档---检测到系统的全局开关已开启");
						}
						// 进一步判断模板是否打开了扩大审阅人权限的开关
						String sql = "select fd_diffusion_auth from sys_relation_entry "+
								"where fd_is_template = 1 and fd_mainid = "+
								"(select entry.fd_mainid from sys_relation_entry entry left join sys_relation_static_new doc on doc.fd_entry_id = entry.fd_id where doc.fd_id = ?)";
						// The query finds the main record of the entry this static record points
						// to, then reads fd_diffusion_auth from that main's template entry
						// (fd_is_template = 1); only the first row is used.
						List<?> list = getBaseDao().
								getHibernateSession().createSQLQuery(sql).setString(0, docId).list();
						if (list != null && !list.isEmpty()) {
							Object obj = list.get(0);
							if (obj != null) {
								// The flag may come back as a boolean or a number depending on the
								// database, so both 'true' in any case and '1' count as enabled.
								isTransfer = obj.toString().equalsIgnoreCase("true") || obj.toString().equals("1");
								if (!isTransfer && logger.isDebugEnabled()) {
									logger.debug("通过关联文档控件查看目标文档---模板配置的关联文档权限传递开关是关闭的，故不跳转");
								}
							}
						}
						if (isTransfer) {
							setUserViewAuth(request, sourceDoc, relationDoc, staticDoc);
						}
					}
				}
			}
			if(!isTransfer){
				throw new KmssException(new KmssMessage(
						"sys-relation:sysRelationDoc.noRightViewCurrentDoc"));
			}
		}
		return request.getContextPath() + relationUrl;
	}

	/**
	 * 权限扩散的处理
	 * @param request
	 * @param sourceDoc
	 * @param relationDoc
	 * @param staticDoc
	 * @throws Exception
	 */
	private void setUserViewAuth(HttpServletRequest request,
			IBaseModel sourceDoc, IBaseModel relationDoc,
			SysRelationStaticNew staticDoc) throws Exception {
		// Adds the current user to the related document's other readers when the user is not
		// already among all readers, then calls recalculateFields. The log entry is written only
		// if the user then appears in all readers, and a logging failure is rethrown as
		// KmssException. Models of neither auth type are left unchanged with a warning.
		if(relationDoc instanceof BaseAuthModel){
			List authAllReaders = ((BaseAuthModel) relationDoc).getAuthAllReaders();
			SysOrgPerson user = UserUtil.getUser();
			if (!authAllReaders.contains(user)) {
				List authReaders = ((BaseAuthModel) relationDoc).getAuthOtherReaders();
				authReaders.add(user);
				relationDoc.recalculateFields();
				// 权限扩散成功，写入日志
				if (authAllReaders.contains(user)) {
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("通过关联文档控件查看目标文档--权限已扩散，记录信息到日志表");
						}
						setDetilToLog(request, sourceDoc, staticDoc);
					} catch (Exception e) {
						logger.warn("表单关联控件所关联的文档权限扩散记录日志失败!");
						throw new KmssException(new KmssMessage(
								"sys-relation:sysRelationDoc.failToLog"));
					}
				}
			}
		}else if(relationDoc instanceof ISysRelationAuthModel){
			List authAllReaders = ((ISysRelationAuthModel) relationDoc).getAuthAllReaders();
			SysOrgPerson user = UserUtil.getUser();
			if (!authAllReaders.contains(user)) {
				List authReaders = ((ISysRelationAuthModel) relationDoc).getAuthOtherReaders();
				// This branch also skips the add when the user is already among the other readers.
				if (!authReaders.contains(user)) {
					authReaders.add(user);
					relationDoc.recalculateFields();
					// 权限扩散成功，写入日志
					if (authAllReaders.contains(user)) {
						try {
							if (logger.isDebugEnabled()) {
								logger.debug("通过关联文档控件查看目标文档--权限已扩散，记录信息到日志表");
							}
							setDetilToLog(request, sourceDoc, staticDoc);
						} catch (Exception e) {
							logger.warn("表单关联控件所关联的文档权限扩散记录日志失败!");
							throw new KmssException(new KmssMessage(
									"sys-relation:sysRelationDoc.failToLog"));
						}
					}
				}
			}
		} else {
			logger.warn("该模块没有可阅读者，不符合标准的权限机制，不做权限扩展");
		}
	}

	/**
	 * 获取模块url路径
	 * 
	 * @param fdModelName
	 * @param fdDocId
	 * @return
	 */
	private String getActionUrl(String fdModelName, String fdDocId) {
		// Substitutes the document id into the data-dictionary URL pattern:
		// '/x/view.do?fdId=${fdId}' with id '42' gives '/x/view.do?fdId=42'. Returns null when the
		// model has no URL.
		String actionUrl = null;
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel modelDict = dataDict.getModel(fdModelName);
		String modelUrl = modelDict
				.getUrl();
		if (StringUtil.isNotNull(modelUrl)) {
			actionUrl = modelUrl.replace("${fdId}", fdDocId);
		}
		return actionUrl;
	}

	/**
	 * 校验用户是否对url有阅读权限
	 * 
	 * @param url
	 * @return
	 */
	private boolean validateUserViewDocLegality(String url,
			HttpServletRequest request) {
		// Any exception from UserUtil.checkAuthentication is logged and counted as no access, so
		// callers only ever see false.
		Boolean isAuthView = false;
		try {
			if (UserUtil.checkAuthentication(url, request.getMethod())) {
				isAuthView = true;
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return isAuthView;
	}

	/**
	 * 记录本次权限扩散信息到日志表里
	 * 
	 * @param request
	 * @param sourceDoc
	 * @param staticDoc
	 * @throws Exception
	 */
	private void setDetilToLog(HttpServletRequest request,
			IBaseModel sourceDoc, SysRelationStaticNew staticDoc)
			throws Exception {
		// Records one diffusion. Source and related ids, model names and subjects are copied from
		// the static record. The opener is the source document's docCreator, else fdCreator, else
		// left unset. The current user and time are stored, and the record is saved through the
		// inherited add.
		SysRelationDocLog docLog = new SysRelationDocLog();
		docLog.setFdMainId(staticDoc.getFdSourceId());
		docLog.setFdMainModelName(staticDoc.getFdSourceModelName());
		docLog.setFdMainSubject(staticDoc.getFdSourceDocSubject());
		docLog.setFdRelationDocId(staticDoc.getFdRelatedId());
		docLog.setFdRelationDocModelName(staticDoc.getFdRelatedModelName());
		docLog.setFdRelationSubject(staticDoc.getFdRelatedName());
		// 记录源文档的创建者，没有docCreator属性时取fdCreator
		if (PropertyUtils.isReadable(sourceDoc, "docCreator")) {
			docLog.setFdAuthOpener((SysOrgElement) PropertyUtils.getProperty(
					sourceDoc, "docCreator"));
		} else if (PropertyUtils.isReadable(sourceDoc, "fdCreator")) {
			docLog.setFdAuthOpener((SysOrgElement) PropertyUtils.getProperty(
					sourceDoc, "fdCreator"));
		}
		docLog.setDocCreator(UserUtil.getUser());
		docLog.setDocCreateTime(new Date());
		super.add(docLog);
	}

	@Override
	public void deleteDocLog(String docLogId) throws Exception {
		// Loads the log record by primary key before deleting it through the DAO.
		IBaseModel log =getBaseDao().findByPrimaryKey(docLogId, SysRelationDocLog.class, true);
		getBaseDao().delete(log);
	}

	/**
	 * Checks whether the user may open the relative page url, reached from a relation main record
	 * (request fdId) and the entry matched by modelId; returns context path plus '/' plus url. The
	 * user must be able to open the main's source document. If the url itself is not permitted,
	 * read access on the document modelId is granted when its creator is the entry's fdParameter,
	 * or when the global switch and the main's template entry allow diffusion. Otherwise it
	 * throws.
	 */
	@Override
	public String updateAuthRelationDoc(HttpServletRequest request, String url, String modelId) throws Exception {
		String docId = request.getParameter("fdId");
		if (StringUtil.isNull(docId)) {
			throw new NoRecordException();
		}
		SysRelationMain main = (SysRelationMain) getBaseDao().findByPrimaryKey(
				docId, SysRelationMain.class, true);
		IBaseModel sourceDoc = getBaseDao().findByPrimaryKey(
				main.getFdModelId(), main.getFdModelName(), true);
		String relationUrl = getActionUrl(main.getFdModelName(),
				main.getFdModelId());
		if (StringUtil.isNull(relationUrl)) {
			throw new KmssException(new KmssMessage(
					"sys-relation:sysRelationDoc.noMainUrl"));
		}
		Boolean isTransfer = false;
		if (validateUserViewDocLegality(relationUrl, request)) {
			isTransfer = validateUserViewDocLegality("/" + url, request);
			SysRelationEntry entry = null;
			// 此处要实现的模式为创建者只允许查看本表单关联文档时可以进行扩展，或者本表单关联文档打开“浏览者可查看我发起的流程”属性开关时也允许进行扩展
			if (!isTransfer) {
				// The entry is found by comparing modelId with each entry's fdChartId; no match
				// means no right.
				List<SysRelationEntry> entries = main.getFdRelationEntries();
				for (SysRelationEntry en : entries) {
					if (modelId.equals(en.getFdChartId())) {
						entry = en;
						break;
					}
				}
				if (entry == null) {
					throw new KmssException(new KmssMessage(
							"sys-relation:sysRelationDoc.noRightViewCurrentDoc"));
				}
				// 判断是否已打开表单关联控件相关的安全设置项
				boolean isOpenInSys = "true".equals(SysCommonSensitiveConfig.newInstance().getXformRelevanceEnable());
				// An entry with no module model name falls back to one of two fixed chart model
				// names: fdCCType 'chart' picks the first, any other value the second.
				if(StringUtil.isNull(entry.getFdModuleModelName())){
					if(entry.getFdCCType().equals("chart")){
						entry.setFdModuleModelName("com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart");
					}else{
						entry.setFdModuleModelName("com.selnotix.kmss.dbcenter.echarts.model.DbEchartsCustom");
					}
				}
				IBaseModel relationDoc = getBaseDao().findByPrimaryKey(
						modelId, entry.getFdModuleModelName(), true);
				// The static record is built in memory only for setUserViewAuth and its log entry;
				// this method does not save it. Names come from docSubject, else fdName, else
				// empty, found through BeanUtils.describe.
				SysRelationStaticNew staticDoc = new SysRelationStaticNew();
				try {
					staticDoc.setFdRelatedId(relationDoc.getFdId());
					staticDoc.setFdRelatedModelName(ModelUtil.getModelClassName(relationDoc));
					String fdName = "";
					Map<String,String> map = BeanUtils.describe( relationDoc );
					if(map.containsKey("docSubject")){
						fdName = BeanUtils.getProperty( relationDoc, "docSubject" );
					}else if(map.containsKey("fdName")){
						fdName = BeanUtils.getProperty( relationDoc, "fdName" );
					}else{
						fdName = "";
					}
					staticDoc.setFdRelatedName(fdName);

					staticDoc.setFdSourceId(main.getFdModelId());
					staticDoc.setFdSourceModelName(main.getFdModelName());
					map = BeanUtils.describe( sourceDoc );
					if(map.containsKey("docSubject")){
						fdName = BeanUtils.getProperty( sourceDoc, "docSubject" );
					}else if(map.containsKey("fdName")){
						fdName = BeanUtils.getProperty( sourceDoc, "fdName" );
					}else {
						fdName = "";
					}
					staticDoc.setFdSourceDocSubject(fdName);
				} catch (Exception e) {
					// Any reflection failure is printed and then passed over, which can leave the
					// record partly filled.
					e.printStackTrace();
				}

				SysOrgPerson creator = SysRelationUtil.getCreator(relationDoc);
				// Read access is granted when the related document's creator id equals the entry's
				// fdParameter.
				if (creator != null && creator.getFdId().equals(entry.getFdParameter())) {
					setUserViewAuth(request, sourceDoc, relationDoc, staticDoc);
					isTransfer = true;
				} else if (isOpenInSys) {
					// 进一步判断模板是否打开了扩大审阅人权限的开关
					String sql = "select fd_diffusion_auth from sys_relation_entry where fd_is_template = 1 and fd_mainid = ?";
					// Unlike redirectAfterValidateUrl, this finds the template entry directly by
					// this main record's id; the same 'true' or '1' rule applies to the flag.
					List<?> list = getBaseDao().getHibernateSession().createSQLQuery(sql).setString(0, main.getFdId()).list();
					if (list != null && !list.isEmpty() && list.get(0) != null) {
						isTransfer = list.get(0).toString().equalsIgnoreCase("true") || list.get(0).toString().equals("1");
					}
					if (isTransfer) {
						setUserViewAuth(request, sourceDoc, relationDoc, staticDoc);
					}
				}
			}
		}
		if (!isTransfer) {
			throw new KmssException(new KmssMessage(
					"sys-relation:sysRelationDoc.noRightViewCurrentDoc"));
		}
		return request.getContextPath() + "/" + url;
	}

}
