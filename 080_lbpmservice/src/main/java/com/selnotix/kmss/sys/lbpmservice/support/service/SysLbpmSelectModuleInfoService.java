/*
 * Builds the list of business modules that have workflow, as text/value maps for an XML data
 * request. getDataList reads the request parameters and asks getSortedModule for the candidates.
 * getSortedModule takes the per-model map built by getModuleMap and orders it by localized module
 * name using pinyin order. getModuleMap keeps one flow config per model name, after URL permission
 * checks that can be bypassed for the tripartite system administrator. getDataList then drops
 * hidden or excluded modules and keeps only those whose template model is a simple category or a
 * base template, or is the modeling app flow.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ClassUtils;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询拥有工作流的业务模块（简单分类或模板类型的模块）
 */
public class SysLbpmSelectModuleInfoService implements IXMLDataBean {
    /**
     * Used only in getModuleMap, when checking the add permission throws.
     */
    private static final Logger logger = LoggerFactory.getLogger(SysLbpmSelectModuleInfoService.class);

    /**
     * Each returned map holds "text" (localized module name), "value" (model name) and
     * "isAutoFetch", which is always "0"; the order follows the pinyin-sorted module list.
     */
    @Override
	@SuppressWarnings("unchecked")
    public List getDataList(RequestContext requestInfo)
            throws Exception {

        List<Map> list = new ArrayList<>();
        String value = requestInfo.getParameter("fdValue");
        // Any non-empty fdValue yields an empty list, so a lookup by value never matches a module
        // here.
        if (StringUtil.isNotNull(value)){
            return list;
        }
        //是否只包含有新建权限的模块
        String authAdd =  requestInfo.getParameter("authAdd");
        //业务模块中是否只包含需要有入口的
        String filter = requestInfo.getParameter("filter");
        // authAdd is passed through so that, when it is "true", modules whose add URL the user
        // cannot access are already removed.
        List<Map.Entry<String, SysCfgFlowDef>> moduleList = getSortedModule(authAdd); //所有拥有工作流的业务模块
        for (Map.Entry<String, SysCfgFlowDef> entry : moduleList) {

            Map<String, String> moduleMap = new HashMap<>();
            SysCfgFlowDef sysCfgFlowDef = entry.getValue();
            // Only the exact string "true" turns the filter on; any other value or a missing
            // parameter keeps modules whose config is not shown.
            if ("true".equals(filter) && !sysCfgFlowDef.isShow()) {
                continue;
            }
            //排除流程自动化的拉取模板
            if("com.selnotix.kmss.sys.lbpmdocking.config.model.LbpmDockingTemplate".equals(sysCfgFlowDef.getTemplateModelName())) {
            	continue;
            }
            //应用模块管理特别处理
            if("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow".equals(sysCfgFlowDef.getTemplateModelName())){
                moduleMap.put("text", ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()));
                moduleMap.put("value", entry.getKey());
                moduleMap.put("isAutoFetch", "0");
                list.add(moduleMap);
            }else {
                try {
                    // If the class cannot be loaded, the stack trace is printed and only this
                    // module is skipped; the loop continues.
                    Class clz = ClassUtils.forName(sysCfgFlowDef.getTemplateModelName());
                    // Modules whose template model implements neither interface are silently left
                    // out.
                    if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)
                            || IBaseTemplateModel.class.isAssignableFrom(clz)) {
                        moduleMap.put("text", ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()));
                        moduleMap.put("value", entry.getKey());
                        moduleMap.put("isAutoFetch", "0");
                        list.add(moduleMap);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }



        }
        return list;
    }

    /**
     * 获取排序后的 modelname 和 模块配置 的列表
     *
     */
    private List<Map.Entry<String, SysCfgFlowDef>> getSortedModule(String authAdd) {
        // 重新按中文排序
        List<Map.Entry<String, SysCfgFlowDef>> sortedModuleList = new ArrayList<>(getModuleMap(authAdd).entrySet());
        // Message keys are resolved again on every comparison, so the order uses the current
        // locale's names rather than the model names.
        Collections.sort(sortedModuleList, new Comparator<Map.Entry<String, SysCfgFlowDef>>() {

            @Override
            public int compare(Map.Entry<String, SysCfgFlowDef> o1, Map.Entry<String, SysCfgFlowDef> o2) {
                String name1 = ResourceUtil.getString(o1.getValue().getModuleMessageKey());
                String name2 = ResourceUtil.getString(o2.getValue().getModuleMessageKey());
                return ChinesePinyinComparator.compare(name1, name2);
            }

        });
        return sortedModuleList;
    }

    /**
     * The map is keyed by model name; entries are added only when the resolved module name is
     * non-empty.
     */
    private Map<String, SysCfgFlowDef> getModuleMap(String authAdd) {
        // 按modelName保存模块配置
        Map<String, SysCfgFlowDef> moduleMap = new HashMap<>();

        List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance().getAllFlowDef();
        for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
            // The first config seen for a model name wins, and later configs with the same model
            // name are ignored; configs without a message key are skipped entirely.
            if (moduleMap.get(sysCfgFlowDef.getModelName()) == null
                    && StringUtil.isNotNull(sysCfgFlowDef.getModuleMessageKey())) {
                String moduleName = ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey());

                SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getModelName());
                // When tripartite administration is enabled and the current user is its system
                // administrator, the module is added without any URL check.
                if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && TripartiteAdminUtil.isSysadmin()
                        && StringUtil.isNotNull(moduleName)) { // 管理员角色不需要验证权限
                    moduleMap.put(sysCfgFlowDef.getModelName(), sysCfgFlowDef);

                } else if (dict == null || StringUtil.isNull(dict.getUrl()) || dict.getUrl().indexOf(".do") <= 0) {
                    // 没有可验证的URL，此处不作权限验证
                } else {
                    // This branch runs only when the dictionary URL contains ".do" after its first
                    // character; a URL with no ".do", or one starting with it, skips the check and
                    // the module is still added.
                    String url = dict.getUrl();
                    // Cuts the URL at the first ".do" and restores the suffix, e.g.
                    // "/a/b.do?method=view" becomes "/a/b.do", so the check targets the bare
                    // action path.
                    url = url.substring(0, url.indexOf(".do")) + ".do";
                    // 验证URL是否可以访问，可以访问的模块显示在列表中
                    if (!UserUtil.checkAuthentication(url, null)) {
                        continue;
                    }
                    // 验证新建权限
                    if ("true".equals(authAdd)) {
                        try {
                            // With authAdd "true" the user must also pass the check on the add
                            // method; an exception here is logged and treated as a denial.
                            if (!UserUtil.checkAuthentication(url + "?method=add", null)) {
                                continue;
                            }
                        } catch (Exception e) {
                            logger.error("检查URL：" + url + "?method=add 的权限时发现异常，忽略该模板");
                            continue;
                        }
                    }
                }

                // For the administrator path this puts the same entry again; for all paths, a
                // module whose name resolves empty is never added.
                if (StringUtil.isNotNull(moduleName)) {
                    moduleMap.put(sysCfgFlowDef.getModelName(), sysCfgFlowDef);
                }
            }
        }
        return moduleMap;
    }
}
