/*
 * Contract for one deployment action whose deploy call returns a result of type T.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

public interface Deployment<T> {
	
	public T deploy();
}
