/*
 * Holds shared integer and string codes for wiki edition states, version types, the version cookie
 * name, the default content type, the publish scope and the author type.
 */
package com.selnotix.kmss.kms.wiki.constant;

public interface KmsWikiConstant {
	/** 官方版本 **/
	// 不设为正式版本
	int OFFICIAL_EDITION_NONE = 0;
	// 将历史版本设为正式版本
	int OFFICIAL_EDITION_HISTORY = 1;
	// 将最新的版本设为正式版本
	int OFFICIAL_EDITION_LAST = 2;

	/** 最新版 **/
	// 历史版本
	int LAST_EDITION_FALSE = 1;
	// 草稿
	int LAST_EDITION_DRAFT = 0;
	int LAST_EDITION_TRUE = 2;
	int LAST_EDITION_LOCK = 3;
	int LAST_EDITION_TEMP = 4;
	int LAST_EDITION_DISCARD = 5;

	// 草稿
	String VERSION_TYPE_DRAFT = "draft";
	// 临时
	String VERSION_TYPE_TEMP = "temp";
	// 正式
	String VERSION_TYPE_OFFICIAL = "official";
	// 最新
	String VERSION_TYPE_LAST = "last";

	String VERSION_COOKIENAME = "KMSWIKIMAIN_VERSION";

	String DEFULT_CONTENT_TYPE = "word";

	/* 发布范围：0-目录，1-分类，2-模块 */
	int SETUP_TYPE_CATALOG = 0;
	int SETUP_TYPE_CATEGORY = 1;
	int SETUP_TYPE_MODULE = 2;
	int SETUP_TYPE_SECRET = 3;

	/*0-内部人员，1-外部人员*/
	int AUTHOR_TYPE_INNER = 0;
	/**
	 * The outer search uses AUTHOR_TYPE_INNER when a document has a linked author and
	 * AUTHOR_TYPE_OUTER otherwise.
	 */
	int AUTHOR_TYPE_OUTER = 1;

}
