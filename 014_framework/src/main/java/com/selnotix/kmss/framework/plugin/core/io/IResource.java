/*
 * Common view of a readable plugin source: XmlDefinitionReader tests exists before opening a
 * stream and uses the description in logs and errors.
 */
package com.selnotix.kmss.framework.plugin.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 资源：插件配置文件、校验文件等的读取来源
 */
public interface IResource {

	public boolean exists();

	public InputStream getInputStream() throws IOException;

	public URL getURL() throws IOException;

	/** 资源描述，用于日志和错误信息 */
	public String getDescription();

}
