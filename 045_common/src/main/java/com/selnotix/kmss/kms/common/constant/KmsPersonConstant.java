/*
 * Constants for chunked uploads and for locating a customized person-card package: slice size,
 * file size, an expiry value, and directory, archive and bundle names.
 */
package com.selnotix.kmss.kms.common.constant;

public class KmsPersonConstant {

	// 分块上传片大小变量
	public static final long KMS_COMMON_CONFIG_SLICE_SIZE = 5 * 1024 * 1024;

	/**
	 * 104,857,600 bytes, which is twenty 5 MiB slices.
	 */
	public static final long KMS_COMMON_CONFIG_FILE_SIZE = 100 * 1024 * 1024;

	public static final long KMS_COMMON_CONFIG_EXPIRETIME = 1000 * 60;

	// 激活卡片包的getContext中，如果想取web-inf下定制目录内容，需指定此key作为参数
	// 值应和其定制的目录名一致
	public static final String UIEXT = "ui-ext";

	// 前端scorm目录的人员卡片scorm包的顶层目录名称
	// /resource/客户定制化目录/dynamic/mobile/dist/mobile/person中的person
	public static final String TOP_SCORM_FILE_NAME = "person";

	// 前端打包job生成的org人员卡片的包zip名，一般应为topScormFileName.zip
	public static final String SCORM_NAME = TOP_SCORM_FILE_NAME + "." + "zip";

	// 客户定制化目录中业务定制的所属包，例如不在sys-ui-ext中，而在其他包ui-ext中下
	public static final String OWN_BUNDLE = "kms-common";
}
