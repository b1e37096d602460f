/*
 * Declares the operations on cashier rule configurations: finders by company, by cashier model
 * configuration and by base currency, an initialisation step, a list filtered by model
 * configuration and type, and a copy operation driven by the servlet request and response.
 */
package com.selnotix.kmss.fssc.cashier.service;

import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IFsscCashierRuleConfigService extends IExtendDataService{

    public List<FsscCashierRuleConfig> findByFdCompany(EopBasedataCompany fdCompany) throws Exception;

    public List<FsscCashierRuleConfig> findByFdCashierModelConfig(FsscCashierModelConfig fsscCashierModelConfig) throws Exception;

    public List<FsscCashierRuleConfig> findByFdBaseCurrency(EopBasedataCurrency fdBaseCurrency) throws Exception;

    /**
     * 初始化
     *
     * @return
     */
    public String updateInit() throws Exception;

    /**
     * 获取列表数据
     *
     * @param fdCashierModelConfig
     * @return
     */
    public List<FsscCashierRuleConfig> getFsscCashierRuleConfig(FsscCashierModelConfig fdCashierModelConfig,String fdType) throws Exception;

    /**
     * Takes the raw request and response, so the records to copy are chosen by the web layer.
     */
    public void updateCopyDoc(HttpServletRequest request,HttpServletResponse response) throws Exception;
}
