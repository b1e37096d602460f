/*
 * Handover executor for the scope that covers every template. It pairs an item and a searcher that
 * filter only on the person, and it claims only WorkHandoverScopeAll scopes.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScope;
import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScopeAll;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 全部流程模板执行器
 */
public class AllScopeWorkHandoverExecutor extends AbstractWorkHandoverExecutor {

    @Override
    protected ScopesWorkHandoverItem createItem(WorkHandoverScope scope, SysOrgElement fromPerson, SysOrgElement toPerson) {
        // The scope argument is not read here, because no template or model filter applies.
        return new AllScopeWorkHandoverItem(accessManager, fromPerson, toPerson);
    }

    @Override
    protected ScopesWorkHandoverSearcher createSearch(WorkHandoverScope scope, SysOrgElement person) {
        return new AllScopeWorkHandoverSearcher(accessManager, person);
    }

    @Override
    public boolean supports(WorkHandoverScope scope) {
        // True only for WorkHandoverScopeAll instances, including subclasses of it.
        return scope instanceof WorkHandoverScopeAll;
    }

}
