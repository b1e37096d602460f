package com.selnotix.kmss.kms.common.filestore.constant;

/**
 * 
 * KmssMessage 语言key常量，请按模块分别设置
 */
public class KmssMessageKeyConstant {
	/** 连接服务器错误[由主机：,端口：,引起] */
	public static String FTP_ERROR_SERVER_CONNECT_ERROR_TO_HOST_PORT = "kms-common:kmsCommonFileStoreExcelImport.provider.ftp.serverConnectErrorToHostAndPort";
	/** 不能用该：，密码：，连接服务器 */
	public static String FTP_ERROR_SERVER_CONNECT_ERROR_TO_USER_PASSWORD = "kms-common:kmsCommonFileStoreExcelImport.provider.ftp.serverConnectErrorToUserAndPassword";
	/** 移动工作目录错误 */
	public static String FTP_ERROR_CHANGE_WORKING_DIRECTORY_FAIL = "kms-common:kmsCommonFileStoreExcelImport.error.ftp.changeWorkingDirectoryFail";
	/** 发生连接错误 */
	public static String FTP_ERROR_CONNECT_ERROR = "kms-common:kmsCommonFileStoreExcelImport.error.ftp.connectError";
	/** 连接服务器错误 */
	public static String FTP_ERROR_SERVER_CONNECT_ERROR = "kms-common:kmsCommonFileStoreExcelImport.provider.ftp.serverConnectError";
	/** 连接服务器错误，请检查配置信息,该错误是按照配置信息的顺序尝试连接服务器，最后一个服务器的错误明细 */
	public static String FTP_ERROR_SERVER_CONNECT_ERROR_MULTI = "kms-common:kmsCommonFileStoreExcelImport.provider.ftp.serverConnectErrorMulti";
	/** 服务器上的根目录不存在 */
	public static String FTP_ERROR_ROOT_PATH_NOT_EXIST = "kms-common:kmsCommonFileStoreExcelImport.error.ftp.rootPathNotExist";
	/** 尚未登陆 */
	public static String FTP_ERROR_NOT_LOGIN_IN = "kms-common:kmsCommonFileStoreExcelImport.error.notLoginIn";
	/** 远程服务器文件不存在 */
	public static String FTP_ERROR_FILE_NOT_EXIST = "kms-common:kmsCommonFileStoreExcelImport.error.fileNotExist";
	/** FTP上的文件不存在 */
	public static String FTP_ERROR_FTP_FILE_NOT_EXIST = "kms-common:kmsCommonFileStoreExcelImport.error.ftpFileNotExist";
	/** 不支持的安全文件类型 */
	public static String FTP_ERROR_SECURITY_FILE_TYPE = "kms-common:kmsCommonFileStoreExcelImport.error.securityFileType";
	
	
}
