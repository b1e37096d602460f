package com.selnotix.kmss.tic.rest.client.http;

import java.io.File;

/**
 * Base for download executors: gets a file from a URI (plus query string) and saves it in
 * tmpDirFile.
 */
public abstract class BaseMediaDownloadRequestExecutor<H, P, R> implements RequestExecutor<File, String> {

	protected RequestHttp<H, P, R> requestHttp;

	protected File tmpDirFile;

	public BaseMediaDownloadRequestExecutor(RequestHttp requestHttp, File tmpDirFile) {
		this.requestHttp = requestHttp;
		this.tmpDirFile = tmpDirFile;
	}
}
