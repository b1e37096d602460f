package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 附件暂存
 */
public interface ISysAttMainBakService extends IBaseService {
}
