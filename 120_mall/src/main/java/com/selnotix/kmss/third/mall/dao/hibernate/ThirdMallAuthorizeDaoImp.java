package com.selnotix.kmss.third.mall.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.third.mall.dao.IThirdMallAuthorizeDao;

/** 
* ThirdMallAuthorize 数据访问接口实现
*/
public class ThirdMallAuthorizeDaoImp extends BaseDaoImp
		implements IThirdMallAuthorizeDao {

}
