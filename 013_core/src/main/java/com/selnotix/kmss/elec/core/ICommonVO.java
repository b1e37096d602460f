/*
 * Shared value-object contract: id and process number plus extra info, message token, send
 * timestamp and third-party number; serializable.
 */
package com.selnotix.kmss.elec.core;

import java.io.Serializable;
import java.util.Map;

/**
 * vo接口父接口，基于各业务值对象之间的简单化共有成员变量。
 *
 */
public interface ICommonVO extends IFdId, IFdSn, Serializable {

	Map<String, Object> getFdAdditionalInfo();

	String getMsgToken();

	Long getSendTimestamp();

	String getFdThirdNum();

	void setFdThirdNum(String fdThirdNum);
}
