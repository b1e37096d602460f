/*
 * Writes integration log entries to the database through the injected log-main service, each in a
 * newly begun transaction. saveTicCoreLogMain fills in default times and URL, may look up a
 * configured level, and keeps the original parameter texts only at the top level. saveLogMain
 * stores an entry at a fixed level. Both methods print failures, roll back where a transaction
 * exists, and do not rethrow.
 */
package com.selnotix.kmss.tic.core.log.interfaces;

import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainService;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogManageService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

public class TicCoreLogInterfaceImpl implements ITicCoreLogInterface {

	private static final Log logger = LogFactory.getLog(TicCoreLogInterfaceImpl.class);
	/**
	 * Both services come from the setters below and must be set before either save method runs.
	 */
	private ITicCoreLogManageService ticCoreLogManageService;

	private ITicCoreLogMainService ticCoreLogMainService;// 自定义日志存放

	/**
	 * @param ticCoreLogManageService the ticCoreLogManageService to set
	 */
	public void setTicCoreLogManageService(ITicCoreLogManageService ticCoreLogManageService) {
		this.ticCoreLogManageService = ticCoreLogManageService;
	}

	/**
	 * @param ticCoreLogMainService the ticCoreLogMainService to set
	 */
	public void setTicCoreLogMainService(ITicCoreLogMainService ticCoreLogMainService) {
		this.ticCoreLogMainService = ticCoreLogMainService;
	}

	/**
	 * 日志记入数据库 logType 日志类型 fdType 日志等级 fdUrl 日志地址 fdPoolName 连接池名称
	 * fdStartTime 开始时间 fdEndTime 结束时间 fdImportPar 传入参数 fdExportPar 输出参数 fdMessages 错误信息文本 fdIsErr
	 * 是否有错误
	 */
	@Override
	public void saveTicCoreLogMain(int logType, Integer fdType, String fdUrl, String fdPoolName, Date fdStartTime,
								   Date fdEndTime, String fdImportPar, String fdExportPar, String fdMessages, String fdIsErr, String fdAppType) {
		TicCoreLogMain ticCoreLogMain = null;
		ticCoreLogMain = new TicCoreLogMain(logType, fdType, fdUrl, fdPoolName, fdStartTime,
				fdEndTime, fdImportPar, fdExportPar, fdMessages, fdIsErr);
		// A null time becomes the current time, so the entry always has both a start and an end;
		// for example, a null end records the moment of saving.
		if (fdStartTime == null) {
			ticCoreLogMain.setFdStartTime(new Date());
		} else {
			ticCoreLogMain.setFdStartTime(fdStartTime);
		}
		if (fdEndTime == null) {
			ticCoreLogMain.setFdEndTime(new Date());
		} else {
			ticCoreLogMain.setFdEndTime(fdEndTime);
		}
		// A URL rejected by StringUtil.isNotNull is stored as an empty string, not null.
		if (StringUtil.isNotNull(fdUrl)) {
			ticCoreLogMain.setFdUrl(fdUrl);
		} else {
			ticCoreLogMain.setFdUrl("");
		}
		ticCoreLogMain.setFdAppType(fdAppType);

		TransactionStatus status = null;
		try {
			// When either parameter text is present, the first value the management service
			// returns for fdLogType replaces the caller's level. This lookup runs before the
			// transaction begins, so a failure or a non-Integer value goes to the catch and
			// nothing is saved.
			if (StringUtil.isNotNull(fdImportPar) || StringUtil.isNotNull(fdExportPar)) {
				List<?> result = ticCoreLogManageService.findValue("fdLogType", null, null);
				if (result != null && !result.isEmpty()) {
					fdType = (Integer) result.get(0);
				}
			}

			if (status == null) {
				status = TransactionUtils.beginNewTransaction();
			}
			// 默认
			if (fdType == null) {
				fdType = TicCoreLogConstant.TIC_CORE_LOG_LEVEL_DEFAULT;
			}
			// Below the top level, only the Ori texts are blanked.
			if (!TicCoreLogConstant.TIC_CORE_LOG_LEVEL_TOP.equals(fdType)) {
				ticCoreLogMain.setFdExportParOri("");
				ticCoreLogMain.setFdImportParOri("");
			}
			ticCoreLogMainService.add(ticCoreLogMain);
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			e.printStackTrace();
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
				status = null;
			}
		} finally {
			if (status != null) {
				status = null;
			}
		}
	}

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
	@Override
	public void saveLogMain(String fdPoolName, int logType, Date fdStartTime, String fdImportPar,
							String fdExportPar, String fdMessages, String fdIsErr, String fdAppType) throws Exception {
		int fdType = TicCoreLogConstant.TIC_CORE_LOG_LEVEL_DEFAULT;

		TransactionStatus status = null;
		try {
			// The default assigned above is always overwritten, so every entry saved by this
			// method carries level 2.
			fdType = 2;
			if (status == null) {
				status = TransactionUtils.beginNewTransaction();
			}

			TicCoreLogMain ticCoreLogMain = new TicCoreLogMain(logType, fdType, fdPoolName, fdStartTime, fdImportPar,
					fdExportPar, fdMessages, fdIsErr);
			ticCoreLogMain.setFdAppType(fdAppType);
			ticCoreLogMainService.add(ticCoreLogMain);
			TransactionUtils.getTransactionManager().commit(status);

		} catch (Exception e) {
			// A failure in the try is printed and, if a transaction was begun, rolled back. It is
			// not rethrown to the caller.
			e.printStackTrace();
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
				status = null;
			}
		} finally {
			if (status != null) {
				status = null;
			}
		}
	}

}
