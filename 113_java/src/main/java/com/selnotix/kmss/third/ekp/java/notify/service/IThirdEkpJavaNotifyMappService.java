package com.selnotix.kmss.third.ekp.java.notify.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyMapp;

/**
 * <p>待办映射 服务接口</p>
 */
public interface IThirdEkpJavaNotifyMappService extends IExtendDataService {

    /**
     * <p>根据待办ID查询待办映射</p>
     *
     * @param notifyId 待办ID
     * @return 待办映射
     * @throws Exception
     */
    public ThirdEkpJavaNotifyMapp findByNotifyId(String notifyId)
            throws Exception;

    /**
     * <p>清理已经结束的待办</p>
     *
     * @throws Exception
     */
    public void cleanFinishedNotifyMapp() throws Exception;
}
