/*
 * Declares an empty subtype of SysAttExtendThirdProxyService, a distinct type with no operations
 * of its own.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.service.extend;

import com.selnotix.kmss.sys.attachment.thirdSfs.service.SysAttExtendThirdProxyService;

public interface SysAttExtendDianjuProxyService extends SysAttExtendThirdProxyService {

}
