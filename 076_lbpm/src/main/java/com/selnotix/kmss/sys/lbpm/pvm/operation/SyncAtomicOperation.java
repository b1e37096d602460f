/*
 * Atomic operation that also reports whether its scope is local.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

public interface SyncAtomicOperation extends AtomicOperation {
	
	public boolean isLocalScope();
}
