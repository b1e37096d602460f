/*
 * Builds the node list for one level of a lazily expanded tree of flow modules, their categories
 * and their templates, returning each node as a string map with keys such as text, value, beanName
 * and isShowCheckBox. getDataList walks every configured flow definition. With the "top" request
 * parameter it emits one node per module; otherwise, for the module whose message key equals
 * "moduleKey", it emits the children of the requested "categoryId". Children come from one of
 * three sources: a registered extension service, a simple-category model, or the main category
 * table plus the template model's own service. Extension services are loaded once into a static
 * map shared by all instances.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmext.authorize.context.LbpmAuthorizeScopeTreeContext;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeScopeTreeNodeResult;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeScopeTreeExtendService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ModuleComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 返回当前流程模板文档数据
 */
public class LbpmAuthorizeModelDataServiceImp implements IXMLDataBean, ApplicationContextAware {

	/**
	 * Set through setApplicationContext and used to fetch each template model's service bean by
	 * name, so it must be set before getDataList or the simple-category helpers run.
	 */
	private ApplicationContext applicationContext;

	/**
	 * Injected main-category service, queried for root or child categories and for the selected
	 * category by primary key.
	 */
	private ISysCategoryMainService sysCategoryMainService;
	/**
	 * Extension point whose extensions each give a "modelName" and a "dataBean" parameter, read by
	 * initPlugins.
	 */
	private static final String EXTEND_POINT = "com.selnotix.kmss.lbpm.authorize.scopetree.extend";
	private static Log logger = LogFactory
			.getLog(LbpmAuthorizeModelDataServiceImp.class);

	/**
	 * Maps a flow model name to its ILbpmAuthorizeScopeTreeExtendService. It stays null until
	 * initPlugins first runs and is then replaced once by a fully built map; volatile lets other
	 * threads see that finished map.
	 */
	private static volatile Map<String, Object> plugins = null;

