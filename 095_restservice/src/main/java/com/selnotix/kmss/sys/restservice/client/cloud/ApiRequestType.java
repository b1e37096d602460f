/*
 * Request kinds an API mapping can declare: plain, download or upload.
 */
package com.selnotix.kmss.sys.restservice.client.cloud;

/**
 * 请求方式
 * 
 */
public enum ApiRequestType {
	COMMON, DOWLOAD, UPLOAD
}
