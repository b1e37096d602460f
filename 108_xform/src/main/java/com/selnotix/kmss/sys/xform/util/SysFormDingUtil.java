/*
 * Reads the Ding switch from the form default settings; if reading them throws, it logs the error
 * and returns the string "false".
 */
package com.selnotix.kmss.sys.xform.util;

import com.selnotix.kmss.sys.xform.base.model.SysFormDefaultSwitch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单的钉钉风格设置
 */
public class SysFormDingUtil {

	private static final Logger logger = LoggerFactory.getLogger(SysFormDingUtil.class);

	/**
	 * 表单设置中是否启用钉钉风格: "true" 或 "false"
	 */
	public static String getEnableDing() {
		try {
			return new SysFormDefaultSwitch().getEnableDing();
		} catch (Exception e) {
			logger.error("读取表单默认设置失败", e);
			return "false";
		}
	}
}
