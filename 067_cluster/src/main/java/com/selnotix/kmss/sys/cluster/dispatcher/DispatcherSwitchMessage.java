package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * A step of a dispatcher switch sent to all servers, or a server's reply to it: the step, whether
 * it is a reply, the sending server and the id of the switch.
 */
public class DispatcherSwitchMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private int step;

	private boolean reply;

	private String srcServer;

	private String id;

	public DispatcherSwitchMessage(int step, boolean reply, String srcServer, String id) {
		this.step = step;
		this.reply = reply;
		this.srcServer = srcServer;
		this.id = id;
	}

	public int getStep() {
		return step;
	}

	public boolean isReply() {
		return reply;
	}

	public String getSrcServer() {
		return srcServer;
	}

	public String getId() {
		return id;
	}
}
