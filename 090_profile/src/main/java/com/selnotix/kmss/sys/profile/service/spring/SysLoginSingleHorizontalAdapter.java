/*
 * Login-template adapter for key "4" that overrides only uploadImage. The file is stored with its
 * extension, fileKey is queued for deletion at save, and the new name is queued for removal on
 * release or reset. A script then hands the stored name and config key back to the parent window.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.JavaScriptUtils;

public class SysLoginSingleHorizontalAdapter extends SysLoginTemplateAdapter {

	public SysLoginSingleHorizontalAdapter() {
		super("4");
	}

	@Override
	public String uploadImage(FormFile form, String fileKey,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String oriName = form.getFileName();
		String extName = oriName.substring(oriName.lastIndexOf("."));
		String fileName = designLoginTemplate.addImage(form.getInputStream(),
				extName);

		String configKey = request.getParameter("configKey");
		newNormalImgs.add(fileKey);
		uploadImages.add(fileName);
		String returnScript = "<script>window.parent.uploadCallback('"
				+ JavaScriptUtils.javaScriptEscape(fileName) + "','"
				+ JavaScriptUtils.javaScriptEscape(configKey) + "');</script>";
		response.getWriter().write(returnScript);
		return fileName;
	}

}
