/*
 * Detail ledger service with no behaviour of its own beyond what ExtendDataServiceImp provides.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerDetailService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscLedgerDetailServiceImp
		extends
			ExtendDataServiceImp implements IFsscLedgerDetailService {

}
