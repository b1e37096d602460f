/*
 * Builds display strings and login-name lists that describe who currently holds a workflow process
 * instance and who has already handled it. A node or workitem counts as current when an execution
 * on the process has the same task id and activity type. Current handlers come from the active
 * expecter logs that lbpmExpecterLogService returns, and history handlers come from named queries
 * on accessManager. The detailed view lists each current node, then each top-level workitem's
 * expecter (posts expanded to their persons), any authorize, proxy or handover note, and the
 * communicate and assignment child workitems, all as escaped HTML text. The class keeps no state
 * of its own beyond the four collaborators injected through setters, and every method needs them
 * to be set first.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.operation.assignment.LbpmHandlerAssignBehaviour;
import com.selnotix.kmss.sys.lbpmservice.operation.communicate.LbpmHandlerCommunicateBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuthorizeHolderService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.ui.taglib.widget.PersonTag;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 获取当前待办的名称
 */
public class LbpmProcessCurrentInfoServiceImp implements ILbpmProcessCurrentInfoService {
      /**
       * Runs named queries and the raw HQL in getRelations, and loads processes and workitems by
       * id.
       */
      private AccessManager accessManager;
  /**
   * Supplies the process info loader, used for history handler rows and process definitions, and
   * the org parse service, used to format org elements and to expand posts into persons.
   */
  private ProcessServiceManager processServiceManager;
  /**
   * Turns the current workitems into a map from org id to the expecter logs that carry authorize,
   * proxy or handover information.
   */
  private ILbpmAuthorizeHolderService authorizeHolder;
  /**
   * Source of the active expecter logs from which every current-handler lookup here is built.
   */
  private ILbpmExpecterLogService lbpmExpecterLogService;

    /**
     * Joins the fact node names of every node on the process with commas, so nodes "A" and "B"
     * give "A,B". No execution filter is applied here. With no nodes at all the counter stays zero
     * and the most recently finished history node name is used, or "" when there is none. The
     * instance must be an LbpmProcess, or the cast throws.
     */
    @Override
    public String getCurNodesName(ProcessInstance instance) {
	StringBuffer sb = new StringBuffer();
	LbpmProcess process = (LbpmProcess) instance;
	int n = 0;
	for (LbpmNode node : process.getFdNodes()) {
	    if (n > 0) {
		sb.append(",");
	    }
	    sb.append(node.getFdFactNodeName());
	    n++;
	}
	if (n == 0) {
	    sb.append(getLastHistoryNode(process));
	}
	return sb.toString();
    }

    /**
     * 当前没有节点时，取最近的一个历史节点名称返回
     */
    @SuppressWarnings("unchecked")
    private String getLastHistoryNode(ProcessInstance instance) {
	// The query orders by finish date descending, so the first row is the most recently finished
	// node. Null means the process has no history node yet.
	LbpmHistoryNode lastHistoryNode = (LbpmHistoryNode) accessManager
			.findFirst("LbpmHistoryNode.findByProcessIdOrderByFinishDateDesc", new Object[] { instance.getFdId() });
	if (lastHistoryNode != null) {
	    return lastHistoryNode.getFdFactNodeName();
	}
	return "";
    }

    /**
     * 一级名称用;隔开 人员：名称1,名称2
     */
    @Override
    public String getCurHanderNames(ProcessInstance instance) {
	// Handlers are separated by ";" and a post (org type 4) is followed by its direct persons in
	// parentheses. For example, post "P" with persons X and Y, followed by person Z, gives
	// "P(X,Y);Z". Names are not XML-escaped here.
	StringBuffer sb = new StringBuffer();
	int n = 0;
	for (SysOrgElement handler : getCurrentHandlers(instance)) {
	    if (n > 0) {
		sb.append(";");
	    }
	    sb.append(handler.getFdName());
	    // 如果是岗位，需展开子人员,且只展开一级人员
	    if (handler.getFdOrgType().intValue() == 4) {
		sb.append("(");
		// Only one level of persons is read, so a post without persons renders as "P()".
		List<?> persons = handler.getFdPersons();
		for (int i = 0; i < persons.size(); i++) {
		    if (i > 0) {
			sb.append(",");
		    }
		    SysOrgElement person = (SysOrgElement) persons.get(i);
		    sb.append(person.getFdName());
		}
		sb.append(")");
	    }
	    n++;
	}
	return sb.toString();
    }

    /**
     * 获取当前节点所有的处理人的ID
     */
    @Override
    public String getCurrentHandlersId(ProcessInstance process) {
	// Ids are collected in first-seen order, and each post is replaced by the ids of its persons
	// before the list is joined with ";". A post's own id is never stored, so the outer contains
	// check only filters repeated non-post handlers. A post seen twice is expanded again, but the
	// inner check keeps its persons from being added twice. Logs without a handler are skipped.
	List<String> handlersId = new ArrayList<String>();
	Iterator<LbpmExpecterLog> expecterLogIter = lbpmExpecterLogService
			.findActiveByProcessId(process.getFdId(), true)
			.iterator();
	while (expecterLogIter.hasNext()) {
	    LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
	    SysOrgElement fdHandler = lbpmExpecterLog.getFdHandler();
	    if (fdHandler != null && !handlersId.contains(fdHandler.getFdId())) {
		if (fdHandler.getFdOrgType() == 4) { // 若为岗位，展开获取岗位下所有的人员
		    List<?> persons = fdHandler.getFdPersons();
		    for (int i = 0; i < persons.size(); i++) {
			SysOrgElement person = (SysOrgElement) persons.get(i);
			if (!handlersId.contains(person.getFdId())) {
			    handlersId.add(person.getFdId());
			}
		    }
		} else {
		    handlersId.add(fdHandler.getFdId());
		}
	    }
	}

	String ids = StringUtil.join(handlersId, ";");
	return ids;
    }

