/*
 * Saves in-system main-data records through the base DAO after supplying a creation time and
 * creator when either is null.
 */
package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataInsystemDao;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 在hibernate中实现SysFormMainDataInsystem的数据访问方法
 */
public class SysFormMainDataInsystemDaoImp extends BaseDaoImp
		implements
			ISysFormMainDataInsystemDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Any model that is not this type fails here with ClassCastException before anything is
		// saved.
		SysFormMainDataInsystem createInfoModel = (SysFormMainDataInsystem) modelObj;
		// 未设置时补充创建时间和创建者
		if (createInfoModel.getDocCreateTime() == null)
			createInfoModel.setDocCreateTime(new Date());
		// Values already set by the caller win; defaults apply only to nulls, so re-adding a
		// copied record keeps its original creator.
		if (createInfoModel.getDocCreator() == null)
			createInfoModel.setDocCreator(UserUtil.getUser());
		// Insertion and the returned string both come from the base class.
		return super.add(modelObj);
	}
}
