package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import com.selnotix.kmss.sys.ftsearch.db.service.IndexObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Base for the index advices: holds the index object they hand the model to, and picks that model
 * from the advised call (an argument, or the return value), as the doc key advices do.
 */
public abstract class AbstractLuceneInterceptor implements InitializingBean {
	protected final static Log logger = LogFactory
			.getLog(AbstractLuceneInterceptor.class);

	private IndexObject indexObject;

	// which argument to return in case everything is ok
	private int parameterIndex = 0;

	// use the return value for the method instead?
	private boolean useReturnValue = false;

	public void afterPropertiesSet() throws Exception {
		if (indexObject == null)
			throw new IllegalArgumentException(
					"indexObject property is required");
	}

	/**
	 * The return value when useReturnValue is set, else the argument at parameterIndex.
	 */
	protected Object findObject(Object returnValue, Object[] args) {
		if (useReturnValue) {
			return returnValue;
		}
		if (parameterIndex >= args.length) {
			throw new IllegalArgumentException("Set parameter index ["
					+ parameterIndex + "] for a method with [" + args.length
					+ "] arguments");
		}
		return args[parameterIndex];
	}

	public IndexObject getIndexObject() {
		return indexObject;
	}

	public void setIndexObject(IndexObject indexObject) {
		this.indexObject = indexObject;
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
