/*
 * Persists evaluation records, overriding add so each new record gets the current user as creator
 * and the current time as create time.
 */
package com.selnotix.kmss.sys.task.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.task.dao.ISysTaskEvaluateDao;
import com.selnotix.kmss.sys.task.model.SysTaskEvaluate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysTaskEvaluateDaoImp extends BaseDaoImp implements
		ISysTaskEvaluateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		TimeCounter.logCurrentTime("Dao-add", true, getClass());
		// Derived fields are recalculated before the creator stamp and the save. The two
		// TimeCounter calls bracket the whole add, and the id returned is read after the save.
		modelObj.recalculateFields();
		SysTaskEvaluate sysTaskEvaluate=(SysTaskEvaluate)modelObj;
		sysTaskEvaluate.setDocCreator(UserUtil.getUser());
		sysTaskEvaluate.setDocCreateTime(new Date());
		getHibernateTemplate().save(modelObj);
		TimeCounter.logCurrentTime("Dao-add", false, getClass());
		return modelObj.getFdId();
	}
}
