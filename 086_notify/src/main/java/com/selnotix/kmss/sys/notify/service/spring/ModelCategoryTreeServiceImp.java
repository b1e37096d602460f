/*
 * Builds the node list for a lazily expanded tree of modules, categories and templates that
 * notification settings can be attached to. Each call answers one level, chosen from request
 * parameters: "top" asks for the module list, and "moduleKey" with an optional "categoryId" asks
 * for the children of one module or category. Each node map carries display text, a "value" query
 * fragment describing the selection, and a "beanName" holding the parameters that fetch its
 * children from this same bean. Module data comes from the flow definitions in SysConfigs and the
 * data dictionary. Categories come either from the old shared category table or from each module's
 * own simple-category model.
 */
package com.selnotix.kmss.sys.notify.service.spring;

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
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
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
 * 模块属性树数据
 */
public class ModelCategoryTreeServiceImp implements IXMLDataBean, ApplicationContextAware {

    /**
     * Used to look up each template or category model's service bean by the name recorded in the
     * data dictionary.
     */
    private ApplicationContext applicationContext;

    private ISysCategoryMainService sysCategoryMainService;
    private static Log logger = LogFactory.getLog(ModelCategoryTreeServiceImp.class);

    @Override
    public List<Map<String, String>> getDataList(RequestContext xmlContext) throws Exception {
        // Set only when module-level nodes are produced, so category and template lists keep their
        // query order.
        boolean pinYinSort = false;// 是否需要拼音排序
        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();
        String moduleKey = xmlContext.getParameter("moduleKey");
        Map<String, String> moduleValidateMap = new HashMap<String, String>();
        List<String> flowModels = new ArrayList<String>();
        String top = xmlContext.getParameter("top");
		// 获取[区分分类和模板]开关
		boolean cateFlag = "1".equals(new SysNotifyConfig().getFdConfigCateInfo());
		// 如果[区分分类和模板]=false，则只返回顶层模块（即top不为空）
		if (cateFlag == false && StringUtil.isNull(top)) {
			// With the switch off, only the module list is served; any drill-down request gets an
			// empty list.
			return rtnList;
		}
		
        // Several flow definitions can share one module message key; the map below keeps only the
        // first one carrying a template model name.
        for (SysCfgFlowDef sysCfgFlowDef : allFlowDef) {
            String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
            String moduleMessage = null;
            if (StringUtil.isNotNull(moduleMessages)) {
                moduleMessage = ResourceUtil.getString(moduleMessages);
            }

            // Definitions without a template model name are skipped before being recorded, so a
            // later definition with the same key can still be used.
            if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())
                    || moduleValidateMap.containsKey(moduleMessages)) {
                continue;
            }
            moduleValidateMap.put(moduleMessages, moduleMessage);
            // Top-level mode, with one node per distinct module; its beanName carries moduleKey so
            // that expanding it re-enters the branch below.
            if (StringUtil.isNotNull(top) && StringUtil.isNotNull(moduleMessage)) {
                Map<String, String> moduleMap = new HashMap<String, String>();
                moduleMap.put("text", moduleMessage);
                moduleMap.put("showText", moduleMessage);
                moduleMap.put("value",
                        "&modelName=" + sysCfgFlowDef.getModelName() + "&moduleName=" + moduleMessage
                                + "&showText=" + StringUtil.escape(moduleMessage));
                moduleMap.put("beanName", "modelCategoryTreeService&moduleKey=" + sysCfgFlowDef.getModuleMessageKey());
                rtnList.add(moduleMap);
                // Remembered so that getNotifyModelList does not list the same model a second
                // time.
                flowModels.add(sysCfgFlowDef.getModelName());
                pinYinSort = true;
            } else if (StringUtil.isNotNull(moduleKey) && moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
                    //老的分类机制，而非简单分类机制 (分类与分类模板数据结构合并)
                if (!isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
                    // With no categoryId the root categories of the module are returned; otherwise
                    // the direct children of that category.
                    String categoryId = xmlContext.getParameter("categoryId");
                    String modelName = sysCfgFlowDef.getTemplateModelName();
                    SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(xmlContext.getParameter("authType"));
                    // Passed to the permission check; the check result decides whether each
                    // category is skipped, shown, or shown without children.
                    sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
                    StringBuffer whereString = new StringBuffer(
                            "sysCategoryMain.fdModelName=:modelname");
                    hqlInfo.setParameter("modelname", modelName);
                    if (StringUtil.isNull(categoryId)) {
                        whereString.append(" and sysCategoryMain.hbmParent is null");
                    } else {
                        whereString.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
                        hqlInfo.setParameter("categoryId", categoryId);
                    }
                    hqlInfo.setWhereBlock(whereString.toString());

                    if (logger.isDebugEnabled()) {
                        logger.debug("搜索类别信息：" + whereString.toString());
                    }

                    List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
                    for (int i = 0; i < categoriesList.size(); i++) {
                        SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList.get(i);
                        // The same checker is reused for every category, and its isShowInfo and
                        // isShowValue results reflect the last checkAuth call.
                        sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain.getFdId());
                        if (!sysCatetoryTreeAuthCheck.isShowInfo()) {
                            // 无权限时
                            continue;
                        }
                        Map<String, String> node = new HashMap<String, String>();
                        node.put("text", sysCategoryMain.getFdName());
                        // Without beanName the category appears but cannot be expanded; children
                        // are requested with authType "00" regardless of the incoming authType.
                        if (sysCatetoryTreeAuthCheck.isShowValue()) {
                            node.put("beanName", "modelCategoryTreeService&moduleKey="
                                    + sysCfgFlowDef.getModuleMessageKey() + "&authType="
                                    + "00" + "&categoryId="
                                    + sysCategoryMain.getFdId());
                        }
                        // showText is the module name followed by the full category path, e.g.
                        // module "HR" and category "Leave" under "Forms" gives "HR/Forms/Leave".
                        node.put("value", "&categoryId=" + sysCategoryMain.getFdId() + "&categoryName="
                                + StringUtil.escape(sysCategoryMain.getFdName()) +
                                "&modelName=" + sysCfgFlowDef.getModelName() + "&moduleName="
                                + moduleMessage + "&showText="
                                + StringUtil.escape(moduleMessage + "/" + getShowText(sysCategoryMain)));
                        rtnList.add(node);
                    }

                    // Templates are listed under a category only when one is selected and the
                    // template model has a docCategory property.
                    if (StringUtil.isNotNull(categoryId)
                            && hasModelProperty(sysCfgFlowDef.getTemplateModelName(), "docCategory")) {
                        SysCategoryMain sysCategoryMain = (SysCategoryMain) sysCategoryMainService
                                .findByPrimaryKey(categoryId);
                        SysDictModel dict = SysDataDict.getInstance().getModel(
                                sysCfgFlowDef.getTemplateModelName());
                        // The template model's own service bean is used, because templates live in
                        // the module's table, not in the category table.
                        IBaseService baseService = (IBaseService) applicationContext.getBean(dict.getServiceBean());
                        hqlInfo = new HQLInfo();
                        //查询分类下的模板
                        String whereBlock = getModelProperty(baseService, "docCategory")
								+ "=:categoryId";
                        hqlInfo.setWhereBlock(whereBlock);
                        hqlInfo.setParameter("categoryId", categoryId);
                        List<?> templateList = baseService.findList(hqlInfo);
                        if (templateList != null && !templateList.isEmpty()) {
                            for (int i = 0; i < templateList.size(); i++) {
                                IBaseModel template = (IBaseModel) templateList.get(i);
                                Object fdIsAvailable = PropertyUtils.getSimpleProperty(template, "fdIsAvailable");
                                // A template with no fdIsAvailable value is treated as available;
                                // otherwise only the value "true" passes.
                                if (fdIsAvailable == null || Boolean.parseBoolean(fdIsAvailable.toString())) {
                                    // Only template models have getFdName, so any other row is
                                    // left out.
                                    if (template instanceof IBaseTemplateModel) {
                                        IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                                        Map<String, String> templateMap = new HashMap<String, String>();
                                        templateMap.put("text", templateModel.getFdName());
                                        templateMap.put("value", "&categoryId=" + categoryId + "&categoryName="
                                                + StringUtil.escape(sysCategoryMain.getFdName()) +
                                                "&modelName=" + sysCfgFlowDef.getModelName() + "&moduleName="
                                                + moduleMessage + "&templateId=" + templateModel.getFdId()
                                                + "&templateName=" + StringUtil.escape(templateModel.getFdName())
                                                + "&showText=" + StringUtil.escape(moduleMessage + "/" + getShowText(sysCategoryMain) + "/"
                                                        + templateModel.getFdName()));
                                        // Carries no moduleKey or top, so expanding a template
                                        // node gets an empty list; templates are leaves.
                                        templateMap.put("beanName", "modelCategoryTreeService");
                                        rtnList.add(templateMap);
                                    }


                                }
                            }
                        }
                    }
                    // Probes for docCategory again; an exception from the lookup means the
                    // template model is not tied to categories.
                    boolean checkDeployCategoryModule = true;
                    SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
					IBaseService baseService = (IBaseService) applicationContext.getBean(dict.getServiceBean());
				    try{
						getModelProperty(baseService, "docCategory");
					}catch(Exception e){
						checkDeployCategoryModule = false;
					}
					
					// This listing ignores categoryId, so a module without a category link shows
					// all of its templates at every level it is asked for.
					if (!checkDeployCategoryModule) {
						// 模板模型没有“分类”字段时，直接列出全部模板
						hqlInfo = new HQLInfo();
						List<?> templateList = baseService.findList(hqlInfo);
						if (templateList != null && !templateList.isEmpty()) {
							for (int i = 0; i < templateList.size(); i++) {
								IBaseModel template = (IBaseModel) templateList
										.get(i);
								if (template instanceof IBaseTemplateModel) {
									IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
									Map<String, String> templateMap = new HashMap<String, String>();
									templateMap
											.put("text", templateModel.getFdName());
									// No category fields appear in the value, because these
									// templates belong to no category.
									templateMap
											.put("value","&modelName="+ sysCfgFlowDef.getModelName()
													+ "&moduleName=" + moduleMessage
													+ "&templateId="+ templateModel.getFdId()
													+ "&templateName="+ StringUtil.escape(templateModel.getFdName())
													+ "&showText="+ StringUtil.escape(moduleMessage + "/"+ templateModel.getFdName()));
									templateMap.put("beanName", "modelCategoryTreeService");
									rtnList.add(templateMap);
								}
							}
						}
                    }
                } else {//简单分类机制节点数据拼接
                    // Simple-category modules keep categories in their own model, so the lookup
                    // goes through that model's service instead of sysCategoryMainService.
                    addSimpleCategoryTreeInfo(rtnList, sysCfgFlowDef, xmlContext, moduleMessage);
                }
            }
        }

        if (pinYinSort) {
            // Only module nodes are sorted; the dictionary-only modules appended below keep the
            // dictionary's order.
            Collections.sort(rtnList,ModuleComparator.INSTANCE);
        }

        // Extra modules are added only to a pure top-level request, with no moduleKey and no
        // categoryId.
        if (StringUtil.isNotNull(top) && !StringUtil.isNotNull(moduleKey)
        		&& !StringUtil.isNotNull(xmlContext.getParameter("categoryId"))) {
            List<Map<String, String>> allModels = getNotifyModelList(flowModels);
            rtnList.addAll(allModels);
        }
        return rtnList;
    }
    
    /**
     * 获取未在流程定义中出现的流程/通知模型模块
     */
    private List<Map<String, String>> getNotifyModelList(List<String> flowModels) {
    	// Each dictionary model is instantiated through its no-argument constructor only to test
    	// which interfaces it implements; a model that cannot be loaded or created is skipped
    	// without logging.
    	List<String> names = SysDataDict.getInstance().getModelInfoList();
    	List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
    	for (String name : names) {
    		try {
    			Object model = ClassUtils.forName(name).newInstance();
    			if (model instanceof ISysWfMainModel || model instanceof ISysNotifyModel) {
    				// Models already listed from a flow definition are skipped; for example, a
    				// workflow model named in a definition appears once, from the first loop.
    				if (!flowModels.contains(name)) {
    					SysDictModel dict = SysDataDict.getInstance().getModel(name);
						// Without a message key there is neither a display name nor a moduleKey to
						// expand with, so the model is left out.
						if (StringUtil.isNotNull(dict.getMessageKey())) {
							String mName = ResourceUtil.getString(dict.getMessageKey());
							Map<String, String> moduleMap = new HashMap<String, String>();
							moduleMap.put("text",mName);
							moduleMap.put("showText",mName);
							moduleMap.put("value","&modelName=" + name + "&moduleName="+ mName + "&showText=" + StringUtil.escape(mName));
		                	// This moduleKey must equal a flow definition's module key for the
		                	// drill-down to find anything; otherwise expansion returns nothing.
		                	moduleMap.put("beanName","modelCategoryTreeService&moduleKey=" + dict.getMessageKey());
		                	rtnList.add(moduleMap);
		                }
						
    				}
    			}
    		} catch (Exception ex) {
    			continue;
    		}
    	}
		return rtnList;
	}
    
    /**
     * Climbs parent links to the root and prepends each name, e.g. C with parent B and grandparent
     * A gives "A/B/C".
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

    public void setSysCategoryMainService(
            ISysCategoryMainService sysCategoryMainService) {
        this.sysCategoryMainService = sysCategoryMainService;
    }
    /**
     * The first element of the array from HQLUtil.formatPropertyWithJoin is taken as the HQL path;
     * callers treat any exception from here as "no such property".
     */
    private String getModelProperty(IBaseService baseService, String property) {
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(),
				property)[0];
	}

    /**
     * Looks up the model's service in the same way as getDataList does, then uses getModelProperty
     * as a probe, turning any exception into false.
     */
    private boolean hasModelProperty(String modelName, String property) {
        SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
        IBaseService baseService = (IBaseService) applicationContext.getBean(dict.getServiceBean());
        try {
            getModelProperty(baseService, property);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 判断是简单分类还是旧分类机制
     */
    private boolean isSimpleCategory(String modelName) {
        // A class that cannot be loaded is logged and treated as an old-style category model.
        try {
            Class<?> clazz = ClassUtils.forName(modelName);
            return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            logger.error("加载Class '" + modelName + "' 出现错误：", e);
            return false;
        }
    }
    
    private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList, SysCfgFlowDef sysCfgFlowDef, 
            RequestContext xmlContext, String moduleMessage) throws Exception {
        SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
        List<?> list = findSimpleCategoryList(dict, xmlContext);
        if (list != null && !list.isEmpty()) {
            if (logger.isDebugEnabled()) {
                logger.debug("找到 " + list.size() + " 个简单分类");
            }
            // A missing authType becomes "", both for the permission check and in the child
            // beanName.
            String authType = xmlContext.getParameter("authType");
            authType = (authType != null ? authType : "");
            
            SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(authType);
            authCheck.setBaseUrl("");
            // The filter is the dictionary URL with its query string cut off at "?".
            authCheck.setFilterUrl(dict.getUrl().substring(0, dict.getUrl().indexOf("?")));
            for (int i = 0; i < list.size(); i++) {
                ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list.get(i);
                authCheck.checkAuth(category.getFdId());
                if (!authCheck.isShowInfo()) {
                    // 无权限时
                    continue;
                }
                 addSimpleCategoryToNodes(rtnList, category, sysCfgFlowDef, moduleMessage, authType);
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("未找到任何简单分类");
            }
        }
    }
    
    private List<?> findSimpleCategoryList(SysDictModel dict, RequestContext xmlContext) throws Exception {
        String categoryId = xmlContext.getParameter("categoryId");
        // A missing or unknown service bean is logged and yields an empty list, so the module then
        // shows no categories instead of failing.
        if(StringUtil.isNull(dict.getServiceBean())){
            logger.error("模型 '"+dict.getModelName()+"' 未配置 ServiceBean !");
            return Collections.emptyList();
        }
        IBaseService baseService = (IBaseService)applicationContext.getBean(dict.getServiceBean());
        if(baseService == null){
            logger.error("模型 '"+dict.getModelName()+"' 所配置 ServiceBean = '"+dict.getServiceBean()+"' 在 Spring 找不到！");
            return  Collections.emptyList();
        }
        HQLInfo info = new HQLInfo();
        // Same level rule as the old mechanism, with parent-less categories as roots, ordered by
        // fdOrder.
        if (StringUtil.isNotNull(categoryId)) {
            info.setWhereBlock(" hbmParent.fdId = :categoryId");
            info.setParameter("categoryId", categoryId);
        } else {
            info.setWhereBlock(" hbmParent.fdId is null");
        }

        info.setOrderBy("fdOrder");
        if (logger.isDebugEnabled()) {
            logger.debug("查询简单分类：'" + dict.getModelName() + "' where " + info.getWhereBlock());
        }
        List<?> list = baseService.findList(info);
        // Normalised to an empty list so the caller only needs its empty check.
        if (list == null) {
        	return Collections.emptyList();
        }
        return list;
        
    }
    
    /**
     * 将分类信息添加到nodes中
     */
    private void addSimpleCategoryToNodes(List<Map<String, String>> nodes, ISysSimpleCategoryModel category,
            SysCfgFlowDef sysCfgFlowDef, String moduleMessage, String authType) {
        // Unlike old-style categories, every simple category gets a beanName, and the incoming
        // authType is passed on to its children.
        Map<String, String> node2 = new HashMap<String, String>();
        node2.put("text", category.getFdName());

        // The category path is built by SimpleCategoryUtil here, rather than by the parent walk in
        // getShowText.
        node2.put("value", "&categoryId=" + category.getFdId() + "&categoryName="
                + StringUtil.escape(category.getFdName()) + "&modelName="
                + sysCfgFlowDef.getModelName() + "&moduleName="
                + moduleMessage + "&showText="
                + StringUtil.escape(moduleMessage + "/" + SimpleCategoryUtil.getCategoryPathName(category)));

        node2.put("beanName", "modelCategoryTreeService&moduleKey="
                + sysCfgFlowDef.getModuleMessageKey() + "&authType="
                + authType + "&categoryId=" + category.getFdId());

        
        // Marks the node as a category; this is the only node type given a nodeType entry.
        node2.put("nodeType", "CATEGORY");
        
        nodes.add(node2);
    }

}
