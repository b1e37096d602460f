package com.selnotix.kmss.common.forms;

import com.selnotix.kmss.web.action.ActionForm;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the page forms. It keeps the requested method ("method") and the method the page was
 * opened with ("method_GET", e.g. add or edit), which the page posts back to tell a new record
 * from an edited one.
 */
public abstract class BaseForm extends ActionForm {

	private String method;

	private String method_GET;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod_GET() {
		return method_GET;
	}

	public void setMethod_GET(String method_GET) {
		this.method_GET = method_GET;
	}

	/**
	 * @return a new, changeable map of form property -> message key ("module:key") of the fields
	 *         whose raw values the operation log may show; subclasses add their fields
	 */
	public Map<String, String> getFieldMessageKeyMap() {
		return new HashMap<String, String>();
	}
}
