/*
 * Cluster message carrying one server key; FlowBusinessClient sets it to the key of the server it
 * sends the message to.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 流程服务器任务通知
 * 
 */
public class WorkerRunMessage implements IMessage {

    private static final long serialVersionUID = 3205997764229870005L;

    private String fromServer;

    public WorkerRunMessage(String fromServer) {
        this.fromServer = fromServer;
    }

    public String getFromServer() {
        return fromServer;
    }

}
