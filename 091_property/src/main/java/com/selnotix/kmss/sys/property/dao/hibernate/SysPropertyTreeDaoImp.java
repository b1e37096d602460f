/*
 * Saves property tree nodes through the tree DAO base. Before the insert it sets the creation time
 * only when it is missing; the creator is not touched.
 */
package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.property.dao.ISysPropertyTreeDao;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;

import java.util.Date;

/**
 * @Description: 系统属性中心树形DaoImpl
 */
public class SysPropertyTreeDaoImp extends BaseTreeDaoImp
		implements ISysPropertyTreeDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysPropertyTree sysPropertyTree = (SysPropertyTree) modelObj;
		if (sysPropertyTree.getDocCreateTime() == null) {
			sysPropertyTree.setDocCreateTime(new Date());
		}
		return super.add(sysPropertyTree);
	}
}
