/*
 * Builds the node lists for a tree that is expanded level by level to choose vote weight scopes:
 * modules, then categories, then templates. getDataList walks every configured flow definition
 * and, depending on the request parameters top, moduleKey and categoryId, emits module nodes or
 * hands off to the global or simple category branches. Each expandable node's beanName carries the
 * needed parameters back, so the next expansion calls this bean again with them. getConfiguredIds
 * finds ids already used by the same voter's other vote weight records, and matching nodes are
 * listed without a value entry.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmext.voteweight.service.ILbpmVoteWeightScopeService;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.comparator.ModuleComparator;

/**
 * 投票权重范围
 */
public class LbpmVoteWeightScopeTreeServiceImp implements IXMLDataBean, ApplicationContextAware {

	/**
	 * Set by Spring through setApplicationContext and used at request time to fetch the service
	 * bean named by each data dictionary model.
	 */
	private ApplicationContext applicationContext;

	/**
	 * Queries global categories level by level and loads the current category by id.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	/**
	 * Runs the projection query in getConfiguredIds, so it must be injected before any category or
	 * template level request.
	 */
	protected ILbpmVoteWeightScopeService lbpmVoteWeightScopeService;

	private static Log logger = LogFactory.getLog(LbpmVoteWeightScopeTreeServiceImp.class);

