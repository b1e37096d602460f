/*
 * Declares the service contract that links a form template history to fragment sets. Links are
 * added, added or updated, listed and deleted per template history.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;

import java.util.List;

public abstract interface ISysFormFragmentSetTemplateService extends IBaseService
{
  public abstract void addByTemplateHistory(SysFormTemplateHistory sysFormTemplateHistory)
    throws Exception;

  public abstract void addOrUpdateByTemplateHistory(SysFormTemplateHistory sysFormTemplateHistory)
    throws Exception;

  public abstract List findByTemplateHistoryId(String templateHistoryId)
    throws Exception;

  public abstract void delete(SysFormTemplateHistory sysFormTemplateHistory)
    throws Exception;

  /**
   * This method returns void, so any result can reach the caller only through the list argument.
   */
  public abstract void findFragmentSetIds(String sysFormTemplateHistoryId, List<SysFormFragmentSet> sysFormFragmentSets)
    throws Exception;
}
