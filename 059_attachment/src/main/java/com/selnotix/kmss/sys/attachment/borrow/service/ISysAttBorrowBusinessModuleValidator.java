package com.selnotix.kmss.sys.attachment.borrow.service;

public interface ISysAttBorrowBusinessModuleValidator {

}
