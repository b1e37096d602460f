/*
 * Writes a script or stylesheet element for a resource, choosing its URL from an explicit path,
 * then a default-resource mapping keyed by name, then the compressed-file lookup inherited from
 * MinFile. A cache-busting value is appended by MinFile.getTagHtml. That value is a fresh
 * timestamp in phone dev mode, otherwise an MD5 when cacheType is "md5", else the inherited shared
 * value. getType decides whether MinFile emits a link or a script element.
 */
package com.selnotix.kmss.sys.mobile.taglib;

import com.selnotix.kmss.sys.mobile.md5.DefaultResource;
import com.selnotix.kmss.sys.mobile.md5.Md5Cache;
import com.selnotix.kmss.sys.mobile.md5.Md5Context;
import com.selnotix.kmss.sys.mobile.md5.Md5Task;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * 引入压缩包避免缓存
 */
public class CacheFile extends MinFile {

	protected String cacheType;

	protected String path;

	public String getCacheType() {
		return cacheType;
	}

	public void setCacheType(String cacheType) {
		this.cacheType = cacheType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	protected String getCache() {
		String cache = super.getCache();
		String dev = ResourceUtil
				.getKmssConfigString("third.phone.dev.enabled");
		if ("true".equals(dev)) {
			// In dev mode every render gets a new millisecond value, so browsers never reuse a
			// cached copy.
			cache = String.valueOf(System.currentTimeMillis());
		} else {
			String md5 = Md5Cache.get(getName());
			// When Md5Cache has nothing for the name, the hash is computed from path; a failure is
			// only printed, md5 stays null and the inherited value is kept.
			if (StringUtil.isNull(md5)) {
				try {
					md5 = createMd5ByPath();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The MD5 replaces the inherited value only when cacheType is exactly "md5" and the
			// hash is non-empty.
			if ("md5".equals(getCacheType()) && StringUtil.isNotNull(md5)) {
				cache = md5;
			}
		}
		return cache;
	}

	@Override
	protected String getFileUrl() {
		// An explicit path wins over name; for example context "/app" and path "/js/a.js" give
		// "/app/js/a.js".
		if (StringUtil.isNotNull(getPath())) {
			return new StringBuilder()
					.append(
							((HttpServletRequest) pageContext.getRequest())
									.getContextPath()).append(getPath())
					.toString();
		}
		if (StringUtil.isNotNull(getName())) {
			Properties properties = DefaultResource.get();
			if (properties.containsKey(getName())) {
				return new StringBuilder()
						.append(
								((HttpServletRequest) pageContext.getRequest())
										.getContextPath()).append(
								properties.getProperty(getName())).toString();
			} else {
				return super.getFileUrl();
			}
		}
		// Returning null makes MinFile.getOutputHTML print nothing.
		return null;
	}

	@Override
	protected String getType() {
		if (StringUtil.isNotNull(getPath())) {
			// The type is the text after the last dot, so "/js/a.min.js" gives "js"; with no dot
			// the result is null, which getTagHtml renders as a script.
			if (getPath().lastIndexOf(".") > -1) {
				return getPath().substring(getPath().lastIndexOf(".") + 1);
			} else {
				return null;
			}
		}
		Properties properties = DefaultResource.get();
		if (properties.containsKey(getName())) {
			if (properties.getProperty(getName()).lastIndexOf(".") > -1) {
				return properties.getProperty(getName()).substring(
						properties.getProperty(getName()).lastIndexOf(".") + 1);
			}
			// If the mapped value has no dot, the name's own extension is tried, and after that
			// the compressed task's type.
			if (getName().lastIndexOf(".") > -1) {
				return getName().substring(getName().lastIndexOf(".") + 1);
			}
		}
		return super.getType();
	}

	/**
	 * Hashes the resource at path, passing path as both Md5Context arguments; returns null when no
	 * path is set.
	 */
	private String createMd5ByPath() throws Exception {
		if (StringUtil.isNotNull(getPath())) {
			Md5Context md5Context = new Md5Context(getPath(), getPath());
			Md5Task md5Task = new Md5Task();
			return md5Task.run(md5Context);
		}
		return null;
	}

}
