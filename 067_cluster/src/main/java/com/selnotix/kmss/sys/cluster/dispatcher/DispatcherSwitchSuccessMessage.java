/*
 * Message carrying only the key of the server that finished a dispatcher switch;
 * DispatcherSwitcher sends it to all nodes after both steps.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public class DispatcherSwitchSuccessMessage implements IMessage {

	private static final long serialVersionUID = -2034439432784313633L;

	public DispatcherSwitchSuccessMessage(String srcServer) {
		this.srcServer = srcServer;
	}

	private String srcServer;

	public String getSrcServer() {
		return srcServer;
	}

	public void setSrcServer(String srcServer) {
		this.srcServer = srcServer;
	}

}
