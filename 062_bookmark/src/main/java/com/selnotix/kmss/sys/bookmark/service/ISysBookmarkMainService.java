/*
 * Declares the bookmark operations the main service adds to the base inner service: moving
 * bookmarks to a category, counting how many bookmarks point at a document, bookmarking many
 * records of another module at once, and finding the current user's bookmarks for a URL.
 */
package com.selnotix.kmss.sys.bookmark.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkModel;

import java.util.List;

public interface ISysBookmarkMainService extends IBaseCoreInnerService {

	public void updateCategory(String[] ids, String categoryId) throws Exception;

	/**
	 * 统计某机制对象的收藏人数
	 * 
	 * @param mainModel
	 * @return
	 */
	public int getMarkCountByModel(ISysBookmarkModel mainModel) throws Exception;

	public void updateBookmarkAll(String[] ids, String fdCategoryId,
			String fdModelName, String fdTitleProName) throws Exception;

	public List<?> getBookedByUrl(String url, String fdCateId) throws Exception;

	public List<?> getBookedByUrlInAllCate(String url) throws Exception;

}
