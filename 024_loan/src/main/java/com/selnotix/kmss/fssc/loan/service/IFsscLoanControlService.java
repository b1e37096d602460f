/*
 * Service for loan-control records, looked up either by loan category or by a pair of company id
 * and category id.
 */
package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanControl;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface IFsscLoanControlService extends IExtendDataService {

    List<FsscLoanControl> findByFdLoanCategory(
            FsscLoanCategory docTemplate) throws Exception;

    FsscLoanControl getLoanControl(String fdCompanyId,
            String categoryId) throws Exception;
}
