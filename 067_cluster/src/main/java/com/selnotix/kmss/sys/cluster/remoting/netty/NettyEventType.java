/*
 * Kinds of channel lifecycle events queued for a ChannelEventListener.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

public enum NettyEventType {
    CONNECT,
    CLOSE,
    IDLE,
    EXCEPTION
}
