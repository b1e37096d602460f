package com.selnotix.kmss.sys.attachment.restservice.foxit.controller;

import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * The visible watermark that the Foxit reader draws, from the attachment watermark settings
 * (the JSON setting "waterMarkConfig": showWaterMark, markType "word"/"pic", markWordVar and the
 * font, colour, size, angle and opacity fields).
 */
public class FoxitWaterInfo {

	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	private JSONObject config = new JSONObject();

	/** Reads the settings; without any, the watermark is off. */
	public FoxitWaterInfo getBaseInfo() {
		String cfg = SysAttConfigUtil.getConfigInfo("waterMarkConfig");
		if (StringUtil.isNotNull(cfg)) {
			config = JSONObject.fromObject(cfg);
		}
		data.put("showWaterMark", config.optString("showWaterMark", "false"));
		data.put("markType", config.optString("markType"));
		return this;
	}

	private boolean isShown(String type) {
		return "true".equals(config.optString("showWaterMark")) && config.optString("markType").contains(type);
	}

	/** Adds the text watermark, its variables filled in for the requesting user. */
	public FoxitWaterInfo getWordWater(HttpServletRequest request, String userId) {
		if (isShown("word")) {
			data.put("waterText", SysAttViewerUtil.getVarMarkWord(config.optString("markWordVar"), request));
			data.put("markWordFontFamily", config.opt("markWordFontFamily"));
			data.put("markWordFontColor", config.opt("markWordFontColor"));
			data.put("markWordFontSize", config.opt("markWordFontSize"));
			data.put("markRotateAngel", config.opt("markRotateAngel"));
			data.put("markOpacity", config.opt("markOpacity"));
		}
		return this;
	}

	/** Adds the picture watermark. */
	public FoxitWaterInfo getPicWater(HttpServletRequest request) {
		if (isShown("pic")) {
			data.put("picUrl", request.getContextPath()
					+ "/sys/attachment/sys_att_watermark/sysAttWaterMark.do?method=getWaterMarkPNG");
			data.put("markRotateAngel", config.opt("markRotateAngel"));
			data.put("markOpacity", config.opt("markOpacity"));
		}
		return this;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
