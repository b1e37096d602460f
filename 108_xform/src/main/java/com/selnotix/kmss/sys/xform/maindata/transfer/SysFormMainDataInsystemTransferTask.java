/*
 * Gives in-system main-data records whose form range flag is still unset a default range: the form
 * fields flag becomes true, and the RTF and relation flags become false. run gets the service by
 * bean name, queries only records with a null fdRangeXform ordered by fdId, then sets and updates
 * each record inside its own try block. A record that fails is logged with its subject and id, and
 * the loop moves on to the next one. Only a failure outside that block, such as in the query, ends
 * the run with an error result.
 */
package com.selnotix.kmss.sys.xform.maindata.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 将表单主数据中未设置范围的内数据的表单字段全选置为true，关联关系、RTF字段全选置为false
 */
public class SysFormMainDataInsystemTransferTask implements ISysAdminTransferTask {
	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
	public SysAdminTransferResult run(SysAdminTransferContext arg0) {
		ISysFormMainDataInsystemService sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) SpringBeanUtil.getBean("sysFormMainDataInsystemService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(sysFormMainDataInsystemService.getBaseDao().getModelName());
			String tableName = hqlInfo.getModelTable();
			// Records that already have a value, including ones set by an earlier run, are not
			// selected again.
			hqlInfo.setWhereBlock(tableName + ".fdRangeXform = null");
			hqlInfo.setOrderBy(tableName + ".fdId");
			List results = sysFormMainDataInsystemService.findList(hqlInfo);
			for (int i = 0; i < results.size(); i++) {
				SysFormMainDataInsystem sysFormmainDataInsystemService = (SysFormMainDataInsystem) results.get(i);
				try {
					// 表单主数据字段全选置为是
					sysFormmainDataInsystemService.setFdRangeXform(true);
					// RTF全选置为否
					sysFormmainDataInsystemService.setFdRangeRTF(false);
					// 关联关系全选置为否
					sysFormmainDataInsystemService.setFdRangeRelation(false);
					sysFormMainDataInsystemService.update(sysFormmainDataInsystemService);
				} catch (Exception e) {
					logger.error("主数据系统内数据：" + sysFormmainDataInsystemService.getDocSubject() + "("
							+ sysFormmainDataInsystemService.getFdId() + ")转换时出现错误！", e);
				}
			}
		} catch (Exception e) {
			logger.error("表单主数据中的内数据执行数据迁移报错", e);
			// The error result carries an empty message, so the cause can only be found in the
			// log.
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "");
		}
		
		return SysAdminTransferResult.OK;
	}

}
