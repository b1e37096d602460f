/*
 * Spring controller exposing a REST API under the attachment path. Given an attachment id, it
 * returns a URL from which that attachment can be downloaded directly. The services arrive through
 * setter injection, and the shown endpoint delegates all of its work to the main attachment
 * service.
 */
package com.selnotix.kmss.sys.attachment.restservice;

import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.web.annotation.RestApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/api/sys-attachment/sysAttachmentRestService", method=RequestMethod.POST)
 @RestApi(docUrl="/sys/attachment/restservice/sysAttachmentRestServiceHelp.jsp",
 name="sysAttachmentRestService", resourceKey="sys-attachment:sysAttachmentRestService.title")
public class SysAttachmentRestServiceImp {
	private static final Logger logger = LoggerFactory.getLogger(SysAttachmentRestServiceImp.class);

	/**
	 * Setter injection; this must run before getDonwloadUrl is called, or that method fails on a
	 * null service.
	 */
	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttUploadService(
			ISysAttUploadService sysAttUploadService) {
		this.sysAttUploadService = sysAttUploadService;
	}

	private ISysAttUploadService sysAttUploadService; 


	/**
	 * 根据附件ID获取直接访问的下载路径
	 * @param fdId
	 * @return 下载路径
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value = "/getDonwloadUrl", method = RequestMethod.GET)
	public String getDonwloadUrl(@RequestParam("fdId") String fdId) throws Exception {
		// The service builds the URL, and @ResponseBody writes the string back as the response
		// body as it is.
		return sysAttMainService.getRestDownloadUrl(fdId);
	}


}
