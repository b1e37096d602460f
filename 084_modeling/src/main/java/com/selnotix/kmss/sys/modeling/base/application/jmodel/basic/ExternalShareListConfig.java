/*
 * Holds no settings: both constructors do nothing, and the JSON argument is ignored.
 */
package com.selnotix.kmss.sys.modeling.base.application.jmodel.basic;

/**
 * 外部共享列表配置类
 */
public class ExternalShareListConfig {

    public ExternalShareListConfig() {
    }

    public ExternalShareListConfig(String jsonStr) throws Exception {
    }
}
