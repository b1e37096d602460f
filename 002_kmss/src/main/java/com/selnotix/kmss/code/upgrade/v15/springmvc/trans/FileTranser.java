/*
 * Base class for steps that act on a TransContext and return a Result.
 */
package com.selnotix.kmss.code.upgrade.v15.springmvc.trans;

public abstract class FileTranser {

	public enum Result {
		Break, Continue, Delay;
	}

	public abstract Result execute(TransContext context) throws Exception;
}
