/*
 * Spring application event announcing that a person's account was locked. The locked SysOrgPerson
 * is the event source and the request context rides along; neither may be null.
 */
package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import org.springframework.context.ApplicationEvent;
import org.springframework.util.Assert;

public class EKPAuthenticationLockEvent extends ApplicationEvent {

    private static final long serialVersionUID = -577311602043195270L;

    private RequestContext requestContext;

    /**
     * Constructs a <code>ApplicationEvent</code> with the locked person.
     * 
     * @param person
     *            the locked person (required)
     * @param requestContext
     */
    public EKPAuthenticationLockEvent(SysOrgPerson person,
            RequestContext requestContext) {
        super(person);
        // Assert.notNull throws IllegalArgumentException on a null context, so every event carries
        // one.
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
    }

    /**
     * @return 请求上下文对象
     */
    public RequestContext getRequestContext() {
        return requestContext;
    }

}
