/*
 * Static helpers that read display values off arbitrary model objects by reflection: a model's
 * title, its status, the slash-separated path of its category ancestors, and the name of the
 * property that holds the title. Each lookup tries the data dictionary's display property first
 * where it applies, then falls back to the conventional docSubject or fdName properties,
 * swallowing reflection errors. One instance method lists the model names used by stored processes
 * that have no flow definition in the system configuration.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.selnotix.kmss.util.ClassUtils;

public class LbpmMonitorUtil {

    private static Log logger = LogFactory.getLog(LbpmMonitorUtil.class);

    /**
     * 根据给定的对象取得ID用的显示字段值
     * 
     * @param dicModel
     *            请求字典对象
     * @param mainModel
     *            请求对象实例
     * @return 获取给定对象的标题
     */
    public static String getDocSubject(SysDictModel dicModel,
            IBaseModel mainModel) {
        // Fallback order is the dictionary display property, then docSubject, then fdName, then
        // the empty string. A property that is missing or not a String throws and moves on to the
        // next step, but a property that exists with a null value returns null at once.
        if (dicModel != null) {
            String displayProperty = dicModel.getDisplayProperty();
            if (StringUtil.isNotNull(displayProperty)) {
                try {
                    return (String) PropertyUtils.getSimpleProperty(mainModel,
                            displayProperty);
                } catch (Exception e) {
                }
            }
        }
        try {
            return (String) PropertyUtils.getSimpleProperty(mainModel,
                    "docSubject");
        } catch (Exception e) {
        }
        try {
            return (String) PropertyUtils.getSimpleProperty(mainModel,
                    "fdName");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取对象状态
     */
    public static String getDocStatus(IBaseModel mainModel) {
        // Typed models answer directly; others are probed for docStatus, then fdStatus, and null
        // means neither could be read as a String.
        if (mainModel instanceof IDocStatusModel) {
            return ((IDocStatusModel) mainModel).getDocStatus();
        } else {
            try {
                return (String) PropertyUtils.getSimpleProperty(mainModel,
                        "docStatus");
            } catch (Exception e) {
            }
            try {
                return (String) PropertyUtils.getSimpleProperty(mainModel,
                        "fdStatus");
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取模板的层级路径
     * 
     * @param mainModel
     *            模板对象实例
     * @param dicModel
     *            字典model
     */
    public static String getTemplateHierarchy(IBaseModel mainModel,
            SysDictModel dicModel) {
        String hierarchyInfo = "";
        try {
            // 如果是分类类型则使用特定的路径命名
            if (ISysSimpleCategoryModel.class
                    .isAssignableFrom(mainModel.getClass())) {
                String templateMessage = ResourceUtil
                        .getString(dicModel.getMessageKey());
                // 获取分类父级对象
                IBaseModel parent = (IBaseModel) PropertyUtils
                        .getSimpleProperty(mainModel, "hbmParent");
                // 获取分类对象
                while (parent != null) {
                    hierarchyInfo = templateMessage + "："
                            + getDocSubject(dicModel, parent) + "/"
                            + hierarchyInfo;
                    parent = (IBaseTreeModel) PropertyUtils
                            .getSimpleProperty(parent, "hbmParent");
                }
                return hierarchyInfo;
            } else if (IBaseTemplateModel.class
                    .isAssignableFrom(mainModel.getClass())) {
                // For a template, the path starts with its docCategory's title and prepends each
                // ancestor, so a template in C under B under A yields "A/B/C/".
                IBaseModel category = (IBaseModel) PropertyUtils.getSimpleProperty(
                        mainModel, "docCategory");
                hierarchyInfo = getDocSubject(dicModel, category) + "/";
                IBaseModel parent = (IBaseModel) PropertyUtils
                        .getSimpleProperty(category, "hbmParent");
                // 获取分类对象
                while (parent != null) {
                    hierarchyInfo = getDocSubject(dicModel, parent) + "/"
                            + hierarchyInfo;
                    parent = (IBaseTreeModel) PropertyUtils
                            .getSimpleProperty(parent, "hbmParent");
                }
                return hierarchyInfo;
            }
        } catch (Exception e) {
            logger.error(mainModel.getClass() + "获取全路径出错!", e);
        }
        // Models that are neither categories nor templates get the empty string.
        return hierarchyInfo;
    }

    /**
     * 获取modelName不存在
     */
    public JSON getModelNameIsNotExist() throws Exception {
        // Collects distinct model names from LbpmProcess through the Hibernate session of the
        // Spring bean KmssBaseDao. It keeps the names for which SysConfigs has no flow definition
        // and returns them as a JSON array.
        IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        Session hibernateSession = baseDao.getHibernateSession();
        String sql = "select distinct(fdModelName) from LbpmProcess";
        @SuppressWarnings("unchecked")
        List<String> modelNames = hibernateSession.createQuery(sql).list();

        List<String> modelNameList = new ArrayList<String>();
        for (String modelName : modelNames) {
            SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
                    .getFlowDefByMain(modelName);
            if (sysCfgFlowDef == null) {
                modelNameList.add(modelName);
            }
        }

        return JSONArray.fromObject(modelNameList);
    }

    /**
     * Returns the property name, not its value. That is the dictionary display property if one is
     * set; otherwise docSubject or fdName, whichever is readable on a fresh instance built with
     * the no-argument constructor; otherwise the empty string.
     */
    public static String getDocSubjectFiled(String modelName) {
        SysDictModel sysDictModel = SysDataDict.getInstance()
                .getModel(modelName);
        if (sysDictModel != null) {

            String displayProperty = sysDictModel.getDisplayProperty();
            if (StringUtil.isNotNull(displayProperty)) {
                return displayProperty;
            }
        }
        try {
            IBaseModel mainModel = (IBaseModel) ClassUtils.forName(modelName)
                    .newInstance();
            if (PropertyUtils.isReadable(mainModel, "docSubject")) {
                return "docSubject";
            }
            if (PropertyUtils.isReadable(mainModel, "fdName")) {
                return "fdName";
            }
        } catch (Exception e) {
            logger.error("未找到 '" + modelName + "' 的展示自段 !");
            e.printStackTrace();
        }
        return "";
    }
}
