/*
 * Builds the relative request path for a knowledge map's thumbnail image by appending the map's id
 * to a fixed query.
 */
package com.selnotix.kmss.kms.kmaps.util;

import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;

import javax.servlet.http.HttpServletRequest;

public class KmsKmapsUtil {

	public static String getImgUrl(KmsKmapsMain kmsKmapsMain,
			HttpServletRequest request) throws Exception {
		StringBuilder url = new StringBuilder();
		// The path starts at the application root and carries no host or context path.
		url.append(
				"/kms/kmaps/kms_kmaps_main/kmsKmapsMain.do?method=docThumb&fdId=");
		url.append(kmsKmapsMain.getFdId());
		return url.toString();
	}
}
