/*
 * Declares the service contract that links fragment set history records to scope ids. Links can be
 * added per history id, rebuilt from a fragment set, or replaced from a single string of scope
 * ids. They can also be listed, removed for a list of histories, or read back as a map of string
 * pairs.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;

import java.util.List;
import java.util.Map;

public abstract interface ISysFormFragmentSetScopeService extends IBaseService {
  public abstract void addByFragSetHisId(String fragmentSetHistoryId, String fdScopeId)
      throws Exception;

  public abstract List findByFragmentSetHistoryId(String fragmentSetHistoryId)
      throws Exception;

  public abstract void addOrUpdateByFragmentSetHistory(SysFormFragmentSet sysFormFragmentSet)
      throws Exception;

  public abstract void updateScope(String fdFragmentSetHistoryId, String fdScopeIds)
      throws Exception;

  public abstract void deleteList(List<SysFormFragmentSetHistory> historys)
      throws Exception;

  public abstract Map<String, String> findScopeIdAndName(String fdFragmentSetHistoryId)
      throws Exception;
}
