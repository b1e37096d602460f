/*
 * Lifecycle shared by remoting clients and servers: start, restart and shutdown, each of which may
 * throw RemotingException.
 */
package com.selnotix.kmss.sys.cluster.remoting;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;

public interface Remoting {

    public void start() throws RemotingException;

    public void restart() throws RemotingException;

    public void shutdown() throws RemotingException;

}
