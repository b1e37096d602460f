package com.selnotix.kmss.sys.xform.maindata.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 提供SysFormJdbcMappControlField的数据访问方法
 */
public interface ISysFormJdbcMappControlFieldDao extends IBaseDao {
    /**
     * 清除表数据
     * 
     * @throws Exception
     */
    public void clearData() throws Exception;
}
