/*
 * Service contract for SMS messages: it returns a page of messages filtered to one receiver and
 * sends a notification about a message to one person.
 */
package com.selnotix.kmss.sys.sms.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.sms.model.SysSmsMain;
import com.sunbor.web.tag.Page;

public interface ISysSmsMainService extends IBaseService {

public	Page getSmsDataList(String parentId, HQLInfo hqlInfo) throws Exception;
/**
 * 发送通知
 */
	void updateSendNotify(SysSmsMain sysSmsMain, SysOrgElement person,String fdNotifyType) throws Exception ;
}
