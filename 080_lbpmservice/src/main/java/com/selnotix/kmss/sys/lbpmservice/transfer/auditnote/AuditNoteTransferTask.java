/*
 * Migrates existing audit notes to the visibility model through a fixed sequence of native SQL
 * statements. Every statement is bounded by the baseline time shared with
 * AuditNoteTransferChecker. The steps run in this order: set the DEFAULT group on notes, add
 * reader rows for processes in status 30 or 00, move the readers of processes in status 20, 21 or
 * 40 into lbpm_audit_note_rt_reader, add DEFAULT rt readers for those processes' notes that have
 * none, then register node-level readers for each history node of those processes. The first step
 * fills fd_private_group, which is exactly what the checker counts.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.auditnote;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmAuditNoteRtNodeListener;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;

public class AuditNoteTransferTask implements ISysAdminTransferTask {

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		// 生成查阅人数据
		Date date = AuditNoteTransferChecker.getFirstCheckTime(sysAdminTransferContext);
		// 以第一次执行check时间为基准，防止check时间动态变化导致状态一直为TASK_STATUS_NOT_RUNED
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
		AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
		// 更新可见组
		String sql = "update lbpm_audit_note set fd_private_group = 'DEFAULT', fd_parent_execution_id = null where fd_create_time < :createTime and fd_private_group is null";
		// addSynchronizedQuerySpace names the table the native statement changes. Hibernate then
		// only flushes or invalidates entities mapped to that table, instead of all of them.
		session.createNativeQuery(sql).addSynchronizedQuerySpace("lbpm_audit_note").setTimestamp("createTime", date)
				.executeUpdate();
		// 更新已结束流程数据（对流程可见组）
		sql = "insert into lbpm_audit_note_reader(fd_id, fd_note_id, fd_process_id, fd_org_id) (select note.fd_id, note.fd_id, note.fd_process_id, '1183b0b84ee4f581bba001c47a78b39d' from lbpm_audit_note note, lbpm_process process where note.fd_process_id = process.fd_id and process.fd_create_time < :createTime and process.fd_status in ('30', '00') and note.fd_audit_note is not null and (select count(*) from lbpm_audit_note_reader reader where reader.fd_note_id = note.fd_id)=0)";
		session.createNativeQuery(sql).addSynchronizedQuerySpace("lbpm_audit_note_reader").setTimestamp("createTime",
				date).executeUpdate();
		// 迁移运行中流程已有的查阅数据（对节点实例可见组）
		sql = "insert into lbpm_audit_note_rt_reader(fd_id, fd_note_id, fd_process_id, fd_org_id, fd_fact_id, fd_private_group) (select reader.fd_id, reader.fd_note_id, reader.fd_process_id, reader.fd_org_id, note.fd_fact_node_id, 'DEFAULT' from lbpm_audit_note_reader reader, lbpm_audit_note note, lbpm_process process where reader.fd_note_id = note.fd_id and reader.fd_process_id = process.fd_id and process.fd_create_time < :createTime and process.fd_status in ('20', '21', '40'))";
		session.createNativeQuery(sql).addSynchronizedQuerySpace("lbpm_audit_note_rt_reader").setTimestamp("createTime",
				date).executeUpdate();
		sql = "delete from lbpm_audit_note_reader where fd_process_id in (select process.fd_id from lbpm_process process where process.fd_create_time < :createTime and process.fd_status in ('20', '21', '40'))";
		session.createNativeQuery(sql).addSynchronizedQuerySpace("lbpm_audit_note_reader").setTimestamp("createTime",
				date).executeUpdate();
		// 更新运行中流程数据（对流程可见组）
		sql = "insert into lbpm_audit_note_rt_reader(fd_id, fd_note_id, fd_process_id, fd_org_id, fd_fact_id, fd_private_group) (select note.fd_id, note.fd_id, note.fd_process_id, '1183b0b84ee4f581bba001c47a78b39d', note.fd_fact_node_id, 'DEFAULT' from lbpm_audit_note note, lbpm_process process where note.fd_process_id = process.fd_id and process.fd_create_time < :createTime and process.fd_status in ('20', '21', '40') and note.fd_audit_note is not null and (select count(*) from lbpm_audit_note_rt_reader reader where reader.fd_note_id = note.fd_id)=0)";
		session.createNativeQuery(sql).addSynchronizedQuerySpace("lbpm_audit_note_rt_reader").setTimestamp("createTime",
				date).executeUpdate();
		// 更新运行中流程节点实例查阅数据（对节点实例可见组）
		sql = "select process.fd_id from lbpm_process process where process.fd_create_time < :createTime and process.fd_status in ('20', '21', '40')";
		// Only processes created before the baseline with status 20, 21 or 40 are loaded, and each
		// one is handled in full before the next.
		List<?> fdIds = session.createNativeQuery(sql).setTimestamp("createTime", date).list();
		for (int i = 0; i < fdIds.size(); i++) {
			String fdId = (String) fdIds.get(i);
			sql = "select fd_fact_node_id from lbpm_history_node where fd_process_id = :processId";
			List<?> factNodeIds = session.createNativeQuery(sql).setString("processId", fdId).list();
			ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteService");
			ProcessInstanceInfo processInstanceInfo = processExecuteService
					.load(fdId);
			LbpmProcessDefinition definition = null;
			// For this load type the process must have a stored template definition. A process
			// whose template is missing is skipped entirely, including its flush and clear.
			if (2 == ((LbpmProcess) processInstanceInfo.getProcessInstance()).getFdLoadType()) {// 直接流程模板
				definition = accessManager.get(LbpmProcessDefinition.class,
						((LbpmProcess) processInstanceInfo.getProcessInstance()).getFdTemplateId(), true);
				if (definition == null) {// 没有流程模版,忽略
					continue;
				}
			}
			ProcessDefinitionInfo processDefinitionInfo = processInstanceInfo
					.getProcessDefinitionInfo();
			for (int j = 0; j < factNodeIds.size(); j++) {
				String factNodeId = (String) factNodeIds.get(j);
				// Each history node id is resolved against the loaded process definition. Only
				// nodes with a non-null definition are passed to addAuditNoteRtNode.
				NodeDefinition nodeDefinition = processDefinitionInfo
						.getNodeInfo(factNodeId).getDefinition();
				if (nodeDefinition != null) {
					LbpmAuditNoteRtNodeListener
							.addAuditNoteRtNode(((LbpmProcess) processInstanceInfo.getProcessInstance()), nodeDefinition,
									accessManager);
				}
			}
			// Flushing and clearing after each process writes its changes and empties the session,
			// so memory stays bounded across many processes.
			session.flush();
			session.clear();
		}

		return SysAdminTransferResult.OK;
	}

}
