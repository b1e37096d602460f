package com.selnotix.kmss.sys.attachment.jg;

import com.selnotix.kmss.sys.attachment.util.ConsistentHash;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JGFilePathUtil {

	private static final Logger logger = LoggerFactory.getLogger(JGFilePathUtil.class);

	public static final String SEPARATOR = "/";

	private static final String[] jg_extendPath = { "extends1", "extends2",
			"extends3", "extends4", "extends5", "extends6" };

	/**
	 * Spreads ids over the six extends folders when an id yields no creation time.
	 */
	private static final ConsistentHash<String> filePathHash = new ConsistentHash<String>(
			ArrayUtil.convertArrayToList(jg_extendPath));

	/**
	 * A failure to create the folder is ignored, so the path is returned even if the folder does
	 * not exist.
	 */
	public static String getHomeFilesPath() {
		String dir = ResourceUtil.KMSS_RESOURCE_PATH + "/" + "JG_HTML";
		try {
			FileUtil.createDir(dir, true);
		} catch (Exception e) {
		}
		return dir;
	}

	/**
	 * Looks first under year/month/day of the id's creation time. Calendar months count from 0,
	 * hence the +1. Month and day are not zero-padded, so month 3, day 5 gives .../3/5/.
	 */
	public static File getFile(String id, String pathFix, String fileName) {
		String root = getHomeFilesPath();
		String partRoot = root;
		if (StringUtil.isNotNull(pathFix)) {
			// 分区管理路径
			partRoot = root + SEPARATOR + pathFix;
		}
		File file;
		try {
			// 根据时间优先查找,按天为目录
			Date cteated = IDGenerator.getIDCreateTime(id);
			Calendar cal = Calendar.getInstance();
			cal.setTime(cteated);
			String datePath = SEPARATOR + cal.get(Calendar.YEAR)
					+ SEPARATOR + (cal.get(Calendar.MONTH) + 1) + SEPARATOR
					+ cal.get(Calendar.DAY_OF_MONTH) + SEPARATOR + fileName;
			file = new File(root + datePath);
			if (!file.exists()) {
				file = new File(partRoot + datePath);
			}
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("解析文档ID出错，将采用散列式存储，解析出错id为："
						+ id + ",错误信息：" + e);
			}
			file = new File(partRoot + SEPARATOR
					+ filePathHash.get(id) + SEPARATOR + fileName);
		}

		// If no such file exists, falls back to the root, under pathFix when it is given, with no
		// date folders.
		if (file.exists()) {
		} else {
			file = new File(partRoot + SEPARATOR + fileName);
		}
		return file;
	}

	/**
	 * Builds a directory path that ends in a separator: root, then pathFix when given, then the
	 * date folders. Here the partition comes before the date; getFile looks there after the root date folders.
	 */
	public static String genFilePath(String id, String pathFix) {
		String root = getHomeFilesPath() + SEPARATOR;
		if (StringUtil.isNotNull(pathFix)) {
			// 分区管理路径
			root += pathFix + SEPARATOR;
		}
		try {
			// 根据时间优先查找,按天为目录
			Date cteated = IDGenerator.getIDCreateTime(id);
			Calendar cal = Calendar.getInstance();
			cal.setTime(cteated);
			root += cal.get(Calendar.YEAR) + SEPARATOR
					+ (cal.get(Calendar.MONTH) + 1) + SEPARATOR
					+ cal.get(Calendar.DAY_OF_MONTH) + SEPARATOR;

			return root;
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("解析文档ID出错，将采用散列式存储路径，解析出错id为："
						+ id + ",错误信息：" + e);
			}
			root += filePathHash.get(id) + SEPARATOR;
		}
		return root;
	}

}
