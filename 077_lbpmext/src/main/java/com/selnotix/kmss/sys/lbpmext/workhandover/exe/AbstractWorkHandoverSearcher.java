/*
 * Sends both searches to a searcher that the subclass builds from the scope and the person. A new
 * searcher is created on every call, so no search state is kept between calls.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScope;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;

/**
 * 抽象移交搜索
 *
 */
public abstract class AbstractWorkHandoverSearcher implements WorkHandoverSearcher {

	@Override
  public Collection<String> searchHandoverProcessIds(WorkHandoverScope scope, SysOrgElement person) {
		return createSearch(scope, person).searchHandoverProcessIds();
	}
	
	@Override
  public Collection<String> searchHandoverTemplateIds(WorkHandoverScope scope, SysOrgElement person) {
		return createSearch(scope, person).searchHandoverTemplateIds();
	}
	
	protected abstract ScopesWorkHandoverSearcher createSearch(WorkHandoverScope scope, SysOrgElement person);

}
