/*
 * Contract for adding a watermark to a whole in-memory byte array, with a key string identifying
 * each implementation.
 */
package com.selnotix.kmss.sys.attachment.watermark.service;

public interface IWatermarkService {
	String getFdKey();
	byte[] addWatermark(byte[] originData)throws Exception;
}
