package com.selnotix.kmss.third.mall.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
* ThirdMallAuthorize 数据访问接口
*/
public interface IThirdMallAuthorizeDao extends IBaseDao {

}
