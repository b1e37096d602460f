package com.selnotix.kmss.sys.archives.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysArchivesFileTemplateService extends IBaseService {
}
