/*
 * Service for payment details with no members of its own; all behaviour comes from
 * ExtendDataServiceImp.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.fssc.base.service.IFsscBasePaymentDetailService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscBasePaymentDetailServiceImp extends ExtendDataServiceImp implements IFsscBasePaymentDetailService {

}
