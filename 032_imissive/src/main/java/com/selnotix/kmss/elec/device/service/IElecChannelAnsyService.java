/*
 * Handles a signing channel's asynchronous callback, given as a fastjson JSONObject, and returns
 * any object.
 */
package com.selnotix.kmss.elec.device.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 签署渠道的异步回调处理。
 */
public interface IElecChannelAnsyService {

	Object execute(JSONObject json) throws Exception;
}
