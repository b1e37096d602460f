/*
 * Runtime exception with two constructors: one wraps plain text in an Exception, the other passes
 * a message key to KmssMessage and ignores isKey.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

public class KmsRuntimeException extends KmssRuntimeException {

	public KmsRuntimeException(String mess) {
		super(new Exception(mess));
	}
	
	public KmsRuntimeException(String key, boolean isKey){
		super(new KmssMessage(key));
	}
}
