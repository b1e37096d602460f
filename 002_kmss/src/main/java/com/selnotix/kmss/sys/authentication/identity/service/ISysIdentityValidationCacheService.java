/*
 * Base service that reports whether a key is available and offers a clear method that takes a
 * scheduled job context.
 */
package com.selnotix.kmss.sys.authentication.identity.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ISysIdentityValidationCacheService extends IBaseService {
    public boolean isKeyAvailable(String key) throws Exception;

    void clear(SysQuartzJobContext sysQuartzJobContext);
}
