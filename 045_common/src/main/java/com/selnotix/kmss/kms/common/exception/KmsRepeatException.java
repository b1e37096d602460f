/*
 * Unchecked kms-common exception: the no-argument form reports the repeat message key, while the
 * cause form wraps another throwable and carries no message key of its own.
 */
package com.selnotix.kmss.kms.common.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

public class KmsRepeatException extends KmssRuntimeException {
	
	private static final long serialVersionUID = 2588304281433379388L;

	public KmsRepeatException() {
        super(new KmssMessage("kms-common:kms.common.exception.repeat"));
    }
    
    public KmsRepeatException(Throwable e) {
        super(e);
    }
}
