/*
 * Converts the text fdOrder of every in-system main-data record into the long fdNewOrder. run
 * queries all records with no condition and parses each non-empty, digits-only value with
 * Long.valueOf. It then flushes the Hibernate session once. Records whose order holds a sign, a
 * space or a decimal point keep their current fdNewOrder. Any exception during loading, parsing or
 * flushing makes the run return an error result.
 */
package com.selnotix.kmss.sys.xform.maindata.transfer.fdOrder;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 将系统内数据中的字符串fdOrder转换为long写入fdNewOrder
 */
public class SysFormMainDataInSystemFdOrderTransferTask
		implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext arg0) {

		ISysFormMainDataInsystemService sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) SpringBeanUtil
				.getBean("sysFormMainDataInsystemService");

		try {
			// Step 1:查询出来所有的系统内数据
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(sysFormMainDataInsystemService.getBaseDao()
					.getModelName());

			List list = sysFormMainDataInsystemService.findList(hqlInfo);

			// Records are only changed in memory inside this loop, and the single flush below
			// follows it.
			for (int i = 0; i < list.size(); i++) {
				SysFormMainDataInsystem ds = (SysFormMainDataInsystem) list
						.get(i);

				String fdOrder = ds.getFdOrder();

				if (StringUtil.isNotNull(fdOrder)) {
					if (isNumeric(fdOrder)) {
						// A digits-only value beyond the long range, such as twenty nines, throws
						// here. That stops the loop, skips the flush, and reaches the outer catch.
						ds.setFdNewOrder(Long.valueOf(fdOrder));
					}
				}
			}
			sysFormMainDataInsystemService.flushHibernateSession();
		} catch (Exception e) {
			logger.error("表单主数据中的系统内数据字段fdOrder执行数据迁移报错", e);
			return new SysAdminTransferResult(
					ISysAdminTransferConstant.TASK_RESULT_ERROR, "");
		}

		return SysAdminTransferResult.OK;
	}

	/**
	 * 用正则表达式判断是否为数字
	 */
	private boolean isNumeric(String str) {
		// The pattern matches zero or more digits over the whole string: "123" passes, "12a"
		// fails, and "" passes.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

}
