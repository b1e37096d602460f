/*
 * Packages one module in two steps. It first copies every file under the module's configured
 * folder into the package root, then renders the module's pages through the servlet container and
 * saves them as static HTML. Pages come from the homepage, the semicolon-separated page list and
 * all JSP files under the folder's offline subfolder, and the homepage is also saved as
 * index.html. Finally a mapping.js is written that maps each JSP path, with and without urlPrefix,
 * to its HTML path. Both steps read root from the context, so the handler that sets it must run
 * first.
 */
package com.selnotix.kmss.sys.mobile.offline.handler.impl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.mobile.offline.PackageConstant;
import com.selnotix.kmss.sys.mobile.offline.PackageUtils;
import com.selnotix.kmss.sys.mobile.offline.SysMobilePackagePlugin;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperRequest;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperResponse;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.RequestDispatcher;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang.StringUtils;

/**
 * 模块化打包处理器
 * 
 */
public class ModulePackageHandler implements IPackageHandler, PackageConstant {

	// 过滤后缀为.jsp文件的过滤器
	private static final IOFileFilter jspfileFilter = FileFilterUtils
			.asFileFilter(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith("jsp");
				}
			});

	@Override
	public void handle(PackageHandlerContext context) throws Exception {
		// 1、 资源文件处理
		handleResource(context);
		// 2、 页面文件处理
		handlePage(context);
	}

	/**
	 * 资源文件处理
	 */
	private void handleResource(PackageHandlerContext context) throws Exception {
		// Lookup by app id; the folder parameter names the module directory relative to location.
		IExtension extension = SysMobilePackagePlugin.getExtension(context
				.getAppId());
		String modulefolder = Plugin.getParamValueString(extension, "folder");

		// 所属模块所有的资源文件
		if (StringUtil.isNotNull(modulefolder)) {
			File folder = new File(location, modulefolder);
			Collection<File> files = PackageUtils.listFiles(folder);
			for (File file : files) {
				String name = StringUtils.removeStart(file.getAbsolutePath(),
						location.getAbsolutePath());
				File root = (File) context.get("root");
				File target = new File(root, name);
				if (!target.exists()) {
					PackageUtils.createFile(target);
				}
				PackageUtils.fileCopy(file, target);
			}
		}
	}

	/**
	 * 页面文件处理
	 * 
	 * 主要包括jsp页面转换为html页面
	 */
	private void handlePage(PackageHandlerContext context) throws Exception {
		IExtension extension = SysMobilePackagePlugin.getExtension(context
				.getAppId());
		WrapperRequest request = context.getRequest();
		WrapperResponse response = context.getResponse();
		String homepage = Plugin.getParamValueString(extension, "homepage");
		String page = Plugin.getParamValueString(extension, "page");
		String folder = Plugin.getParamValueString(extension, "folder");
		File root = (File) context.get("root");

		// A set, so a page listed both explicitly and found in the offline folder is rendered only
		// once.
		Set<String> processFiles = new HashSet<String>();
		processFiles.add(PackageUtils.formatPath(homepage));
		String[] pages = null;
		if (StringUtil.isNotNull(page)) {
			pages = page.split(";");
			for (String pageItem : pages) {
				processFiles.add(PackageUtils.formatPath(pageItem));
			}
		}
		// 如果指定了offline文件夹,则offline文件夹下的所有JSP文件都需要被打包
		File offlineFolder = new File(location, PackageUtils.formatPath(folder)
				+ "offline");
		if (offlineFolder.exists()) {
			// 递规找到所有文件夹下的JSP文件列表
			Collection<File> fs = FileUtils.listFiles(offlineFolder,
					jspfileFilter, FileFilterUtils.trueFileFilter());
			for (File file : fs) {
				processFiles.add(StringUtils.removeStart(file.getAbsolutePath(),
						location.getAbsolutePath()));
			}
		}

		for (String processFile : processFiles) {
			RequestDispatcher rd = request.getRequestDispatcher(processFile
					.replace(File.separator, "/"));
			rd.include(request, response);
			// The included page's output is read back from the response data and decoded as UTF-8.
			String html = new String(response.getResponseData(), "UTF-8");
			// Example: /km/doc/offline/view.jsp is saved as root/km/doc/offline/view.html.
			File target = new File(root, processFile.replace(".jsp", ".html"));
			writeFile(target, html);
			// 指定主页index.html
			if (processFile.equals(PackageUtils.formatPath(homepage))) {
				File homeTarget = new File(root, "index.html");
				writeFile(homeTarget, html);
			}

			// Clearing the template attribute and resetting the response keeps one page's state
			// and output from leaking into the next include.
			request.removeAttribute("tag_template_block_replace_varible");
			response.reset();
		}

		writeMappringFile(processFiles, context);
	}

	/**
	 * 注入view路径映射关系
	 */
	private void writeMappringFile(Set<String> processFiles,
			PackageHandlerContext context) throws Exception {
		JSONObject mapping = new JSONObject();
		for (String processFile : processFiles) {
				String _processFile = processFile.replace(File.separator, "/");
				// Each page gets two keys, its plain path and the same path with urlPrefix, both
				// pointing at the .html path.
				mapping.put(_processFile, _processFile.replace(".jsp", ".html"));
				mapping.put(urlPrefix + _processFile, _processFile.replace(
						".jsp", ".html"));
		}

		File root = (File) context.get("root");
		String filePath = PackageUtils
				.formatPath("/sys/mobile/js/mui/device/kk5/mapping.js");
		File target = new File(root, filePath);
		// The file is a script assigning the JSON object to dojoConfig.fileMapping.
		writeFile(target, "dojoConfig.fileMapping = \n" + mapping.toString()
				+ "\n;");
	}

	private void writeFile(File target, String html) throws Exception {
		// Creates the target first when it is missing, so PackageUtils.writeFile always has an
		// existing file to write.
		if (!target.exists()) {
			PackageUtils.createFile(target);
		}
		PackageUtils.writeFile(target, html);
	}
}
