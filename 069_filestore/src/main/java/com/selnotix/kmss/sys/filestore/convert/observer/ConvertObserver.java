/*
 * Hands each result given to update to its CallbackHandle, and logs with the file id whatever the
 * handle throws instead of passing it on.
 */
package com.selnotix.kmss.sys.filestore.convert.observer;

import com.selnotix.kmss.sys.filestore.convert.service.CallbackHandle;
import com.selnotix.kmss.sys.filestore.scheduler.third.foxit.dto.FoxitObserverParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes each reported conversion result to its handle; without a handle the result is only
 * logged.
 */
public class ConvertObserver {

	private static final Logger logger = LoggerFactory.getLogger(ConvertObserver.class);

	private final CallbackHandle callbackHandle;

	public ConvertObserver(CallbackHandle callbackHandle) {
		this.callbackHandle = callbackHandle;
	}

	public void update(FoxitObserverParameter parameter) {
		// The constructor accepts null, and then every update only logs a warning.
		if (callbackHandle == null) {
			logger.warn("No handle for the conversion result of file {}", parameter.getFileId());
			return;
		}
		// Catching here keeps one failing handle from stopping the observable's loop over later
		// observers.
		try {
			callbackHandle.handle(parameter);
		} catch (Exception e) {
			logger.error("Handling the conversion result of file " + parameter.getFileId() + " failed", e);
		}
	}
}
