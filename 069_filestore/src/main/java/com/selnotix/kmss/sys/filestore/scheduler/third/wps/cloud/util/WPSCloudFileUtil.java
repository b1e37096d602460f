package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.util;

import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * Urls that the WPS cloud server uses to fetch files to convert.
 */
public class WPSCloudFileUtil {

	/**
	 * Signed, time-limited download url of the queued file's attachment, on the address the
	 * server reaches this system under (kmss.innerUrlPrefix, else kmss.urlPrefix).
	 */
	public static String getDownloadUrl(SysFileConvertQueue queue) throws Exception {
		String prefix = ResourceUtil.getKmssConfigString("kmss.innerUrlPrefix");
		if (prefix == null || prefix.isEmpty()) {
			prefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
		}
		ISysAttMainCoreInnerService service = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		String url = service.getRestDownloadUrl(queue.getFdAttMainId());
		return url == null ? null : (prefix == null ? "" : prefix) + url;
	}
}
