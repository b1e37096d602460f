/*
 * Persists main-data display records, defaulting a null creation time to now and a null creator to
 * the UserUtil user before the base insert runs.
 */
package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataShowDao;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 在hibernate中实现SysFormMainDataShow的数据访问方法
 */
public class SysFormMainDataShowDaoImp extends BaseDaoImp
		implements
			ISysFormMainDataShowDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// A wrong model type raises ClassCastException here, before any field is touched.
		SysFormMainDataShow createInfoModel = (SysFormMainDataShow) modelObj;
		// 未设置时补充创建时间和创建者
		if (createInfoModel.getDocCreateTime() == null)
			createInfoModel.setDocCreateTime(new Date());
		// The creator check is independent of the time check, so either default can apply alone.
		if (createInfoModel.getDocCreator() == null)
			createInfoModel.setDocCreator(UserUtil.getUser());
		// Delegates the insert; the base result is passed back as is.
		return super.add(modelObj);
	}

}
