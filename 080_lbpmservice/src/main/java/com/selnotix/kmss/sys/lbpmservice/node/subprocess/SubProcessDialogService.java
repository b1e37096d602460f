/*
 * Builds the option list for a subprocess template picker. getDataList gathers every extension
 * registered under the two extension points, and each one becomes a map with text, value, beanName
 * and isShowCheckBox entries, unless it lacks a modelName or SysConfigs has no flow definition for
 * that model. The value string carries the model name, the URL-encoded dictBean and any extra
 * create parameters, while beanName holds a tree service query string chosen from the extension or
 * the template class.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 子流程选择框获取流程模板
 */
public class SubProcessDialogService implements IXMLDataBean {
    private static final Logger logger = LoggerFactory
            .getLogger(SubProcessDialogService.class);

    /**
     * Two extension point ids joined by ';' and split apart in getAllExtension; another point is
     * added by appending it after a further ';'.
     */
    private final static String EXTENSION_POINT = "com.selnotix.kmss.sys.lbpmsevice.node.subprocess;com.selnotix.kmss.sys.workflow.support.oa.subprocess";

    /**
     * 获取数据
     */
    public List<?> getDataList(RequestContext requestInfo) throws Exception {
        // The request is not read; the list depends only on the registered extensions and the flow
        // configuration.
        List<Map<String, String>> rtnVal = new ArrayList<>();
        this.addAllModuleNodes(rtnVal, this.getAllExtension());
        return rtnVal;
    }

    private void addAllModuleNodes(List<Map<String, String>> nodes,
                                   IExtension[] exts) {
        // One SysConfigs instance serves every extension in the loop.
        SysConfigs configs = SysConfigs.getInstance();
        for (IExtension ext : exts) {
            this.addModuleNode(nodes, ext, configs);
        }
    }

    private void addModuleNode(List<Map<String, String>> nodes, IExtension ext,
                               SysConfigs configs) {
        Map<String, String> node = new HashMap<>();
        String modelName = Plugin.getParamValueString(ext, "modelName");
        // An extension without modelName is skipped silently; one whose model has no flow
        // definition is skipped with an error log.
        if (StringUtil.isNull(modelName))
            return;
        SysCfgFlowDef config = configs.getFlowDefByMain(modelName);
        if (config == null) {
            logger.error("design.xml没有找到modelName='" + modelName + "'流程配置");
            return;
        }
        String name = Plugin.getParamValueString(ext, "name");
        // Falls back to the resource text of the module message key, or the raw key if that text
        // is empty; with no key either, name stays null and becomes an empty text below.
        if (StringUtil.isNull(name)) {
            if (StringUtil.isNotNull(config.getModuleMessageKey())) {
                name = ResourceUtil.getString(config.getModuleMessageKey());
                if (StringUtil.isNull(name)) {
                    name = config.getModuleMessageKey();
                }
            }
        }
        String beanName = Plugin.getParamValueString(ext, "cateBean");
        // Without an explicit cateBean, the template class chooses the service: a simple-category
        // model gets sysSimpleCategoryTreeService, anything else gets sysCategoryTreeService with
        // getTemplate=1. If the class cannot be loaded, the error is logged, beanName stays null
        // and the option is still added with an empty beanName.
        if (StringUtil.isNull(beanName)) {
            Class<?> templateClass;
            // The thread's context class loader resolves the configured template class name.
            ClassLoader loader = Thread.currentThread()
                    .getContextClassLoader();
            try {
                templateClass = loader.loadClass(config.getTemplateModelName());
                if (ISysSimpleCategoryModel.class.isAssignableFrom(templateClass))
                    beanName = "sysSimpleCategoryTreeService&authType=00&modelName="
                            + config.getTemplateModelName();
                else
                    beanName = "sysCategoryTreeService&showType=0&authType=00&modelName="
                            + config.getTemplateModelName()
                            + "&getTemplate=1";
            } catch (ClassNotFoundException e) {
                logger.error("加载配置的流程模板类失败：TemplateModelName = "
                        + config.getTemplateModelName() + " , modelName = "
                        + modelName, e);
            }
        }
        String dictBean = Plugin.getParamValueString(ext, "dictBean");
        try {
            // Encoded because dictBean is embedded in the query-like value string; a missing one
            // becomes empty, and on an encoding error the unencoded value is kept.
            dictBean = StringUtil.isNotNull(dictBean) ? URLEncoder.encode(
                    dictBean, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            logger.error("转换dictBean出错：", e);
        }
        String createParam = Plugin.getParamValueString(ext, "createParam");
        // For modelName m, dictBean "a&b" and createParam "x=1", value is
        // MODEL_NAME=m&DICT_BEAN=a%26b&x=1; with neither parameter it is MODEL_NAME=m&DICT_BEAN=,
        // since a null createParam adds nothing.
        String value = "MODEL_NAME=" + modelName + "&DICT_BEAN="
                + (dictBean == null ? "" : dictBean)
                + (createParam == null ? "" : "&" + createParam);
        if (logger.isDebugEnabled()) {
            logger.debug(value);
        }
        node.put("text", name == null ? "" : name);
        node.put("value", value);
        node.put("beanName", beanName == null ? "" : beanName);
        // Each option gets "0" for its checkbox flag.
        node.put("isShowCheckBox", "0");
        nodes.add(node);
    }

    private IExtension[] getAllExtension() {
        String[] points = EXTENSION_POINT.split(";");
        List<IExtension> extList = new ArrayList<>();
        for (String point : points) {
            // A point with no extensions returns null and is skipped; extensions found under both
            // points are all kept, duplicates included, in point order.
            IExtension[] exts = Plugin.getExtensions(point, "*");
            if (exts != null) {
                for (IExtension ext : exts) {
                    extList.add(ext);
                }
            }
        }
        return extList.toArray(new IExtension[extList.size()]);
    }
}
