package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysLuceneDocKeyService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Base for advices that write doc keys. Its bean properties choose whether the inspected value is
 * a method argument or the return value.
 */
public abstract class AbstractDocKeyWriteInterceptor implements InitializingBean {
	protected final static Log logger = LogFactory
			.getLog(AbstractDocKeyWriteInterceptor.class);

	/**
	 * Stops bean start-up when the doc key service is missing, so subclasses call it without a
	 * null check. sysAttMainService is optional and is not checked.
	 */
	public void afterPropertiesSet() throws Exception {
		if (sysLuceneDocKeyService == null)
			throw new IllegalArgumentException(
					"sysLuceneDocKeyService property is required");
	}

	// which argument to return in case everything is ok
	private int parameterIndex = 0;

	// use the return value for the method instead?
	private boolean useReturnValue = false;

	/**
	 * Find the bean to test based on the return value and the method arguments
	 * (depending on the parameterIndex (or the useReturnValue) properties).
	 * 
	 * @param returnValue
	 * @param args
	 * @return the bean to be tested
	 */
	protected Object findObject(Object returnValue, Object[] args) {
		// When useReturnValue is set, args and parameterIndex are ignored entirely.
		if (useReturnValue) {
			return returnValue;
		}

		// Rejects an index that is past the last argument. For example, index 1 on a one-argument
		// method is reported as index [1] for [1] arguments.
		if (parameterIndex >= args.length) {
			throw new IllegalArgumentException("Set parameter index ["
					+ parameterIndex + "] for a method with [" + args.length
					+ "] arguments");
		}

		return args[parameterIndex];
	}

	private ISysLuceneDocKeyService sysLuceneDocKeyService;

	public void setSysLuceneDocKeyService(
			ISysLuceneDocKeyService sysLuceneDocKeyService) {
		this.sysLuceneDocKeyService = sysLuceneDocKeyService;
	}

	public ISysLuceneDocKeyService getSysLuceneDocKeyService() {
		return sysLuceneDocKeyService;
	}

	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public ISysAttMainCoreInnerService getSysAttMainService() {
		return sysAttMainService;
	}

	public int getParameterIndex() {
		return parameterIndex;
	}

	public void setParameterIndex(int parameterIndex) {
		this.parameterIndex = parameterIndex;
	}

	public boolean isUseReturnValue() {
		return useReturnValue;
	}

	public void setUseReturnValue(boolean useReturnValue) {
		this.useReturnValue = useReturnValue;
	}
}
