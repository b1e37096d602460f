/*
 * Reads a file under the web content directory, named by a path relative to it, and gives its
 * existence, a stream, a file URL and a description for messages.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.io.IResource;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Web应用目录下的资源，路径相对于Web目录，如 /WEB-INF/KmssConfig/sys/common/plugin.xml
 */
public class ServletContextResource implements IResource {

	private final String path;

	private final File file;

	public ServletContextResource(String path) {
		// A path without a leading slash gets one, so "WEB-INF/a.xml" and "/WEB-INF/a.xml" name
		// the same file and give the same description.
		this.path = path.startsWith("/") ? path : "/" + path;
		this.file = new File(PluginConfigLocationsUtil.getWebContentPath() + this.path);
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A missing file makes FileInputStream throw FileNotFoundException, which is why
		// XmlDefinitionReader tests exists first.
		return new FileInputStream(file);
	}

	@Override
	public URL getURL() throws IOException {
		return file.toURI().toURL();
	}

	@Override
	public String getDescription() {
		return "ServletContext resource [" + path + "]";
	}

	@Override
	public String toString() {
		return getDescription();
	}

}
