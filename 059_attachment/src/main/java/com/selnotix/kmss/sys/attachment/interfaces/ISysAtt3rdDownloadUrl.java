/*
 * Declares turning a download queue entry into a URL string.
 */
package com.selnotix.kmss.sys.attachment.interfaces;

import com.selnotix.kmss.sys.attachment.model.SysAtt3rdDownloadQueue;

public interface ISysAtt3rdDownloadUrl {

	String generateUrl(SysAtt3rdDownloadQueue queue);

}
