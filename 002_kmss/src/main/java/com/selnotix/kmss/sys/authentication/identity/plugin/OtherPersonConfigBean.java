/*
 * Supplies form options for personal identity verification methods. The AuthConfig object is
 * created by reflection, and its "person.will.certMethod" value is split on ";". Each key is
 * mapped to its label from the "elec_authen_personal_other_type" enumeration, and only keys with a
 * non-empty label are kept. The default value is empty.
 */
package com.selnotix.kmss.sys.authentication.identity.plugin;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人身份认证方式
 */
public class OtherPersonConfigBean implements ICustomizeDataSource {

    private Logger logger = LoggerFactory.getLogger(OtherPersonConfigBean.class);

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public Map<String, String> getOptions() {
        // Sorted by key string, so the option order does not follow the configured order, and a
        // repeated key appears once.
        Map<String, String> returnMap = new TreeMap<>();
        BaseAppConfig appConfig = null;
        try {
            appConfig = (BaseAppConfig) ClassUtils
                    .forName("com.selnotix.kmss.elec.authentication.model.AuthConfig")
                    .newInstance();
        } catch (Exception e) {
        }
        if (appConfig != null) {
            Map<String, String> dataMap = appConfig.getDataMap();
            String personAuthElements = dataMap.get("person.will.certMethod");
            if (StringUtil.isNotNull(personAuthElements)) {
                String[] elements = personAuthElements.split(";");
                for (String key : elements) {
                    String label = null;
                    try {
                        label = EnumerationTypeUtil
                                .getColumnEnumsLabel("elec_authen_personal_other_type",
                                        key);
                    } catch (Exception e) {
                        // A failed label lookup is logged and the key is left out of the options.
                        logger.error(e.toString());
                    }
                    if (StringUtil.isNotNull(label)) {
                        returnMap.put(key, label);
                    }
                }
            }
        }
        return returnMap;
    }
}
