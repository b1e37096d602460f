package com.selnotix.kmss.sys.archives.interfaces;

import com.selnotix.kmss.common.service.IBaseService;

public interface IArchAutoFileDataService extends IBaseService {
}
