/*
 * Stores, for one data file, how many of its lines have been processed. The count is a 4-byte int
 * at offset 0 of a companion file in SysLogConfig.logPath, named after the data file plus ".c".
 * Callers build the counter, then use getLineNo and setLineNo, then call closeAccessFile before
 * delete so the file is no longer open when it is removed.
 */
package com.selnotix.kmss.sys.log.scheduler;

import com.selnotix.kmss.sys.log.config.SysLogConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录读取文本到第几行
 */
public class LogDataCounter {
	private static Logger logger = LoggerFactory
			.getLogger(LogDataCounter.class);
	private final static String SUFFIX = ".c";
	private File counterFile;
	private RandomAccessFile raf;

	/**
	 * 构造计数器
	 * 
	 * @param file
	 */
	public LogDataCounter(File file) {
		// Only the data file's name is used, so two data files with the same name in different
		// folders share one counter file.
		this.counterFile = new File(new File(SysLogConfig.logPath),
				file.getName() + SUFFIX);
		try {
			if (!counterFile.exists()) {
				counterFile.createNewFile();
			}
			raf = new RandomAccessFile(counterFile, "rw");
		} catch (IOException e) {
			logger.error("记录进度文件异常 ", e);
		}
	}

	/**
	 * 获取偏移量
	 * 
	 * @return
	 */
	public Integer getLineNo() {
		// A freshly created counter file is empty, which means no lines have been processed yet,
		// so 0 is returned; a read error also falls through to 0.
		if (counterFile.length() > 0) {
			try {
				raf.seek(0);
				int r = raf.readInt();
				return r;
			} catch (IOException e) {
				logger.error("获取偏移量异常", e);
			}
		}
		return 0;
	}

	/**
	 * 设置偏移量
	 * 
	 * @param lineNo
	 */
	public void setLineNo(Integer lineNo) {
		try {
			raf.seek(0);
			// writeInt always overwrites the same 4 bytes that getLineNo reads back with readInt.
			raf.writeInt(lineNo);
		} catch (IOException e) {
			logger.error("设置偏移量异常", e);
		}
	}

	/**
	 * 删除进度文件
	 */
	public void delete() {
		boolean delete = counterFile.delete();
		if (!delete) {
			logger.error("删除{}进度文件失败", counterFile.getName());
		}
	}

	/**
	 * 关闭读取进度文件流
	 */
	public void closeAccessFile() {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				logger.error("文件关闭异常", e);
			}
		}
	}

	public static void main(String[] args) {

	}

}
