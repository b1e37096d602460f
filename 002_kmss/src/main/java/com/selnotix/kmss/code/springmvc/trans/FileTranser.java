/*
 * Defines one transformation step that runs on a shared TransContext and returns Break, Continue
 * or Delay.
 */
package com.selnotix.kmss.code.springmvc.trans;

public abstract class FileTranser {
	public enum Result {
		Break, Continue, Delay
	}

	public abstract Result execute(TransContext context) throws Exception;
}
