/*
 * Installs index templates from files through DocIndexManager. When the log service switch is on,
 * initIndexTemplate lists a config folder under the web content path and, for each file, creates a
 * template named after it unless one already exists. readData loads each file's text and
 * closeStream releases its readers. A file that cannot be read is skipped without stopping the
 * others.
 */
package com.selnotix.kmss.sys.log.scheduler.init;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.util.elastic.DocIndexManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysLogElasitTplManager {
	private static Logger logger = LoggerFactory
			.getLogger(SysLogElasitTplManager.class);

	public static void initIndexTemplate() {
		// When the log service is off, nothing happens and the folder is not even listed.
		if (SysLogConfig.openLogService) {
			String filePath = new StringBuilder()
					.append(ConfigLocationsUtil.getWebContentPath())
					.append("/WEB-INF/KmssConfig/sys/log/")
					.append("elastic_template").toString();
			File file = new File(filePath);
			// listFiles returns null when the path is missing or is not a directory, and the next
			// check turns that into a no-op.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					int lastIndex = f.getName().lastIndexOf(".");
					// Files with no dot in their name are skipped.
					if (lastIndex < 0) {
						continue;
					}
					// The template name is the file name up to its last dot, lower-cased; for
					// example "Sys_Log.v1.json" gives "sys_log.v1".
					String fileName = f.getName().substring(0, lastIndex)
							.toLowerCase();
					// Existing templates are left untouched, so editing a file changes nothing
					// once its template exists.
					Boolean isExist = DocIndexManager.existsTemplate(fileName);
					if (!isExist) {
						StringBuilder builder = readData(f);
						if (builder != null) {
							DocIndexManager.createTemplate(fileName,
									builder.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Lines are joined without separators, so line breaks are dropped. Text is decoded with the
	 * platform default charset. Returns null if the file cannot be opened or if reading fails
	 * midway.
	 */
	public static StringBuilder readData(File file) {
		FileInputStream fileInput = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		// Stays null until the file is opened, so a FileNotFoundException returns null without an
		// explicit reset.
		StringBuilder result = null;
		String stV;
		try {
			fileInput = new FileInputStream(file);
			inputReader = new InputStreamReader(fileInput);
			reader = new BufferedReader(inputReader);
			result = new StringBuilder();

			while ((stV = reader.readLine()) != null) {
				result.append(stV);
			}
		} catch (FileNotFoundException e) {
			logger.error("日志上报文件找不到异常",e);
		} catch (IOException e) {
			// Drops partial content so a caller never gets a half-read file.
			result = null;
			logger.error("日志上报文件流异常",e);
		} finally {
			closeStream(fileInput, inputReader, reader);
		}
		return result;
	}

	/**
	 * 关闭io流
	 * 
	 * @param fileInput
	 * @param inputReader
	 * @param reader
	 */
	private static void closeStream(FileInputStream fileInput,
			InputStreamReader inputReader, BufferedReader reader) {
		if (reader != null) {
			// Closes the outer wrapper first, then the inner streams; the nested finally blocks
			// make each close attempt run even if the one before it throws.
			try {
				reader.close();
			} catch (IOException e) {
				logger.error("日志上报文件流关闭异常",e);
			} finally {
				try {
					if (inputReader != null) {
						inputReader.close();
					}
				} catch (IOException e) {
					logger.error("日志上报文件流关闭异常",e);
				} finally {
					try {
						if (fileInput != null) {
							fileInput.close();
						}
					} catch (IOException e) {
						logger.error("日志上报文件流关闭异常",e);
					}
				}
			}
		}
	}
}
