/*
 * Keeps the video meeting settings as key/value pairs in the app config data map, and supplies
 * their edit page and description. Building an instance fills in a default endpoint address when
 * that key is empty, and a service type of "1" when that key is empty. Each default is saved at
 * once through setValue.
 */
package com.selnotix.kmss.third.alimeeting.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliMeetingConfig extends BaseAppConfig {
    /**
     * 实例化对象时，初始化默认配置
     */
    public AliMeetingConfig() throws Exception {
        // This check runs on every construction, so the first time the settings are read the
        // defaults are also written back through save().
        if (StringUtil.isNull(getAliyunServerUrl())) {
            setValue("kmss.alimeeting.address", ALIYUN_SERVER_URL);
        }

        if (StringUtil.isNull(getServiceType())) {
            setValue("aliMeeting.config.service.type", "1");
        }
    }

    private static final String ALIYUN_SERVER_URL = "aliyuncvc.cn-hangzhou.aliyuncs.com";

    private static final Logger logger = LoggerFactory
            .getLogger(AliMeetingConfig.class);

    @Override
    public String getJSPUrl() {
        return "/third/alimeeting/aliMeetingConfig_edit.jsp";
    }

    public String getValue(String key) {
        return getDataMap().get(key);
    }

    public void setValue(String key, String value) {
        getDataMap().put(key, value);
        // A failed save is printed and swallowed, so the new value stays in the in-memory map even
        // when it was not persisted.
        try {
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 接入点地址
     */
    private String getAliyunServerUrl() {
        return getValue("kmss.alimeeting.address");
    }

    /**
     * 服务类型
     */
    private String getServiceType(){
        return getValue("aliMeeting.config.service.type");
    };

    @Override
    public String getModelDesc() {
        return ResourceUtil.getString("third-aliMeeting:aliMeeting.setting");
    }
}
