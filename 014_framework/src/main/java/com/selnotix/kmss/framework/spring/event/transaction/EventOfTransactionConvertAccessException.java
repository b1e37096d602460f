/*
 * Mutable event used to translate a data access exception: the caller stores the original
 * exception on it, and a responder may supply a KmssRuntimeException or a DataAccessException to
 * use in its place.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import com.selnotix.kmss.common.exception.KmssRuntimeException;

import org.springframework.context.ApplicationEvent;
import org.springframework.dao.DataAccessException;

/**
 * 在转换数据访问异常时触发的事件。
 * 响应方可设置KmssRuntimeException或DataAccessException作为转换后的异常，第一个设置了异常的响应方结束转换。
 *
 */
public class EventOfTransactionConvertAccessException extends ApplicationEvent {

	private DataAccessException dataAccessException;

	private KmssRuntimeException kmssException;

	/**
	 * This is the exception being converted; it is set before any responder runs.
	 */
	private Exception exception;

	public DataAccessException getDataAccessException() {
		return dataAccessException;
	}

	public void setDataAccessException(DataAccessException dataAccessException) {
		this.dataAccessException = dataAccessException;
	}

	public KmssRuntimeException getKmssException() {
		return kmssException;
	}

	public void setKmssException(KmssRuntimeException kmssException) {
		this.kmssException = kmssException;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public EventOfTransactionConvertAccessException(Object source) {
		super(source);
	}

	/**
	 * TransactionEventListener checks this result before the DataAccessException one, so when both
	 * are set the Kmss exception wins.
	 */
	public boolean hasKmssException() {
		if (this.kmssException != null) {
			return true;
		}
		return false;
	}

	public boolean hasDataAccessException() {
		if (this.dataAccessException != null) {
			return true;
		}
		return false;
	}

}
