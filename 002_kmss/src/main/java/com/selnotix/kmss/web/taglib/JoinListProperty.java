/*
 * Writes the named properties of a list's elements as XML-escaped text. It writes nothing when the
 * list is null or empty, and it never evaluates its body.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class JoinListProperty extends BodyTagSupport {

	private List value;
	private String properties;
	private String split;

	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		try {
			if (getValue() == null || getValue().isEmpty()) {
				return SKIP_BODY;
			}
			// The ";" default is stored in the field, so it persists if the instance is reused.
			if (StringUtil.isNull(getSplit())) {
				this.setSplit(";");
			}
			String[] result = ArrayUtil.joinProperty(getValue(), getProperties(),
					getSplit());
			// Whatever strings joinProperty returns are then joined with ":", whatever the split;
			// for example, ["a;b", "x;y"] gives "a;b:x;y".
			String str = "";
			for (int i = 0; i < result.length; i++) {
				if (i > 0) {
					str += ":";
				}
				str += result[i];
			}
			out.write(StringUtil.XMLEscape(str));
			return SKIP_BODY;
		} catch (Exception e) {
			// Every failure is wrapped in an unchecked exception, because this doStartTag declares
			// no checked exceptions.
			throw new KmssRuntimeException(e);
		}

	}

	public void setValue(List value) {
		this.value = value;
	}

	public List getValue() {
		return value;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}
}
