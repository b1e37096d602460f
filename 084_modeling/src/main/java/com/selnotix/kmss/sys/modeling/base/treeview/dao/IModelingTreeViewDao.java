/*
 * Empty DAO interface for tree views; it declares no methods.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.dao;

public interface IModelingTreeViewDao {

}
