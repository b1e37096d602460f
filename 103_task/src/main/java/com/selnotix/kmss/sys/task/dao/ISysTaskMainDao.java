/*
 * Extends IBaseDao with one lookup that returns the hierarchy ID string of a given tree model.
 */
package com.selnotix.kmss.sys.task.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseTreeModel;

public interface ISysTaskMainDao extends IBaseDao {
	/**
	 * 取得树模型的层级ID
	 * 
	 * @param treeModel
	 * @return 层级ID
	 */
	public String getTreeHierarchyId(IBaseTreeModel treeModel);	
}
