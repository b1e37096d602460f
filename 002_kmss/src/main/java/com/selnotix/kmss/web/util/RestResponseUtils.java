/*
 * Builds REST error bodies from an HTTP status: the status becomes a resource code, the code is
 * resolved to a message through ResourceUtil with the status reason phrase as fallback, and the
 * pair is serialized as XML or JSON according to the Accept header. The two mappers are shared
 * static instances.
 */
package com.selnotix.kmss.web.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.RestResponse;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class RestResponseUtils {

	private static final Logger logger = LoggerFactory.getLogger(RestResponseUtils.class);

	private static ObjectMapper objectMapper = new ObjectMapper();

	private static XmlMapper xmlMapper = new XmlMapper();

	public static String getCodeByHttpStatus(HttpStatus status) {
		return "error.httpStatus." + status;
	}

	public static String getMsgByCode(String code) {
		String msg = ResourceUtil.getString(code);
		if (StringUtil.isNull(msg)) {
			if (logger.isInfoEnabled()) {
				logger.info("No error resource key[" + code + "] be found, use spring's builtin reason instead.");
			}
			// Codes outside the error.httpStatus. family have no status to fall back on, so the
			// missing message stays null.
			if (!code.startsWith("error.httpStatus.")) {
				return null;
			}

			// 查询不到编码，使用spring的默认值
			HttpStatus status = getHttpStatusByCode(code);
			msg = status.getReasonPhrase();
		}

		return msg;
	}

	private static HttpStatus getHttpStatusByCode(String code) {
		if ((code == null) || (!code.startsWith("error.httpStatus."))) {
			return HttpStatus.INTERNAL_SERVER_ERROR;
		}

		// For error.httpStatus.404 the remainder 404 parses to NOT_FOUND; text that is not a known
		// status number is logged and mapped to 500.
		String statusStr = code.replace("error.httpStatus.", "");

		try {
			int statusInt = Integer.parseInt(statusStr);
			return HttpStatus.valueOf(statusInt);
		}
		catch (Exception e) {
			logger.error("[" + code + "] invalid.", e);
		}

		return HttpStatus.INTERNAL_SERVER_ERROR;
	}

	public static void writeResponseBody(HttpServletRequest request, HttpServletResponse response, HttpStatus status) {
		String code = getCodeByHttpStatus(status);
		String msg = getMsgByCode(code);

		ObjectWriter writer;
		// XML is chosen only when Accept contains application/xml; a missing header or any other
		// value gets JSON.
		String accept = request.getHeader("Accept");
		if ((accept != null) && (accept.contains("application/xml"))) {
			response.addHeader("Content-Type", "application/xml");

			writer = xmlMapper.writer();
		}
		else {
			response.addHeader("Content-Type", "application/json");

			writer = objectMapper.writer();
		}

		try {
			ServletOutputStream out = response.getOutputStream();
			// Only the Content-Type header and body are written here; the response status is not
			// set, and a write failure is logged and not rethrown.
			RestResponse<Object> error = RestResponse.error(code, msg);
			writer.writeValue(out, error);
		}
		catch (IOException e) {
			logger.error("报错信息写入response发生错误", e);
		}
	}
}
