package com.selnotix.kmss.sys.filestore.convert.service;

import com.selnotix.kmss.sys.filestore.scheduler.third.foxit.dto.FoxitObserverParameter;

/**
 * Stores the result of a conversion that a remote converter reported (bean
 * "foxitCallbackHandleImpl", supplied with the Foxit integration).
 */
public interface CallbackHandle {

	public void handle(FoxitObserverParameter parameter) throws Exception;
}
