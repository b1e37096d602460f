/*
 * Contract for a pluggable file store. A caller passes settings to initConfig, then checks
 * availability, lists files or fetches one by path as attachment models, and calls close when
 * finished.
 */
package com.selnotix.kmss.kms.common.filestore.service;

import com.selnotix.kmss.kms.common.filestore.model.FileStoreBaseModel;
import com.selnotix.kmss.kms.common.filestore.model.IFileStoreConfig;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;

import java.util.List;

public interface IFileStoreService {
	
	/**
	 * The FTP provider casts this to its own config type, so the argument must match the provider.
	 */
	public void initConfig(IFileStoreConfig configModel);
	
	public List<FileStoreBaseModel> getListFileInfo() throws Exception;
	
	/**
	 * 检测当前服务器是否可用
	 */
	public Boolean checkServiceIsAvailable() throws Exception;
	
	/**
	 * 检测当前服务器是否可用
	 */
	public Boolean checkServiceIsAvailable(IFileStoreConfig config)  throws Exception;
	
	/**
	 * 根据路径获取SysMain Model
	 */
	public SysAttMain getSysAttMain(String filePath)  throws Exception;
	
	/**
	 * 根据路径获取SysFile
	 */
	public SysAttFile getSysAttFile(String filePath)  throws Exception;
	
	/**
	 * 关闭当前线程所占的资源
	 */
	public boolean close() throws Exception;
	
}
