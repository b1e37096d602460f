/*
 * Adds two query methods to the IBaseDao operations, each keyed by a single String id: one yields
 * a single LbpmTemplateChangeHistory, the other an int.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplateChangeHistory;

public interface ILbpmTemplateChangeHistoryDao extends IBaseDao {
    // 获取最后一条 LbpmTemplateChangeHistory
    public LbpmTemplateChangeHistory findLastLbpmTemplateChangeHistory(String templateId);

    // 通过 commonId 获取 LbpmTemplateChangeHistory 的数量
    public int getCountByCommonId(String commonId);
}
