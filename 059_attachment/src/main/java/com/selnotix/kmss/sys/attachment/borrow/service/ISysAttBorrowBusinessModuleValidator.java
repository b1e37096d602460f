package com.selnotix.kmss.sys.attachment.borrow.service;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;

/**
 * A module's check whether the current request may use an attachment of the module's
 * documents that is being borrowed.
 */
public interface ISysAttBorrowBusinessModuleValidator {

	public boolean validate(ValidatorRequestContext validatorContext, SysAttMain attMain) throws Exception;
}
