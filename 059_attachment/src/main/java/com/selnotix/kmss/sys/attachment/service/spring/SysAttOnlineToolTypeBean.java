/*
 * Supplies the options for the desktop online-tool setting as value-to-label pairs, with "0" as
 * the default. Options 0 and 3 are always listed. Options 1, 4 and 6 depend on the /third/wps
 * module and its switches, and option 5 depends on the /third/yozo module and the cached
 * ThirdYozoConfig switch. Insertion order in the LinkedHashMap fixes the display order: 0, 3, then
 * whichever of 1, 4, 6 and 5 are enabled.
 */
package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class SysAttOnlineToolTypeBean implements ICustomizeDataSource {
    @Override
    public Map<String, String> getOptions() {
        Map<String, String> retMap = new LinkedHashMap<String, String>();
        String onlineToolType = "";
        // 默认
        onlineToolType = "0";
        retMap.put(onlineToolType, ResourceUtil.getString("attachment.config.onlineToolType." + onlineToolType, "sys-attachment"));

        // 第三方
        onlineToolType = "3";
        // The value "3" is paired with the label key onlineToolType.1, so here the value and the
        // label suffix differ.
        retMap.put("3", ResourceUtil.getString("attachment.config.onlineToolType.1", "sys-attachment"));

        // WPS配置弹框
        if (ProfileMenuUtil.moduleExist("/third/wps")) {

            // wps 在线编辑
            if ("true".equals(getWpsCloudEditenabled())) {
                // The value "1" takes its label from key onlineToolType.2. It is added only when
                // thirdWpsEnabled is exactly "true".
                retMap.put("1", ResourceUtil.getString("attachment.config.onlineToolType.2", "sys-attachment"));
            }

            // wps 云服务 配置属性值
            if ("true".equals(getWpsCentereditEnabled())) {
                // Option 4 needs thirdWpsCenterEnabled to equal "true". If the config data is null
                // or absent, the option is left out.
                retMap.put("4", ResourceUtil.getString("attachment.config.onlineToolType.4", "sys-attachment"));
            }

            // wps 云服务 V6
            if (SysAttConfigUtil.isWpsCenterV6Enabled()) {
                retMap.put("6", ResourceUtil.getString("attachment.config.onlineToolType.6", "sys-attachment"));
            }
        }

        // 云编辑配置弹窗
        if (ProfileMenuUtil.moduleExist("/third/yozo")) {

            // yozo 编辑
            if ("true".equals(getYozoEditEnabled())) {
                // This check runs after the WPS block, so option 5 always comes after any WPS
                // entries even though its value is smaller.
                retMap.put("5", ResourceUtil.getString("attachment.config.onlineToolType.5", "sys-attachment"));
            }
        }

        return retMap;
    }

    @Override
    public String getDefaultValue() {
        return "0";
    }


    /**
     * WPS属性值
     *
     * @return
     */
    private static String getWpsCloudEditenabled() {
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

    /**
     * yozo 编辑属性值
     *
     * @return
     */
    private static String getYozoEditEnabled() {
        // Uses the same lookup as the WPS helpers, against the ThirdYozoConfig cache. Null or
        // empty cache data, or a missing thirdYozoEditEnabled key, gives null.
        Map<String, String> dataMap = BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.yozo.model.ThirdYozoConfig");
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap.get("thirdYozoEditEnabled");
        }
        return null;
    }

}
