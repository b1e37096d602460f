package com.selnotix.kmss.util;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.KmssRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务处理中收集的消息：操作结果页面显示的提示及错误。
 */
public class KmssMessages implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(KmssMessages.class);

	private final List<KmssMessage> messages = new ArrayList<KmssMessage>();

	private boolean hasError = false;

	/**
	 * The messages in the order they were added; the list itself, so callers may add to it.
	 */
	public List<KmssMessage> getMessages() {
		return messages;
	}

	public boolean hasError() {
		return hasError;
	}

	/**
	 * Marks the result as failed without a message.
	 */
	public KmssMessages setHasError() {
		hasError = true;
		return this;
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	public KmssMessages addMsg(KmssMessage message) {
		messages.add(message);
		if (message.getMessageType() == KmssMessage.MESSAGE_ERROR) {
			hasError = true;
		}
		return this;
	}

	public KmssMessages addError(KmssMessage message) {
		message.setMessageType(KmssMessage.MESSAGE_ERROR);
		return addMsg(message);
	}

	/**
	 * An error for the exception: the messages a KmssException (or KmssRuntimeException) carries, otherwise
	 * "errors.unknown" with the exception's text. The exception is logged.
	 */
	public KmssMessages addError(Throwable e) {
		hasError = true;
		KmssMessages carried = e instanceof KmssException ? ((KmssException) e).getKmssMessages()
				: e instanceof KmssRuntimeException ? ((KmssRuntimeException) e).getKmssMessages() : null;
		if (carried != null) {
			for (KmssMessage message : carried.getMessages()) {
				if (message.getThrowable() == null) {
					message.setThrowable(e);
				}
				addError(message);
			}
			logger.warn(e.toString(), e);
			return this;
		}
		logger.error(e == null ? "unknown error" : e.toString(), e);
		return addError(new KmssMessage("errors.unknown", e == null ? null : e.toString())
				.setThrowable(e));
	}

	public KmssMessages addError(KmssMessage message, Throwable e) {
		return addError(message.setThrowable(e));
	}

	/**
	 * Adds every message of the other set, and its error state.
	 */
	public KmssMessages concat(KmssMessages other) {
		if (other != null) {
			messages.addAll(other.messages);
			hasError = hasError || other.hasError;
		}
		return this;
	}

	@Override
	public String toString() {
		return messages.toString();
	}
}
