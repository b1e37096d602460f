package com.selnotix.kmss.fssc.common.interfaces;

import com.selnotix.kmss.common.service.IBaseService;

public interface IFsscCommonCmbIntService extends IBaseService {
}
