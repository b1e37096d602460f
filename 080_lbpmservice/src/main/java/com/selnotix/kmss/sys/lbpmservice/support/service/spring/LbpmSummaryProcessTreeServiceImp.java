/*
 * Builds the nodes of a lazily expanded tree for choosing a process module, a category and
 * possibly a template. The modules come from the flow definitions held by SysConfigs. getDataList
 * answers one request at a time: a "top" parameter returns one node per module the user may open,
 * and "moduleKey" returns the child categories of the given "categoryId" (or the roots), plus that
 * category's templates. Each node's "beanName" names this service again with moduleKey and
 * categoryId appended, so expanding the node calls back here with those parameters, while "value"
 * carries the selection as a query fragment. Standard categories go through SysCategoryMain and
 * its service, simple category models through the helper methods, and both filter categories by
 * the ids found in authorised hierarchy ids.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant.AllCheck;
import com.selnotix.kmss.constant.SysAuthConstant.AreaCheck;
import com.selnotix.kmss.constant.SysAuthConstant.AuthCheck;
import com.selnotix.kmss.constant.SysAuthConstant.CheckType;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ModuleComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring supplies the application context through setApplicationContext and the category service
 * through its setter; both must be set before getDataList, which looks up each model's service
 * bean by name in the context.
 */
public class LbpmSummaryProcessTreeServiceImp implements IXMLDataBean, ApplicationContextAware {
	private ApplicationContext applicationContext;
	private ISysCategoryMainService sysCategoryMainService;

