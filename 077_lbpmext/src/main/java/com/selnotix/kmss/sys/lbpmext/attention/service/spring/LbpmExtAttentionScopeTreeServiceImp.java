/*
 * Serves the nodes of a lazily expanded attention-scope tree, one level per call, as lists of
 * string maps. With a top parameter it lists one node per module found in the flow definitions.
 * With a moduleKey it expands that module into categories and templates, using either the
 * simple-category model or the main category tree depending on the template model's class. Each
 * expandable node carries a beanName string that embeds the parameters for the next call back into
 * this service, while its value string records the selection as query-style fragments. Service
 * beans are looked up by name in the ApplicationContext, and only lists of module nodes are
 * re-sorted.
 */
package com.selnotix.kmss.sys.lbpmext.attention.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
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
 * 关注范围树结构服务实现类
 */
public class LbpmExtAttentionScopeTreeServiceImp implements IXMLDataBean, ApplicationContextAware {
    /**
     * Supplied by Spring through setApplicationContext; template and simple-category services are
     * fetched from it by the bean names held in the data dictionary, so it must be set before
     * getDataList runs.
     */
    private ApplicationContext applicationContext;

    /**
     * Injected by setter; used to query the main category tree and to load the category named by
     * the categoryId parameter.
     */
    private ISysCategoryMainService sysCategoryMainService;

    private static Log logger = LogFactory.getLog(LbpmExtAttentionScopeTreeServiceImp.class);

