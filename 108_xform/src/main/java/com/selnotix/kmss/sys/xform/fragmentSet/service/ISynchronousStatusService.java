/*
 * Declares the service contract for status records addressed by a pair of ids, one for a fragment
 * set history and one for a template history, each carrying a status string. Records can be read,
 * added, updated or deleted by that pair. They can also be written in bulk from a
 * SynchronousContext or from a fragment set history, and removed for a list of histories or for a
 * whole template.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SynchronousStatus;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.meger.SynchronousContext;

import java.util.List;

public abstract interface ISynchronousStatusService extends IBaseService {
  public abstract SynchronousStatus findSynchronousStatusById(
      String fragmentSetHistoryId, String templateHistoryId) throws Exception;

  public abstract void add(String fragmentSetHistoryId, String templateHistoryId,
      String status) throws Exception;

  public abstract void update(String fragmentSetHistoryId, String templateHistoryId,
      String status) throws Exception;

  /**
   * Takes the same parameters as add and update, so the difference between the three can only be
   * seen in the implementation.
   */
  public abstract void addStatus(String fragmentSetHistoryId, String templateHistoryId,
      String status) throws Exception;

  /**
   * Takes its ids from the context's source and targets rather than from explicit arguments.
   */
  public abstract void addOrUpdateBySynchronousContext(
      SynchronousContext synchronousContext) throws Exception;

  public abstract void addOrUpdate(
      SysFormFragmentSetHistory sysFormFragmentSetHistory)
          throws Exception;

  public abstract void deleteById(String fragmentSetHistoryId, String templateHistoryId)
      throws Exception;

  public abstract void deleteStatus(
      SysFormFragmentSetHistory sysFormFragmentSetHistory)
          throws Exception;

  public abstract void deleteList(
      List<SysFormFragmentSetHistory> historys)
          throws Exception;

  public abstract void deleteByTemplate(BaseFormTemplate template)
      throws Exception;
}
