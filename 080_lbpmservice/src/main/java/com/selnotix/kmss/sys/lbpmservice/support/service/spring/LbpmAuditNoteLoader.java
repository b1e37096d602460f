/*
 * Loads approval notes for one process model and shapes them for display. listNote, listNote by
 * org element and listFlowLog fetch notes from the injected note service and reorder them. The
 * request-based listNote also filters the notes by type and puts the main form's attachment data
 * into the request. When the process definition names an opinion sort order, it keeps only the
 * notes of those nodes, in that order. notes4mobile turns a note list into JSON entries, flagging
 * branch starts and node starts as it goes, then setNodeInfo and setHandlers add process type,
 * header/border flags, node status and handler lists. Both services must be injected through the
 * setters before any public method is called.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPostscriptService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmAudiNoteUtil;
import com.selnotix.kmss.sys.lbpmservice.util.XssUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

public class LbpmAuditNoteLoader {

    private static final Logger logger = LoggerFactory.getLogger(LbpmPostscriptServiceImp.class);

	/**
	 * Used for note lookups and also as a generic finder for processes, history nodes and history
	 * work items.
	 */
	private ILbpmAuditNoteService lbpmAuditNoteService;

	/**
	 * Used only by loadMainFormAttachmentInfo to fill the main form's attachment data.
	 */
	private ISysAttachmentService sysAttachmentService;

	public void setLbpmAuditNoteService(
			ILbpmAuditNoteService lbpmAuditNoteService) {
		this.lbpmAuditNoteService = lbpmAuditNoteService;
	}

	public void setSysAttachmentService(
			ISysAttachmentService sysAttachmentService) {
		this.sysAttachmentService = sysAttachmentService;
	}

	/**
	 * The model id comes from the request parameter first, then from the request attribute; with
	 * neither, an immutable empty list is returned. Node sorting runs only when no fdAuditNoteId
	 * is given and the process instance can be loaded.
	 */
	public List<LbpmAuditNote> listNote(RequestContext request) throws Exception {
        String fdModelId = request.getParameter("fdModelId");
		if (StringUtil.isNull(fdModelId)) {
			fdModelId = (String) request.getAttribute("fdModelId");
		}
		if (StringUtil.isNull(fdModelId)) {
			return Collections.emptyList();
		}
		// Copied into a mutable list because the type filter's return value is ignored, so any
		// filtering it does must happen on this list itself.
		List<LbpmAuditNote> notes = new ArrayList<LbpmAuditNote>();
        String filterType = request.getParameter("filterType");
		notes.addAll(lbpmAuditNoteService.findByModelId(fdModelId, request));
		// 按审批类型(filterType)过滤审批记录
        LbpmAudiNoteUtil.filterAuditNotesByType(filterType, notes);
		// 加载流程主文件中的的附件信息
		loadMainFormAttachmentInfo(request, fdModelId);
		// 设置第一条和最后一条
		notes = setFirstAndLastNote(notes);
        // setFirstAndLastNote has already run, so the sort below can still move or drop the submit
        // and end notes.
        String fdAuditNoteId = request.getParameter("fdAuditNoteId");
		// 未指定 fdAuditNoteId 时才进行内置审批意见节点排序
		if (StringUtil.isNull(fdAuditNoteId)) {
			// 审批意见内置排序的节点ID ,多个节点请用分号分割：nodeA;nodeB
            ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteService");
			// A null result means no loadable instance, and the list is returned without the sort.
			ProcessInstanceInfo load = processExecuteService.load(fdModelId);
			if (load != null) { // 执行中的流程内置排序功能有效：
				ProcessDefinition processDefinition = load
						.getProcessDefinitionInfo().getDefinition();
				String opinionSortIds = processDefinition.getOpinionSortIds();

				if (StringUtil.isNotNull(opinionSortIds)) {
					// Spring's tokenizer trims each token and drops empty ones, so "nodeA; nodeB;"
					// gives [nodeA, nodeB].
					List<String> asList = Arrays
							.asList(StringUtils.tokenizeToStringArray(opinionSortIds, ";"));
					// Notes of nodes not named in the sort ids are dropped, not appended, and so
					// are concurrent-branch and vote-start entries. The stream sort is stable, so
					// notes of one node keep their relative order. Example: ids "nodeB;nodeA" and
					// notes [A1, B1, C1, A2] give [B1, A1, A2].
					notes = notes
							.stream().filter(
									note -> asList.contains(note.getFdFactNodeId())
                                        && !("_concurrent_branch".equals(note.getFdActionKey()))
                                        && !("_vote_start".equals(note.getFdActionKey())))
							.sorted((note1, note2) -> Integer
									.valueOf(asList.indexOf(note1.getFdFactNodeId()))
							.compareTo(asList.indexOf(note2.getFdFactNodeId())))
							.collect(Collectors.toList());
				}
			}
		}
		return notes;
	}

	/**
	 * Lighter variant for a given org element: no type filter, no attachment loading and no node
	 * sorting, only the first/last reordering.
	 */
	public List<LbpmAuditNote> listNote(String fdModelId,
			SysOrgElement sysOrgElement) throws Exception {
        if (StringUtil.isNull(fdModelId)){
            return Collections.emptyList();
        }
		List<LbpmAuditNote> notes = new ArrayList<LbpmAuditNote>();
		notes.addAll(lbpmAuditNoteService.findByModelId(fdModelId, sysOrgElement));
		// 设置第一条和最后一条
		notes = setFirstAndLastNote(notes);
		return notes;
	}

	/**
	 * 设置首尾记录
	 */
    private List<LbpmAuditNote> setFirstAndLastNote(List<LbpmAuditNote> notes) {
        List<LbpmAuditNote> ns = new ArrayList<LbpmAuditNote>();
        LbpmAuditNote first = null, last = null;
		// Only the first drafter_submit counts as the opening note; later submits stay where they
		// are.
		int count = 0; // 数量计数
		for (LbpmAuditNote n : notes) {
            if ("drafter_submit".equals(n.getFdActionKey()) && count == 0) {
				first = n;
				count ++;
                continue;
            }
            if("_pocess_end".equals(n.getFdActionKey())){
				last = n;
                continue;
            }
			ns.add(n);
		}
		if (first != null) {
			ns.add(0, first);
		}
		if (last != null) {
			ns.add(last);
		}
		return ns;
	}

	/**
	 * Regroups notes that carry a parent execution id so they sit next to related notes. Each such
	 * note is inserted right after the nearest earlier note that shares its execution id, is its
	 * child, or is its parent. Notes with no parent id, or with no match, are appended. Each
	 * drafter_return closes the current segment, so notes never move across a return. Example:
	 * A(e1), B(e2, parent e1), C(e3), D(e4, parent e1) gives [A, D, B, C].
	 */
	public List<LbpmAuditNote> notesFilter(List<LbpmAuditNote> notes) {
		List<LbpmAuditNote> results = new LinkedList<LbpmAuditNote>();
		List<LbpmAuditNote> sortedResult = new LinkedList<LbpmAuditNote>();
		boolean ct = false;
		int pIndex = 0;
		for (LbpmAuditNote note : notes) {
            String fdParentExecutionId = note.getFdParentExecutionId();
            if(StringUtil.isNotNull(fdParentExecutionId)) {
                ct = false;
				// Scans backwards so the closest matching note wins; the scan covers only the
				// segment since the last drafter_return.
				for (pIndex = results.size() - 1; pIndex >= 0; pIndex--) {
					LbpmAuditNote _note = results.get(pIndex);
                    if (_note.getFdExecutionId() != null
                            && _note.getFdExecutionId().equals(note.getFdExecutionId())) {
                        results.add(pIndex + 1, note);
                        ct = true;
                        break;
                    }
                    // 如果是多个子流程，加签顺序错乱的
                    if (note.getFdExecutionId() != null
                            && _note.getFdParentExecutionId() != null
                            && _note.getFdParentExecutionId().equals(note
                                    .getFdExecutionId())) {
                        results.add(pIndex + 1, note);
                        ct = true;
                        break;
                    }
                    // 如果是多个子流程，加签顺序错乱的
                    if (_note.getFdExecutionId() != null
                            && note.getFdParentExecutionId() != null
                            && note.getFdParentExecutionId().equals(_note
                                    .getFdExecutionId())) {
                        results.add(pIndex + 1, note);
                        ct = true;
                        break;
                    }
                }
                if(ct){
                    // A matched drafter_return still closes the segment, after being inserted in
                    // place.
                    if("drafter_return".equals(note.getFdActionKey())){
						sortedResult.addAll(results);
						results.clear();
                    }
					continue;
				}
			}
            results.add(note);
            if("drafter_return".equals(note.getFdActionKey())){
				sortedResult.addAll(results);
				results.clear();
            }
		}
		// Flushes the last open segment, which has no drafter_return after it.
		sortedResult.addAll(results);
		return sortedResult;
	}

	/**
	 * The model id doubles as the process id for setNodeInfo. Returns an empty array when neither
	 * the parameter nor the attribute gives one. Entries are added in list order, so JSON index i
	 * matches list index i, which setNodeInfo and the showOuterNext check rely on. branchIds and
	 * NoteIds are shared across iterations and drive the firstBlank and firstNode flags.
	 */
	public JSONArray notes4mobile(final List<LbpmAuditNote> list, RequestContext request) {
        String fdProcessId = request.getParameter("fdModelId");
		if (StringUtil.isNull(fdProcessId)) {
			fdProcessId = (String) request.getAttribute("fdModelId");
		}
        if (StringUtil.isNull(fdProcessId)){
            return new JSONArray();
        }
		JSONArray jsonArray = new JSONArray();
        // 保留处理过的分支流程父节点Id，主要用于显示分支流程时只显示一个 分支流程
		List<String> branchIds = new ArrayList<String>();
        // 保留重复节点，主要用于显示重复节点时只显示一个重复节点
		List<String> NoteIds = new ArrayList<String>();
		int len = list.size();
        for (int i = 0; i < len; i++) {
			LbpmAuditNote obj = list.get(i);
            String fdParentExcutionId = obj.getFdParentExecutionId();
            String fdNoteId = obj.getFdFactNodeId();
            JSONObject auditNoteJson = new JSONObject();
			auditNoteJson.element("fdId", obj.getFdId());
            // 记录用于判断是否重复的节点
			auditNoteJson.element("fdNoteId", fdNoteId);
			auditNoteJson.element("fdProcessId", obj.getFdProcess_2().getFdId());
            // The display format carries no year.
            auditNoteJson.element("fdCreateTime",
                    DateUtil.convertDateToString(obj.getFdCreateTime(),
                            "MM-dd HH:mm"));
			auditNoteJson.element("fdActionKey", obj.getFdActionKey());
			auditNoteJson.element("fdIsHide", obj.getFdIsHide());
			auditNoteJson.element("fdAuditNote", obj.getFdAuditNote());
			auditNoteJson.element("fdActionInfo", obj.getFdActionInfo());
            // The same history node id is stored again under fdNodeId below; setHandlers reads
            // both keys.
            auditNoteJson.element("fdHistoryNodeId", obj.getFdNodeId());
			auditNoteJson.element("fdExecutionId", obj.getFdExecutionId());
            // 父执行id
			auditNoteJson.element("fdParentExecutionId", fdParentExcutionId);
            // 单行包含相关附件及移动相关picture等
			auditNoteJson.element("auditNoteListsJsps4Mobile",
					obj.getAuditNoteListsJsps4Mobile());
			auditNoteJson.element("auditNoteListsJsps4Pc",
					obj.getAuditNoteListsJsps4Pc());
			auditNoteJson.element("fdAuditNoteFrom", obj.getFdAuditNoteFrom());
			auditNoteJson.element("fdFactNodeName", obj.getFdFactNodeName());
			auditNoteJson.element("fdHandlerName", obj.getHandlerName());
			
			auditNoteJson.element("hasBorder", true); // 默认赋值
			//处理耗时
			auditNoteJson.element("fdCostTimeDisplayString", obj.getFdCostTimeDisplayString());
			//增加扩展信息
            auditNoteJson.element("fdExtNote", obj.getFdExtNote());
            auditNoteJson.element("fdRemarks", obj.getFdRemarks());
            //是否支持修改审批意见
            auditNoteJson.element("fdIsShowModifyIcon",
                    obj.getFdIsShowModifyIcon());
            //是否支持查看审批历史
            auditNoteJson.element("fdIsShowViewHistoryIcon",
                    obj.getFdIsShowViewHistoryIcon());
            //是否支持添加小尾巴
            auditNoteJson.element("fdIsShowLbpmPostscriptIcon",
                    obj.getFdIsShowLbpmPostscriptIcon());
            auditNoteJson.element("fdNodeId", obj.getFdNodeId());
			SysOrgElement org = obj.getFdHandler();
            if (org != null) {
				// A relative image path gets the context path prefixed; full paths are kept as
				// returned.
				String path = PersonInfoServiceGetter.getPersonHeadimageUrl(org.getFdId(), "90");
                if (path != null && !PersonInfoServiceGetter.isFullPath(path)) {
					path = request.getContextPath() + path;
				}
				auditNoteJson.element("fdHandlerImage", path);
				auditNoteJson.element("fdHandlerId", org.getFdId());
				String personDingHeadimage = PersonInfoServiceGetter.getPersonDingHeadimage(org.getFdId(), null);
				auditNoteJson.element("_fdHandlerName", org.getFdName());
				auditNoteJson.element("fdDingImg", personDingHeadimage);
			}
            // firstBlank is set first, then firstNode, which compares against the previous list
            // element (null for the first).
            setFirstNote4mobile(setFirstBlank4mobile(auditNoteJson, branchIds, obj),
                    NoteIds, obj,  i > 0 ? list.get(i - 1) : null);
            jsonArray.add(auditNoteJson);

		}
        // Needs firstNode on every entry, which setFirstNote4mobile always sets; it adds the
        // fdProcessType and nodeStatus read below.
        setNodeInfo(jsonArray, fdProcessId);

        // 设置是否展示 showOuterNext
        if (len > 0) {
            // 最后一个元素
			JSONObject lastAuditNote = (JSONObject) jsonArray.get(len - 1);
            String nodeStatus = lastAuditNote.optString("nodeStatus", "");
            // 如果是外部流程并且节点不处于30，不展示
            if ("2".equals(lastAuditNote.optString("fdProcessType", ""))
                    && !("30".equals(nodeStatus))) {
                request.setAttribute("showOuterNext", "false");
            } else {
                request.setAttribute("showOuterNext", "true");
            }
        } else {
            request.setAttribute("showOuterNext", "true");
        }

		return jsonArray;
    }

	/**
	 * 设置节点某些信息：比如第一个子节点，判断是否内部流程、判断节点是否处理、设置节点处理人头像、名称
     */
    private void setNodeInfo(JSONArray notes, String fdProcessId) {
        try {
            LbpmProcess lbpmProcess = (LbpmProcess) lbpmAuditNoteService
                    .findByPrimaryKey(fdProcessId,
                            ClassUtils.getQualifiedName(LbpmProcess.class),
                    true);
            // 获取流程实例定义信息
            InternalProcessDefinitionService processDefinitionService = (InternalProcessDefinitionService) SpringBeanUtil
					.getBean("lbpmProcessDefinitionService");
            ProcessDefinitionInfo processDefinitionInfo = processDefinitionService
                    .getDefinitionByInstance(lbpmProcess);
			for (int i = 0; i < notes.size(); i++) {
				JSONObject noteObj = (JSONObject) notes.get(i);
                boolean firstNode = noteObj.getBoolean(
                        "firstNode");
                String fdNoteId = noteObj.optString("fdNoteId");

				// Reset for every entry; only a group opener turns it back on.
				noteObj.element("showHead", false);
                // 用来标记节点下是否有分支或并发节点
                if (!noteObj.containsKey("hasOuterBorder")) {
					noteObj.element("hasOuterBorder", false);
				}
                // 节点信息，包含是否待处理节点、是否驳回节点、节点处理人等信息
                NodeDefinitionInfo nodeDefinitionInfo = processDefinitionInfo
                        .getNodeInfo(fdNoteId);
                NodeDefinition nodeDefinition = nodeDefinitionInfo
                        .getDefinition();
				// Stays 0 for nodes that are not manual nodes, so they never open a group.
				int processType = 0;
                if (nodeDefinition instanceof ManualNodeDefinition) {
					ManualNodeDefinition manualNodeDef = (ManualNodeDefinition) nodeDefinition;
					processType = manualNodeDef.getProcessType();
				}
				noteObj.element("fdProcessType", processType);
                // 如果是第一个节点，并且是内部流程节点，那么需要显示头像、设置边框
                if (firstNode && (processType == 1 || processType == 2)) {
					noteObj.element("showHead", true);
					noteObj.element("hasOuterBorder", true);
                    // 如果是最后一个节点
					if (i == notes.size() - 1) {
						noteObj.element("showHeadEnd", true);
					}
                    // 向后遍历直到遇到单个包含头像的节点
					boolean hasNext = false;
					for (int j = i + 1; j < notes.size(); j++) {
						JSONObject note = (JSONObject) notes.get(j);
                        boolean isFirst = note.getBoolean(
                                "firstNode");
						if (isFirst) {
							hasNext = true;
                            JSONObject lastNote = (JSONObject) notes
                                    .get(j - 1);
							lastNote.element("showHeadEnd", true);
							break;
						} else {
							note.element("hasOuterBorder", true);
						}
					}
					if (!hasNext) {
						JSONObject lastNoteObj = (JSONObject) notes
								.get(notes.size() - 1);
						lastNoteObj.element("showHeadEnd", true);
					}
				}
				setHandlers(lbpmProcess, noteObj); // 设置节点处理人内容
			}
		} catch (Exception e) {
            logger.error("流程审批记录设置节点信息异常", e);
        }
    }

	/**
	 * Queries history work items by process id and history node id and collects their non-null
	 * handlers, keeping duplicates. Query errors are logged and yield whatever was collected, so
	 * the result is never null.
	 */
	private List<SysOrgElement> getNodeHistoryHandlerByNodeId(
            LbpmProcess lbpmProcess, String nodeId) {
        String fdProcessId = lbpmProcess.getFdId();
		HQLInfo hqlInfo = new HQLInfo();
		String className = LbpmHistoryWorkitem.class.getName();
		hqlInfo.setModelName(className);
        String whereBlock = "fdProcess.fdId = :fdProcessId and fdNode.fdId = :fdNodeId";
		hqlInfo.setParameter("fdProcessId", fdProcessId);
        hqlInfo.setParameter("fdNodeId", nodeId);
		hqlInfo.setWhereBlock(whereBlock);
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		try {
			List<LbpmHistoryWorkitem> lbpmHistoryWorkitem = lbpmAuditNoteService
					.findList(hqlInfo);
			if (!ArrayUtil.isEmpty(lbpmHistoryWorkitem)) {
                for (LbpmHistoryWorkitem historyWorkItem : lbpmHistoryWorkitem) {
					SysOrgElement fdHandler = historyWorkItem.getFdHandler();
					if (fdHandler != null) {
						handlers.add(fdHandler);
					}
				}
				return handlers;
			}
		} catch (Exception e) {
            logger.error("获取节点处理人: " + nodeId + "已处理人,流程实例id: "
                    + fdProcessId + " 的处理人异常!", e);
		}
		return handlers;
	}

	/**
	 * 设置节点处理人内容
	 * 
     * @param lbpmProcess
     * 
     * @param nodeNote
     */
    private void setHandlers(LbpmProcess lbpmProcess, JSONObject nodeNote) {
        String fdNodeId = nodeNote.optString("fdNodeId", "");
        // fdNoteId holds the fact node id. The other two keys both hold the history node id
        // written by notes4mobile.
        String fdFactNodeId = nodeNote.optString("fdNoteId", "");
        String fdHistoryNodeId = nodeNote.optString("fdHistoryNodeId", "");

        try {
            LbpmHistoryNode lbpmHistoryNode = (LbpmHistoryNode) lbpmAuditNoteService
                    .findByPrimaryKey(fdHistoryNodeId, LbpmHistoryNode.class,
                            true);
            // Defaults used when no history node is found: both fields mean in progress.
            nodeNote.element("pass", "20");
            nodeNote.element("nodeStatus", "20");
            // 设置节点处理情况（是否处理完成，是否驳回）
            if (lbpmHistoryNode != null) {
                String fdStatus = lbpmHistoryNode.getFdStatus();
                String fdRouteType = lbpmHistoryNode.getFdRouteType();
                // A finished node ("30") has pass "31" when its route type is BACK (any case),
                // else "30". Any other status gives pass "20".
                if ("30".equals(fdStatus)) {
                    if ("BACK".equalsIgnoreCase(fdRouteType)) {
						// 退回节点
                        nodeNote.element("pass", "31");
                    } else {
                        nodeNote.element("pass", "30");
                    }
				} else {
					// 进行中
                    nodeNote.element("pass", "20");
				}
                nodeNote.element("nodeStatus", fdStatus);
            }
            // 已处理完成的节点显示的已处理处理人
            List<SysOrgElement> historyHandlers = getNodeHistoryHandlerByNodeId(
                    lbpmProcess, fdNodeId);
            JSONArray historyHandlersInfo = buildHandlersInfo(historyHandlers);
			nodeNote.element("historyHandlers", historyHandlersInfo);
			// 待处理的节点显示待处理人
			String nodeStatus = nodeNote.optString("nodeStatus",
                    "");
            List<SysOrgElement> currentHandlers = new ArrayList<SysOrgElement>();
            // Pending handlers are fetched by fact node id only for nodes not finished; finished
            // nodes show history handlers only.
            if (!"30".equals(nodeStatus)) {
                ILbpmPostscriptService lbpmPostScriptService = (ILbpmPostscriptService) SpringBeanUtil
                        .getBean("lbpmPostscriptService");
                currentHandlers = lbpmPostScriptService
                        .getNodeHandlersByNodeId(lbpmProcess, fdFactNodeId, "2");
            }
            JSONArray currentHandlersInfo = buildHandlersInfo(currentHandlers);
            nodeNote.element("currentHandlers", currentHandlersInfo);
            // 当前节点处理人数量
            int handlerSize = historyHandlers.size() + currentHandlers.size();
			nodeNote.element("handlerSize", handlerSize); // 数量

			String fdActionKey = nodeNote.optString("fdActionKey",
                    "");
            // 这些为标识完成的
            if ("handler_pass".equals(fdActionKey)
                    || "handler_sign".equals(fdActionKey)
                    || "handler_assignPass".equals(fdActionKey)
                    || "drafter_submit".equals(fdActionKey)
                    || "repeat_jump".equals(fdActionKey)
                    || "_pocess_end".equals(fdActionKey)
                    || "admin_pass".equals(fdActionKey)) {
				nodeNote.element("status", "pass");
            } else if ("handler_refuse".equals(fdActionKey)
                    || "handler_superRefuse".equals(fdActionKey)
                    || "handler_abandon".equals(fdActionKey)) {
				nodeNote.element("status", "reject");
			} else {
				nodeNote.element("status", "handlering");
			}
        } catch (Exception e) {
            logger.error("获取节点处理人异常", e);
        }
	}

	/**
	 * Maps each handler to fdId, fdDingImg and fdName. An empty input gives an empty array, never
	 * null.
	 */
	private JSONArray buildHandlersInfo(List<SysOrgElement> handlers) {
		JSONArray handlersInfo = new JSONArray();
        if (!ArrayUtil.isEmpty(handlers)) {
            for (SysOrgElement handler : handlers) {
				String handlerId = handler.getFdId();
				String personDingHeadimage = PersonInfoServiceGetter.getPersonDingHeadimage(handlerId, null);
				JSONObject handlerInfo = new JSONObject();
				handlerInfo.element("fdId", handlerId);
				handlerInfo.element("fdDingImg", personDingHeadimage);
				handlerInfo.element("fdName", handler.getFdName());
				handlersInfo.add(handlerInfo);
			}
            return handlersInfo;
        }
        return handlersInfo;
	}

	private void setHasBorder4mobile(JSONArray auditNoteJson) {
		Boolean step1, step2;
        int len = auditNoteJson.size(), j, k, kk;
        String key = "hasBorder";
		for (j = 0; j < len; j++) {
			JSONObject auditNote = auditNoteJson.getJSONObject(j);
            String fdNoteId = auditNote.getString("fdNoteId");
			for (k = j + 1; k < len; k++) {
				JSONObject auditNote_n = auditNoteJson.getJSONObject(k);
                if (!(fdNoteId.equals(auditNote_n.getString("fdNoteId")))) {
                    step1 = Boolean.TRUE
                            .equals(auditNote_n.getBoolean("firstBlank"));
                    step2 = !"_concurrent_branch".equals(auditNote_n
                            .getString("fdActionKey"));
                    if (step1 || step2) {
						for (kk = j; kk < k; kk++) {
							auditNoteJson.getJSONObject(kk).element(key, true);
						}
						j = k - 1;
						break;
                    } else if ("_concurrent_branch".equals(auditNote_n
                            .getString("fdActionKey"))) {
						break;
					}
				}
			}
		}
	}

    /**
     * An entry is the branch start (firstBlank) when its parent execution id has not been seen
     * before; null counts as an id too. Example: parents [null, p1, p1, null] give true, true,
     * false, false.
     */
    private JSONObject setFirstBlank4mobile(JSONObject auditNoteJson,
            List<String> branchIds, LbpmAuditNote obj) {
        String fdParentExcutionId = obj.getFdParentExecutionId();
        if (!(branchIds.contains(fdParentExcutionId))) {
            auditNoteJson.element("firstBlank", true);
			branchIds.add(fdParentExcutionId);
        } else {
            auditNoteJson.element("firstBlank", false);
		}
		return auditNoteJson;
	}

    /**
     * An entry is not a node start when it is a concurrent branch, or when its node id was seen
     * before and equals the previous entry's node id. Otherwise it is a start and its id is
     * recorded. Example: nodes [A, A, B, A] give true, false, true, true.
     */
    private JSONObject setFirstNote4mobile(JSONObject auditNoteJson,
            List<String> NoteIds, LbpmAuditNote obj, LbpmAuditNote lastObj) {
		String fdNoteId = obj.getFdFactNodeId();
		Boolean isSecNode = Boolean.FALSE;
        if (fdNoteId != null && lastObj != null
				&& lastObj.getFdFactNodeId() != null) {
            isSecNode = lastObj.getFdFactNodeId().equals(fdNoteId);
		}
        Boolean isBranch = "_concurrent_branch".equals(obj.getFdActionKey());
        if ((NoteIds.contains(fdNoteId) && isSecNode) || isBranch) {
            auditNoteJson.element("firstNode", Boolean.FALSE);
        } else {
            auditNoteJson.element("firstNode", Boolean.TRUE);
			NoteIds.add(fdNoteId);
		}
		return auditNoteJson;
	}

	/**
	 * 获取流程日志
	 *
	 * @param request
	 */
	public List<LbpmAuditNote> listFlowLog(RequestContext request) throws Exception {
        String fdModelId = request.getParameter("fdModelId");
		if (StringUtil.isNull(fdModelId)) {
			fdModelId = (String) request.getAttribute("fdModelId");
		}
		if (StringUtil.isNull(fdModelId)) {
			return Collections.emptyList();
		}
		List<LbpmAuditNote> notes = new ArrayList<LbpmAuditNote>();
		notes.addAll(lbpmAuditNoteService.findFlowLogByModelId(fdModelId, request));
		// 设置第一条和最后一条
		notes = setFirstAndLastNote(notes);
		return notes;
	}

	/**
	 * Runs only when the model id, model name and form bean name are all present; each name comes
	 * from the parameter first, then the attribute. The model class is built by name with its
	 * no-arg constructor, its form class likewise, and both get the model id before the attachment
	 * service fills the form. A class that is not an IBaseModel makes asSubclass throw, and the
	 * exception propagates to listNote.
	 */
	private void loadMainFormAttachmentInfo(RequestContext request,
			String fdModelId) throws Exception {
        String fdModelName = request.getParameter("fdModelName");
		if (StringUtil.isNull(fdModelName)) {
			fdModelName = (String) request.getAttribute("fdModelName");
		}
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
            String formBeanName = request.getParameter("formBeanName");
			if (StringUtil.isNull(formBeanName)) {
				formBeanName = (String) request.getAttribute("formBeanName");
			}
            if (StringUtil.isNotNull(formBeanName)) {
                Class<?> clazz = com.selnotix.kmss.util.ClassUtils
						.forName(fdModelName);
				IBaseModel model = clazz.asSubclass(IBaseModel.class).newInstance();
				model.setFdId(fdModelId);
				IExtendForm form = (IExtendForm) model.getFormClass()
						.newInstance();
				form.setFdId(fdModelId);
				sysAttachmentService.convertModelToForm(form, model, request);
				// The form is stored under the given bean name, and the XSS-stripped name is
				// stored under "formBeanName".
				request.setAttribute("formBeanName",
                        XssUtil.stripXSS(formBeanName));
				request.setAttribute(formBeanName, form);
			}
		}
	}
}
