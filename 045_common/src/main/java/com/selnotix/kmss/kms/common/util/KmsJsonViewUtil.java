/*
 * Gathers a status code, an optional data payload and messages for one request, then jsonView
 * stores them as a JSON object in the request attribute "lui-source" and returns a forward with
 * the same name. An instance comes from getInstance, and its success and error calls chain.
 * Messages add up across calls, while the code is set by the last call that sets one. The codes
 * are 200 for plain success, 201 for success with messages and 500 for an error.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.web.action.ActionForward;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class KmsJsonViewUtil {

	private static final String KEY_CODE = "code";
	private static final String KEY_MSG = "msg";
	private static final String KEY_DATA = "data";

	private static final int KEY_CODE_200 = 200;
	public static final int KEY_CODE_201 = 201;
	public static final int KEY_CODE_500 = 500;

	private HttpServletRequest request;
	private Integer code;
	/**
	 * Every success and error call appends to this list, and jsonView joins it with CRLF.
	 */
	private List<String> msgs = new ArrayList<>();
	private Object data;

	private KmsJsonViewUtil(HttpServletRequest request) {
		this.request = request;
	}

	public static KmsJsonViewUtil getInstance(HttpServletRequest request) {
		return new KmsJsonViewUtil(request);
	}

	public KmsJsonViewUtil success() {
		return this.success(KEY_CODE_200, null, null);
	}

	public KmsJsonViewUtil success(List<String> msgs) {
		return this.success(KEY_CODE_201, null, msgs);
	}

	public KmsJsonViewUtil success(Object data) {
		return this.success(KEY_CODE_200, data, null);
	}

	/**
	 * A null code or data keeps the value set earlier, and only a non-empty message list is
	 * appended.
	 */
	public KmsJsonViewUtil success(Integer code, Object data, List<String> msgs) {
		if (code != null) {
			this.code = code;
		}

		if (data != null) {
			this.data = data;
		}

		if (CollectionUtils.isNotEmpty(msgs)) {
			this.msgs.addAll(msgs);
		}

		return this;
	}

	public KmsJsonViewUtil error() {
		return this.error(KEY_CODE_500, null);
	}

	/**
	 * A blank message is ignored, but the code still becomes 500.
	 */
	public KmsJsonViewUtil error(String msg) {
		if (StringUtils.isNotBlank(msg)) {
			this.msgs.add(msg);
		}
		return this.error(KEY_CODE_500, null);
	}

	public KmsJsonViewUtil error(List<String> errorList) {
		return this.error(KEY_CODE_500, errorList);
	}

	/**
	 * Unlike success, this always overwrites the code.
	 */
	private KmsJsonViewUtil error(Integer code, List<String> errorList) {
		if (CollectionUtils.isNotEmpty(errorList)) {
			this.msgs.addAll(errorList);
		}

		this.code = code;
		return this;
	}

	/**
	 * With no code set the result is 200. The "data" and "msg" keys appear only when set; for
	 * example, error("a") then error("b") gives {"code":500,"msg":"a\r\nb"}.
	 */
	public ActionForward jsonView() {
		if (this.code == null) {
			this.code = KEY_CODE_200;
		}

		JSONObject json = new JSONObject();
		json.put(KEY_CODE, this.code);

		if (this.data != null) {
			json.put(KEY_DATA, this.data);
		}

		if (CollectionUtils.isNotEmpty(this.msgs)) {
			json.put(KEY_MSG, StringUtils.join(this.msgs.toArray(new String[this.msgs.size()]), "\r\n"));
		}

		request.setAttribute("lui-source", json);
		return new ActionForward("lui-source");
	}

}
