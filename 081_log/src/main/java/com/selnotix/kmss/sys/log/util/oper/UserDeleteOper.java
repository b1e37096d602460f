/*
 * Operator for a deleted record, built from id and display name, optionally a model name, or from
 * another operator.
 */
package com.selnotix.kmss.sys.log.util.oper;

public class UserDeleteOper extends UserOper implements IUserDeleteOper {

	public UserDeleteOper(String fdId, String displayName) {
		this(fdId, displayName, null);
	}

	public UserDeleteOper(String fdId, String displayName, String modelName) {
		super(fdId, displayName, modelName);
	}

	public UserDeleteOper(IUserOper oper) {
		super(oper);
	}

}
