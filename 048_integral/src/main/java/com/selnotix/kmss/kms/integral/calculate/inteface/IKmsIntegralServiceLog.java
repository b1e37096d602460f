/*
 * Contract for reading a log server's entries up to a cutoff time into an IntegralServerLog, and
 * for getting a log update time for that server.
 */
package com.selnotix.kmss.kms.integral.calculate.inteface;

import com.selnotix.kmss.kms.integral.calculate.IntegralServerLog;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;

import java.util.Date;

public interface IKmsIntegralServiceLog {

	/**
	 * 获取日志数据
	 * 
	 * @param server
	 *            积分日志服务器
	 * @param updateTime
	 *            获取日志数据的截止时间
	 */
	IntegralServerLog getServerLogs(KmsIntegralServer server, Date updateTime)
			throws Exception;

	Date getLogUpdateTime(KmsIntegralServer server) throws Exception;
}
