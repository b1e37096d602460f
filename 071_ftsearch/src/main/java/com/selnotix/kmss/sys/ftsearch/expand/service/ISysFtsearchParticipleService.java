/*
 * Builds on the document base info contract rather than the plain base service. It adds a
 * no-argument make step and a dictionary copy taking a file, a name and a delete flag.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.sys.doc.service.ISysDocBaseInfoService;
import com.selnotix.kmss.util.KmssMessages;

import java.io.File;

public interface ISysFtsearchParticipleService extends ISysDocBaseInfoService {

	public void makeFile() throws Exception;

	public KmssMessages copyDic(File file, String fileName,
			boolean isDelete) throws Exception;
}
