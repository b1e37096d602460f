package com.selnotix.kmss.third.ekp.java.notify.queue.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.third.ekp.java.notify.queue.dao.IThirdEkpNotifyQueueErrorDao;

/**
 * 
 *  ekpjava-notify-provider发送出错队列模块-dao接口实现类
 * 
 * <p>
 *  请勿修改
 * 
 */
public class ThirdEkpNotifyQueueErrorDaoImp extends BaseDaoImp implements IThirdEkpNotifyQueueErrorDao {

}
