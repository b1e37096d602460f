package com.selnotix.kmss.tic.core.log.interfaces;

import java.util.Date;

/**
 * Contract for writing integration call logs to the database. saveTicCoreLogMain takes an explicit
 * level and end time; saveLogMain takes neither and leaves the level to the implementation.
 */
public interface ITicCoreLogInterface {

	/**日志记入数据库
	 * logType		日志类型
	 * fdType      日志等级
	 * fdUrl       日志地址
	 * fdPoolName  连接池名称
	 * fdStartTime 开始时间
	 * fdEndTime   结束时间
	 * fdImportPar 传入参数
	 * fdExportPar 输出参数
	 * fdMessages  错误信息文本
	 * fdIsErr     是否有错误
	 * fdAppType   应用类型
	 */
	public void saveTicCoreLogMain(int logType,Integer fdType,String fdUrl, String fdPoolName, Date fdStartTime,
						Date fdEndTime, String fdImportPar, String fdExportPar, String fdMessages,String fdIsErr,String fdAppType);

	/**日志记入数据库
	 * fdPoolName  连接池名称
	 * logType		日志类型
	 * fdStartTime 开始时间
	 * fdImportPar 传入参数
	 * fdExportPar 输出参数
	 * fdMessages  错误信息文本
	 * fdIsErr     是否有错误
	 * fdAppType   应用类型
	 */
	public void saveLogMain(String fdPoolName, int logType, Date fdStartTime, String fdImportPar,
								   String fdExportPar, String fdMessages, String fdIsErr, String fdAppType) throws Exception ;
}
