/*
 * Declares the fragment set service contract: a test of whether a template history is the latest
 * version, and the synchronisation step that consumes a SynchronousContext.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.meger.SynchronousContext;

public abstract interface ISysFormFragmentSetService extends IBaseService {
  public abstract boolean isLatestSysFormTemplateHistoryVersion(SysFormTemplateHistory template);

  public abstract void updateSynchronous(SynchronousContext synchronousContext)
      throws Exception;
}