	/**
	 * Walks every flow definition in order and appends to one list. "top" is tested first, so a
	 * definition whose module message resolves goes to the module branch even when moduleKey is
	 * also given. With neither parameter the list comes back empty.
	 */
	@Override
	public List<Map<String, String>> getDataList(RequestContext xmlContext) throws Exception {
		// Set only when a module node is added, so only top-level module lists are re-sorted;
		// category and template nodes keep the order of their queries.
		boolean pinYinSort = false;
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();
		String top = xmlContext.getParameter("top");
		String moduleKey = xmlContext.getParameter("moduleKey");
		// Maps a module message key to its resolved text so that, in top mode, a second flow
		// definition of the same module adds no second node. HashMap accepts a null key, so
		// definitions without a message key are deduplicated together.
		Map<String, String> moduleValidateMap = new HashMap<String, String>();
		for (int i = 0; i < allFlowDef.size(); i++) {
			SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(i);
			String key = sysCfgFlowDef.getKey();
			String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
			String moduleMessage = null;
			if (StringUtil.isNotNull(moduleMessages)) {
				moduleMessage = ResourceUtil.getString(moduleMessages);
			}
			// Flow definitions without a template model never produce nodes. Only "top" mode lists a module once.
			if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName()) || (StringUtil.isNotNull(top) && moduleValidateMap.containsKey(moduleMessages))) {
				continue;
			}
			// The key is recorded before the permission check below, so when a non-admin is denied
			// a module, later definitions sharing that message key are skipped rather than checked
			// again.
			moduleValidateMap.put(moduleMessages, moduleMessage);
			// A definition whose message key resolves to no text never becomes a module node; in
			// top mode it falls through to the moduleKey test instead.
			if (StringUtil.isNotNull(top) &&  StringUtil.isNotNull(moduleMessage)) {
				//非管理员需校验模块的访问权限
				if(!UserUtil.getKMSSUser().isAdmin()) {
					SysDictModel tempDict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
					String url = tempDict.getUrl();
					// Permission is checked on the dictionary URL cut just after its first ".do",
					// e.g. "/a/b.do?method=x" becomes "/a/b.do"; an empty URL or one without ".do"
					// skips the check and the module is shown.
					if(StringUtil.isNotNull(url) && url.indexOf(".do") > -1) {
						url = url.substring(0, url.indexOf(".do")) +".do";
						boolean authenticationRole = UserUtil.checkAuthentication(url, null);
						if(!authenticationRole) {
							continue;
						}
					}
				}
				// 获取所有模块信息，其中ModelName为扩展信息
				Map<String, String> moduleMap = new HashMap<String, String>();
				moduleMap.put("text", moduleMessage);
				moduleMap.put("showText", moduleMessage);
				// Only the display text is escaped inside the fragment; key and modelName are
				// appended as they are.
				moduleMap.put("value", "&key=" + key + "&modelName=" + sysCfgFlowDef.getModelName() + "&showText=" + StringUtil.escape(moduleMessage));
				// Expanding this node calls back with moduleKey equal to this message key, which
				// the else-if branch below matches.
				moduleMap.put("beanName", "lbpmSummaryProcessTreeService&moduleKey=" + sysCfgFlowDef.getModuleMessageKey());
				moduleMap.put("isShowCheckBox", "false");

				rtnList.add(moduleMap);
				pinYinSort = true;
			} else if (StringUtil.isNotNull(moduleKey) && moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
				// 获取所有业务分类
				if (!isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
					// docCategory属性是否声明
					boolean checkDeployCategoryModule = true;
					// 标准分类实现
					SysDictModel tempDict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
					// service 获取
					IBaseService baseService = (IBaseService) this.applicationContext.getBean(tempDict.getServiceBean());
					// Whether the template model resolves a docCategory property decides the
					// layout: if it does, categories are filtered by authorised ids and templates
					// are listed per category. Any exception here counts as the property being
					// absent, and then templates are listed flat below the module.
					try {
						// 检查模型是否有docCategory属性
						this.getModelProperty(baseService, "docCategory");
					} catch (Exception e) {
						checkDeployCategoryModule = false;
					}
					String categoryId = xmlContext.getParameter("categoryId");
					String modelName = sysCfgFlowDef.getTemplateModelName();
					List<String> authIds = new ArrayList<>();
					if (checkDeployCategoryModule) {
						// authIds stays an empty list when docCategory is missing. It filters
						// categories only when non-empty, but it always decides which templates
						// are admitted.
						authIds = this.sysCategoryMainService.getCategoryAuthIds(modelName, categoryId, "01", null);
					}
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
					StringBuffer whereString = new StringBuffer(
							"sysCategoryMain.fdModelName=:modelname");
					hqlInfo.setParameter("modelname", modelName);
					// With no categoryId the model's root categories are returned; otherwise only
					// the direct children of that category.
					if (StringUtil.isNull(categoryId)) {
						whereString
								.append(" and sysCategoryMain.hbmParent is null");
					} else {
						whereString
								.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
						hqlInfo.setParameter("categoryId", categoryId);
					}
					hqlInfo.setWhereBlock(whereString.toString());
					// 区域隔离
					if (SysAuthAreaUtils.isAreaEnabled(modelName)
							&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
						// Area checks are added only when isolation is enabled both globally and
						// for this model; the same condition recurs for every query below.
						hqlInfo.setCheckParam(CheckType.AreaCheck,
								AreaCheck.YES);
						hqlInfo.setCheckParam(CheckType.AreaIsolation,
								"category");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("搜索类别信息：" + whereString.toString());
					}
					List<?> categoriesList = this.sysCategoryMainService.findValue(hqlInfo);
					for (int j = 0; j < categoriesList.size(); j++) {
						SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList.get(j);
						// Editors and the creator of a category always see it, whatever authIds
						// holds.
						boolean isAuth = true;
						// 添加了维护者或者创建者，则具有修改权限，无需验证权限
						if (sysCategoryMain.getAuthAllEditors().contains(UserUtil.getUser())
								|| sysCategoryMain.getDocCreator().getFdId()
										.equals(UserUtil.getUser().getFdId())) {
							isAuth = false;
						}
						// With null or empty authIds the category is shown unchecked. Otherwise it
						// is kept only when some id split from its hierarchy id appears in
						// authIds, e.g. hierarchy "x1x2x" yields ids 1 and 2 and passes if authIds
						// holds 2.
						if (isAuth && authIds != null && !authIds.isEmpty()) {
							List idList = new ArrayList<>();
							convertHierarchyId2Ids(String.valueOf(sysCategoryMain.getFdHierarchyId()), idList);
							idList.retainAll(authIds);
							if (idList.size() <= 0) {
								continue;
							}
						}
						// A category node's beanName carries its own id, so expanding it lists its
						// children and templates; the value adds the escaped name and the
						// slash-joined name path.
						Map<String, String> node = new HashMap<String, String>();
						node.put("text",  sysCategoryMain.getFdName());
						node.put("beanName", "lbpmSummaryProcessTreeService&moduleKey=" + sysCfgFlowDef.getModuleMessageKey()
								+ "&categoryId=" + sysCategoryMain.getFdId());
						node.put("value",
								"&key=" + key + "&categoryId=" + sysCategoryMain.getFdId()
										+ "&categoryName=" + StringUtil.escape(sysCategoryMain.getFdName())
										+ "&categoryHierarchy=" + StringUtil.escape(getCategoryNameHierarchy(sysCategoryMain))
										+ "&modelName=" + sysCfgFlowDef.getModelName()
										+"&moduleName="+moduleMessage
										+ "&showText="	+ StringUtil.escape(moduleMessage + "/" + getShowText(sysCategoryMain)));

						node.put("isShowCheckBox", "false");
						rtnList.add(node);
					}

					// In the standard layout, templates are listed only below a chosen category,
					// never directly under the module.
					if (StringUtil.isNotNull(categoryId)) {
						// 获取所有模板
						SysCategoryMain sysCategoryMain = (SysCategoryMain) this.sysCategoryMainService.findByPrimaryKey(categoryId);
						SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
						hqlInfo = new HQLInfo();
						// The resolved docCategory property path followed by "=:categoryId" forms
						// the whole where clause.
						String whereBlock = this.getModelProperty((IBaseService) this.applicationContext.getBean(dict.getServiceBean()), "docCategory") + "=:categoryId";
						hqlInfo.setWhereBlock(whereBlock);
						hqlInfo.setParameter("categoryId", categoryId);
						if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
							hqlInfo.setCheckParam(CheckType.AreaCheck, AreaCheck.YES);
							hqlInfo.setCheckParam(CheckType.AreaIsolation, "category");
						}
						boolean isAuth = true;
						// 添加了维护者或者创建者，则具有修改权限，无需验证权限
						if (sysCategoryMain.getAuthAllEditors().contains(UserUtil.getUser())
								|| sysCategoryMain.getDocCreator().getFdId()
										.equals(UserUtil.getUser().getFdId())) {
							isAuth = false;
						}
						List<?> templateList = baseService.findList(hqlInfo);
						if (templateList != null && !templateList.isEmpty()) {
							for (int j = 0; j < templateList.size(); j++) {
								IBaseModel template = (IBaseModel) templateList.get(j);
								// Only templates whose id is in authIds are listed, so an empty
								// authIds hides every template of the category.
								if (!authIds.contains(template.getFdId())) {
									continue;
								}
								// 判断是否有可用性属性 如果有则进行判断是否可用
								Object fdIsAvailable = null;
								// Availability is read from fdIsAvailable, and from fdIsEnable
								// only when the first is unreadable or null; a template with
								// neither counts as available. Any value whose text is not "true",
								// case ignored, hides it, e.g. Boolean false or the string "0".
								if (PropertyUtils.isReadable(template, "fdIsAvailable")) {
									fdIsAvailable = PropertyUtils.getSimpleProperty(template, "fdIsAvailable");
								}
								if (fdIsAvailable == null && PropertyUtils.isReadable(template, "fdIsEnable")) {
									fdIsAvailable = PropertyUtils.getSimpleProperty(template, "fdIsEnable");
								}
								if (fdIsAvailable != null && !Boolean.parseBoolean(fdIsAvailable.toString())) {
									continue;
								}

								// The name comes from the template interface, then a readable
								// fdName, then name; a template with no non-empty name is left out
								// of the tree.
								String fdName = null;
								if (template instanceof IBaseTemplateModel) {
									IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
									fdName = templateModel.getFdName();
								} else if (PropertyUtils.isReadable(template, "fdName")) {
									fdName = (String) PropertyUtils.getSimpleProperty(template, "fdName");
								} else if (PropertyUtils.isReadable(template, "name")) {
									fdName = (String) PropertyUtils.getSimpleProperty(template, "name");
								}
								if (StringUtil.isNotNull(fdName)) {
									Map<String, String> templateMap = new HashMap<String, String>();
									templateMap.put("text", fdName);
									templateMap.put("value",
											"&key=" + key + "&categoryId=" + categoryId
													+ "&categoryName=" + StringUtil.escape(sysCategoryMain.getFdName())
													+ "&categoryHierarchy=" + StringUtil.escape(getCategoryNameHierarchy(sysCategoryMain))
													+ "&modelName=" + sysCfgFlowDef.getModelName()
													+ "&moduleName=" + moduleMessage
													+ "&templateId=" + template.getFdId()
													+ "&templateName=" + StringUtil.escape(fdName)
													+ "&showText=" + StringUtil.escape(moduleMessage + "/" + getShowText(sysCategoryMain) + "/" + fdName));

									// Unlike category nodes, template nodes carry neither
									// moduleKey nor categoryId in beanName.
									templateMap.put("beanName", "lbpmSummaryProcessTreeService");
									rtnList.add(templateMap);
								}
							}
						}
					}
					// Models without docCategory list every template found under the editor auth
					// check, with no category filter, directly under the module; this runs for any
					// moduleKey request, with or without categoryId.
					if (!checkDeployCategoryModule) {
						hqlInfo = new HQLInfo();
						if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
							hqlInfo.setCheckParam(CheckType.AreaCheck, AreaCheck.YES);
							hqlInfo.setCheckParam(CheckType.AreaIsolation, "category");
						}
						hqlInfo.setCheckParam(CheckType.AuthCheck, AuthCheck.SYS_EDITOR);
						List<?> templateList = baseService.findList(hqlInfo);
						if (templateList == null || templateList.isEmpty()) {
							// An empty result moves on to the next flow definition; nothing
							// remains to do for the current one.
							continue;
						}
						for (int j = 0; j < templateList.size(); j++) {
							IBaseModel template = (IBaseModel) templateList.get(j);
							String fdName = null;
							if (template instanceof IBaseTemplateModel) {
								IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
								fdName = templateModel.getFdName();
							} else if (PropertyUtils.isReadable(template, "fdName")) {
								fdName = (String) PropertyUtils.getSimpleProperty(template, "fdName");
							} else if (PropertyUtils.isReadable(template, "name")) {
								fdName = (String)  PropertyUtils.getSimpleProperty(template, "name");
							}
							if (StringUtil.isNotNull(fdName)) {
								Map<String, String> templateMap = new HashMap<String, String>();
								templateMap.put("text", fdName);
								// No category fields are set here, and showText holds only the
								// module text and the template name.
								templateMap.put("value",
										"&key=" + key
												+ "&modelName=" + sysCfgFlowDef.getModelName()
												+ "&moduleName=" + moduleMessage
												+ "&templateId=" + template.getFdId()
												+ "&templateName=" + StringUtil.escape(fdName)
												+ "&showText=" + StringUtil
														.escape(moduleMessage + "/" + fdName));
								templateMap.put("beanName", "lbpmSummaryProcessTreeService");
								rtnList.add(templateMap);
							}
						}
					}
				} else { // 简单分类实现
					// Simple category models are handled entirely by this helper, which adds
					// category nodes only, no templates.
					addSimpleCategoryTreeInfo(rtnList, sysCfgFlowDef, xmlContext, moduleMessage);
				}
			}
		}

		// Module nodes are sorted with ModuleComparator once every definition has been processed.
		if (pinYinSort) {
			Collections.sort(rtnList, ModuleComparator.INSTANCE);
		}
		return rtnList;
	}

	/**
	 * Splits a hierarchy id on the letter x and appends each non-empty piece not already present,
	 * so the list is both output and seen-set; e.g. "x1x2x" adds 1 and 2. A null hierarchy id
	 * passed through String.valueOf arrives as "null" and is added as one id.
	 */
	private void convertHierarchyId2Ids(String hierarchyId, List<String> authIds) {
		if (StringUtil.isNotNull(hierarchyId)) {
			String[] ids = hierarchyId.split("x");
			for(int j=0; j < ids.length; j++) {
				if(StringUtil.isNotNull(ids[j]) && !authIds.contains(ids[j])) {
					authIds.add(ids[j]);
				}
			}
		}
	}

	/**
	 * Builds the name path from the root down to this category by following fdParent and
	 * prepending each parent's name with "/", e.g. root A with child B gives "A/B".
	 */
	private String getCategoryNameHierarchy(SysCategoryMain sysCategoryMain) {
		StringBuffer nameHierarchy = new StringBuffer(sysCategoryMain.getFdName());
		while (sysCategoryMain.getFdParent() != null) {
			SysCategoryMain parent = (SysCategoryMain) sysCategoryMain.getFdParent();
			nameHierarchy.insert(0, "/");
			nameHierarchy.insert(0, parent.getFdName());
			sysCategoryMain = parent;
		}
		return nameHierarchy.toString();
	}

	/**
	 * Simple-category counterpart of getCategoryNameHierarchy, following fdParent of
	 * ISysSimpleCategoryModel.
	 */
	private String getSimpleCategoryNameHierarchy(ISysSimpleCategoryModel simpleCategory) {
		StringBuffer nameHierarchy = new StringBuffer(simpleCategory.getFdName());
		while (simpleCategory.getFdParent() != null) {
			ISysSimpleCategoryModel parent = (ISysSimpleCategoryModel) simpleCategory.getFdParent();
			nameHierarchy.insert(0, "/");
			nameHierarchy.insert(0, parent.getFdName());
			simpleCategory = parent;
		}
		return nameHierarchy.toString();
	}

	/**
	 * Same root-to-leaf path as getCategoryNameHierarchy but built by following hbmParent; it
	 * feeds the showText parts of the value fragments.
	 */
	private String getShowText(SysCategoryMain sysCategoryMain) {
		String rtnVal = sysCategoryMain.getFdName();
		SysCategoryMain parentCategory = (SysCategoryMain) sysCategoryMain.getHbmParent();
		while (parentCategory != null) {
			rtnVal = parentCategory.getFdName() + "/" + rtnVal;
			parentCategory = (SysCategoryMain) parentCategory.getHbmParent();
		}
		return rtnVal;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setSysCategoryMainService(ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	/**
	 * Returns the first element of the HQLUtil result for the service's model name and the
	 * property; getDataList also treats a throw from this call as a sign that the property is
	 * missing.
	 */
	private String getModelProperty(IBaseService baseService, String property) {
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(), property)[0];
	}

	private static Logger logger = LoggerFactory.getLogger(LbpmSummaryProcessTreeServiceImp.class);

	/**
	 * Chooses the layout for a template model: a class implementing ISysSimpleCategoryModel goes
	 * to the simple-category helpers. A class name that cannot be loaded is logged and treated as
	 * a standard category model.
	 */
	private boolean isSimpleCategory(String modelName) {
		try {
			Class<?> clazz = ClassUtils.forName(modelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + modelName + "' 出现错误：", e);
		}
		return false;
	}

	/**
	 * Adds one node per child simple category of categoryId, or per root when it is absent, that
	 * the user may see. Editors and creators always see it; others only when its hierarchy ids
	 * share an id with getSimpleCategoryAuthIds, so an empty auth list hides every other category,
	 * unlike the standard path where an empty list turns the filter off.
	 */
	private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList, SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext, String moduleMessage) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
		List<?> list = findSimpleCategoryList(dict, xmlContext);
		if(list == null || list.isEmpty()) {
			if(logger.isDebugEnabled()) {
				logger.debug("未找到任何简单分类");
			}
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("找到 " + list.size() + " 个简单分类");
			}
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
			String categoryId = xmlContext.getParameter("categoryId");
			String tableName = ModelUtil.getModelTableName(ClassUtils.forName(dict.getModelName()).newInstance());
			List<String> authIds = getSimpleCategoryAuthIds(service, categoryId, dict.getModelName(), tableName);
			for (int j = 0; j < list.size(); j++) {
				ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list.get(j);
				boolean isAuth = true;
				// 添加了维护者或者创建者，则具有修改权限，无需验证权限
				if (category.getAuthAllEditors().contains(UserUtil.getUser())
						|| UserUtil.getUser().getFdId().equals(category.getDocCreator().getFdId())) {
					isAuth = false;
				}
				if (isAuth) {
					List idList = new ArrayList<>();
					convertHierarchyId2Ids(String.valueOf(category.getFdHierarchyId()), idList);
					idList.retainAll(authIds);
					if (idList.size() <= 0) {
						continue;
					}
				}
				this.addSimpleCategoryToNodes(rtnList, category, sysCfgFlowDef, moduleMessage);
			}
		}
	}

	/**
	 * Collects the ids the user is authorised for among categories at the requested level:
	 * distinct fdHierarchyId values of the roots or of the children of categoryId, each split into
	 * ids.
	 */
	private List<String> getSimpleCategoryAuthIds(IBaseService service, String categoryId, String modelName, String tableName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		hqlInfo.setSelectBlock(tableName+".fdHierarchyId");

		String where = "";
		if(StringUtil.isNull(categoryId)) {
			where += tableName + ".hbmParent is null";
		}else {
			where += tableName + ".hbmParent.fdId=:categoryId";
			hqlInfo.setParameter("categoryId", categoryId);
		}
		hqlInfo.setDistinctType(1);
		if (SysAuthAreaUtils.isAreaEnabled(modelName)
				&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
			hqlInfo.setCheckParam(CheckType.AreaCheck, AreaCheck.YES);
			hqlInfo.setCheckParam(CheckType.AreaIsolation,
					"category");
		}
		// The editor filter applies only when the model dictionary declares both authAllEditors
		// and authAllReaders and the user passes none of the three admin checks; it appends an IN
		// clause on the user's auth org ids and adds the editor auth check. Otherwise the query
		// runs with AllCheck.NO and no editor clause.
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict.getPropertyMap().get("authAllEditors") != null
					&& dict.getPropertyMap().get("authAllReaders") != null
					&& !UserUtil.getKMSSUser().isAdmin()
					&& !CategoryUtil.isAdminRole(modelName)
					&& !SimpleCategoryUtil.isAdmin(modelName)) {
				//过滤用户所属的组织和用户
			where+=" and "+HQLUtil.buildLogicIN(tableName+".authAllEditors.fdId", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
			hqlInfo.setCheckParam(CheckType.AuthCheck, AuthCheck.SYS_EDITOR);
		}else {
			hqlInfo.setCheckParam(CheckType.AllCheck, AllCheck.NO);
		}
		// The where block is set only after the editor clause may have been appended to the local
		// string.
		hqlInfo.setWhereBlock(where);
		List<String> hierarchyIds = service.findValue(hqlInfo);
		List<String> authIds = new ArrayList<String>();
		for (String hierarchyId : hierarchyIds) {
			convertHierarchyId2Ids(hierarchyId, authIds);
		}
		return authIds;
	}

	/**
	 * Loads the child simple categories of categoryId, or the roots when it is absent, ordered by
	 * fdOrder. Returns an empty list instead of null when the service bean is not configured or
	 * not found, or when the query returns null.
	 */
	private List<?> findSimpleCategoryList(SysDictModel dict, RequestContext xmlContext) throws Exception {
		String categoryId = xmlContext.getParameter("categoryId");
		if(StringUtil.isNull(dict.getServiceBean())) {
			logger.error("模型 '" + dict.getModelName() + "' 未配置 ServiceBean !");
			return Collections.emptyList();
		}
		IBaseService baseService = (IBaseService) this.applicationContext.getBean(dict.getServiceBean());
		if(baseService == null) {
			logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '" + dict.getServiceBean() + "' 在 Spring 找不到！");
			return Collections.emptyList();
		}
		HQLInfo info = new HQLInfo();
		info.setModelName(dict.getModelName());
		String tableName = ModelUtil.getModelTableName(ClassUtils.forName(dict.getModelName()).newInstance());
		// The table alias becomes a prefix with a trailing dot, or nothing when ModelUtil returns
		// null, so the where clause is well formed either way.
		if (tableName == null) {
			tableName = "";
		} else {
			tableName += ".";
		}
		if (StringUtil.isNotNull(categoryId)) {
			info.setWhereBlock(" " + tableName + "hbmParent.fdId = :categoryId");
			info.setParameter("categoryId", categoryId);
		} else {
			info.setWhereBlock(" " + tableName + "hbmParent is null");
		}
		info.setOrderBy("fdOrder");

		if (SysAuthAreaUtils.isAreaEnabled(dict.getModelName())
				&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
			info.setCheckParam(CheckType.AreaCheck, AreaCheck.YES);
			info.setCheckParam(CheckType.AreaIsolation,
					"category");
		}
		if(logger.isDebugEnabled()) {
			logger.debug("查询简单分类：'" + dict.getModelName() + "' where " + info.getWhereBlock());
		}
		List<?> list = baseService.findList(info);
		if(list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	/**
	 * The node layout follows the standard category nodes, with showText built from
	 * SimpleCategoryUtil's path name, and beanName carries the category id so expanding it returns
	 * here for its children.
	 */
	private void addSimpleCategoryToNodes(List<Map<String, String>> rtnList, ISysSimpleCategoryModel category, SysCfgFlowDef sysCfgFlowDef, String moduleMessage) {
		String key = sysCfgFlowDef.getKey();

		Map<String, String> node = new HashMap<String, String>();
		node.put("text",  category.getFdName());
		node.put("value",
				"&key=" + key + "&categoryId=" + category.getFdId()
						+ "&categoryName=" + StringUtil.escape(category.getFdName())
						+ "&categoryHierarchy=" + StringUtil.escape(getSimpleCategoryNameHierarchy(category))
						+ "&modelName=" + sysCfgFlowDef.getModelName()
						+"&moduleName="+moduleMessage
						+ "&showText="	+ StringUtil.escape(moduleMessage + "/" + SimpleCategoryUtil.getCategoryPathName(category)));
		node.put("beanName", "lbpmSummaryProcessTreeService&moduleKey=" + sysCfgFlowDef.getModuleMessageKey()
				+ "&categoryId=" + category.getFdId());
		// Only simple category nodes are marked with nodeType CATEGORY; standard category nodes
		// carry no nodeType.
		node.put("nodeType", "CATEGORY");
		rtnList.add(node);
	}
}
