/*
 * Writes each non-null record to the local logger as one line in the '#'-separated signed format
 * built by UserOperDataConverter; a null record is skipped.
 */
package com.selnotix.kmss.sys.log.msg;

import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalLogWriter implements ILogWriter {

	private static Logger logger = LoggerFactory
			.getLogger(LocalLogWriter.class);

	@Override
	public void writer(SysLogBaseForm sysLogBaseForm) {
		// 将日志格式化为 上报需要的格式数据 在本地输出成文件
		if (sysLogBaseForm != null) {
			String text = UserOperDataConverter.format(sysLogBaseForm);
			logger.info(text);
		}
	}

	/**
	 * Returns only an MD5 string: format already ends the line with its signature, and sign then
	 * drops every '#' and hashes that whole line again.
	 */
	public static String format(SysLogUserOperForm sysLogUserOperForm) {
		String text = UserOperDataConverter.format(sysLogUserOperForm);
		text = UserOperDataConverter.sign(text);
		return text;
	}

}
