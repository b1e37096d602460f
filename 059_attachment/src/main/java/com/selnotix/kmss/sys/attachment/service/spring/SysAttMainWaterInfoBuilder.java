/*
 * Copies watermark settings from a json-lib config object into a json-simple JSONObject for the
 * attachment viewer. Callers chain addBaseData, addWordWaterData and addPictureWaterData on one
 * instance, and each call writes into the shared waterMarkInfo map. build then returns that same
 * map. The word and picture steps write only when their flag is true, so the flags choose the
 * watermark kind.
 */
package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 附件防护信息构建类
 */
public class SysAttMainWaterInfoBuilder {

    private final static Logger logger = LoggerFactory.getLogger(SysAttMainWaterInfoBuilder.class);
    /**
     * Every add method fills this shared result map. build returns the map itself rather than a
     * copy, so an add made after build changes the object already handed out.
     */
    JSONObject waterMarkInfo = new JSONObject();


    /**
     * 提取附件水印共用信息
     *
     * @param watermarkCfg 水印配置信息
     */
    public SysAttMainWaterInfoBuilder addBaseData(net.sf.json.JSONObject watermarkCfg) {
        waterMarkInfo.put("showWaterMark", watermarkCfg.get("showWaterMark"));
        waterMarkInfo.put("markType", watermarkCfg.get("markType"));
        return this;
    }

    /**
     * 提取附件水印文字信息
     *
     * @param request      请求
     * @param watermarkCfg 水印配置信息
     * @param wordWater    是否为文字水印
     */
    public SysAttMainWaterInfoBuilder addWordWaterData(HttpServletRequest request, net.sf.json.JSONObject watermarkCfg,
                                                       Boolean wordWater) {
        /* 文字水印 */
        if (wordWater) {
            // The if above unboxes the flag, so passing null throws NullPointerException.
            // SysAttViewerUtil builds the watermark text from the markWordVar setting and the
            // request.
            String waterText = SysAttViewerUtil.getVarMarkWord(watermarkCfg.getString("markWordVar"), request);
            waterMarkInfo.put("waterText", waterText);
            waterMarkInfo.put("markWordFontFamily", watermarkCfg.get("markWordFontFamily"));
            waterMarkInfo.put("markWordFontColor", watermarkCfg.get("markWordFontColor"));
            waterMarkInfo.put("markWordFontSize", watermarkCfg.get("markWordFontSize"));
            waterMarkInfo.put("markOpacity", watermarkCfg.get("markOpacity"));
        }
        return this;
    }

    /**
     * 提取附件水印图片信息
     *
     * @param request      请求
     * @param watermarkCfg 水印配置信息
     * @param pictureWater 是否为图片水印
     */
    public SysAttMainWaterInfoBuilder addPictureWaterData(HttpServletRequest request, net.sf.json.JSONObject watermarkCfg,
                                                          Boolean pictureWater) {
        /* 图片水印*/
        if (pictureWater) {
            // The URL starts with the request's context path. For example, context "/app" gives
            // "/app/sys/attachment/sys_att_watermark/sysAttWaterMark.do?method=getWaterMarkPNG".
            waterMarkInfo.put("picUrl", request.getContextPath() +
                    "/sys/attachment/sys_att_watermark/sysAttWaterMark.do?method=getWaterMarkPNG");
            waterMarkInfo.put("markRotateAngel", watermarkCfg.get("markRotateAngel"));
            // The word step also writes markOpacity. Both read the same key, so with one config
            // the later call rewrites the same value.
            waterMarkInfo.put("markOpacity", watermarkCfg.get("markOpacity"));
        }
        return this;
    }

    /**
     * 获取防护策略信息
     *
     * @return json对象
     */
    public JSONObject build() {
        // 日志中将双引号替换为单引号
        if (logger.isDebugEnabled()) {
            // The guard skips the toString and the regex replace when debug logging is off.
            logger.debug("水印信息：{}", waterMarkInfo.toString().replaceAll("\"", "'"));
        }
        return waterMarkInfo;
    }


}
