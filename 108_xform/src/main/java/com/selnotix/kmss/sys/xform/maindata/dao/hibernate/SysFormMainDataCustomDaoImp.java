/*
 * Stores custom main-data records. Before handing over to the base insert, it fills in creation
 * time and creator when the caller left them null.
 */
package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataCustomDao;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 在hibernate中实现SysFormMainDataCustom的数据访问方法
 */
public class SysFormMainDataCustomDaoImp extends BaseDaoImp
		implements ISysFormMainDataCustomDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast throws ClassCastException if a model of any other type reaches this add.
		SysFormMainDataCustom createInfoModel = (SysFormMainDataCustom) modelObj;
		// 未设置时补充创建时间和创建者
		if (createInfoModel.getDocCreateTime() == null)
			createInfoModel.setDocCreateTime(new Date());
		// Only a null creator is replaced, with what UserUtil.getUser() returns; a creator the
		// caller set is kept.
		if (createInfoModel.getDocCreator() == null)
			createInfoModel.setDocCreator(UserUtil.getUser());
		// The base add does the actual insert, and its result string is returned unchanged.
		return super.add(modelObj);
	}

}
