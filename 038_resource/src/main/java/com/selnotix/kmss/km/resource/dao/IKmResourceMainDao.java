package com.selnotix.kmss.km.resource.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * 资源申请主文档 数据访问接口
 * 
 */
public interface IKmResourceMainDao extends IBaseDao{
    
    /**
     * 按HQL查询列表
     */
    public List findList(String hql) throws Exception;
}
