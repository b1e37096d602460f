package com.selnotix.kmss.tic.core.common.util;

import com.selnotix.kmss.tic.core.common.forms.TicFuncInfo;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers shared by the integration modules.
 */
public class TicCommonUtil {

	/**
	 * The display name of a function type code, or the code itself when no such type is
	 * registered.
	 */
	public static String getNameByCode(String code) {
		TicFuncInfo info = TicMiddlewareService.getTicFuncInfo(code);
		return info == null ? code : ResourceUtil.getString(info.getName());
	}

	/**
	 * The exception's stack trace as text, for the log.
	 */
	public static String getExceptionToString(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
