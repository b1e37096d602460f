/*
 * Service contract with one request-driven operation, addPersonURL, which returns a string and may
 * throw any exception.
 */
package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

public interface IYworkDocPersonCodeService extends IBaseService{

    public String addPersonURL(HttpServletRequest request) throws Exception;
}
