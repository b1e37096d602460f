/*
 * Marks a remoting command as either a request or a response.
 */
package com.selnotix.kmss.sys.cluster.remoting.protocol;

public enum CommandType {
	REQUEST_COMMAND, RESPONSE_COMMAND;
}
