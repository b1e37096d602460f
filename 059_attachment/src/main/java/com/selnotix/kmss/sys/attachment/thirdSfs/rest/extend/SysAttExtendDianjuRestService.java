/*
 * Declares an empty subtype of SysAttExtendThirdRestService, a distinct type that adds no
 * operations.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.rest.extend;

import com.selnotix.kmss.sys.attachment.thirdSfs.rest.SysAttExtendThirdRestService;

public interface SysAttExtendDianjuRestService extends SysAttExtendThirdRestService {

}
