/*
 * Declares the service contract for fragment set history records: a list query built from request
 * parameters, and lookups of the latest history version for one id or for several ids.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;

import java.util.List;

public abstract interface ISysFormFragmentSetHistoryService
  extends IBaseService
{
  public abstract List getDataList(RequestContext requestInfo)
    throws Exception;

  public abstract SysFormFragmentSetHistory getLatestHistoryVersionById(String fdId)
    throws Exception;

  /**
   * The ids arrive together as a single String, not a list, so the implementation decides how they
   * are separated.
   */
  public abstract List<SysFormFragmentSetHistory> getLatestHistoryVersionByIds(String ids)
    throws Exception;
}
