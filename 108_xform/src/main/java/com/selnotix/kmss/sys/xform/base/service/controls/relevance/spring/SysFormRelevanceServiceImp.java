/*
 * Backs the related-document picker control on forms: it builds the selection tree from plugin
 * extension points, checks the chosen links when a form is saved, and, when a user opens a linked
 * document, checks view rights and may add the user as an extra reader, logging each such grant.
 * getDataList reads a "key|id" value from the request and picks one node shape: module nodes,
 * child module nodes, global categories and templates, simple categories filtered by reader and
 * editor rights, or rows from a plugin data service. Every call to getRelevanceCfg rebuilds the
 * configuration map from the extensions, so nothing is cached between requests.
 * redirectAfterValidateUrl and formatRelevanceInfo share setUserViewAuth-style reader grants
 * through getAuthOtherReaders followed by recalculateFields.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relevance.spring;

import com.google.api.client.util.ArrayMap;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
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
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationAuthModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceNode;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlSimpleProperty;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceDataService;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceService;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 表单组件：关联文档选择控件实现代码
 */
public class SysFormRelevanceServiceImp extends BaseServiceImp
		implements
			IXMLDataBean,
			ISysFormRelevanceService {

	/**
	 * Set through the setter when injected; otherwise getSysCategoryMainServiceImp fills it on
	 * first use.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	private static Log logger = LogFactory
			.getLog(SysFormRelevanceServiceImp.class);

	protected IHQLBuilder hqlBuilder = null;


	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	/**
	 * Falls back to the Spring bean "sysCategoryMainService" when nothing was injected and keeps
	 * it, so later calls skip the lookup.
	 */
	public IBaseService getSysCategoryMainServiceImp() {
		if (this.sysCategoryMainService == null) {
			this.sysCategoryMainService = (ISysCategoryMainService) SpringBeanUtil
					.getBean("sysCategoryMainService");
		}
		return this.sysCategoryMainService;
	}

	/**
	 * Each call rebuilds the whole map from the extension registry; getDataList and the
	 * simple-category path in addCategoryAndTemplate each trigger their own rebuild.
	 */
	public Map getRelevanceCfg() {
		return getRelevanceNode();
	}
	
	@SuppressWarnings("unchecked")
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		Map relevanceDefs = getRelevanceCfg();
		String fdValue = requestInfo.getParameter("fdValue");
		if (StringUtil.isNull(fdValue)) {
			Iterator iterator = relevanceDefs.values().iterator();
			while (iterator.hasNext()) {
				SysFormRelevanceNode obj = (SysFormRelevanceNode) iterator
						.next();
				// The string "true" in noCategory marks nodes built from the noCategory extension
				// point, whose node shape differs from regular modules.
				if ("true".equals(obj.getNoCategory())) {
					rtnList.add(buildNode4NoCategory(obj));
				} else {
					rtnList.add(buildNode(obj));
				}
			}
			return rtnList;
		} else {
			// The pipe is escaped because split takes a regular expression; a value without a pipe
			// leaves vals with one element, so vals[1] needs the "|" to be present.
			String[] vals = fdValue.split("\\|");
			String fdKey = vals[0]; 
			String categoryId = vals[1]; 
			// Dashed keys resolve through the parent's children list; a dashed key with no
			// matching child yields an empty node rather than null.
			SysFormRelevanceNode formRelevanceNode = getCfgNodeByKey(fdKey,
					relevanceDefs);
			// Key and id differ only when a node below module level was expanded, so id is the
			// parent category or data id to list children of.
			if (!fdKey.equals(categoryId)) {
				if("true".equals(formRelevanceNode.getNoCategory())){
					addData4NoCategory(formRelevanceNode,rtnList,categoryId);	
				}else{
					addCategoryAndTemplate(formRelevanceNode, rtnList, categoryId);
				}
			} else {
				// Key equals id when a module node itself was expanded; only undashed top-level
				// keys are direct entries in the map.
				if (relevanceDefs.containsKey(fdKey)) {

					SysFormRelevanceNode parentRel = (SysFormRelevanceNode) relevanceDefs
							.get(fdKey);
					List<SysFormRelevanceNode> relList = parentRel
							.getChildrenList();
					// A module with no children lists its root level directly: an empty categoryId
					// makes the category query look for entries with no parent.
					if (ArrayUtil.isEmpty(relList)) {
						if("true".equals(parentRel.getNoCategory())){
							// For a value such as "ext-x" the part after the first dash, "x", is
							// passed as the parent id; a value without a dash is passed whole.
							addData4NoCategory(parentRel, rtnList,categoryId.indexOf("-") > -1 ? categoryId.split("-")[1] : categoryId);
						}else{
							addCategoryAndTemplate(parentRel, rtnList, "");
						}
					} else {
						for (int i = 0; i < relList.size(); i++) {
							SysFormRelevanceNode obj =  relList.get(i);
							// The node shape follows the parent's noCategory flag, not the
							// child's, so all children of one parent render the same way.
							if ("true".equals(parentRel.getNoCategory())) {
							   rtnList.add(buildNode4NoCategory(obj));
							}else{
								rtnList.add(buildNode(obj));
							}
						}
					}
				} else {
					// Reached for dashed child keys that are not top-level map entries; the
					// no-category branch needs a dash in categoryId, e.g. "ext-sub" gives "sub".
					if("true".equals(formRelevanceNode.getNoCategory())){
						addData4NoCategory(formRelevanceNode, rtnList,categoryId.split("-")[1]);
					}else{
						addCategoryAndTemplate(formRelevanceNode, rtnList, "");
					}
				}
			}
		}
		return rtnList;
	}

	/**
	 * Adds nothing unless the node is marked noCategory "true" and carries a data service; only
	 * child nodes built in putRelevanceToNode4NoCategory get a data service set in this class.
	 */
	private void addData4NoCategory(final SysFormRelevanceNode relevanceNode,
			final List rtnList, String parentId) throws Exception {
		if (!StringUtil.isNotNull(relevanceNode.getNoCategory())
				|| !"true".equals(relevanceNode.getNoCategory())
				|| relevanceNode.getDataService() == null) {
			return;
		}
		// Each row is read as a map with "text" and "value"; the value is prefixed with the node
		// key so a later expand request comes back as "key|value", e.g. key "ext-a" and value "42"
		// give "ext-a|42".
		final List datas = relevanceNode.getDataService().getDatas(parentId);
		for (Object objData : datas) {
			Map rtnMap = new HashMap();
			Map<String, Object> data = (Map<String, Object>) objData;
			rtnMap.put("text", (String) data.get("text"));
			rtnMap.put("value", new StringBuilder(String.valueOf(relevanceNode.getKey()))
					.append('|').append((String) data.get("value")).toString());
			// Plugin data rows are leaves the user can tick.
			rtnMap.put("isShowCheckBox", "true");
			rtnList.add(rtnMap);
		}

	}

	/**
	 * Tries simple categories first, then global categories; a blank template model name or a
	 * class that is neither kind adds nothing.
	 */
	private void addCategoryAndTemplate(SysFormRelevanceNode relevanceNode,
			List rtnList, String categoryId) throws Exception {
		if (StringUtil.isNotNull(relevanceNode.getTemplateModelName())) {
			if (isSimpleCategory(relevanceNode.getTemplateModelName())) {
				addSimpleCategoryTreeInfo(rtnList, relevanceNode, categoryId,
						getRelevanceCfg());
			} else if (isGlobalCategory(relevanceNode.getTemplateModelName())) {
				// Global categories of the template model, ordered by fdOrder: root entries when
				// categoryId is blank, otherwise the direct children of that category.
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
				StringBuffer whereString = new StringBuffer(
						"sysCategoryMain.fdModelName=:modelname");
				hqlInfo.setParameter("modelname",
						relevanceNode.getTemplateModelName());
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
					logger.debug(new StringBuilder("搜索类别信息：").append(
							whereString.toString()).toString());
				}
				List categoriesList = this.getSysCategoryMainServiceImp()
						.findValue(hqlInfo);
				for (int i = 0; i < categoriesList.size(); i++) {
					SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList
							.get(i);
					Map rtnMap = new HashMap();
					rtnMap.put("text", sysCategoryMain.getFdName());
					rtnMap.put(
							"value",
							new StringBuilder(String.valueOf(relevanceNode.getKey())).append(
									'|').append(sysCategoryMain.getFdId())
									.toString());
					// Categories can only be expanded, not chosen, so their checkbox is hidden.
					rtnMap.put("isShowCheckBox", "false");
					rtnList.add(rtnMap);
				}
				// Templates are listed only inside a chosen category, never at the root level.
				if (StringUtil.isNotNull(categoryId)) {
					SysDictModel dict = SysDataDict.getInstance().getModel(
							relevanceNode.getTemplateModelName());
					IBaseService baseService = (IBaseService) SpringBeanUtil
							.getBean(dict.getServiceBean());
					hqlInfo = new HQLInfo();
					hqlInfo.setModelName(dict.getModelName());
					// The docCategory property path of the template model comes from
					// HQLUtil.formatPropertyWithJoin, and the category id is bound as a parameter.
					String whereBlock = getModelProperty(baseService,"docCategory")+ "=:categoryId";
					hqlInfo.setParameter("categoryId", categoryId);
					// Adds an availability filter for one specific template model; for other
					// models the where block is unchanged.
					whereBlock += specialConditionModelDetail(hqlInfo,
							relevanceNode.getTemplateModelName());
					hqlInfo.setWhereBlock(whereBlock);
					List templateList = baseService.findList(hqlInfo);
					if (templateList != null && !templateList.isEmpty()) {
						for (int i = 0; i < templateList.size(); i++) {
							IBaseModel template = (IBaseModel) templateList
									.get(i);
							// Rows that do not implement IBaseTemplateModel are skipped because
							// their name and id are read through that interface.
							if (!(template instanceof IBaseTemplateModel)) {
								continue;
							}
							IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
							Map rtnMap = new HashMap();
							rtnMap.put("text", templateModel.getFdName());
							rtnMap.put(
									"value",
									new StringBuilder(String.valueOf(relevanceNode.getKey()))
											.append('|')
											.append(templateModel.getFdId())
											.toString());
							// Template nodes get isAutoFetch "0", the same flag buildNode sets on
							// plain nodes.
							rtnMap.put("isAutoFetch", "0");
							rtnList.add(rtnMap);
						}
					}
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Looks at the model name already set on hql and returns either an " and
	 * <table>.fdIsAvailable=true" clause or an empty string, so the result can always be appended.
	 */
	private String specialConditionModelDetail(HQLInfo hql,
			String categoryProperty) {
		String condition = "";
		if (hql.getModelName().equalsIgnoreCase(
				"com.selnotix.kmss.km.review.model.KmReviewTemplate")) {
			condition += " and " + hql.getModelTable() + ".fdIsAvailable"
					+ "=true";
		}
		return condition;
	}

	/**
	 * Takes the first element of the array formatPropertyWithJoin returns as the usable property
	 * expression.
	 */
	private String getModelProperty(IBaseService baseService, String property) {
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(),
				property)[0];
	}

	/**
	 * Lists simple categories under categoryId as tree nodes; modelMap is the config map, used to
	 * tell a module key from a real category id.
	 */
	private void addSimpleCategoryTreeInfo(List rtnList,
			SysFormRelevanceNode sysFormRelevanceNode, String categoryId,
			Map modelMap) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(
				sysFormRelevanceNode.getTemplateModelName());
		List<?> list = findSimpleCategoryList(dict, categoryId, modelMap);
		if (list == null || list.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("未找到任何简单分类"));
			}
			return;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("找到").append(" ").append(
						list.size()).append(" 个简单分类").toString());
			}
		}
		for (int i = 0; i < list.size(); i++) {
			// Each row is [fdName, fdId, fdHierarchyId], matching the select block built in
			// findSimpleCategoryList.
			Object[] category = (Object[]) list.get(i);
			addSimpleCategoryToNodes(rtnList, categoryId, category,
					sysFormRelevanceNode);
		}
		return;
	}

	/**
	 * Simple-category nodes carry only text and value; no checkbox or auto-fetch flag is set on
	 * them.
	 */
	private void addSimpleCategoryToNodes(List rtnList, String categoryId,
			Object[] category, SysFormRelevanceNode sysFormRelevanceNode) {
		Map rtnMap = new HashMap();
		rtnMap.put("text", category[0].toString());
		rtnMap.put(
				"value",
				new StringBuilder(String.valueOf(sysFormRelevanceNode.getKey())).append('|')
						.append(category[1].toString()).toString());
		rtnList.add(rtnMap);
	}

	/**
	 * Returns rows of [name, id, hierarchyId] for the children of categoryId, filtered by the
	 * user's rights unless they are a simple-category admin for the model.
	 */
	private List<?> findSimpleCategoryList(SysDictModel dict, String categoryId,
			Map modelMap) throws Exception {
		// When categoryId is a config key, e.g. the module itself was expanded, it is cleared so
		// the root categories are listed instead.
		if (modelMap.containsKey(categoryId)) {
			categoryId = "";
		}
		// A model without a service bean, or a bean Spring cannot find, yields an empty list after
		// logging instead of an exception.
		if (StringUtil.isNull(dict.getServiceBean())) {
			logger.error(new StringBuilder("模型 '").append(dict.getModelName())
					.append("' 未配置 ServiceBean !").toString());
			return Collections.emptyList();
		}

		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(dict
				.getServiceBean());
		if (baseService == null) {
			logger.error(new StringBuilder("模型 '").append(dict.getModelName())
					.append("' 所配置 ServiceBean = '")
					.append(dict.getServiceBean()).append("' 在 Spring 找不到！")
					.toString());
			return Collections.emptyList();
		}
		boolean isAdmin = false;
		if (SimpleCategoryUtil.isAdmin(baseService.getModelName())) {
			isAdmin = true;
		}

		String tableName = ModelUtil.getModelTableName(baseService
				.getModelName());
		StringBuilder selectBlock = null;
		// Column order here fixes the indexes used later: 0 is the name, 1 the id, 2 the hierarchy
		// id.
		selectBlock = new StringBuilder().append(tableName).append(".fdName, ")
				.append(tableName).append(".fdId, ").append(tableName)
				.append(".fdHierarchyId ");
		HQLInfo info = new HQLInfo();

		info.setSelectBlock(selectBlock.toString());
		info.setModelName(baseService.getModelName());

		if (StringUtil.isNotNull(categoryId)) {
			info.setWhereBlock(" hbmParent.fdId = :categoryId");
			info.setParameter("categoryId", categoryId);
		} else {
			info.setWhereBlock(" hbmParent.fdId is null");
		}
		info.setOrderBy("fdOrder");

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("查询简单分类：'")
					.append(dict.getModelName()).append("' where ")
					.append(info.getWhereBlock()).toString());
		}

		// A null result is turned into an empty list so callers need only check emptiness.
		List<?> allList = baseService.findValue(info);
		if (allList == null) {
			return Collections.emptyList();
		}
		List filterList = new ArrayList();
		// Non-admins run three rights queries once and then keep each row that notAuth does not
		// reject.
		if (!isAdmin) {
			List specialList = findSpecialParentCategory(baseService,
					baseService.getModelName(), tableName);
			List readLists = findReaderIds(baseService, baseService
					.getModelName(), tableName);
			List allEditorIds = findAllEditorIds(baseService, baseService
					.getModelName(), tableName);

			for (Object[] cate : (List<Object[]>) allList) {
				if (!notAuth(readLists, specialList, allEditorIds, cate[1],
						cate[2])) {
					filterList.add(cate);
				}
			}
			return filterList;
		} else {
			ArrayUtil.concatTwoList(allList, filterList);
			return filterList;
		}
	}

	/**
	 * A category is hidden only when the user is neither a reader of it, nor able to reach it as
	 * the ancestor of a readable or editable category, nor an editor of any category on its
	 * hierarchy path; the path is the hierarchy id split on "x".
	 */
	private Boolean notAuth(List<String> readList,
			List<String> hierarchyReaderList, List<String> allEditorIds,
			Object id, Object hierarchyId) {
		if (!notAuth(readList, hierarchyReaderList, id)) {
			return false;
		}

		// A null editor list hides nothing; otherwise the hierarchy tokens are compared with the
		// editor ids, e.g. "x1x2x3x" gives tokens "", "1", "2", "3".
		if (allEditorIds != null
				&& !ArrayUtil.isArrayIntersect(allEditorIds.toArray(),
						hierarchyId.toString().split("x"))) {
			return true;
		}
		return false;
	}

	/**
	 * Rejects only when both lists are non-null and neither contains the id; a null list lets the
	 * row through.
	 */
	private Boolean notAuth(List<String> readList,
			List<String> hierarchyReaderList, Object id) {
		if (readList != null && !readList.contains(id)
				&& hierarchyReaderList != null
				&& !hierarchyReaderList.contains(id)) {
			return true;
		}
		return false;
	}

	// 查用户的可编辑者id集合
	private List<String> findAllEditorIds(IBaseService baseService,
			String modelName, String tableName) throws Exception {
		// Distinct ids of categories whose full editor list contains any of the current user's
		// authorized org ids; area isolation for "category" is applied by queryWithArea.
		String hql = new StringBuilder("select distinct ").append(tableName)
				.append(".fdId from ").append(modelName).append(" ").append(
						tableName).append(" left join ").append(tableName)
				.append(".authAllEditors editors").toString();
		hql += " where editors.fdId in (:orgIds)";
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
				.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
				modelName, tableName, isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	private List findReaderIds(IBaseService baseService, String modelName,
			String tableName) throws Exception {
		String hql = new StringBuilder("select ").append(tableName).append(".fdId from ").append(modelName)
				.append(" ").append(tableName).append(" left join ").append(
						tableName).append(".authAllReaders readers where ").toString();
		// A category counts as readable when its authReaderFlag is 1 or any of its readers is
		// among the user's org ids.
		hql += " (" + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
				.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
				modelName, tableName, isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	/**
	 * Collects the hierarchy ids of every category the user can edit or read, then reduces them to
	 * ancestor ids, so a parent of an accessible category passes notAuth.
	 */
	private List findSpecialParentCategory(IBaseService baseService,
			String modelName, String tableName) throws Exception {
		List parentCategoty = new ArrayList();
		String hql = new StringBuilder("select distinct ").append(tableName).append(".fdHierarchyId from ")
				.append(modelName).append(" ").append(tableName).append(
						" left join ").append(tableName)
				.append(".authAllEditors editors").toString();
		hql += " left join " + tableName + ".authAllReaders readers";
		hql += " where (editors.fdId in (:orgIds)";
		hql += " or " + tableName + ".authReaderFlag=1 "
				+ "or readers.fdId in (:orgIds))";
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
				.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
				modelName, tableName, isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		parentCategoty = findAllParentCategotyIds(query.list());
		return parentCategoty;
	}

	// 查出层级上所有父亲类别的id值
	private List findAllParentCategotyIds(List hierarchyIds) {
		List<String> results = new ArrayList<String>();
		for (Object hierarchyId : hierarchyIds) {
			// Null or blank hierarchy ids are skipped, so their categories add no ancestors.
			if (StringUtil.isNull((String) hierarchyId)) {
				continue;
			}
			String[] ids = ((String) hierarchyId).split("x");
			for (int i = 1; i < ids.length - 1; i++) {
				if (!results.contains(ids[i])) {
					results.add(ids[i]);
				}
			}
		}
		return results;
	}

	/**
	 * A class that cannot be loaded is logged and treated as not a global category.
	 */
	private boolean isGlobalCategory(String templateModelName) {
		try {
			Class clazz = ClassUtils.forName(templateModelName);
			return IBaseTemplateModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger
					.error(new StringBuilder("加载Class '").append(
							templateModelName).append("' 出现错误：").toString(), e);
		}
		return false;
	}

	/**
	 * A class that cannot be loaded is logged and treated as not a simple category.
	 */
	private boolean isSimpleCategory(String templateModelName) {
		try {
			Class clazz = ClassUtils.forName(templateModelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger
					.error(new StringBuilder("加载Class '").append(
							templateModelName).append("' 出现错误：").toString(), e);
		}
		return false;
	}

	/**
	 * The text is moduleMessage, already resolved to display text when the node was built, and the
	 * value "key|key" makes a later expand hit the key-equals-id branch of getDataList.
	 */
	private Map buildNode4NoCategory(SysFormRelevanceNode obj) throws Exception {
		Map moduleMap = new HashMap();
		moduleMap.put("text", obj.getModuleMessage());
		moduleMap.put("value", new StringBuilder(String.valueOf(obj.getKey())).append("|")
				.append(obj.getKey()).toString());
		if (StringUtil.isNotNull(obj.getTemplateModelName())) {
			moduleMap.put("isShowCheckBox", "true");
		} else {
			moduleMap.put("isShowCheckBox", "false");
		}
		return moduleMap;
	}

	/**
	 * Resolves the message key to display text and uses "key|key" as the value; isAutoFetch "0"
	 * goes on plain nodes with no template and no children, and on template classes that are
	 * neither simple categories nor template models.
	 */
	private Map buildNode(SysFormRelevanceNode obj) throws Exception {
		Map moduleMap = new HashMap();
		String messageKey = obj.getModuleMessageKey();
		String mesg = ResourceUtil.getString(messageKey);
		moduleMap.put("text", mesg);
		moduleMap.put("value",
				new StringBuilder(String.valueOf(obj.getKey())).append("|").append(obj.getKey())
						.toString());
		//模板类型的isAutoFetch 是空
		//分层结构的isAutoFetch 是空
		//普通结构的isAutoFetch 是0
		//数据结构的isAutoFetch 是0
		if(StringUtil.isNull(obj.getTemplateModelName())&&obj.getChildrenList().isEmpty()){
			// A node with no template model and no children has nothing to expand, so the client
			// is told not to fetch children.
			moduleMap.put("isAutoFetch", "0");
		}else if(StringUtil.isNotNull(obj.getTemplateModelName())){
			try {
				Class clz = ClassUtils.forName(obj.getTemplateModelName());
				// Simple-category and template-model classes leave isAutoFetch unset so the client
				// loads their children; a class load failure is printed and leaves the flag unset
				// too.
				if (!ISysSimpleCategoryModel.class.isAssignableFrom(clz)&&!IBaseTemplateModel.class.isAssignableFrom(clz)) {
					moduleMap.put("isAutoFetch", "0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Grouping nodes that have children but no template model get no checkbox.
			moduleMap.put("isShowCheckBox", "false");
		}
		return moduleMap;
	}
	
	/**
	 * For "a-b" the parent is looked up as "a" and its children are matched case-insensitively on
	 * the full key; a top-level key is returned straight from the map, which is null when absent.
	 */
	public SysFormRelevanceNode getCfgNodeByKey(String key, Map cfgMap) {
		SysFormRelevanceNode node = new SysFormRelevanceNode();
		if (key.indexOf("-") > -1) {
			String[] keyArray = key.split("-");
			List<SysFormRelevanceNode> nodeList = ((SysFormRelevanceNode) cfgMap
					.get(keyArray[0])).getChildrenList();
			Iterator iterator = nodeList.iterator();
			while (iterator.hasNext()) {
				SysFormRelevanceNode child = (SysFormRelevanceNode) iterator
						.next();
				if (child.getKey().equalsIgnoreCase(key)) {
					node = child;
					break;
				}
			}
		} else {
			node = (SysFormRelevanceNode) cfgMap.get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	public Map getRelevanceNode4NoCategory(Map relevanceCfg) {
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.xform.base.service.controls.relevance.noCategory",
				"*");
		if (extensions != null) {
			for (IExtension iExtension : extensions) {
				SysFormRelevanceNode node = new SysFormRelevanceNode();
				String fdKey = Plugin
						.getParamValueString(iExtension, "key");
				node.setModuleMessage(ResourceUtil
						.getString(Plugin.getParamValueString(
								iExtension, "moduleMessageKey")));
				node.setKey(fdKey);
				ISysFormRelevanceDataService dataService = (ISysFormRelevanceDataService) Plugin
						.getParamValue(iExtension, "dataBean");
				node.getChildrenList().addAll(
						putRelevanceToNode4NoCategory(dataService
								.getChildNodes(), iExtension));
				node.setNoCategory("true");
				// Put after the regular extensions, so an entry with the same key replaces the one
				// built from the relevance extension point.
				relevanceCfg.put(node.getKey(), node);
			}
			return relevanceCfg;
		}
		return relevanceCfg;
	}

	@SuppressWarnings("unchecked")
	private List<SysFormRelevanceNode> putRelevanceToNode4NoCategory(
			List<Map<String, Object>> list, IExtension iExtension) {
		List<SysFormRelevanceNode> childs = new ArrayList<SysFormRelevanceNode>();
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> node = (Map<String, Object>) iterator.next();
			SysFormRelevanceNode child = new SysFormRelevanceNode();
			child.setKey(Plugin.getParamValueString(iExtension, "key")
					+ "-" + node.get("key"));
			child.setModelName((String) node.get("modelName"));
			String templateModelName = (String) node.get("templateModelName");
			if (StringUtil.isNotNull(templateModelName)) {
				child.setTemplateModelName(templateModelName);
			}
			String templatePropertyName = (String) node
					.get("templatePropertyName");
			if (StringUtil.isNotNull(templatePropertyName)) {
				child.setTemplatePropertyName(templatePropertyName);
			}
			child.setModuleMessage((String) node.get("moduleMessage"));
			ISysFormRelevanceDataService dataService = (ISysFormRelevanceDataService) Plugin
					.getParamValue(iExtension, "dataBean");
			child.setDataService(dataService);
			child.setNoCategory("true");
			childs.add(child);
		}
		return childs;

	}
	@SuppressWarnings("unchecked")
	public Map getRelevanceNode() {
		// ArrayMap keeps entries in insertion order, so modules appear in the order the extensions
		// are returned.
		Map relevanceCfg = new ArrayMap();
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.xform.base.service.controls.relevance",
				"*");
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				SysFormRelevanceNode node = new SysFormRelevanceNode();
				String base = Plugin.getParamValueString(
						extensions[i], "base");
				String fdKey = Plugin.getParamValueString(
						extensions[i], "key");
				// A "base" parameter groups the extension under a shared parent: key "doc" with
				// base "km" becomes child "km-doc" under parent "km".
				if (StringUtil.isNotNull(base)) {
					if (relevanceCfg.containsKey(base)) {
						SysFormRelevanceNode parentNode = (SysFormRelevanceNode) relevanceCfg
								.get(base);
						// The parent already exists, so the new child is attached to it.
						fdKey = parentNode.getKey() + "-" + fdKey;
						putRelevanceToNode(node, extensions[i], fdKey);
						parentNode.getChildrenList().add(node);
						// Re-targets node at the parent so the put below simply re-stores the same
						// parent under its key.
						node = parentNode;
					} else {
						// First extension for this base: a parent node is created with key base
						// and message key baseDisplayMessageKey; later extensions with the same
						// base attach to it.
						SysFormRelevanceNode child = new SysFormRelevanceNode();
						fdKey = base + "-" + fdKey;
						putRelevanceToNode(child, extensions[i], fdKey);
						node.setModuleMessageKey(Plugin
								.getParamValueString(extensions[i],
										"baseDisplayMessageKey"));
						node.setKey(base);
						node.getChildrenList().add(child);
					}
				} else {
					putRelevanceToNode(node, extensions[i], fdKey);
				}
				relevanceCfg.put(node.getKey(), node);
			}
		}
		return getRelevanceNode4NoCategory(relevanceCfg);
	}
		
	/**
	 * Copies the extension parameters onto the node; blank template model and property names are
	 * not set, leaving the node's own values.
	 */
	private void putRelevanceToNode(SysFormRelevanceNode node,
			IExtension extension, String fdKey) {
		node.setKey(fdKey);
		node.setModelName(Plugin
				.getParamValueString(extension, "modelName"));
		String templateModelName = Plugin.getParamValueString(
				extension, "templateModelName");
		if (StringUtil.isNotNull(templateModelName)) {
			node.setTemplateModelName(templateModelName);
		}
		String templatePropertyName = Plugin.getParamValueString(
				extension, "templatePropertyName");
		if (StringUtil.isNotNull(templatePropertyName)) {
			node.setTemplatePropertyName(templatePropertyName);
		}
		node.setModuleMessageKey(Plugin.getParamValueString(extension,
				"moduleMessageKey"));
	}
	@SuppressWarnings("unchecked")
	public SysFormMainRelevanceContext buildNodeInfo(String[] modelRangeArray) {
		SysFormMainRelevanceContext context = new SysFormMainRelevanceContext();
		Map<String,SysFormRelevanceNode> nodeMap = context.getNodeMap();
		Map<String,List<SysFormRelevanceNode>> limitNodeMap = context.getLimitNodeMap();
		Map cfgMap = getRelevanceCfg();
		for (int i = 0; i < modelRangeArray.length; i++) {
			String key = modelRangeArray[i].trim();
			String[] keyArray = key.split("-");
			if(keyArray.length>1){
				// A dashed key expects its parent key in the config map, as getChildrenList is
				// called on the result.
				SysFormRelevanceNode parent = (SysFormRelevanceNode) cfgMap.get(keyArray[0]);
				if(!nodeMap.containsKey(keyArray[0])){
					nodeMap.put(keyArray[0], parent);
				}
				List<SysFormRelevanceNode> nodeList = parent.getChildrenList();
				List<SysFormRelevanceNode> childNode = new ArrayList<SysFormRelevanceNode>();
				// Reuses the existing list so several children of one parent accumulate in a
				// single entry.
				if(limitNodeMap.containsKey(keyArray[0])){
					childNode = limitNodeMap.get(keyArray[0]);
				}else{
					limitNodeMap.put(keyArray[0], childNode);
				}
				Iterator iterator = nodeList.iterator();
				while (iterator.hasNext()) {
					SysFormRelevanceNode child = (SysFormRelevanceNode) iterator.next();
					if (child.getKey().equalsIgnoreCase(key)) {
						childNode.add(child);
							break;
					}
				}
			}else if(cfgMap.containsKey(key)){
				nodeMap.put(key,(SysFormRelevanceNode)cfgMap.get(key));
			}
		}
		return context;
	}

	/**
	 * A blank value is accepted; while the document is in draft each entry flagged openRight must
	 * point to an existing document created by the current user; otherwise the submitted value
	 * must match the stored form data.
	 */
	public void validateDataInSave(SysFormMainControlSimpleProperty pro,
			IBaseModel model) throws Exception {
		Object value = pro.getValue();

		if (value == null || StringUtil.isNull(String.valueOf(value))) {
			return;
		} else if (this.isDraft(model.getFdId())) {
			this.validateDocLegality(JSONArray.fromObject(value));
		} else {
			if (model instanceof IExtendDataModel) {
				ExtendDataModelInfo extendDataModelInfo = ((IExtendDataModel) model)
						.getExtendDataModelInfo();
				Map modelData = extendDataModelInfo.getModelData();
				this.validatePageDataAndBaseData(pro, modelData);
			}
		}
	}

	private void validateDocLegality(JSONArray controlDataJsonArray) throws Exception {
		for (int j = 0; j < controlDataJsonArray.size(); j++) {
			JSONObject docDataJson = (JSONObject) controlDataJsonArray.get(j);
			// Only entries flagged openRight "true" are checked, as those are the ones that may
			// grant read access later.
			if (((String) docDataJson.get("openRight")).equalsIgnoreCase("true")) {
				String modelName = (String) docDataJson.get("fdModelName");
				String docId = (String) docDataJson.get("docId");
				if (StringUtil.isNull(modelName) || StringUtil.isNull(docId)) {
					throw new KmssException(new KmssMessage(
							"sys-xform:sysFormMain.relevance.viewDocIdOrModelNameNotNull"));
				}
				this.validateOpenDocLegality(modelName, docId, docDataJson.getString("subject"));
			}
		}
	}

	// 校验关联文档存在且创建者为当前用户
	private void validateOpenDocLegality(String fdModelName, String docId, String subject) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(fdModelName);
		hql.setWhereBlock("fdId=:fdId");
		hql.setParameter("fdId", docId);
		List list = this.findList(hql);
		if (list.size() > 0) {
			IBaseModel baseModel = (IBaseModel) list.get(0);
			if (PropertyUtils.isReadable(baseModel, "docCreator")) {
				SysOrgElement docCreator = (SysOrgElement) PropertyUtils.getSimpleProperty(baseModel, "docCreator");
				if (!docCreator.equals(UserUtil.getUser())) {
					throw new KmssException(new KmssMessage(
							"sys-xform:sysFormMain.relevance.validateCurrentUserNotPass"));
				}
			}
		} else {
			throw new KmssException(new KmssMessage(
					"sys-xform:sysFormMain.relevance.docNotExit", subject));
		}
	}

	/**
	 * A non-blank stored value for the control must equal the submitted value; a blank stored
	 * value accepts any submission.
	 */
	private void validatePageDataAndBaseData(SysFormMainControlSimpleProperty pro, Map modelData) throws Exception {
		Object controlfdId = pro.getControlId();
		String controlDataBase = (String) modelData.get(controlfdId);
		if(StringUtil.isNotNull(controlDataBase)){
			if(!pro.getValue().equals(controlDataBase)){
				throw new KmssException(new KmssMessage("sys-xform:sysFormMain.relevance.validateCurrentUserNotPass"));
			}
		}else{
			return;
		}
	}

	/**
	 * Asks the process engine bean "lbpmProcessExecuteService" for the instance of fdId; with no
	 * instance the result is false, otherwise it is the instance's isDrafter flag.
	 */
	public boolean isDraft(String fdId) throws KmssException {
		Boolean isDraft = false;
		if(StringUtil.isNull(fdId)){
			throw new KmssException(new KmssMessage("sys-xform:sysFormMain.relevance.currentDocIdNotNull"));
		}else{
			ProcessInstanceInfo processInstanceInfo = ((ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteService")).load(fdId);
			if(processInstanceInfo != null){
				isDraft = processInstanceInfo.isDrafter();
			}
		}
		return isDraft;
	}

	/**
	 * Requires fdModelName and fdDocId; when fdId names a non-draft main document it checks the
	 * user can view it, and if the user cannot view the target it may add them as a reader before
	 * redirecting. Errors inside the try go to the failure page; errors raised before it
	 * propagate.
	 */
	public ActionForward redirectAfterValidateUrl(ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdModelName = request.getParameter("fdModelName");
		String fdDocId = request.getParameter("fdDocId");
		if(StringUtil.isNull(fdModelName)||StringUtil.isNull(fdDocId)){
			throw new KmssException(new KmssMessage("sys-xform:sysFormMain.relevance.viewDocIdOrModelNameNotNull"));
		}else{
			String actionUrl = getContextPathActionUrl(request.getContextPath(),
					fdModelName, fdDocId);
			// The global switch from the sensitive config allows granting access even when the
			// entry's openRight is not "true".
			boolean isOpenInSys = "true".equals(SysCommonSensitiveConfig
					.newInstance().getXformRelevanceEnable());
			String fdId = request.getParameter("fdId");
			try{
				// With no fdId, or while the main document is still a draft, no checks run and the
				// user is redirected straight away.
				if (StringUtil.isNotNull(fdId) && !this.isDraft(fdId)) {
					String fdMainModelName = request.getParameter("fdMainModelName");
					if (StringUtil.isNull(fdMainModelName)) {
						throw new KmssException(
								new KmssMessage("sys-xform:sysFormMain.relevance.mainDocModelNameNotNull"));
					}
					String currentActionUrl = getActionUrl(fdMainModelName,
							request.getParameter("fdId"));
					// Both rights checks use the request's own HTTP method against the model's
					// view URL.
					if (!this.validateUserViewDocLegality(
							currentActionUrl, request)) {
						messages.addError(new KmssMessage(
								"sys-xform:sysFormMain.relevance.noRightViewCurrentDoc"));
					}else{
						// Grant logic runs only when the user cannot already view the target, so
						// readers who already have access are neither changed nor logged.
						if (!this.validateUserViewDocLegality(
								getActionUrl(fdModelName, fdDocId), request)) {
							// 先读取表单数据看权限对控件权限是否开启
							IBaseModel baseModel = this.findByPrimaryKey(request.getParameter("fdId"), fdMainModelName, false);
							if (baseModel instanceof IExtendDataModel) {
								ExtendDataModelInfo extendDataModelInfo = ((IExtendDataModel) baseModel)
										.getExtendDataModelInfo();
								Map modelData = extendDataModelInfo.getModelData();
								ControlInfo controlInfo = new ControlInfo();
								JSONObject docData = this.findDocDataById(
										request, controlInfo, modelData);
								
								// An empty object means the target docId was not found among the
								// control's stored entries.
								if (docData.isEmpty()) {
									logger.error("关联控件id:\""
											+ controlInfo.getControlId()
											+ "\"为空或者不合法，在数据找不到该记录！");
									throw new KmssException(
											new KmssMessage(
													"sys-xform:sysFormMain.relevance.controlIdNotLegal"));
								}
								String openRight = docData
										.getString("openRight");
								if (openRight.equalsIgnoreCase("true")) {
									setUserViewAuth(request, baseModel);
								}else if(isOpenInSys){	
									logger.info("通过关联文档控件查看目标文档--检测到系统的全局开关已开启");
									DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
											.getBean("sysFormDictLoadService");
									SysDictExtendModel extendModel = sysFormDictLoadService
											.loadDictByFileName(((IExtendDataModel) baseModel)
													.getExtendFilePath());
									Map propertyMap = extendModel
											.getPropertyMap();
									// A control inside a detail table has its config under the
									// subtable's own property map.
									if (controlInfo.isInDetails()) {
										SysDictCommonProperty pro = (SysDictCommonProperty) propertyMap
												.get(controlInfo
														.getDetailsTableId());
										if (pro instanceof SysDictExtendSubTableProperty) {
											SysDictExtendSubTableProperty subPro = ((SysDictExtendSubTableProperty) pro);
											propertyMap = subPro
													.getElementDictExtendModel()
													.getPropertyMap();
										}
									}
									// Access is granted by default; only the control's config can
									// turn it off.
									Boolean isTransfer = true; //是否传递(表单模板对应的关联文档控件的传递开关)
									String fdControlId = controlInfo.getControlId();
									// The control's settings live in the "<controlId>_config"
									// property as JSON; {"diffusionAuth":"false"} sets isTransfer
									// to false and blocks the grant.
									if(propertyMap.containsKey(fdControlId+"_config")){
										SysDictCommonProperty property = (SysDictCommonProperty)propertyMap.get(fdControlId+"_config");
										String customElements = property.getCustomElementProperties();
										if(StringUtil.isNotNull(customElements)){
											JSONObject json = JSONObject.fromObject(customElements);
											if(json.containsKey("diffusionAuth")){
												String diffusionAuth = json.getString("diffusionAuth");
												if(diffusionAuth.equalsIgnoreCase("false")){
													logger.info("通过关联文档控件查看目标文档--表单模板对应的关联文档控件的传递开关是关闭的，故不跳转");
													isTransfer = false;
												}
											}
										}
									}
									if(isTransfer){
										setUserViewAuth(request, baseModel);
									}
								}
							}
						}
					}
				}
			}catch(Exception e){
				// Any exception, including the KmssExceptions thrown above, becomes a message, so
				// the user gets the failure page instead of an error.
				messages.addError(e);
				e.printStackTrace();
			}
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return mapping.findForward("failure");
			} else {
				response.sendRedirect(actionUrl);
			}
			return null;
		}
	}

	/**
	 * Fills ${fdId} in the data-dictionary URL of the model, without the context path, for use in
	 * rights checks.
	 */
	private String getActionUrl(String fdModelName, String fdDocId) {
		String actionUrl = "";
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel modelDict = dataDict.getModel(fdModelName);
		String modelUrl = modelDict.getUrl();
		actionUrl = modelUrl.replace("${fdId}", fdDocId);
		return actionUrl;
	}

	@SuppressWarnings("unchecked")
	private void setUserViewAuth(HttpServletRequest request, IBaseModel mainModel) throws Exception {
		IBaseModel docModel = this.findByPrimaryKey(
				request.getParameter("fdDocId"), request
						.getParameter("fdModelName"), false);
		if (docModel instanceof BaseAuthModel) {
			List authAllReaders = ((BaseAuthModel) docModel)
					.getAuthAllReaders();
			SysOrgPerson user = UserUtil.getUser();
			// Users who are already readers are left alone and no log entry is written.
			if (!authAllReaders.contains(user)) {
				List authReaders = ((BaseAuthModel) docModel)
						.getAuthOtherReaders();
				authReaders.add(user);
				docModel.recalculateFields();
				// The full reader list is checked again after recalculateFields, so the grant
				// stands only if it reaches authAllReaders.
				if (!authAllReaders.contains(user)) {
					// Undoes the tentative add before reporting that reader changes have no effect
					// before publishing.
					authReaders.remove(user);
					throw new KmssException(new KmssMessage(
							"sys-xform:sysFormMain.relevance.authReaderNoEffectiveBeforPublish"));
				} else {
					try {
						logger.info("通过关联文档控件查看目标文档--权限已扩散，记录信息到日志表");
						this.setDetilToLog(request, mainModel, docModel);
					} catch (Exception e) {
						logger.warn(
								"表单关联控件所关联的文档权限扩散记录日志失败!");
						throw new KmssException(
								new KmssMessage(
										"sys-xform:sysFormMain.relevance.failToLog"));
					}
				}
			}
		} else if (docModel instanceof ISysRelationAuthModel) {
			List authAllReaders = ((ISysRelationAuthModel) docModel)
					.getAuthAllReaders();
			SysOrgPerson user = UserUtil.getUser();
			if (!authAllReaders.contains(user)) {
				List authReaders = ((ISysRelationAuthModel) docModel)
						.getAuthOtherReaders();
				// Unlike the branch above, the user is added only when not already among the other
				// readers.
				if (!authReaders.contains(user)) {
					authReaders.add(user);
					docModel.recalculateFields();
					if (!authAllReaders.contains(user)) {
						authReaders.remove(user);
						throw new KmssException(new KmssMessage(
								"sys-xform:sysFormMain.relevance.authReaderNoEffectiveBeforPublish"));
					} else {
						try {
							if (logger.isDebugEnabled()) {								
								logger.debug("通过关联文档控件查看目标文档--权限已扩散，记录信息到日志表");
							}
							this.setDetilToLog(request, mainModel, docModel);
						} catch (Exception e) {
							logger.warn(
											"表单关联控件所关联的文档权限扩散记录日志失败!");
							throw new KmssException(
									new KmssMessage(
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
	 * Fills a log record from the request parameters and both models; subjects come from each
	 * model's data-dictionary display property, with a fixed fallback text when that property
	 * cannot be read.
	 */
	private void setDetilToLog(HttpServletRequest request,IBaseModel mainModel,
			IBaseModel docModel) throws Exception {
		SysFormRelevanceLog sysFormRelevanceLog = new SysFormRelevanceLog();
		String fdMainDocId = request.getParameter("fdId"); //事件触发的控件所在的表单文档Fdid
		String fdDocId = request.getParameter("fdDocId"); //目标文档的id
		String fdControlId = request.getParameter("fdControlId"); //关联控件的id(名称)
		String fdMainModelName = request.getParameter("fdMainModelName"); //主表单的模块名称
		String fdDocModelName = request.getParameter("fdModelName"); //关联文档控件指向的模块名称
		if(PropertyUtils.isReadable(mainModel,
				"docCreator")){ //主表单文档的创建者
			sysFormRelevanceLog.setSysXformAuthOpener((SysOrgElement)PropertyUtils.getProperty(mainModel,"docCreator"));
		}
		SysDataDict dataDict = SysDataDict.getInstance();
		String mainModelDisplayProperty = dataDict.getModel(fdMainModelName).getDisplayProperty();
		String docModelDisplayProperty = dataDict.getModel(fdDocModelName).getDisplayProperty();
		if (PropertyUtils.isReadable(mainModel,
				mainModelDisplayProperty)) {//主表单文档的主题
			sysFormRelevanceLog.setMainSubject((String)PropertyUtils
					.getProperty(mainModel, mainModelDisplayProperty));
		}else{
			sysFormRelevanceLog.setMainSubject("该模块由于数据字典书写不规范，展示不了主题！");
		}
		if (PropertyUtils.isReadable(docModel,
				docModelDisplayProperty)) { //目标文档的主题
			sysFormRelevanceLog.setDocSubject((String)PropertyUtils.getProperty(docModel, docModelDisplayProperty));
		}else{
			sysFormRelevanceLog.setDocSubject("该模块由于数据字典书写不规范，展示不了主题！");
		}
		sysFormRelevanceLog.setDocCreateTime(new Date()); //日志记录创建的时间
		// The current user is stored both as the user who gained read access and as the log's
		// creator.
		sysFormRelevanceLog.setSysXformSpecialUser(UserUtil.getUser()); //指的是被添加进权限的可阅读者
		sysFormRelevanceLog.setDocCreator(UserUtil.getUser());
		sysFormRelevanceLog.setSysXformControlId(fdControlId);
		sysFormRelevanceLog.setSysXformDocId(fdDocId);
		sysFormRelevanceLog.setSysXformDocModelName(fdDocModelName);
		sysFormRelevanceLog.setSysXformMainModelName(fdMainModelName);
		sysFormRelevanceLog.setSysXformMainId(fdMainDocId);
		this.add(sysFormRelevanceLog);	
	}

	/**
	 * Returns the stored entry of the control whose docId equals fdDocId, or an empty object when
	 * fdControlId is blank, the stored value is blank or no entry matches; a control id missing
	 * from the data raises controlIdNotLegal.
	 */
	private JSONObject findDocDataById(HttpServletRequest request, ControlInfo controlInfo, Map dataMap)
			throws KmssException {
		JSONObject dataObject = new JSONObject();
		String fdControlId = request.getParameter("fdControlId");
		String docId = request.getParameter("fdDocId");
		if (StringUtil.isNotNull(fdControlId)) {
			Map map = dataMap;
			// 构建控件Id数据对象
			buildControlInfo(fdControlId, controlInfo);
			// For a detail-table control the row at the parsed index is searched; if the table id
			// is absent the top-level data is searched with the short control id.
			if (controlInfo.isInDetails()
					&& dataMap
							.containsKey(controlInfo.getDetailsTableId())) {
				List detailsTable = (List) dataMap.get(controlInfo.getDetailsTableId());
				map = (Map) detailsTable.get(controlInfo.getDetailsIndex());
			} 
			String controlId = controlInfo.getControlId();
			if (!map.containsKey(controlId)) {
				logger.error("关联控件id为空或者不合法！");
				throw new KmssException(
						new KmssMessage(
								"sys-xform:sysFormMain.relevance.controlIdNotLegal"));
			}
			String controlDataBase = (String) map.get(controlId);
			if(StringUtil.isNotNull(controlDataBase)){
				JSONArray dataArray = (JSONArray) JSONSerializer
						.toJSON(controlDataBase);
				for (int i = 0; i < dataArray.size(); i++) {
					JSONObject data = (JSONObject) dataArray.get(i);
					if (StringUtil.isNotNull(data.getString("docId"))
							&& data.getString("docId").equals(docId)) {
						dataObject = data;
						break;
					}
				}
			}
		}
		return dataObject;
	}

	/**
	 * Splits ids such as "fd_t1.2.fd_c" into table "fd_t1", row 2 and control "fd_c"; without a
	 * match the whole id is the control id and isInDetails is false.
	 */
	private void buildControlInfo(String fdControlId, ControlInfo controlInfo) {
		String regex = "(\\w+)\\.(\\d+)\\.(\\w+)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(fdControlId);
		String controlId = fdControlId;
		// find accepts a match anywhere in the id, not only the whole string; an index too large
		// for int makes Integer.valueOf throw NumberFormatException.
		if (m.find()) {
			String detailsTableId = m.group(1);
			String index = m.group(2);
			controlId = m.group(3);
			controlInfo.setInDetails(true);
			controlInfo.setControlId(controlId);
			controlInfo.setDetailsIndex(Integer.valueOf(index));
			controlInfo.setDetailsTableId(detailsTableId);
		} else {
			controlInfo.setInDetails(false);
			controlInfo.setControlId(controlId);
		}

	}

	/**
	 * Same URL as getActionUrl but prefixed with the context path, as needed for the browser
	 * redirect.
	 */
	private String getContextPathActionUrl(String contextPath, String fdModelName, String fdDocId) {
		String actionUrl = "";
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel modelDict = dataDict.getModel(fdModelName);
		String modelUrl = modelDict.getUrl();
		actionUrl = new StringBuilder(String.valueOf(contextPath)).append(modelUrl.replace("${fdId}", fdDocId)).toString();
		return actionUrl;
	} 

	/**
	 * A model with no dictionary entry or no URL counts as not viewable; otherwise the view URL is
	 * checked for a GET request.
	 */
	private boolean canViewDoc(String fdModelName, String fdDocId) {
		SysDictModel modelDict = SysDataDict.getInstance().getModel(fdModelName);
		if (modelDict == null || StringUtil.isNull(modelDict.getUrl())) {
			return false;
		}
		return UserUtil.checkAuthentication(
				modelDict.getUrl().replace("${fdId}", fdDocId), "GET");
	}

	/**
	 * Returns the outcome of the URL rights check for the request's HTTP method.
	 */
	private boolean validateUserViewDocLegality(String url,HttpServletRequest request) {
		Boolean isAuthView = false;
		if (UserUtil.checkAuthentication(url, request.getMethod())) {
			isAuthView = true;
		}
		return isAuthView;
	}


	/**
	 * Location of a control in the form data: a top-level control id, or a table id, row index and
	 * control id when isInDetails is true.
	 */
	class ControlInfo {
		private String controlId;

		private boolean isInDetails = false;

		private String detailsTableId;

		private int detailsIndex;

		public String getControlId() {
			return controlId;
		}

		public void setControlId(String controlId) {
			this.controlId = controlId;
		}

		public boolean isInDetails() {
			return isInDetails;
		}

		public void setInDetails(boolean isInDetails) {
			this.isInDetails = isInDetails;
		}

		public String getDetailsTableId() {
			return detailsTableId;
		}

		public void setDetailsTableId(String detailsTableId) {
			this.detailsTableId = detailsTableId;
		}

		public int getDetailsIndex() {
			return detailsIndex;
		}

		public void setDetailsIndex(int detailsIndex) {
			this.detailsIndex = detailsIndex;
		}
	}

	@SuppressWarnings("unchecked")
	public Object formatRelevanceInfo(Object object) throws Exception {
		if (object != null && !object.equals("")) {
			try {
				JSONArray data = JSONArray.fromObject(object);
				for (int i = 0; i < data.size(); i++) {
					JSONObject docDataJson = (JSONObject) data.get(i);
					String modelName = (String) docDataJson.get("fdModelName");
					String docId = (String) docDataJson.get("docId");
					if(this.getBaseDao().isExist(modelName,docId)){
						IBaseModel baseModel = this.findByPrimaryKey(docId,modelName,true);
						// The flags are set only for models with creator info and before the
						// rights check, so they stay even when the reader step is skipped.
						if(baseModel instanceof BaseCreateInfoModel){
							if(((BaseCreateInfoModel)baseModel).getDocCreator().equals(UserUtil.getUser())){
								docDataJson.put("openRight", "true");
								docDataJson.put("isCreator", "true");
							}else{
								docDataJson.put("openRight", "false");
								docDataJson.put("isCreator", "false");
							}
						}
						// Documents the user cannot view through their URL keep their entry but
						// get no reader change.
						if (!canViewDoc(modelName, docId)) {
							continue;
						}
						if (baseModel instanceof BaseAuthModel) {
							List authAllReaders = ((BaseAuthModel) baseModel)
									.getAuthAllReaders();
							SysOrgPerson user = UserUtil.getUser();
							if (!authAllReaders.contains(user)) {
								List authReaders = ((BaseAuthModel) baseModel)
										.getAuthOtherReaders();
								if (!authReaders.contains(user)) {
									authReaders.add(user);
									baseModel.recalculateFields();
								}
							}
						} else if (baseModel instanceof ISysRelationAuthModel) {
							List authAllReaders = ((ISysRelationAuthModel) baseModel)
									.getAuthAllReaders();
							SysOrgPerson user = UserUtil.getUser();
							if (!authAllReaders.contains(user)) {
								List authReaders = ((ISysRelationAuthModel) baseModel)
										.getAuthOtherReaders();
								if (!authReaders.contains(user)) {
									authReaders.add(user);
									baseModel.recalculateFields();
								}
							}
						} 
					}
				}
				return data.toString();
			} catch (Exception e) {
				// Any failure discards the whole result and returns null instead of partly updated
				// JSON.
				return null;
			}

		} else {
			return null;
		}
	}
}
