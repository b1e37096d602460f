package com.selnotix.kmss.third.ekp.java.notify.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 待办日志 服务类
 */
public interface IThirdEkpJavaNotifyLogService extends IExtendDataService {

    /**
     * <p>清理日志</p>
     *
     * @param days 保留天数
     * @throws Exception
     */
    public void clear(int days) throws Exception;

}
