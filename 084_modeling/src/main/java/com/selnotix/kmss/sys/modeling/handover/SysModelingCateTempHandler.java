/*
 * Builds the readable handover description for modeling configuration records and leaves the
 * template hierarchy to subclasses. getDesc joins a module label, an optional sub-module label,
 * the hierarchy from getTemplateHierarchy, the record's subject and the names of the organisations
 * held in the handed-over property. Subclasses reuse getModuleName and addOrgErr from their own
 * search and execute steps.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.CateItemHandler;
import com.selnotix.kmss.sys.handover.support.util.HandModelUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 分类模板处理类
 */
public abstract class SysModelingCateTempHandler extends CateItemHandler {

    private static Logger logger = LoggerFactory
            .getLogger(SysModelingCateTempHandler.class);

    public SysModelingCateTempHandler(String fdAttribute) {
        super(fdAttribute);
    }

    /**
     * property names a field on model holding one SysOrgElement or a List of them; item is the
     * label printed before their names, giving text like "Module(Sub) >> App：Model >>
     * Label：Subject >> item：A,B".
     */
    public String getDesc(SysDictModel dictModel, String property,
            IBaseModel model, String item) throws Exception {
        String desc = "";
        String moduleName = getModuleName(dictModel.getModelName());
        // 模块名称拼接子模块名称
        try {
            // The bundle is the message key part before ':', so a key "x-y:z" gives bundle "x-y"
            // and lookup key "module.x.y"; any failure here leaves the module label without the
            // parenthesised part.
            String modelName = BeanUtils.getProperty(model,
                    "fdModelName");
            SysDictModel tempDictModel = SysDataDict.getInstance()
                    .getModel(modelName);
            String bundle = tempDictModel.getMessageKey().split(":")[0];
            String key = "module." + bundle.replaceAll("-", ".");
            moduleName = moduleName + "(" + ResourceUtil.getString(key, bundle)
                    + ")";
        } catch (Exception e) {
        }
        // 所属模块
        String templateMessage = ResourceUtil
                .getString(dictModel.getMessageKey());
        // 文档主题
        String docSubject = HandModelUtil.getDocSubject(dictModel, model);
        desc += templateMessage + "：" + docSubject;
        String orgNames = "";
        List<SysOrgElement> authAll = null;
        Object fieldValue = PropertyUtils.getProperty(model, property);
        // A single value is wrapped in a one-element list so both shapes go through the same loop.
        if (fieldValue instanceof List) {
            authAll = (List<SysOrgElement>) fieldValue;
        } else {
            authAll = new ArrayList<SysOrgElement>();
            authAll.add((SysOrgElement) fieldValue);
        }
        // With no organisations the result holds only the subject part, with no module or
        // hierarchy prefix.
        if (authAll.size() <= 0) {
            return desc;
        }
        for (SysOrgElement org : authAll) {
            // Each name gets a leading comma and substring(1) drops the first one, giving "A,B".
            orgNames += "," + org.getFdName();
        }
        desc += " >> " + item + "：" + orgNames.substring(1);
        // 分类模版层次结构
        String templateHierarchy = getTemplateHierarchy(model, dictModel);
        if (StringUtil.isNotNull(templateHierarchy)) {
            templateHierarchy = templateHierarchy + " >> ";
        }
        desc = moduleName + " >> " + templateHierarchy + desc;
        return desc;
    }

    abstract public String getTemplateHierarchy(IBaseModel mainModel,
            SysDictModel dictModel);

    /**
     * The argument only decides between an empty string and the fixed modeling module label.
     */
    protected String getModuleName(String fdTemplateModelName) {
        if (StringUtil.isNull(fdTemplateModelName)) {
            return "";
        }
        return ResourceUtil
                .getString("sys-modeling-base:module.sys.modeling");
    }

    /**
     * Records a per-record error telling the user the handover person has changed and the query
     * must be rerun.
     */
    protected void addOrgErr(String id, HandoverExecuteContext context) {
        context.error(id, "交接人信息已被更新，请重新查询...");
    }

}
