package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;

import org.hibernate.query.Query;

/**
 * 列表视图原基类 DAO接口
 *
 */
public interface IModelingAppListviewBaseDao extends IBaseDao {

    /**
     * 兼容函数，hqlInfo中，where支持模块化的标准函数
     * @param hqlInfo
     * @return
     */
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception;
}
