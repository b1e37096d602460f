/*
 * Persists analysis records; each update stamps the current user as alteror and the current time
 * as alter time before handing the record to the base update.
 */
package com.selnotix.kmss.sys.task.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.task.dao.ISysTaskAnalyzeDao;
import com.selnotix.kmss.sys.task.model.SysTaskAnalyze;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysTaskAnalyzeDaoImp extends BaseDaoImp implements
		ISysTaskAnalyzeDao {

	@Override
    public void update(IBaseModel modelObj) throws Exception {
		SysTaskAnalyze sysTaskAnalyze = (SysTaskAnalyze)modelObj;
		sysTaskAnalyze.setDocAlteror(UserUtil.getUser());
		sysTaskAnalyze.setDocAlterTime(new Date());
		super.update(sysTaskAnalyze);
	}
}
