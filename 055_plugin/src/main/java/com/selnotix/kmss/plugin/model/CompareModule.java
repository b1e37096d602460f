/*
 * Builds, for one module, a map from project-relative path to CompareFile. The map merges three
 * kinds of hashes: the source package's md5.txt, the target project's recorded md5.txt (old source
 * and old target hashes), and hashes computed from files now present in the target. The
 * constructor does all loading. refresh then tallies counts, fills the show list and picks a
 * RESULT_ code, and doAction runs each file's own action and rewrites the target md5.txt. The
 * module named cdp#patch takes a separate path in both steps: its files come from patch records
 * and are grouped by the module each patch names.
 */
package com.selnotix.kmss.plugin.model;

import com.intellij.openapi.project.Project;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.plugin.util.ResourceContant;
import com.selnotix.kmss.plugin.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 模块比较类
 *
 */
public class CompareModule implements ResourceContant {
    private static final Logger logger = LogManager.getLogger(CompareModule.class);
	/**
	 * 比较结果值 无需处理
	 */
	protected static final int RESULT_NOCHANGE = 0;
	/**
	 * 比较结果值 需更新版本
	 */
	protected static final int RESULT_VERSION_CHANGED = 1;
	/**
	 * 比较结果值 需更新文件
	 */
	protected static final int RESULT_FILE_CHANGED = 2;
	/**
	 * 比较结果值 目标中不存在该模块，需新增
	 */
	protected static final int RESULT_ADD = 3;
	/**
	 * 比较结果值描述
	 */
	protected static final String[] RESULT_MESSAGE = { "无需处理的模块：",
			"需更新版本的模块：", "需更新文件的模块：", "新增模块：" };

	// 允许存在目标项目，其它非KMS目录
	private static List<String> acceptOtherFolderPaths = new ArrayList<String>();
	static {
		// Used by checkFileInCore as basePath values. A folder directly inside one of these paths
		// stays in the core scan only when some path already in fileMap lies under it.
		acceptOtherFolderPaths.add("src");
		acceptOtherFolderPaths.add("src/com");
		acceptOtherFolderPaths.add("src/com/selnotix");
		acceptOtherFolderPaths.add("src/com/selnotix/kmss");
		acceptOtherFolderPaths.add("src/com/selnotix/kmss/sys");
		acceptOtherFolderPaths.add("WebContent");
		acceptOtherFolderPaths.add("WebContent/sys");
		acceptOtherFolderPaths.add("WebContent/WEB-INF/KmssConfig");
		acceptOtherFolderPaths.add("WebContent/WEB-INF/KmssConfig/sys");
	}

	/**
	 * 模块显示名称（取自description.xml的module-name）
	 */
	private String title;

	public String getTitle() {
		return title;
	}

	/**
	 * Set to the module name by the constructor and never changed afterwards in this class.
	 */
	private String key;

	public String getKey() {
		return key;
	}

	/**
	 * 获取升级到的版本
	 */
	private String newVersion;

	public String getNewVersion() {
		return newVersion;
	}

	/**
	 * 是否选中，是否允许进行升级
	 */
	private boolean isSelected; // 是否处理该模块

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public static int getResultNochange() {
		return RESULT_NOCHANGE;
	}

	/**
	 * 文件数量
	 */
	private long count = 0;

	public long getCount() {
		return count;
	}

	/**
	 * 冲突文件数量
	 */
	private long conflict = 0;

	public long getConflict() {
		return conflict;
	}

	/**
	 * 需显示升级的文件数量
	 */
	private long modified = 0;

	public long getModified() {
		return modified;
	}

	/**
	 * 是否“核心”模块
	 */
	private boolean isCore;

	// 模块名称
	private String name;

	/**
	 * 获取模块名称
	 *
	 * @return
	 */
	public String getName() {
		return name;
	}

	// 源码路径
	private String sourcePath;

	/**
	 * 获取源码路径
	 *
	 * @return
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	// 目标路径
	private String targetPath;

	/**
	 * 获取目标路径
	 *
	 * @return
	 */
	public String getTargetPath() {
		return targetPath;
	}

