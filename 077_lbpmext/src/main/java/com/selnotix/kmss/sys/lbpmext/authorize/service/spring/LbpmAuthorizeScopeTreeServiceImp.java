/*
 * Builds the nodes of a selection tree, one level per request, for choosing the scope of a
 * workflow authorization: modules, then categories, then templates. getDataList walks every
 * configured flow definition and answers one of two requests. With "top" set it lists modules.
 * With "moduleKey" set it expands that module into categories and templates, or into simple
 * categories, or, for the business modeling module, into the modeling levels handled by the
 * getSysModeling* methods. Each node is a string map with "text", "value" and usually "beanName";
 * "beanName" carries the bean name and parameters that fetch the node's children.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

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
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.comparator.ModuleComparator;

/**
 * Spring fills both fields through setters, and getDataList needs both to be set before it is
 * called. The application context resolves each template model's service bean by name. The
 * category service queries sys categories and, through its base DAO, the modeling entities.
 */
public class LbpmAuthorizeScopeTreeServiceImp implements IXMLDataBean,
        ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext; getDataList and findSimpleCategoryList look up
     * service beans with it, named by the data dictionary.
     */
    private ApplicationContext applicationContext;
    /**
     * Injected through setSysCategoryMainService; used for the category queries and, through
     * getBaseDao, for all modeling queries.
     */
    private ISysCategoryMainService sysCategoryMainService;

    private static Log logger = LogFactory
            .getLog(LbpmAuthorizeScopeTreeServiceImp.class);

    /**
     * Returns one tree level as a list of node maps. Control is chosen by request parameters:
     * "top" for the module level, "moduleKey" plus optional "categoryId" and "authType" for a
     * module's children. Without either parameter every flow definition is skipped and an empty
     * list is returned.
     */
    @Override
    public List<Map<String, String>> getDataList(RequestContext xmlContext)
            throws Exception {

        // Set only when a module-level node is added, so only the top level is sorted at the end.
        boolean pinYinSort = false;
        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance()
                .getAllFlowDef();
        String top = xmlContext.getParameter("top");
        String moduleKey = xmlContext.getParameter("moduleKey");
        // Keys already seen, used to drop flow definitions that would produce a duplicate node.
        Map<String, String> moduleValidateMap = new HashMap<String, String>();

        // Stays null unless "top" is given and both default scope settings are non-empty; while
        // null, no module is filtered by scope.
        List scopeIdList = null;
        if (StringUtil.isNotNull(top)) {
            LbpmSettingDefault defaultInfo = new LbpmSettingDefault();
            String lbpmAuthorizeModuleScopeIds = defaultInfo
                    .getLbpmAuthorizeModuleScopeIds();
            String lbpmAuthorizeModuleScopeNames = defaultInfo
                    .getLbpmAuthorizeModuleScopeNames();
            if (StringUtil.isNotNull(lbpmAuthorizeModuleScopeIds)
                    && StringUtil.isNotNull(lbpmAuthorizeModuleScopeNames)) {
                // The configured ids are split on ';' and matched against each flow definition's
                // model name. For example "a.Model;b.Model" keeps only those two modules.
                String scopeIdArr[] = lbpmAuthorizeModuleScopeIds.split(";");
                scopeIdList = Arrays.asList(scopeIdArr);
            }
        }

        // Flow definitions are visited in configuration order. The first definition with a given
        // validation key wins, and later ones with the same key are skipped.
        for (int defIndex = 0; defIndex < allFlowDef.size(); defIndex++) {
            SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(defIndex);
            String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
            String moduleMessage = null;
            if (StringUtil.isNotNull(moduleMessages)) {
                // The message key is turned into display text here; an empty key leaves
                // moduleMessage null.
                moduleMessage = ResourceUtil.getString(moduleMessages);
            }
            if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) { // 没有模板模型的流程定义跳过
                continue;
            }
            // 只保留配置范围内的模块
            if (StringUtil.isNotNull(top) && scopeIdList != null
                    && !scopeIdList.contains(sysCfgFlowDef.getModelName())) {
                // Reached only when a scope list exists and does not contain this definition's
                // model name.
                continue;
            }
            // 过滤重复的moduleMessage
            String validateKey = StringUtil.isNotNull(top) ? moduleMessages : moduleMessages + sysCfgFlowDef.getTemplateModelName();
            // At the top level the key is the message key alone, so modules sharing a message
            // appear once. Below the top level, the template model name is appended, so two
            // definitions with the same message but different template models are both processed.
            if (moduleValidateMap.containsKey(validateKey)) {
                continue;
            }
            moduleValidateMap.put(validateKey, moduleMessage);

            // A module node is added only when its message resolves to text. With "top" set but no
            // text, control falls through to the moduleKey check below.
            if (StringUtil.isNotNull(top) && StringUtil.isNotNull(moduleMessage)) {// 第一层模块的选择
                Map<String, String> moduleMap = new HashMap<String, String>();
                moduleMap.put("text", moduleMessage);
                moduleMap.put("showText", moduleMessage);
                // The "value" strings start with '&' so they can be appended to a query string;
                // the display text is passed through StringUtil.escape.
                moduleMap.put("value", new StringBuilder()
                        .append("&modelName=").append(sysCfgFlowDef.getModelName())
                        .append("&showText=")
                        .append(StringUtil.escape(moduleMessage)).toString());
                // Selecting this node requests this same bean again with the module's message key
                // as "moduleKey", which leads into the branch below.
                moduleMap.put("beanName", new StringBuilder()
                        .append("lbpmAuthorizeScopeTreeService&moduleKey=")
                        .append(sysCfgFlowDef.getModuleMessageKey()).toString());
                rtnList.add(moduleMap);
                pinYinSort = true;
                continue;
            }

            // Only the flow definition whose message key equals the requested moduleKey is
            // expanded. Because of the duplicate filter, at most one definition per message key
            // and template model reaches this point.
            if (StringUtil.isNotNull(moduleKey)
                    && moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
                // The modeling module builds its own levels and returns at once, so no further
                // flow definitions are visited and no sorting is done.
                if ("sys-modeling-base:module.sys.modeling".equals(moduleKey)) {
                    // 业务建模按层级关系特殊处理
                    getSysModelingInfo(rtnList, sysCfgFlowDef, xmlContext);
                    return rtnList;
                } else if (!isSimpleCategory(sysCfgFlowDef
                        .getTemplateModelName())) {
                    // 取分类信息
                    String categoryId = xmlContext.getParameter("categoryId");
                    String modelName = sysCfgFlowDef.getTemplateModelName();
                    SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
                            xmlContext.getParameter("authType"));
                    sysCatetoryTreeAuthCheck
                            .setFilterUrl("sys_category_main/sysCategoryMain.do");
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
                    StringBuffer whereString = new StringBuffer();
                    whereString.append("sysCategoryMain.fdModelName=:modelname");
                    hqlInfo.setParameter("modelname", modelName);
                    // Without a categoryId the query returns root categories (no parent). With one
                    // it returns that category's direct children, ordered by fdOrder.
                    if (StringUtil.isNull(categoryId))
                        whereString
                                .append(" and sysCategoryMain.hbmParent is null");
                    else {
                        whereString
                                .append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
                        hqlInfo.setParameter("categoryId", categoryId);
                    }
                    hqlInfo.setWhereBlock(whereString.toString());
                    // 应用场景的权限处理
                    if (SysAuthAreaUtils.isAreaEnabled(modelName)
                            && ISysAuthConstant.IS_ISOLATION_ENABLED) {

                        hqlInfo.setCheckParam(
                                SysAuthConstant.CheckType.AreaCheck,
                                SysAuthConstant.AreaCheck.YES);
                        hqlInfo.setCheckParam(
                                SysAuthConstant.CheckType.AreaIsolation,
                                "category");

                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("搜索类别信息：" + whereString.toString());
                    }
                    // findValue is cast per row to SysCategoryMain, so the HQL selects whole
                    // category entities.
                    List<?> categoriesList = sysCategoryMainService
                            .findValue(hqlInfo);
                    for (int i = 0; i < categoriesList.size(); i++) {
                        SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList
                                .get(i);
                        // The check object is reused for every row, so isShowInfo and isShowValue
                        // must be read right after each checkAuth call.
                        sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain
                                .getFdId());
                        // Only categories for which isShowInfo returns true become nodes.
                        if (sysCatetoryTreeAuthCheck.isShowInfo()) {
                            Map<String, String> node = new HashMap<String, String>();
                            node.put("text", sysCategoryMain.getFdName());
                            // A category gets a "beanName", and so can be expanded, only when
                            // isShowValue is true. The expansion request fixes authType to "00".
                            if (sysCatetoryTreeAuthCheck.isShowValue()) {
                                node.put(
                                        "beanName",
                                        "lbpmAuthorizeScopeTreeService&moduleKey="
                                                + sysCfgFlowDef
                                                        .getModuleMessageKey()
                                                + "&authType=00" + "&categoryId="
                                                + sysCategoryMain.getFdId());
                            }
                            // The showText joins the module text with the full category path from
                            // getShowText. For a category "Sales" under "Ops" in module "HR", the
                            // text is "HR/Ops/Sales" before escaping.
                            node.put(
                                    "value",
                                    new StringBuilder()
                                            .append("&categoryId=")
                                            .append(sysCategoryMain.getFdId())
                                            .append("&categoryName=")
                                            .append(StringUtil.escape(sysCategoryMain
                                            .getFdName()))
                                            .append("&modelName=")
                                            .append(sysCfgFlowDef.getModelName())
                                            .append("&moduleName=")
                                            .append(moduleMessage)
                                            .append("&showText=")
                                            .append(StringUtil.escape(moduleMessage + "/"
                                                + getShowText(sysCategoryMain)))
                                            .toString());
                            rtnList.add(node);
                        }
                    }
                    // 返回所点击分类下的模板信息
                    if (StringUtil.isNotNull(categoryId)) { // 有分类时取该分类下的模板
                        SysCategoryMain sysCategoryMain = (SysCategoryMain) sysCategoryMainService
                                .findByPrimaryKey(categoryId);
                        // The data dictionary gives the template model's service bean, and the
                        // same bean serves both template queries.
                        SysDictModel dict = SysDataDict.getInstance().getModel(
                                sysCfgFlowDef.getTemplateModelName());
                        IBaseService baseService = (IBaseService) applicationContext
                                .getBean(dict.getServiceBean());
                        hqlInfo = new HQLInfo();
                        // The where clause uses whatever getModelProperty resolves for
                        // "docCategory" on this service's model, compared with the category id.
                        String whereBlock = getModelProperty(baseService,
                                "docCategory") + "=:categoryId";

                        hqlInfo.setWhereBlock(whereBlock);
                        hqlInfo.setParameter("categoryId", categoryId);
                        // 应用场景的权限处理
                        if (SysAuthAreaUtils.isAreaEnabled(modelName)
                                && ISysAuthConstant.IS_ISOLATION_ENABLED) {

                            hqlInfo.setCheckParam(
                                    SysAuthConstant.CheckType.AreaCheck,
                                    SysAuthConstant.AreaCheck.YES);
                            hqlInfo.setCheckParam(
                                    SysAuthConstant.CheckType.AreaIsolation,
                                    "category");

                        }
                        List<?> templateList = baseService.findList(hqlInfo);
                        if (templateList != null && !templateList.isEmpty()) {
                            for (int i = 0; i < templateList.size(); i++) {
                                IBaseModel template = (IBaseModel) templateList
                                        .get(i);
                                // A template is kept when it has no readable fdIsAvailable
                                // property, when the value is null, or when its text parses as
                                // "true" (case ignored). Any other value, such as "false", drops
                                // the template.
                                Object fdIsAvailable;
                                /** 无效的模板排除掉 */
                                if ((!PropertyUtils.isReadable(template,
                                        "fdIsAvailable"))
                                        || (fdIsAvailable = PropertyUtils
                                                .getSimpleProperty(template,
                                                        "fdIsAvailable")) == null
                                        || Boolean.parseBoolean(fdIsAvailable
                                                .toString())) {
                                    // Rows that are not IBaseTemplateModel are skipped, since the
                                    // node needs getFdName and getFdId.
                                    if (template instanceof IBaseTemplateModel) {
                                        IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                                        Map<String, String> templateMap = new HashMap<String, String>();
                                        templateMap.put("text",
                                                templateModel.getFdName());
                                        // The template value carries the category and template ids
                                        // and names. Its showText is module/category
                                        // path/template, for example "HR/Ops/Sales/Leave".
                                        templateMap
                                                .put("value",
                                                        new StringBuilder()
                                                                .append("&categoryId=")
                                                                .append(categoryId)
                                                                .append("&categoryName=")
                                                                .append(StringUtil.escape(sysCategoryMain
                                                                        .getFdName()))
                                                                .append("&modelName=")
                                                                .append(sysCfgFlowDef
                                                                        .getModelName())
                                                                .append("&moduleName=")
                                                                .append(moduleMessage)
                                                                .append("&templateId=")
                                                                .append(templateModel
                                                                        .getFdId())
                                                                .append("&templateName=")
                                                                .append(StringUtil.escape(templateModel
                                                                        .getFdName()))
                                                                .append("&showText=")
                                                                .append(StringUtil.escape(moduleMessage + "/"
                                                                        + getShowText(sysCategoryMain)
                                                                        + "/"
                                                                        + templateModel
                                                                                .getFdName()))
                                                                .toString());
                                        // Template nodes carry the bare bean name with no
                                        // parameters, so they have no children to expand.
                                        templateMap.put("beanName",
                                                "lbpmAuthorizeScopeTreeService");
                                        rtnList.add(templateMap);
                                    }
                                }
                            }
                        }
                    }
                    // 返回模板信息
                    boolean checkDeployCategoryModule = true;
                    // This block runs for every non-simple module request, whether or not a
                    // categoryId was given.
                    SysDictModel dict = SysDataDict.getInstance().getModel(
                            sysCfgFlowDef.getTemplateModelName());
                    IBaseService baseService = (IBaseService) applicationContext
                            .getBean(dict.getServiceBean());
                    // The result is discarded; the call only tests whether "docCategory" resolves
                    // for this model. Any exception marks the model as having no category link.
                    try {
                        getModelProperty(baseService, "docCategory");
                    } catch (Exception e) {
                        checkDeployCategoryModule = false;
                    }

                    // For models without a category property, every template is listed at this
                    // level with no where clause and no availability filter. Such a module
                    // therefore shows its categories and its templates side by side.
                    if (!checkDeployCategoryModule) {
                        hqlInfo = new HQLInfo();
                        // 应用场景的权限处理
                        if (SysAuthAreaUtils.isAreaEnabled(modelName)
                                && ISysAuthConstant.IS_ISOLATION_ENABLED) {

                            hqlInfo.setCheckParam(
                                    SysAuthConstant.CheckType.AreaCheck,
                                    SysAuthConstant.AreaCheck.YES);
                            hqlInfo.setCheckParam(
                                    SysAuthConstant.CheckType.AreaIsolation,
                                    "category");

                        }
                        List<?> templateList = baseService.findList(hqlInfo);
                        if (templateList != null && !templateList.isEmpty()) {
                            for (int i = 0; i < templateList.size(); i++) {
                                IBaseModel template = (IBaseModel) templateList
                                        .get(i);
                                if (template instanceof IBaseTemplateModel) {
                                    IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                                    Map<String, String> templateMap = new HashMap<String, String>();
                                    templateMap.put("text",
                                            templateModel.getFdName());
                                    // These values carry no categoryId or categoryName, and
                                    // showText is just module/template.
                                    templateMap
                                            .put("value",
                                                    new StringBuilder()
                                                            .append("&modelName=")
                                                            .append(sysCfgFlowDef
                                                                    .getModelName())
                                                            .append("&moduleName=")
                                                            .append(moduleMessage)
                                                            .append("&templateId=")
                                                            .append(templateModel
                                                                    .getFdId())
                                                            .append("&templateName=")
                                                            .append(StringUtil
                                                                    .escape(templateModel
                                                                    .getFdName()))
                                                            .append("&showText=")
                                                            .append(StringUtil.escape(moduleMessage + "/"
                                                                    + templateModel.getFdName()))
                                                                    .toString());
                                    templateMap.put("beanName",
                                            "lbpmAuthorizeScopeTreeService");
                                    rtnList.add(templateMap);
                                }
                            }
                        }
                    }
                } else { // 简单分类
                    // Simple categories are listed through their own service, with authType passed
                    // on to the child requests.
                    addSimpleCategoryTreeInfo(rtnList, sysCfgFlowDef,
                            xmlContext, moduleMessage);
                }

            }
        }
        // 进行排序
        if (pinYinSort) {
            // Reached only for the module level; category and template levels keep query order.
            Collections.sort(rtnList, ModuleComparator.INSTANCE);
        }
        return rtnList;
    }

    /**
     * Expands the modeling module by "modelingNodeType". With no type it lists the root category
     * level. Otherwise each type lists the next level down: category to applications, application
     * to models, model to flows. "modelingPathMessage" carries the display path built so far and
     * is passed down.
     */
    private void getSysModelingInfo(List<Map<String, String>> rtnList,
            SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext)
            throws Exception {

        String modelingNodeType = xmlContext.getParameter("modelingNodeType");
        if (StringUtil.isNull(modelingNodeType)) {
            getSysModelingAppCategory(rtnList);
        } else {
            String modelingPathMessage = xmlContext
                    .getParameter("modelingPathMessage");
            // Each case reads its own id parameter. Any other type, including the
            // "modelingModelFlow" set on flow nodes, matches no case and adds nothing.
            switch (modelingNodeType) {
            case "modelingAppCate":
                String modelingCategoryId = xmlContext
                        .getParameter("modelingCategoryId");
                getSysModelingApp(rtnList, modelingCategoryId, modelingPathMessage);
                break;
            case "modelingApp":
                String modelingAppId = xmlContext.getParameter("modelingAppId");
                getSysModelingAppModel(rtnList, modelingAppId, modelingPathMessage);
                break;
            case "modelingModel":
                String modelingModelId = xmlContext
                        .getParameter("modelingModelId");
                getSysModelingAppModelFlow(rtnList, modelingModelId,
                        modelingPathMessage);
                break;
            }
        }
    }

    /**
     * Lists the first modeling level: a fixed "no category" node with id -1, followed by every
     * ModelingAppCategory in query order. No area or authorization filter is applied.
     */
    private void getSysModelingAppCategory(List<Map<String, String>> rtnList)
            throws Exception {
        Map<String, String> node = new HashMap<String, String>();
        node.put("text", ResourceUtil.getString(
                "sys-modeling-base:modelingApplication.category.none"));
        // The path message is URL-encoded for the child request's query string, while showText
        // below is built with StringUtil.escape instead.
        node.put("beanName",
                "lbpmAuthorizeScopeTreeService&moduleKey=sys-modeling-base:module.sys.modeling"
                        + "&authType=00"
                        + "&modelingNodeType=modelingAppCate&modelingPathMessage="
                        + URLEncoder.encode(ResourceUtil
                                .getString("sys-modeling-base:module.sys.modeling")
                                + "/" + ResourceUtil.getString(
                                        "sys-modeling-base:modelingApplication.category.none"), "UTF-8")
                        + "&modelingCategoryId=-1");
        // In this node the category name is appended without escaping, unlike the real category
        // nodes below.
        node.put("value", new StringBuilder()
                .append("&categoryId=-1&categoryName=").append(ResourceUtil
                .getString("sys-modeling-base:modelingApplication.category.none"))
                .append("&modelingNodeType=modelingAppCate")
                .append("&modelName=com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory")
                .append("&moduleName=sys-modeling-base:module.sys.modeling")
                .append("&showText=")
                .append(StringUtil.escape(ResourceUtil
                        .getString("sys-modeling-base:module.sys.modeling")
                        + "/" + ResourceUtil.getString(
                                "sys-modeling-base:modelingApplication.category.none")))
                .toString());
        rtnList.add(node);

        // setModelName points the category service's DAO at a modeling entity, so the same DAO
        // reads tables other than sys categories.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(
                "com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory");
        List cateList = sysCategoryMainService.getBaseDao().findList(hqlInfo);
        IBaseModel baseModel = null;
        for (int n = 0; n < cateList.size(); n++) {
            node = new HashMap<String, String>();
            baseModel = (IBaseModel) cateList.get(n);
            // Properties are read by name through BeanUtils, which returns them as strings; the
            // rows are only known as IBaseModel here.
            node.put("text", BeanUtils.getProperty(baseModel, "fdName"));
            // The child request carries the category id and the path "module/category name", which
            // getSysModelingApp extends.
            node.put("beanName",
                    "lbpmAuthorizeScopeTreeService&moduleKey=sys-modeling-base:module.sys.modeling"
                            + "&authType=00" + "&modelingNodeType=modelingAppCate"
                            + "&modelingCategoryId=" + BeanUtils.getProperty(baseModel, "fdId")
                            + "&modelingPathMessage="
                            + URLEncoder.encode(ResourceUtil
                                    .getString("sys-modeling-base:module.sys.modeling")
                                    + "/" + BeanUtils.getProperty(baseModel, "fdName"), "UTF-8"));
            node.put("value",
                    new StringBuilder().append("&categoryId=")
                            .append(BeanUtils.getProperty(baseModel, "fdId"))
                            .append("&categoryName=")
                            .append(StringUtil.escape(BeanUtils.getProperty(baseModel, "fdName")))
                            .append("&modelingNodeType=modelingAppCate")
                            .append("&modelName=com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory")
                            .append("&moduleName=sys-modeling-base:module.sys.modeling")
                            .append("&showText=")
                            .append(StringUtil.escape(ResourceUtil
                                    .getString("sys-modeling-base:module.sys.modeling")
                                    + "/" + BeanUtils.getProperty(baseModel, "fdName")))
                            .toString());
            rtnList.add(node);
        }

    }

    /**
     * Lists the modeling applications of one category. The id "-1" sent by the "no category" node
     * selects applications whose category is null.
     */
    private void getSysModelingApp(List<Map<String, String>> rtnList,
            String modelingCategoryId, String modelingPathMessage)
                    throws Exception {
        Map<String, String> node = null;
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(
                "com.selnotix.kmss.sys.modeling.base.model.ModelingApplication");
        // Any other id, including null, is bound as a parameter against the application's category
        // id.
        if (!"-1".equals(modelingCategoryId)) {
            hqlInfo.setWhereBlock("modelingApplication.fdCategory.fdId =:modelingCategoryId");
            hqlInfo.setParameter("modelingCategoryId", modelingCategoryId);
        } else {
            hqlInfo.setWhereBlock("modelingApplication.fdCategory is null");
        }
        List cateList = sysCategoryMainService.getBaseDao().findList(hqlInfo);
        IBaseModel baseModel = null;
        for (int n = 0; n < cateList.size(); n++) {
            node = new HashMap<String, String>();
            baseModel = (IBaseModel) cateList.get(n);
            node.put("text", BeanUtils.getProperty(baseModel, "fdName"));
            // Each application's child request carries its id and the path extended by its name.
            // For example "Modeling/None" becomes "Modeling/None/Orders".
            node.put("beanName",
                    "lbpmAuthorizeScopeTreeService&moduleKey=sys-modeling-base:module.sys.modeling"
                            + "&authType=00" + "&modelingNodeType=modelingApp"
                            + "&modelingAppId=" + BeanUtils.getProperty(baseModel, "fdId")
                            + "&modelingPathMessage="
                            + URLEncoder.encode(modelingPathMessage + "/"
                                    + BeanUtils.getProperty(baseModel, "fdName"), "UTF-8"));
            node.put("value",
                    new StringBuilder().append("&categoryId=")
                            .append(BeanUtils.getProperty(baseModel, "fdId"))
                            .append("&categoryName=")
                            .append(StringUtil.escape(BeanUtils.getProperty(baseModel, "fdName")))
                            .append("&modelName=com.selnotix.kmss.sys.modeling.base.model.ModelingApplication")
                            .append("&moduleName=sys-modeling-base:module.sys.modeling")
                            .append("&showText=")
                            .append(StringUtil.escape(modelingPathMessage + "/"
                                    + BeanUtils.getProperty(baseModel, "fdName")))
                            .toString());
            rtnList.add(node);
        }
    }

    /**
     * Lists the models of one application. Only models with fdEnableFlow true are returned, so
     * models without flows never appear in the tree.
     */
    private void getSysModelingAppModel(List<Map<String, String>> rtnList,
            String modelingAppId, String modelingPathMessage) throws Exception {
        Map<String, String> node = null;
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(
                "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel");
        hqlInfo.setWhereBlock(
                "modelingAppModel.fdApplication.fdId =:modelingAppId and fdEnableFlow = true");
        hqlInfo.setParameter("modelingAppId", modelingAppId);
        List cateList = sysCategoryMainService.getBaseDao().findList(hqlInfo);
        IBaseModel baseModel = null;
        for (int n = 0; n < cateList.size(); n++) {
            node = new HashMap<String, String>();
            baseModel = (IBaseModel) cateList.get(n);
            node.put("text", BeanUtils.getProperty(baseModel, "fdName"));
            node.put("beanName",
                    "lbpmAuthorizeScopeTreeService&moduleKey=sys-modeling-base:module.sys.modeling"
                            + "&authType=00" + "&modelingNodeType=modelingModel"
                            + "&modelingModelId=" + BeanUtils.getProperty(baseModel, "fdId")
                            + "&modelingPathMessage="
                            + URLEncoder.encode(modelingPathMessage + "/"
                                    + BeanUtils.getProperty(baseModel, "fdName"), "UTF-8"));
            // These values use the model id as categoryId, with ModelingAppModel as the model
            // name.
            node.put("value",
                    new StringBuilder().append("&categoryId=")
                            .append(BeanUtils.getProperty(baseModel, "fdId"))
                            .append("&categoryName=")
                            .append(StringUtil.escape(BeanUtils.getProperty(baseModel, "fdName")))
                            .append("&modelName=com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel")
                            .append("&moduleName=sys-modeling-base:module.sys.modeling")
                            .append("&showText=")
                            .append(StringUtil.escape(modelingPathMessage + "/"
                                    + BeanUtils.getProperty(baseModel, "fdName")))
                            .toString());
            rtnList.add(node);
        }
    }

    /**
     * Lists the flows of one modeling model as the deepest level. Their values carry templateId
     * and templateName rather than a categoryId.
     */
    private void getSysModelingAppModelFlow(List<Map<String, String>> rtnList,
            String modelingModelId, String modelingPathMessage) throws Exception {
        Map<String, String> node = null;
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow");
        hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdId =:modelingModelId");
        hqlInfo.setParameter("modelingModelId", modelingModelId);
        List cateList = sysCategoryMainService.getBaseDao().findList(hqlInfo);
        IBaseModel baseModel = null;
        for (int n = 0; n < cateList.size(); n++) {
            node = new HashMap<String, String>();
            baseModel = (IBaseModel) cateList.get(n);
            // The "value" key is written twice for each row, and the put below is the one left in
            // the map.
            node.put("value",
                    "&modelingNodeType=modelingModelFlow&modelingCategoryId="
                            + BeanUtils.getProperty(baseModel, "fdId"));
            node.put("text", BeanUtils.getProperty(baseModel, "fdName"));
            node.put("beanName",
                    "lbpmAuthorizeScopeTreeService&moduleKey=sys-modeling-base:module.sys.modeling"
                            + "&authType=00" + "&modelingNodeType=modelingModelFlow"
                            + "&modelingModelFlowId=" + BeanUtils.getProperty(baseModel, "fdId")
                            + "&modelingPathMessage="
                            + URLEncoder.encode(modelingPathMessage + "/"
                                    + BeanUtils.getProperty(baseModel, "fdName"), "UTF-8"));
            // The flow id goes in as templateId, with ModelingAppFlow as the model name and the
            // accumulated path plus the flow name as showText.
            node.put("value", new StringBuilder()
                    .append("&templateId=")
                    .append(BeanUtils.getProperty(baseModel, "fdId"))
                    .append("&templateName=")
                    .append(StringUtil
                            .escape(BeanUtils.getProperty(baseModel, "fdName")))
                    .append("&modelName=com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow")
                    .append("&moduleName=sys-modeling-base:module.sys.modeling")
                    .append("&showText=")
                    .append(StringUtil.escape(modelingPathMessage + "/"
                            + BeanUtils.getProperty(baseModel, "fdName")))
                    .toString());
            rtnList.add(node);
        }
    }

    /**
     * Builds the full path of a category by prepending each ancestor's name. With root "A", child
     * "B" and leaf "C", the result is "A/B/C". The loop ends at the first category whose parent is
     * null.
     */
    private String getShowText(SysCategoryMain sysCategoryMain) {
        String rtnVal = sysCategoryMain.getFdName();
        // getHbmParent is cast through Object to SysCategoryMain, so every parent in the chain
        // must be a SysCategoryMain or the cast throws.
        SysCategoryMain parentCategory = (SysCategoryMain) (Object) sysCategoryMain.getHbmParent();
        while (parentCategory != null) {
            rtnVal = parentCategory.getFdName() + "/" + rtnVal;
            parentCategory = (SysCategoryMain) (Object) parentCategory.getHbmParent();
        }
        return rtnVal;
    }

    /**
     * Called by Spring because the class implements ApplicationContextAware.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Setter used by Spring to inject the category service.
     */
    public void setSysCategoryMainService(
            ISysCategoryMainService sysCategoryMainService) {
        this.sysCategoryMainService = sysCategoryMainService;
    }

    /**
     * Resolves a property path for the service's model with HQLUtil.formatPropertyWithJoin and
     * keeps only the first element of its result. The docCategory probe in getDataList counts on
     * this call throwing when the property cannot be resolved.
     */
    private String getModelProperty(IBaseService baseService, String property) {
        return HQLUtil.formatPropertyWithJoin(baseService
                .getModelName(), property)[0];
    }

    /**
     * 判断指定模块是否是简单分类使用
     */
    private boolean isSimpleCategory(String modelName) {
        // Loads the template model class by name and checks whether it implements
        // ISysSimpleCategoryModel.
        try {
            Class<?> clz = ClassUtils.forName(modelName);
            return ISysSimpleCategoryModel.class.isAssignableFrom(clz);
        } catch (ClassNotFoundException e) {
            logger.error("加载Class '" + modelName + "' 出现错误：", e);
        }
        // A class that fails to load is logged and treated as not a simple category, so it takes
        // the sys category path.
        return false;
    }

    /**
     * Adds the simple-category children of the requested category, or the roots when no categoryId
     * is given. Each category is kept only when the authorization check's isShowInfo is true; an
     * empty or missing result adds nothing.
     */
    private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList,
            SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext,
            String moduleMessage) throws Exception {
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
            logger.debug("找到 " + list.size() + " 个简单分类");
        }

        // A missing authType becomes "", which is used both for the check and in each child's
        // request.
        String authType = xmlContext.getParameter("authType");
        authType = authType != null ? authType : "";
        final SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(
                authType);
        authCheck.setBaseUrl("");
        // The filter URL is the part of the dictionary URL before its '?'.
        authCheck.setFilterUrl(dict.getUrl().substring(0,
                dict.getUrl().indexOf("?")));
        for (int i = 0; i < list.size(); i++) {
            ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list
                    .get(i);
            // As in the sys category branch, the shared check object is read right after each
            // checkAuth call.
            authCheck.checkAuth(category.getFdId());
            if (authCheck.isShowInfo()) {
                addSimpleCategoryToNodes(rtnList, category, sysCfgFlowDef,
                        moduleMessage, authType);
            }
        }
    }

    /**
     * Queries one level of simple categories through the model's own service: children of
     * "categoryId" or roots with a null parent, ordered by fdOrder. A missing bean name, a null
     * bean or a null result each give an empty list.
     */
    private List<?> findSimpleCategoryList(SysDictModel dict,
            RequestContext xmlContext) throws Exception {
        String categoryId = xmlContext.getParameter("categoryId");
        // A model with no ServiceBean configured is logged and gives no nodes instead of failing
        // the request.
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
        // Unlike the sys category query, this where clause has no alias prefix and no model-name
        // filter, because the service's own model already selects the table.
        if (StringUtil.isNotNull(categoryId)) {
            info.setWhereBlock(" hbmParent.fdId = :categoryId");
            info.setParameter("categoryId", categoryId);
        } else {
            info.setWhereBlock(" hbmParent.fdId is null");
        }
        // Area checking is decided by the dictionary model name, not the flow definition's
        // template model name.
        info.setOrderBy("fdOrder");
        // 应用场景的权限处理
        if (SysAuthAreaUtils.isAreaEnabled(dict.getModelName())
                && ISysAuthConstant.IS_ISOLATION_ENABLED) {

            info.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
                    SysAuthConstant.AreaCheck.YES);
            info.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
                    "category");

        }
        if (logger.isDebugEnabled()) {
            logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
                    + info.getWhereBlock());
        }
        List<?> list = baseService.findList(info);
        // A null result is turned into an empty list, so callers only need to test isEmpty.
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Builds one simple-category node. Its path comes from SimpleCategoryUtil.getCategoryPathName
     * rather than getShowText.
     */
    private void addSimpleCategoryToNodes(List<Map<String, String>> rtnList,
            ISysSimpleCategoryModel category, SysCfgFlowDef sysCfgFlowDef,
            String moduleMessage, String authType) {
        Map<String, String> node = new HashMap<String, String>();
        node.put("text", category.getFdName());
        node.put(
                "value",
                new StringBuilder().append("&categoryId=")
                        .append(category.getFdId()).append("&categoryName=")
                        .append(StringUtil.escape(category.getFdName()))
                        .append("&modelName=")
                        .append(sysCfgFlowDef.getModelName()).append("&moduleName=")
                        .append(moduleMessage).append("&showText=")
                        .append(StringUtil.escape(moduleMessage + "/"
                                + SimpleCategoryUtil.getCategoryPathName(category)))
                        .toString());
        // Every simple category can be expanded; the child request repeats the module key and
        // authType with this category's id.
        node.put("beanName",
                "lbpmAuthorizeScopeTreeService&moduleKey="
                        + sysCfgFlowDef.getModuleMessageKey() + "&authType="
                        + authType + "&categoryId=" + category.getFdId());
        // Only simple-category nodes carry "nodeType", set to "CATEGORY".
        node.put("nodeType", "CATEGORY");
        rtnList.add(node);
    }

}
