/*
 * Contract for a check run on a model being added, which reports failure by throwing.
 */
package com.selnotix.kmss.component.bklink.service;

import com.selnotix.kmss.common.model.IBaseModel;

public interface ICompBklinkModuleUpdateCheckService {
    public void check(IBaseModel addModel) throws Exception;
}
