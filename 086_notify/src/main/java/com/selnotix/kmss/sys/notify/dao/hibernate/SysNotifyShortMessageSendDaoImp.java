/*
 * Persists short message send records. Each record's fdCreateTime is set to the current time
 * before the inherited add stores it and returns its result.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyShortMessageSendDao;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;

import java.util.Date;

/**
 * 短信推送记录 DAO实现
 */
public class SysNotifyShortMessageSendDaoImp extends BaseDaoImp
        implements ISysNotifyShortMessageSendDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The cast means add accepts only SysNotifyShortMessageSend models; any other type throws
        // ClassCastException.
        SysNotifyShortMessageSend model = (SysNotifyShortMessageSend) modelObj;
        model.setFdCreateTime(new Date());
        return super.add(modelObj);
    }
}
