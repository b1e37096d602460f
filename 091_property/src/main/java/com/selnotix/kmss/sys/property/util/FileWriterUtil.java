/*
 * Maps a template's model name and id to files under the web content root, and reads and writes
 * them as UTF-8. getModelpath turns the model name into a module folder. Dictionary and JSP files
 * live in root + module + "/xform/" + fdId, named fdId plus ".xml", ".jsp", "_ext.jsp" or
 * "_pda.jsp", while hbm files sit in root + "/sys/property/xform". The get*File methods create
 * their directory as a side effect, even when the caller only reads. Each write replaces the whole
 * file, and I/O errors become RuntimeExceptions.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件生成工具类
 * 
 */
public class FileWriterUtil {

	private static Logger logger = LoggerFactory.getLogger(FileWriterUtil.class);

	/**
	 * 删除xform目录下该模板的文件夹
	 * 
	 * @param modelName
	 * @param fdId
	 * @throws Exception
	 */
	public static void deleteDictAndJspFolder(String modelName, String fdId)
			throws Exception {
		String folderName = getModelpath(modelName);

		// Removes the same directory getDictOrJspRoot creates, along with every dictionary and JSP
		// variant inside it.
		FileUtil.deleteDir(new File(getWebContentPath() + folderName + "/xform/"
				+ fdId));
	}

	public static File getDictFile(String modelName, String fdId) {
		// Calling this creates the template directory if it is missing.
		return new File(getDictOrJspRoot(modelName, fdId), fdId + ".xml");
	}

	public static File getJspFile(String modelName, String fdId) {
		return new File(getDictOrJspRoot(modelName, fdId), fdId + ".jsp");
	}
	
	public static File getJspFileExt(String modelName, String fdId) {
		return new File(getDictOrJspRoot(modelName, fdId), fdId + "_ext.jsp");
	}
	
	public static File getJspFilePda(String modelName, String fdId) {
		return new File(getDictOrJspRoot(modelName, fdId), fdId + "_pda.jsp");
	}
	
	public static String getExtendFilePath(String modelName, String fdId){
		String foldName = getModelpath(modelName);
		// Has no web-root prefix and no extension; callers add both, e.g.
		// "/km/review/xform/abc/abc" plus "_pda.jsp".
		return foldName + "/xform/" + fdId + "/" + fdId;
	}

	/**
	 * 取得web应用的根目录物理路径名
	 * 
	 * @return
	 */
	public static String getWebContentPath() {
		// Paths are joined by plain concatenation, which works because getModelpath returns a
		// folder that starts with "/".
		return ConfigLocationsUtil.getWebContentPath();
	}

	private static String getModelpath(String modelName) {
		// Null or empty names are rejected before any substring work.
		if (StringUtil.isNull(modelName)) {
			throw new RuntimeException("modelName不能为空！");
		}
		// The model name must contain "com.selnotix.kmss" and at least three dots after it, or
		// substring throws. Example: "com.selnotix.kmss.km.review.model.KmReviewMain" leaves
		// ".km.review.model.KmReviewMain", which is cut before the third dot to ".km.review" and
		// returned as "/km/review".
		String folder = modelName.substring(modelName
				.indexOf("com.selnotix.kmss")
				+ "com.selnotix.kmss".length());
		folder = folder.substring(0, folder.indexOf(".", folder.indexOf(".",
				folder.indexOf(".") + 1) + 1));
		return folder.replace(".", "/");
	}