	/**
	 * Returns the nodes for one expansion request, reading the request parameters "top",
	 * "moduleKey", "categoryId", "categoryName", "showText" and "authType". Nodes are appended in
	 * flow-definition order. The result is empty when no flow definition produces a node.
	 */
	@Override
	public List<Map<String, String>> getDataList(
			RequestContext xmlContext) throws Exception {
		// Set only when module nodes are added, so only the top-level module list is re-sorted at
		// the end.
		boolean pinYinSort = false;
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();
		// 在首页点击里面的模块要显示树往下展开查询
		String top = xmlContext.getParameter("top");
		String moduleKey = xmlContext.getParameter("moduleKey");
		Map<String, String> moduleValidateMap = new HashMap<String, String>();
		// Stays null unless "top" is given and both the scope id and scope name settings are
		// non-empty; null means no module is filtered out.
		List scopeIdList = null;
		if (StringUtil.isNotNull(top)) {
			// 取到授权管理设置前置信息
			LbpmSettingDefault defaultInfo = new LbpmSettingDefault();
			// 获取授权记录的扩展模块id
			String lbpmAuthorizeModuleScopeIds = defaultInfo.getLbpmAuthorizeModuleScopeIds();
			// 获取授权记录的扩展模块名称
			String lbpmAuthorizeModuleScopeNames = defaultInfo.getLbpmAuthorizeModuleScopeNames();
			if (StringUtil.isNotNull(lbpmAuthorizeModuleScopeIds) && StringUtil.isNotNull(lbpmAuthorizeModuleScopeNames)) {
				// Ids are separated by semicolons, e.g. "a.A;b.B" yields two model names that are
				// compared against getModelName().
				String[] scopeIdArr = lbpmAuthorizeModuleScopeIds.split(";");
				scopeIdList =  Arrays.asList(scopeIdArr);  
			}
		}
		modules: for (int defIndex = 0; defIndex < allFlowDef.size(); defIndex++) {
			SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(defIndex);
			// 模块名称，多语言处理
			String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
			String moduleMessage = null;
			if (StringUtil.isNotNull(moduleMessages)) {
				moduleMessage = ResourceUtil.getString(moduleMessages);
			}
			// Flow definitions without a template model are skipped outright. In top mode with a
			// scope list, a module whose model name is not in the list is skipped too.
			if (!StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
				// 如果是要展开显示树状类型数据把已经显示的模块过滤掉
				if (StringUtil.isNotNull(top) && scopeIdList != null && !scopeIdList.contains(sysCfgFlowDef.getModelName())) {
					continue modules;
			    }
			} else {
				continue modules;
			}
			
			// Deduplication key. In top mode it is the message key alone, so flow definitions
			// sharing one module name collapse into a single node. Otherwise the template model
			// name is appended, so each template model of a module is handled once. The first
			// occurrence wins.
			String validateKey = StringUtil.isNotNull(top) ? moduleMessages : moduleMessages + sysCfgFlowDef.getTemplateModelName();
			if (!moduleValidateMap.containsKey(validateKey)) {
				moduleValidateMap.put(validateKey, moduleMessage);
				// A module node needs top mode and non-empty resolved text. In top mode with empty
				// text, control falls to the else branch and acts only if moduleKey matches.
				if (StringUtil.isNotNull(top) && StringUtil.isNotNull(moduleMessage)) {
					Map<String, String> moduleMap = new HashMap<String, String>();
					  // 要展开显示任何节点都不显示多选框控制
					moduleMap.put("isShowCheckBox", "false");
					moduleMap.put("text", moduleMessage);
					moduleMap.put("showText", moduleMessage);
					// The value carries the model name and the escaped module text; the beanName
					// carries moduleKey, so expanding this node asks for that module's first
					// level.
					moduleMap.put("value", "&modelName="
									+ sysCfgFlowDef.getModelName() + "&showText=" + StringUtil.escape(moduleMessage));
				    moduleMap.put("beanName", "lbpmAuthorizeModelDataService&moduleKey=" + sysCfgFlowDef.getModuleMessageKey());
				    rtnList.add(moduleMap);
				    pinYinSort = true;
				} else {
					// 当前选中的文档模块才需要取到文档数据
					if (StringUtil.isNotNull(moduleKey)) {
						if (moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
							// 当前选中的大分类
							String categoryId = xmlContext.getParameter("categoryId");
							// Extension-backed models take precedence over the simple-category and
							// main-category paths. inPlugin also loads the plugins map, so it must
							// run before plugins.get.
							if (inPlugin(sysCfgFlowDef.getModelName())) {
								ILbpmAuthorizeScopeTreeExtendService dataBean = (ILbpmAuthorizeScopeTreeExtendService) plugins.get(sysCfgFlowDef.getModelName());
								// 分类
								LbpmAuthorizeScopeTreeContext context = new LbpmAuthorizeScopeTreeContext();
								context.setFdParentId(categoryId);
								context.setFdModelName(sysCfgFlowDef.getModelName());
								context.setFdTemplateModelName(sysCfgFlowDef.getTemplateModelName());
								// Child categories under categoryId (null at the module root) come
								// from getOtherNodes. Results lacking a name or an id are dropped.
								List<LbpmAuthorizeScopeTreeNodeResult> categorys = dataBean.getOtherNodes(context);
								// 子分类
								if (categorys != null && !categorys.isEmpty()) {
									for (int i = 0; i < categorys.size(); i++) {
										// Re-read for each node, so every node's path is the
										// parent path plus its own name. For example, parameter
										// "Dept/Sales" and node "East" give "Dept/Sales/East";
										// with no parameter the path is just "East".
										String showText = xmlContext.getParameter("showText");
										LbpmAuthorizeScopeTreeNodeResult result = categorys.get(i);
										if (StringUtil.isNull(result.getNodeName())
												|| StringUtil.isNull(result.getNodeId())) {
											continue;
										}
										if (StringUtil.isNull(showText)) {
											showText = "";
											showText = result.getNodeName();
										} else {
											showText = showText + "/" + result.getNodeName();
										}
										Map<String, String> node = new HashMap<String, String>();
										node.put("text", result.getNodeName());
										// The beanName carries the accumulated path in showText,
										// so each deeper expansion extends it further; here the
										// pieces are not escaped as they are in value.
										node.put("beanName", "lbpmAuthorizeModelDataService&moduleKey=" + sysCfgFlowDef.getModuleMessageKey() + "&authType=00" + "&categoryId=" + result.getNodeId() + "&categoryName=" + result.getNodeName() + "&showText=" + showText);
										// 要展开显示任何节点都不显示多选框控制
										node.put("isShowCheckBox", "false");
										// The showText in value is prefixed with the module text:
										// module "HR" and path "Dept/East" give "HR/Dept/East"
										// before escaping.
										node.put("value", "&categoryId=" + result.getNodeId() + "&categoryName=" + StringUtil.escape(result.getNodeName())
												+ "&modelName=" + sysCfgFlowDef.getModelName()
												+ "&moduleName=" + moduleMessage
												+ "&showText=" + StringUtil.escape(moduleMessage + "/" + showText));
										rtnList.add(node);
									}
								}
								// 模板
								context = new LbpmAuthorizeScopeTreeContext();
								context.setFdModelName(sysCfgFlowDef.getModelName());
								context.setFdParentId(categoryId);
								context.setFdTemplateModelName(sysCfgFlowDef.getTemplateModelName());
								// Templates for the same parent come from getDataNodes and get the
								// plain bean name, with no moduleKey or categoryId for further
								// expansion.
								List<LbpmAuthorizeScopeTreeNodeResult> templates = dataBean.getDataNodes(context);
								if (templates != null && !templates.isEmpty()) {
									String categoryName = xmlContext.getParameter("categoryName");
									for (int i = 0; i < templates.size(); i++) {
										String showText = xmlContext.getParameter("showText");
										LbpmAuthorizeScopeTreeNodeResult result = templates.get(i);
										if (StringUtil.isNull(result.getNodeName()) || StringUtil.isNull(result.getNodeId()))
											continue;
										if (StringUtil.isNull(showText)) {
											showText = "";
											showText = result.getNodeName();
										} else {
											showText = showText + "/" + result.getNodeName();
										}
										Map<String, String> templateMap = new HashMap<String, String>();
										templateMap.put("text", result.getNodeName());
										String value = "";
										// The category part is prepended only when both categoryId
										// and categoryName arrive in the request, so templates at
										// the module root have none.
										if (StringUtil.isNotNull(categoryId) && StringUtil.isNotNull(categoryName)) {
											value = "&categoryId=" + categoryId + "&categoryName="
													+ StringUtil.escape(categoryName);
										}
										templateMap.put("value", value + "&modelName=" + sysCfgFlowDef.getModelName()
												+ "&moduleName=" + moduleMessage
												+ "&templateId=" + result.getNodeId() + "&templateName="
												+ StringUtil.escape(result.getNodeName())
												+ "&showText=" + StringUtil.escape(moduleMessage + "/" + showText));
										templateMap.put("beanName", "lbpmAuthorizeModelDataService");
										rtnList.add(templateMap);
									}
								}
							} else if (isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
								addSimpleCategoryTreeInfo(rtnList, sysCfgFlowDef, xmlContext, moduleMessage);
							} else {
								// The template model name is used both to filter categories by
								// fdModelName and to decide area checks.
								String modelName = sysCfgFlowDef.getTemplateModelName();
								SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
										xmlContext.getParameter("authType"));
								sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
								HQLInfo hqlInfo = new HQLInfo();
								hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
								StringBuffer whereString = new StringBuffer(
										"sysCategoryMain.fdModelName=:modelname");
								hqlInfo.setParameter("modelname", modelName);
								// With no categoryId, root categories (no parent) are listed;
								// otherwise only direct children of categoryId are, ordered by
								// fdOrder.
								if (StringUtil.isNull(categoryId)) {
									whereString.append(" and sysCategoryMain.hbmParent is null");
								} else {
									whereString.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
									hqlInfo.setParameter("categoryId", categoryId);
								}
								hqlInfo.setWhereBlock(whereString.toString());
								// Area-isolation checks are added only when area is enabled for
								// this template model and isolation is switched on globally; each
								// later query repeats the same test.
								if (SysAuthAreaUtils.isAreaEnabled(modelName)
										&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
									hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
											SysAuthConstant.AreaCheck.YES);
									hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
								}
								if (logger.isDebugEnabled()) {
									logger.debug(new StringBuilder("搜索类别信息：").append(whereString.toString())
											.toString());
								}

								List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
								// 大分类
								for (int i = 0; i < categoriesList.size(); i++) {
									SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList.get(i);
									sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain.getFdId());
									if (sysCatetoryTreeAuthCheck.isShowInfo()) {
										Map<String, String> node = new HashMap<String, String>();
										node.put("text", sysCategoryMain.getFdName());
										// Without isShowValue the category is still listed but
										// carries no beanName, so it cannot be expanded.
										if (sysCatetoryTreeAuthCheck.isShowValue()) {
											node.put("beanName", "lbpmAuthorizeModelDataService&moduleKey="
													+ sysCfgFlowDef.getModuleMessageKey()
													+ "&authType=00"
													+ "&categoryId=" + sysCategoryMain.getFdId());
										}
										// 要展开显示任何节点都不显示多选框控制
										node.put("isShowCheckBox", "false");
										// Here showText comes from getShowText, the full ancestor
										// path of the category, not from the request parameter.
										node.put("value",
												"&categoryId=" + sysCategoryMain.getFdId()
														+ "&categoryName="
														+ StringUtil
																.escape(sysCategoryMain.getFdName())
														+ "&modelName=" + sysCfgFlowDef.getModelName()
														+ "&moduleName=" + moduleMessage
														+ "&showText=" + StringUtil.escape(moduleMessage + "/"
														+ getShowText(sysCategoryMain)));
										rtnList.add(node);
									}
								}

								// 模板信息
								if (StringUtil.isNotNull(categoryId)) {
									// 当前分类
									SysCategoryMain sysCategoryMain = (SysCategoryMain) sysCategoryMainService.findByPrimaryKey(categoryId);
									// 模板model名称
									SysDictModel dict = SysDataDict.getInstance()
											.getModel(sysCfgFlowDef.getTemplateModelName());
									// service
									IBaseService baseService = (IBaseService) applicationContext
											.getBean(dict.getServiceBean());
									hqlInfo = new HQLInfo();
									// Resolves the join-aware path of docCategory on the template
									// model. An exception here is not caught and leaves
									// getDataList.
									String whereBlock = getModelProperty(baseService,
											"docCategory") + "=:categoryId";
									hqlInfo.setWhereBlock(whereBlock);
									hqlInfo.setParameter("categoryId", categoryId);
									if (SysAuthAreaUtils.isAreaEnabled(modelName)
											&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
										hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
												SysAuthConstant.AreaCheck.YES);
										hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
												"category");
									}
									List<?> templateList = baseService.findList(hqlInfo);
									// An empty template list skips the rest of this flow
									// definition, including the docCategory probe below.
									if (templateList == null || templateList.isEmpty()) {
										continue modules;
									}
									for (int i = 0; i < templateList.size(); i++) {
										IBaseModel template = (IBaseModel) templateList.get(i);
										// 是否可用的标识
										Object fdIsAvailable = null;
										// 标准字段：是够启用
										if (PropertyUtils.isReadable(template, "fdIsAvailable")) {
											fdIsAvailable = PropertyUtils.getSimpleProperty(template,
													"fdIsAvailable");
										}
										// 兼容旧版本，提供 开关 属性
										if (fdIsAvailable == null) {
											// 判断：是否启用
											if (PropertyUtils.isReadable(template, "fdIsEnable")) {
												fdIsAvailable = PropertyUtils.getSimpleProperty(template,
														"fdIsEnable");
											}
										}
										// 判断，不是不可用的
										if (fdIsAvailable == null
												|| Boolean.parseBoolean(fdIsAvailable.toString())) {
											String fdName = null;
											// The name comes from IBaseTemplateModel.getFdName,
											// otherwise from a readable fdName property, otherwise
											// from name; templates still without a name are
											// skipped.
											if (template instanceof IBaseTemplateModel) {
												IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
												fdName = templateModel.getFdName();
											} else {
												if (PropertyUtils.isReadable(template, "fdName")) {
													fdName = (String) PropertyUtils.getSimpleProperty(template,
															"fdName");
												} else if (PropertyUtils.isReadable(template, "name")) {
													fdName = (String) PropertyUtils.getSimpleProperty(template,
															"name");
												}
											}
											if (StringUtil.isNull(fdName)) {
												continue;
											}
											Map<String, String> templateMap = new HashMap<String, String>();
											templateMap.put("text", fdName);
											templateMap.put("value",
													"&categoryId=" + categoryId + "&categoryName="
															+ StringUtil.escape(sysCategoryMain.getFdName())
															+ "&modelName=" + sysCfgFlowDef.getModelName()
															+ "&moduleName=" + moduleMessage
															+ "&templateId=" + template.getFdId()
															+ "&templateName=" + StringUtil.escape(fdName)
															+ "&showText=" + StringUtil.escape(moduleMessage + "/"
															+ getShowText(sysCategoryMain) + "/" + fdName));
											templateMap.put("beanName", "lbpmAuthorizeModelDataService");
											rtnList.add(templateMap);
										}
									}
								}

								// 是否部署分类信息
								boolean checkDeployCategoryModule = true;
								SysDictModel dict = SysDataDict.getInstance()
										.getModel(sysCfgFlowDef.getTemplateModelName());
								IBaseService baseService = (IBaseService) applicationContext
										.getBean(dict.getServiceBean());
								try {
									getModelProperty(baseService, "docCategory");
								} catch (Exception e) {
									checkDeployCategoryModule = false;
								}
								if (!checkDeployCategoryModule) {
									hqlInfo = new HQLInfo();
									// 区域授权处理
									if (SysAuthAreaUtils.isAreaEnabled(modelName)
											&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
										hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
												SysAuthConstant.AreaCheck.YES);
										hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
												"category");
									}
									// No where block is set, so all templates of the model are
									// fetched, subject only to the area check; no availability
									// filter is applied here.
									List<?> templateList = baseService.findList(hqlInfo);
									if (templateList == null || templateList.isEmpty()) {
										continue modules;
									}
									for (int i = 0; i < templateList.size(); i++) {
										IBaseModel template = (IBaseModel) templateList.get(i);
										// 显示名称
										String fdName = null;
										if (template instanceof IBaseTemplateModel) {
											IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
											fdName = templateModel.getFdName();
										} else {
											if (PropertyUtils.isReadable(template, "fdName")) {
												fdName = (String) PropertyUtils.getSimpleProperty(template,
														"fdName");
											} else if (PropertyUtils.isReadable(template, "name")) {
												fdName = (String) PropertyUtils.getSimpleProperty(template,
														"name");
											}
										}
										if (StringUtil.isNull(fdName))
											continue;
										Map<String, String> templateMap = new HashMap<String, String>();
										templateMap.put("text", fdName);
										templateMap.put("value",
												"&modelName=" + sysCfgFlowDef.getModelName() + "&moduleName="
														+ moduleMessage + "&templateId=" + template.getFdId()
														+ "&templateName=" + StringUtil.escape(fdName)
														+ "&showText=" + StringUtil.escape(moduleMessage + "/" + fdName));
										templateMap.put("beanName", "lbpmAuthorizeModelDataService");
										rtnList.add(templateMap);
									}
								}
							}
						}
					}
				}
			}
		}
		if (pinYinSort) {
			// Applied only to top-level module lists; category and template levels keep query
			// order.
			Collections.sort(rtnList, ModuleComparator.INSTANCE);
		}
		return rtnList;
	}

	/**
	 * Calls initPlugins when the map is null or empty, but initPlugins returns at once when the
	 * map is non-null, so an empty map is never rebuilt. Returns whether the model name is
	 * registered.
	 */
	private boolean inPlugin(String modelName) {
		if (plugins == null || plugins.isEmpty()) {
			initPlugins();
		}
		if (plugins.containsKey(modelName)) {
			return true;
		}
		return false;
	}

	/**
	 * Static and synchronized, with a null recheck, so concurrent first calls build the map once;
	 * the field is assigned only after the map is filled.
	 */
	private static synchronized void initPlugins() {
		if (plugins != null) {
			return;
		}
		// A missing extension point leaves the map empty.
		Map<String, Object> map = new HashMap<String, Object>();
		IExtensionPoint extensionPoint = Plugin
				.getExtensionPoint(EXTEND_POINT);
		if (extensionPoint == null) {
			plugins = map;
			return;
		}
		IExtension[] extensions = extensionPoint.getExtensions();
		// Extensions lacking a modelName or a dataBean are skipped; when two share a modelName,
		// the later one replaces the earlier.
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			String modelName = Plugin.getParamValueString(extension,
					"modelName");
			ILbpmAuthorizeScopeTreeExtendService dataBean = (ILbpmAuthorizeScopeTreeExtendService) Plugin
					.getParamValue(extension, "dataBean");
			if (StringUtil.isNull(modelName) || dataBean == null) {
				continue;
			}
			map.put(modelName, dataBean);
		}
		plugins = map;
	}

	/**
	 * Repeats the docCategory probe done inline in getDataList: true when the property resolves on
	 * the service's model, false when resolution throws. The dictionary and bean lookups before
	 * the try are not guarded, so their failures propagate.
	 */
	private boolean isDocCategory(String templateModelName) {
		boolean checkDeployCategoryModule = true;
		SysDictModel dict = SysDataDict.getInstance().getModel(templateModelName);
		IBaseService baseService = (IBaseService) applicationContext.getBean(dict.getServiceBean());
		try {
			getModelProperty(baseService, "docCategory");
		} catch (Exception e) {
			checkDeployCategoryModule = false;
		}
		return checkDeployCategoryModule;
	}

	/**
	 * Walks up the parent chain to the root, prefixing each ancestor: category C under B under A
	 * gives "A/B/C". A category with no parent yields just its own name.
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

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setSysCategoryMainService(ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	private String getModelProperty(IBaseService baseService, String property) {
		// formatPropertyWithJoin returns an array whose first element is the property path used in
		// the where blocks above.
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(), property)[0];
	}

	/**
	 * 判断是否简单分类的模型
	 */
	private boolean isSimpleCategory(String modelName) {
		// Loads the class by name; it is simple only if it implements ISysSimpleCategoryModel. An
		// unknown class is logged and treated as not simple, so getDataList takes the
		// main-category path.
		try {
			Class<?> clazz = Class.forName(modelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + modelName + "' 出现错误：", e);
			return false;
		}
	}

	/**
	 * Lists the simple categories under categoryId, or the roots, and checks each against
	 * authType, where a missing parameter becomes an empty string. Only categories passing
	 * isShowInfo become nodes; an empty result adds nothing.
	 */
	private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList,
			SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext, String moduleMessage)
			throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
		List<?> list = findSimpleCategoryList(dict, xmlContext);
		if (list == null || list.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("未找到任何简单分类");
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("找到 " + list.size() + " 个简单分类");
		}
		String authType = xmlContext.getParameter("authType");
		authType = (authType != null ? authType : "");
		SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(authType);
		authCheck.setBaseUrl("");
		// The dictionary URL is expected to contain "?"; the filter URL is the part before it,
		// e.g. "x/y.do?method=list" gives "x/y.do".
		authCheck.setFilterUrl(dict.getUrl().substring(0, dict.getUrl().indexOf("?")));
		for (int i = 0; i < list.size(); i++) {
			ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list.get(i);
			authCheck.checkAuth(category.getFdId());
			if (authCheck.isShowInfo()) {
				addSimpleCategoryToNodes(rtnList, category, sysCfgFlowDef, moduleMessage, authType);
			}
		}
	}

	/**
	 * Returns an empty list rather than null when the service bean name is blank, the bean is
	 * missing, or the query returns null, so callers only test for emptiness.
	 */
	private List<?> findSimpleCategoryList(SysDictModel dict, RequestContext xmlContext)
			throws Exception {
		String categoryId = xmlContext.getParameter("categoryId");
		if (StringUtil.isNull(dict.getServiceBean())) {
			logger.error("模型 '" + dict.getModelName() + "' 未配置 ServiceBean !");
			return Collections.emptyList();
		}
		IBaseService baseService = (IBaseService) applicationContext.getBean(dict.getServiceBean());
		if (baseService == null) {
			logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '" + dict.getServiceBean()
					+ "' 在 Spring 找不到！");
			return Collections.emptyList();
		}
		HQLInfo info = new HQLInfo();
		if (StringUtil.isNotNull(categoryId)) {
			// Lists the direct children of categoryId, or the roots when no id is given, ordered
			// by fdOrder.
			info.setWhereBlock(" hbmParent.fdId = :categoryId");
			info.setParameter("categoryId", categoryId);
		} else {
			info.setWhereBlock(" hbmParent.fdId is null");
		}
		info.setOrderBy("fdOrder");
		// 区域授权支持
		if (SysAuthAreaUtils.isAreaEnabled(dict.getModelName())
				&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
			info.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
			info.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("查询简单分类：'" + dict.getModelName() + "' where " + info.getWhereBlock());
		}
		List<?> list = baseService.findList(info);
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	/**
	 * Unlike main categories, each simple category always gets an expandable beanName carrying the
	 * incoming authType. Its path comes from SimpleCategoryUtil.getCategoryPathName, and it is
	 * tagged with nodeType CATEGORY.
	 */
	private void addSimpleCategoryToNodes(List<Map<String, String>> rtnList,
			ISysSimpleCategoryModel category, SysCfgFlowDef sysCfgFlowDef,
			String moduleMessage, String authType) {
		Map<String, String> node = new HashMap<String, String>();
		node.put("text", category.getFdName());
		node.put("value",
				"&categoryId=" + category.getFdId()
					+ "&categoryName=" + StringUtil.escape(category.getFdName())
					+ "&modelName=" + sysCfgFlowDef.getModelName()
					+ "&moduleName=" + moduleMessage
					+ "&showText=" + StringUtil.escape(moduleMessage + "/"
					+ SimpleCategoryUtil.getCategoryPathName(category)));
		node.put("beanName", "lbpmAuthorizeModelDataService&moduleKey="
				+ sysCfgFlowDef.getModuleMessageKey()
				+ "&authType=" + authType
				+ "&categoryId=" + category.getFdId());
		node.put("nodeType", "CATEGORY");
		rtnList.add(node);
	}

}
