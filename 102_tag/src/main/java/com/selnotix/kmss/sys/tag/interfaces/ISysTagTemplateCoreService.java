/*
 * Marker service contract for the tag-template core service; it adds nothing to ICoreOuterService.
 */
package com.selnotix.kmss.sys.tag.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysTagTemplateCoreService extends ICoreOuterService {
}
