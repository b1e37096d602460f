package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IEopBasedataCompanyService extends IBaseService {
}
