/*
 * Base lifecycle for netty remoting endpoints: start, shutdown and restart are synchronized and
 * drive the subclass hooks subStart and subShutdown. start creates and starts a NettyEventExecuter
 * only when a ChannelEventListener was given, then calls subStart; putNettyEvent forwards events
 * to that executer and drops them when none exists. The started flag turns a repeated start or
 * shutdown into a no-op. The unsafe flag is set by any failed start or shutdown and makes every
 * later start throw IllegalStateException. The logging helpers prefix each message with the
 * current thread name.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.ChannelEventListener;
import com.selnotix.kmss.sys.cluster.remoting.Remoting;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

public abstract class AbstractRemotingCaller implements Remoting {

	private NettyEventExecuter eventExecuter;
	protected final ChannelEventListener channelEventListener;

	/**
	 * Request ids come from one static counter shared by every instance in the JVM, giving 1, 2, 3
	 * and so on, and it wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
	 */
	protected static final class InnerRequestIdGenerator {
		private static AtomicInteger id = new AtomicInteger(1);

		public static final int getNext() {
			return id.getAndIncrement();
		}
	}

	protected final String threadPreName;
	protected final AtomicInteger threadIndex = new AtomicInteger(1);

	public AbstractRemotingCaller(String preString, ChannelEventListener channelEventListener) {
		// A null prefix is stored as the empty string.
		this.threadPreName = (preString == null) ? "" : preString;
		this.channelEventListener = channelEventListener;
	}

	protected final void putNettyEvent(final NettyEvent event) {
		// No executer exists when no listener was given or before the first start, so in those
		// cases the event is dropped.
		if (eventExecuter != null) {
			eventExecuter.putNettyEvent(event);
		}
	}

	protected abstract void subShutdown() throws Exception;

	protected abstract void subStart() throws Exception;

	protected abstract Log getLog();

	// 是否已启动
	protected boolean started = false;
	// 标识出现异常后不在可以使用
	protected boolean unsafe = false;

	public final synchronized void start() throws RemotingException {
		if (unsafe) {
			throw new IllegalStateException("This remoting object is unsafe, new another one to use.");
		}

		// When already started this returns without doing anything, so a second start is harmless.
		if (!started) {
			if (getLog().isDebugEnabled()) {
				debug("going to start remoting");
			}
			try {
				if (channelEventListener != null) {
					eventExecuter = new NettyEventExecuter(this);
					eventExecuter.start();
				}
				subStart();
			}
			catch (Throwable t) {
				// The event executor started before the failure is stopped here; unsafe blocks
				// every later start.
				unsafe = true;
				if (eventExecuter != null) {
					try {
						eventExecuter.shutdown();
					}
					catch (Throwable e) {
						error("event executer shutdown exception", e);
					}
				}
				if (getLog().isErrorEnabled()) {
					error("start exception", t);
				}
				throw new RemotingException("start exception", t);
			}
			if (getLog().isDebugEnabled()) {
				debug("remoting started without error.");
			}
			// started flips to true only after subStart succeeds; a failed start leaves it false
			// and unsafe true.
			started = true;
		}
	}

	public final synchronized void restart() throws RemotingException {
		// If shutdown throws, start is never reached, and the object is already marked unsafe.
		shutdown();
		start();
	}

	public final synchronized void shutdown() throws RemotingException {
		if (started) {
			if (getLog().isWarnEnabled()) {
				warn("======================================start  remoting  shutdown =========================================");
			}
			try {
				// The event executer is stopped before subShutdown. If either throws, started
				// stays true and unsafe is set, so any later start or restart throws.
				if (eventExecuter != null) {
					eventExecuter.shutdown();
				}
				subShutdown();
			}
			catch (Throwable e) {
				unsafe = true;
				if (getLog().isErrorEnabled()) {
					error("", e);
				}
				throw new RemotingException("shutdown exception", e);
			}
			if (getLog().isWarnEnabled()) {
				warn("======================================end  remoting  shutdown =========================================");
			}
			started = false;
		}
	}

	protected final String currentThreadName() {
		return Thread.currentThread().getName();
	}

	protected final void error(String msg) {
		if (getLog().isErrorEnabled()) {
			getLog().error(currentThreadName() + ": " + msg);
		}
	}

	protected final void error(String msg, Throwable t) {
		if (getLog().isErrorEnabled()) {
			// A null Throwable falls back to the message-only overload; warn, info and debug
			// follow the same pattern.
			if (t != null) {
				getLog().error(currentThreadName() + ": " + msg, t);
			}
			else {
				error(msg);
			}
		}
	}

	protected final void warn(String msg) {
		if (getLog().isWarnEnabled()) {
			getLog().warn(currentThreadName() + ": " + msg);
		}
	}

	protected final void warn(String msg, Throwable t) {
		if (getLog().isWarnEnabled()) {
			if (t != null) {
				getLog().warn(currentThreadName() + ": " + msg, t);
			}
			else {
				warn(msg);
			}
		}
	}

	protected final void info(String msg) {
		if (getLog().isInfoEnabled()) {
			getLog().info(currentThreadName() + ": " + msg);
		}
	}

	protected final void info(String msg, Throwable t) {
		if (getLog().isInfoEnabled()) {
			if (t != null) {
				getLog().info(currentThreadName() + ": " + msg, t);
			}
			else {
				info(msg);
			}
		}
	}

	protected final void debug(String msg) {
		if (getLog().isDebugEnabled()) {
			getLog().debug(currentThreadName() + ": " + msg);
		}
	}

	protected final void debug(String msg, Throwable t) {
		if (getLog().isDebugEnabled()) {
			if (t != null) {
				getLog().debug(currentThreadName() + ": " + msg, t);
			}
			else {
				debug(msg);
			}
		}
	}
}
