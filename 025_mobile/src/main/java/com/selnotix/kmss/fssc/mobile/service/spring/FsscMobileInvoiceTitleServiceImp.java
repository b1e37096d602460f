package com.selnotix.kmss.fssc.mobile.service.spring;

import com.selnotix.kmss.fssc.mobile.service.IFsscMobileInvoiceTitleService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * The invoice titles of the mobile finance pages: the plain service the interface asks for.
 */
public class FsscMobileInvoiceTitleServiceImp extends ExtendDataServiceImp implements IFsscMobileInvoiceTitleService {
}
