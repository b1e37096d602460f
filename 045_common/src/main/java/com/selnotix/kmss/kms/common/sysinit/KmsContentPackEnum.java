/*
 * Defines each content-pack type together with its file type (Excel or Word), an encryption flag
 * and where Excel reading starts (first sheet index and first row index). The shorter constructors
 * supply default start values. getKmsFileEncrypt looks up the decryptor in the Spring context.
 */
package com.selnotix.kmss.kms.common.sysinit;

import com.selnotix.kmss.kms.common.service.IKmsEncryFileService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.LoggerFactory;

/**
 * 管理制度 初始化数据文件枚举
 */
public enum KmsContentPackEnum {

	/**
	 * Sheet index 1, and row 1 from the three-argument constructor.
	 */
	KMAPS_CONTENT(KmsFileTypeEnum.EXCEL, false, 1),
	KMAPS_POST(KmsFileTypeEnum.EXCEL, false),
	/**
	 * Starts at sheet 0 and row 2, skipping two leading rows.
	 */
	KMAPS_NEW_PERSON_GUID(KmsFileTypeEnum.EXCEL, false
			,0,2),
	KNOWLEDGE_CATE( KmsFileTypeEnum.EXCEL, false,1),
	/**
	 * Always returns no encryptor, whatever the Spring context holds.
	 */
	KNOWLEDGE_MANAGEMENT(KmsFileTypeEnum.WORD, false) {
		@Override
		public com.selnotix.kmss.kms.common.encry.IKmssFileEncrypt getKmsFileEncrypt() {
			return null;
		}
	};
	/**
	 * word与excel文件类型
	 */
	public enum KmsFileTypeEnum {
		EXCEL, WORD
	}

	/**
	 * 是否加密
	 */
	private boolean encry;

	/**
	 * 文件类型
	 */
	private KmsFileTypeEnum fileType;

	private int beginSheetNum;

	private int beginRowNum;

	/**
	 * Defaults to sheet 0 and row 0, so every sheet and row is read.
	 */
	KmsContentPackEnum(KmsFileTypeEnum fileType, boolean encry) {
		this(fileType, encry, 0, 0);
	}

	/**
	 * The row defaults to 1, which skips one leading row per sheet.
	 */
	KmsContentPackEnum(KmsFileTypeEnum fileType, boolean encry, int beginSheetNum) {
		this(fileType, encry, beginSheetNum, 1);
	}

	KmsContentPackEnum(KmsFileTypeEnum fileType, boolean encry, int beginSheetNum, int beginRowNum) {
		this.encry = encry;
		this.fileType = fileType;
		this.beginSheetNum = beginSheetNum;
		this.beginRowNum = beginRowNum;
	}

	public boolean isEncry() {
		return encry;
	}

	public int getBeginSheetNum() {
		return beginSheetNum;
	}

	public int getBeginRowNum() {
		return beginRowNum;
	}

	public KmsFileTypeEnum getFileType() {
		return fileType;
	}

	/**
	 * <p>
	 * 描述： 获取文件加密解密对象实例
	 * </p>
	 *
	 * @return
	 */
	public com.selnotix.kmss.kms.common.encry.IKmssFileEncrypt getKmsFileEncrypt() {
		try {
			// The bean is looked up by name on every call. A missing bean gives null, and any
			// exception is logged and also gives null, so callers fall back to reading the file
			// directly.
			IKmsEncryFileService kmsEncryFileService = (IKmsEncryFileService) SpringBeanUtil
					.getBean("kmsEncryFileService");
			if (kmsEncryFileService == null) {
				return null;
			}
			return kmsEncryFileService.getFileEncryptInstance();
		} catch (Exception e) {
			LoggerFactory.getLogger(this.getClass().getName()).error("method: {} error!", "getKmsFileEncrypt", e);
		}
		return null;
	}
}
