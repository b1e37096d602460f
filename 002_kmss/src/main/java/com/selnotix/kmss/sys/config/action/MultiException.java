/*
 * An unchecked exception that carries one cause plus a list of further throwables, and prints all
 * of them when its stack trace is printed. The cause lives in its own field, which initCause and
 * getCause read and write. Because of that it can be replaced any number of times, unlike the
 * Throwable default.
 */
package com.selnotix.kmss.sys.config.action;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 写出所有异常信息的异常
 *
 */
public class MultiException extends RuntimeException {
	private static final long serialVersionUID = -6926437441734260767L;

	protected Throwable cause = null;

	private List<Throwable> exceptions = new ArrayList<Throwable>();

	public MultiException() {
		super();
	}

	public MultiException(String msg) {
		super(msg);
	}

	public MultiException(Throwable cause) {
		super();
		this.cause = cause;
	}

	public MultiException(String msg, Throwable cause) {
		super(msg);
		this.cause = cause;
	}

	public void addException(Throwable exception) {
		this.exceptions.add(exception);
	}

	/**
	 * Returns the live list, so anything a caller adds to it is also printed by printStackTrace.
	 */
	public List<Throwable> getExceptions() {
		return this.exceptions;
	}

	@Override
	public Throwable initCause(Throwable cause) {
		this.cause = cause;
		return this;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	@Override
	public void printStackTrace() {
		printStackTrace(System.err);
	}

	@Override
	public void printStackTrace(PrintStream s) {
		// Wrapping the stream in a PrintWriter works because the overload below flushes the writer
		// when it finishes.
		printStackTrace(new PrintWriter(s));
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		// Prints this trace (with its cause), then the full trace of each collected exception, then flushes.
		super.printStackTrace(s);
		for (Throwable exception : exceptions) {
			exception.printStackTrace(s);
		}
		s.flush();
	}
}
