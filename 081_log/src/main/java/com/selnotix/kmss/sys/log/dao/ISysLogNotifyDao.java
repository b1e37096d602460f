/*
 * Data-access interface for SysLogNotify, typed through IDocBaseDao, declaring no operations of
 * its own.
 */
package com.selnotix.kmss.sys.log.dao;

import com.selnotix.kmss.sys.log.common.dao.IDocBaseDao;
import com.selnotix.kmss.sys.log.model.SysLogNotify;

public interface ISysLogNotifyDao extends IDocBaseDao<SysLogNotify> {
}
