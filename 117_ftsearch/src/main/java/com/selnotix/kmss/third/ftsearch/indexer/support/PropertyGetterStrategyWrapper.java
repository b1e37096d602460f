/*
 * Adapts an IFullTextPropertyGetter to PropertyGetterStrategy by forwarding each getter call to it
 * with the arguments passed as (name, bean).
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.sys.ftsearch.config.IFullTextPropertyGetter;
import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;

/**
 * 包装器；用于调用原有的IFullTextPropertyGetter
 * 
 */
public class PropertyGetterStrategyWrapper implements PropertyGetterStrategy {

	/**
	 * This getter can be replaced through setWrappee, and each getter call uses whichever one is
	 * current.
	 */
	private IFullTextPropertyGetter wrappee;

	public PropertyGetterStrategyWrapper(IFullTextPropertyGetter wrappee) {
		this.wrappee = wrappee;
	}

	public Object getter(Object bean, String name) {
		return wrappee.getPropertyToString(name, bean);
	}

	public IFullTextPropertyGetter getWrappee() {
		return wrappee;
	}

	public void setWrappee(IFullTextPropertyGetter wrappee) {
		this.wrappee = wrappee;
	}

}
