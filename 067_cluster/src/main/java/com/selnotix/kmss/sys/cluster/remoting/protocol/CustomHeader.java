/*
 * Contract for a remoting header that checks its own fields and throws RemotingException when the
 * check fails.
 */
package com.selnotix.kmss.sys.cluster.remoting.protocol;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;

public interface CustomHeader {
	void checkFields() throws RemotingException;
}
