/*
 * Saves custom property definitions through the tree DAO base. Before the insert it fills in the
 * creation time and creator, but only when they are null, so any values the caller already set are
 * kept.
 */
package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.property.dao.ISysPropertyDefineDao;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 自定义字段表 DAO接口实现
 */
public class SysPropertyDefineDaoImp extends BaseTreeDaoImp implements ISysPropertyDefineDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast throws a ClassCastException if any other model type is passed in.
		SysPropertyDefine sysPropertyDefine = (SysPropertyDefine) modelObj;
		if (sysPropertyDefine.getDocCreateTime() == null) {
			sysPropertyDefine.setDocCreateTime(new Date());
		}
		if (sysPropertyDefine.getDocCreator() == null) {
			sysPropertyDefine.setDocCreator(UserUtil.getUser());
		}
		return super.add(sysPropertyDefine);
	}

}
