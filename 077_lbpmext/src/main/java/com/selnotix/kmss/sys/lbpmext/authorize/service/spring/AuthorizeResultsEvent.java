/*
 * Engine event that carries a list of authorization results to its listeners; the constructor
 * stores the list reference as given and the getter returns that same reference.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

import java.util.List;

public class AuthorizeResultsEvent extends EngineEvent {
    private final List<AuthorizeResult> authorizeResult;

    public AuthorizeResultsEvent(List<AuthorizeResult> authorizeResult) {
        super(false, false);
        this.authorizeResult = authorizeResult;
    }

    public List<AuthorizeResult> getAuthorizeResult() {
        return authorizeResult;
    }
}
