/*
 * Decides whether rows of the old audit note type table still need copying into the new table, and
 * reports that to the transfer framework. init tries each spelling of both table names with a
 * trial SELECT, then loads the six migrated columns of each table it found into oldList and
 * newList. check passes the context UUID to getFdStatus, which returns 0 while some old fd_id is
 * missing from the new table. The names and lists are shared fields, so init must run before
 * checkTableExist or getNeedTransferList.
 */
package com.selnotix.kmss.sys.lbpmservice.support.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 意见类型表名修改后的数据迁移检测器
 *
 */
public class LbpmAuditNoteTypeTabNameChecker implements ISysAdminTransferChecker {

	private static Logger logger = LoggerFactory
			.getLogger(LbpmAuditNoteTypeTabNameChecker.class);
		
	
	/**
	 * Spellings tried in order by getTableName; the first one a query succeeds against becomes the
	 * table name.
	 */
	private static final String NEW_TABLE_PATTERNS[] = { "lbpm_audit_note_type_new", "LBPM_AUDIT_NOTE_TYPE_NEW" };
	
	private static final String OLD_TABLE_PATTERNS[] = { "Lbpm_audit_note_type", "lbpm_audit_note_type", "LBPM_AUDIT_NOTE_TYPE"};
	
	protected String oldTableName;
	
	protected String newTableName;
	
	/**
	 * Rows filled by init in getData's column order, with fd_id first; they start empty and stay
	 * empty when the matching table name did not resolve.
	 */
	protected List<Object[]> oldList = new ArrayList<>();
	
	protected List<Object[]> newList = new ArrayList<>();
	
	protected IBaseDao baseDao;

	private ISysAdminTransferTaskService sysAdminTransferTaskService;

	public IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}
	
	public ISysAdminTransferTaskService getSysAdminTransferTaskService() {
        if (sysAdminTransferTaskService == null) {
            sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        }
        return sysAdminTransferTaskService;
    }
	
	protected void init() throws Exception {
		oldTableName = getTableName(0);
		newTableName = getTableName(1);
		// Loads only when getTableName resolved a spelling; an empty name means no spelling
		// answered, and the list keeps its current content.
		if("lbpm_audit_note_type".equalsIgnoreCase(oldTableName)) {
			oldList = getData(oldTableName);
		}
		if("lbpm_audit_note_type_new".equalsIgnoreCase(newTableName)) {
			newList = getData(newTableName);
		}
	}
	
	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {

		// Stays "not run" when any step throws, because the exception is only logged.
		SysAdminTransferCheckResult result = SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
		try {
			init();
			String uuid = sysAdminTransferCheckContext.getUUID();
			// Status 1 is the only value reported as run; 0 or any other stored status leaves the
			// result as not run.
			short status = getFdStatus(uuid);
			if(status == 1) {
				result = SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		} catch (Exception e) {
			logger.error("Failed to check audit note type table transfer status", e);
		}

        return result;
		
	}
	
	protected boolean checkTableExist() throws Exception {
		Boolean flag = Boolean.FALSE;
		// new表与old表都存在
		if ("lbpm_audit_note_type_new".equalsIgnoreCase(newTableName)
				&& "lbpm_audit_note_type".equalsIgnoreCase(oldTableName)) {
			flag = Boolean.TRUE;
		}

		return flag;
		
	}
	
	/**
	 * Checks in a fixed order: a missing table gives 1; any pending row gives 0 even if a task
	 * record says otherwise; then the first task record with this UUID supplies its status; and no
	 * record gives 1.
	 */
	protected Short getFdStatus(String uuid) throws Exception {

		// 新表不存在 或旧表不存在直接返回执行成功
		List<SysAdminTransferTask> list = getSysAdminTransferTaskService().getBaseDao().findValue(null,"sysAdminTransferTask.fdUuid='" + uuid + "'", null);
		if(!checkTableExist()){
			return 1;
		}
		
		if (CollectionUtils.isNotEmpty(getNeedTransferList())) {
			return 0;
		}

		if (CollectionUtils.isNotEmpty(list)) {
			SysAdminTransferTask sysAdminTransferTask = list.get(0);
			return sysAdminTransferTask.getFdStatus();
		} else {
			return 1;
		}
	}
	
	/**
	 * 依次尝试查询候选表名，返回第一个可查询的表名，均不可查询时返回空串
	 * @param type 0：旧表，1：新表
	 * @return
	 * @throws Exception
	 */
	protected String getTableName(int type) throws Exception {
		String tableName = "";
		String sql = "SELECT 1 FROM ";
		String[] patterns = OLD_TABLE_PATTERNS;
		if(type == 1) {
			patterns = NEW_TABLE_PATTERNS;
		} 
		Session session = getBaseDao().getHibernateSession();
		int errorCount = 0;
			
		// Each spelling is tried with SELECT 1 FROM name, and the first that runs without error is
		// kept. Example: if the first old spelling fails and the second succeeds, the result is
		// the second, with errorCount 1.
		for (String tablePattern : patterns) {
			StringBuffer sb = new StringBuffer(sql);
			sb.append(tablePattern);
			try {
				session.createNativeQuery(sb.toString()).list();
				tableName = tablePattern;
				//查询成功，不报错
				break;
			} catch (Exception e) {
				logger.debug(e.getMessage());
				errorCount++;
			}
		}

		if (errorCount == patterns.length) {
			return "";
		}

		return tableName;

	}
	
	protected List<Object[]> getData (String tableName) throws Exception{
		
		if (StringUtils.isBlank(tableName)) {
			return new ArrayList<>();
		}
		
		StringBuffer querySQL = new StringBuffer();
		// The six columns and their order are relied on by getNeedTransferList, which reads index
		// 0 as fd_id, and by the task's positional insert.
		querySQL.append("SELECT t.fd_id, t.fd_name, t.fd_is_available, t.fd_order, t.doc_create_time, t.doc_create_id FROM " + tableName + " t");
		List<Object[]> oldList = getBaseDao().getHibernateSession().createNativeQuery(querySQL.toString()).getResultList();
		
		if(CollectionUtils.isEmpty(oldList)) {
			oldList = new ArrayList<>();
		}
		
		return oldList;
		
	}
	
	// 将old表中，fd_id不在new表中的数据抽离出来
	protected List<Object[]> getNeedTransferList () throws Exception{
		List<Object[]> resList = new ArrayList<>();
		
		if(CollectionUtils.isEmpty(oldList)) {
			return resList;
		}
		// With an empty new table every old row is pending, and the old list itself is returned,
		// which makes the task choose its bulk copy.
		if(CollectionUtils.isEmpty(newList)) {
			return oldList;
		}

		// Keeps old rows whose fd_id appears in no new row. Example: old ids a, b, c with new id a
		// give rows b and c.
		resList = oldList.stream().filter(oldItem -> !newList.stream()
				.map(newItem -> newItem[0]).collect(Collectors.toList()).contains(oldItem[0])).collect(Collectors.toList());
		
		return resList;

	}
}
