/*
 * Checked exception for a failed function call that carries a result-info text and, if given, the
 * exception that caused it.
 */
package com.selnotix.kmss.tic.core.interfaces;

public class FunctionCallException extends Exception {
	private Exception sourceException;
	private String resultInfo;

	public FunctionCallException(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	/**
	 * The source exception goes into its own field, not to super, so getCause and getMessage stay
	 * null; callers read getSourceException and getResultInfo instead.
	 */
	public FunctionCallException(Exception e, String resultInfo) {
		sourceException = e;
		this.resultInfo = resultInfo;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public Exception getSourceException() {
		return sourceException;
	}

	public void setSourceException(Exception sourceException) {
		this.sourceException = sourceException;
	}
}
