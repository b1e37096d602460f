/*
 * Copies each JDBC data set's text fdOrder into the numeric fdNewOrder. run loads every data set
 * with a query that has no where clause. When fdOrder passes StringUtil.isNotNull and isNumeric,
 * it is parsed with Long.valueOf. The service's Hibernate session is flushed once, after the loop.
 * Values with any non-digit character, such as "-3" or "1.5", leave fdNewOrder as it was.
 */
package com.selnotix.kmss.sys.xform.maindata.transfer.fdOrder;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSet;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 把表单主数据JDBC数据中的字符串fdOrder转换为long写入fdNewOrder
 */
public class SysFormJdbcDataSetFdOrderTransferTask implements ISysAdminTransferTask {
	
	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
	public SysAdminTransferResult run(SysAdminTransferContext arg0) {
		
		
		ISysFormJdbcDataSetService sysFormJdbcService = (ISysFormJdbcDataSetService) SpringBeanUtil
				.getBean("xFormJdbcDataSetService");
		
		try {
			//Step 1:查询出来所有的JDBC数据
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(sysFormJdbcService.getBaseDao().getModelName());
			List list = sysFormJdbcService.findList(hqlInfo);
			
			// The loop calls no update or save; the setters change only the loaded objects, which
			// are left for the flush below.
			for (int i = 0; i < list.size(); i++) {
				SysFormJdbcDataSet ds = (SysFormJdbcDataSet) list.get(i);
				
				String fdOrder = ds.getFdOrder();
				
				if(StringUtil.isNotNull(fdOrder)){
					if(isNumeric(fdOrder)){
						// A digit string too long for a long, such as twenty nines, makes
						// Long.valueOf throw. The outer catch then skips the flush and returns an
						// error.
						ds.setFdNewOrder(Long.valueOf(fdOrder));
					}
				}
			}
			sysFormJdbcService.flushHibernateSession();
		}
		catch (Exception e) {
			logger.error("表单主数据中的JDBC数据字段fdOrder执行数据迁移报错", e);
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "");
		}
		
		return SysAdminTransferResult.OK;
	}
	
	
	/**
	 * 用正则表达式判断是否为数字
	 */
	private boolean isNumeric(String str) {
		// The * allows zero digits, so the empty string matches, and matches() requires the whole
		// string to be digits.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

}
