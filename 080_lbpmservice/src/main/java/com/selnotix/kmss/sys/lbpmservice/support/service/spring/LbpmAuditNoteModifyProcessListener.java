/*
 * Listens for process-definition modification events and rebuilds audit-note visibility rows for
 * the changed process instance. It first collects the fact node IDs that have node-visibility
 * rows, or reader rows in the "DEFAULT" group, and drops nodes with a private opinion. It keeps
 * only the nodes the modification touches and that are still manual nodes in the new definition.
 * For each one it deletes the old visibility rows and recreates them from the node's settings. It
 * also computes the new reader set for every existing note. adjustNoteRtReader then applies only
 * the difference between old and new readers to the stored reader rows.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ReadNoteRightDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_ModifyProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionModifyParameter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteRtNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteRtReader;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 实现当流程实例修改时，也如实修改LbpmAuditNoteRtNode、LbpmAuditNoteRtReader表
 */
public class LbpmAuditNoteModifyProcessListener implements
        ApplicationListener {
	
	/**
	 * Runs every named query, save and delete here. It and processExecuteService must be injected
	 * before events arrive.
	 */
	private AccessManager accessManager;
	
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	private ProcessExecuteService processExecuteService;
	public void setProcessExecuteService(ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {    
        // Other application events pass through untouched.
        if (event == null || !(event instanceof Event_ModifyProcessDefinition)) {    
            return;    
        }
        
        Event_ModifyProcessDefinition modifyProcessDefinition = (Event_ModifyProcessDefinition)event;
        ProcessInstance processInstance = modifyProcessDefinition.getSource();

        // 找出流程实例流程实例的所有可读节点
        List<LbpmAuditNoteRtNode> auditNoteRtNodes = accessManager.find("LbpmAuditNoteRtNode.findByProcessId",
                new Object[] { processInstance.getFdId() });
        
        // 找出所有的历史记录指向的历史节点（可见性节点）
        List<Object[]> noteIdsAndOrgIds = accessManager.findValue(
                "LbpmAuditNoteRtReader.selectNoteIdsOrgIdsFactIdsByProcessIdAndPrivateGroup",
                new Object[] { processInstance.getFdId(),
                        "DEFAULT" });
        // The third column of each reader row is the fact node ID. Rows without one are skipped.
        Set<String> rtReaderFactIds = new HashSet<String>();
        for (Object[] ids : noteIdsAndOrgIds) {
            String readerFactId = (String) ids[2];
            if (StringUtil.isNull(readerFactId)) {
                continue;
            }
            rtReaderFactIds.add(readerFactId);
        }
        
        // 找出历史节点都有哪些是私有的
        Map<String, Object> param = new HashMap<String, Object>(2);
        param.put("processId", processInstance.getFdId());
        // A node is private when any of its notes has a private opinion. Such nodes are left out
        // of both candidate sets below.
        Set<String> privateNodeIds = new HashSet<String>();
        List<LbpmAuditNote> privateNodes = accessManager.findValue("LbpmAuditNote.findByProcessId", param);
        for (LbpmAuditNote lan : privateNodes) {
        	if (lan.hasPrivateOpinion()) {
        		privateNodeIds.add(lan.getFdFactNodeId());
        	}
        }
        
        // 找出只流程实例流程实例可见的节点及有历史记录的历史节点中哪些不是私有的（综合了可见性节点和可读节点）
        Set<String> rtFactIds = new HashSet<String>();
        // Candidates are the union of nodes with visibility rows and nodes with reader rows, minus
        // the private ones.
        for (LbpmAuditNoteRtNode node : auditNoteRtNodes) {
        	if (!StringUtil.isNull(node.getFdFactId()) && !privateNodeIds.contains(node.getFdFactId())) {
        		rtFactIds.add(node.getFdFactId());
        	}
        }
        for (String rtFactId : rtReaderFactIds) {
        	if (!StringUtil.isNull(rtFactId) && !privateNodeIds.contains(rtFactId)) {
        		rtFactIds.add(rtFactId);
        	}
        }
        
        // With no candidates there is nothing to adjust, so the remaining queries are skipped.
        if (rtFactIds.isEmpty()) {
        	return;
        }
        
        // 找出调整节点只要fdId在该记录里的节点作为需要调整到节点
        Set<String> factIds = new HashSet<String>();
        ProcessDefinitionModifyParameter parameter = modifyProcessDefinition.getProcessDefinitionModifyParameter();
        // ALL adjusts every candidate. PART adjusts only candidates whose id appears under "nodes"
        // in the modification XML. Any other modify type leaves factIds empty, so the method
        // returns at the emptiness check below.
        if (ProcessDefinitionModifyParameter.ProcessDefinitionModifyType.ALL.equals(parameter.getModifyType())) {
        	for (String rtFactId : rtFactIds) {
        		factIds.add(rtFactId);
        	}
        } else if (ProcessDefinitionModifyParameter.ProcessDefinitionModifyType.PART.equals(parameter.getModifyType())) {
            // The expected XML has a root element with a direct "nodes" child, and each child of
            // "nodes" carries an id.
            Document doc = XMLUtils.parse(parameter.getXml());
            Node root = doc.getFirstChild();
            Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
            for (Node node : XMLUtils.childrenIterable(nodes)) {
            	String id = XMLUtils.getIdValue(node);
            	if (!StringUtil.isNull(id) && !factIds.contains(id)) {
            		// 在rtFactIds集合中的节点才为需要处理的节点
            		for (String rtFactId : rtFactIds) {
            			if (id.equals(rtFactId)) {
            				factIds.add(id);
            			}
            		}
            	}
            }
        }
        
        // 去掉新流程定义中已不存在或不是人工节点的节点
		ProcessInstanceInfo processInstanceInfo = processExecuteService
				.load(processInstance);
		ProcessDefinitionInfo processDefinitionInfo = processInstanceInfo
				.getProcessDefinitionInfo();
		LbpmProcess process = (LbpmProcess) processInstance;
		Iterator<String> it = factIds.iterator();
		// After a removal the set shrinks by one, and i-- keeps the counter in step. For example,
		// with 3 IDs where the first is removed, i goes back to 0 while the size becomes 2, so
		// both remaining IDs are still visited.
		for (int i = 0; i < factIds.size(); i++) {
			Object factId = it.next();
			NodeDefinition nodeDefinition = processDefinitionInfo
					.getNodeInfo(factId.toString()).getDefinition();
			// Nodes missing from the new definition, or no longer manual, are dropped so the casts
			// below hold.
			if (nodeDefinition == null) {
				it.remove();
				i--;
			} else if (!(nodeDefinition instanceof ManualNodeDefinition)) {
				it.remove();
				i--;
			}

		}
		if (factIds.isEmpty()) {
			return;
		}
		
        // 找出所有需要调整的节点及其相关联的读者
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", process.getFdId());
        params.put("factIds", factIds);    
        params.put("privateGroup", "DEFAULT");
        // Each row holds noteId, reader orgId and factId in that order. Rows are restricted to the
        // surviving factIds and the "DEFAULT" group.
        List<Object> results = accessManager.findValue(
                "LbpmAuditNoteRtReader.selectNoteIdsOrgIdsFactIdsByProcessIdAndFactIdsAndPrivateGroup",
                params);
        // factId_noteIds maps each node to its notes, and noteId_readerIds maps each note to its
        // current readers. Both are filled from the same rows.
        Map<String, Set<String>> factId_noteIds = new HashMap<String, Set<String>>();
        Map<String, Set<String>> noteId_readerIds = new HashMap<String, Set<String>>();
        for (Object result : results) {
        	Object[] obj = (Object[]) result;
        	String noteId = (String) obj[0];
            String readerId = (String) obj[1];
            String factId = (String) obj[2];
            // Rows without a note cannot be tied to a reader set and are ignored.
            if(StringUtil.isNull(noteId)) {
            	continue;
            }
            if (!factId_noteIds.containsKey(factId)) {
            	factId_noteIds.put(factId, new HashSet<String>());
            }
            factId_noteIds.get(factId).add(noteId);
            if (!noteId_readerIds.containsKey(noteId)) {
            	noteId_readerIds.put(noteId, new HashSet<String>());
            }
            noteId_readerIds.get(noteId).add(readerId);
        }

		for (String factId : factIds) {
			//只能修改人工节点     
			NodeDefinition nodeDefinition = processDefinitionInfo.getNodeInfo(
					factId).getDefinition();
			ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
			// Old visibility rows are deleted before the instanceof check. A manual node that is
			// not a ReadNoteRightDefinition therefore ends with its rows removed and none
			// recreated.
			this.deleteAuditNoteRtNode(auditNoteRtNodes, factId);
			if (nodeDefinition instanceof ReadNoteRightDefinition) {
				// 流程修改后若可查看该节点的人员有修改就封装到该集合中，key为noteId，value为readerOrgIds
				Map<String, Set<String>> new_noteId_readerIds = new HashMap<String, Set<String>>();
				/** 有设置的事后可查看当前节点情况 */
				if (StringUtil.isNotNull(manualNodeDefinition
						.getOtherCanViewCurNodeIds())) {
					// Splits on commas or semicolons with any surrounding spaces, so "a, b;c"
					// gives a, b and c. Blank parts are skipped below.
					String[] canReadOrgIds = manualNodeDefinition
							.getOtherCanViewCurNodeIds().split(
									"\\s*[,;]\\s*");
					/** 该节点已有意见时，重新计算可阅读者 */
					if (factId_noteIds.containsKey(factId)) {
						for (String noteId : factId_noteIds.get(factId)) {
							new_noteId_readerIds.put(noteId,
									new HashSet<String>());
							for (String canReadOrgId : canReadOrgIds) {
								if (!StringUtil.isNull(canReadOrgId)) {
									new_noteId_readerIds.get(noteId).add(
											canReadOrgId);
								}
							}
							// 记录的处理人ID加入到可阅读者列表中
							params = new HashMap<String, Object>();
							params.put("processId", process.getFdId());
							params.put("noteId", noteId);
							// Only the first returned handler is added to the reader set.
							List<String> handlerId = accessManager
									.findValue(
											"LbpmAuditNote.findHandlerIdByNoteIdAndProcessId",
											params);
							if (!handlerId.isEmpty()) {
								new_noteId_readerIds.get(noteId).add(
										handlerId.get(0));
							}
						}
					}
					/** 保存已配置的可查看节点 */
					if (StringUtil.isNotNull(manualNodeDefinition
							.getNodeCanViewCurNodeIds())) {
					// This list is split on ";" only.
					String[] nodeCanViewCurNodeIds = manualNodeDefinition
							.getNodeCanViewCurNodeIds().split(";");
					for (String nodeCanViewCurNodeId : nodeCanViewCurNodeIds) {
						if (!StringUtil.isNull(nodeCanViewCurNodeId)) {
							LbpmAuditNoteRtNode auditNoteRtNode = new LbpmAuditNoteRtNode();
							auditNoteRtNode.setFdProcess(process);
							auditNoteRtNode.setFdFactId(nodeDefinition
									.getId());
							auditNoteRtNode
									.setFdCanViewFactId(nodeCanViewCurNodeId);
							accessManager.save(auditNoteRtNode);
						}
					}
					}
				} else if (StringUtil.isNotNull(manualNodeDefinition
						.getNodeCanViewCurNodeIds())) {
					// 保存已配置的可查看节点
					String[] nodeCanViewCurNodeIds = manualNodeDefinition
							.getNodeCanViewCurNodeIds().split(";");
					for (String nodeCanViewCurNodeId : nodeCanViewCurNodeIds) {
						if (!StringUtil.isNull(nodeCanViewCurNodeId)) {
							LbpmAuditNoteRtNode auditNoteRtNode = new LbpmAuditNoteRtNode();
							auditNoteRtNode.setFdProcess(process);
							auditNoteRtNode
									.setFdFactId(nodeDefinition.getId());
							auditNoteRtNode
									.setFdCanViewFactId(nodeCanViewCurNodeId);
							accessManager.save(auditNoteRtNode);
						}
					}
					// 已有意见的可阅读者只保留处理人
					if (!factId_noteIds.containsKey(factId)) {
						continue;
					}
					for (String noteId : factId_noteIds.get(factId)) {
						new_noteId_readerIds.put(noteId,
								new HashSet<String>());
						// 记录的处理人ID加入到可阅读者列表中
						params = new HashMap<String, Object>();
						params.put("processId", process.getFdId());
						params.put("noteId", noteId);
						List<String> handlerId = accessManager
								.findValue(
										"LbpmAuditNote.findHandlerIdByNoteIdAndProcessId",
										params);
						if (!handlerId.isEmpty()) {
							new_noteId_readerIds.get(noteId).add(
									handlerId.get(0));
						}
					}
				} else {
					// 直接设置为整个流程成为可见
					LbpmAuditNoteRtNode auditNoteRtNode = new LbpmAuditNoteRtNode();
					auditNoteRtNode.setFdProcess(process);
					auditNoteRtNode.setFdFactId(nodeDefinition.getId());
					auditNoteRtNode
							.setFdCanViewFactId("ALL");
					accessManager.save(auditNoteRtNode);
					// 已有意见的可阅读者统一设为固定的读者ID
					if (!factId_noteIds.containsKey(factId)) {
						continue;
					}
					for (String noteId : factId_noteIds.get(factId)) {
						new_noteId_readerIds.put(noteId,
								new HashSet<String>());
						// Every existing note of this node gets a reader set holding only this
						// fixed reader ID.
						new_noteId_readerIds
								.get(noteId)
								.add("1183b0b84ee4f581bba001c47a78b39d");
					}
				}
				// The "continue" statements above skip this step only when the node has no notes,
				// and in that case there is nothing to adjust anyway.
				if (factId_noteIds.containsKey(factId)) {
					adjustNoteRtReader(factId, new_noteId_readerIds,
							process, factId_noteIds, noteId_readerIds);
				}
			}
		}
    }
    
    /**
     * 调整阅读权限
     * @param factId
     * @param new_noteId_readerIds
     * @param process
     * @param factId_noteIds
     * @param noteId_readerIds
     */
    private void adjustNoteRtReader(String factId,
            Map<String, Set<String>> new_noteId_readerIds, LbpmProcess process,
            Map<String, Set<String>> factId_noteIds,
            Map<String, Set<String>> noteId_readerIds) {  
        // For each note of the node that already has readers, removes old readers missing from the
        // new set and adds new readers missing from the old set. For example, old {A,B} and new
        // {B,C} delete A and add C, while B's row is left in place.
        for (String noteId : factId_noteIds.get(factId)) {
        	if (noteId_readerIds.containsKey(noteId)) {
            // 原阅读人员需要删除的orgId
            Set<String> delOrgIds = new HashSet<String>();
            for (String noteId_readerId : noteId_readerIds.get(noteId)) {
                if (!new_noteId_readerIds.get(noteId).contains(noteId_readerId)) {
                    delOrgIds.add(noteId_readerId);
                }
            }
            // 需要新增的orgId
            Set<String> addOrgIds = new HashSet<String>();
            for (String readerId : new_noteId_readerIds.get(noteId)) {
                if (!noteId_readerIds.get(noteId).contains(readerId)) {
                    addOrgIds.add(readerId);
                }
            }
            if (!delOrgIds.isEmpty()) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("processId", process.getFdId());
                params.put("noteId", noteId);
                params.put("orgIds", delOrgIds);
                params.put("privateGroup", "DEFAULT");
                // All obsolete readers of one note are removed in a single statement, limited to
                // the "DEFAULT" group.
                accessManager.execute("LbpmAuditNoteRtReader.deleteByProcessIdAndNoteIdAndOrgId", params);
            }
            if (!addOrgIds.isEmpty()) {
                for (String orgId : addOrgIds) {
                    // The note is fetched once for each added reader and linked to the new reader
                    // row with this fact ID and process.
                    LbpmAuditNote auditNote = accessManager.get(
                            LbpmAuditNote.class, noteId);
                    LbpmAuditNoteRtReader noteRtReader = new LbpmAuditNoteRtReader();
                    noteRtReader.setFdFactId(factId);
                    noteRtReader.setFdNote(auditNote);
                    noteRtReader.setFdProcess(process);
                    noteRtReader.setFdOrgId(orgId);
                    accessManager.save(noteRtReader);
                }
            }
        	}
        }
    }
    
    /**
     * 删除一个可以阅读的接点
     * @param nodes
     * @param factId
     */
    private void deleteAuditNoteRtNode(List<LbpmAuditNoteRtNode> nodes,String factId) {
    	// Works on the list loaded at the start of the event. Rows saved later in the same event
    	// are not in it and so are not deleted.
    	for (LbpmAuditNoteRtNode node : nodes) {
			if (factId.equals(node.getFdFactId())){
				accessManager.delete(node);
			}
		}
    }
    
}
