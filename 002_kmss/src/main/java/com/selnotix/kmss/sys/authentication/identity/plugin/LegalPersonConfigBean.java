/*
 * Supplies form options for the elements required when a legal person opens an account. getOptions
 * creates the AuthConfig object by reflection, splits its "enterprise.legal.person.element.type"
 * value on ";" and maps each key to its label from an enumeration. Keys without a label are
 * dropped. The default value is empty.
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
 * 企业法人认证开户要素
 *
 */
public class LegalPersonConfigBean implements ICustomizeDataSource {

    private Logger logger = LoggerFactory.getLogger(LegalPersonConfigBean.class);

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public Map<String, String> getOptions() {
        // A TreeMap returns the options sorted by key string rather than in configured order, and
        // repeated keys collapse into one entry.
        Map<String, String> returnMap = new TreeMap<>();
        BaseAppConfig appConfig = null;
        try {
            appConfig = (BaseAppConfig) ClassUtils
                    .forName("com.selnotix.kmss.elec.authentication.model.AuthConfig")
                    .newInstance();
        } catch (Exception e) {
            // The failure is logged and appConfig stays null, so an empty map is returned.
            logger.error(e.toString());
        }
        if (appConfig != null) {
            Map<String, String> dataMap = appConfig.getDataMap();
            String personAuthElements = dataMap.get("enterprise.legal.person.element.type");
            if (StringUtil.isNotNull(personAuthElements)) {
                String[] elements = personAuthElements.split(";");
                for (String key : elements) {
                    String label = null;
                    try {
                        label = EnumerationTypeUtil
                                .getColumnEnumsLabel("elec_core_neibu_legal_person_authentication_type",
                                        key);
                    } catch (Exception e) {
                        // A failed lookup is logged and leaves the label null, so that key is
                        // skipped.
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
