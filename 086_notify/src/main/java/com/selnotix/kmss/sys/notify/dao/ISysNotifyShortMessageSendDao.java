package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 短消息发送实体BEAN接口
 * 
 */
public interface ISysNotifyShortMessageSendDao extends IBaseDao {

}
