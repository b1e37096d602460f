package com.selnotix.kmss.third.ekp.java.notify.queue.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 
 *  ekpjava-notify-provider发送出错队列模块-dao接口类
 * 
 * <p>
 *  请勿修改
 * 
 */
public interface IThirdEkpNotifyQueueErrorDao extends IBaseDao{
	
}
