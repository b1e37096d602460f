/*
 * Holds one authorization record as a selectable candidate. At construction it copies the record's
 * type label, creation time and id, builds a relation from it, and adds a scope priority and
 * message key supplied by the caller.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.interfaces;

import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeRelation;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;

import java.util.ArrayList;
import java.util.Date;

public class AuthorizeCandidate {
	private final String type;
	private final AuthorizeRelation relation;
	private final int scopPriority;
	private final Date date;
	private final String messageKey;
	private final String authorizeId;
	private final LbpmAuthorize authorize;
	
	public AuthorizeCandidate(LbpmAuthorize authorize, int scopPriority, String messageKey) {
		this.type = authorize.getAuthorizeType();
		// The relation links the authorizer to the authorized person with a fresh empty list and
		// the type label, so none of the record's own item lists are carried into it.
		this.relation = new AuthorizeRelation(authorize.getFdAuthorizer(), authorize.getFdAuthorizedPerson(), new ArrayList<>(), this.type);
		this.scopPriority = scopPriority;
		this.date = authorize.getFdCreateTime();
		this.messageKey = messageKey;
		this.authorizeId = authorize.getFdId();
		this.authorize = authorize;
	}

	public String getAuthorizeType() {
		return type;
	}

	public AuthorizeRelation getAuthorizeRelation() {
		return relation;
	}

	public int getScopePriority() {
		return scopPriority;
	}

	public Date getAuthorizeDate() {
		return date;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public String getAuthorizeId() {
		return authorizeId;
	}

	public LbpmAuthorize getAuthorize() {
		return this.authorize;
	}
	
}
