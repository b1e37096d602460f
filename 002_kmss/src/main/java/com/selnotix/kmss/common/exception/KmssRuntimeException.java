/*
 * Unchecked exception built like KmssException, carrying a KmssMessages error list for display.
 * Each constructor fills the list from one message, from a ready list or from the cause, and
 * replaces a null list with an empty one, so getKmssMessages never returns null.
 */
package com.selnotix.kmss.common.exception;

import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;

/**
 * An unchecked exception carrying the error messages (resource keys and parameters) to show the
 * user.
 */
public class KmssRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private KmssMessages kmssMessages;

	public KmssRuntimeException(KmssMessage message) {
		this(message, null);
	}

	public KmssRuntimeException(KmssMessage message, Throwable cause) {
		// The message's key becomes the exception text; a null message leaves an empty list and
		// null text.
		super(message == null ? null : message.getMessageKey(), cause);
		kmssMessages = new KmssMessages();
		if (message != null) {
			kmssMessages.addError(message);
		}
	}

	public KmssRuntimeException(KmssMessages messages) {
		this(messages, null);
	}

	public KmssRuntimeException(KmssMessages messages, Throwable cause) {
		// The text comes from cause.toString(), or is null without a cause; the given list is
		// stored by reference, not copied.
		super(cause);
		kmssMessages = messages == null ? new KmssMessages() : messages;
	}

	public KmssRuntimeException(Throwable cause) {
		super(cause);
		kmssMessages = new KmssMessages();
		kmssMessages.addError(cause);
	}

	public KmssMessages getKmssMessages() {
		return kmssMessages;
	}
}
