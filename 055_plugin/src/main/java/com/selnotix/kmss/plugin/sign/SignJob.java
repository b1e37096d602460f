/*
 * Copies a web application's files from webContentPath into an output folder or one archive, and
 * adds a ".sign" companion from a SignTool for each .xml, .class or .jar file under the WEB-INF
 * classes, KmssConfig, lib or patch folders. run drives the steps in order. buildInput turns the
 * chosen scope into paths relative to webContentPath, optimizeInput checks them and removes
 * duplicates, and writeModulesData stores the affected module names in params. After that the tool
 * is initialised, buildOutput prepares the target and scan walks each input. inputs, zipOutput,
 * outputPath and signCount are shared state filled in that order, and statusJLabel must be set
 * before run. Each step reports failure as a message string, and null means continue.
 */
package com.selnotix.kmss.plugin.sign;

import com.intellij.openapi.project.Project;
import com.selnotix.kmss.util.StringUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignJob {

	private static final Logger logger = LogManager.getLogger(SignJob.class);

	/**
	 * A directory below WEB-INF/KmssConfig that holds any of these files is treated by findModules
	 * as a module root.
	 */
	private static final String[] CFGFILES = { "design.xml", "plugin.xml", "spring.xml", "struts.xml", "hibernate.xml" };

	private String[] signFileExtNames = { ".xml", ".class", ".jar" };

	/**
	 * needSign matches these by prefix against webContentPath plus the folder, so webContentPath
	 * must be in the same absolute, forward-slash form that needSign builds.
	 */
	private String[] signFileDirs = { "/WEB-INF/classes/", "/WEB-INF/KmssConfig/", "/WEB-INF/lib/", "/WEB-INF/patch/" };

	private Map<String, String> params;
	private List<String> resources;
	private String webContentPath;

	private SignTool tool;
	/**
	 * Counts the .sign entries written; it is shown in the final message.
	 */
	private int signCount = 0;

	/**
	 * Paths are relative to webContentPath. A trailing "/" marks a directory, and "/" alone means
	 * the whole tree.
	 */
	private List<String> inputs = new ArrayList<String>();
	private String outputPath;
	/**
	 * Stays null when the "zip" option is "none"; files are then written as plain files under
	 * outputPath.
	 */
	private ZipOutputStream zipOutput;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Set when the object is built; run measures elapsed time from this value, so setStartTime
	 * moves the starting point.
	 */
	private long startTime = System.currentTimeMillis();
	private Project project;

	public JLabel getStatusJLabel() {
		return statusJLabel;
	}

	public void setStatusJLabel(JLabel statusJLabel) {
		this.statusJLabel = statusJLabel;
	}

	private JLabel statusJLabel;

	public SignJob(Project project, Map<String, String> params, List<String> resources, String webContentPath) {
		this.params = params;
		this.resources = resources;
		this.webContentPath = webContentPath;
		this.project = project;

	}

	public SignJob(String path) {
	}

	/**
	 * Returns [Boolean error, String message] built by showMessage. The finally block closes the
	 * tool and the zip on every exit, including early error returns. On success the zip is closed
	 * before the message is built, so a zip that cannot be finished is reported as an error.
	 */
	public List run() {
		try {
			System.out.println("SignJob.run");
			logger.debug("SignJob.run");
			statusJLabel.setText("签名准备...");
			tool = SignToolFactory.build();
			long time = getStartTime();
			String message;
			if ((message = buildInput()) != null) {
				return showMessage(message, true);
			}

			// step is not reset between the two loops, so with 3 inputs the output loop shows 4, 5
			// and 6.
			int step = 0;
			statusJLabel.setText("正在计算工作数量...");
			int workCount = 0;
			for (String input : inputs) {
				step++;
				// Counts regular files and skips dot-named entries at every level. For example, a
				// folder with two files and a .svn folder counts 2.
				workCount += caculateWorkCount(new File(webContentPath + input));
			}

			System.out.println("inputs.size()=" + inputs.size());
			statusJLabel.setText("正在获取客户信息..." + (workCount + 10 + 1));
			// params now carries "modules" from writeModulesData. A non-null result stops the run
			// before any output folder or archive exists.
			if ((message = tool.signInit(params)) != null) {
				return showMessage(message, true);
			}
			statusJLabel.setText("正在创建输出目录");
			if ((message = buildOutput()) != null) {
				return showMessage(message, true);
			}
			statusJLabel.setText("正在输出文件（共" + workCount + "个）");
			for (String input : inputs) {
				step++;
				statusJLabel.setText("正在输出文件（共" + workCount + "个）-->" + step);
				if ((message = scan(input)) != null) {
					return showMessage(message, true);
				}
			}
			if (zipOutput != null) {
				zipOutput.close();
			}
			// Converted to whole seconds. For example, 125 seconds is shown as 2分5秒.
			time = (System.currentTimeMillis() - time) / 1000;
			message = "<html>发版签名操作已完成！<br>共处理了" + workCount + "个原文件+" + signCount + "个签名文件，签名耗时：" + (time / 60) + "分" + (time % 60) + "秒<br></html>";
			return showMessage(message, false);
		} catch (Throwable e) {
			statusJLabel.setText("");
			logger.error("在执行“发版签名”期间发生内部错误", e);
			return showMessage("在执行“发版签名”期间发生内部错误", true);
		} finally {
			try {
				if (tool != null) {
					tool.close();
				}
			} catch (Throwable e) {
				logger.error(e);
			}
			try {
				if (zipOutput != null) {
					zipOutput.close();
				}
			} catch (Throwable e) {
				logger.error(e);
			}
		}
	}

	/**
	 * "all" adds only the root. "module" and every other scope run each selected resource through
	 * the matching builder, and the first error message stops the loop.
	 */
	private String buildInput() {
		String scope = params.get("scope");
		if ("all".equals(scope)) {
			logger.info("签名整个项目");
			inputs.add("/");
		} else {
			for (String resource : resources) {
				if ("module".equals(scope)) {
					logger.info("签名指定模块");
					String message;
					if ((message = buildInputModule(resource)) != null) {
						return message;
					}
				} else {
					logger.info("签名选定文件/文件夹");
					String message;
					if ((message = buildInputSelected(resource)) != null) {
						return message;
					}
				}
			}
		}

		String message;
		if ((message = optimizeInput()) != null) {
			return message;
		}

		writeModulesData();

		return null;
	}

	/**
	 * Reduces a project path to a module of two folder levels, then adds the class folder, web
	 * folder, config folder and jars that exist for it. Example:
	 * ".../src/com/selnotix/kmss/sys/org/model/X.java" gives "sys/org/model/X.java", which is cut
	 * to "sys/org/", so jarPrefix is "kmss_sys_org".
	 */
	private String buildInputModule(String resource) {
		String basePath = project.getBasePath();
		basePath = basePath.replace("\\", "/");
		String path = resource;
		path = path.replace("\\", "/");
		if (path.indexOf(basePath) != -1) {
			path = path.substring(basePath.length());
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		String module = null;
		if (path.startsWith("src/com/selnotix/kmss/")) {
			module = path.substring("src/com/selnotix/kmss/".length());
		} else if (path.startsWith("WebContent/WEB-INF/classes/com/selnotix/kmss/")) {
			// Compiled class paths add nothing in module scope, and the other resources are still
			// processed.
			return null;
		} else if (path.startsWith("WebContent/WEB-INF/KmssConfig/")) {
			module = path.substring("WebContent/WEB-INF/KmssConfig/".length());
		} else if (path.startsWith("WebContent/")) {
			module = path.substring("WebContent/".length());
		}
		if (module == null || module.length() == 0) {
			return null;
		}
		String[] tmp = module.split("/");
		// A single level such as "sys" adds nothing. "sys/org" is kept, and deeper paths are cut
		// to two levels.
		if (tmp.length < 2) {
			module = null;
			return null;
		} else if (tmp.length > 2) {
			module = tmp[0] + "/" + tmp[1];
		}
		module += "/";
		System.out.println("module=" + module);
		if (new File(webContentPath + "/WEB-INF/classes/com/selnotix/kmss/" + module).exists()) {
			inputs.add("/WEB-INF/classes/com/selnotix/kmss/" + module);
			statusJLabel.setText("/WEB-INF/classes/com/selnotix/kmss/" + module);
		}
		if (new File(webContentPath + "/" + module).exists()) {
			inputs.add("/" + module);
			statusJLabel.setText("/" + module);
		}

		if (new File(webContentPath + "/WEB-INF/KmssConfig/" + module).exists()) {
			inputs.add("/WEB-INF/KmssConfig/" + module);
			statusJLabel.setText("/WEB-INF/KmssConfig/" + module);
		}

		// listFiles returns null when the lib folder is missing; any class, web or config inputs
		// already added stay.
		File[] jarFiles = new File(webContentPath + "/WEB-INF/lib").listFiles();
		if (jarFiles == null) {
			return null;
		}
		String jarPrefix = "kmss_" + module.substring(0, module.length() - 1).replace('/', '_');
		for (File jarFile : jarFiles) {
			if (!jarFile.isFile()) {
				continue;
			}
			String fileName = jarFile.getName();
			// Matches both kmss_sys_org.jar and jars such as kmss_sys_org_api.jar.
			if (fileName.equals(jarPrefix + ".jar") || (fileName.endsWith(".jar") && fileName.startsWith(jarPrefix + "_"))) {
				inputs.add("/WEB-INF/lib/" + fileName);
				statusJLabel.setText("/WEB-INF/lib/" + fileName);
			}
		}
		return null;
	}

	private String buildInputSelected(String resource) {
		String basePath = project.getBasePath();
		basePath = basePath.replace("\\", "/");
		String path = resource;
		path = path.replace("!/", "");
		path = path.replace("\\", "/");
		if (path.indexOf(basePath) != -1) {
			path = path.substring(basePath.length());
		}
		// Choosing WebContent or the project root replaces all earlier inputs with the root. Later
		// resources may still add paths, and optimizeInput then drops them because they fall under
		// "/".
		if ("WebContent".equals(path) || "/WebContent".equals(path) || "".equals(path) || "/".equals(path)) {
			inputs.clear();
			inputs.add("/");
			return null;
		} else if (path.contains("WebContent/WEB-INF/classes/com/selnotix/kmss/")) {
			return null;
		}
		File resourceFile = new File(project.getBasePath() + File.separator + path.replace("/", File.separator));
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		// The src root maps to the whole compiled classes folder.
		if ("/src".equals(path)) {
			inputs.add("/WEB-INF/classes/");
		} else if (path.startsWith("/src/")) {
			if (resourceFile.isFile() && resourceFile.getName().endsWith(".java")) {
				// Example: "/src/a/b/C.java" becomes "/WEB-INF/classes/a/b/C.class", where length
				// minus 5 drops ".java".
				String input = "/WEB-INF/classes/" + path.substring("/src/".length(), path.length() - 5) + ".class";
				File file = new File(webContentPath + input);
				if (!file.exists()) {
					return "签名文件不存在(2)：" + input;
				}
				inputs.add(input);
				String filePrefix = file.getName();
				// The prefix "C$" also collects nested and anonymous classes such as C$1.class
				// from the same folder.
				filePrefix = filePrefix.substring(0, filePrefix.length() - 6) + "$";
				File folder = file.getParentFile();
				String folderPath = input.substring(0, input.lastIndexOf('/'));
				File[] members = folder.listFiles();
				for (File member : members) {
					if (member.getName().startsWith(filePrefix) && member.getName().endsWith(".class")) {
						inputs.add(folderPath + "/" + member.getName());
					}
				}
			} else if (resourceFile.isFile()) {
				inputs.add("/WEB-INF/classes/" + path.substring("/src/".length()));
			} else {
				inputs.add("/WEB-INF/classes/" + path.substring("/src/".length()) + "/");
			}
		} else {
			// Example: "/WebContent/js/a.js" becomes "/js/a.js". Folders keep a trailing "/".
			if (path.startsWith("/WebContent/")) {
				if (resourceFile.isFile()) {
					inputs.add(path.substring("/WebContent".length()));
				} else {
					inputs.add(path.substring("/WebContent".length()) + "/");
				}
			} else {
				return "签名操作只能处理WebContent或src目录下的文件：" + resourceFile.getPath();
			}
		}
		return null;
	}

	/**
	 * Every input must exist before duplicates are removed. The loop keeps only the widest path.
	 * For ["/a/x.js", "/a/", "/a/y.js"], index 0 is removed because "/a/" contains it, i steps
	 * back, and then "/a/y.js" is removed, leaving ["/a/"].
	 */
	private String optimizeInput() {
		if (inputs.isEmpty()) {
			return "您选择的范围不正确，请重新选择";
		}
		for (String input : inputs) {
			File file = new File(webContentPath + input);
			if (!file.exists()) {
				return "签名文件不存在(1)：" + (webContentPath + input);
			}
		}
		// 过滤重复输入
		for (int i = 0; i < inputs.size(); i++) {
			String path1 = inputs.get(i);
			for (int j = i + 1; j < inputs.size(); j++) {
				String path2 = inputs.get(j);
				if (path1.equals(path2)) {
					inputs.remove(j);
					j--;
				} else if (path2.endsWith("/") && path1.startsWith(path2)) {
					inputs.remove(i);
					i--;
					break;
				} else if (path1.endsWith("/") && path2.startsWith(path1)) {
					inputs.remove(j);
					j--;
				}
			}
		}
		return null;
	}

	private void writeModulesData() {
		File dir = new File(webContentPath + "/WEB-INF/KmssConfig");
		StringBuffer modules = new StringBuffer();
		findModules(modules, dir, "");
		if (modules.length() > 0) {
			// Names are joined with ";" and substring(1) drops the leading separator; the key is
			// not set when no module matches.
			params.put("modules", modules.substring(1));
		}
	}

	/**
	 * Walks KmssConfig depth first. The first folder holding a config file ends its branch whether
	 * or not it matches an input. A match is checked in four forms; for "/sys/org" these are
	 * "/sys/org/", the KmssConfig and classes folders, and "/WEB-INF/lib/kmss_sys_org.jar", and
	 * "sys/org" is recorded.
	 */
	private void findModules(StringBuffer modules, File dir, String path) {
		// The KmssConfig root itself (empty path) is never a module.
		if (path.length() > 0) {
			String absPath = dir.getAbsolutePath();
			for (String cfgFile : CFGFILES) {
				File file = new File(absPath + "/" + cfgFile);
				if (file.exists()) {
					if (isInputPath(path + "/") || isInputPath("/WEB-INF/KmssConfig" + path + "/") || isInputPath("/WEB-INF/classes/com/selnotix/kmss" + path + "/") || isInputPath("/WEB-INF/lib/kmss" + path.replace('/', '_') + ".jar")) {
						modules.append(";").append(path.substring(1));
						return;
					} else {
						return;
					}
				}
			}
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String fileName = file.getName();
			if (!fileName.startsWith(".") && file.isDirectory()) {
				findModules(modules, file, path + "/" + fileName);
			}
		}
	}

	/**
	 * Returns true when the two paths are equal, when path lies inside a directory input, or when
	 * path is a directory that holds an input. With input "/", every path matches.
	 */
	private boolean isInputPath(String path) {
		for (String input : inputs) {
			if (path.equals(input)) {
				return true;
			}
			if (input.endsWith("/") && path.startsWith(input)) {
				return true;
			}
			if (path.endsWith("/") && input.startsWith(path)) {
				return true;
			}
		}
		return false;
	}

	private int caculateWorkCount(File file) {
		if (file.isFile()) {
			statusJLabel.setText("正在计算文件数量..." + file.getName());
			return 1;
		}
		File[] members = file.listFiles();
		if (members == null) {
			return 0;
		}
		int count = 0;
		for (File member : members) {
			if (!member.getName().startsWith(".")) {
				count += caculateWorkCount(member);
			}
		}
		return count;
	}

	private String buildOutput() {
		// Apostrophes and backslashes both become "/", and a trailing "/" is removed so that input
		// paths, which start with "/", can be appended.
		outputPath = params.get("output").replace('\'', '/');
		outputPath = outputPath.replace("\\", "/");
		if (outputPath.endsWith("/")) {
			outputPath = outputPath.substring(0, outputPath.length() - 1);
		}
		File out = new File(outputPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		String zipOpt = params.get("zip");
		// Any value other than "none" opens an archive named result.<value>, for example
		// result.zip.
		if (!"none".equals(zipOpt)) {
			try {
				File file = createNewFile(outputPath + "/result." + zipOpt);
				zipOutput = new ZipOutputStream(new FileOutputStream(file));
			} catch (Exception e) {
				e.printStackTrace();
				return "无法创建输出文件";
			}
		}

		return null;
	}

	/**
	 * Recurses with folder inputs ending in "/". Dot-named entries are skipped, and the first
	 * error message stops the walk. The root "/" gets no folder or entry of its own.
	 */
	private String scan(String input) {
		File file = new File(webContentPath + input);
		try {
			if (file.isFile()) {
				outFile(file, input);
			} else {
				if (!"/".equals(input)) {
					if (zipOutput == null) {
						new File(outputPath + input).mkdirs();
					} else {
						// The entry name drops the leading "/" and keeps the trailing "/", which
						// is how a zip marks a directory entry.
						zipOutput.putNextEntry(new ZipEntry(input.substring(1)));
					}
				}
				File[] files = file.listFiles();
				if (files == null) {
					return null;
				}
				for (File _file : files) {
					if (_file.getName().startsWith(".")) {
						continue;
					}
					String message;
					if (_file.isFile()) {
						message = scan(input + _file.getName());
					} else {

						message = scan(input + _file.getName() + "/");

					}
					if (message != null) {
						return message;
					}
				}
			}
		} catch (IOException e) {
			logger.error("处理文件失败：" + file.getAbsolutePath(), e);
			return "处理文件失败：" + file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * In folder mode the original and "<path>.sign" are written as separate files. In zip mode
	 * they become consecutive entries, and zipOutput is left open for the next entry.
	 */
	private void outFile(File file, String path) throws IOException {
		// 当前正在处理的文件
		statusJLabel.setText("正在处理..." + file.getName());
		File out;
		if (zipOutput == null) {
			out = createNewFile(outputPath + path);
			InputStream fileIn = new FileInputStream(file);
			OutputStream fileOut;
			try {
				// The input stream is closed here because copy has not yet taken charge of it.
				fileOut = new FileOutputStream(out);
			} catch (IOException e) {
				fileIn.close();
				throw e;
			}
			copy(fileIn, fileOut, true);
			if (needSign(file)) {
				out = createNewFile(outputPath + path + ".sign");
				copy(tool.sign(file), new FileOutputStream(out), true);
				signCount++;
			}
		} else {
			zipOutput.putNextEntry(new ZipEntry(path.substring(1)));
			copy(new FileInputStream(file), zipOutput, false);
			if (needSign(file)) {
				zipOutput.putNextEntry(new ZipEntry(path.substring(1) + ".sign"));
				copy(tool.sign(file), zipOutput, false);
				signCount++;
			}
		}

	}

	/**
	 * Only the first matching folder decides, and the extension check ignores case. For example,
	 * ".../WEB-INF/lib/a.JAR" is signed, while a .jsp under WEB-INF/classes is not.
	 */
	private boolean needSign(File file) {
		String abspath = file.getAbsolutePath().replace('\\', '/');
		for (String dir : signFileDirs) {
			if (abspath.startsWith(webContentPath + dir)) {
				for (String extName : signFileExtNames) {
					if (abspath.toLowerCase().endsWith(extName)) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * The input stream is always closed, and the output only when closeOut is true. Close errors
	 * are logged, so only a read or write failure reaches the caller.
	 */
	private void copy(InputStream in, OutputStream out, boolean closeOut) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (closeOut) {
				try {
					out.close();
				} catch (Exception e) {
					logger.error(e);
				}
			}
			try {
				in.close();
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Creates parent folders and an empty file when the file is absent. An existing file is reused
	 * and then overwritten by the FileOutputStream opened on it.
	 */
	private File createNewFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Element 0 is the Boolean error flag and element 1 is the message text.
	 */
	private List showMessage(String message, boolean error) {
		List rtn = new ArrayList();
		rtn.add(error);
		rtn.add(message);
		return rtn;
	}

	/**
	 * A null color falls back to cyan. Exceptions are swallowed, for example when no label has
	 * been set.
	 */
	void updateStatusJLabel(String msg, Color color) {
		try {
			if (StringUtil.isNotNull(msg)) {
				statusJLabel.setText(msg);
			} else {
				statusJLabel.setText("");
			}
			if (color == null) {
				statusJLabel.setForeground(Color.CYAN);
			} else {
				statusJLabel.setForeground(color);
			}
		} catch (Exception ex) {
		}

	}

	void updateStatusJLabel(String msg) {
		updateStatusJLabel(msg, null);
	}
}
