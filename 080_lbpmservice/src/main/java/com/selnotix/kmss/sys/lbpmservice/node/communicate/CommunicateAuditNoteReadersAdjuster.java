/*
 * Keeps the readers of hidden audit notes in step during communicate, return-communicate and
 * cancel-communicate events. The workitem's hidden-note token selects reader rows. Every note
 * under that token gets a reader row for every org already reading any of those notes. The
 * resulting org set is then pushed up through parent workitems whose tokens differ, and each level
 * also adds the orgs that came from below.
 */
package com.selnotix.kmss.sys.lbpmservice.node.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.operation.communicate.LbpmHandlerCancelCommunicateEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.communicate.LbpmHandlerCommunicateEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.communicate.LbpmHandlerReturnCommunicateEvent;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteRtReader;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommunicateAuditNoteReadersAdjuster implements IEventListener {
	@Override
	public void handleEvent(EventExecutionContext execution,String parameter) throws Exception {
		if (execution.getEvent() instanceof LbpmHandlerCommunicateEvent
				|| execution.getEvent() instanceof LbpmHandlerReturnCommunicateEvent
				|| execution.getEvent() instanceof LbpmHandlerCancelCommunicateEvent) {
			String token = CommunicateAuditNoteToken.getHiddenAuditNoteToken(execution.getWorkitem(),
					execution.getExecuteParameters());
			// A workitem without a token has no hidden notes, so nothing is synced.
			if (token == null) {
				return;
			}
			// Passing null spreads only the orgs found under this token. The parent pass later
			// adds them as extra orgs.
			Set<String> orgIds = syncAuditNoteRtReader(execution, token, null);
			if (!orgIds.isEmpty()) {
				syncParentAuditNoteRtReader(execution, orgIds, execution.getWorkitem(), token);
			}
		}
	}

	private Set<String> syncAuditNoteRtReader(EventExecutionContext execution,String token,Set<String> extendOrgIds) {
		if (StringUtil.isNull(token)) {
			return Collections.emptySet();
		}
		Set<String> orgIds = new HashSet<String>();
		Map<String, Set<String>> noteOrgIds = new HashMap<String, Set<String>>();
		Map<String, String> noteFactIds = new HashMap<String, String>();
		// Each row is [note id, org id, fact id] for this process and private group, and any of
		// the three may be empty.
		List<Object[]> noteIdsAndOrgIds=execution.getAccessManager().findValue("LbpmAuditNoteRtReader.selectNoteIdsOrgIdsFactIdsByProcessIdAndPrivateGroup",
						new Object[] { execution.getProcessInstance().getFdId(), token });

		//数据整理

		for (Object[] ids : noteIdsAndOrgIds) {
			if (StringUtil.isNull((String) ids[0])) {
				continue;
			}
			if (!noteOrgIds.containsKey(ids[0])) {
				noteOrgIds.put((String) ids[0], new HashSet<String>());
			}
			// The first non-empty fact id seen for a note is kept. Example: rows (n1,o1,f1),
			// (n1,o2,empty) and (n2,empty,empty) give n1→{o1,o2}, n2→{}, fact n1→f1 and orgs
			// {o1,o2}. n2 then gets reader rows for o1 and o2, and n1 gets none.
			if ((!noteFactIds.containsKey(ids[0]))&&StringUtil.isNotNull((String) ids[2])) {
				noteFactIds.put((String) ids[0], (String) ids[2]);
			}
			if (StringUtil.isNotNull((String) ids[1])) {
				noteOrgIds.get(ids[0]).add((String) ids[1]);
				orgIds.add((String) ids[1]);
			}
		}
		// Orgs from a child token join the set, so the notes at this level also get readers for
		// them.
		if (extendOrgIds != null) {
			orgIds.addAll(extendOrgIds);
		}
		for (Map.Entry<String, Set<String>> noteOrgId : noteOrgIds.entrySet()) {
			for (String orgId : orgIds) {
				if (!noteOrgId.getValue().contains(orgId)) {
					// The note is loaded once for each missing org. A note without a collected
					// fact id falls back to its own fact node id.
					LbpmAuditNote lbpmAuditNote = execution.getAccessManager().get(LbpmAuditNote.class,
							noteOrgId.getKey());
					LbpmAuditNoteRtReader noteRtReader = new LbpmAuditNoteRtReader();
					noteRtReader.setFdNote(lbpmAuditNote);
					String fdFactId = noteFactIds.get(noteOrgId.getKey());
					if (StringUtil.isNull(fdFactId)) {
						fdFactId = lbpmAuditNote.getFdFactNodeId();
					}
					noteRtReader.setFdFactId(fdFactId);
					noteRtReader.setFdProcess(execution.getProcessInstance());
					noteRtReader.setFdOrgId(orgId);
					noteRtReader.setFdPrivateGroup(token);
					execution.getAccessManager().save(noteRtReader);
				}
			}
		}
		return orgIds;
	}


	private void syncParentAuditNoteRtReader(EventExecutionContext execution, Set<String> orgIds, LbpmWorkitem workitem, String token) {
		String parentToken = execution.getExecuteParameters().getProcessParameters().getInstanceParamValue(workitem, CommunicateAuditNoteToken.COMMUNICATE_TOKEN);
		// Recursion stops at a workitem with no token parameter, or with one equal to the child's
		// token, so the same group is not processed twice in a row.
		if (parentToken == null || token.equals(parentToken)) {
			return;
		}
		syncAuditNoteRtReader(execution, parentToken, orgIds);
		if (workitem.getFdParent() != null) {
			// The set passed up is the child's set, not the one returned for the parent level, so
			// orgs found only under the parent token are not carried further.
			syncParentAuditNoteRtReader(execution, orgIds, workitem.getFdParent(), parentToken);
		}
	}
}