	// 目标不存在“{0}/version/md5.txt”
	private boolean missTargetMd5 = false;

	// 比较结果
	private int result;
	/**
	 * Meaningful only after refresh has run. Before that it holds the int default 0, which reads
	 * as RESULT_NOCHANGE.
	 */
	public int getResult() {
		return result;
	}


	// 源码是否存在version/temp.txt
	private boolean tempVersion = false;

	/**
	 * 是否为临时版本
	 *
	 * @return
	 */
	protected boolean isTempVersion() {
		return tempVersion;
	}

	// 文件列表，key:相对路径
	private Map<String, CompareFile> fileMap = new HashMap<String, CompareFile>();
	/**
	 * Returns the field itself, so entries added through it are seen by refresh and doAction.
	 */
	public Map<String, CompareFile> getFileMap() {
		return fileMap;
	}

	// 需升级的文件列表
	private List<CompareFile> fileForShowList = new ArrayList<CompareFile>();
	public List<CompareFile> getFileForShowList() {
		return fileForShowList;
	}

	/**
	 * 目标项目
	 */
	private Project targetProject;

	protected Project getTargetProject() {
		return targetProject;
	}

	// 目标路径下记录在案的模块扩展jar包
	private List<String> externalJarsName = new ArrayList<String>();

	protected List<String> getExternalJarsName() {
		return externalJarsName;
	}

	/**
	 * Throws when the source md5.txt is missing, because loadMd5File opens it with
	 * FileInputStream.
	 */
	protected CompareModule(
			String name,
			String sourcePath,
			Project targetProject,
			CdpPatchContext patchContext
	) throws Exception {
		this.name = name;
		key = name;
		this.sourcePath = sourcePath;
		this.targetProject = targetProject;
		targetPath = targetProject.getBasePath();
		isCore = "core".equals(name);
		// Patch files go in first so the loaders below reuse those same CompareFile objects
		// through getCompareFile. In the regular path the extra-jar list must exist before the
		// core scan filters on it. The source md5 must also be loaded before the target scan,
		// which checks fileMap keys.
		fileMap.putAll(patchContext.getPatchFileMap(this));
		if (isCdpPatchModule()) {
			loadMd5FromFile4Cdp();
			loadMd5FromProject4Cdp();
		} else {
			setAllExternalJarByProject(targetProject.getBasePath() + "/" + "WebContent/WEB-INF/lib");
			loadMd5FromSource();
			loadMd5FromTarget();
		}
		// isSelected becomes true only when at least one file was found; with an empty map it
		// keeps its default false.
		if (null != fileMap && !fileMap.isEmpty()) {
			if (fileMap.size() > 0) {
				isSelected = true;
			} else {
				isSelected = false;
			}
		}
	}

	/**
	 * 在目录下搜索“[目录]/WebContent/WEB-INF/KmssConfig{0}/version/md5.txt”文件，逐级向上查找
	 *
	 * @param basePath
	 * @param relationPath
	 * @return
	 */
	public File searchMd5File(String basePath, String relationPath) {
		// Example: relationPath /km/doc tries KmssConfig/km/doc/version/md5.txt, then
		// KmssConfig/km/version/md5.txt, then KmssConfig/version/md5.txt.
		String path = basePath + "/" + "WebContent/WEB-INF/KmssConfig"
				+ relationPath + "/version/md5.txt";
		File file = new File(path);
		if (file.exists()) {
			return file;
		}
		// Recursion stops once relationPath has no slash left, so after trying the empty
		// relationPath the method returns null.
		int i = relationPath.lastIndexOf('/');
		if (i == -1) {
			return null;
		}
		return searchMd5File(basePath, relationPath.substring(0, i));
	}

	private List<String> allExternalJar = new ArrayList<>();

	public List<String> getAllExternalJar() {
		return allExternalJar;
	}

	private List<CompareFile> deleteFiles = new ArrayList<>();

	/**
	 * 获取删除的文件列表
	 *
	 * @return
	 */
	public List<CompareFile> getDeleteFiles() {
		return deleteFiles;
	}

