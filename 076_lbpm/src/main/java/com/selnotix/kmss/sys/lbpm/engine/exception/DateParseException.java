/*
 * Checked-style workflow business exception that wraps a java.text.ParseException as its cause and
 * carries no message text of its own.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;

import java.text.ParseException;

public class DateParseException extends WorkflowBusinessExeption {

	private static final long serialVersionUID = -8704105936151142249L;

	public DateParseException(ParseException parseException) {
		super("", parseException);
	}
	
}
