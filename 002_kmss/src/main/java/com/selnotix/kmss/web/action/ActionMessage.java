package com.selnotix.kmss.web.action;

import java.io.Serializable;

/**
 * A message for the page: a resource key with up to any number of replacement values, or, when
 * resource is false, the text itself.
 */
public class ActionMessage implements Serializable {

	private static final long serialVersionUID = 4129765483121L;

	protected String key = null;

	protected Object[] values = null;

	protected boolean resource = true;

	public ActionMessage(String key) {
		this(key, (Object[]) null);
	}

	public ActionMessage(String key, Object value0) {
		this(key, new Object[] { value0 });
	}

	public ActionMessage(String key, Object value0, Object value1) {
		this(key, new Object[] { value0, value1 });
	}

	public ActionMessage(String key, Object value0, Object value1,
			Object value2) {
		this(key, new Object[] { value0, value1, value2 });
	}

	public ActionMessage(String key, Object value0, Object value1,
			Object value2, Object value3) {
		this(key, new Object[] { value0, value1, value2, value3 });
	}

	public ActionMessage(String key, Object[] values) {
		this.key = key;
		this.values = values;
		this.resource = true;
	}

	/**
	 * @param resource
	 *            false when key is the message text itself
	 */
	public ActionMessage(String key, boolean resource) {
		this.key = key;
		this.resource = resource;
	}

	public String getKey() {
		return key;
	}

	public Object[] getValues() {
		return values;
	}

	public boolean isResource() {
		return resource;
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder(key).append('[');
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					buff.append(", ");
				}
				buff.append(values[i]);
			}
		}
		return buff.append(']').toString();
	}
}
