/*
 * Collects working-copy changes from a Git repository and turns them into "/"-prefixed relative
 * paths, either through JGit or by running `git diff --name-status` in a shell. It also reads the
 * current branch from the files under `.git` and compares two version strings by the eight-digit
 * date that follows ".v". The jar checker works recursively: `checkModules` walks a directory
 * tree, and for each jar it compares a module name derived from the file name
 * (`getModulename_FromPath`) with one derived from the jar's entries (`getMkModuleName`). It
 * reports the first jar where the two differ. The alias map built in `main` is read by both: its
 * values are matched against file names and its keys against jar entry names.
 */
package com.selnotix.kmss.plugin.util;

import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JLabel;

import org.eclipse.jgit.api.DiffCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class test {
	
	/**
	 * Gives null both for input that `StringUtil.isNull` rejects and for text that cannot be
	 * parsed. A new formatter is created per call because `SimpleDateFormat` keeps mutable state
	 * and cannot be shared across threads.
	 */
	public static Date convertStringToDate(String strDate) {
		if (StringUtil.isNull(strDate)) {
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			return df.parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Opens the repository at baseDir/.git and runs a JGit diff with no trees set, which compares
	 * the working tree with the index. The result is null if any step throws; the repository is
	 * closed in the finally block either way.
	 */
	public static ArrayList<String> gitDiff(String baseDir, String path, JLabel statusJLabel) {
		Git git = null;
		try{
			ArrayList<String> rtn = new ArrayList();
			git = Git.open(new File(baseDir+"/.git"));
			DiffCommand diff = git.diff();
			if (StringUtil.isNotNull(path)) {
				diff.setPathFilter(PathFilter.create(path));
			}
			diff.setShowNameAndStatusOnly(true);//加上这个方法让输出只输出简要信息。

			List<DiffEntry> diffEntries = diff.call();
			for (DiffEntry entry : diffEntries) {
				// Drops macOS folder metadata and anything under the compiled-classes folder, so
				// only source changes are reported.
				if(StringUtil.isNull(entry.toString())||entry.toString().contains(".DS_Store")||entry.toString().contains("WebContent/WEB-INF/classes")){
					continue;
				}
				// Turns `DiffEntry.toString()` output into a path, so "DiffEntry[MODIFY
				// src/A.java]" becomes "/src/A.java". Only the MODIFY, ADD and DELETE prefixes are
				// stripped.
				String l = entry.toString();
				l = l.replace("M\t", "");
				l = l.replace("DiffEntry[MODIFY ", "");
				l = l.replace("DiffEntry[ADD ", "");
				l = l.replace("DiffEntry[DELETE ", "");
				l = l.replace("]", "");
				l = "/"+l;
				rtn.add(l);
				System.out.println(entry.toString());
			}
			
			return rtn;
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (git != null) {
				git.close();
			}
		}
		return null;
	}
	
	/**
	 * Produces the same kind of list as `gitDiff`, but by shelling out through `RunExecUtil` with
	 * a 10000 limit. Any exception gives null.
	 */
	public static ArrayList<String> gitDiff_old(String baseDir, String path) {
		try{
			ArrayList<String> rtn = new ArrayList();
			Boolean isGradle = true;
			String diffCmd;
			if (StringUtil.isNotNull(path)) {
				diffCmd = "git diff --name-status \"" + path
						+ "\" ";
			} else {
				diffCmd = "git diff --name-status";
			}
			ArrayList<String> rtnTmp;
			// A "/" separator is taken to mean a Unix-like shell, where a single cd is enough.
			if (File.separator.contains("/")) {
				String cmdString = "cd \"" + baseDir + "\" && "
						+ diffCmd;
				RunExecUtil runEexc = new RunExecUtil();
				rtnTmp = runEexc.runExec(cmdString, 10000, false);
			} else {
				// `cd` in cmd.exe does not change drives, so the drive letter is switched to
				// first. A baseDir of "D:\work" gives `D: && cd "D:\work" && git diff
				// --name-status`.
				String driver = baseDir.split(":")[0] + ":";
				String cmdString = driver + " && cd \"" + baseDir
						+ "\" && " + diffCmd;
				RunExecUtil runEexc = new RunExecUtil();
				rtnTmp = runEexc.runExec("cmd.exe /c  " + cmdString, 10000,
						false);
			}
			if(!rtnTmp.isEmpty()){
				for (String entry : rtnTmp) {
					if(StringUtil.isNull(entry.toString())||entry.toString().contains(".DS_Store")||entry.toString().contains("WebContent/WEB-INF/classes")){
						continue;
					}
					//M	mk-aa-aa/src/com/aa/aaEventHandler.java
					entry = entry.replace("M\t", "");
					// Each replace removes every occurrence in the line, not only a leading
					// status. "A\tsrc/B.java" ends up as "/src/B.java".
					entry = entry.replace("A\t", "");
					entry = entry.replace("D\t", "");
					entry = entry.replace("DiffEntry[MODIFY ", "");
					entry = entry.replace("DiffEntry[ADD ", "");
					entry = entry.replace("DiffEntry[DELETE ", "");
					entry = entry.replace("]", "");
					entry = "/"+entry;
					rtn.add(entry.toString());
					System.out.println(entry.toString());
				}
			}
			return rtn;
			}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Returns true only when version0's date is strictly later than version1's; equal dates or an
	 * unparseable date give false. The eight characters after ".v" are read as yyyyMMdd. If ".v"
	 * is missing, indexOf gives -1, so reading starts at index 1. A string too short for eight
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public static boolean checkVersion(String version0,String version1){
		int i0 = version0.indexOf(".v")+2;
		int i1 = version1.indexOf(".v")+2;
		System.out.println("i0="+i0);
		System.out.println("i1="+i1);
		String date0 = version0.substring(i0, i0+8);
		String date1 = version1.substring(i1, i1+8);

		System.out.println("date0="+date0);
		System.out.println("date1="+date1);
		Date d0 = convertStringToDate(date0);
		Date d1 = convertStringToDate(date1);
		if(d0 != null && d1 != null && d0.after(d1)){
			System.out.println("return=true");
			return true;
		}else{
			return false;
		}
	}
	
	
	public static String getGitBranch(String baseDir) {

		String gitBranch = null;
		File gitFile = new File(baseDir + "/.git/HEAD");
		if (!gitFile.exists()) {
			return null;
		}
		String text = FileUtil.getFileText(baseDir + "/.git/HEAD", null);
		System.out.println("gitBranch :" + "/.git/HEAD..." + text);
		// A HEAD like "ref: refs/heads/dev" yields the text after "refs/heads/", "dev". A
		// detached HEAD holds only a hash with no slash, so the branch is read from FETCH_HEAD
		// instead.
		if (text.indexOf("/") > -1) {
			gitBranch = text.substring(text.indexOf("refs/heads/") > -1 ? text.indexOf("refs/heads/") + 11 : text.lastIndexOf("/") + 1, text.length());
		} else {
			// A FETCH_HEAD line reads like "<hash>\t\tbranch 'dev' of <remote>". The last "branch
			// '" is used, and 8 is that marker's length, so the text after it starts with "dev' of
			// ...".
			gitFile = new File(baseDir + "/.git/FETCH_HEAD");
			if (!gitFile.exists()) {
				return null;
			}
			text = FileUtil.getFileText(baseDir + "/.git/FETCH_HEAD", null);
			System.out.println("gitBranch :" + "/.git/FETCH_HEAD..." + text);
			if (text.indexOf("branch \'") > -1) {
				gitBranch = text.substring(text.lastIndexOf("branch \'") + 8, text.length());
				System.out.println("gitBranch0 =" + gitBranch);
				// Cuts at the closing quote, leaving just "dev".
				if(gitBranch.indexOf("\'") > -1 ){
					gitBranch = gitBranch.substring(0, gitBranch.indexOf("\'"));
				}
			}
		}
		// Covers both a HEAD with no usable text and a FETCH_HEAD with no "branch '" marker.
		if (StringUtil.isNull(gitBranch)) {
			return null;
		}
		// Line endings read from the file are removed so the branch name can be compared or
		// printed directly.
		if (gitBranch.contains("\r\n")) {
			gitBranch = gitBranch.replace("\r\n", "");
		}
		if (gitBranch.contains("\r")) {
			gitBranch = gitBranch.replace("\r", "");
		}
		System.out.println("gitBranch =" + gitBranch);
		return gitBranch;

	}
	/**
	 * Ignores all its arguments and always returns false.
	 */
	public boolean sendToOther(String fdContractNo,String fdLimitDate,String downloadUrl){
		return false;
	}

	
	
	//根据jar文件获取所在模块名称
	private static String getMkModuleName(File file,Map<String,String> mkModuleNameAlas) {
		// Returns "" for directories, for non-jar files and when any exception is caught. The
		// `finally` block closes the jar whenever it was opened.
		JarFile localJarFile = null;
		try{
			if (file.isDirectory()) {
			} else {
				if (!file.getName().endsWith(".jar")) {
					return "";
				}
				try {
					localJarFile = new JarFile(file);
				} catch (IOException e) {
					System.out.println("读取jar文件出错："+file.getName());
				    System.out.println("读取jar文件出错："+file.getName());
					e.printStackTrace();
				}
				
				// Scans the alias values first; if the jar's file name contains one, that value is
				// returned at once and the entries are never read.
				Iterator iterator = mkModuleNameAlas.keySet().iterator();
				String key;
				do{
					if (!iterator.hasNext()){
						//如果执行到这儿都没有进行根据别名切换规则匹配到，则一般的继续执行
						String modulename = "";// module name
						String modulename_FromPath = getModulename_FromPath(file,mkModuleNameAlas);
						String realPath = modulename_FromPath;//可根据文件名知道该模块根目录
						System.out.println("modulename_FromPath="+modulename_FromPath);
						boolean hasSelnotixDir = false; //弱验证，是否有com/selnotix/开头的目录
						// This first pass only records whether any entry path mentions the package
						// prefix; that flag decides the Maven fallback in the second pass.
						Enumeration<JarEntry> entries = localJarFile.entries();
						while (entries.hasMoreElements()) {
							JarEntry jarEntry = entries
									.nextElement();
							if (jarEntry.getName().contains(
									"com/selnotix/")) {
								hasSelnotixDir = true;
							}
						}
						if(realPath.isEmpty()){
							System.out.println("modulename_FromPath isEmpty");
							return "";
						}
						entries = localJarFile.entries();
						while (entries.hasMoreElements()) {
							JarEntry jarEntry = entries
									.nextElement();
							if ((jarEntry.getName().startsWith("com/selnotix/"))
									&& !jarEntry.getName().endsWith(".class")
									&& !jarEntry.getName().endsWith(".json")
									&& !jarEntry.getName().endsWith(
											".properties")) {
									
							}
							// Entries with fewer than four path segments are skipped.
							// "com/selnotix/sys/" splits into 3 parts and is skipped, while
							// "com/selnotix/sys/org/A.class" splits into 5 and is checked.
							if(jarEntry.getName().split("/").length<4){
								//只找四级目录以上的
								continue;
							}
							// This is used only when no entry anywhere in the jar contains
							// "com/selnotix/". Then Maven metadata under com.selnotix is enough to
							// accept the name taken from the file name.
							if (!hasSelnotixDir
									&& jarEntry.getName().contains(
									"/maven/com.selnotix/")) {
								modulename = modulename_FromPath;
								break;
							}
							if (jarEntry.getName().contains(
									"/maven/")) {
								continue;
							}
							
							//根据包名拿到路径
							String tmp1 = jarEntry.getName().replace("com/selnotix/", "mk/");
							tmp1 = replaceFolder(tmp1);
							tmp1 = tmp1.replace("/", "-");
							if(tmp1.endsWith(".class") || tmp1.endsWith(".json") || tmp1.endsWith(
									".properties")){
								tmp1 = tmp1.substring(0, tmp1.lastIndexOf("-"));
							}
							// This is a substring test, so an entry mapped to "mk-sys-org" also
							// matches a file-derived name of "mk-sys".
							if(tmp1.contains(modulename_FromPath)){
								System.out.println("匹配正常：tmp1="+tmp1);
								System.out.println("匹配正常：jarEntry.getName()="+jarEntry.getName());
								System.out.println("匹配正常：modulename_FromPath111="+modulename_FromPath);
								
								modulename = modulename_FromPath;
								break;
							}
							
							System.out.println("jarEntry.getName()="+jarEntry.getName());
							// Alias keys can be package paths, so an entry under
							// "com/selnotix/component/hibernate" returns "mk-component-db"
							// straight away, whatever the file name was.
							Iterator iterator1 = mkModuleNameAlas.keySet().iterator();
							do{
								if (!iterator1.hasNext()){
									break;
								}
								String key1 = (String) iterator1.next();
								if(jarEntry.getName().contains(key1)){
									System.out.println("白名单处理 jarEntry.getName()="+jarEntry.getName());
									System.out.println("白名单处理 modulename_FromPath333="+modulename_FromPath);
									return mkModuleNameAlas.get(key1);
								}
								
							}while (true);
						}
						
						// When nothing matched, this third pass only logs the deeper entries and
						// then "" is returned.
						if("".equals(modulename)){
							entries = localJarFile.entries();
							while (entries.hasMoreElements()) {
								JarEntry jarEntry = entries
										.nextElement();
								if ((jarEntry.getName().startsWith("com/selnotix/"))
										&& !jarEntry.getName().endsWith(".class")
										&& !jarEntry.getName().endsWith(".json")
										&& !jarEntry.getName().endsWith(
												".properties")) {
								}
								if(jarEntry.getName().split("/").length<4){
									//只找四级目录以上的
									continue;
								}
								System.out.println("没有匹配到，打印目录 jarEntry.getName()="+jarEntry.getName());
								System.out.println("没有匹配到，打印目录 modulename_FromPath444="+modulename_FromPath);

							}
						}
						return modulename;
					}
					key = (String) iterator.next();
				}while (!file.getName().contains(mkModuleNameAlas.get(key)));
				return mkModuleNameAlas.get(key);
			}
		}catch (Exception e) {
			System.out.println("file="+file.getPath());
			e.printStackTrace();
		} finally {
			if (localJarFile != null) {
				try {
					localJarFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	/**
	 * Recurses depth-first and stops at the first non-empty message. Two names that are both ""
	 * count as equal, so jars that yield no name pass without output.
	 */
	private static String checkModules(File file,Map<String,String> mkModuleNameAlas) {
		if (!file.exists()) {
			return "";
		}

		if (file.isFile()) {
			if (!file.getName().endsWith(".jar")) {
				return "";
			}
			String modulename_FromPath = getModulename_FromPath(file,mkModuleNameAlas);

			String modulename = getMkModuleName(file,mkModuleNameAlas);
			// A mismatch means the name taken from the file name disagrees with the one the jar's
			// contents support. The message names the offending file.
			if (!modulename_FromPath.equals(modulename)) {
				System.out.println("Jar包不符合MK命名规则：" + file.getName());
				System.out.println("Jar包不符合MK命名规则：modulename_FromPath="+modulename_FromPath);
				System.out.println("Jar包不符合MK命名规则：modulename="+modulename);
				return "Jar包不符合MK命名规则：" + file.getName();
			}

			if (modulename.length() > 0) {
				System.out.println("合法：" + file.getName());
				System.out.println("合法：" + modulename);
			}

			return "";
		}
		// listFiles returns null on an I/O error; that case is treated like an empty directory.
		File[] files = file.listFiles();
		if (files == null) {
			return "";
		}
		for (File fileSon : files) {
			String fileName = fileSon.getName();
			// Hidden entries such as .git or .DS_Store are skipped.
			if (fileName.startsWith(".")) {
				continue;
			}
			String rtn = checkModules(fileSon,mkModuleNameAlas);
			if (rtn.length() > 0) {
				return rtn;
			}
		}
		return "";
	}



	// 根据文件名获取模块名称
	private static String getModulename_FromPath(File file,Map<String,String> mkModuleNameAlas) {
		String modulename_FromPath = "";
		// The map is a HashMap, so when several alias values occur in one file name, which one is
		// returned depends on iteration order.
		for (String key : mkModuleNameAlas.keySet()) {
			if (file.getName().contains(mkModuleNameAlas.get(key))) {
				return mkModuleNameAlas.get(key);
			}
		}
		if (file.getName().startsWith("mk-")) {
			for (String key : mkModuleNameAlas.keySet()) {
				if (file.getName().contains(mkModuleNameAlas.get(key))) {
					return mkModuleNameAlas.get(key);
				}
			}
			// Drops the version, then one more trailing part if present, then the suffixes that
			// replaceFolder removes. "mk-sys-org-core-api-1.0.jar" has 6 parts and becomes
			// "mk-sys-org-core-api", then "mk-sys-org-core", then "mk-sys-org". "mk-rule-1.0.jar"
			// has only 3 parts and yields "".
			String[] tmp = file.getName().split("-");
			if (tmp.length > 3) {
				modulename_FromPath = file.getName().substring(0,
						file.getName().lastIndexOf("-"));
				if (tmp.length > 4) {
					modulename_FromPath = modulename_FromPath.substring(0,
							modulename_FromPath.lastIndexOf("-"));
				}
				modulename_FromPath = replaceFolder(modulename_FromPath);
			}
		}
		return modulename_FromPath;
	}
	
	/**
	 * Each replace removes every occurrence, not only a trailing one. The tic rules collapse
	 * several nested tic paths to a top-level "tic", written with slashes.
	 */
	private static String replaceFolder(String path){
		String rtn = path;
		rtn = rtn.replace("-client", "");
		rtn = rtn.replace("-support", "");
		rtn = rtn.replace("-api", "");
		rtn = rtn.replace("-core", "");
		rtn = rtn.replace("-plugin", "");
		rtn = rtn.replace("-converter", "");
		rtn = rtn.replace("-config", "");
		rtn = rtn.replace("sys/org/tic", "tic");
		rtn = rtn.replace("sys/converter/tic", "tic");
		rtn = rtn.replace("sys/attach/tic", "tic");
		rtn = rtn.replace("km/calendar/tic", "tic");
		rtn = rtn.replace("sys/notify/tic", "tic");
		return rtn;
	}

	// 根据别名白名单匹配文件名，返回对应的别名
	private static String getAlas(File file,Map<String,String> mkModuleNameAlas) {
		// Gives the same result as the first loop of getModulename_FromPath: the first alias value
		// found in the file name, or "".
		for (String key : mkModuleNameAlas.keySet()) {
			if (file.getName().contains(mkModuleNameAlas.get(key))) {
				return mkModuleNameAlas.get(key);
			}
		}
		return "";
	}
	
	public static void main(String[] args) {
		// 别名白名单：包路径或旧模块名 -> 模块名
		Map<String,String> tmp = new HashMap();
		tmp.put("com/selnotix/component/hibernate", "mk-component-db");
		tmp.put("mk-paas-lbpm", "mk-lbpm-engine");
		tmp.put("mk-paas-pvm", "mk-lbpm-pvm");
		tmp.put("mk-km-calendar-tic-ding", "mk-tic-ding");
		tmp.put("mk-front", "mk-lang-zh-cn");
		tmp.put("mk-labc-auth", "mk-labc-callcontext");
		tmp.put("mk-labc", "mk-labc-common");
		tmp.put("mk-labc-ftsearch", "mk-labc-ft-permission");
		tmp.put("mk-elasticsearch", "mk-labc-onesearch");
		tmp.put("mk-paas-rule", "mk-rule");
		// The jars under this fixed folder are checked; any mismatch shows up only in the console
		// output.
		File dir = new File("D:\\Users\\Administrator\\Desktop\\test");
		Map<String,String> mkModuleNameAlas = tmp;
		checkModules(dir,mkModuleNameAlas);
	}
	public static void testSVN() {
		  // Builds an SVNKit update client from default options. Externals are processed, but the
		  // URL and destination are empty and the method returns without running an update.
		  DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
		  SVNClientManager ourClientManager = SVNClientManager.newInstance(
			 options, "svnuser", "pass");
		  SVNUpdateClient updateClient = ourClientManager.getUpdateClient();
		  // 设置是否忽略外部定义
		  updateClient.setIgnoreExternals(false);
		  String url = "";					// 下载路径
		  String destPath = "";//代码存储路径
		  return;
	}
}
