/*
 * Declares queries and updates over online-user records: the count, names and person objects of
 * online users, paged online and offline lists, per-person log details, and a check of whether an
 * online time is still within its validity period. Updates take a KMSSUser and either refresh its
 * online time or add or update its record using the client type and the request.
 */
package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.log.model.SysLogOnline;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ISysLogOnlineService extends IBaseService {
    /**
     * Count counterpart of getOnlineUsers, returned as a long.
     */
    public long getOnlineUserNum() throws Exception;

    /**
     * 获取在线用户名称
     *
     * @return
     * @throws Exception
     */
    public List<String> getOnlineUsersName() throws Exception;

    /**
     * 同getOnlineUserNum()类似，此方法获取的为在线用户对象
     *
     * @return
     * @throws Exception
     */
    public List<SysOrgPerson> getOnlineUsers() throws Exception;

    /**
     * Looks up the SysLogOnline record by user id, while getPersonLogInfo reaches the same record
     * type from a person id.
     */
    public SysLogOnline getSysLogOnlineByUserId(String userId) throws Exception;

    /**
     * 获取在线人员
     *
     * @param hqlInfo 查询条件
     * @return Page
     * @throws Exception
     */
    public Page findOnlinePage(HQLInfo hqlInfo) throws Exception;

    /**
     * 获取在线人员日志详情
     *
     * @param fdPersonId 在线人员ID
     * @return
     * @throws Exception
     */
    public SysLogOnline getPersonLogInfo(String fdPersonId) throws Exception;

    /**
     * 获取离线人员
     *
     * @param hqlInfo
     * @return
     * @throws Exception
     */
    public Page findOfflinePage(HQLInfo hqlInfo) throws Exception;

    /**
     * 判断在线时间是否仍在有效期内
     */
    public boolean isOnlineTime(Date fdOnlineTime);

    /**
     * 更新用户在线时间
     */
    public void updateOnlineTimeByUserId(KMSSUser kMSSUser, Date fdOnlineTime) throws Exception;

    /**
     * 新增用户在线日志或者更新
     */
    public void addOrUpdateSysLogOnline(KMSSUser kMSSUser, String client, HttpServletRequest request) throws Exception;

}
