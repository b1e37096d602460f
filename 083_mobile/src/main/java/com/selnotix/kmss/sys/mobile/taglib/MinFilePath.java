/*
 * Tag that prints the URL of a compressed resource configured under name. getTaskInfo loads the
 * CompressTaskInfo for name through CompressConfigPlugin, and CompressUtils resolves the target
 * path and checks whether a minified or target file exists. doStartTag prints getOutputHTML, which
 * subclasses override to wrap the URL. It then clears name and taskInfo so the handler does not
 * keep one use's state into the next.
 */
package com.selnotix.kmss.sys.mobile.taglib;

import com.selnotix.kmss.sys.mobile.compressor.CompressUtils;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressConfigPlugin;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 压缩File路径
 */
public class MinFilePath extends TagSupport {

	private static final Log logger = LogFactory.getLog(MinFilePath.class);

	/**
	 * Lazily filled by getTaskInfo and reset in doStartTag's finally block.
	 */
	private CompressTaskInfo taskInfo;

	/**
	 * Looks up the task once per use and reuses it for the path, existence and type checks.
	 */
	protected CompressTaskInfo getTaskInfo() {
		if (taskInfo == null) {
			taskInfo = CompressConfigPlugin
					.getTaskInfo(getName());
		}
		return taskInfo;
	}

	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String getTargetFileStr() {
		return CompressUtils.getTargetFileStr(getTaskInfo());
	}

	private boolean existMinFile() {
		return CompressUtils.existMinFile(getTaskInfo());
	}

	private boolean existTargetFile() {
		return CompressUtils.existTargetFile(getTaskInfo());
	}

	protected String getType() {
		return getTaskInfo().getType();
	}

	protected String getFileUrl() {
		String targetFileStr = getTargetFileStr();
		// 是否需要压缩
		if (StringUtil.isNotNull(targetFileStr)) {
			// 是否带有"/"
			if (!targetFileStr.startsWith("/")) {
				// Adds a leading slash, so "js/a.js" becomes "/js/a.js", and with context "/app"
				// the URL becomes "/app/js/a.js".
				targetFileStr = new StringBuilder().append("/").append(
						targetFileStr).toString();
			}
			String url = new StringBuilder().append(
					((HttpServletRequest) pageContext.getRequest())
							.getContextPath()).append(targetFileStr).toString();
			// A minified file is preferred, and its name is derived from the URL and type. If
			// neither the minified nor the target file exists, null is returned and nothing is
			// printed.
			if (existMinFile()) {
				return CompressUtils.getMiniFileName(url, getType());
			} else if (existTargetFile()) {
				return url;
			}
		}
		return null;
	}

	protected String getOutputHTML() {
		return getFileUrl();
	}

	@Override
	public int doStartTag() throws JspException {
		try {
			JspWriter out = pageContext.getOut();
			String html = getOutputHTML();
			if (html != null) {
				out.print(html);
			}
		} catch (Exception t) {
			logger.error(this.getClass().getName() + ":error:", t);
			throw new JspException(t);
		} finally {
			// Clearing taskInfo forces a fresh lookup for whatever name the next use sets.
			name = null;
			taskInfo = null;
		}
		return SKIP_BODY;
	}

}
