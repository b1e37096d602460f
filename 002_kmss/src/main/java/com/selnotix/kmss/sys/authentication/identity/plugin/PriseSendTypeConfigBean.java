/*
 * Supplies form options for the ways an enterprise authorisation can be sent. The AuthConfig
 * object is created by reflection, and its "enterprise.priseSendType" value is split on ";". Each
 * key is mapped to its label from the "elec_authen_prise_send_type" enumeration, and only keys
 * with a label are kept, in key order. The default value is empty.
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
 * 企业授权发送方式
 */
public class PriseSendTypeConfigBean implements ICustomizeDataSource {

    private Logger logger = LoggerFactory.getLogger(PriseSendTypeConfigBean.class);

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public Map<String, String> getOptions() {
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
            String priseSendType = dataMap.get("enterprise.priseSendType");
            if (StringUtil.isNotNull(priseSendType)) {
                String[] elements = priseSendType.split(";");
                for (String key : elements) {
                    String label = null;
                    try {
                        // If this lookup throws, the error is logged, the label stays null and the
                        // key is skipped.
                        label = EnumerationTypeUtil.getColumnEnumsLabel("elec_authen_prise_send_type", key);
                    } catch (Exception e) {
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
