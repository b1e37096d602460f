/*
 * Each worker loops forever. It takes a path from LogReportManager.fileQueue and locks that path
 * for this host. It reads the file from the line saved by LogDataCounter and parses each line into
 * a form. The forms are uploaded in batches of 100 under the shared semaphore, and the progress is
 * saved after each batch. Once every line has been read and uploaded, the data file and its
 * counter file are deleted. If an upload fails, the worker waits ten minutes; the lock is released
 * in finally in every case.
 */
package com.selnotix.kmss.sys.log.scheduler;

import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.sys.cluster.util.NetUtil;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.model.SysLogFileLock;
import com.selnotix.kmss.sys.log.msg.UserOperDataConverter;
import com.selnotix.kmss.sys.log.scheduler.exception.ReportDataException;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *用户操作日志上报处理类
 */
public class ReportHandler implements Runnable {
	private static Logger logger = LoggerFactory
			.getLogger(ReportHandler.class);
	/**
	 * Both services are fetched from Spring on first use. Each worker has its own ReportHandler,
	 * so these fields are only used by one thread.
	 */
	IComponentLockService componentLockService = null;
	ISysLogUserOperService sysLogUserOperService = null;

	private IComponentLockService getComponentLockService() {
		if (componentLockService == null) {
			componentLockService = (IComponentLockService) SpringBeanUtil
					.getBean("componentLockService");
		}
		return componentLockService;
	}

	private ISysLogUserOperService getSysLogUserOperService() {
		if (sysLogUserOperService == null) {
			sysLogUserOperService = (ISysLogUserOperService) SpringBeanUtil
					.getBean("sysLogUserOperService");
		}
		return sysLogUserOperService;
	}

	@Override
	public void run() {
		while (true) {
			SysLogFileLock fileExclusiveLock = null;
			try {
				// take blocks until scanFile puts a path in the queue.
				String fileName = LogReportManager.fileQueue.take();
				String ip = NetUtil.getLocalAddress();
				fileExclusiveLock = new SysLogFileLock(fileName, ip);
				// The lock is keyed by the file path and this node's local address, and it is
				// released in finally whatever readData does.
				getComponentLockService().tryLock(fileExclusiveLock,
						"syslog");
				logger.info(Thread.currentThread().getName() + ":" + fileName);
				File file = new File(fileName);
				long begin = System.currentTimeMillis();
				readData(file);
				logger.info(Thread.currentThread().getName() + file.getName()
						+ "处理文件 上传时长：" + (System.currentTimeMillis() - begin));
			} catch (ReportDataException e) {
				// 上传数据失败后等10分钟
				logger.error("异常",e);
				try {
					// A failed batch leaves the data file and its counter in place. After the
					// pause of 600000 ms, a later scan can queue the file again, and it restarts
					// from the saved line.
					Thread.sleep(10 * 60 * 1000);
				} catch (InterruptedException e1) {
					logger.error("异常",e1);
				}
			} catch (Exception e) {
				logger.error("处理文件数据异常",e);
			} finally {
				if (fileExclusiveLock != null) {
					getComponentLockService().unLock(
							fileExclusiveLock);
				}
			}
		}
	}

	/**
	 * 读取数据
	 * 
	 * @param file
	 * @throws ReportDataException
	 */
	private void readData(File file) throws ReportDataException {
		FileInputStream fileInput = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		LogDataCounter logDataCounter = null;
		Boolean success = false;
		try {
			fileInput = new FileInputStream(file);
			inputReader = new InputStreamReader(fileInput, "UTF-8");
			reader = new BufferedReader(inputReader); // 一次读一行
			logDataCounter = new LogDataCounter(file);
			// These lines were already handled in an earlier run, so they are read and discarded.
			// For example, a saved 250 skips the first 250 lines.
			int lineNo = logDataCounter.getLineNo();
			String stV = null;
			for (int i = 0; i < lineNo; i++) {
				stV = reader.readLine();
			}
			stV = null;
			SysLogUserOperForm sysLogUserOperForm = null;
			List<SysLogUserOperForm> list = new ArrayList<SysLogUserOperForm>();
			// lineNo counts every raw line read, including lines that parseValue turns into null,
			// so the saved progress is a line count and not a record count.
			while ((stV = reader.readLine()) != null) {
				sysLogUserOperForm = UserOperDataConverter
						.parseValue(stV);
				if (sysLogUserOperForm != null) {
					list.add(sysLogUserOperForm);
				}
				// Example: starting at 0 with every line valid, the 100th form comes from line
				// index 99, so 100 is saved. uploadData clears the list on success; on failure it
				// throws, which ends the loop.
				if (list.size() == 100) {
					uploadData(list);
					logDataCounter.setLineNo(lineNo + 1);
				}
				lineNo++;
			}
			// Uploads the last partial batch and saves the total number of lines read. If the
			// final batch was exactly 100, the list is already empty and nothing more is written.
			if (list.size() > 0) {
				uploadData(list);
				logDataCounter.setLineNo(lineNo);
			}
			// Reached only when the whole file was read and uploaded. A ReportDataException goes
			// up to run without setting it, and I/O errors are only logged, so in both cases the
			// files are kept.
			success = true;
		} catch (FileNotFoundException e) {
			logger.error("日志上报文件找不到异常",e );
		} catch (IOException e) {
			logger.error("日志上报文件流异常",e);
		} finally {
			// closeStream runs first, so the counter's RandomAccessFile is closed before
			// deleteFile removes the counter file.
			closeStream(fileInput, inputReader, reader, logDataCounter);
			if (success && file != null && logDataCounter != null) {
				deleteFile(file, logDataCounter);
			}
		}
	}

	/**
	 * 关闭流
	 * 
	 * @param fileInput
	 * @param inputReader
	 * @param reader
	 * @param logDataCounter
	 */
	private void closeStream(FileInputStream fileInput,
			InputStreamReader inputReader, Reader reader,
			LogDataCounter logDataCounter) {
		// Each close has its own try, so one failure does not stop the others from closing.
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			logger.error("日志上报文件流关闭异常",e);
		}
		try {
			if (inputReader != null) {
				inputReader.close();
			}
		} catch (IOException e) {
			logger.error("日志上报文件流关闭异常",e);
		}
		try {
			if (fileInput != null) {
				fileInput.close();
			}
		} catch (IOException e) {
			logger.error("日志上报文件流关闭异常",e);
		}
		if (logDataCounter != null) {
			logDataCounter.closeAccessFile();
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 * @param logDataCounter
	 */
	private void deleteFile(File file, LogDataCounter logDataCounter) {
		try {
			file.delete();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		logDataCounter.delete();
	}

	/**
	 * 上传数据
	 * 
	 * @param list
	 * @throws ReportDataException
	 */
	private void uploadData(List<SysLogUserOperForm> list)
			throws ReportDataException {
		try {
			// A permit is held only around addBatch, so at most five batches upload at the same
			// time across all workers.
			LogReportManager.reportThreshold.acquire();
			Boolean rs = getSysLogUserOperService().addBatch(list);
			// A false result becomes a ReportDataException, which triggers the pause in run; the
			// list is cleared only after a successful upload.
			if (!rs) {
				throw new ReportDataException("上传数据失败");
			}
			list.clear();
		} catch (InterruptedException e) {
			logger.error("获取信号量异常",e);
			throw new ReportDataException("上传数据失败");
		} finally {
			LogReportManager.reportThreshold.release();
		}
	}
}
