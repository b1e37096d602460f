/*
 * Personal category DAO that keeps the shared creator stamping and adds nothing else.
 */
package com.selnotix.kmss.sys.bookmark.dao.hibernate;

import com.selnotix.kmss.sys.bookmark.dao.ISysBookmarkPersonCategoryDao;

public class SysBookmarkPersonCategoryDaoImp
		extends SysBookmarkCategoryDaoImp implements
		ISysBookmarkPersonCategoryDao {
}
