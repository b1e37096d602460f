/*
 * Keeps merged CSS in a map keyed by theme directory. mergeAllTheme fills it for each directory,
 * and service fills it on a miss. service maps a request ending in .theme.css to its directory and
 * writes that directory's merged text.
 */
package com.selnotix.kmss.sys.ui.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主题样式合并：一个主题目录下的各css文件合并为一个，以 *.theme.css 的地址提供，减少请求数。
 * 设置 kmss.ui.theme.notMerge=true 时启动时不预先合并（请求时再合并）。
 */
public abstract class ThemeUtil {

	private static final Logger logger = LoggerFactory.getLogger(ThemeUtil.class);

	private static final String THEME_ROOT = "/sys/ui/extend/theme";

	private static final String THEME_SUFFIX = ".theme.css";

	public static boolean isNotMerge = "true".equals(ResourceUtil
			.getKmssConfigString("kmss.ui.theme.notMerge"));

	/**
	 * 目录（相对应用根目录，如/sys/ui/extend/theme/default）到合并后样式的对应
	 */
	private static final Map<String, String> merged = new ConcurrentHashMap<String, String>();

	/**
	 * 合并所有主题目录的样式
	 */
	public static void mergeAllTheme(String contextPath) {
		File root = new File(ConfigLocationsUtil.getWebContentPath() + THEME_ROOT);
		// null when the theme root is missing or not a directory; then nothing is merged.
		File[] dirs = root.listFiles(File::isDirectory);
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			String path = THEME_ROOT + "/" + dir.getName();
			// A failing directory is logged and skipped, and the others are still merged.
			try {
				merged.put(path, merge(dir));
			} catch (IOException e) {
				logger.error("合并主题样式失败：" + path, e);
			}
		}
	}

	/**
	 * 输出请求地址所在目录合并后的样式
	 */
	public static void service(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// E.g. "/app/sys/ui/extend/theme/default/all.theme.css" with context "/app" gives path
		// "/sys/ui/extend/theme/default" below; the name before the suffix does not matter.
		String url = request.getRequestURI()
				.replaceFirst(request.getContextPath(), "").replaceFirst("^//", "/");
		// Rejecting ".." keeps the looked-up directory under the web content root.
		if (!url.endsWith(THEME_SUFFIX) || url.contains("..")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String path = url.substring(0, url.lastIndexOf('/'));
		String css = merged.get(path);
		// An entry is replaced only by a later mergeAllTheme, so a CSS file edited after it is
		// cached is not seen until then.
		if (css == null) {
			File dir = new File(ConfigLocationsUtil.getWebContentPath() + path);
			if (!dir.isDirectory()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			css = merge(dir);
			merged.put(path, css);
		}
		response.setContentType("text/css;charset=UTF-8");
		response.getWriter().write(css);
	}

	private static String merge(File dir) throws IOException {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".css")
				&& !name.endsWith(THEME_SUFFIX));
		StringBuilder sb = new StringBuilder();
		if (files != null) {
			// Sorting fixes the order, and so the cascade, across runs; e.g. a.css comes before
			// b.css, each under a comment naming it.
			Arrays.sort(files);
			for (File file : files) {
				sb.append("/* ").append(file.getName()).append(" */\n");
				sb.append(new String(Files.readAllBytes(file.toPath()),
						StandardCharsets.UTF_8)).append('\n');
			}
		}
		return sb.toString();
	}

}
