/*
 * Adds one operation that consumes an input stream and reports the outcome as a boolean.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.io.InputStream;

public interface ITattEkpSysService extends IBaseService {

	public boolean adduploadfile(InputStream inputStream) throws Exception;
}
