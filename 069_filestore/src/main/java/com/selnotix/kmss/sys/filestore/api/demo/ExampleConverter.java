/*
 * Sample converter registered under the key "example". It opens the decrypted source stream,
 * creates an output file with key "swf_1" and sends viewer parameters to the server, leaving the
 * conversion step itself as a placeholder.
 */
package com.selnotix.kmss.sys.filestore.api.demo;

import com.selnotix.kmss.sys.filestore.api.impl.AbstractFileConverter;
import com.selnotix.kmss.sys.filestore.api.interfaces.IConvertFile;
import com.selnotix.kmss.sys.filestore.api.interfaces.IKmssFile;

import java.io.InputStream;
import java.io.OutputStream;

public class ExampleConverter extends AbstractFileConverter {

	@Override
	public String getKey() {
		return "example";
	}

	@Override
	public void execute(IKmssFile converFile) throws Exception {
		InputStream stream = converFile.getInputStream();
		IConvertFile file = converFile.newConvertFile("swf_1");
		OutputStream os = file.getOutputStream();
		// Works only because the manager's constructor injects itself into this converter before
		// execute is called.
		setViewerParam(converFile.getFileId(), "ssss", "sss");
		// 转换流程，生成swf文件流。
	}
}
