package com.selnotix.kmss.web.upload;

import com.selnotix.kmss.common.forms.KmssFormFile;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * The multipart resolver: uploaded files become KmssFormFile. Requests on the ignored paths (Ant
 * patterns of the path inside the application) are not parsed, so their handlers read the raw
 * body themselves.
 */
public class KmssMultipartResolver extends CommonsMultipartResolver {

	private final AntPathMatcher matcher = new AntPathMatcher();

	private List<String> ignorePaths = new ArrayList<String>();

	public void setIgnorePaths(List<String> ignorePaths) {
		this.ignorePaths = ignorePaths == null ? new ArrayList<String>()
				: ignorePaths;
	}

	public boolean isIgnorePath(HttpServletRequest request) {
		String path = request.getServletPath();
		if (request.getPathInfo() != null) {
			path += request.getPathInfo();
		}
		for (String pattern : ignorePaths) {
			if (matcher.match(pattern, path)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isMultipart(HttpServletRequest request) {
		return !isIgnorePath(request) && super.isMultipart(request);
	}

	@Override
	protected CommonsMultipartFile createMultipartFile(FileItem fileItem) {
		return new KmssFormFile(fileItem);
	}
}
