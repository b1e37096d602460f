/*
 * Model contract for documents that carry a bookmark count as an Integer.
 */
package com.selnotix.kmss.sys.bookmark.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

public interface ISysBookmarkModel extends IBaseModel {
	
	public Integer getDocMarkCount();

	public void setDocMarkCount(Integer docMarkCount);
}
