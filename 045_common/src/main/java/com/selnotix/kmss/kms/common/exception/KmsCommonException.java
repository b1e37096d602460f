/*
 * Checked exception whose message is looked up by key in the "kms-common" resource bundle through
 * ResourceUtil, so callers pass message keys rather than finished text.
 */
package com.selnotix.kmss.kms.common.exception;

import com.selnotix.kmss.util.ResourceUtil;

/**
 * 公共异常类</br>
 * 调用时对方法进行try-catch
 */
public class KmsCommonException extends Exception {

	private static final long serialVersionUID = -827683887308623983L;

	public KmsCommonException() {
	}

	public KmsCommonException(String key) {
		super(ResourceUtil.getString(key, "kms-common"));
	}

	/**
	 * Same lookup, with the given value or values passed on as message arguments after a null.
	 */
	public KmsCommonException(String key, Object value) {
		super(ResourceUtil.getString(key, "kms-common", null, value));
	}
	
	public KmsCommonException(String key, Object[] value) {
		super(ResourceUtil.getString(key, "kms-common", null, value));
	}
}
