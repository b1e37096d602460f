/*
 * Stores a last update time for each app as a config value named by a fixed prefix plus the app
 * key, kept as epoch milliseconds in text. Reading gives null when no value is stored. Writing
 * sets the value and saves the config at once, printing any save failure instead of throwing it.
 */
package com.selnotix.kmss.km.keydata.synchro;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

public class KdsConfig extends BaseAppConfig {
    private static final String mds_pre = "lastUpdateTime_";

    public KdsConfig() throws Exception {
    }

    public String getJSPUrl() {
        return null;
    }

    public Date getLastUpdateTime(String appKey) {
        String fieldName = mds_pre + appKey;
        String value = getValue(fieldName);
        if(StringUtil.isNull(value)) {
            return null;
        }

        // Text that is not a whole number throws NumberFormatException.
        return new Date(Long.parseLong(value));
    }

    public void setLastUpdateTime(String appKey, long lastUpdateTime) {
        String fieldName = mds_pre + appKey;
        setValue(fieldName, lastUpdateTime + "");

        try {
            this.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
