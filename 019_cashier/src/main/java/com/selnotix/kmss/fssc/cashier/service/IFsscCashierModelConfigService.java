/*
 * Service contract for cashier model configuration records, adding an initialisation step and a
 * lookup by model name to the generic extend-data service.
 */
package com.selnotix.kmss.fssc.cashier.service;

import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscCashierModelConfigService extends IExtendDataService{

    /**
     * 初始化
     *
     * @return
     */
    public String updateInit() throws Exception;

    public FsscCashierModelConfig getFsscCashierModelConfig(String fdModelName) throws Exception;
}
