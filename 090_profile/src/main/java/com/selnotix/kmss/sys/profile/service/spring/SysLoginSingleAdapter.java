/*
 * Login-template adapter for key "1" that overrides only uploadImage; saving, release and config
 * writing come from SysLoginTemplateAdapter.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.JavaScriptUtils;

public class SysLoginSingleAdapter extends SysLoginTemplateAdapter{

	public SysLoginSingleAdapter() {
		super("1");
	}

	@Override
	public String uploadImage(FormFile form, String fileKey, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String oriName = form.getFileName();
		// extName keeps the dot, so "logo.png" gives ".png"; a name with no dot makes lastIndexOf
		// return -1 and substring throw.
		String extName = oriName.substring(oriName.lastIndexOf("."));
		String fileName = designLoginTemplate.addImage(form.getInputStream(), extName);
		
		String configKey = request.getParameter("configKey");
		// fileKey marks the image being replaced, which is deleted at save; fileName is deleted
		// again by release or resetConfig if it is never saved.
		newNormalImgs.add(fileKey);
		uploadImages.add(fileName);
		response.getWriter().write("<script>window.parent.uploadCallback('"+JavaScriptUtils.javaScriptEscape(fileName)+"','"+JavaScriptUtils.javaScriptEscape(configKey)+"');</script>");
		return fileName;
	}
}
