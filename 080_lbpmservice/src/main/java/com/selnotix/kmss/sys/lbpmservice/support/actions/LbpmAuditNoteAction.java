/*
 * Serves the approval-history pages of a workflow by loading audit notes for a process, reordering
 * them for display and putting them on the request for a view chosen by forward name. The main
 * path is listNote. It loads notes through the lazily fetched loader bean and attaches group-node
 * parent execution ids. It can then strip node markers from refuse notes and regroup communication
 * and additional-signer notes under their parent notes. Last, it runs notesFilter to nest
 * split-column notes and to start a new segment at each drafter return. The grouping helpers
 * change the notes' execution ids and display names in place, and notesFilter reads those ids, so
 * grouping must run before filtering.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.node.group.AbstractGroupNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPostscriptService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmAuditNoteLoader;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmEfficiencyServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class LbpmAuditNoteAction extends ExtendAction {
	private static final Logger logger = LoggerFactory.getLogger(LbpmAuditNoteAction.class);
	/**
	 * 历史审批信息service
	 */
	private ILbpmAuditNoteService lbpmAuditNoteService;

	/**
	 * Filled on first use by getLbpmAuditNoteLoader from the bean container; read it through that
	 * getter so the lookup has happened first.
	 */
	private LbpmAuditNoteLoader lbpmAuditNoteLoader;
	
	private LbpmAuditNoteLoader getLbpmAuditNoteLoader() {
		if(lbpmAuditNoteLoader==null) {
			lbpmAuditNoteLoader = (LbpmAuditNoteLoader)getBean("lbpmAuditNoteLoader");
		}
		return lbpmAuditNoteLoader;
	}
	
	/*****************************移动端专用接口BEGIN**************************/
	/**
	 * 移动端专用接口
	 * 
	 * @param mapping
	 *            ActionMapping对象，构建页面导航结果
	 * @param form
	 *            ActionForm对象
	 * @param request
	 *            HttpServletRequest对象
	 * @param response
	 *            HttpServletResponse对象
	 * @return ActionForward对象
	 * @throws Exception
	 */
	public ActionForward listNote4Mobile(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		// The loader runs a chain: listNote, then the loader's own notesFilter (not the private
		// one in this class), then notes4mobile, which turns the filtered notes into a JSON array;
		// each stage gets a fresh RequestContext over the same request.
		JSONArray notes4ding = getLbpmAuditNoteLoader().notes4mobile(getLbpmAuditNoteLoader().notesFilter(getLbpmAuditNoteLoader().listNote(new RequestContext(request))), new RequestContext(request));
		
		request.setAttribute("auditNotes", notes4ding);
		// The failure branch runs only when messages holds errors; with a null mapping the method
		// returns null, so such a caller only gets the auditNotes request attribute.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			if (mapping == null) {
				return null;
			}
			return getActionForward("failure", mapping, form, request,
					response);
		}

		if (mapping == null) {
			return null;
		}
		return getActionForward("listNotes4Moblie", mapping, form, request, response);
	}
	
	/**
	 * Same loader pipeline as listNote4Mobile, reusing one loader reference; only the success
	 * forward name differs.
	 */
	public ActionForward listNote4Ding(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		LbpmAuditNoteLoader auditNoteLoader = getLbpmAuditNoteLoader();
		JSONArray auditNotes = auditNoteLoader.notes4mobile(auditNoteLoader.notesFilter(auditNoteLoader.listNote(new RequestContext(request))), new RequestContext(request));
		
		request.setAttribute("auditNotes", auditNotes);
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			if (mapping == null) {
				return null;
			}
			return getActionForward("failure", mapping, form, request,response);
		}

		if (mapping == null) {
			return null;
		}
		return getActionForward("listNotes4DingMoblie", mapping, form, request, response);
	}
	/*****************************移动端专用接口END**************************/

	/**
	 * 列出审批历史工作信息列表。必须指定所属模块ID(参数：fdModelId)、所属模块名称(参数：fdModelName)
	 * 所属模块名称示例：(com.selnotix.kmss.km.review.model.KmReviewTemplate)。
	 * 
	 */
	public ActionForward listNote(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		// Raw notes in the loader's order; every later step of this method reorders or edits these
		// same note objects in place.
		List<LbpmAuditNote> notes = getLbpmAuditNoteLoader().listNote(new RequestContext(request));

		ILbpmPostscriptService lbpmPostscriptService = (ILbpmPostscriptService) SpringBeanUtil.getBean("lbpmPostscriptService");  
		// Postscripts for the loaded notes, keyed by strings the postscript service chooses; the
		// view reads them as lbpmPostscriptMap.
		Map<String, List<?>> lbpmPostscriptMap= lbpmPostscriptService.findByAuditNotes(notes);
		
		request.setAttribute("lbpmPostscriptMap", lbpmPostscriptMap);
		
		// Taken from the parameter, else from a request attribute set by a forwarding caller;
		// unlike getModelId, a missing id is allowed here and only skips the group-node step.
		String fdModelId = request.getParameter("fdModelId");
		if(StringUtil.isNull(fdModelId)){
			fdModelId = (String)request.getAttribute("fdModelId");
		}
		
		// Note ids whose node belongs to a dynamic-subflow group; notesFilter uses it to let these
		// notes attach by parent execution id.
		Map<String, String> dynamicSubFlowMap = new HashMap<String, String>();
		
		//由于动态子流程id一样此处实际是处理并行分支的,并行分支分栏就不能扩展子流程信息了所以动态子流程特殊处理下
		if (StringUtil.isNotNull(fdModelId)) {
			ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
			ProcessInstanceInfo load = processExecuteService.load(fdModelId);
			// parentExecutionMap maps a group node id to the execution id of a note on that group
			// node; setExecutionMap maps a note id to its node's group node id.
			Map<String, String> parentExecutionMap = new HashMap<String, String>();
			Map<String, String> setExecutionMap = new HashMap<String, String>();
			for (LbpmAuditNote note : notes) {
				// The node definition is found by the note's fact node id; notes whose node has no
				// definition are left out of both maps.
				NodeDefinition definition = load.getProcessDefinitionInfo().getNodeInfo(note.getFdFactNodeId()).getDefinition();
				if (definition == null) {
					continue;
				}
				//分组节点加入
				if (definition instanceof AbstractGroupNode) {
					// If several notes sit on the same group node, the last one in list order sets
					// the execution id.
					parentExecutionMap.put(note.getFdFactNodeId(), note.getFdExecutionId());
				}else{
					if (StringUtil.isNotNull(definition.getGroupNodeId())) {
						setExecutionMap.put(note.getFdId(), definition.getGroupNodeId());
						
						//获取分组类型
						String groupNodeType = definition.getGroupNodeType();
						if (StringUtil.isNotNull(groupNodeType)
								&& "dynamicSubFlowNode".equals(groupNodeType)) {
							// 存在这个组，类型是动态子流程
							dynamicSubFlowMap.put(note.getFdId(), IS_DYNAMIC_SUBF_LOW_NOTE);
						}
					}
				}
			}
			
			// Second pass, run after every group node has been seen: a note inside a group takes
			// the group note's execution id as its parent execution id, but only when it has none
			// yet, so notesFilter treats it as a split-column note.
			for (LbpmAuditNote note : notes) {
				if (setExecutionMap.containsKey(note.getFdId())) {
					String groupNodeId = setExecutionMap.get(note.getFdId());
					if (parentExecutionMap.containsKey(groupNodeId) && StringUtil.isNull(note.getFdParentExecutionId())) {
						note.setFdParentExecutionId(parentExecutionMap.get(groupNodeId));
					}
				}
			}
		}
		
		// A new LbpmSetting is built here, and its getters supply the three display switches
		// checked below.
		LbpmSetting lbpmSetting = new LbpmSetting();
		if("true".equals(lbpmSetting.getIsHideNodeIdentifier())&&"isHideAllNodeIdentifier".equals(lbpmSetting.getHideNodeIdentifierType())) {
			for (LbpmAuditNote note : notes) {
				// Refuse and super-refuse notes whose action info contains "-N" lose the span from
				// the first "N" through the first "."; for example "Refused to A-N3.B" has "N3."
				// removed and becomes "Refused to A-B".
				if (("handler_refuse".equals(note.getFdActionKey()) || "handler_superRefuse".equals(note.getFdActionKey())) && note.getFdActionInfo().contains("-N")){
					String fdActionInfo = note.getFdActionInfo();
					String b = fdActionInfo.substring(fdActionInfo.indexOf("N"),fdActionInfo.indexOf(".")+1);
					fdActionInfo=fdActionInfo.replace(b, "");
					note.setFdActionInfo(fdActionInfo);
				}
			}
		}
		
		Map<String, List<LbpmAuditNote>> parentMap = null;
		// Communication grouping collects communicate, return-communicate and cancel-communicate
		// notes that are neither distribute nor recover notes under the communicateParentId in
		// their ext info, which addChild later matches against a note's fdId.
		if("true".equals(lbpmSetting.getIsShowCommunicationsGroup())){
			parentMap = new HashMap<String, List<LbpmAuditNote>>();
			for (LbpmAuditNote note : notes) {
				// 抓取沟通信息
				if (("handler_returnCommunicate".equals(note
						.getFdActionKey())
						|| "handler_communicate".equals(note
								.getFdActionKey()) 
								|| "handler_cancelCommunicate".equals(note
										.getFdActionKey()))
						&& !note.isDistributeNote()
						&& !note.isRecoverNote()) {

					// Stays empty when ext info is missing or lacks communicateParentId; such a
					// note is then renamed below only if it is a cancel-communicate note.
					String fdParentId = "";
					if (StringUtil.isNotNull(note.getFdExtInfo())) {
						JSONObject extInfo = JSONObject
								.fromObject(note.getFdExtInfo());

						if (extInfo.has("communicateParentId")) {
							fdParentId = extInfo
									.getString("communicateParentId");
							if (StringUtil.isNotNull(fdParentId)) {
								// Both ids become the parent id, so notesFilter places the note
								// right after a note sharing that execution id.
								note.setFdParentExecutionId(fdParentId);
								note.setFdExecutionId(fdParentId);

								if (parentMap.containsKey(fdParentId)) {
									parentMap.get(fdParentId).add(note);
								} else {
									List<LbpmAuditNote> childNotes = new ArrayList<LbpmAuditNote>();
									childNotes.add(note);
									parentMap.put(fdParentId, childNotes);
								}
							}
						}
					}

					// Renaming applies to notes that found a parent, and to every
					// cancel-communicate note even without one.
					if (StringUtil.isNotNull(fdParentId)
							|| "handler_cancelCommunicate"
									.equals(note.getFdActionKey())) {
						String nodeName = "";
						if ("handler_communicate".equals(note
								.getFdActionKey())) {
							nodeName = ResourceUtil
									.getString("sys-lbpmservice:lbmp.operation.handler_communicate");
						} else if ("handler_returnCommunicate".equals(note
								.getFdActionKey())) {
							nodeName = ResourceUtil
									.getString("sys-lbpmservice:lbpm.operation.handler_returnCommunicate");
						} else {
							nodeName = ResourceUtil
									.getString("sys-lbpmservice:lbpm.operation.handler_cancelCommunicate");
						}
						
						//重置沟通多语言节点名称
						if (NodeInstanceUtils.isLangSuportEnabled()) {
							String langs = note.getFdLangs();
							if (StringUtil.isNotNull(langs)
									&& !"null".equals(langs)) {
								String userLang = NodeInstanceUtils.getUserLangKey();
								JSONArray array = JSONArray.fromObject(langs);
								for (int i = 0; i < array.size(); i++) {
									JSONObject jo = array.getJSONObject(i);
									if (userLang.equals(jo.getString("lang"))) {
										jo.put("value", nodeName);
										break;
									}
								}
								note.setFdLangs(array.toString());
							}
						}
						
						note.setFdFactNodeName(nodeName);
					}
				}
			}
		}
		
		//抓取加签意见
		Map<String, List<LbpmAuditNote>> assignAuditNoteGroup = null;
		// Compared case-insensitively, unlike the other two switches.
		if ("true".equalsIgnoreCase(lbpmSetting.getIsShowAssignGroup())) {
			// Grouping also rewrites the grouped notes' execution ids and names, so it has to run
			// before notesFilter below.
			assignAuditNoteGroup = groupByParentAssignAuditNote(notes);
		}
		
		// When no model id was given the map is empty, so only the two execution-id rules of
		// notesFilter can attach notes.
		List<LbpmAuditNote> rtnList = notesFilter(notes, dynamicSubFlowMap);
		
		// Rebuilds the list depth first, putting each note before its communication children and
		// their children; a note already added as a child is skipped at its own position, so [A,
		// C1, B] with C1 a child of A stays [A, C1, B].
		if(parentMap != null){
			List<LbpmAuditNote> results = new LinkedList<LbpmAuditNote>();
			for (LbpmAuditNote note : rtnList) {
				if (!results.contains(note)) {
					results.add(note);
					addChild(results, parentMap, note);
				}
			}
			
			rtnList = results;
		}
		
		//对加签情况进行一次排序
		if (assignAuditNoteGroup != null) {
			List<LbpmAuditNote> results = new LinkedList<LbpmAuditNote>();
			orderAssignAuditNote(rtnList, results, assignAuditNoteGroup);
			rtnList = results;
		}
		
		request.setAttribute("auditNotes", rtnList);
		// Reflects the reordered list, not the raw one.
		request.setAttribute("isEmptyList",rtnList.size() == 0);
		// Efficiency text comes from a directly built service object for the same model id, which
		// may be null here.
		request.setAttribute("efficiency", new LbpmEfficiencyServiceImp().getCostTimeAndEfficiencyToString(fdModelId));


		// 当前流程状态;
		String processStatus = "";
		// Status is read from the process of the first raw note; with no notes the view gets an
		// empty string.
		if (notes != null && notes.size() > 0) {
			processStatus = notes.get(0).getFdProcess_2().getFdStatus();
		}
		request.setAttribute("processStatus", processStatus);

		if( messages.hasError() ){
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			if(mapping == null){
				return null;
			}
			return getActionForward("failure", mapping, form, request,
					response);
		}

		if(mapping == null){
			return null;
		}
		return getActionForward("listNotes", mapping, form, request, response);
	}
	
	/**
	 * Walks notes in order and appends each note not yet in results. When the note's id starts an
	 * additional-signer group, the method passes the group through notesFilter without the
	 * dynamic-subflow rule and recurses into it. Inside a group, pass, cancel and refuse notes are
	 * sorted before plain assign notes, and because Collections.sort is stable, notes of equal
	 * rank keep their order.
	 */
	private void orderAssignAuditNote(List<LbpmAuditNote> notes, 
			List<LbpmAuditNote> results, 
			Map<String, List<LbpmAuditNote>> assignAuditNoteGroup) {
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(
					"加签意见排序的开始时间毫秒值：").append(System.currentTimeMillis()).toString());
		}
		
		notes.forEach(note -> {
			String noteId = note.getFdId();
			if (!results.contains(note)) {
				results.add(note);
			}
			if (assignAuditNoteGroup.containsKey(noteId)) {
				// 起始点意见是加签开始节点，那么排序
				List<LbpmAuditNote> childs = notesFilter(assignAuditNoteGroup.get(noteId), null);
				// A group with one note is left unsorted, but the recursion below still runs for
				// it.
				if (!ArrayUtil.isEmpty(childs) && childs.size() != 1) {
					// 只有一个，不需要排序
					Collections.sort(childs, (o1, o2) -> {
						boolean b1 = "handler_assign".equalsIgnoreCase(o1.getFdActionKey());
						boolean b2 = "handler_assign".equalsIgnoreCase(o2.getFdActionKey());
						if (b1 && !b2) {
							return 1;
						}
						if (!b1 && b2) {
							return -1;
						}
						return 0;
					});
				}
				orderAssignAuditNote(childs, results, assignAuditNoteGroup);
			}
		});
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(
					"加签意见排序的结束时间毫秒值：").append(System.currentTimeMillis()).toString());
		}
	}
	
	/**
	 * <p>分组审批意见，以加签的审批意见起始点的为key ，相关的审批意见为value</p>
	 * @param notes
	 * @return
	 */
	private Map<String, List<LbpmAuditNote>> groupByParentAssignAuditNote(List<LbpmAuditNote> notes) {
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(
					"加签意见分组的开始时间毫秒值：").append(System.currentTimeMillis()).toString());
		}
		
		// Keeps only assign, assign-pass, assign-cancel and assign-refuse notes (case-insensitive)
		// that are neither distribute nor recover notes and whose ext info JSON holds a non-empty
		// Parent_Task_AuditNoteId, then groups them by that id.
		Map<String, List<LbpmAuditNote>> assignAuditNoteGroup = notes
				.stream().filter(note -> {
					String fdActionKey = note.getFdActionKey();
					if (!"handler_assign".equalsIgnoreCase(fdActionKey) && !"handler_assignPass".equalsIgnoreCase(fdActionKey)
							&& !"handler_assignCancel".equalsIgnoreCase(fdActionKey) && !"handler_assignRefuse".equalsIgnoreCase(fdActionKey)) {
						return false;
					}
					if (note.isDistributeNote() || note.isRecoverNote()) {
						return false;
					}
					if ("handler_assignCancel".equalsIgnoreCase(fdActionKey)) {
						// Cancel notes are renamed here before the ext-info checks, so they get
						// the new name even when they are filtered out.
						modifyAssignAuditNoteNodeName(note);
					}
					// 获取extInfo
					String fdExtInfo = note.getFdExtInfo();
					if (StringUtil.isNull(fdExtInfo)) {
						return false;
					}
					com.alibaba.fastjson.JSONObject extInfoJson = com.alibaba.fastjson.JSONObject.parseObject(fdExtInfo);
					if (!extInfoJson.containsKey("Parent_Task_AuditNoteId")) {
						return false;
					}
					// 获取父意见
					String pAuditNoteId = extInfoJson.getString("Parent_Task_AuditNoteId");
					if (StringUtil.isNull(pAuditNoteId)) {
						return false;
					}
					return true;
				})
				.collect(
						Collectors
								.groupingBy(
										note -> {
											// 获取extInfo
											String fdExtInfo = note.getFdExtInfo();
											// Ext info is parsed again because the filter keeps no
											// parsed value. The key function also rewrites each
											// kept note: both execution ids become the parent note
											// id, and the display name is reset.
											com.alibaba.fastjson.JSONObject extInfoJson = com.alibaba.fastjson.JSONObject.parseObject(fdExtInfo);
											// 获取父意见
											String pAuditNoteId = extInfoJson.getString("Parent_Task_AuditNoteId");
											note.setFdParentExecutionId(pAuditNoteId);
											note.setFdExecutionId(pAuditNoteId);
											
											modifyAssignAuditNoteNodeName(note);
											
											return pAuditNoteId;
										}));
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(
					"加签意见分组的结束时间毫秒值：").append(System.currentTimeMillis()).toString());
		}
		
		return assignAuditNoteGroup;
	}
	
	/**
	 * Picks a display name from the action key. For assign, it takes the user-language value of
	 * the first nodeOpr entry in fdAllLangs whose key contains handler_assign, falling back to a
	 * resource string. The other three keys use fixed resource strings, and any other key leaves
	 * the note unchanged.
	 */
	private void modifyAssignAuditNoteNodeName(LbpmAuditNote note) {
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(
					"加签意见修改操作名的开始时间毫秒值：").append(System.currentTimeMillis()).toString());
		}
		
		String actionName = null;
		String fdActionKey = note.getFdActionKey();
		String userLang = NodeInstanceUtils.getUserLangKey();
		
		if ("handler_assign".equalsIgnoreCase(fdActionKey)) {
			String fdAllLangs = note.getFdAllLangs();
			if (StringUtil.isNotNull(fdAllLangs)) {
				
				// Parse errors, a missing nodeOpr, or no matching entry (where get() on an empty
				// result throws) all reach the catch, which only logs and leaves actionName null
				// for the resource fallback.
				try {
					com.alibaba.fastjson.JSONObject langJson = com.alibaba.fastjson.JSONObject.parseObject(fdAllLangs);
					com.alibaba.fastjson.JSONObject nodeOpr = langJson.getJSONObject("nodeOpr");
					
					Set<Map.Entry<String, Object>> entries = nodeOpr.entrySet();
					actionName = entries
							.stream().filter(entry -> {
								if (!entry.getKey().contains("handler_assign")) {
									return false;
								}
								return true;
							})
							.limit(1)
							.map(entry -> {
								com.alibaba.fastjson.JSONArray array = null;
								// A nodeOpr value may be stored as JSON text or as an already
								// parsed array; both forms are handled.
								if (entry.getValue() instanceof String) {
									array = com.alibaba.fastjson.JSONArray.parseArray((String) entry.getValue());
								} else {
									array = (com.alibaba.fastjson.JSONArray) entry.getValue();
								}
								
								if (array != null) {
									return array.stream()
											.filter(next -> {
												// The language match here ignores case, while the
												// langs update below compares exactly.
												if (StringUtil.isNotNull(userLang)
														&& userLang.equalsIgnoreCase(((com.alibaba.fastjson.JSONObject) next).getString("lang"))) {
													return true;
												}
												return false;
											})
											.limit(1)
											.map(next -> ((com.alibaba.fastjson.JSONObject) next).getString("value"))
											.findFirst().get();
								}
								
								return null;
							}).findFirst().get();
				} catch (Exception e) {
					if (logger.isWarnEnabled()) {
						logger.warn(new StringBuilder(
								"解析审批意见的操作多语言信息发生异常，获取不到修改的加签操作名称，将使用资源文件配置的加签名称：").append(e.getMessage()).toString());
					}
				}
			}
			
			if(StringUtil.isNull(actionName)){
				actionName = ResourceUtil.getString("sys-lbpmservice-node-assignment:lbpmOperations.fdOperType.processor.assign");	
			}
			
		} else if ("handler_assignPass".equalsIgnoreCase(fdActionKey)) {
			actionName = ResourceUtil.getString("sys-lbpmservice-node-assignment:lbpmOperations.fdOperType.processor.assign.pass");	
		} else if ("handler_assignCancel".equalsIgnoreCase(fdActionKey)) {
			actionName = ResourceUtil.getString("sys-lbpmservice-node-assignment:lbpmOperations.fdOperType.processor.assign.cancel");	
		} else if ("handler_assignRefuse".equalsIgnoreCase(fdActionKey)) {
			actionName = ResourceUtil.getString("sys-lbpmservice-node-assignment:lbpmOperations.fdOperType.processor.assign.refuse");	
		}
		
		// Notes with an unrecognised action key keep their existing names.
		if (StringUtil.isNull(actionName)) return;
		
		//重置加签多语言节点名称
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			String langs = note.getFdLangs();
			if (StringUtil.isNotNull(langs)
					&& !"null".equals(langs)) {
				com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(langs);
				for (int i = 0; i < array.size(); i++) {
					com.alibaba.fastjson.JSONObject jo = array.getJSONObject(i);
					if (userLang.equals(jo.getString("lang"))) {
						jo.put("value", actionName);
						break;
					}
				}
				note.setFdLangs(array.toString());
			}
		}
		
		note.setFdFactNodeName(actionName);
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(
					"加签意见修改操作名的结束时间毫秒值：").append(System.currentTimeMillis()).toString());
		}
	}

	/**
	 * <p>
	 * 将分栏的审批意见无限级重新排列
	 * </p>
	 * 
	 * @param results
	 * @param parentMap
	 * @param note
	 */
	private void addChild(List<LbpmAuditNote> results,
			Map<String, List<LbpmAuditNote>> parentMap, LbpmAuditNote note) {
		// Appends the children stored under this note's fdId right after it, return-communicate
		// notes first, and recurses so each child's own children follow it. For example,
		// [communicate X, returnCommunicate Y] becomes [Y, X]. The list inside parentMap is sorted
		// in place.
		if (parentMap.containsKey(note.getFdId())) {
			List<LbpmAuditNote> list = parentMap.get(note.getFdId());
			Comparator<LbpmAuditNote> comp =  new Comparator<LbpmAuditNote>(){
				@Override
				public int compare(LbpmAuditNote note1, LbpmAuditNote note2){
					boolean bool1 = "handler_returnCommunicate".equals(note1.getFdActionKey());
					boolean bool2 = "handler_returnCommunicate".equals(note2.getFdActionKey());
					
					if(bool1 && !bool2){
						return -1;
					}
					if(!bool1 && bool2){
						return 1;
					}
					return 0;
				}
			};
			edu.emory.mathcs.backport.java.util.Collections.sort(list, comp);
			for (LbpmAuditNote n : list) {
				if (!results.contains(n)) {
					results.add(n);
					addChild(results, parentMap, n);
				}
			}
		}
		return;
	}

	/**
	 * Value stored in dynamicSubFlowMap; notesFilter checks only whether the key is present.
	 */
	private static final String IS_DYNAMIC_SUBF_LOW_NOTE = "isDynamicSubFlowNote";
	
	/**
	 * 过滤Note 相同的并且分栏的情况
	 * 
	 * @param notes
	 * @return
	 */
	private List<LbpmAuditNote> notesFilter(List<LbpmAuditNote> notes,
			Map<String, String> dynamicSubFlowMap) {
		// results holds the current segment being built; sortedResult receives each finished
		// segment in order.
		List<LbpmAuditNote> results = new LinkedList<LbpmAuditNote>();// 用于分栏

		List<LbpmAuditNote> sortedResult = new LinkedList<LbpmAuditNote>();
		// A note with a parent execution id is placed by scanning the current segment backwards.
		// It goes right after the nearest note that shares its execution id, or whose parent
		// execution id equals its execution id, or (for dynamic-subflow notes only) whose
		// execution id equals its parent execution id. For example, with segment [A(exec e1),
		// B(exec e2)], note C(exec e1) lands between A and B.
		for (LbpmAuditNote note : notes) {
			if (StringUtil.isNotNull(note.getFdParentExecutionId())) {// 分栏的节点
				boolean ct = false;

				// 逆向查找，找到父节点
				for (int pIndex = results.size() - 1; pIndex >= 0; pIndex--) {
					LbpmAuditNote _note = results.get(pIndex);
					if (_note.getFdExecutionId() != null && _note.getFdExecutionId().equals(note.getFdExecutionId())) {
						results.add(pIndex + 1, note);
						ct = true;
						break;
					}
					// 第一个父节点和当前节点是同一个节点
					if ((note.getFdExecutionId() != null && (_note.getFdParentExecutionId() != null)
							&& _note.getFdParentExecutionId().equals(note.getFdExecutionId()))) {
						results.add(pIndex + 1, note);
						ct = true;
						break;
					}
					if(dynamicSubFlowMap != null) {
						if(dynamicSubFlowMap.containsKey(note.getFdId())) {
							//对应动态子流程
							if((_note.getFdExecutionId() != null) && note.getFdParentExecutionId() != null) {
								if(note.getFdParentExecutionId().equals(_note.getFdExecutionId())) {
									results.add(pIndex + 1, note);
									ct = true;
									break;
								}
							}
						}
					}
				}
				// A drafter return ends the segment even when it was inserted mid-list; notes
				// after it can then attach only to notes that come later.
				if (ct) {
					if("drafter_return".equals(note.getFdActionKey())){
						sortedResult.addAll(results);
						results.clear();
					}
					continue;
				}
			}

			// Notes with no parent id, or with no match, go to the end of the current segment.
			results.add(note);
			if("drafter_return".equals(note.getFdActionKey())){
				sortedResult.addAll(results);
				results.clear();
			}
		}
		
		// Adds the last segment, which no drafter return closed.
		sortedResult.addAll(results);

		UserOperHelper.logFindAll(results,LbpmAuditNote.class.getName());
		return sortedResult;
	}

	/**
	 * 列出流程运行日志。必须指定所属模块ID(参数：fdModelId)、所属模块名称(参数：fdModelName)
	 * 所属模块名称示例：(com.selnotix.kmss.km.review.model.KmReviewTemplate)。
	 * 
	 */
	public ActionForward listFlowLog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		// Flow log entries come straight from the loader with no regrouping and are logged as a
		// find-all before being exposed as flowLog.
		List<LbpmAuditNote> notes = getLbpmAuditNoteLoader().listFlowLog(new RequestContext(request));
		UserOperHelper.logFindAll(notes,LbpmAuditNote.class.getName());
		request.setAttribute("flowLog", notes);
		if( messages.hasError() ){
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			if(mapping == null){
				return null;
			}
			return getActionForward("failure", mapping, form, request,
					response);
		}

		if(mapping == null){
			return null;
		}
		return getActionForward("listFlowLog", mapping, form, request, response);
	}
	
	
	/*******************************历史修改意见相关操作***************************/
	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getModelId asserts a non-empty id, so a request without fdModelId fails here before any
		// query runs.
		String fdModelId = getModelId(request);
		// isPrivileger holds whether the service judges the current user an admin for this
		// process.
		request.setAttribute("isPrivileger", getServiceImp(request).isAdmin(fdModelId));
		setTimeInfo(fdModelId, request);
		// Paging is inherited; the changeFindPageHQLInfo override in this class sets the process
		// filter and ordering for such queries.
		return super.list(mapping, form, request, response);
	}

	//获取审批到达时间
	private void setTimeInfo(String processId,HttpServletRequest request) throws Exception{
		// Maps a work-item id or assignment id to its arrival time; both queries fill one map, so
		// an id found by both keeps the assignment time.
		Map<String,Date> arrivalTimeMap = new HashMap<String,Date>();
		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmHistoryWorkitem.fdId, lbpmHistoryWorkitem.fdStartDate, lbpmHistoryWorkitem.fdActivityType");
		hqlInfo.setModelName("LbpmHistoryWorkitem");
		StringBuffer buffer = new StringBuffer();
		buffer.append("lbpmHistoryWorkitem.fdProcess.fdId=:processId and lbpmHistoryWorkitem.fdStartDate is not null and lbpmHistoryWorkitem.fdActivityType is not null");
		hqlInfo.setWhereBlock(buffer.toString());
		hqlInfo.setOrderBy("lbpmHistoryWorkitem.fdStartDate");
		hqlInfo.setParameter("processId", processId);
		List result = getServiceImp(request).findValue(hqlInfo);
		// Rows are ordered by start date, so the earliest draft work item is skipped and any later
		// ones are kept; for example, rows [draft d1, draft d2, review r1] map only d2 and r1.
		boolean first = false;
		for(int i = 0; i < result.size(); i++){
			Object[] row = (Object[])result.get(i);
			if(!first && "draftWorkitem".equals(row[2].toString())){
				// 起草节点，第一个可跳过
				first = true;
			}else{
				arrivalTimeMap.put(row[0].toString(), (Date)row[1]);
			}
		}

		hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmAssign.fdId, lbpmAssign.fdStartDate");
		hqlInfo.setModelName("LbpmAssign");
		// Only assignments with status '30' and a start date are included.
		hqlInfo.setWhereBlock("lbpmAssign.fdModelId=:processId and lbpmAssign.fdStartDate is not null and lbpmAssign.fdStatus='30'");
		hqlInfo.setParameter("processId", processId);
		result = getServiceImp(request).findValue(hqlInfo);
		for(int i = 0; i < result.size(); i++){
			Object[] row = (Object[])result.get(i);
			arrivalTimeMap.put(row[0].toString(), (Date)row[1]);
		}

		request.setAttribute("arrivalTimeMap", arrivalTimeMap);

	}
	/**
	 * 查询审批历史
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward findNoteByFdId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		// Without fdId, no note attributes are set and the modify view still opens.
		if (StringUtil.isNotNull(fdId)) {
			LbpmAuditNote lbpmAuditNote = getServiceImp(request)
					.findByFdId(fdId);
			request.setAttribute("lbpmAuditNote", lbpmAuditNote);
			RequestContext requestContext = new RequestContext(request); 
			getServiceImp(request).createForm(lbpmAuditNote, requestContext);
			// A fresh id is generated for the history copy; it is passed with the note to
			// addBackUpSysAttMains and exposed to the page as historyAuditNoteId.
			String historyAuditNoteId = IDGenerator.generateID();
			this.addBackUpSysAttMains(lbpmAuditNote, historyAuditNoteId);
			request.setAttribute("historyAuditNoteId", historyAuditNoteId);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			if (mapping == null) {
				return null;
			}
			return getActionForward("failure", mapping, form, request, response);
		}
		if (mapping == null) {
			return null;
		}
		return getActionForward("modify", mapping, form, request, response);
	}

	/**
	 * Uses the field directly, so getServiceImp must already have run on this instance, as it does
	 * earlier in findNoteByFdId.
	 */
	public void addBackUpSysAttMains(LbpmAuditNote lbpmAuditNote, String fdId)
			throws Exception {
		lbpmAuditNoteService.addBackUpSysAttMains(lbpmAuditNote, fdId);
	}
	
	/**
	 * 修改审批历史
	 */
	public ActionForward updateAuditNote(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		RequestContext requestContext = new RequestContext(request);
		KmssMessages messages = new KmssMessages();
		// Service exceptions are caught into messages, and the return page is saved with them in
		// both outcomes; the forward is failure when any error was recorded.
		try {
			ILbpmAuditNoteService lbpmAuditNoteService = getServiceImp(request);
			lbpmAuditNoteService.updateAuditNote(fdId, requestContext);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 查看历史
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward viewHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		RequestContext requestContext = new RequestContext(request); 
		KmssMessages messages = new KmssMessages();

		// Any exception from the service sends the request to the failure forward instead of
		// propagating.
		try {
			ILbpmAuditNoteService lbpmAuditNoteService = getServiceImp(request);
			lbpmAuditNoteService.viewHistory(fdId, requestContext);
			return getActionForward("viewHistory", mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
			return getActionForward("failure", mapping, form, request, response);
		}
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Replaces any existing where block with the process filter, and orders by create time,
		// then by id, so notes with equal times keep a fixed order.
		String fdModelId = getModelId(request);
		hqlInfo
				.setWhereBlock("lbpmAuditNote.fdProcess.fdId = :processId");
		hqlInfo.setParameter("processId", fdModelId);
		hqlInfo.setOrderBy("lbpmAuditNote.fdCreateTime,lbpmAuditNote.fdId");
		
		String where;
		
		String filterType = request.getParameter("filterType");
		
		// For org, notes are kept when the handler's parent-organisation hierarchy id starts with
		// the current user's parent-organisation hierarchy id; a user with no parent organisation
		// sees only notes whose handler has none.
		if("org".equalsIgnoreCase(filterType)) {//组织维
			
			if(UserUtil.getUser().getFdParentOrg()!=null) {
				where=hqlInfo.getWhereBlock();
				where=StringUtil.linkString(where, " and ", "lbpmAuditNote.fdHandler is not null and lbpmAuditNote.fdHandler.hbmParentOrg is not null and lbpmAuditNote.fdHandler.hbmParentOrg.fdHierarchyId like :fdParentOrg");
				hqlInfo.setWhereBlock(where);
				hqlInfo.setParameter("fdParentOrg", UserUtil.getUser().getFdParentOrg().getFdId());
				// The like pattern is the hierarchy id followed by "%", so any hierarchy id
				// starting with it matches.
				hqlInfo.setParameter("fdParentOrg", UserUtil.getUser().getFdParentOrg().getFdHierarchyId()+"%");
			}else {
				where=hqlInfo.getWhereBlock();
				where=StringUtil.linkString(where, " and ", "lbpmAuditNote.fdHandler is not null and lbpmAuditNote.fdHandler.hbmParentOrg is null");
				hqlInfo.setWhereBlock(where);
			}
			
		}else if("dept".equalsIgnoreCase(filterType)) {
			if(UserUtil.getUser().getFdParent()!=null) {
				where=hqlInfo.getWhereBlock();
				where=StringUtil.linkString(where, " and ", "lbpmAuditNote.fdHandler is not null and lbpmAuditNote.fdHandler.hbmParent is not null and lbpmAuditNote.fdHandler.hbmParent.fdHierarchyId like :fdParent");
				hqlInfo.setWhereBlock(where);
				hqlInfo.setParameter("fdParent", UserUtil.getUser().getFdParent().getFdHierarchyId()+"%");
			}else {
				where=hqlInfo.getWhereBlock();
				where=StringUtil.linkString(where, " and ", "lbpmAuditNote.fdHandler is not null and lbpmAuditNote.fdHandler.hbmParent is null");
				hqlInfo.setWhereBlock(where);
			}
		}
	}

	private String getModelId(HttpServletRequest request) {
		String fdModelId = request.getParameter("fdModelId");
		if(StringUtil.isNull(fdModelId)){
			fdModelId = (String)request.getAttribute("fdModelId");
		}
		// Assert.hasLength throws IllegalArgumentException when the id is null or empty.
		Assert.hasLength(fdModelId);
		return fdModelId;
	}
	
	
	public ActionForward viewNote(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		KmssMessages messages = new KmssMessages();
		// listNote is called only for the request attributes it sets; its forward is ignored and
		// viewNote is returned instead.
		listNote(mapping, form, request, response);
		
		if( messages.hasError() ){
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			if(mapping == null){
				return null;
			}
			return getActionForward("failure", mapping, form, request,
					response);
		}

		if(mapping == null){
			return null;
		}
		return getActionForward("viewNote", mapping, form, request, response);
	}
	
	
	@Override
	protected ILbpmAuditNoteService getServiceImp(HttpServletRequest request) {
		// Lazy lookup whose result is stored in the field that addBackUpSysAttMains reads.
		if (lbpmAuditNoteService == null) {
			lbpmAuditNoteService = (ILbpmAuditNoteService) getBean("lbpmAuditNoteService");
		}
		return lbpmAuditNoteService;
	}
}