	/**
	 * 获取项目配置目录下外部jar包
	 */
	public void setAllExternalJarByProject(String basePath) throws Exception {
		File projectConfig = new File(basePath);
		if (projectConfig.exists()) {
			File[] projectConfigs = projectConfig.listFiles();
			long pcLen = projectConfigs.length;
			for (int i = 0; i < pcLen; i++) {
				String jarName = projectConfigs[i].getName();
				// Example: module km/doc gives prefix kmss_km_doc. Then kmss_km_doc_ext.jar is
				// collected, while kmss_km_doc.jar itself is not, since its length is not greater
				// than prefix plus .jar.
				String externalJarName = "kmss_" + getName().replace("/", "_");
				if (jarName.startsWith(externalJarName) && jarName.length() > (externalJarName + ".jar").length()) {
					allExternalJar.add(projectConfigs[i].getName());
				}
			}
		}
	}

	/**
	 * 根据MD5文件获取模块补丁所关联的jar
	 */
	public List<String> getExternalJarByMd5File(File md5File) throws Exception {
		// Reads path=hash lines, skipping blank lines and lines without '=', and collects file
		// names of entries under WebContent/WEB-INF/lib.
		List<String> externalJar = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(md5File), "UTF-8"));
		try {
		String s = reader.readLine();
		while (s != null) {
			s = s.trim();
			if (s.length() == 0) {
				s = reader.readLine();
				continue;
			}
			int j = s.indexOf("=");
			if (j == -1) {
				s = reader.readLine();
				continue;
			}
			String filePath = s.substring(0, j);
			if (filePath.startsWith("WebContent/WEB-INF/lib")) {
				String jarName = filePath.substring((filePath.lastIndexOf("/") + 1));
				if (!("WebContent/WEB-INF/lib" + jarName).equals(filePath)) {
					externalJar.add(jarName);
				}
			}
			s = reader.readLine();
		}
		} finally {
			reader.close();
		}
		return externalJar;
	}

	/**
	 * 加载源码“version”目录下的md5.txt文件并保存到模块列表中<br>
	 *
	 * @throws Exception
	 */
	private void loadMd5FromSource() throws Exception {
		String path;
		// Core keeps its version folder under the source's own KmssConfig; other modules use
		// config/{name}, e.g. config/km/doc/version.
		if (isCore) {
			path = "/WebContent/WEB-INF/KmssConfig";
		} else {
			path = "/config/" + name;
		}
		File file = new File(sourcePath + path + "/version/temp.txt");
		tempVersion = file.exists();
		file = new File(sourcePath + path + "/version/md5.txt");
		loadMd5File(file, true);

		// 源码比较加载模块信息
		File descriptionFile = new File(sourcePath + path + "/version/description.xml");
		// The source description.xml supplies the title and newVersion shown for this module.
		if (descriptionFile.exists()) {
			loadInfoFromTarget(descriptionFile);
		}
	}

	/**
	 * 加载目标路径的MD5文件，并对比目标路径下对应的源码路径的文件，如jar<br>
	 *
	 * @throws Exception
	 */
	private void loadMd5FromTarget() throws Exception {
		// 目标文件所有内容md5保存
		// 格式：{文件路径}=源码,目标<br>
		// 相对于项目根目录
		File file = new File(targetPath + "/"
				+ "WebContent/WEB-INF/KmssConfig" + (isCore ? "" : "/" + name)
				+ "/version/md5.txt");
		// Without a target md5.txt the module counts as new only if the scans below also find no
		// target file (see refresh).
		if (file.exists()) {
			loadMd5File(file, false);
			missTargetMd5 = false;
		} else {
			// 目标不存在“{0}/version/md5.txt”
			missTargetMd5 = true;
		}

		// Core scans all of src and WebContent, filtered by checkFileInCore; other modules scan
		// only their own four folders.
		if (isCore) {
			loadNewTargetMd5("src");
			loadNewTargetMd5("WebContent");
		} else {
			loadNewTargetMd5("src/com/selnotix/kmss/" + name);
			loadNewTargetMd5("WebContent/" + name);
			loadNewTargetMd5("WebContent/WEB-INF/KmssConfig/" + name);
			// Must follow loadMd5File: the lib scan hashes only the jar names that the target
			// md5.txt put into externalJarsName.
			loadNewTargetMd5("WebContent/WEB-INF/lib/" + name);
		}
		// 加载模块补丁关联的jar
		String jarPath = "WebContent/WEB-INF/lib/kmss_"
				+ name.replace('/', '_') + ".jar";
		String filePath = targetPath + "/" + jarPath;
		file = new File(filePath);
		if (file.exists()) {
			CompareFile compareFile = getCompareFile(jarPath);
			compareFile.setNewTargetMd5(MD5Util.getMD5String(file));
		}
	}

	/**
	 * 从description.xml中加载模块信息
	 *
	 * @param descriptionFile
	 * @throws Exception
	 */
	private void loadInfoFromTarget(File descriptionFile) throws Exception {
		if (descriptionFile.exists()) {
			Document doc = null;
			InputStream inputStream = null;
			try {
				inputStream = new BufferedInputStream(new FileInputStream(descriptionFile));
				doc = new SAXReader().read(inputStream);
			} catch (Exception e) {
				logger.error("加载XML失败！",e);
				throw new RuntimeException("加载XML失败！",e);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			Element root = doc.getRootElement();
			// A root not named description leaves title and newVersion unset without error.
			if ((root == null) || !"description".equals(root.getName())) {
				// 未找到根元素：description
			} else {
				Element moduleElm = root.element("module");
				// 模块名称
				Element moduleNameElm = moduleElm.element("module-name");
				if (null != moduleNameElm) {
					title = moduleNameElm.getTextTrim();
				}
				// 基线版本
				Element baselineElm = moduleElm.element("baseline");
				if (null != baselineElm) {
					// Example: baseline 2.0 with serial-num 7 gives newVersion 2.0.7; without
					// serial-num it stays 2.0.
					newVersion = baselineElm.getTextTrim();
					// 序号
					Element serialNum = moduleElm.element("serial-num");
					if (null != serialNum) {
						newVersion = newVersion + "." + serialNum.getTextTrim();
					}
				}
			}
		}
	}

	private void getVersion(File file) {
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Counters and the show list are reset first, so repeated calls give the same totals.
		fileForShowList.clear();
		modified = 0;
		conflict = 0;
		count = 0;
		boolean needUpdateFile = false;
		boolean needUpdateVersion = false;
		boolean isCreate = true;
		Collection<CompareFile> files = fileMap.values();
		count = files.size();
		for (CompareFile file : files) {
			file.refresh();
			// The value 3 here is CompareFile's own result code, counted as a conflict; it is not
			// this class's RESULT_ADD.
			if (file.getResult() == 3) {
				conflict++;
			}
			if (file.isShow()) {
				fileForShowList.add(file);
				modified++;
			}
			if (file.isNeedUpdateFile()) {
				needUpdateFile = true;
			}
			if (file.isNeedUpdateVersion()) {
				needUpdateVersion = true;
			}
			// isCreate stays true only while no file has a hash taken from the target project.
			if (file.getNewTargetMd5().length() > 0) {
				isCreate = false;
			}
		}
		// Checked in priority order. A module absent from the target (no md5.txt and no target
		// file) is RESULT_ADD with an empty show list. Otherwise any file needing an update gives
		// RESULT_FILE_CHANGED, then any version change gives RESULT_VERSION_CHANGED. E.g. one
		// changed jsp plus one changed version file yields RESULT_FILE_CHANGED.
		if (isCreate && missTargetMd5) {
			fileForShowList.clear();
			result = RESULT_ADD;
		} else if (needUpdateFile) {
			result = RESULT_FILE_CHANGED;
		} else if (needUpdateVersion) {
			result = RESULT_VERSION_CHANGED;
		} else {
			result = RESULT_NOCHANGE;
		}
	}

	/**
	 * Each non-blank line is path=value, keyed by the text before the first '='; lines without '='
	 * are ignored. With readSource the value is the new source hash; otherwise it is
	 * oldSource,oldTarget.
	 */
	private void loadMd5File(File file, boolean readSource) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		try {
			String s = reader.readLine();
			while (s != null) {
				s = s.trim();
				if (s.length() == 0) {
					s = reader.readLine();
					continue;
				}
				int i = s.indexOf("=");
				if (i == -1) {
					s = reader.readLine();
					continue;
				}
				String filePath = s.substring(0, i);
				String md5String = s.substring(i + 1);
				CompareFile compareFile = getCompareFile(filePath);
				if (readSource) {
					String sourceFullPath;
					if (isCore) {
						// 核心包需额外处理kmss_core.jar
						if (filePath.equals("WebContent/WEB-INF/lib/kmss_core.jar")) {
							sourceFullPath = sourcePath + "/jar/kmss_core.jar";
						} else {
							sourceFullPath = sourcePath + "/" + filePath;
						}
					} else {
						sourceFullPath = sourcePath + "/"
								+ ResourceUtil.projectPath2ComponentPath(filePath);
					}
					// A file bound to a CDP patch keeps its own source path, so the comparison
					// below skips the recorded hash unless the patch points at this same path.
					if (null == compareFile.getCdpPatch()) {
						compareFile.setSourceFullPath(sourceFullPath);
					}
					// Version files are hashed from the source file on disk instead of taking the
					// recorded value.
					if (compareFile.isVersionFile()) {
						compareFile.setNewSourceMd5(MD5Util.getMD5String(new File(
								compareFile.getSourceFullPath())));
					} else {
						if (sourceFullPath.equals(compareFile.getSourceFullPath())) {
							compareFile.setNewSourceMd5(md5String);
						}
					}
				} else {
					// Example: abc,def sets old source abc and old target def; a value with no
					// comma is used for both.
					int j = md5String.indexOf(',');
					if (j == -1) {
						compareFile.setOldSourceMd5(md5String);// 可能不准
						compareFile.setOldTargetMd5(md5String);// 可能不准
					} else {
						compareFile.setOldSourceMd5(md5String.substring(0, j));
						compareFile.setOldTargetMd5(md5String.substring(j + 1));
					}
					// Example: WebContent/WEB-INF/lib/kmss_km_doc.jar records kmss_km_doc.jar,
					// which later lets the lib scan hash that jar.
					if (filePath.startsWith("WebContent/WEB-INF/lib")) {
						// 记录取得的目标项目存在的jar
						String jarName = filePath.substring("WebContent/WEB-INF/lib/".length());
						externalJarsName.add(jarName);
					}
				}
				s = reader.readLine();
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * 通过相对路径获取文件，无则新建并加入文件列表
	 *
	 * @param filePath
	 * @return
	 */
	private CompareFile getCompareFile(String filePath) {
		// Every loader goes through here, so all hashes for one path land on a single CompareFile.
		if (fileMap.containsKey(filePath)) {
			return fileMap.get(filePath);
		}
		CompareFile rtnVal = new CompareFile(this);
		rtnVal.setTargetPath(filePath);
		fileMap.put(filePath, rtnVal);
		return rtnVal;
	}

	/**
	 * 获取文件的新目标文件MD5
	 *
	 * @param basePath
	 *            相对路径
	 */
	private void loadNewTargetMd5(String basePath) throws Exception {
		String path = targetPath;
		// An empty basePath scans the project root itself.
		if (StringUtil.isNotNull(basePath)) {
			path = path + "/" + basePath;
		}
		File folder = new File(path);
		// Lib paths proceed even when that exact folder is missing, because the recursive overload
		// replaces them with the lib folder itself.
		if ((folder.exists() && folder.isDirectory()) || basePath.startsWith("WebContent/WEB-INF/lib")) {
			loadNewTargetMd5(folder, basePath);
		}
	}

	/**
	 * 获取文件夹下所有文件的MD5值（递归方法）
	 *
	 * @param folder
	 * @param basePath
	 */
	private void loadNewTargetMd5(File folder, String basePath) throws Exception {
		boolean isJar = false;
		// Example: basePath WebContent/WEB-INF/lib/km/doc becomes WebContent/WEB-INF/lib, and
		// folder is cut back to the matching lib directory using the platform separator. The bare
		// lib path is not treated this way.
		if (null != basePath && basePath.startsWith("WebContent/WEB-INF/lib") && basePath.length() > "WebContent/WEB-INF/lib".length()) {
			isJar = true;
			String folderPath = folder.getAbsolutePath();
			String PathLib = "WebContent/WEB-INF/lib".replace("/", File.separator);
			folder = new File(folderPath.substring(0, (folderPath.indexOf(PathLib) + PathLib.length())));
			basePath = basePath.substring(0, (basePath.indexOf("WebContent/WEB-INF/lib") + "WebContent/WEB-INF/lib".length()));
		}
		File[] files = folder.listFiles();
		if (isJar) {
			// Loops over recorded names, so a jar not listed in the target md5.txt is never hashed
			// here. Each listed name is matched against every entry of the lib folder.
			for (String jarName : externalJarsName) {
				for (File file : files) {
					String fileName = file.getName();
					if (jarName.equals(fileName) && !fileName.startsWith(".")
							&& !fileName.equals("md5.txt")) {
						String filePath = StringUtil.isNull(basePath) ? fileName :
								basePath + "/" + fileName;
						if (file.isDirectory()) {
							loadNewTargetMd5(file, filePath);
						} else {
							filePath = basePath + "/" + fileName;
							CompareFile compareFile = getCompareFile(filePath);
							compareFile.setNewTargetMd5(MD5Util.getMD5String(file));
						}
					}
				}
			}
		} else {
			for (File file : files) {
				String fileName = file.getName();
				// Dot files and md5.txt are skipped everywhere. For core, each entry must also
				// pass checkFileInCore; other modules take every entry of their own folders.
				if (!fileName.startsWith(".") && !fileName.equals("md5.txt")
						&& (!isCore || checkFileInCore(file, basePath))) {
					String filePath = StringUtil.isNull(basePath) ? fileName : basePath + "/" + fileName;
					if (file.isDirectory()) {
						loadNewTargetMd5(file, filePath);
					} else {
						CompareFile compareFile = getCompareFile(filePath);
						compareFile.setNewTargetMd5(MD5Util.getMD5String(file));
					}
				}
			}
		}
	}

	/**
	 * 判断文件是否可以放在“core”包，系统目录、jar等都不属于核心包的文件<br>
	 * true：属于核心包文件，false：不属于核心包文件
	 *
	 * @param file
	 * @param basePath
	 * @return
	 */
	private boolean checkFileInCore(File file, String basePath) {
		String fileName = file.getName();
		// An entry named like one of the module's extra jars from setAllExternalJarByProject is
		// excluded, whatever folder it is in.
		for (String jar : allExternalJar) {
			if (fileName.equals(jar)) {
				return false;
			}
		}
		if (file.isDirectory()) {
			String filePath = basePath + "/" + fileName;
			// The classes folder is excluded. A folder directly inside an accepted path counts
			// only if some fileMap path lies under it: e.g. km under src/com/selnotix/kmss needs a
			// key starting src/com/selnotix/kmss/km/. Any other folder counts.
			if (filePath.equals("WebContent/WEB-INF/classes")) {
				return false;
			} else if (acceptOtherFolderPaths.contains(basePath)) {
				filePath += "/";
				Iterator<String> paths = fileMap.keySet().iterator();
				while (paths.hasNext()) {
					String path = paths.next();
					// 如果目标项目中有该文件，也判定为需要升级的文件
					if (path.startsWith(filePath)) {
						return true;
					}
				}
				return false;
			}
		} else {
			// 根目录下的文件
			if (StringUtil.isNull(basePath)) {
				return false;
			}
			// WEB-INF/lib目录下除kmss_core.jar外的模块jar
			if (basePath.equals("WebContent/WEB-INF/lib")
					&& fileName.startsWith("kmss_") && fileName.endsWith(".jar")
					&& !fileName.equals("kmss_core.jar")) {
				return false;
			}
		}
		// Everything not excluded above belongs to core.
		return true;
	}

	/**
	 * 执行该模块的更新
	 *
	 */
	protected boolean doAction(JLabel statusJLabel) throws Exception {
		// 补丁模块方式
		if (isCdpPatchModule()) {
			// The patch module updates the md5.txt of several modules instead of one, so it takes
			// its own path.
			return doActionForCdpPatch();
		}
		boolean result = false;
		StringBuffer md5 = new StringBuffer();
		List<CompareFile> files = new ArrayList<CompareFile>(fileMap.values());
		// Files are processed in the order CompareFileSorter(1) gives, and the label shows each
		// path as it goes.
		Collections.sort(files, new CompareFileSorter(1));
		for (CompareFile file : files) {
			if (file.doAction()) {
				result = true;
			}
			statusJLabel.setText("正在更新:" + file.getTargetPath());
			// 有原md5记录的文件写入md5.txt
			if (!file.getOldSourceMd5().equals("")
					|| !file.getOldTargetMd5().equals("")) {
				// Every file with a recorded old hash is written, acted on or not, using hashes
				// read after its doAction. E.g. a.jsp with old hashes x and y becomes the line
				// a.jsp=x,y.
				md5.append(file.getTargetPath()).append('=')
					.append(file.getOldSourceMd5()).append(',')
					.append(file.getOldTargetMd5()).append("\r\n");
			}
			if (file.isDelete()) {
				deleteFiles.add(file);
			}
		}
		// Written only if at least one file reported a change; otherwise the existing md5.txt
		// stays untouched.
		if (result) {
			File file = new File(targetPath + "/" + "WebContent/WEB-INF/KmssConfig"
					+ (isCore ? "" : "/" + name) + "/version/md5.txt");
			if (!file.exists()) {
				// 自动创建目录
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so the rebuilt text replaces its whole previous
			// content.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				statusJLabel.setText("正在更新:" + file.getPath());
				fos.write(md5.toString().getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		}
		return result;
	}

	// ==================================================================通过补丁md5方式升级

	// CDP补丁模块
	private boolean isCdpPatchModule() {
		// Only this exact name selects the patch path, both in the constructor and in doAction.
		return name.equals("cdp#patch");
	}

	private void loadMd5FromFile4Cdp() throws Exception {
		// Each patch module's target md5.txt is read once, and modules without one are skipped.
		// Only lines whose path belongs to that module's patch files set old hashes.
		Map<String, Map<String, CompareFile>> patchs = groupPatchByModule();
		for (Map.Entry<String, Map<String, CompareFile>> entry : patchs.entrySet()) {
			String module = entry.getKey();
			Map<String, CompareFile> compareFiles = entry.getValue();
			File file = new File(targetPath + "/" + "WebContent/WEB-INF/KmssConfig"
					+ ("core".equals(module) ? "" : "/" + module) + "/version/md5.txt");
			if (!file.exists()) {
				continue;
			}
			// 目标文件所有内容md5保存格式：{文件路径}=源码,目标，路径相对于项目根目录
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			try {
				String s = reader.readLine();
				while (s != null) {
					s = s.trim();
					if (s.length() == 0) {
						s = reader.readLine();
						continue;
					}
					int i = s.indexOf("=");
					if (i == -1) {
						s = reader.readLine();
						continue;
					}
					CompareFile compareFile = compareFiles.get(s.substring(0, i));
					if (null == compareFile) {
						s = reader.readLine();
						continue;
					}
					String md5String = s.substring(i + 1);
					int j = md5String.indexOf(',');
					if (j == -1) {
						compareFile.setOldSourceMd5(md5String);// 可能不准
						compareFile.setOldTargetMd5(md5String);// 可能不准
					} else {
						compareFile.setOldSourceMd5(md5String.substring(0, j));
						compareFile.setOldTargetMd5(md5String.substring(j + 1));
					}
					s = reader.readLine();
				}
			} finally {
				reader.close();
			}
		}
	}

	private void loadMd5FromProject4Cdp() throws IOException {
		// Hashes each patch file found at its path in the target; files absent from the target get
		// no new target hash here.
		for (CompareFile compareFile : fileMap.values()) {
			compareFile.getTargetPath();
			File file = new File(targetPath + "/" + compareFile.getTargetPath());
			if (file.exists()) {
				compareFile.setNewTargetMd5(MD5Util.getMD5String(file));
			}
		}
	}

	/**
	 * Groups files by the module named in each file's patch. Files without a patch are left out,
	 * so both CDP steps ignore them.
	 */
	private Map<String, Map<String, CompareFile>> groupPatchByModule() {
		Map<String, Map<String, CompareFile>> result = new HashMap<String, Map<String, CompareFile>>();
		for (Map.Entry<String, CompareFile> entry : fileMap.entrySet()) {
			CdpPatchContext.CdpPatch patch = entry.getValue().getCdpPatch();
			if (null == patch) {
				continue;
			}
			Map<String, CompareFile> map = result.get(patch.module);
			if (null == map) {
				map = new HashMap<String, CompareFile>();
				result.put(patch.module, map);
			}
			map.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	private boolean doActionForCdpPatch() throws Exception {
		boolean result = false;
		Map<String, Map<String, CompareFile>> patchs = groupPatchByModule();
		for (Map.Entry<String, Map<String, CompareFile>> entry : patchs.entrySet()) {
			// Only files whose doAction reports a change get entries, valued oldSource,oldTarget
			// as read after the action.
			Map<String, String> md5Map = new HashMap<String, String>();
			for(CompareFile file : entry.getValue().values()) {
				if (file.doAction()) {
					result = true;
					// 写入md5文件
					md5Map.put(file.getTargetPath(), file.getOldSourceMd5()
							+ "," + file.getOldTargetMd5());
					if (file.isDelete()) {
						deleteFiles.add(file);
					}
				}
			}
			if (md5Map.size() > 0) {
				// 更新md5文件
				String module = entry.getKey();
				File file = new File(targetPath + "/" + "WebContent/WEB-INF/KmssConfig"
						+ ("core".equals(module) ? "" : "/" + module) + "/version/md5.txt");
				// Created empty when missing so the merge below can read it.
				if (!file.exists()) {
					// 自动创建目录
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file), "UTF-8"));
				try {
					String s = reader.readLine();
					while (s != null) {
						s = s.trim();
						if (s.length() == 0) {
							s = reader.readLine();
							continue;
						}
						int i = s.indexOf("=");
						if (i == -1) {
							s = reader.readLine();
							continue;
						}
						String filePath = s.substring(0, i);
						// Existing lines are kept unless an acted file already supplied that path,
						// so the new hashes take precedence.
						if (!md5Map.containsKey(filePath)) {
							md5Map.put(filePath, s.substring(i + 1));
						}
						s = reader.readLine();
					}
				} finally {
					reader.close();
				}
				List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
						md5Map.entrySet());
				// Sorted by path ignoring case, so the rewritten file has a stable order.
				Collections.sort(list,
						new Comparator<Map.Entry<String, String>>() {
							// 升序排序
							@Override
							public int compare(Map.Entry<String, String> e1,
											   Map.Entry<String, String> e2) {
								return e1.getKey().compareToIgnoreCase(e2.getKey());
							}
						});
				StringBuffer md5 = new StringBuffer();
				for (Map.Entry<String, String> mEntry : list) {
					// A value of just a comma means both old hashes are empty, and such entries
					// are left out of the rewritten file.
					if (!",".equals(mEntry.getValue())) {
						md5.append(mEntry.getKey()).append("=")
								.append(mEntry.getValue()).append("\r\n");
					}
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(md5.toString().getBytes("UTF-8"));
				} finally {
					fos.close();
				}
			}
		}
		return result;
	}

}
