/*
 * Converts form permission configurations for data-init copy, import and export. Records are
 * looked up by application or by form model through HQL on the injected right-config service, and
 * a failed query gives an empty list. After the JSON has been mapped to the form, the permission
 * JSON is parsed and walked through every nested object. Each string value under "readerIds" is
 * replaced with the result of filtering out organization ids that no longer exist. The superclass
 * step then runs on the rewritten form.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingRightConfigForm;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingRightConfigService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单 权限设置 转换器 需要进行org 判定
 */
public class SysModelingRightConfigConvertor extends ModelingFormBaseConvertor {

    @Override
    public boolean isCopyConvertor() {
        return true;
    }

    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }

    /**
     * In this class, logger refers to this static field, which is the logger that the query error
     * handling below writes to.
     */
    private static Logger logger = LoggerFactory
            .getLogger(SysModelingRightConfigConvertor.class);

    private ISysModelingRightConfigService sysModelingRightConfigService;

    public void setSysModelingRightConfigService(
            ISysModelingRightConfigService sysModelingRightConfigService) {
        this.sysModelingRightConfigService = sysModelingRightConfigService;
    }

    @Override
    public ISysModelingRightConfigService getService() {
        return sysModelingRightConfigService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
     // 1、根据所属应用查询所有表单权限配置数据
        try {
            HQLInfo hqlInfo =new HQLInfo();
            // Permission configs reach their application through fdModelingAppModel, not through
            // modelMain as the other convertors do.
            hqlInfo.setWhereBlock("sysModelingRightConfig.fdModelingAppModel.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            // Errors are logged with an empty message and the exception, then swallowed into an
            // empty immutable list.
            logger.error("",e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
     // 2、根据表单模型查询表单权限配置数据
        try {
            HQLInfo hqlInfo =new HQLInfo();
            hqlInfo.setWhereBlock("sysModelingRightConfig.fdModelingAppModel.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("",e);
            return Collections.emptyList();
        }
    }

    @Override
    public void afterJSONToForm(ImportContext importContext, String oldFdId)
            throws Exception {
        // 修复权限配置json
        SysModelingRightConfigForm form = (SysModelingRightConfigForm) importContext
                .getForm();
        String replaceIdKey = "readerIds";
        // A null or empty permission JSON is left as it is and goes straight to the superclass
        // step.
        if (StringUtil.isNotNull(form.getFdJson())) {
            JSONObject json = JSONObject.fromObject(form.getFdJson());
            extraEntry(replaceIdKey, json);
            form.setFdJson(json.toString());

        }
        // 调用父类方法
        super.afterJSONToForm(importContext, oldFdId);
    }

    /**
     * 递归过滤掉不存在的组织架构id
     */
    private void extraEntry(String replaceIdKey, JSONObject jsonObject)
            throws Exception {
        // Only nested JSON objects are descended into. Values inside JSON arrays are neither
        // objects nor strings, so any "readerIds" stored there is left unfiltered.
        for (Object entry : jsonObject.entrySet()) {
            if (entry instanceof Map.Entry) {
                Map.Entry e = (Map.Entry) entry;

                if (e.getValue() instanceof JSONObject) {
                    extraEntry(replaceIdKey, (JSONObject) e.getValue());
                    // An object-valued entry is only recursed into, even when its key is
                    // "readerIds".
                    continue;
                }

                // The key must equal "readerIds". Only string values are touched.
                if (replaceIdKey.equals(e.getKey().toString())
                        && e.getValue() instanceof String) {
                    String ids = (String) e.getValue();
                    // The filtering runs against the service's base DAO, and the helper's result
                    // replaces the stored string in place.
                    String filteredIds = DatainitRelationUtil.filterNotExistOrg(ids,getService().getBaseDao());
                    e.setValue(filteredIds);
                }
            }
        }
    }

}
