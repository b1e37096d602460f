/*
 * Releases in-memory locks held in ComponentLockerHolder, on this node and on the rest of the
 * cluster. The public release methods do not act at once. Each attaches a callback to an
 * EventOfTransactionCommit through the multicaster; when the event fires, the callback clears the
 * local holder and then broadcasts a message through MessageCenter. receiveMessage handles those
 * messages by clearing only the local holder and never re-sending. The multicaster must be
 * injected before either release method is called.
 */
package com.selnotix.kmss.component.locker.service.spring;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;

public class RelaseMemoryLockerManager extends DefaultMessageReceiver
		implements IMessageReceiver, IEventMulticasterAware {

	private static final Logger logger = LoggerFactory
			.getLogger(RelaseMemoryLockerManager.class);

	private IEventMulticaster multicaster;

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// Only the two release message types are acted on; any other message is ignored.
		if (message instanceof ReleaseLockerMessage) {
			String lockerId = ((ReleaseLockerMessage) message).getLockerId();
			_relaseLocker(lockerId);
		} else if (message instanceof ReleaseLockerTimeoutMessage) {
			Date time = ((ReleaseLockerTimeoutMessage) message).getTime();
			_releaseTimeoutLocker(time);
		}

	}

	/**
	 * The locker id becomes the event source, and the callback reads it back from there as a
	 * String.
	 */
	public void releaseLocker(String lockerId) {
		multicaster.attatchEvent(new EventOfTransactionCommit(lockerId),
				new ReleaseMemoryLockerAssignedCallback());
	}

	/**
	 * The cut-off time travels as the event source and is cast back to Date in the timeout
	 * callback.
	 */
	public void releaseTimeoutLocker(Date time) {
		multicaster.attatchEvent(new EventOfTransactionCommit(time),
				new ReleaseMemoryLockerTimeoutCallback());
	}

	private class ReleaseMemoryLockerAssignedCallback
			implements
				IEventCallBack {

		@Override
        public void execute(ApplicationEvent event) throws Throwable {
			_relaseLocker((String) event.getSource());
			_sendRelaseLockerMessage((String) event.getSource());
		}
	}

	private class ReleaseMemoryLockerTimeoutCallback
			implements
				IEventCallBack {

		@Override
        public void execute(ApplicationEvent event) throws Throwable {
			_releaseTimeoutLocker((Date) event.getSource());
			_sendReleaseTimeoutLockerMessage((Date) event.getSource());
		}
	}

	private void _relaseLocker(String lockerId) {
		ComponentLockerHolder.removeLocker(lockerId);
	}

	private void _releaseTimeoutLocker(Date time) {
		ComponentLockerHolder.clearLockTimeout(time);
	}

	private void _sendRelaseLockerMessage(String lockerId) {
		try {
			MessageCenter.getInstance()
					.sendToAll(new ReleaseLockerMessage(lockerId));
		} catch (Exception e) {
			logger.error("send to all ReleaseLockerMessage error:", e);
		}
	}

	private void _sendReleaseTimeoutLockerMessage(Date time) {
		try {
			MessageCenter.getInstance()
					.sendToAll(new ReleaseLockerTimeoutMessage(time));
		} catch (Exception e) {
			logger.error("send to all ReleaseLockerTimeoutMessage error:", e);
		}
	}

}
