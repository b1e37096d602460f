package com.selnotix.kmss.sys.bookmark.notify;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 收藏消息通知服务
 */
public interface ISysBookmarkNotifyService {

    /**
     * 通知收藏者
     * 
     * @param model
     * @param targets
     */
    public void notifyCollector(BaseModel model, List<SysOrgElement> targets);

}
