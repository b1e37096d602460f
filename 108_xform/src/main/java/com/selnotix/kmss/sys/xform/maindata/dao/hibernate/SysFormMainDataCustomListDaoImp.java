package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataCustomListDao;

/**
 * 在hibernate中实现SysFormMainDataCustomList的数据访问方法
 */
public class SysFormMainDataCustomListDaoImp extends BaseDaoImp
		implements
			ISysFormMainDataCustomListDao {
}
