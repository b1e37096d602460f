/*
 * Defines the contract for handling an inbound request command: it receives the Netty channel
 * context and the request, and it returns a response command or throws RemotingException.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

import io.netty.channel.ChannelHandlerContext;

public interface RequestProcessor {
    
    public Command processRequest(ChannelHandlerContext ctx, Command request) throws RemotingException;

}
