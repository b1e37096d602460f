package com.selnotix.kmss.sys.attachment.integrate.wps.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * WPS文件版本的套件版的token持久化Dao接口
 *
 */
public interface IThirdWpsOfficeTokenDao extends IBaseDao {

}
