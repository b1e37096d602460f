/*
 * Turns database lock failures raised inside a transaction into workflow business exceptions that
 * carry a message key. attatchEvent registers one instance of this callback with the event
 * multicaster for transaction access-exception events. When such an event fires, execute looks at
 * the wrapped exception and sets a replacement exception on the event only for a lock-acquisition
 * failure or for a version conflict on an LbpmExecution.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionConvertAccessException;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessMessageExeption;

import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.LockAcquisitionException;
import org.springframework.context.ApplicationEvent;

/**
 * 流程引擎项的数据库锁异常转换
 * 
 */
public class ConvertAccessLockExceptionEventCallBack implements IEventCallBack {

	public static void attatchEvent(IEventMulticaster eventMulticaster) {
		eventMulticaster.attatchEvent(
				new EventOfTransactionConvertAccessException(""),
				new ConvertAccessLockExceptionEventCallBack());
	}

	// 判断是否是并发锁异常
	private boolean isVersionLock(Exception ex) {
		if (ex instanceof StaleObjectStateException) {
			String message = ex.getMessage();
			// Both substrings must appear; a stale-state error on any other entity returns false
			// and is left unconverted.
			if (message.indexOf("LbpmExecution#") > -1
					&& message.indexOf("incorrect") > -1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void execute(ApplicationEvent arg0) throws Throwable {
		EventOfTransactionConvertAccessException event = (EventOfTransactionConvertAccessException) arg0;
		Exception ex = event.getException();
		// Lock acquisition is tested first. Any exception matching neither branch leaves the
		// event's replacement exception unset.
		if (ex instanceof LockAcquisitionException) {
			LockAcquisitionException lockEx = (LockAcquisitionException) ex;
			event.setKmssException(new WorkflowBusinessMessageExeption(
					"sys-lbpm-engine:error.execution.acquire.fail", lockEx));
		} else if (isVersionLock(ex)) {
			event.setKmssException(new WorkflowBusinessMessageExeption(
					"sys-lbpm-engine:error.execution.version.inconsistency", ex));
		}
	}

}
