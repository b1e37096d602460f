package com.selnotix.kmss.fssc.base.service;

/**
 * @Description:币种
 */
public interface IFsscBaseCurrencyService extends IFsscBaseBusinessService {
}
