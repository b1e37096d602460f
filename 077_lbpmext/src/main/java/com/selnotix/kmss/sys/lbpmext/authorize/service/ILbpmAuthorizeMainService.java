/*
 * Declares the service for workflow authorization main records. Callers look up authorizations for
 * a list of authorizer org elements, either all of them or only those of one kind (handle, read,
 * proxy or advance). Other operations find expired authorization ids, stop one authorization,
 * recover one from a history entry, find authorizations by relation id, and serve as entry points
 * for two scheduled jobs. LbpmAuthorizeExpireService pairs getExpireAuthorizeIds with the
 * inherited delete to purge expired records.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 工作流授权主表 服务类
 *
 */
public interface ILbpmAuthorizeMainService extends IBaseService{

    List<LbpmAuthorize> getAuthorizes(List<SysOrgElement> authorizers) throws Exception;

    List<LbpmAuthorize> getAuthorizeByHandle(List<SysOrgElement> authorizers)
            throws Exception;

    List<LbpmAuthorize> getAuthorizeByRead(List<SysOrgElement> authorizers)
            throws Exception;

    List<LbpmAuthorize> getAuthorizeByProxy(List<SysOrgElement> authorizers)
            throws Exception;

    List<LbpmAuthorize> getAuthorizeByAdvance(List<SysOrgElement> authorizers)
            throws Exception;

    /**
     * LbpmAuthorizeExpireService calls isEmpty on this result, so implementations return an empty
     * list rather than null when nothing has expired.
     */
    List<String> getExpireAuthorizeIds() throws Exception;

    /**
     * The stop is addressed by record id, and the request context is passed alongside it.
     */
    void updateStop(String fdId,RequestContext request) throws Exception;

    /**
     * 定时任务
     * @param context
     */
    public void recoverExpireProxyQuartz(SysQuartzJobContext context);

    /**
     * 执行代理
     * @throws Exception
     */
    void executeProxyQuartz(SysQuartzJobContext context) throws Exception;

    void updateRecoverOne(LbpmAuthorizeHistory lbpmAuthorizeHistory,
            HttpServletRequest request) throws Exception;

    /**
     * 根据关联id查询授权对象
     */
    List<LbpmAuthorize> getLbpmAuthorizeByRelationId(String fdRelationId) throws Exception;
}
