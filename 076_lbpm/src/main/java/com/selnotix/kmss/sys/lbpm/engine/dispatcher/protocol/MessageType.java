/*
 * The two message kinds; Message.getType picks one from the response bit.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol;

public enum MessageType {

	REQUEST_COMMAND, 
	
	RESPONSE_COMMAND
}
