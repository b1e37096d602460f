package com.selnotix.kmss.sys.simplecategory.dao.hibernate;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

/**
 * 分类预览Dao
 */
public interface ISysSimpleCategoryPreviewDao extends IBaseDao {

	/**
	 * 某场所、某分类的预览；两个ID为空时分别匹配为空的记录，没有时返回null
	 */
	public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,
			String categoryId) throws Exception;
}
