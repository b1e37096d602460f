/*
 * Base for metadata errors whose text comes from resource bundles. getLocalizedMessage joins every
 * held message, one per line, resolving nested message parameters first. When there are no
 * messages, or rendering fails, it falls back to the parent's message.
 */
package com.selnotix.kmss.sys.metadata.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Iterator;

/**
 * 扩展属性的错误
 */
public abstract class KmssUnExpectException extends KmssRuntimeException {

	public KmssUnExpectException(KmssMessage msg, Throwable cause) {
		super(msg, cause);
	}

	public KmssUnExpectException(KmssMessage msg) {
		super(msg);
	}

	public KmssUnExpectException(KmssMessages msgs, Throwable cause) {
		super(msgs, cause);
	}

	public KmssUnExpectException(KmssMessages msgs) {
		super(msgs);
	}

	public KmssUnExpectException(Throwable cause) {
		super(cause);
	}

	protected boolean hasLocalizedMessage(KmssMessages msgs) {
		if (msgs != null && msgs.hasError() && !msgs.getMessages().isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public String getLocalizedMessage() {
		try {
			KmssMessages msgs = getKmssMessages();
			if (hasLocalizedMessage(msgs)) {
				StringBuilder sb = new StringBuilder();
				// Each message is followed by CRLF, so the result ends with a line break.
				for (Iterator<?> it = msgs.getMessages().iterator(); it.hasNext();) {
					KmssMessage msg = (KmssMessage) it.next();
					sb.append(getMessageInfo(msg)).append("\r\n");
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// A rendering failure is printed, and the inherited message is returned instead.
			e.printStackTrace();
		}
		return super.getLocalizedMessage();
	}

	/**
	 * 子错误或属性错误可能是国际化多语言种类
	 */
	protected String getMessageInfo(KmssMessage msg) {
		Object[] parameters = msg.getParameter();
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				if (parameters[i] instanceof KmssMessage) {
					// Nested messages are resolved recursively, at any depth, and written back
					// into the same parameter array before the lookup.
					parameters[i] = getMessageInfo((KmssMessage) parameters[i]);
				}
			}
			return ResourceUtil.getString(msg.getMessageKey(), null, null, parameters);
		}
		return ResourceUtil.getString(msg.getMessageKey());
	}
}
