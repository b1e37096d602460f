/*
 * Base for executors that send a File to a URI and return a String, sharing the RequestHttp that
 * supplies client and proxy.
 */
package com.selnotix.kmss.tic.rest.client.http;

import com.selnotix.kmss.tic.rest.client.http.apache.ApacheMediaUploadRequestExecutor;

import java.io.File;

public abstract class MediaUploadRequestExecutor<H, P, R> implements RequestExecutor<String,File> {

	protected RequestHttp<H, P, R> requestHttp;
	
	public MediaUploadRequestExecutor(RequestHttp requestHttp) {
		this.requestHttp = requestHttp;
	}
	
	/**
	 * Always builds the Apache-based implementation, whatever RequestHttp is passed.
	 */
	public static RequestExecutor<String,File> create(RequestHttp requestHttp){
		return new ApacheMediaUploadRequestExecutor(requestHttp);
	}
	
}
