/*
 * Reports an unexpected field on a dictionary model. The message parameters are the model's own
 * message key as a nested message, the model name and the field name. The second constructor also
 * keeps a cause.
 */
package com.selnotix.kmss.sys.metadata.exception;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.KmssMessage;

/**
 * 字段错误(包含读取字段值/为字段赋值错误)
 *
 */
public class KmssUnExpectFieldException extends KmssUnExpectException {

	public KmssUnExpectFieldException(SysDictModel dictModel, String fieldName) {
		super(new KmssMessage("sys-metadata:exception.unexpectedField",
				new KmssMessage(dictModel.getMessageKey()), dictModel.getModelName(), fieldName));
	}

	public KmssUnExpectFieldException(SysDictModel dictModel, String fieldName, Throwable e) {
		super(new KmssMessage("sys-metadata:exception.unexpectedField",
				new KmssMessage(dictModel.getMessageKey()), dictModel.getModelName(), fieldName), e);
	}
}
