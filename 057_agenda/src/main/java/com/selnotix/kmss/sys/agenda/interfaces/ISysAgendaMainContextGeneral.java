package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

/**
 * 日程同步所需上下文属性接口
 */
public interface ISysAgendaMainContextGeneral {

    /**
     * 计划开始时间
     */
    public Date getEventStartTime();

    /**
     * 计划结束时间
     */
    public Date getEventFinishTime();

    /**
     * 事件地点
     */
    public String getEventLocation();

    /**
     * 事件URL
     */
    public String getDocUrl();

    /**
     * 记录标题
     */
    public String getDocSubject();

    /**
     * 记录内容
     */
    public String getDocContent();

    /**
     * 日历扩展类型
     */
    public String getCalType();

    /**
     * 是否采用农历
     */
    public boolean isLunar();

    /**
     * 人员信息
     * @return
     */
    public List<SysOrgElement> getOwnerTarget();

    /**
     * 是否发送消息
     * @return
     */
    public boolean isSendNotifyFlag();

    /**
     * 消息发送人员
     * @return
     */
    public List getSendNotifyPersonIds();
}
