/*
 * Converts a document body to an OFD file using data from the HTTP request and returns the result
 * as a fastjson JSONObject.
 */
package com.selnotix.kmss.km.imissive.service;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

public interface IKmImissiveSsSignService {

    JSONObject convertBodyToOFDFile(HttpServletRequest request) throws Exception;
}
