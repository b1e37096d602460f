/*
 * Packs and unpacks data-init archives and writes their JSON content. createZipFile hands a folder
 * to compress, which walks it recursively into a zip with UTF-8 entry names. serializeJSON and
 * writeJsonToFile write one JSON file per form, optionally AES-encrypted. validateZip and unzip
 * screen entry names for parent-directory segments before checking or extracting, while
 * buildZipFilePath and writeFormFile2File place an uploaded archive under the configured resource
 * path. The two filter builders configure json-lib export and import, and all members are static
 * and share only the path constants.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.crypt.aes.AESCrypt;
import com.selnotix.kmss.sys.crypt.aes.AESKeySizeEnum;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.upload.FormFile;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.io.IOUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatainitFileUtil {

	private static Logger logger = LoggerFactory.getLogger(DatainitFileUtil.class);

	/**
	 * Base directory read from configuration; buildZipFilePath puts FILE_PRE_PATH under it.
	 */
	public static final String RESOURCE_PATH = ResourceUtil.getKmssConfigString("kmss.resource.path");

	public static final String FILE_PRE_PATH = "modeling/datainit";

	public static final String APP_PRE_PATH = "/application_";

	public static final String FORM_PRE_PATH = "/form_";

	public static final String ZIP_FILE_ENCODING = "UTF-8";

	public static final String IGNORE_PATH = "/ignore";
	
	// 版本信息文件名称
	public static final String VERSION_INFO_FILE_NAME = "versionInfo.json";
	
	// 签名者信息文件名称
	public static final String SIGNATURE_INFO_FILE_NAME = "signatureInfo.json";

	/**
	 * compress joins zipPreFolder to names without a separator, so "data/" yields
	 * "data/sub/a.json" while "data" would yield "datasub/a.json".
	 */
	public static void createZipFile(File fromFolder, String toZipFile, String zipPreFolder) throws IOException {
		try (FileOutputStream out = new FileOutputStream(toZipFile); ZipOutputStream zipOut = new ZipOutputStream(out);) {
			// Entry names are encoded as UTF-8 so non-ASCII file names are stored consistently.
			zipOut.setEncoding(ZIP_FILE_ENCODING);
			compress(fromFolder, zipOut, zipPreFolder);
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Depth-first walk: each subdirectory gets its own entry ending in "/" before its contents, so
	 * empty folders survive; a null listFiles result (not a directory or unreadable) ends that
	 * branch silently.
	 */
	private static void compress(File baseFolder, ZipOutputStream zipOut, String folderPath) throws IOException {
		File[] folderList = baseFolder.listFiles();
		if (folderList == null) {
			return;
		}

		for (File file : folderList) {
			if (file.isDirectory()) {
				String folder = folderPath + file.getName() + "/";
				zipOut.putNextEntry(new ZipEntry(folder));
				compress(file, zipOut, folder);
			} else if (file.isFile()) {
				// The input stream is opened before the entry is started, so an unreadable file
				// throws before an entry is written for it.
				try (FileInputStream fis = new FileInputStream(file)) {
					zipOut.putNextEntry(new ZipEntry(folderPath + file.getName()));
					IOUtils.copy(fis, zipOut);
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}

	public static byte[] readFileToBytes(String zipFilePath) throws IOException {
		byte[] zipFileBytes;
		try (FileInputStream zipFis = new FileInputStream(zipFilePath);) {
			zipFileBytes = IOUtils.toByteArray(zipFis);
		} catch (IOException e) {
			throw e;
		}
		return zipFileBytes;
	}

	/**
	 * 过滤name是ignoreField中的字段，如果value是空, 则去掉
	 * 
	 * @param ignoreField
	 * @return
	 */
	public static PropertyFilter buildJsonPropertyFilter4Empty(final Set<String> ignoreField) {
		// Returning true drops the property: named ignored fields, nulls, empty maps and lists,
		// and strings StringUtil.isNull treats as empty are removed, while values such as 0 or
		// false are kept; ignoreField must not be null.
		return new PropertyFilter() {
			@Override
			public boolean apply(Object obj, String name, Object value) {
				if (ignoreField.contains(name)) {
					return true;
				} else if (value instanceof Map) {
					return ((Map) value).isEmpty();
				} else if (value instanceof List) {
					return ((List) value).isEmpty();
				} else if (value instanceof String) {
					return StringUtil.isNull((String) value);
				} else if (value == null) {
					return true;
				}
				return false;
			}
		};
	}

	public static void serializeJSON(String foder, IExtendForm form, JSONObject json, boolean isEncryption) throws IOException {
		// A form with id "abc" is written to "abc.json" inside foder.
		String fileName = form.getFdId() + ".json";
		writeJsonToFile(foder, fileName, json, isEncryption);
	}

	public static void writeJsonToFile(String foder, String fileName, JSONObject json, boolean isEncryption) throws IOException {
		File folder = new File(foder);
		if (folder.exists()) {
			folder.delete();
		}
		folder.mkdirs();

		File file = new File(folder.getPath() + "/" + fileName);
		// createNewFile returns false when the file already exists, in which case nothing is
		// written and no error is raised.
		if (file.createNewFile()) {
			try (FileOutputStream fos = new FileOutputStream(file);) {
				byte[] byteBuff = json.toString().getBytes(ZIP_FILE_ENCODING);
				if(isEncryption) {
					// The file name is passed to AESCrypt, so a reader must use the same name,
					// 128-bit key size and CFB mode to decrypt it.
					AESCrypt aesCrypt = new AESCrypt(fileName, AESKeySizeEnum.AES_128, "AES/CFB/NoPadding");
					byteBuff = aesCrypt.encrypt(byteBuff);
				}
				fos.write(byteBuff);
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * validate zip
	 * @param zipFilePath
	 * @param entryPath
	 * @return
	 * @throws IOException
	 */
	public static boolean validateZip(String zipFilePath, String entryPath) throws IOException {
		// True only when an entry containing FILE_PRE_PATH + entryPath is met before any entry
		// containing "../" or "..\\"; the first such entry returns false at once, whatever
		// follows. The match may be anywhere in the name, e.g. "x/modeling/datainit/form_1/a.json"
		// matches "/form_".
		boolean isInitDataZip = false;
		final ZipFile zip = new ZipFile(zipFilePath);
		final Enumeration<?> en = zip.getEntries();
		try {
			while (en.hasMoreElements()) {
				final org.apache.tools.zip.ZipEntry entry = (org.apache.tools.zip.ZipEntry) en.nextElement();
				if (entry.getName().contains("..\\") || entry.getName().contains("../")) {
					logger.error("该文件名存在任意路径访问写法，校验失败：{}", entry.getName());
					isInitDataZip = false;
					break;
				}
				if (entry.getName().contains(FILE_PRE_PATH + entryPath)) {
					isInitDataZip = true;
					break;
				}
			}
		} finally {
			// Closed in finally so the archive is released even if reading entries throws.
			zip.close();
		}
		return isInitDataZip;
	}

	/**
	 * unzip file
	 * 
	 * @param zipFile
	 * @param destination
	 * @throws IOException
	 */
	public static void unzip(String zipFile, String destination) throws IOException {
		final ZipFile zip = new ZipFile(zipFile);
		final Enumeration<?> en = zip.getEntries();
		try {
			while (en.hasMoreElements()) {
				final org.apache.tools.zip.ZipEntry entry = (org.apache.tools.zip.ZipEntry) en.nextElement();
				// Unlike validateZip, an offending entry is only logged and skipped while the
				// remaining entries are still extracted.
				if (entry.getName().contains("..\\") || entry.getName().contains("../")) {
					logger.error("该文件名存在任意路径访问写法，解压失败：" + entry.getName());
					continue;
				}
				// Directory entries are skipped because each file's parent directories are created
				// on demand below.
				if (entry.isDirectory()) {
					continue;
				}
				final File file = new File(destination, entry.getName());
				//因为写zip文件的时候，空目录创建不出目录，所以这里需要判断文件是否存在
				if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
					try (FileOutputStream fos = new FileOutputStream(file); InputStream input = zip.getInputStream(entry);){
						IOUtils.copy(input, fos);
					} catch (IOException e) {
						throw e;
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	public static File writeFormFile2File(FormFile formFile, String zipFilePath) throws IOException {
		File file = new File(zipFilePath);
		if (!file.exists()) {
			file.createNewFile();
		}
		// Any existing content at the path is truncated and replaced with the bytes from
		// getFileData.
		OutputStream os = new FileOutputStream(file);
		os.write(formFile.getFileData());
		os.flush();
		os.close();
		return file;
	}

	public static String buildZipFilePath() {
		// Millisecond timestamp gives names like uploadinit_yyyyMMdd_HHmmssSSS.zip, and the folder
		// is created first so the caller can write to the path.
		String dateYMD = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());

		File file = new File(RESOURCE_PATH + "/" + FILE_PRE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return RESOURCE_PATH + "/" + FILE_PRE_PATH + "/uploadinit_" + dateYMD + ".zip";
	}

	/**
	 * Import config: the root class and optional classMap tell json-lib which bean types to build,
	 * and the filter skips any property named in ignoreFileds, which must not be null.
	 */
	public static JsonConfig buildImportJsonConfig(Class beanClass, Map<String, Class> classMap, final Set<String> ignoreFileds) {
		JsonConfig jc = new JsonConfig();
		jc.setRootClass(beanClass);
		if (classMap != null) {
			jc.setClassMap(classMap);
		}
		jc.setJavaPropertyFilter(new PropertyFilter() {
			@Override
			public boolean apply(Object obj, String name, Object value) {
				if (ignoreFileds.contains(name)) {
					return true;
				}
				return false;
			}
		});
		return jc;
	}
}
