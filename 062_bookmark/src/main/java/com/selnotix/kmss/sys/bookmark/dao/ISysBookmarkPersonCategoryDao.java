/*
 * Separate DAO type for personal categories that inherits every category operation unchanged.
 */
package com.selnotix.kmss.sys.bookmark.dao;

public interface ISysBookmarkPersonCategoryDao
		extends ISysBookmarkCategoryDao {

}
