package com.selnotix.kmss.sys.ftsearch.exception;

public class IndexModelException extends Exception {

	private static final long serialVersionUID = 1L;
}
