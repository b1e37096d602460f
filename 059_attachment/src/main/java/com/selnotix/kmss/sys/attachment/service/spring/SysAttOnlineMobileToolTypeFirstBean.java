/*
 * Supplies the options for the mobile online-tool setting as value-to-label pairs, with "3" as the
 * default. Options 3, 0 and 1 are always offered. Options 2, 4 and 6 are added only when the
 * /third/wps module exists and the matching switch is on: 2 and 4 read the cached ThirdWpsConfig
 * data, and 6 asks SysAttConfigUtil. LinkedHashMap keeps insertion order, so the options appear as
 * 3, 0, 1, then whichever of 2, 4 and 6 are enabled.
 */
package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class SysAttOnlineMobileToolTypeFirstBean implements ICustomizeDataSource {
    @Override
    public Map<String, String> getOptions() {
        Map<String, String> retMap = new LinkedHashMap<String, String>();
        String onlineToolType = "";
        onlineToolType = "3";
        // Labels for 3, 0, 1 and 4 use the attachment.config.mobile.onlineToolType prefix. Labels
        // for 2 and 6 use the non-mobile attachment.config.onlineToolType keys.
        retMap.put(onlineToolType,
                ResourceUtil.getString("attachment.config.mobile.onlineToolType." + onlineToolType, "sys-attachment"));

        // 默认
        onlineToolType = "0";
        retMap.put(onlineToolType,
                ResourceUtil.getString("attachment.config.mobile.onlineToolType." + onlineToolType, "sys-attachment"));

        onlineToolType = "1";
        retMap.put(onlineToolType,
                ResourceUtil.getString("attachment.config.mobile.onlineToolType." + onlineToolType, "sys-attachment"));

        // WPS配置弹框
        if (ProfileMenuUtil.moduleExist("/third/wps")) {

            // wps 在线编辑
            if ("true".equals(getWpsCloudEditenabled())) {
                // Only the exact string "true" adds this option. A null from missing cache data,
                // or any other value, leaves option 2 out.
                onlineToolType = "2";
                retMap.put(onlineToolType,
                        ResourceUtil.getString("attachment.config.onlineToolType." + onlineToolType, "sys-attachment"));
            }

            // wps 云服务 + 在线编辑
            if ("true".equals(getWpsCentereditEnabled())) {
                onlineToolType = "4";
                retMap.put(onlineToolType,
                        ResourceUtil.getString("attachment.config.mobile." + "onlineToolType." + onlineToolType, "sys-attachment"));
            }

            if (SysAttConfigUtil.isWpsCenterV6Enabled()) {
                onlineToolType = "6";
                retMap.put(onlineToolType, ResourceUtil.getString("attachment.config.onlineToolType." + onlineToolType, "sys-attachment"));
            }
        }
        return retMap;
    }

    @Override
    public String getDefaultValue() {
        // This is the first option inserted and it is always present, so the default is always
        // among the offered options.
        return "3";
    }

    /**
     * WPS属性值
     *
     * @return
     */
    private static String getWpsCloudEditenabled() {
        // Reads the cached ThirdWpsConfig map on every call. Null or empty cache data gives null,
        // and so does a missing thirdWpsEnabled key.
        Map<String, String> dataMap = BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.wps.model.ThirdWpsConfig");
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap.get("thirdWpsEnabled");
        }
        return null;
    }

    /**
     * wps 云服务 配置属性值
     *
     * @return
     */
    private static String getWpsCentereditEnabled() {
        Map<String, String> dataMap = BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.wps.model.ThirdWpsConfig");
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap.get("thirdWpsCenterEnabled");
        }
        return null;
    }
}
