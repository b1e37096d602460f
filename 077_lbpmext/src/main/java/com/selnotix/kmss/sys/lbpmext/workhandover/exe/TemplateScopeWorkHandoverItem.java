/*
 * Carries out the handover for a set of templates. It runs HQL bulk updates that replace the
 * handing-over person with the receiving person in the records of processes built from those
 * templates. The inherited values map holds fromPersonnel and toPersonnel and gains templateIds
 * here. Each statement reaches the templates through LbpmProcessDefinition.fdTemplateId, because
 * the process and node records point at a definition. For expecter logs and audit-note readers,
 * the runtime rows are updated and the matching history rows are copied for the receiving person.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateScopeWorkHandoverItem extends
		AbstractScopesWorkHandoverItem implements ScopesWorkHandoverItem {

	public TemplateScopeWorkHandoverItem(AccessManager accessManager,
			List<String> templateIds, SysOrgElement fromPerson,
			SysOrgElement toPerson) {
		super(accessManager, fromPerson, toPerson);
		// The key must be templateIds to match :templateIds in every statement below.
		values.put("templateIds", templateIds);
	}

	@Override
	public void doHandoverProcessAccredit() {
		String hql = "update LbpmWorkingproxy handler set handler.fdByproxy = :toPersonnel where handler.fdByproxy = :fromPersonnel and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);
	}

	@Override
	public void doHandoverProcessDefinition() {
		// Node definition handlers belong directly to a definition, so the subquery filters
		// definitions by template id without going through LbpmProcess.
		String hql = "update LbpmNodeDefinitionHandler handler set handler.fdHandler = :toPersonnel where handler.fdHandler = :fromPersonnel and handler.fdProcess.fdId in (select p.fdId from LbpmProcessDefinition p where p.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);
	}

	@Override
	public void doHandoverProcessExpecterLog() {
		String hql = "update LbpmExpecterLog handler set handler.fdHandler = :toPersonnel where handler.fdHandler = :fromPersonnel and handler.fdProcessId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);

		// 复制一份新操作日志
		hql = "select handler from LbpmHistoryExpecterLog handler where handler.fdHandler = :fromPersonnel and handler.fdProcessId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		// The select binds only fromPersonnel and templateIds, so those two are put into a map of
		// their own. The matching history rows stay as they are, and CopyUitls.copyLog builds a
		// copy of each one for the receiving person.
		Map<String, Object> fromPersonnel = new HashMap<String, Object>();
		fromPersonnel.put("fromPersonnel", values.get("fromPersonnel"));
		fromPersonnel.put("templateIds", values.get("templateIds"));
		Iterator<LbpmHistoryExpecterLog> logs = accessManager.findIterator(hql,
				fromPersonnel);
		SysOrgElement toPersonnel = (SysOrgElement) values.get("toPersonnel");
		int i = 0;
		while (logs.hasNext()) {
			LbpmHistoryExpecterLog log = logs.next();
			accessManager.save(CopyUitls.copyLog(log, toPersonnel));
			i++;
			// flushAndClear runs after saves 10, 20 and so on. With 25 logs it runs twice, and
			// this loop leaves the last 5 saves unflushed.
			if (i % 10 == 0) {
				accessManager.flushAndClear();
			}
		}
	}

	@Override
	public void doHandoverProcessInstance() {
		// Only processes whose status is not '30' get a new creator, which matches the searcher.
		// The runtime node handlers below are moved regardless of process status.
		String hql = "update LbpmProcess handler set handler.fdCreator = :toPersonnel where handler.fdCreator = :fromPersonnel and handler.fdStatus <> '30' and handler.fdTemplateId in (select d.fdId from LbpmProcessDefinition d where d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);

		hql = "update LbpmRtNodeHandlersDefine handler set handler.fdHandler = :toPersonnel where handler.fdHandler = :fromPersonnel and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);
	}

	@Override
	public void doHandoverProcessWorkitem() {
		// Handler and expecter are changed by two separate statements, so a workitem where the
		// person fills both roles gets both fields moved.
		String hql = "update LbpmWorkitem handler set handler.fdHandler = :toPersonnel where handler.fdHandler = :fromPersonnel and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);

		hql = "update LbpmWorkitem handler set handler.fdExpecter = :toPersonnel where handler.fdExpecter = :fromPersonnel and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);

		// Workitem data reaches its process only through its workitem, which is why the subquery
		// joins three entities.
		hql = "update LbpmWorkitemData handler set handler.fdUser = :toPersonnel where handler.fdUser = :fromPersonnel and handler.fdWorkitem.fdId in (select item.fdId from LbpmWorkitem item,LbpmProcess p, LbpmProcessDefinition d where item.fdProcess.fdId = p.fdId and p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);
	}

	@Override
	public void doHandoverTempOrg() {
		String hql = "update LbpmTempOrg handler set handler.fdOrg = :toPersonnel where handler.fdOrg = :fromPersonnel and handler.fdProcessId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		accessManager.execute(hql, values);
	}

	@Override
	public void doHandoverAuditNoteReader() {
		// Reader rows compare fdOrgId against organization ids, so the parameters are the fdId
		// strings rather than the SysOrgElement objects.
		String hql = "update LbpmAuditNoteRtReader handler set handler.fdOrgId = :toPersonnel where handler.fdOrgId = :fromPersonnel and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		Map<String, Object> readerParams = new HashMap<String, Object>();
		readerParams.put("toPersonnel",
				((SysOrgElement) values.get("toPersonnel")).getFdId());
		readerParams.put("fromPersonnel",
				((SysOrgElement) values.get("fromPersonnel")).getFdId());
		readerParams.put("templateIds", values.get("templateIds"));
		accessManager.execute(hql, readerParams);

		// 复制一份新传阅相关记录
		hql = "select handler from LbpmAuditNoteReader handler where handler.fdOrgId = :fromPersonnel and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p, LbpmProcessDefinition d where p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds))";
		// A fresh map binds only the from id and the template ids for the select. The copy loop
		// below flushes every 10 saves, as in doHandoverProcessExpecterLog.
		readerParams = new HashMap<String, Object>();
		readerParams.put("fromPersonnel",
				((SysOrgElement) values.get("fromPersonnel")).getFdId());
		readerParams.put("templateIds", values.get("templateIds"));
		Iterator<LbpmAuditNoteReader> readers = accessManager.findIterator(hql,
				readerParams);
		String toPersonnel = ((SysOrgElement) values.get("toPersonnel"))
				.getFdId();
		int i = 0;
		while (readers.hasNext()) {
			LbpmAuditNoteReader reader = readers.next();
			accessManager.save(CopyUitls.copyReader(reader, toPersonnel));
			i++;
			if (i % 10 == 0) {
				accessManager.flushAndClear();
			}
		}
	}
}
