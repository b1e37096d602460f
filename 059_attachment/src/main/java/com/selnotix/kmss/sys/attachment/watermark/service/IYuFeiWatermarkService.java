/*
 * Contract for stream-based watermarking into a target type, with an overload taking a settings
 * map; unlike the byte-array contract, reading the key may throw.
 */
package com.selnotix.kmss.sys.attachment.watermark.service;

import java.io.InputStream;
import java.util.Map;

public interface IYuFeiWatermarkService {
	String getFdKey()throws Exception;
	InputStream addWatermark(InputStream originData, String targetType)
			throws Exception;
	InputStream addWatermark(InputStream originData, String targetType,
			Map<String, Object> conf) throws Exception;
}
