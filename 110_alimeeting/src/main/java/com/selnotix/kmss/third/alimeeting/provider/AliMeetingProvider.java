/*
 * Exposes the video meeting integration to the meeting module's connection interface. It delegates
 * the enabled flag, the socket address and the token parts to static utility lookups.
 */
package com.selnotix.kmss.third.alimeeting.provider;

import com.selnotix.kmss.km.imeeting.integrate.kk.interfaces.IMeetingKKProvider;
import com.selnotix.kmss.third.alimeeting.utils.AliMeetingUtil;

import net.sf.json.JSONObject;

public class AliMeetingProvider implements IMeetingKKProvider {
    /**
     * 判断阿里云视频会议是否启用
     */
    @Override
    public boolean isEnabled() throws Exception {
        return AliMeetingUtil.isAliyunEnable();
    }

    /**
     * 获取KK2建立连接时用到的socket地址
     */
    @Override
    public String getUrl() throws Exception {
        return AliMeetingUtil.getKkInnerDomain();
    }

    /**
     * 获取KK2建立连接通用的校验Token
     */
    @Override
    public JSONObject getToken() throws Exception {
        // The token is a JSON object with two entries, push-id and push-sign, each read from the
        // utility class.
        JSONObject tokenObj = new JSONObject();
        String serverjAuthId = AliMeetingUtil.getServerjAuthId();
        tokenObj.put("push-id", serverjAuthId);
        tokenObj.put("push-sign", AliMeetingUtil.getServerjSign());
        return tokenObj;

    }

}
