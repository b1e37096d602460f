package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysFormTemplateCoreService extends ICoreOuterService {

}