    /**
     * 获取当前节点所有的处理人
     */
    private List<SysOrgElement> getCurrentHandlers(ProcessInstance process) {
	// Keeps each handler once, by equals, in log order. Unlike getCurrentHandlersId, posts stay
	// single elements here and are not expanded.
	List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
	Iterator<LbpmExpecterLog> expecterLogIter = lbpmExpecterLogService
			.findActiveByProcessId(process.getFdId(), true)
			.iterator();
	while (expecterLogIter.hasNext()) {
	    LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
	    if (!handlers.contains(lbpmExpecterLog.getFdHandler())) {
		handlers.add(lbpmExpecterLog.getFdHandler());
	    }
	}

	return handlers;
    }

    /**
     * 按节点列出当前待办人信息，节点之间用分隔行隔开，待办人之间用;隔开
     */
    @Override
    public String getCurHanderNamesDetail(ProcessInstance instance,
			boolean mobile, boolean showPersonal) {
	LbpmProcess process = (LbpmProcess) instance;
	// Only nodes with a matching execution count. When there are none, "" is returned at once,
	// without the history-node fallback used at the end of this method.
	List<LbpmNode> nodes = getCurNodes(process);
	if (nodes.size() == 0) {
	    return "";
	}

	// These three maps are built once per call and handed down, so every workitem and every nested
	// relation block reads the same data.
	Map<String, Collection<LbpmExpecterLog>> authorizeRelations = getAuthorizeRelations(process);
	Map<String, SysOrgElement> communicateRelations = getRelations(process, "communicate");
	Map<String, SysOrgElement> assignRelations = getRelations(process, "assignment");
	// Only top-level workitems (no parent) are listed per node. Communicate and assignment child
	// workitems are reached through getRelationInfos instead.
	List<LbpmWorkitem> workitems = getCurWorkitems(process);

	StringBuilder fdCurHanderNames = new StringBuilder();
    // If building LbpmSetting or reading its values throws, these "false" defaults keep the
    // "id.name" form. The exception is printed and rendering continues.
    String isHideNodeIdentifier = "false";
    String hideNodeIdentifierType = "false";
    try {
        LbpmSetting defaultInfo = new LbpmSetting();
        isHideNodeIdentifier = defaultInfo.getIsHideNodeIdentifier();
        hideNodeIdentifierType  = defaultInfo.getHideNodeIdentifierType();
    } catch (Exception e) {
        e.printStackTrace();
    }
	int n = 0;
	for (LbpmNode node : nodes) {
	    List<LbpmWorkitem> nodeWorkitems = getCurNodeWorkitems(node, workitems);
		// A join node with no top-level workitem of its own is left out entirely. It also does not
		// advance n, so it gets no separator line.
		if (nodeWorkitems.isEmpty() && "joinNode".equals(node.getFdNodeType())) {
	    	continue;
	    }
		if (n > 0) {
            fdCurHanderNames.append("<div class='tipRowSplitLine' ></div>");
        }
        // When identifiers are hidden for all nodes, only the name is shown, with angle brackets
        // escaped. Otherwise "factNodeId.name" is shown, for example "N2.Approve", fully
        // XML-escaped.
        if  ("true".equals(isHideNodeIdentifier) &&"isHideAllNodeIdentifier".equals(hideNodeIdentifierType)) {
            fdCurHanderNames.append(node.getFdFactNodeName().replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        }else {
            fdCurHanderNames.append(StringUtil.XMLEscape(node.getFdFactNodeId() + "." + node.getFdFactNodeName()));
        }
        // 如果找到工作项，列出处理人
	    if (!nodeWorkitems.isEmpty()) {
		fdCurHanderNames.append(": ");
		int m = 0;

		// Sorting by fdId gives the same handler order on every call. The sort works in place on
		// the fresh list returned by getCurNodeWorkitems.
		sorWorkitems(nodeWorkitems);

		if (mobile) {
		    fdCurHanderNames.append("<label class='orgNameLabel'>");
		}

		for (LbpmWorkitem workitem : nodeWorkitems) {
		    if (m > 0) {
			fdCurHanderNames.append(";");
		    }

		    // Each workitem contributes its expecter text, then a communicate block, then an
		    // assignment block. Each block is either empty or starts with ";(" and ends with ")".
		    fdCurHanderNames.append(getHandlerInfos(workitem, authorizeRelations, showPersonal));
		    fdCurHanderNames.append(getRelationInfos(workitem, authorizeRelations,
		    		communicateRelations, "communicate", showPersonal));
		    fdCurHanderNames.append(getRelationInfos(workitem, authorizeRelations,
		    		assignRelations, "assignment", showPersonal));
		    m++;
		}
		if (mobile) {
		    fdCurHanderNames.append("</label>");
		}
	    }
	    n++;
	}
	// 如果 n=0，则取最后一个历史节点名称
	if (n == 0) {
	    // Reached only when every current node was a skipped join node, so the user still sees
	    // where the process stands.
	    fdCurHanderNames.append(StringUtil.XMLEscape(getLastHistoryNode(process)));
	}
	return fdCurHanderNames.toString();
    }

    /**
     * 当前待办人信息，待办人之间用;隔开
     */
    private String _getCurHanderNamesDetail(ProcessInstance instance) {
	// Flat variant of the detailed view. It has no node grouping, no mobile label and no business
	// cards, and workitems are taken in process order without sorting.
	LbpmProcess process = (LbpmProcess) instance;
	List<LbpmWorkitem> workitems = getCurWorkitems(process);

	if (workitems.size() == 0) {
	    return "";
	}
	Map<String, Collection<LbpmExpecterLog>> authorizeRelations = getAuthorizeRelations(process);
	Map<String, SysOrgElement> communicateRelations = getRelations(process, "communicate");
	Map<String, SysOrgElement> assignRelations = getRelations(process, "assignment");

	StringBuilder fdCurHanderNames = new StringBuilder();
	for (LbpmWorkitem workitem : workitems) {
	    // The separator depends on the builder's length rather than a counter, so no ";" is added
	    // while everything before it rendered as empty.
	    if (fdCurHanderNames.length() > 0) {
		fdCurHanderNames.append(";");
	    }
	    fdCurHanderNames.append(getHandlerInfos(workitem, authorizeRelations, false));
	    fdCurHanderNames.append(getRelationInfos(workitem, authorizeRelations,
	    		communicateRelations, "communicate", false));
	    fdCurHanderNames.append(getRelationInfos(workitem, authorizeRelations,
	    		assignRelations, "assignment", false));
	}
	return fdCurHanderNames.toString();
    }

    @Override
	public String getCurHanderNamesByNode(ProcessInstance instance) {
		// Produces "Node1(A;B), Node2", listing handler names per current node. When no node is
		// current, it falls back to the last history node name.
		LbpmProcess process = (LbpmProcess) instance;
		StringBuilder fdCurHanderNames = new StringBuilder();

		List<LbpmNode> nodes = getCurNodes(process);
		if (!nodes.isEmpty()) {
			// Unlike the detailed view, child workitems are included here, so communicate and
			// assignment handlers are listed under their node too.
			List<LbpmWorkitem> workitems = getCurAllWorkitems(process);
			// Keyed by workitem id. A workitem with no active expecter log has no entry and is
			// skipped below.
			Map<String, List<SysOrgElement>> handlerMaps = getCurrentHandlersByWorkitem(process);
			int n = 0;
			for (LbpmNode node : nodes) {
				if (n > 0) {
					fdCurHanderNames.append(", ");
				}

				fdCurHanderNames.append(node.getFdFactNodeName());

				List<LbpmWorkitem> nodeWorkitems = getCurNodeWorkitems(node, workitems);
				// A node without current workitems shows its name only, with no parentheses.
				if (nodeWorkitems.isEmpty()) {
					n++;
					continue;
				}

				int m = 0;
				fdCurHanderNames.append("(");
				for (LbpmWorkitem workitem : nodeWorkitems) {
					List<SysOrgElement> handlers = handlerMaps.get(workitem
							.getFdId());
					// Skipping does not advance m, so separators stay correct. If no workitem of
					// the node has handlers, the node still shows "()".
					if (handlers == null) {
						continue;
					}

					for (SysOrgElement handler : handlers) {
						if (m > 0) {
							fdCurHanderNames.append(";");
						}
						fdCurHanderNames.append(handler.getFdName());
						m++;
					}
				}
				fdCurHanderNames.append(")");
				n++;
			}
		} else { // 仍然显示最后一个节点
			fdCurHanderNames.append(getLastHistoryNode(process));
		}

		return fdCurHanderNames.toString();
	}

    /**
     * Groups active expecter logs by task id and keeps each handler once per task, in log order.
     * Callers look entries up by workitem fdId, so a log's task id is expected to match that fdId.
     */
    private Map<String, List<SysOrgElement>> getCurrentHandlersByWorkitem(ProcessInstance process) {
	Map<String, List<SysOrgElement>> handlerMaps = new HashMap<String, List<SysOrgElement>>();

	Iterator<LbpmExpecterLog> expecterLogIter = lbpmExpecterLogService
			.findActiveByProcessId(process.getFdId(), true)
			.iterator();
	while (expecterLogIter.hasNext()) {
	    LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
	    List<SysOrgElement> handlers = handlerMaps.get(lbpmExpecterLog.getFdTaskId());

	    if (handlers == null) {
		handlers = new ArrayList<SysOrgElement>();
		handlerMaps.put(lbpmExpecterLog.getFdTaskId(), handlers);
	    }

	    if (!handlers.contains(lbpmExpecterLog.getFdHandler())) {
		handlers.add(lbpmExpecterLog.getFdHandler());
	    }
	}

	return handlerMaps;
    }

    /**
     * 获取所有已办处理人的名称
     *
     * @param instance 工作流实例
     * @return 所有已办处理人名称的;隔开的字符串
     */
    @Override
    public String getHistoryHanderNames(ProcessInstance instance,boolean mobile) {
        // Each row is a String array whose element 1 is used as the display name.
        List<String[]> historys = processServiceManager
                .getProcessInfoLoader().loadHistoryHandlers((LbpmProcess) instance);
        if (historys.isEmpty()) {
            return "";
        }
        StringBuilder fdFinishedNames = new StringBuilder();
        for (String[] person : historys) {
            // A ";" is put before every name and the first one is cut off by substring(1). For
            // example, rows [.., "A"] and [.., "B"] give "A;B".
            fdFinishedNames.append(";").append(person[1]);
        }

        return fdFinishedNames.substring(1);
    }

    // 获取所有的已办人员
    @SuppressWarnings("unchecked")
	private List<SysOrgElement> getAllHistoryHandlers(ProcessInstance process) {
	// Collects the org elements behind all history workitems of the process. Duplicates are
	// removed by equals while keeping query order, and a null query result gives an empty list.
	List<SysOrgElement> historyHanlders = new ArrayList<SysOrgElement>();

	// 先获取流程实例的所有已办人员
	Map<String, String> params = new HashMap<String, String>(1);
	params.put("processId", process.getFdId());
	List<SysOrgElement> results = accessManager.findValue("LbpmHistoryWorkitem.findAllHistoryHandlersByProcessId",params);

	if (results == null) {
	    return historyHanlders;
	}


	for (SysOrgElement element : results) {
	    if (!historyHanlders.contains(element)) {
		historyHanlders.add(element);
	    }
	}

	return historyHanlders;
    }

    /*
     * 获取流程的所有已办和当前处理人的登录名
     */
    @Override
    public List<String> getAllHandlersLoginNames(ProcessInstance instance) {
	// Gathers history and current handlers, formats each one, and returns the distinct, non-empty
	// login names of those that format to a person. Posts and other org types add nothing here.
	List<String> rtn = new ArrayList<String>();

	List<SysOrgElement> historyHanlders = new ArrayList<SysOrgElement>();
	// 获取所有已办的人员
	historyHanlders = getAllHistoryHandlers(instance);

	// 获取当前待办人员
	List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
	handlers = getCurrentHandlers(instance);

	// The loop below reads only historyHanlders, so current handlers reach it only through this
	// call.
	ArrayUtil.concatTwoList(handlers, historyHanlders);

	// 获取人员的登录名
	for (SysOrgElement org : historyHanlders) {
	    // format may return a different org object than the one stored. The instanceof check runs
	    // on that result, not on the raw handler.
	    SysOrgElement element = processServiceManager.getOrgParseService().format(org);
	    if (element instanceof SysOrgPerson) {
		SysOrgPerson person = (SysOrgPerson) element;
		if (person != null
				&& !rtn.contains(person.getFdLoginName())) {
		    String loginName = person.getFdLoginName();
		    if (StringUtil.isNotNull(loginName)) {
			rtn.add(loginName);
		    }
		}
	    }
	}
	return rtn;
    }

    /*
     * 获取流程的所有已办和当前处理人(包括岗位的展开) 参数processId，流程实例id
     */
    @Override
    public List<String> getAllAndPostHandlersLoginNames(String processId) {

	// Loads the process by id and delegates to the instance overload.
	LbpmProcess process = accessManager.get(
			LbpmProcess.class, processId, true);
	return getAllAndPostHandlersLoginNames(process);
    }

    /*
     * 获取流程的所有已办和当前处理人(包括岗位的展开)
     */
    @Override
    public List<String> getAllAndPostHandlersLoginNames(ProcessInstance instance) {
	// Same gathering as getAllHandlersLoginNames, except that posts are expanded into their
	// persons so that each person's login name is included.
	List<String> rtn = new ArrayList<String>();
	List<SysOrgElement> historyHanlders = new ArrayList<SysOrgElement>();
	// 获取所有已办的人员
	historyHanlders = getAllHistoryHandlers(instance);

	// 获取当前待办人员
	List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
	handlers = getCurrentHandlers(instance);
	ArrayUtil.concatTwoList(handlers, historyHanlders);
	// 获取人员的登录名
	for (SysOrgElement org : historyHanlders) {
	    SysOrgElement element = processServiceManager.getOrgParseService().format(org);
	    // expandToPerson takes a list, so the post is wrapped in a one-element list. Login names
	    // from an expanded post are added without the non-empty check applied to direct persons
	    // below.
	    if (element.getFdOrgType().equals(new Integer(4))) {
		List postElement = new ArrayList();
		postElement.add(element);
		List<SysOrgPerson> sysOrgPersons = processServiceManager.getOrgParseService().expandToPerson(postElement);
		for (SysOrgPerson sysOrgPerson : sysOrgPersons) {
		    if (sysOrgPerson != null
				    && !rtn.contains(sysOrgPerson.getFdLoginName())) {
			rtn.add(sysOrgPerson.getFdLoginName());
		    }
		}
	    } else {
		if (element instanceof SysOrgPerson) {
		    SysOrgPerson person = (SysOrgPerson) element;
		    if (person != null
				    && !rtn.contains(person.getFdLoginName())) {
			String loginName = person.getFdLoginName();
			if (StringUtil.isNotNull(loginName)) {
			    rtn.add(loginName);
			}
		    }
		}
	    }

	}
	return rtn;
    }

    /*
     * 获取流程的所有已办和当前处理人的登录名 参数processId，流程实例id
     */
    @Override
    public List<String> getAllHandlersLoginNames(String processId) {

	// Loads the process by id and delegates to the instance overload.
	LbpmProcess process = accessManager.get(
			LbpmProcess.class, processId, true);
	return getAllHandlersLoginNames(process);
    }

    /*
     * 获取起草的所有发送组织
     */
    @SuppressWarnings("unchecked")
	@Override
    public Map<String, List<String>> getSendNodeHandlersLoginNames(
		    String processId, boolean isSendDep) {
	// Sorts the handlers recorded for sendNode tasks into five lists: person login names, plus the
	// ids of departments (type 2), posts (4), groups (16) and organizations (1). If the query
	// returns null, the map comes back with no keys at all. Only the person list is deduplicated.
	Map<String, String> params = new HashMap<String, String>(1);
	Map<String, List<String>> elementMap = new HashMap<String, List<String>>(1);

	List<String> personList = new ArrayList<String>();
	List<String> depList = new ArrayList<String>();
	List<String> postList = new ArrayList<String>();
	List<String> groupList = new ArrayList<String>();
	List<String> orgList = new ArrayList<String>();

	params.put("processId", processId);
	params.put("taskType", "sendNode");
	List<SysOrgElement> results = accessManager.findValue( "LbpmHistoryExpecterLog.findSendNodeHandlerIds", params);

	if (results != null) {
	    for (SysOrgElement org : results) {
		// This filter checks the raw element's type, while the checks below use the formatted
		// element's type.
		if (!isSendDep && org.getFdOrgType() == 2) { // 不发送部门
		    continue;
		}
		SysOrgElement element = processServiceManager.getOrgParseService().format(org);
		if (element instanceof SysOrgPerson) {
		    SysOrgPerson person = (SysOrgPerson) element;
		    if (person != null && !personList.contains(person.getFdLoginName())) {
			String loginName = person.getFdLoginName();
			if (StringUtil.isNotNull(loginName)) {
			    personList.add(loginName);
			}
		    }
		}

		if (element.getFdOrgType() == 2) 	// 部门
		{
		    depList.add(element.getFdId());
		}
		if (element.getFdOrgType() == 4) 	// 岗位
		{
		    postList.add(element.getFdId());
		}
		if (element.getFdOrgType() == 16) 	// 群组
		{
		    groupList.add(element.getFdId());
		}
		if (element.getFdOrgType() == 1) 	// 机构
		{
		    orgList.add(element.getFdId());
		}
	    }
	    // 组织分别进行封装
	    elementMap.put("personList", personList);
	    elementMap.put("depList", depList);
	    elementMap.put("postList", postList);
	    elementMap.put("groupList", groupList);
	    elementMap.put("orgList", orgList);
	    return elementMap;
	}
	return elementMap;
    }

    /**
     * 取指定流程当前登录用户的到达时间
     */
    @SuppressWarnings("unchecked")
	@Override
    public Date getArrivalTime(ProcessInstance instance) {
	// Anonymous users always get null.
	if (!UserUtil.getKMSSUser().isAnonymous()) {
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("fdProcessId", instance.getFdId());
	    // The user's authorized org ids are used, so a workitem addressed to one of the user's
	    // posts also matches.
	    params.put("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	    // The direct case is tried first, a current workitem whose expecter is among the user's
	    // org ids.
	    LbpmWorkitem arrItem = (LbpmWorkitem) accessManager.findFirst("LbpmWorkitem.findFirstArrivalTimeByProcess", params);
	    if (arrItem != null) {
		return arrItem.getFdStartDate();
	    }

	    // 获取授权处理信息
	    LbpmExpecterLog authItem = (LbpmExpecterLog) accessManager.findFirst("LbpmExpecterLog.findByAuthId", params);
	    if (authItem != null) {
		LbpmWorkitem workItem = accessManager.get(LbpmWorkitem.class, authItem.getFdTaskId());
		if (workItem != null) {
		    return workItem.getFdStartDate();
		}
	    }
	}

	return null;
    }

    /**
     * 取指定流程当前登录用户的最后处理时间
     */
    @SuppressWarnings("unchecked")
	@Override
    public Date getLastResolveTime(ProcessInstance instance) {
	// finishDate starts as the current time, so an anonymous user gets "now". A logged-in user
	// with no matching history row gets null.
	Date finishDate = new Date();
	if (!UserUtil.getKMSSUser().isAnonymous()) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", instance.getFdId());
		params.put("fdActivityType", "draftWorkitem");
		// handlerId carries the whole list of the user's authorized org ids, not a single id.
		params.put("handlerId", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		List<IBaseModel> iBaseModels = accessManager.find("LbpmHistoryWorkitem.findByProcessIdAndHandlerIdForResolveTime", params);
		if(ArrayUtil.isEmpty(iBaseModels)){
			return null;
		}
		// Only the first returned row is used, so the query's ordering decides which finish date
		// counts as the last one.
		LbpmHistoryWorkitem arrItem = (LbpmHistoryWorkitem) iBaseModels.get(0);
		finishDate = arrItem.getFdFinishDate();
	}
	return finishDate;
    }

    /**
     * 获取流程中有execution的工作项，包括子工作项
     *
     * @param process
     * @return
     */
    private List<LbpmWorkitem> getCurAllWorkitems(LbpmProcess process) {
		// Every workitem is checked against every execution, so the cost grows as workitems times
		// executions.
		List<LbpmWorkitem> items = new ArrayList<LbpmWorkitem>();
		for (LbpmWorkitem workitem : process.getFdWorkitems()) {
			if (hasExecution(workitem, process)) {
				items.add(workitem);
			}
		}
		return items;
    }

    /**
     * 获取流程中有execution且没有父工作项的工作项
     *
     * @param process
     * @return
     */
    private List<LbpmWorkitem> getCurWorkitems(LbpmProcess process) {
	// The parent check leaves out communicate and assignment child workitems. They are reached
	// from their parent through getRelationWorkitems.
	List<LbpmWorkitem> items = new ArrayList<LbpmWorkitem>();
	for (LbpmWorkitem workitem : process.getFdWorkitems()) {
	    if (hasExecution(workitem, process) && (workitem.getFdParent() == null)) {
		items.add(workitem);
	    }
	}
	return items;
    }

    /**
     * 获取节点有execution的工作项
     *
     * @param node
     * @param workitems
     * @return
     */
    private List<LbpmWorkitem> getCurNodeWorkitems(LbpmNode node, List<LbpmWorkitem> workitems) {
	// Matches by equals on the workitem's node, so a null node yields an empty list.
	List<LbpmWorkitem> wis = new ArrayList<LbpmWorkitem>();
	for (LbpmWorkitem workitem : workitems) {
	    if ((node != null) && node.equals(workitem.getFdNode())) {
		wis.add(workitem);
	    }
	}
	return wis;
    }

    /**
     * 获取流程中有execution的节点
     *
     * @param process
     * @return
     */
    @Override
    public List<LbpmNode> getCurNodes(LbpmProcess process) {
	// Returns nodes in the order of process.getFdNodes(), keeping those that hasExecution accepts.
	List<LbpmNode> items = new ArrayList<LbpmNode>();
	for (LbpmNode node : process.getFdNodes()) {
	    if (hasExecution(node, process)) {
		items.add(node);
	    }
	}
	return items;
    }

    /**
     * 流程中是否有该任务对应的execution
     *
     * @param task
     * @param process
     * @return
     */
    private boolean hasExecution(TaskInstance task, LbpmProcess process) {
	// A task counts as current only when an execution has both the same task id and the same
	// activity type. Nodes and workitems are checked the same way through TaskInstance. Returns on
	// the first match.
	List<LbpmExecution> executions = process.getFdExecutions();
	for (Iterator iterator = executions.iterator(); iterator.hasNext();) {
	    LbpmExecution execution = (LbpmExecution) iterator
			    .next();
	    String taskId = execution.getFdTaskId();
	    String type = execution.getFdActivityType();
	    if (task.getFdId().equals(taskId) && task.getFdActivityType().equals(type)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * 待办用户信息，格式为：人员[授权给人员，代理给人员]
     *
     * @param item
     * @return
     */
    private String getHandlerInfos(LbpmWorkitem item, Map<String, Collection<LbpmExpecterLog>> authorizeRelations, boolean showPersonal) {
	// A post renders as "PostName(p1,p2)", with each person carrying its own authorize note. A
	// disabled post shows the disabled message instead of its persons, and a post without persons
	// shows the post-empty message. Any other expecter renders through appendAuthorizeInfo alone.
	StringBuilder names = new StringBuilder();
	SysOrgElement handler = item.getFdExpecter();
	 // 处理人为岗位
		if (handler.getFdOrgType() == 4) {
		    String handlerName = StringUtil.XMLEscape(handler.getFdName());
		    names.append(handlerName).append("(");
		     // 展开获取岗位下的所有人
		    @SuppressWarnings("rawtypes")
			List postPersons = handler.getFdPersons();
		    if (!handler.getFdIsAvailable()) {
			names.append(ResourceUtil.getString("lbpmNode.nodeHandler.elementDisabled","sys-lbpmservice"));
		    } else if (!ArrayUtil.isEmpty(postPersons)) {
			for (int index = 0; index < postPersons.size(); index++) {
			    if (index > 0) {
				names.append(",");
			    }
			    SysOrgElement person = (SysOrgElement) postPersons.get(index);
			    // Authorize logs are looked up by the person's id and then narrowed to this
			    // workitem, so a log for another task does not label this one.
			    appendAuthorizeInfo(names, person, getWorkitemExpecterLogs(item, authorizeRelations.get(person.getFdId())), showPersonal);
			}
		    } else {
			names.append(ResourceUtil.getString("lbpmNode.nodeHandler.postEmpty", "sys-lbpmservice-support"));
		    }
		    names.append(")");
		}else {
	    //校验人员的权限信息
	    appendAuthorizeInfo(names, handler, getWorkitemExpecterLogs(item,authorizeRelations.get(handler.getFdId())), showPersonal);
	}
	return names.toString();
    }

    private Collection<LbpmExpecterLog> getWorkitemExpecterLogs(LbpmWorkitem item, Collection<LbpmExpecterLog> expecterLogs) {
	// Keeps only the logs whose task id equals the workitem's id. A null workitem or a missing map
	// entry yields an empty list, so a lookup miss is harmless.
	List<LbpmExpecterLog> results = new ArrayList<LbpmExpecterLog>();
	if ((item == null) || (expecterLogs == null)) {
	    return results;
	}

	for (LbpmExpecterLog log : expecterLogs) {
	    if (item.getFdId().equals(log.getFdTaskId())) {
		results.add(log);
	    }
	}
	return results;
    }

    /**
     * 校验和设置人员的权限信息
     *
     * @param names
     * @param person
     * @param expecterLogs
     */
    private void appendAuthorizeInfo(StringBuilder names, SysOrgElement person, Collection<LbpmExpecterLog> expecterLogs, boolean showPersonal) {
	// The name comes from getPersonInfo, so it is either escaped text or card HTML. The same
	// string is passed as the first argument of the resource message.
	String personName = getPersonInfo(person, showPersonal);
	names.append(personName);
	if (expecterLogs == null || expecterLogs.isEmpty()) {
	    return;
	}
	// 校验是否是有权
	LbpmExpecterLog expecterLog = expecterLogs.iterator().next();
	// 增加权限信息
	String hanlderName = getPersonInfo(expecterLog.getFdHandler(),showPersonal);
	if (ExpecterLogContext.HandlerType.byaccr.toString().equals(expecterLog.getFdHandlerType())) {
	    String info = ResourceUtil.getString("lbpmNode.opInfo.authorizeToPerson","sys-lbpmservice-support", null,new String[] { personName, hanlderName });
	    names.append(info);
		} else if (ExpecterLogContext.HandlerType.byproxy.toString().equals(expecterLog.getFdHandlerType())) {
	    String info = ResourceUtil.getString("lbpmNode.opInfo.proxyToPerson", "sys-lbpmservice-support", null, new String[]{personName, hanlderName});
	    names.append(info);
		} else if(ExpecterLogContext.HandlerType.byhandover.toString().equals(expecterLog.getFdHandlerType())) {
			String info = ResourceUtil.getString("lbpmNode.opInfo.handoverToPerson", "sys-lbpmservice-support", null, new String[]{personName, hanlderName});
			names.append(info);
		}
    }

    private Map<String, Collection<LbpmExpecterLog>> getAuthorizeRelations(LbpmProcess process) {
	// All current workitems, children included, go in here, so child handlers rendered inside
	// relation blocks can find their authorize logs too.
	return authorizeHolder.getAuthorizeRelations(getCurAllWorkitems(process));
    }

    /**
     * 获取沟通或交办工作项信息
     *
     * @param item
     * @param relations
     * @return
     */
    private String getRelationInfos(LbpmWorkitem item, Map<String, Collection<LbpmExpecterLog>> authorizeRelations, Map<String, SysOrgElement> relations, String relationType, boolean showPersonal) {
	// The output shape for two orgs X and Y is ";(X op A,B;Y op C)". Every org starts with ";",
	// only the first opens "(", and a single ")" closes the block. When no child workitem has a
	// relation org, the result is "".
	StringBuffer names = new StringBuffer();
	// 先收集出{人，人工作项}的关联
	Map<SysOrgElement, List<LbpmWorkitem>> relationMap = new LinkedHashMap<SysOrgElement, List<LbpmWorkitem>>();

	// Collects current communicate or assignment workitems that have the given item anywhere in
	// their ancestor chain. Grandchildren are therefore listed flat under the top-level item.
	List<LbpmWorkitem> relationWorkitems = getRelationWorkitems(item, item.getFdProcess(), relationType);
	// 将工作项按fdId排序
	sorWorkitems(relationWorkitems);

	for (LbpmWorkitem workitem : relationWorkitems) {
	    // A child workitem with no entry in the relations map is skipped. The LinkedHashMap groups
	    // children by org equals and keeps orgs in sorted workitem order.
	    SysOrgElement org = relations.get(workitem.getFdId());
	    if (org == null) {
		continue;
	    }

	    List<LbpmWorkitem> workitems = relationMap.get(org);
	    if (workitems == null) {
		workitems = new ArrayList<LbpmWorkitem>();
		relationMap.put(org, workitems);
	    }

	    workitems.add(workitem);
	}

	int j = 0;
	for (Map.Entry<SysOrgElement, List<LbpmWorkitem>> relation : relationMap.entrySet()) {
	    // 所有工作项分隔
	    names.append(";");
	    if (j == 0) {
		names.append("(");
	    }
	    j++;
	    // 获取地址簿的信息
	    names.append(getPersonInfo(relation.getKey(), showPersonal));
	    names.append(" ");

	    // 动作
	    String operName = " ";
	    if ("assignment".equals(relationType)) { // 交办
		operName = ResourceUtil.getString("sys-lbpmservice-node-assignment:lbpmOperations.fdOperType.processor.assign");
	    } else if ("communicate".equals(relationType)) { // 沟通
		operName = ResourceUtil.getString("sys-lbpmservice-node-communicate:lbpmOperations.fdOperType.processor.communicate");
	    }
	    for (LbpmWorkitem workitem : relation.getValue()) {
		// The process definition is loaded for each child workitem while this loop looks for a
		// custom name.
		NodeDefinition nodeDefinition = processServiceManager.getProcessInfoLoader().loadProcessDefinition(workitem.getFdProcess()).findActivity((workitem.getFdNode().getFdFactNodeId()));
		String extName = null;
		if ("assignment".equals(relationType)) {
		    extName = LbpmHandlerAssignBehaviour.getAssignCustomName(nodeDefinition, workitem);
		} else if ("communicate".equals(relationType)) {
		    extName = LbpmHandlerCommunicateBehaviour.getCommunicateCustomName(nodeDefinition, workitem);
		}
		if (StringUtil.isNotNull(extName)) {
		    operName = extName;
		    break;
		}
	    }
	    names.append(operName);

	    names.append(" ");

	    // 展开是哪个人
	    int n = 0;
	    for (LbpmWorkitem workitem : relation.getValue()) {
		if (n > 0) {
		    names.append(",");
		}
		// Only the child's expecter text is rendered, not its own relations, so nesting never goes
		// deeper than one block.
		names.append(getHandlerInfos(workitem, authorizeRelations,showPersonal));
		n++;
	    }

	}

	// 结束标识
	if (relationMap.size() > 0) {
	    names.append(")");

	}
	return names.toString();
    }

    /**
     * 对工作项按照fdId排序
     *
     * @param workitems
     */
    private void sorWorkitems(List<LbpmWorkitem> workitems) {
	// Ids are compared as strings, so the order is lexicographic and "a10" sorts before "a9".
	Comparator<LbpmWorkitem> comp = new Comparator<LbpmWorkitem>() {
	    @Override
	    public int compare(LbpmWorkitem workitem1,LbpmWorkitem workitem2) {
		String id1 = workitem1.getFdId();
		String id2 = workitem2.getFdId();
		return id1.compareTo(id2);
	    }
	};
	Collections.sort(workitems, comp);
    }

    @SuppressWarnings("unchecked")
    private List<LbpmWorkitem> getRelationWorkitems(LbpmWorkitem item, LbpmProcess process,
		    String relationType) {
	// Only "assignment" and "communicate" map to a workitem activity type.
	String workitemType = "";
	if ("assignment".equals(relationType)) { // 交办工作项
	    workitemType = "assignWorkitem";
	} else if ("communicate".equals(relationType)) { // 沟通工作项
	    workitemType = "communicateWorkitem";
	}
	List<LbpmWorkitem> items = new ArrayList<LbpmWorkitem>();
	for (LbpmWorkitem workitem : process.getFdWorkitems()) {
	    if (workitemType.equals(workitem.getFdActivityType())) {
		// The ancestor check walks the whole parent chain of the candidate workitem, not just its
		// direct parent.
		if (hasExecution(workitem, process) && isCurrWorkitemParent(workitem, item)) {
		    items.add(workitem);
		}
	    }
	}
	return items;
    }

    /**
     * Setter used to inject the collaborator. All four setters must run before any query method is
     * called.
     */
    public void setAccessManager(AccessManager accessManager) {
	this.accessManager = accessManager;
    }

    public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
	this.processServiceManager = processServiceManager;
    }

    public void setAuthorizeHolder(ILbpmAuthorizeHolderService authorizeHolder) {
	this.authorizeHolder = authorizeHolder;
    }

    public void setLbpmExpecterLogService(ILbpmExpecterLogService lbpmExpecterLogService) {
	this.lbpmExpecterLogService = lbpmExpecterLogService;
    }

    /**
     * 判断当前工作项的直系父工作项中是否有给定的工作项
     *
     * @param currWorkitem 当前工作项
     * @param workitem 给定的工作项
     * @return true-含有，false-不含有
     */
    private boolean isCurrWorkitemParent(LbpmWorkitem currWorkitem, LbpmWorkitem workitem) {
	// Starts from the candidate's parent, so the candidate itself never matches. Returns true as
	// soon as an ancestor equals the given workitem, and false at the root.
	while (true) {
	    if (currWorkitem.getFdParent() == null) {
		return false;
	    }
	    currWorkitem = currWorkitem.getFdParent();

	    if (currWorkitem.equals(workitem)) {
		return true;
	    }
	}
    }

    @SuppressWarnings("unchecked")
    private Map<String, SysOrgElement> getRelations(LbpmProcess process, String relationType) {
	// Joins process parameters with temp org rows where the parameter value equals the temp org's
	// task id and the key is assignTaskId or communicateTaskId. The result maps each parameter's
	// task id to that org, and a later row with the same task id overwrites an earlier one.
	Map<String, SysOrgElement> results = new HashMap<String, SysOrgElement>();

	Map<String, Object> parasm = new HashMap<String, Object>(2);
	parasm.put("processId", process.getFdId());

	if ("assignment".equals(relationType)) { // 交办工作项
	    parasm.put("key", "assignTaskId");
	} else if ("communicate".equals(relationType)) { // 沟通工作项
	    parasm.put("key", "communicateTaskId");
	}

	StringBuffer hql = new StringBuffer();
	hql.append("select p.fdTaskId, t.fdOrg from LbpmProcessParameter p, LbpmTempOrg t");
	hql.append(" where p.fdProcess.fdId = :processId and p.fdProcess.fdId = t.fdProcessId");
	hql.append(" and p.fdValue = t.fdTaskId and p.fdKey = :key");

	List<?> parameters = accessManager.findValue(hql.toString(),parasm);
	for (int i = 0; i < parameters.size(); i++) {
	    Object[] obj = (Object[]) parameters.get(i);
	    results.put((String) obj[0], (SysOrgElement) obj[1]);
	}
	return results;
    }

    /**
     * 获取地址簿信息中的名称属性，如果是人员类型且显示名片，则返回人员名片的HTML
     *
     * @param org
     * @return
     */
    private String getPersonInfo(SysOrgElement org, boolean showPersonal) {
	// The name gets a "(disabled)" suffix when the element is unavailable. For a person (type 8)
	// with showPersonal set, business-card HTML is returned, with the context path left empty
	// outside a request. Otherwise the escaped text is returned. The card receives the unescaped
	// name.
	StringBuffer sb = new StringBuffer(org.getFdName());

	// 如果是禁用
	if (!org.getFdIsAvailable()) {
	    sb.append("(");
	    sb.append(ResourceUtil.getString("lbpmNode.nodeHandler.elementDisabled", "sys-lbpmservice"));
	    sb.append(")");
	}

	// 需要显示名片时进行名片处理
	if (showPersonal && org.getFdOrgType() == 8) {
	    Map<String, String> tmpPerson = new HashMap<String, String>(2);
	    tmpPerson.put("fdId", org.getFdId());
	    tmpPerson.put("fdName", sb.toString());
	    String contextPath = "";
	    // 获取上下文
	    HttpServletRequest request = Plugin.currentRequest();
	    if (request != null) {
		contextPath = request.getContextPath();
	    }
	    return PersonTag.render(contextPath, tmpPerson, true).toString();
	} else {
	    return StringUtil.XMLEscape(sb.toString());
	}
    }
}
