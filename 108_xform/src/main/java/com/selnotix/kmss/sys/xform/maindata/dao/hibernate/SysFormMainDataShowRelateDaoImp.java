/*
 * Inserts display-relation records, defaulting a missing creation time and creator before
 * delegating to the base insert.
 */
package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataShowRelateDao;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShowRelate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 在hibernate中实现SysFormMainDataShowRelate的数据访问方法
 */
public class SysFormMainDataShowRelateDaoImp extends BaseDaoImp
		implements
			ISysFormMainDataShowRelateDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Passing any other model class throws ClassCastException at this cast.
		SysFormMainDataShowRelate createInfoModel = (SysFormMainDataShowRelate) modelObj;
		// 未设置时补充创建时间和创建者
		if (createInfoModel.getDocCreateTime() == null)
			createInfoModel.setDocCreateTime(new Date());
		// A creator set by the caller is preserved; UserUtil.getUser() is used only for null.
		if (createInfoModel.getDocCreator() == null)
			createInfoModel.setDocCreator(UserUtil.getUser());
		// The persistence work and the string returned both come from the base add.
		return super.add(modelObj);
	}
}
