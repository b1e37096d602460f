/*
 * Checked exception that carries a KmssMessages list of errors for display. Each constructor fills
 * the list from one message, from a ready list or from the cause, and makes a new list where it
 * would be null, so getKmssMessages never returns null.
 */
package com.selnotix.kmss.common.exception;

import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;

/**
 * A checked exception carrying the error messages (resource keys and parameters) to show the
 * user.
 */
public class KmssException extends Exception {

	private static final long serialVersionUID = 1L;

	private KmssMessages kmssMessages;

	public KmssException(KmssMessage message) {
		this(message, null);
	}

	public KmssException(KmssMessage message, Throwable cause) {
		// The message's key also serves as the exception text; a null message gives an empty list
		// and null text.
		super(message == null ? null : message.getMessageKey(), cause);
		kmssMessages = new KmssMessages();
		if (message != null) {
			kmssMessages.addError(message);
		}
	}

	public KmssException(KmssMessages messages) {
		this(messages, null);
	}

	public KmssException(KmssMessages messages, Throwable cause) {
		// Throwable(cause) sets the text to cause.toString(), or to null without a cause; the list
		// passed in is kept by reference.
		super(cause);
		kmssMessages = messages == null ? new KmssMessages() : messages;
	}

	public KmssException(Throwable cause) {
		super(cause);
		kmssMessages = new KmssMessages();
		kmssMessages.addError(cause);
	}

	public KmssMessages getKmssMessages() {
		return kmssMessages;
	}
}
