/*
 * Holds the tag module's application settings as string key values in BaseAppConfig. The last
 * tag-log calculation time is stored as text, formatted with the pattern kept under the "date"
 * key.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

@SuppressWarnings("serial")
public class SysTagAppConfig extends BaseAppConfig {
    
    public SysTagAppConfig() throws Exception {
        super();
    }

    @Override
    public String getJSPUrl() {
        return "";
    }

    /**
     * Returns null when the stored text is blank. Otherwise it parses the text with the pattern
     * currently under "date", so changing that pattern changes how earlier stored values are read.
     */
    public Date getLastTagLogCalculateTime() {
        String str = getValue("lastTagLogCalculateTime");
        if (StringUtil.isNull(str))
            return null;
        return DateUtil.convertStringToDate(str, this.getDateTimeFormat());
    }

    public void setLastTagLogCalculateTime(Date lastUpdateTime) {
        setValue("lastTagLogCalculateTime", DateUtil.convertDateToString(lastUpdateTime, this.getDateTimeFormat()));
    }

    public String getDateTimeFormat() {
        return getValue("date");
    }
}
