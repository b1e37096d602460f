package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;

public class DownloadUtil {

	/**
	 * Builds an attachment for the given model from the file at downloadUrl and stores it through
	 * sysAttMainService. The recorded size is what the stream reports as available before any
	 * read, or 0 when there is no download URL and so no stream.
	 */
	public static void addAttFile(String fdModelId, String fdModelName,
			String fdKey, String fileName, String contentType, String attType,
			String downloadUrl) throws Exception {
		// 建立文件
		SysAttMain attMain = new SysAttMain();
		try {
			// 从下载地址获取附件内容
			InputStream in = null;
			if (StringUtil.isNotNull(downloadUrl)) {
				in = FileDowloadUtil.getFileInputStream(downloadUrl);
			}
			attMain.setInputStream(in);
			attMain.setFdModelId(fdModelId);
			attMain.setFdModelName(fdModelName);
			attMain.setFdKey(fdKey);
			double fileSize = in == null ? 0 : in.available();
			attMain.setFdSize(fileSize);
			attMain.setFdContentType(contentType);
			attMain.setFdAttType(attType);
			attMain.setFdFileName(fileName);
		} catch (Exception e) {
			throw e;
		}
		// Saving happens only after every field is set, so a failure above stores nothing.
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		sysAttMainService.add(attMain);
	}
}
