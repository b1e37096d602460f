/*
 * Builds and throws KmsFaultException carrying a KmsFault. An application error uses code 5000 and
 * a fixed internal-error detail, and a validation error uses the caller's code and detail. Both
 * public methods always throw and never return normally.
 */
package com.selnotix.kmss.kms.common.webservice.util;

import com.selnotix.kmss.kms.common.webservice.exception.KmsFault;
import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;

/**
 * webservice抛出异常方法对象FaultUtils
 */
public abstract class FaultUtils {

	/**
	 * 服务器WebService异常标示符
	 */
	private static final int APPLICATION_ERROR_CODE = 5000;
	/**
	 * 服务器WebService异常信息
	 */
	private static final String REQUEST_PROCESS_ERROR_MSG = "Request processing failure.";
	/**
	 * 验证不合法异常信息
	 */
	private static final String VALIDATION_ERROR_MSG = "Invalid input.";


	/**
	 * 构造一个KmsFaultException
	 * 以便于webservice抛出异常信息
	 * @throws KmsFaultException
	 */
	public static void throwApplicationError()
			throws KmsFaultException {
		// Always throws, with the generic message and fault code "5000".
		throw new KmsFaultException(REQUEST_PROCESS_ERROR_MSG,createKmsFault());
	}

	/**
	 * 构造一个KmsFaultException
	 * 以便于webservice抛出验证不合法信息
	 * @param code 异常编号
	 * @param details 异常详细描述
	 * @throws KmsFaultException
	 */
	public static void throwValidationException(int code, String details)
			throws KmsFaultException {
		// The numeric code is sent as its decimal string, e.g. 1001 becomes "1001".
		KmsFault kmsFault = createKmsFault(code, details);
		throw new KmsFaultException(VALIDATION_ERROR_MSG, kmsFault);
	}

	/**
	 * 构造KmsFault对象，其中code码默认为：APPLICATION_ERROR_CODE;
	 * details默认为：系统内部错误
	 * @return KmsFault 对象
	 */
	private static KmsFault createKmsFault() {
		// Every application error shares this single code and detail text.
		return createKmsFault(APPLICATION_ERROR_CODE, "系统内部错误");
	}

	private static KmsFault createKmsFault(int code, String details) {
		KmsFault fault = new KmsFault();
		// The fault carries the code as a string, not an int.
		fault.setKmsFaultCode(String.valueOf(code));
		fault.setKmsFaultMessage(details);
		return fault;
	}

}
