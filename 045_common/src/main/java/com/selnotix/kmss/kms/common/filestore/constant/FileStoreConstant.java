package com.selnotix.kmss.kms.common.filestore.constant;

/**
 * 文件存储常量
 */
public interface FileStoreConstant {
	/** 文件存储模块重试次数 */
	public int FILE_STORE_RETRY_COUNT = 3;
}
