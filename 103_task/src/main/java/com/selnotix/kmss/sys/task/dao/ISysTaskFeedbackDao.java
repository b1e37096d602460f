package com.selnotix.kmss.sys.task.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 描述反馈Dao接口<br>
 */

public interface ISysTaskFeedbackDao extends IBaseDao {

}
