package com.selnotix.kmss.third.ekp.java.notify.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * <p>待办异常队列 服务接口</p>
 */
public interface IThirdEkpJavaNotifyQueErrService extends IExtendDataService {

    /**
     * <p>批量给待办异常队列重新发送</p>
     * 
     * @param ids 待办异常队列id list
     * @throws Exception
     */
    public void updateResend(String[] ids) throws Exception;

    /**
     * <p>清理待办异常队列</p>
     * 
     * @param sysQuartzJobContext
     */
    public void clearNotifyQueueError(SysQuartzJobContext sysQuartzJobContext);

    /**
     * <p>处理待办异常队列</p>
     * 
     * @param context
     */
    public void updateRunErrorQueue(SysQuartzJobContext context);

    /**
     * <p>同步待办异常队列</p>
     * 
     * @param context
     */
    public void synchroError(SysQuartzJobContext context);

    /**
     * <p>批量清理待办异常队列</p>
     * 
     * @param ids 待办异常队列id ,号分割
     * @throws Exception
     */
    public void clear(String ids) throws Exception;
    
    /**
     * <p>批量重新发送待办异常队列</p>
     * 
     * @param ids 待办异常队列id ,号分割
     * @throws Exception
     */
    public void resend(String ids) throws Exception;
}
