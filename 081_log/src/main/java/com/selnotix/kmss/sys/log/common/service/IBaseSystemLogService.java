/*
 * Declares saving a log model, which returns a string, and converting a BaseSystemLog into an
 * IBaseModel.
 */
package com.selnotix.kmss.sys.log.common.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.common.model.BaseSystemLog;

/**
 * 日志基础接口
 *
 */
public interface IBaseSystemLogService {

	String saveLog(IBaseModel baseModel);

	IBaseModel convertModel(final BaseSystemLog baseSystemLog);

}
