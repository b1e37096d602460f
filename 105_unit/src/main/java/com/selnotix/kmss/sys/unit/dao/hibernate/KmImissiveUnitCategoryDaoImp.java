/*
 * Tree DAO for send/receive unit categories. Its add always overwrites the creator with the
 * context user and the creation time with now, then passes storage to the base tree DAO.
 */
package com.selnotix.kmss.sys.unit.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.unit.dao.IKmImissiveUnitCategoryDao;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 收发单位分类 DAO 实现
 * 
 */
public class KmImissiveUnitCategoryDaoImp extends BaseTreeDaoImp implements
		IKmImissiveUnitCategoryDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) modelObj;
		//上下文中获取用户
		kmImissiveUnitCategory
				.setDocCreator(UserUtil.getUser());
		// 设置创建时间
		kmImissiveUnitCategory
				.setDocCreateTime(new Date());
		// Both stamps are set before this call, so they are part of what the base add persists.
		return super.add(kmImissiveUnitCategory);
	}
}
