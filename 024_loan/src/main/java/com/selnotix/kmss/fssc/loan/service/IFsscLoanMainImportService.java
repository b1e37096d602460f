/*
 * Imports loan documents from a filled FsscLoanMainForm and returns a list of import messages.
 */
package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.eop.basedata.imp.context.EopBasedataImportMessage;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanMainForm;

import java.util.List;

public interface IFsscLoanMainImportService {

    List<EopBasedataImportMessage> saveImport(FsscLoanMainForm mainForm)
            throws Exception;
    
}
