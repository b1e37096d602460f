package com.selnotix.kmss.sys.xform.maindata.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 提供SysFormMainDataDeleteLog的数据访问方法
 */
public interface ISysFormMainDataDeleteLogDao extends IBaseDao {
    /**
     * 清理日志，只保留近两个月
     * 
     * @throws Exception
     */
    public void clean() throws Exception;
}
