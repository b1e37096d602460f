/*
 * Fills the numeric fdNewOrder of every custom main-data record from its text fdOrder. run loads
 * all records through the custom data service with no filter. Each value that passes
 * StringUtil.isNotNull and is made only of the digits 0 to 9 is parsed with Long.valueOf. For
 * example, "42" gives 42, while " 42" or "+42" are skipped. One session flush after the loop ends
 * a successful run.
 */
package com.selnotix.kmss.sys.xform.maindata.transfer.fdOrder;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCustomService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 把表单主数据自定义数据中的字符串fdOrder转换为long写入fdNewOrder
 */
public class SysFormMainDataCustomFdOrderTransferTask
		implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext arg0) {

		ISysFormMainDataCustomService sysFormMainDataCustomService = (ISysFormMainDataCustomService) SpringBeanUtil
				.getBean("sysFormMainDataCustomService");

		try {
			// Step 1:查询出来所有的自定义数据
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(
					sysFormMainDataCustomService.getBaseDao().getModelName());

			List list = sysFormMainDataCustomService.findList(hqlInfo);
			// Nothing is updated per record here; the changes stay on the loaded objects until
			// flushHibernateSession runs.
			for (int i = 0; i < list.size(); i++) {
				SysFormMainDataCustom ds = (SysFormMainDataCustom) list.get(i);

				String fdOrder = ds.getFdOrder();

				if (StringUtil.isNotNull(fdOrder)) {
					if (isNumeric(fdOrder)) {
						// Leading zeros are accepted, so "007" becomes 7. A value too large for a
						// long throws, and the outer catch returns an error before the flush.
						ds.setFdNewOrder(Long.valueOf(fdOrder));
					}
				}
			}
			sysFormMainDataCustomService.flushHibernateSession();
		} catch (Exception e) {
			logger.error("表单主数据中的自定义数据字段fdOrder执行数据迁移报错", e);
			return new SysAdminTransferResult(
					ISysAdminTransferConstant.TASK_RESULT_ERROR, "");
		}

		return SysAdminTransferResult.OK;
	}

	/**
	 * 用正则表达式判断是否为数字
	 */
	private boolean isNumeric(String str) {
		// Because of the *, a string with no characters at all also matches, so run relies on the
		// isNotNull test first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
}