    /**
     * For each flow definition at most one branch fires: top takes priority over moduleKey, and a
     * request carrying neither returns an empty list.
     */
    @Override
    public List<Map<String, String>> getDataList(RequestContext xmlContext) throws Exception {
        boolean pinYinSort = false;

        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();
        String top = xmlContext.getParameter("top");
        String moduleKey = xmlContext.getParameter("moduleKey");

        // 校验模块的唯一性
        Map<String, String> moduleValidateMap = new HashMap<String, String>();
        for (int defIndex = 0; defIndex < allFlowDef.size(); defIndex++) {
            SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(defIndex);
            String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
            String moduleMessage = null;
            if (StringUtil.isNotNull(moduleMessages)) {
                moduleMessage = ResourceUtil.getString(moduleMessages);
            }
            if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
                continue;
            }
            // With top set, there is one slot per module key; otherwise the key is joined with the
            // template model name, so module key "a" with template models "T1" and "T2" yields
            // "aT1" and "aT2", and both get expanded.
            String validateKey = StringUtil.isNotNull(top) ? moduleMessages : moduleMessages + sysCfgFlowDef.getTemplateModelName();
            if (moduleValidateMap.containsKey(validateKey)) {
                continue;
            }

            moduleValidateMap.put(validateKey, moduleMessage);
            // 顶级模块列表
            if (StringUtil.isNotNull(top) && StringUtil.isNotNull(moduleMessage)) {
                Map<String, String> moduleMap = new HashMap<String, String>();
                moduleMap.put("text", moduleMessage);
                moduleMap.put("showText", moduleMessage);
                // For model "M" and message "Leave" the value is "&modelName=M&showText=" followed
                // by the escaped "Leave".
                moduleMap.put("value",
                        new StringBuilder().append("&modelName=").append(sysCfgFlowDef.getModelName())
                                .append("&showText=").append(StringUtil.escape(moduleMessage)).toString());
                // Expanding this node calls the service again with moduleKey set, so the request
                // lands in the branch below.
                moduleMap.put("beanName",
                        new StringBuilder().append("lbpmExtAttentionScopeTreeService&moduleKey=")
                                .append(sysCfgFlowDef.getModuleMessageKey()).toString());
                moduleMap.put("isShowCheckBox", "true");
                rtnList.add(moduleMap);
                // Records that module nodes were added, so the list is sorted before it is
                // returned.
                pinYinSort = true;
            } else if (StringUtil.isNotNull(moduleKey) && moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
                // 当前展开的模块
                // 简单分类树结构显示方式
                if (isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
                    addSimpleCategoryTreeInfo(rtnList, sysCfgFlowDef, xmlContext, moduleMessage);
                } else {
                    String categoryId = xmlContext.getParameter("categoryId");
                    String modelName = sysCfgFlowDef.getTemplateModelName();
                    // The checker takes the request's authType, and its filter URL ties the
                    // visibility check to the main category action.
                    SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
                            xmlContext.getParameter("authType"));
                    sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
                    StringBuffer whereString = new StringBuffer("sysCategoryMain.fdModelName=:modelname");
                    hqlInfo.setParameter("modelname", modelName);
                    // Without categoryId the query returns the root categories of this template
                    // model; with it, the direct children of that category. Both are ordered by
                    // fdOrder.
                    if (StringUtil.isNull(categoryId)) {
                        whereString.append(" and sysCategoryMain.hbmParent is null");
                    } else {
                        whereString.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
                        hqlInfo.setParameter("categoryId", categoryId);
                    }
                    hqlInfo.setWhereBlock(whereString.toString());
                    // 关注范围按区域隔离
                    if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
                        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
                        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuilder().append("搜索类别信息：").append(whereString.toString()).toString());
                    }
                    List<?> categoriesList = sysCategoryMainService
                            .findValue(hqlInfo);
                    for (int i = 0; i < categoriesList.size(); i++) {
                        SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList
                                .get(i);
                        // The same checker object is reused for every category, so checkAuth for
                        // an id has to run before isShowInfo and isShowValue are read for it.
                        sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain.getFdId());
                        if (!sysCatetoryTreeAuthCheck.isShowInfo()) {
                            continue;
                        }
                        Map<String, String> node = new HashMap<String, String>();
                        node.put("text", sysCategoryMain.getFdName());
                        // A node without beanName cannot be expanded. Child requests always pass
                        // authType=00, whatever authType the first level used.
                        if (sysCatetoryTreeAuthCheck.isShowValue()) {
                            node.put("beanName", new StringBuilder()
                                    .append("lbpmExtAttentionScopeTreeService&moduleKey=")
                                    .append(sysCfgFlowDef.getModuleMessageKey())
                                    .append("&authType=00").append("&categoryId=").append(sysCategoryMain.getFdId())
                                    .toString());
                        }
                        // For module "HR" and category "Leave" under parent "Forms", showText is
                        // the escaped "HR/Forms/Leave".
                        node.put("value",
                                new StringBuilder().append("&categoryId=").append(sysCategoryMain.getFdId())
                                        .append("&categoryName=")
                                        .append(StringUtil.escape(sysCategoryMain.getFdName())).append("&modelName=")
                                        .append(sysCfgFlowDef.getModelName()).append("&moduleName=")
                                        .append(moduleMessage).append("&showText=")
                                        .append(StringUtil.escape(new StringBuilder().append(moduleMessage).append("/")
                                                .append(getShowText(sysCategoryMain)).toString()))
                                        .toString());
                        node.put("isShowCheckBox", "true");
                        rtnList.add(node);
                    }
                    // 分类下的模板
                    if (StringUtil.isNotNull(categoryId)) {
                        SysCategoryMain sysCategoryMain = (SysCategoryMain) sysCategoryMainService
                                .findByPrimaryKey(categoryId);
                        SysDictModel dict = SysDataDict.getInstance().getModel(
                                sysCfgFlowDef.getTemplateModelName());
                        IBaseService baseService = (IBaseService) applicationContext
                                .getBean(dict.getServiceBean());
                        hqlInfo = new HQLInfo();
                        // The category id is bound as a parameter. getModelProperty resolves the
                        // docCategory path of the template model.
                        String whereBlock = new StringBuilder(String.valueOf(getModelProperty(baseService,
                                "docCategory"))).append("=:categoryId").toString();
                        hqlInfo.setWhereBlock(whereBlock);
                        hqlInfo.setParameter("categoryId", categoryId);
                        // 关注范围按区域隔离
                        if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
                            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
                            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
                        }
                        List<?> templateList = baseService
                                .findList(hqlInfo);
                        if (templateList != null && !templateList.isEmpty()) {
                            for (int i = 0; i < templateList.size(); i++) {
                                IBaseModel template = (IBaseModel) templateList.get(i);
                                // 去掉无效模板
                                Object fdIsAvailable = PropertyUtils.getSimpleProperty(template,
                                        "fdIsAvailable");
                                if (fdIsAvailable != null && !Boolean.parseBoolean(fdIsAvailable.toString())) {
                                    continue;
                                }
                                // Only IBaseTemplateModel instances become nodes; other results
                                // are skipped without a log entry.
                                if (template instanceof IBaseTemplateModel) {
                                    IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                                    Map<String, String> templateMap = new HashMap<String, String>();
                                    templateMap.put("text", templateModel.getFdName());
                                    templateMap
                                            .put("value",
                                                    new StringBuilder().append("&categoryId=")
                                                            .append(categoryId).append("&categoryName=")
                                                            .append(StringUtil.escape(sysCategoryMain.getFdName()))
                                                            .append("&modelName=").append(sysCfgFlowDef.getModelName())
                                                            .append("&moduleName=").append(moduleMessage)
                                                            .append("&templateId=").append(templateModel.getFdId())
                                                            .append("&templateName=")
                                                            .append(StringUtil.escape(templateModel.getFdName()))
                                                            .append("&showText=")
                                                            .append(StringUtil.escape(new StringBuilder().append(moduleMessage)
                                                                    .append("/").append(getShowText(sysCategoryMain))
                                                                    .append("/").append(templateModel.getFdName()).toString()))
                                                            .toString());
                                    // A request carrying only this bean name has neither top nor
                                    // moduleKey, so expanding it yields an empty list; this makes
                                    // template nodes leaves.
                                    templateMap.put("beanName", "lbpmExtAttentionScopeTreeService");
                                    rtnList.add(templateMap);
                                }
                            }
                        }
                    }
                    // 模块下的模板
                    // 根据能否解析docCategory属性判断该模板是否部署了分类模块
                    boolean checkDeployCategoryModule = true;
                    // This runs on every expansion of a non-simple module, whether or not a
                    // categoryId was given.
                    SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
                    IBaseService baseService = (IBaseService) applicationContext
                            .getBean(dict.getServiceBean());
                    // Any exception while resolving docCategory is taken to mean the template
                    // model has no category link, so all its templates are listed flat under the
                    // module.
                    try {
                        getModelProperty(baseService, "docCategory");
                    } catch (Exception e) {
                        checkDeployCategoryModule = false;
                    }
                    if (!checkDeployCategoryModule) {
                        hqlInfo = new HQLInfo();
                        if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
                            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
                            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
                        }
                        // No where block is set, so every template the service returns, subject
                        // only to the area check, is listed; unlike the category branch,
                        // fdIsAvailable is not consulted here.
                        List<?> templateList = baseService.findList(hqlInfo);
                        if (templateList == null
                                || templateList.isEmpty()) {
                            // Moves straight on to the next flow definition, because nothing else
                            // remains to do for this one.
                            continue;
                        }
                        for (int i = 0; i < templateList.size(); i++) {
                            IBaseModel template = (IBaseModel) templateList.get(i);
                            if (template instanceof IBaseTemplateModel) {
                                IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                                Map<String, String> templateMap = new HashMap<String, String>();
                                templateMap.put("text", templateModel.getFdName());
                                // Here showText is module and template only, for example "HR/Leave
                                // request", because these templates have no category.
                                templateMap.put("value", new StringBuilder().append("&modelName=")
                                        .append(sysCfgFlowDef.getModelName()).append("&moduleName=")
                                        .append(moduleMessage).append("&templateId=").append(templateModel.getFdId())
                                        .append("&templateName=")
                                        .append(StringUtil.escape(templateModel.getFdName())).append("&showText=")
                                        .append(StringUtil
                                                .escape(new StringBuilder().append(moduleMessage).append("/")
                                                        .append(templateModel.getFdName()).toString()))
                                        .toString());
                                templateMap.put("beanName", "lbpmExtAttentionScopeTreeService");
                                rtnList.add(templateMap);
                            }
                        }
                    }
                }
            }
        }
        // Category and template nodes keep their query order (fdOrder for categories); only module
        // nodes are sorted, using ModuleComparator.INSTANCE.
        if (pinYinSort) {
            Collections.sort(rtnList, ModuleComparator.INSTANCE);
        }
        return rtnList;
    }

    /**
     * Walks up the parents to the root, prepending each name: "Leave" under "Forms" under "Root"
     * becomes "Root/Forms/Leave".
     */
    private String getShowText(SysCategoryMain sysCategoryMain) {
        String rtnVal = sysCategoryMain.getFdName();
        SysCategoryMain parentCategory = (SysCategoryMain) sysCategoryMain.getHbmParent();
        while (parentCategory != null) {
            rtnVal = new StringBuilder().append(parentCategory.getFdName()).append("/").append(rtnVal).toString();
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

    /**
     * Returns the first element of HQLUtil.formatPropertyWithJoin for the service's model name;
     * the deployment check in getDataList relies on this call throwing when the property cannot be
     * resolved.
     */
    private String getModelProperty(IBaseService baseService, String property) {
        return HQLUtil.formatPropertyWithJoin(baseService.getModelName(), property)[0];
    }

    /**
     * 根据类名判断是否为简单分类
     */
    private boolean isSimpleCategory(String modelName) {
        // A class that cannot be loaded is logged and treated as not simple, so that module falls
        // through to the main-category path.
        try {
            Class<?> clazz = ClassUtils.forName(modelName);
            return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            logger.error(new StringBuilder().append("加载Class '").append(modelName).append("' 出现错误：")
                    .toString(), e);
            return false;
        }
    }

    /**
     * 生成简单分类树结构信息
     */
    private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList,
                                           SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext,
                                           String moduleMessage) throws Exception {
        // Loads one level of simple categories and adds a node for each category the checker lets
        // through. No template nodes are produced on this path, and nothing is added when the
        // lookup finds no categories.
        SysDictModel dict = SysDataDict.getInstance().getModel(
                sysCfgFlowDef.getTemplateModelName());
        List<?> list = findSimpleCategoryList(dict, xmlContext);
        if (list == null || list.isEmpty()) {
            if (logger.isDebugEnabled()) {
                logger.debug("未找到任何简单分类");
            }
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("找到 ").append(list.size()).append(" 个简单分类").toString());
        }

        String authType = xmlContext.getParameter("authType");
        // A missing authType becomes an empty string, so neither the checker nor the child
        // beanName receives a null, which StringBuilder would append as "null".
        authType = authType != null ? authType : "";
        SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(authType);
        authCheck.setBaseUrl("");
        // The filter URL is the dictionary URL cut at its query part, e.g. "/x/y.do?method=view"
        // becomes "/x/y.do".
        authCheck.setFilterUrl(dict.getUrl().substring(0, dict.getUrl().indexOf("?")));

        for (int i = 0; i < list.size(); i++) {
            ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list.get(i);
            authCheck.checkAuth(category.getFdId());
            if (!authCheck.isShowInfo()) {
                continue;
            }
            addSimpleCategoryToNodes(rtnList, category, sysCfgFlowDef,
                    moduleMessage, authType);
        }
    }

    private List<?> findSimpleCategoryList(SysDictModel dict, RequestContext xmlContext)
            throws Exception {
        // A categoryId parameter selects the children of that category; without it, the
        // first-level categories are selected.
        String categoryId = xmlContext.getParameter("categoryId");
        // A model with no service bean configured is logged and yields an empty list, so the
        // caller adds no nodes.
        if (StringUtil.isNull(dict.getServiceBean())) {
            logger.error(new StringBuilder().append("模型 '").append(dict.getModelName())
                    .append("' 未配置 ServiceBean !").toString());
            return Collections.emptyList();
        }
        IBaseService baseService = (IBaseService) applicationContext
                .getBean(dict.getServiceBean());
        // Also covers a bean name that resolves to null: the model is logged and an empty list is
        // returned.
        if (baseService == null) {
            logger.error(new StringBuilder().append("模型 '").append(dict.getModelName())
                    .append("' 所配置 ServiceBean = '").append(dict.getServiceBean())
                    .append("' 在 Spring 找不到！").toString());
            return Collections.emptyList();
        }
        HQLInfo info = new HQLInfo();
        if (StringUtil.isNotNull(categoryId)) {
            info.setWhereBlock(" hbmParent.fdId = :categoryId");
            info.setParameter("categoryId", categoryId);
        } else {
            info.setWhereBlock(" hbmParent.fdId is null");  // 第一级分类
        }
        info.setOrderBy("fdOrder");

        // 按区域隔离
        if (SysAuthAreaUtils.isAreaEnabled(dict.getModelName()) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
            info.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
            info.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("查询简单分类：'").append(dict.getModelName()).append("' where ")
                    .append(info.getWhereBlock()).toString());
        }
        // A null result is replaced by an empty list, so callers get either categories or an empty
        // list.
        List<?> list = baseService.findList(info);
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * 把简单分类放入节点列表
     */
    private void addSimpleCategoryToNodes(List<Map<String, String>> rtnList,
                                          ISysSimpleCategoryModel category,
                                          SysCfgFlowDef sysCfgFlowDef, String moduleMessage, String authType) {
        // The beanName passes the request's authType on unchanged, unlike the main tree, which
        // forces "00". showText joins the module message with the path from
        // SimpleCategoryUtil.getCategoryPathName, and nodeType marks the node as a category.
        Map<String, String> node = new HashMap<String, String>();
        node.put("text", category.getFdName());
        node.put("value",
                new StringBuilder().append("&categoryId=").append(category.getFdId())
                        .append("&categoryName=").append(StringUtil.escape(category.getFdName()))
                        .append("&modelName=").append(sysCfgFlowDef.getModelName()).append("&moduleName=")
                        .append(moduleMessage).append("&showText=")
                        .append(StringUtil.escape(new StringBuilder().append(moduleMessage).append("/")
                                .append(SimpleCategoryUtil.getCategoryPathName(category)).toString()))
                        .toString());
        node.put("beanName",
                new StringBuilder().append("lbpmExtAttentionScopeTreeService&moduleKey=")
                        .append(sysCfgFlowDef.getModuleMessageKey()).append("&authType=").append(authType)
                        .append("&categoryId=").append(category.getFdId()).toString());
        node.put("nodeType", "CATEGORY");
        node.put("isShowCheckBox", "true");
        rtnList.add(node);
    }
}
