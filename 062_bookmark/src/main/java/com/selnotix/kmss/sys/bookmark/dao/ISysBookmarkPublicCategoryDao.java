/*
 * Separate DAO type for public categories that inherits every category operation unchanged.
 */
package com.selnotix.kmss.sys.bookmark.dao;

public interface ISysBookmarkPublicCategoryDao
		extends ISysBookmarkCategoryDao {

}