	/**
	 * 取得字典文件或jsp文件所在目录的根目录
	 * 
	 * @return
	 */
	private static File getDictOrJspRoot(String modelName, String fdId) {
		String folderName = getModelpath(modelName);
		// The mkdirs result is not checked; if the directory cannot be created, the later
		// FileOutputStream fails and writeFile reports it as a RuntimeException.
		File f = new File(getWebContentPath() + folderName + "/xform", fdId);

		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 取得hbm文件存放目录
	 * 
	 * @return
	 */
	public static String getHbmPath() {
		// The hbm directory is created on demand, so the returned absolute path always points to
		// an existing folder unless mkdirs fails.
		File f = new File(getWebContentPath() + "/sys/property/xform");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/**
	 * 删除hbm文件
	 * 
	 * @throws Exception
	 */
	public static void deleteHbmFolder() throws Exception {
		FileUtil.deleteDir(new File(getWebContentPath() + "/sys/property/xform"));
	}

	/**
	 * 生成扩展字典
	 * 
	 * @param modelName
	 * @param fdId
	 * @param content
	 */
	public static void writeDict(String modelName, String fdId, String content) {
		File f = getDictFile(modelName, fdId);
		writeFile(f, content);
	}

	/**
	 * 生成扩展jsp文件
	 * 
	 * @param modelName
	 * @param fdId
	 * @param content
	 */
	public static void writeJsp(String modelName, String fdId, String content) {
		File f = getJspFile(modelName, fdId);
		writeFile(f, content);
	}
	
	/**
	 * 生成扩展jsp文件（存放非基础属性的属性配置信息）
	 * 
	 * @param modelName
	 * @param fdId
	 * @param content
	 */
	public static void writeJspExt(String modelName, String fdId, String content) {
		//内容为空则不生成
		if(StringUtil.isNull(content)){
			// With empty content no file is written, and an existing _ext.jsp is left as it was.
			return;
		}
		File f = getJspFileExt(modelName, fdId);
		writeFile(f, content);
	}
	
	/**
	 * 生成扩展jsp文件
	 * 
	 * @param modelName
	 * @param fdId
	 * @param content
	 */
	public static void writeJspPda(String modelName, String fdId, String content) {
		//内容为空则不生成
		if(StringUtil.isNull(content)){
			// Same rule as writeJspExt: empty content leaves any existing _pda.jsp untouched.
			return;
		}
		File f = getJspFilePda(modelName, fdId);
		writeFile(f, content);
	}

	public static void writeHbm(File file, String content) {
		writeFile(file, content);
	}

	/**
	 * 写文件工具方法
	 * 
	 * @param file
	 * @param content
	 */
	private static void writeFile(File file, String content) {
		FileOutputStream out = null;
		Writer outWriter = null;
		try {
			// Opening truncates an existing file, so a failure part-way leaves it shortened.
			out = new FileOutputStream(file);
			outWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			IOUtils.write(content, outWriter);
			// The explicit close flushes the buffered writer inside the try, so flush errors
			// surface as "写文件错误" instead of being lost in closeQuietly.
			outWriter.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("写文件找不到文件错误", e);
		} catch (IOException e) {
			throw new RuntimeException("写文件错误", e);
		} finally {
			IOUtils.closeQuietly(outWriter);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * 根据绝对路径的文件形参读取文件返回字符串内容
	 * 
	 * @param file
	 * @return
	 */
	public static String readContentByFile(File file) {
		StringBuffer buf = null;
		BufferedReader breader = null;
		InputStreamReader inStreamReader = null;
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
			inStreamReader = new InputStreamReader(inStream, "UTF-8");
			breader = new BufferedReader(inStreamReader);
			buf = new StringBuffer();
			// Appends one char at a time for as long as ready() reports input available without
			// blocking.
			while (breader.ready()) {
				buf.append((char)breader.read());
			}
		} catch (Exception e) {
			logger.error("读取文件内容发生异常：" + e);
			throw new RuntimeException("读取文件内容失败！", e);
		} finally {
			IOUtils.closeQuietly(inStream);
			IOUtils.closeQuietly(inStreamReader);
			IOUtils.closeQuietly(breader);
		}
		// buf is non-null here, because any exception before this point is rethrown.
		return buf.toString();
	}
	
	/**
	 * 检测文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean checkFileExist(String fileName) {
		// A relative name resolves against the process working directory, not the web root.
		File file = new File(fileName);
		if(file.exists()){
			return true;
		}
		return false;
	}
	
}
