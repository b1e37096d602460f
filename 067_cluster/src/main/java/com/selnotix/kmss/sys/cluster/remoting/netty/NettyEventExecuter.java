/*
 * Runs one background thread that takes NettyEvents from a bounded queue and calls the matching
 * method of the caller's ChannelEventListener. Each call receives the remote address and a
 * ReadonlyNettyChannel snapshot of the channel. putNettyEvent is the producer side and never
 * blocks. run is the consumer and polls with a timeout so it can notice the volatile stoped flag.
 * start must be called to begin consuming; stop only raises the flag, while shutdown also discards
 * waiting events and waits for the thread to end.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.ChannelEventListener;

import io.netty.channel.Channel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

public class NettyEventExecuter implements Runnable {

	private final AbstractRemotingCaller caller;

	private final Thread thread;

	private final static long JoinTime = 90000;
	private volatile boolean stoped = false;

	private final int MaxSize = 10000;

	private final LinkedBlockingQueue<NettyEvent> eventQueue = new LinkedBlockingQueue<NettyEvent>(
			MaxSize);

	public NettyEventExecuter(AbstractRemotingCaller caller) {
		this.caller = caller;
		// The thread is created but not started here; start must be called before any queued event
		// is dispatched.
		thread = new Thread(this, getServiceName());
	}

	public void start() {
		if (!stoped) {
			try {
				this.thread.start();
			} catch (java.lang.IllegalThreadStateException e) {
				if (log().isErrorEnabled()) {
					caller.error(new StringBuilder().append("start ")
							.append(thread.getName()).append(" exception")
							.toString(), e);
				}
			}
		}
	}

	public void shutdown() {
		if (stoped) {
			return;
		}
		this.stoped = true;

		String info = new StringBuilder().append("thread ")
				.append(getServiceName()).toString();

		this.eventQueue.clear();
		try {
			long beginTime = System.currentTimeMillis();
			this.thread.join(NettyEventExecuter.JoinTime);
			long eclipseTime = System.currentTimeMillis() - beginTime;
			if (log().isInfoEnabled()) {
				caller.info(new StringBuilder().append(" join ").append(info)
						.append(" eclipse time(ms) ").append(eclipseTime)
						.append(", planned time ")
						.append(NettyEventExecuter.JoinTime).toString());
			}
		} catch (InterruptedException ex) {
			if (log().isErrorEnabled()) {
				caller.error(new StringBuilder().append("shutdown ")
						.append(info).append(" exception").toString(), ex);
			}
		}
	}

	public void putNettyEvent(final NettyEvent event) {
		// offer never blocks: with 10000 events already waiting it returns false, and this event
		// is lost after a warning.
		if (!eventQueue.offer(event)) {
			if (log().isWarnEnabled()) {
				caller.warn(new StringBuilder()
						.append("event queue size[").append(eventQueue.size())
						.append("] is not enough, so drop this event {")
						.append(event.toString()).append("}").toString());
			}
		} else {
			if (log().isDebugEnabled()) {
				caller.debug(
						new StringBuilder().append("putNettyEvent: ")
								.append(event.toString()).toString());
			}
		}
	}

	public void stop() {
		// Unlike shutdown, this leaves queued events in place and does not wait; the loop ends
		// once its current poll returns, within about 3 s.
		this.stoped = true;
		if (log().isInfoEnabled()) {
			caller.info(new StringBuilder().append("stop thread ")
					.append(getServiceName()).toString());
		}
	}

	public void run() {

		try {
			ChannelEventListener listener = caller.channelEventListener;
			while (!this.stoped) {
				try {
					// The 3000 ms timeout lets the loop recheck stoped even when no events arrive.
					NettyEvent event = this.eventQueue.poll(3000,
							TimeUnit.MILLISECONDS);
					if (event != null) {
						if (log().isDebugEnabled()) {
							caller.debug(new StringBuilder()
									.append("process event: ").append(event)
									.toString());
						}
						String remoteAddr = event.getRemoteAddr();
						Channel channel = event.getChannel();
						// The snapshot is taken at dispatch, not when queued, so a CONNECT handled
						// after the peer has left reports isActive false.
						ReadonlyNettyChannel ro = new ReadonlyNettyChannel(
								channel);
						switch (event.getType()) {
						case CONNECT:
							listener.onChannelConnect(remoteAddr, ro);
							break;
						case CLOSE:
							listener.onChannelClose(remoteAddr, ro);
							break;
						case IDLE:
							listener.onChannelIdle(remoteAddr, ro);
							break;
						case EXCEPTION:
							listener.onChannelException(remoteAddr, ro);
							break;
						default:
							break;

						}
					}
				} catch (Exception ex) {
					if (log().isErrorEnabled()) {
						caller.error(new StringBuilder().append(
								getServiceName()).append(
								" service has exception. ").toString(), ex);
					}
				}
			}

			if (log().isInfoEnabled()) {
				caller.info(new StringBuilder().append(getServiceName())
						.append(" service end").toString());
			}
		} catch (Throwable t) {
			if(log().isErrorEnabled())
			{caller.error("", t);}
		}
	}

	private Log log() {
		return caller.getLog();
	}

	private String getServiceName() {
		// Each call increments the caller's shared counter, so names logged later carry a
		// different number than the thread's own name.
		return new StringBuilder().append(NettyEventExecuter.class
				.getSimpleName()).append(caller.threadIndex.incrementAndGet())
				.toString();

	}

}
