/*
 * Supplies the module list for the workflow authorization tree as XML data. getDataList reads
 * every configured flow definition and keeps at most one per model name: the message key must
 * resolve to a display name, and the current user must be allowed to open the module's list URL
 * (and, when authAdd is true, its add URL). The kept modules are sorted by the pinyin order of
 * their display names and turned into text/value maps. The remaining private helpers build
 * CATEGORY child nodes from a simple-category service bean that they fetch from the Spring
 * application context.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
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
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 授权模块Service实现类(提供给XMLDataBean使用)
 */
public class LbpmAuthorizeModelTreeServiceImp implements IXMLDataBean,
        ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext; findSimpleCategoryList uses it to fetch the
     * category service bean by the name in the dictionary entry.
     */
    private ApplicationContext applicationContext;

    private ISysCategoryMainService sysCategoryMainService;

    /**
     * Log output from this class is written under the LbpmAuthorizeScopeTreeServiceImp category,
     * not under this class's name.
     */
    private static Log logger = LogFactory
            .getLog(LbpmAuthorizeScopeTreeServiceImp.class);

    /**
     * Each returned map has text (the resolved module name), value (a query fragment) and
     * isAutoFetch set to 0. A request that carries fdValue gets an empty list.
     */
    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        List<Map> list = new ArrayList<Map>();

        String value = xmlContext.getParameter("fdValue");
        // A non-empty fdValue means an existing node is being expanded, and this method returns no
        // children for it.
        if (StringUtil.isNotNull(value)) {
            return list;
        }

        // Passed through to getModuleMap, where only the exact string true turns on the extra
        // add-permission check.
        String authAdd = xmlContext.getParameter("authAdd");

        List<Map.Entry<String, SysCfgFlowDef>> moduleList = getSortedModule(authAdd);

        for (Map.Entry<String, SysCfgFlowDef> entry : moduleList) {
            Map<String, String> moduleMap = new HashMap<String, String>();

            SysCfgFlowDef sysCfgFlowDef = entry.getValue();

            // 排除转发文档流程模板
            if ("com.selnotix.kmss.sys.lbpmdocking.config.model.LbpmDockingTemplate"
                    .equals(sysCfgFlowDef.getTemplateModelName())) {
                continue;
            }
            // Modeling app flows are listed without loading the template class and use the same
            // map layout as the typed branch below.
            if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow"
                    .equals(sysCfgFlowDef.getTemplateModelName())) {
                moduleMap.put("text", ResourceUtil
                        .getString(sysCfgFlowDef.getModuleMessageKey()));
                // For model key X and module name N, value becomes &modelName=X&showText= followed
                // by N escaped with StringUtil.escape.
                moduleMap.put("value",
                        new StringBuilder("&modelName=").append(entry.getKey())
                                .append("&showText=")
                                .append(StringUtil.escape(ResourceUtil
                                        .getString(sysCfgFlowDef
                                                .getModuleMessageKey())))
                                .toString());
                moduleMap.put("isAutoFetch", "0");
                list.add(moduleMap);
                continue;
            }
            // The template class is loaded only for its type. A module whose template is neither a
            // simple category model nor a base template model is left out of the list.
            try {
                Class clz = ClassUtils
                        .forName(sysCfgFlowDef.getTemplateModelName());
                if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)
                        || IBaseTemplateModel.class.isAssignableFrom(clz)) {
                    moduleMap.put("text", ResourceUtil
                            .getString(sysCfgFlowDef.getModuleMessageKey()));
                    moduleMap.put("value",
                            new StringBuilder("&modelName=")
                                    .append(entry.getKey()).append("&showText=")
                                    .append(StringUtil.escape(ResourceUtil
                                            .getString(sysCfgFlowDef
                                                    .getModuleMessageKey())))
                                    .toString());
                    moduleMap.put("isAutoFetch", "0");
                    list.add(moduleMap);
                }
            } catch (Exception e) {
                // A class that fails to load drops that one module, and the loop goes on with the
                // next entry.
                e.printStackTrace();
            }
        }

        return list;
    }

    // 按照模块名称拼音排序
    private List<Map.Entry<String, SysCfgFlowDef>> getSortedModule(String authAdd) {

        // The entries are copied into a list because the source is a HashMap, which has no order
        // of its own.
        List<Map.Entry<String, SysCfgFlowDef>> sortedModuleList = new ArrayList<Map.Entry<String, SysCfgFlowDef>>(
                getModuleMap(authAdd).entrySet());

        // The comparator resolves both display names again on every comparison, so the order
        // follows the text the user sees rather than the model keys.
        Collections.sort(sortedModuleList,
                new Comparator<Map.Entry<String, SysCfgFlowDef>>() {
                    @Override
                    public int compare(Map.Entry<String, SysCfgFlowDef> o1,
                            Map.Entry<String, SysCfgFlowDef> o2) {
                        String name1 = ResourceUtil
                                .getString(o1.getValue().getModuleMessageKey());
                        String name2 = ResourceUtil
                                .getString(o2.getValue().getModuleMessageKey());
                        return ChinesePinyinComparator.compare(name1, name2);
                    }
                });

        return sortedModuleList;
    }

    /**
     * Returns a map from model name to flow definition. A definition is kept when it has a message
     * key, passes the URL permission checks and resolves to a non-empty module name.
     */
    private Map<String, SysCfgFlowDef> getModuleMap(String authAdd) {
        Map<String, SysCfgFlowDef> moduleMap = new HashMap<String, SysCfgFlowDef>();

        List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance()
                .getAllFlowDef();
        for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
            // The first definition seen for a model name wins; later definitions with the same
            // model name are ignored, and so are definitions without a message key.
            if (null == moduleMap.get(sysCfgFlowDef.getModelName())
                    && StringUtil.isNotNull(
                            sysCfgFlowDef.getModuleMessageKey())) {
                String moduleName = ResourceUtil
                        .getString(sysCfgFlowDef.getModuleMessageKey());
                SysDictModel dict = SysDataDict.getInstance()
                        .getModel(sysCfgFlowDef.getModelName());
                // The permission checks run only when the model has a dictionary entry whose URL
                // contains .do after its first character. Models without such an entry or URL skip
                // the checks and are kept if their name resolves.
                if (dict != null && StringUtil.isNotNull(dict.getUrl())
                        && dict.getUrl().indexOf(".do") > 0) {
                    String url = dict.getUrl();
                    // The URL is cut just after its first .do, so /km/doc/main.do?method=view
                    // becomes /km/doc/main.do.
                    url = url.substring(0, url.indexOf(".do")) + ".do";
                    // A user who cannot open the module's base URL does not see the module at all.
                    if (!UserUtil.checkAuthentication(url, null)) {
                        continue;
                    } else if ("true".equals(authAdd)) {
                        try {
                            if (!UserUtil.checkAuthentication(
                                    new StringBuilder(url).append("?method=add")
                                            .toString(),
                                    null)) {
                                continue;
                            }
                        } catch (Exception e) {
                            // An exception during the add check is logged and the module is
                            // skipped, so the exception does not reach getDataList.
                            logger.error("检查URL：" + url
                                    + "?method=add 的权限时发现异常，忽略该模板");
                            continue;
                        }
                    }
                }

                // A message key that resolves to an empty name still leaves the model out, even
                // after it passes the permission checks.
                if (StringUtil.isNotNull(moduleName)) {
                    moduleMap.put(sysCfgFlowDef.getModelName(), sysCfgFlowDef);
                }
            }
        }

        return moduleMap;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setSysCategoryMainService(
            ISysCategoryMainService sysCategoryMainService) {
        this.sysCategoryMainService = sysCategoryMainService;
    }

    /**
     * 根据指定属性名称获取带Join的属性值
     */
    private String getModelProperty(IBaseService baseService, String property) {
        return HQLUtil.formatPropertyWithJoin(baseService.getModelName(),
                property)[0];
    }

    /**
     * An unloadable class is logged and reported as not a simple category instead of throwing.
     */
    private boolean isSimpleCategory(String modelName) {
        try {
            Class<?> clazz = ClassUtils.forName(modelName);
            return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            logger.error("加载Class '" + modelName + "' 出现错误：", e);
            return false;
        }
    }

    /**
     * Appends one CATEGORY node for each simple category under the parent named by the categoryId
     * parameter, or for the top-level categories when that parameter is absent, that passes the
     * tree permission check for the authType parameter. The template model must have a dictionary
     * entry whose URL contains a question mark, because the filter URL is the part before it.
     */
    private void addSimpleCategoryTreeInfo(
            final List<Map<String, String>> rtnList, SysCfgFlowDef sysCfgFlowDef,
            RequestContext xmlContext, String moduleMessage)
                    throws Exception {
        // 找到模板模型对应的数据字典
        SysDictModel dict = SysDataDict.getInstance()
                .getModel(sysCfgFlowDef.getTemplateModelName());
        List<?> list = findSimpleCategoryList(dict, xmlContext);
        // A null or empty category list returns without adding any nodes.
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
        // A missing authType becomes the empty string, and that same value is written into each
        // node's beanName.
        authType = authType != null ? authType : "";
        SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(
                authType);
        authCheck.setBaseUrl("");// 空字符串表示一定通过查看权限检查
        // For a dictionary URL /x/category.do?method=view, the filter URL is /x/category.do.
        authCheck.setFilterUrl(
                dict.getUrl().substring(0, dict.getUrl().indexOf("?")));
        for (int i = 0; i < list.size(); i++) {
            ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list
                    .get(i);
            // Each category is checked before isShowInfo is read, and a category that fails the
            // check is not added.
            authCheck.checkAuth(category.getFdId());
            if (!authCheck.isShowInfo()) {
                continue;
            }
            addSimpleCategoryToNodes(rtnList, category, sysCfgFlowDef,
                    moduleMessage, authType);
        }
    }

    /**
     * Fetches the template's service bean by the name in its dictionary entry and queries
     * categories ordered by fdOrder. It returns an empty list when the bean name is blank, when
     * the bean is null, or when the query returns null.
     */
    private List<?> findSimpleCategoryList(SysDictModel dict,
            RequestContext xmlContext) throws Exception {
        String categoryId = xmlContext.getParameter("categoryId");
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
        // categoryId is bound as a named query parameter rather than concatenated into the where
        // block.
        if (StringUtil.isNotNull(categoryId)) {
            info.setWhereBlock(" hbmParent.fdId = :categoryId");
            info.setParameter("categoryId", categoryId);
        } else {
            // Without a categoryId, only categories with no parent are returned.
            info.setWhereBlock(" hbmParent.fdId is null");
        }
        info.setOrderBy("fdOrder");
        if (logger.isDebugEnabled()) {
            logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
                    + info.getWhereBlock());
        }
        List<?> list = baseService.findList(info);
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * value carries the category id, the escaped category name, the model name, the module name
     * and a showText path; for module M and category path P, showText is the escape of M/P.
     * beanName sends child expansion to lbpmAuthorizeScopeTreeService with the module key,
     * authType and category id. The module name is appended unescaped, and a null module name
     * shows as the text null inside showText.
     */
    private void addSimpleCategoryToNodes(
            final List<Map<String, String>> rtnList,
            ISysSimpleCategoryModel category, SysCfgFlowDef sysCfgFlowDef,
            String moduleMessage, String authType) {
        Map<String, String> node = new HashMap<String, String>();
        node.put("text", category.getFdName());
        node.put("value", new StringBuilder("&categoryId=")
                .append(category.getFdId())
                .append("&categoryName=")
                .append(StringUtil
                        .escape(category.getFdName()))
                .append("&modelName=")
                .append(sysCfgFlowDef.getModelName())
                .append("&moduleName=")
                .append(moduleMessage)
                // 显示上级目录
                .append("&showText=")
                .append(StringUtil
                        .escape(new StringBuilder(String.valueOf(moduleMessage))
                                .append("/").append(SimpleCategoryUtil
                                        .getCategoryPathName(category))
                                .toString()))
                .toString());
        node.put("beanName",
                new StringBuilder(
                        "lbpmAuthorizeScopeTreeService&moduleKey=")
                                .append(sysCfgFlowDef.getModuleMessageKey())
                                .append("&authType=")
                                .append(authType)
                                .append("&categoryId=")
                                .append(category.getFdId())
                                .toString());
        node.put("nodeType", "CATEGORY");
        rtnList.add(node);
    }
    
    

}
