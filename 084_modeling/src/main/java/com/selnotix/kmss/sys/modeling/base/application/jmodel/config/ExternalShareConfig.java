/*
 * Wraps the external share form settings. It parses an outer JSON with net.sf.json and hands the
 * formConfig entry, as text, to the fastjson-based parser of ExternalShareFromConfig.
 */
package com.selnotix.kmss.sys.modeling.base.application.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.application.jmodel.basic.ExternalShareFromConfig;

import net.sf.json.JSONObject;

/**
 * 外部共享配置类
 */
public class ExternalShareConfig {

    /**
     * 新建表单配置
     */
    private ExternalShareFromConfig externalShareFromConfig;

    public ExternalShareConfig() {
    }

    public ExternalShareConfig(String jsonStr) throws Exception {
        JSONObject jsonObject = JSONObject.fromObject(jsonStr);
        // Without formConfig an empty ExternalShareFromConfig is used, so the getter returns a
        // non-null object whose fields, isRunBehavior included, are all null.
        if (jsonObject.containsKey("formConfig")) {
            this.externalShareFromConfig = new ExternalShareFromConfig(jsonObject.getString("formConfig"));
        } else {
            this.externalShareFromConfig = new ExternalShareFromConfig();
        }
    }

    public ExternalShareFromConfig getExternalShareFromConfig() {
        return externalShareFromConfig;
    }

    public void setExternalShareFromConfig(ExternalShareFromConfig externalShareFromConfig) {
        this.externalShareFromConfig = externalShareFromConfig;
    }
}
