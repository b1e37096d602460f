/*
 * Lists the files under a configured FTP base path and imports single files from that server into
 * the attachment store. Each thread has its own FTPClientUtil, built lazily from the config passed
 * to initConfig and kept in a ThreadLocal until close() disconnects and removes it. So initConfig
 * must be called first, and each thread should call close() when it is done. Listing and
 * downloading retry by recursion with a counter. A download streams the remote file into the
 * upload service, completes the FTP command, then loads the stored SysAttFile, which getSysAttMain
 * wraps in a new SysAttMain.
 */
package com.selnotix.kmss.kms.common.filestore.provider.ftp;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.kms.common.filestore.FileStoreUtil;
import com.selnotix.kmss.kms.common.filestore.constant.KmssMessageKeyConstant;
import com.selnotix.kmss.kms.common.filestore.model.FileStoreBaseModel;
import com.selnotix.kmss.kms.common.filestore.model.IFileStoreConfig;
import com.selnotix.kmss.kms.common.filestore.service.IFileStoreService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpFileStoreService implements IFileStoreService {

	private Logger logger = LoggerFactory.getLogger(FtpFileStoreService.class);
	
	private ISysAttMainCoreInnerService sysAttMainService;
	
	/**
	 * Holds one client per thread, so threads never share a connection. An entry lives until
	 * close() removes it on that same thread.
	 */
	private ThreadLocal<FTPClientUtil> localFTPClientUtil = new ThreadLocal<FTPClientUtil>();

	/**
	 * Fetched lazily from Spring by getSysAttUploadService. It stores the downloaded streams and
	 * reads the stored file back.
	 */
	private ISysAttUploadService sysAttUploadService;
	
	/**
	 * Set by initConfig and read for the base path and whenever a thread's client is first built,
	 * so it must be set before any call that connects.
	 */
	private FtpFileStoreConfig config;
	
	protected ISysAttMainCoreInnerService getServiceImp() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}
	
	private ISysAttUploadService getSysAttUploadService() {
		if (sysAttUploadService == null) {
			sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
		}
		return sysAttUploadService;
	}

	@Override
	public void initConfig(IFileStoreConfig Config) {
		// The cast is unchecked, so a config of another type fails here with ClassCastException.
		this.config = (FtpFileStoreConfig)Config;
	}

	@Override
	public List<FileStoreBaseModel> getListFileInfo() throws Exception {
		// The counter starts at 1, which allows at most four attempts.
		return retryGetListFileInfo(1);
	}
	
	/**
	 * Recursive retry. With a start of 1, attempts run with 1, 2, 3 and 4. At 4 a failed open no
	 * longer recurses and falls through to the connection check, and any other exception is
	 * rethrown.
	 */
	private List<FileStoreBaseModel> retryGetListFileInfo(int retryCount) throws Exception {
		
		FTPClientUtil ftpClient = getFtpClientUtil();
		List<FileStoreBaseModel> fileResults = new ArrayList<FileStoreBaseModel>();
		try {
			String parentPath = config.getBasePath();
			//建立连接
			if(!ftpClient.open() && retryCount <= 3) {
				retryCount++;
				return retryGetListFileInfo(retryCount);
			}
			logger.info("FTP服务器连接成功，开始获取列表数据");
			if(!ftpClient.getFtpClient().isConnected()) {
				KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_CONNECT_ERROR);
				throw new KmssRuntimeException(message, null);
			}
			
			ftpClient.getAllFileByPath(parentPath, fileResults);
			return fileResults;
		} catch(ConnectException e) {
			KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_SERVER_CONNECT_ERROR, e.getMessage());
			throw new KmssRuntimeException(message, e);
		} catch (Exception e) {
			logger.error("获取FTP指定目录下所有文件失败",e);
			if(retryCount > 3) {
				throw e;
			} else { 
				retryCount++;
				return retryGetListFileInfo(retryCount);
			}
		} 
	}

	@Override
	public SysAttMain getSysAttMain(String filePath) throws Exception {
		// 处理文件路径并下载文件
		SysAttFile attFile = handleFilePathAndDownloadFile(filePath);
		// Null means no stream was obtained after all retries; the caller gets null rather than an
		// error.
		if (attFile == null) {
			return null;
		}
		//拼装Sys
		String fileName = getFileName(filePath);
		// The creation time is the moment of import, not the remote file's time, and the content
		// type is guessed from the name.
		SysAttMain attMain = new SysAttMain();
		attMain.setFdFileId(attFile.getFdId());
		attMain.setFdFileName(fileName);
		attMain.setDocCreateTime(new Date());
		String contentType = FileMimeTypeUtil.getContentType(fileName);
		attMain.setFdContentType(contentType);
		attMain.setFdSize((double) attFile.getFdFileSize());
		return attMain;
	}
	
	@Override
	public SysAttFile getSysAttFile(String filePath) throws Exception {
		return handleFilePathAndDownloadFile(filePath);
	}
	
	@Override
	public boolean close() throws Exception {
		// Only the calling thread's client is touched. Its entry is removed even if it was already
		// disconnected, so the next call builds a fresh client.
		FTPClientUtil ftpClientUtil = localFTPClientUtil.get();
		if(ftpClientUtil != null) {
			if(ftpClientUtil.getFtpClient() != null && ftpClientUtil.getFtpClient().isConnected()) {
				ftpClientUtil.close();
			}
			localFTPClientUtil.remove();
		}
		return false;
	}
	
	private SysAttFile handleFilePathAndDownloadFile(String filePath) throws Exception {
		// The counter starts at 0, so a reply other than 530 or 550 gets up to five attempts.
		return retryHandleFilePathAndDownloadFile(filePath, 0);
	}
	
	/**
	 * Reply 530 or 550 with no stream fails at once. Any other reply retries. Example: starting at
	 * 0, calls run with 1, 2, 3 and 4, and the call with 4 returns null. Exceptions are logged and
	 * rethrown without a retry.
	 */
	private SysAttFile retryHandleFilePathAndDownloadFile(String filePath, int retryCount) throws Exception {
		FTPClientUtil ftpClient = getFtpClientUtil();
		SysAttFile attFile = null;
		InputStream in = null;
		if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("====>开始获取FTP指定路径文件(").append(retryCount).append(")：").append(filePath).toString());
		}
		try {
			String fileName = getFileName(filePath);
			// An empty path gives an empty name and is reported as a missing file.
			if(StringUtils.isBlank(fileName)) {
				KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_FTP_FILE_NOT_EXIST);
				throw new KmssRuntimeException(message, null);
			}
			if(FileStoreUtil.containNotSupportType(fileName)) {
				// The extension list is only message text; the real test is
				// FileStoreUtil.containNotSupportType.
				KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_SECURITY_FILE_TYPE, ".js;.bat;.exe;.sh;.cmd;.jsp;.jspx");
				throw new KmssRuntimeException(message, null);
			}
			in = ftpClient.getFileInputStream(filePath);
			// Read right after the request, before later commands replace the server's last reply.
			int replyCode = ftpClient.getFtpClient().getReplyCode();
			if(in != null) {
				String fileId = getSysAttUploadService().addFile(in, fileName);
				// Closed before completePendingCommand so the data transfer ends before its final
				// reply is awaited.
				IOUtils.closeQuietly(in,null);
				if (!ftpClient.getFtpClient().completePendingCommand()) {
					KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_CONNECT_ERROR);
					throw new KmssRuntimeException(message, null);
				}
				attFile = getSysAttUploadService().getFileById(fileId);
				if (logger.isDebugEnabled()) {
		            logger.debug(new StringBuilder("====>获取FTP指定路径文件(").append(retryCount).append(")成功：").append(filePath).append("，附件创建成功").toString());
				}
				return attFile;
			} else {
				if (logger.isDebugEnabled()) {
		            logger.debug(new StringBuilder("====>获取FTP指定路径文件(").append(retryCount).append(")失败：").append(filePath).toString());
				}
				switch(replyCode) {
				    case 530://用户名出错
				    	KmssMessage message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_NOT_LOGIN_IN);
				    	throw new KmssRuntimeException(message, null);
				    case 550://无权限访问或者文件不存在
				    	message = new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_FILE_NOT_EXIST);
				    	throw new KmssRuntimeException(message, null);
				    default:
				    	if(retryCount <= 3) {
				    		retryCount++;
				    		return retryHandleFilePathAndDownloadFile(filePath, retryCount);
				    	} else {
				    		return attFile;
				    	}
				}
			}
		} catch (Exception e) {	
			logger.error("FTP文件存储到EKP失败", e);
			throw e;
		} finally {
			// Covers paths that threw before the explicit close; closeQuietly ignores null and
			// already-closed streams.
			IOUtils.closeQuietly(in,null);
		}
	}
	
	/**
	 * Takes the last slash-separated segment: "docs/sub/report.pdf" gives "report.pdf".
	 * "docs/sub/" gives "sub", because split drops trailing empty strings.
	 */
	private String getFileName(String filePath) {
		String[] paths = filePath.split("/");
		String fileName  = paths[paths.length - 1];
		return fileName;
	} 

	@Override
	public Boolean checkServiceIsAvailable() throws Exception {
		// Opens this thread's shared client and leaves it open until close().
		FTPClientUtil ftpClientUtil = getFtpClientUtil();
		return doCheckServiceIsAvailable(ftpClientUtil, config.getBasePath());
	}
	
	@Override
	public Boolean checkServiceIsAvailable(IFileStoreConfig config) throws Exception {
		// Builds a separate client from the given settings, leaving the stored config and the
		// thread clients untouched. It is closed in finally.
		FtpFileStoreConfig tempConfigModel = (FtpFileStoreConfig)config;
		FTPClientUtil ftpClientUtil = new FTPClientUtil(tempConfigModel.getHost(), tempConfigModel.getPort(),
				tempConfigModel.getUserName(), tempConfigModel.getPassword());
		try {
			return doCheckServiceIsAvailable(ftpClientUtil, tempConfigModel.getBasePath());
		} finally {
			ftpClientUtil.close();
		}
	}
	
	/**
	 * Returns false without checking the path when open fails. After a successful open, a missing
	 * root path throws an error naming it. Other exceptions are logged and wrapped as a connection
	 * error.
	 */
	private boolean doCheckServiceIsAvailable(FTPClientUtil ftpClientUtil, String rootPath) throws Exception {
		try {
			boolean result = ftpClientUtil.open();
			if (result) {
				if(!ftpClientUtil.checkDirectoryIsExist(rootPath)) {
					throw new KmssRuntimeException(new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_ROOT_PATH_NOT_EXIST, rootPath), null);
				}
			}
			return result;
		} catch(KmssRuntimeException e) {
			throw e;
		} catch (Exception e) {	
			logger.error("检测FTP服务器是否可用出现问题", e);
			throw new KmssRuntimeException(new KmssMessage(KmssMessageKeyConstant.FTP_ERROR_CONNECT_ERROR), e);
		}
	}

	private FTPClientUtil getFtpClientUtil() {
		// Built once per thread from the current config. A later initConfig does not affect an
		// already cached client until close() removes it.
		FTPClientUtil ftpClientUtil = localFTPClientUtil.get();
		if(ftpClientUtil == null) {
			ftpClientUtil = new FTPClientUtil(config.getHost(), config.getPort(),
					config.getUserName(), config.getPassword());
			localFTPClientUtil.set(ftpClientUtil);
		}
		return ftpClientUtil;
	}
	
	
}
