package com.selnotix.kmss.third.ftsearch.framework.scheduler.service;

public class JobServiceException extends Exception {

	private static final long serialVersionUID = 1L;
}