	/**
	 * Returns one map per node, with keys such as text, showText, value, beanName and nodeType.
	 * With top set, only module nodes come back; with moduleKey set, only that module's categories
	 * and templates; with neither set, the list stays empty.
	 */
	@Override
	public List<Map<String, String>> getDataList(RequestContext xmlContext) throws Exception {
		// 是否需要拼音排序，一旦有模块进行此排序，最终结果将进行拼音排序
		boolean pinYinSort = false;
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();
		// 模块首页
		String top = xmlContext.getParameter("top");
		// 模块key
		String moduleKey = xmlContext.getParameter("moduleKey");
		// 投票人id
		String voterId = xmlContext.getParameter("voterId");
		// Id of the vote weight record being edited; getConfiguredIds excludes it, so this
		// record's own scopes still get a value entry.
		String voteWeightId = xmlContext.getParameter("voteWeightId");
		// Deduplication map. In top mode it is keyed per module, otherwise per module plus
		// template model, so a module declared by several flow definitions yields one module node.
		Map<String, String> moduleValidateMap = new HashMap<String, String>();
		for (int k = 0; k < allFlowDef.size(); k++) {
			SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(k);
			String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
			String moduleMessage = null;
			// Without a message key, moduleMessage stays null, so such a definition never produces
			// a top-level node.
			if (StringUtil.isNotNull(moduleMessages)) {
				moduleMessage = ResourceUtil.getString(moduleMessages);
			}

			// 排除没有配置模板模型的模块
			if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
				continue;
			}
			// 排除重复模块出现
			String validateKey = StringUtil.isNotNull(top) ? moduleMessages : moduleMessages + sysCfgFlowDef.getTemplateModelName();
			if (moduleValidateMap.containsKey(validateKey)) {
				continue;
			}
			// The key is recorded before any node is built, so later duplicates are skipped even
			// when this definition produced no node.
			moduleValidateMap.put(validateKey, moduleMessage);

			// **************1.模块首页显示**************
			if (StringUtil.isNotNull(top) && StringUtil.isNotNull(moduleMessage)) {
				Map<String, String> moduleMap = new HashMap<String, String>();
				// 模块名
				moduleMap.put("text", moduleMessage);
				moduleMap.put("showText", moduleMessage);
				// This beanName omits top and adds moduleKey, so expanding the module node calls
				// back into the category branch.
				moduleMap.put("beanName", "lbpmVoteWeightScopeTreeService" + "&moduleKey="
						+ sysCfgFlowDef.getModuleMessageKey() + "&voterId=" + voterId + "&voteWeightId=" + voteWeightId);
				rtnList.add(moduleMap);
				// Only module nodes turn on sorting; category and template lists keep query order.
				pinYinSort = true;
			}

			// **************2.分类显示**************
			else if (StringUtil.isNotNull(moduleKey) && moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
				// *****************2.1 全局分类*****************
				if (!isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
					// 模块所属模型名
					String categoryId = xmlContext.getParameter("categoryId");
					String modelName = sysCfgFlowDef.getTemplateModelName();
					String mainModelName = sysCfgFlowDef.getModelName();
					// 分类权限的树形处理
					SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
							xmlContext.getParameter("authType"));
					sysCatetoryTreeAuthCheck.setFilterUrl(
							"sys_category_main" + "/sysCategoryMain.do");
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
					StringBuffer whereString = new StringBuffer(
							"sysCategoryMain.fdModelName=:modelname");
					hqlInfo.setParameter("modelname", modelName);
					// With no categoryId, only root categories (null parent) of this template
					// model are listed; otherwise only direct children of the given category.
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
					List<?> categoriesList = sysCategoryMainService
							.findValue(hqlInfo);
					for (int i = 0; i < categoriesList.size(); i++) {

						SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList
								.get(i);

						sysCatetoryTreeAuthCheck
								.checkAuth(sysCategoryMain
										.getFdId());
						// A category is shown only if the auth check allows it. It gets a beanName
						// for further expansion only when a value is allowed too, and that
						// beanName fixes authType to 00.
						if (sysCatetoryTreeAuthCheck
								.isShowInfo()) {
							Map<String, String> node = new HashMap<String, String>();
							// 分类名
							node.put("text",
									sysCategoryMain.getFdName());
							// 增加按钮
							if (sysCatetoryTreeAuthCheck
									.isShowValue()) {
								node.put("beanName",
										"lbpmVoteWeightScopeTreeService"
												+ "&moduleKey="
												+ sysCfgFlowDef
														.getModuleMessageKey()
												+ "&authType=00"
												+ "&categoryId="
												+ sysCategoryMain
														.getFdId()
												+ "&voterId=" + voterId
												+ "&voteWeightId="
												+ voteWeightId);
							}
							rtnList.add(node);
						}
					}
					// 为模板过滤分类
					if (StringUtil.isNotNull(categoryId)) {
						// 查询当前分类对象，主要用于获取分类名
						SysCategoryMain sysCategoryMain = (SysCategoryMain) sysCategoryMainService
								.findByPrimaryKey(categoryId);
						SysDictModel dict = SysDataDict.getInstance()
								.getModel(
										sysCfgFlowDef.getTemplateModelName());
						IBaseService baseService = (IBaseService) applicationContext
								.getBean(dict.getServiceBean());
						// 查询当前分类下的模板
						hqlInfo = new HQLInfo();
						// 获取模板分类字段
						String whereBlock = getModelProperty(baseService,
								"docCategory")
								+ "=:categoryId";
						hqlInfo.setWhereBlock(whereBlock);
						hqlInfo.setParameter("categoryId", categoryId);
						List<?> templateList = baseService.findList(hqlInfo);
						if (templateList != null && !templateList.isEmpty()) {
							List<String> configuredIds = getConfiguredIds(
									xmlContext, modelName, mainModelName);
							for (int i = 0; i < templateList.size(); i++) {
								IBaseModel template = (IBaseModel) templateList
										.get(i);
								// 只显示启用的
								Object fdIsAvailable = PropertyUtils
										.getSimpleProperty(template,
												"fdIsAvailable");
								if (fdIsAvailable == null
										|| Boolean.parseBoolean(fdIsAvailable
												.toString())) {
									if (template instanceof IBaseTemplateModel) {
										IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
										Map<String, String> template_map = new HashMap<String, String>();
										template_map.put("text",
												templateModel.getFdName());
										// Templates already configured for another vote weight of
										// this voter keep their text but get no value.
										if (!configuredIds.contains(template
												.getFdId())) {
											// The value holds category, model, module and template
											// details, with names escaped. For example, module M,
											// category path A/B and template T give the showText
											// M/A/B/T before escaping.
											template_map.put(
													"value",
													"&categoryId=" + categoryId
															+ "&categoryName="
															+ StringUtil
																	.escape(sysCategoryMain
																			.getFdName())
															+ "&modelName="
															+ sysCfgFlowDef
																	.getModelName()
															+ "&moduleName="
															+ moduleMessage
															+ "&templateId="
															+ templateModel
																	.getFdId()
															+ "&templateName="
															+ StringUtil
																	.escape(templateModel
																			.getFdName())
															+ "&showText="
															+ StringUtil
																	.escape(moduleMessage
																			+ "/"
																			+ getShowText(sysCategoryMain)
																			+ "/"
																			+ templateModel
																					.getFdName()));
										}
										// Template nodes are leaves, so their beanName carries no
										// follow-up parameters.
										template_map
												.put("beanName",
														"lbpmVoteWeightScopeTreeService");
										rtnList.add(template_map);
									}
								}
							}
						}
					}

					// 判断模板是否可以分类
					boolean checkDeployCategoryModule = true;
					SysDictModel dict = SysDataDict.getInstance()
							.getModel(
									sysCfgFlowDef.getTemplateModelName());

					IBaseService baseService = (IBaseService) applicationContext
							.getBean(dict
									.getServiceBean());

					// Resolving docCategory acts as a probe: if it throws, the templates of this
					// model are treated as uncategorized.
					try {
						getModelProperty(baseService, "docCategory");
					} catch (Exception e) {
						checkDeployCategoryModule = false;
					}
					// 当模板可以分类则不显示
					if (!checkDeployCategoryModule) {
						hqlInfo = new HQLInfo();
						List templateList = baseService.findList(hqlInfo);
						if (templateList != null
								&& !templateList.isEmpty()) {
							List<String> configuredIds = getConfiguredIds(xmlContext,
									modelName, mainModelName);
							for (int i = 0; i < templateList
									.size(); i++) {
								IBaseModel template = (IBaseModel) templateList
										.get(i);

								if (template instanceof IBaseTemplateModel) {
									IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
									Map<String, String> template_map = new HashMap<String, String>();
									template_map.put(
											"text",
											templateModel
													.getFdName());
									if (!configuredIds
											.contains(template
													.getFdId())) {
										// Uncategorized template values carry no category
										// parameters, and their showText is just module/template.
										template_map
												.put("value",
														"&modelName="
																+ sysCfgFlowDef
																		.getModelName()
																+ "&moduleName="
																+ moduleMessage
																+ "&templateId="
																+ templateModel
																		.getFdId()
																+ "&templateName="
																+ StringUtil
																		.escape(templateModel
																				.getFdName())
																+ "&showText="
																+ StringUtil
																		.escape(moduleMessage
																				+ "/"
																				+ templateModel
																						.getFdName()));
									}
									template_map
											.put("beanName",
													"lbpmVoteWeightScopeTreeService");
									rtnList.add(template_map);
								}
							}
						}
					}

				}
				// ************2.2 简单分类*****************
				else {
					addSimpleCategoryTreeInfo(rtnList,sysCfgFlowDef, xmlContext,moduleMessage);
				}
			}
		}

		// Sorts the whole result only when at least one module node was added.
		if (pinYinSort) {// 进行拼音排序
			Collections.sort(rtnList, ModuleComparator.INSTANCE);
		}
		return rtnList;
	}

	/**
	 * Walks up hbmParent until it is null, adding each ancestor's name in front, so C under B
	 * under A yields A/B/C.
	 */
	private String getShowText(SysCategoryMain sysCategoryMain) {
		String rtnVal = sysCategoryMain.getFdName();
		SysCategoryMain parentCategory = (SysCategoryMain) sysCategoryMain
				.getHbmParent();
		while (parentCategory != null) {
			rtnVal = parentCategory.getFdName() + "/" + rtnVal;
			parentCategory = (SysCategoryMain) parentCategory.getHbmParent();
		}
		return rtnVal;
	}

	@Override
	public void setApplicationContext(
			ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public void setLbpmVoteWeightScopeService(ILbpmVoteWeightScopeService lbpmVoteWeightScopeService) {
		this.lbpmVoteWeightScopeService = lbpmVoteWeightScopeService;
	}

	/**
	 * 获取模型属性在HQL中的字段名
	 *
	 * @param baseService
	 * @param property
	 * @return
	 */
	private String getModelProperty(IBaseService baseService, String property) {
		// Returns the first element of the formatted property path for the service's model. The
		// caller can also catch its exception to test whether the property exists.
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(),
				property)[0];
	}

	/**
	 * 判断分类类型
	 * 
	 * @param modelName
	 * @return
	 */
	private boolean isSimpleCategory(String modelName) {
		// An unloadable class name is logged and treated as a global category model, so the
		// request does not fail.
		try {
			Class clazz = ClassUtils.forName(modelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + modelName + "' 出现错误：", e);
			return false;
		}
	}

	/**
	 * 增加分类
	 *
	 * @param rtnList
	 * @param sysCfgFlowDef
	 * @param xmlContext
	 * @param moduleMessage
	 * @throws Exception
	 */
	private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList,
			SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext,String moduleMessage)
					throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(
				sysCfgFlowDef.getTemplateModelName());
		List<?> list = findSimpleCategoryList(dict, xmlContext);
		// With no simple categories at this level, nothing is added to the result.
		if (list == null || list.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("未找到任何简单分类");
			}
			return;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("找到 " + list.size() + " 个简单分类");
			}
		}
		String authType = xmlContext.getParameter("authType");
		String voterId = xmlContext.getParameter("voterId");
		String voteWeightId = xmlContext.getParameter("voteWeightId");
		// A missing authType becomes empty, so the beanName below passes an empty value rather
		// than the text null.
		authType = authType != null ? authType : "";
		SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(
				authType);
		authCheck.setBaseUrl("");
		// The dictionary URL must contain a question mark; the filter URL is the part before it.
		authCheck.setFilterUrl(dict.getUrl().substring(0,
				dict.getUrl().indexOf("?")));
		// Passing the template model name makes getConfiguredIds project category ids, which match
		// the category ids compared below.
		List<String> configuredIds = getConfiguredIds(xmlContext,
				sysCfgFlowDef.getTemplateModelName(), sysCfgFlowDef.getModelName());
		for (int i = 0; i < list.size(); i++) {
			ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list
					.get(i);
			authCheck.checkAuth(category.getFdId());
			if (authCheck.isShowInfo()) {
				Map<String, String> node = new HashMap<String, String>();
				// 分类名
				node.put("text", category.getFdName());

				if (!configuredIds
						.contains(category.getFdId())) {
					node.put("value",
							"&categoryId="
									+ category.getFdId()
									+ "&categoryName="
									+ StringUtil
											.escape(category.getFdName())
									+ "&modelName="
									+ sysCfgFlowDef.getModelName()
									+ "&moduleName="
									+ moduleMessage
									+ "&showText="
									+ StringUtil
											.escape(moduleMessage
													+ "/"
													+ SimpleCategoryUtil
															.getCategoryPathName(
																	category)));
				}
				// Unlike global category nodes, every shown simple category node gets a beanName,
				// which passes the request's authType on, and is marked with nodeType CATEGORY.
				node.put("beanName",
						"lbpmVoteWeightScopeTreeService"
								+ "&moduleKey="
								+ sysCfgFlowDef
										.getModuleMessageKey()
								+ "&authType="
								+ authType
								+ "&categoryId="
								+ category.getFdId()
								+ "&voterId="
								+ voterId
								+ "&voteWeightId="
								+ voteWeightId);
				node.put("nodeType", "CATEGORY");
				rtnList.add(node);
			}
		}
	}

	/**
	 * 返回简单分类列表
	 *
	 * @param dict
	 * @throws Exception
	 */
	private List<?> findSimpleCategoryList(SysDictModel dict,
			RequestContext xmlContext) throws Exception {
		String categoryId = xmlContext.getParameter("categoryId");
		// A model with no service bean configured yields an empty list, so the caller adds
		// nothing.
		if (StringUtil.isNull(dict.getServiceBean())) {
			logger.error("模型 '" + dict.getModelName() + "' 未配置 ServiceBean !");
			return Collections.emptyList();
		}
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(dict.getServiceBean());
		if (baseService == null) {
			logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '"
					+ dict.getServiceBean() + "' 在 Spring 找不到！");
			return Collections.emptyList();
		}
		HQLInfo info = new HQLInfo();
		// Without categoryId, root categories are queried; with it, only direct children of that
		// category, in fdOrder.
		if (StringUtil.isNotNull(categoryId)) {
			info.setWhereBlock(" hbmParent.fdId = :categoryId");
			info.setParameter("categoryId", categoryId);
		} else {
			info.setWhereBlock(" hbmParent.fdId is null");
		}
		info.setOrderBy("fdOrder");
		if (logger.isDebugEnabled()) {
			logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
					+ info.getWhereBlock());
		}
		List<?> list = baseService.findList(info);
		// A null result becomes an empty list, so callers only need to check for empty.
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	/**
	 * 获取指定流程已经配置的模板id
	 *
	 * @param request
	 * @param modelName
	 * @return
	 * @throws Exception
	 */
	private List<String> getConfiguredIds(RequestContext request,
			String modelName, String mainModelName) throws Exception {
		// Collects the distinct ids used by scopes of the same voter's other vote weight records
		// whose model name equals mainModelName.
		List<String> ids = new ArrayList<String>();
		String voterId = request.getParameter("voterId");
		String voteWeightId = request.getParameter("voteWeightId");
		HQLInfo hqlInfo = new HQLInfo();
		String joinBlock=" inner join lbpmVoteWeightScope.lbpmVoteWeight lbpmVoteWeight";
		String whereBlock="lbpmVoteWeight.fdVoter.fdId=:voterId and lbpmVoteWeightScope.fdModelName =:modelName and lbpmVoteWeightScope.lbpmVoteWeight.fdId !=:voteWeightId";
		String selectBlock="lbpmVoteWeightScope.fdTemplateId";
		// Simple category template models project fdVoteWeightCateId and others project
		// fdTemplateId, so the ids match what each caller compares: category ids or template ids.
		if (isSimpleCategory(modelName)) {
			selectBlock="lbpmVoteWeightScope.fdVoteWeightCateId";
		}
		hqlInfo.setSelectBlock(selectBlock);
		hqlInfo.setJoinBlock(joinBlock);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("voterId", voterId);
		hqlInfo.setParameter("modelName", mainModelName);
		hqlInfo.setParameter("voteWeightId", voteWeightId);
		hqlInfo.setDistinctType(1);
		// The query result replaces the empty list made above.
		ids = lbpmVoteWeightScopeService.findValue(hqlInfo);
		return ids;
	}

}
