package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 基础数据
 */
public interface IEopBasedataCurrencyService extends IBaseService {
}
