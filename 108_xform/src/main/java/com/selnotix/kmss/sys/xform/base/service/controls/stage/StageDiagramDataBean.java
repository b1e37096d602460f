/*
 * Builds the data for a stage diagram of one workflow process instance, named by the processId
 * request parameter. getDataList first turns history nodes into one map per fact node id, with
 * status "3", a finish date and history handlers. It then walks the process's nodes and marks each
 * as status "2" with current handlers, merging into the existing map when the id repeats. A final
 * map with the process id and status is appended last. Handler ids and names come from
 * expecter-log queries, de-duplicated and joined with semicolons.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.stage;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StageDiagramDataBean implements IXMLDataBean {

    private static final Log logger = LogFactory.getLog(StageDiagramDataBean.class);

    /**
     * Fetched from Spring when the bean is constructed, so an instance can only be created once
     * the application context is available.
     */
    private IBaseService baseServiceImp = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");

    /**
     * Keys of the per-node result maps. The current pair comes from LbpmExpecterLog, and the
     * history pair from LbpmHistoryExpecterLog.
     */
    private static final String FD_CURRENT_HANDLER_ID = "fdCurrentHandlerId";
    private static final String FD_CURRENT_HANDLER_NAME = "fdCurrentHandlerName";
    private static final String FD_HISTORY_HANDLER_ID = "fdHistoryHandlerId";
    private static final String FD_HISTORY_HANDLER_NAME = "fdHistoryHandlerName";



    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, String>> rtnList = new ArrayList<>();
        String fdId = requestInfo.getParameter("processId");
        if (StringUtil.isNull(fdId)) {
            return rtnList;
        }
        //历史节点 ，也包括当前节点 但是这个时候是 历史数据
        HQLInfo hqlInfo = buildHQLInfo(fdId);
        try {
            List historyNodes = baseServiceImp.findList(hqlInfo);

            // History must be formatted first, because processData looks up these maps by node id.
            // A finished node that is running again becomes status "2" instead of getting a second
            // entry.
            formatData(historyNodes, rtnList);
            //流程实例
            LbpmProcess lbpmProcess = (LbpmProcess) baseServiceImp.findByPrimaryKey(fdId, LbpmProcess.class, true);
            String fdStatus = lbpmProcess.getFdStatus();

            //都是正在 运行的节点
            List<LbpmNode> runningNodes = findRunningNode(fdId, lbpmProcess);
            Map<String, String> map = new HashMap<>();
            map.put("fdProcessId", lbpmProcess.getFdId());
            map.put("fdStatus", fdStatus);
            processData(runningNodes, rtnList);
            // The process map has no fdNodeId, and isContainNode calls equals on that key of every
            // map, so this map must be added after all node lookups are done.
            rtnList.add(map);
        } catch (Exception e) {
            logger.error("阶段图控件获取流程实例id: " + fdId + " 的数据异常!", e);
            e.printStackTrace();
        }
        return rtnList;
    }

    /**
     * Selects the history nodes of the given process whose fdStatus is '30', binding the id as a
     * named parameter.
     */
    private HQLInfo buildHQLInfo(String fdId) {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmHistoryNode.class.getName());
        String whereBlock = "fdProcess.fdId = :fdId and fdStatus='30'";
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("fdId", fdId);
        return hqlInfo;
    }


    /**
     * The list comes straight from lbpmProcess.getFdNodes(), so processData treats each node
     * attached to the process as running.
     */
    private List<LbpmNode> findRunningNode(String fdId, LbpmProcess lbpmProcess) throws Exception {
        List<LbpmNode> fdNodes = lbpmProcess.getFdNodes();

        return fdNodes;
    }

    /**
     * A node already listed from history keeps its history handler fields. It becomes status "2",
     * loses fdFinishDate and gets current handler fields. A new node gets both current and
     * history handlers.
     */
    private void processData(List<LbpmNode> runningNodes, List<Map<String, String>> rtnList) {
        // The merged branch changes the map object already held in rtnList, so its updates show in
        // the result without adding the map again.
        for (int i = 0; i < runningNodes.size(); i++) {
            Map<String, String> map = new HashMap<>();
            LbpmNode lbpmNode = runningNodes.get(i);
            String fdNodeId = lbpmNode.getFdFactNodeId();
            // Each lookup queries by the node's process id and fact node id. If a query fails, the
            // returned map is empty, and the puts below store null values.
            Map<String, String> fdHandlerInfo = getFdCurrentHandlerInfo(lbpmNode);
            Map<String, String> historyHandlerInfo = getHistoryHandler(lbpmNode);
            //处理节点 node在historyList中是否存在，如果存在那么historyList中的那个
            //需要把 finishDate 删除掉

            if (isContainNode(fdNodeId, rtnList)) {
                map = getMap(fdNodeId, rtnList);
                map.put("fdStatus", "2");
                map.remove("fdFinishDate");
                map.put(FD_CURRENT_HANDLER_ID, fdHandlerInfo.get(FD_CURRENT_HANDLER_ID));
                map.put(FD_CURRENT_HANDLER_NAME, fdHandlerInfo.get(FD_CURRENT_HANDLER_NAME));
            } else {
                map.put("fdNodeId", fdNodeId);
                map.put("fdStatus", "2");
                map.put(FD_CURRENT_HANDLER_ID, fdHandlerInfo.get(FD_CURRENT_HANDLER_ID));
                map.put(FD_CURRENT_HANDLER_NAME, fdHandlerInfo.get(FD_CURRENT_HANDLER_NAME));
                map.put(FD_HISTORY_HANDLER_ID, historyHandlerInfo.get(FD_HISTORY_HANDLER_ID));
                map.put(FD_HISTORY_HANDLER_NAME, historyHandlerInfo.get(FD_HISTORY_HANDLER_NAME));
                rtnList.add(map);
            }


        }

    }

    /**
     * Collapses history rows to one map per fact node id; when the same node finished more than
     * once, the map keeps the latest finish date.
     */
    private void formatData(List historyNodes, List<Map<String, String>> rtnList) {
        //侧重格式化数据
        for (int i = 0; i < historyNodes.size(); i++) {
            Map<String, String> map = new HashMap<>();
            LbpmHistoryNode historyNode = (LbpmHistoryNode) historyNodes.get(i);
            String fdNodeId = historyNode.getFdFactNodeId();
            //获取完成时间
            Date fdFinishDate = historyNode.getFdFinishDate();
            String finishDateStr = DateUtil.convertDateToString(fdFinishDate, DateUtil.PATTERN_DATE);

            if (isContainNode(fdNodeId, rtnList)) {
                map = getMap(fdNodeId, rtnList);
                String fdFinishTime = map.get("fdFinishDate");
                Date date = DateUtil.convertStringToDate(fdFinishTime, DateUtil.PATTERN_DATE);
                // For example, if node N's first row has finish day d1 and a later row has a day
                // d2 after d1, the map ends with d2. A row with an earlier day leaves the map
                // unchanged.
                if (fdFinishDate.getTime() > date.getTime()) {
                    map.put("fdFinishDate", finishDateStr);
                }

            } else {
                // Handlers are fetched only for the first row of each node id; rows that merge
                // into an existing map do not change its handler fields.
                Map<String, String> historyHandlerInfo = getHistoryHandler(historyNode);
                map.put("fdNodeId", fdNodeId);
                map.put("fdStatus", "3");
                map.put("fdFinishDate", finishDateStr);
                map.put(FD_HISTORY_HANDLER_ID, historyHandlerInfo.get(FD_HISTORY_HANDLER_ID));
                map.put(FD_HISTORY_HANDLER_NAME, historyHandlerInfo.get(FD_HISTORY_HANDLER_NAME));
                rtnList.add(map);
            }
        }

    }

    /**
     * Collects the handlers expected on the node from LbpmExpecterLog rows that match its process
     * id and fact node id. Ids are de-duplicated in first-seen order, so logs for handlers A, B, A
     * give ids "A;B" with the two matching names. On a query error the error is logged and an
     * empty map is returned.
     */
    private Map<String, String> getFdCurrentHandlerInfo(LbpmNode lbpmNode) {
        Map<String, String> handlerInfo = new HashMap<>();
        List<String> fdHandlerIds = new ArrayList<>();
        List<String> fdHandlerNames = new ArrayList<>();
        LbpmProcess fdProcess = lbpmNode.getFdProcess();
        String fdFactId = lbpmNode.getFdFactNodeId();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmExpecterLog.class.getName());
        String whereBlock = "fdProcessId = '" + fdProcess.getFdId() + "'" + " and fdFactId='" + fdFactId + "'";
        hqlInfo.setWhereBlock(whereBlock);
        try {
            List<LbpmExpecterLog> expecterLogs = baseServiceImp.findList(hqlInfo);
            int len = expecterLogs.size();
            for (int i = 0; i < len; i++) {
                LbpmExpecterLog log = expecterLogs.get(i);
                SysOrgElement sysOrgElement = log.getFdHandler();
                String fdHandlerId = sysOrgElement.getFdId();
                //去重
                if (!fdHandlerIds.contains(fdHandlerId)) {
                    fdHandlerIds.add(fdHandlerId);
                    fdHandlerNames.add(sysOrgElement.getFdName());
                }
            }
            handlerInfo.put(FD_CURRENT_HANDLER_ID, StringUtil.join(fdHandlerIds, ";"));
            handlerInfo.put(FD_CURRENT_HANDLER_NAME, StringUtil.join(fdHandlerNames, ";"));
            return handlerInfo;
        } catch (Exception e) {
            logger.error("阶段图控件获取流程实例id: " + fdProcess.getFdId() + " 的数据异常!", e);
        }
        return handlerInfo;
    }

    /*
     * 从LbpmHistoryExpecterLog中获取历史处理人信息
     */
    private Map<String, String> getHistoryHandler(Object node) {
        Map<String, String> map = new HashMap<>();
        LbpmProcess lbpmProcess = null;
        String fdFactId = null;
        if (node instanceof LbpmNode) {
            lbpmProcess = ((LbpmNode) node).getFdProcess();
            fdFactId = ((LbpmNode) node).getFdFactNodeId();
        }
        if (node instanceof LbpmHistoryNode) {
            lbpmProcess = ((LbpmHistoryNode) node).getFdProcess();
            fdFactId = ((LbpmHistoryNode) node).getFdFactNodeId();
        }
        List<String> fdHandlerIds = new ArrayList<>();
        List<String> fdHandlerNames = new ArrayList<>();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmHistoryExpecterLog.class.getName());
        String whereBlock = "fdProcessId = '" + lbpmProcess.getFdId() + "'" + " and fdFactId='" + fdFactId + "'";
        hqlInfo.setWhereBlock(whereBlock);
        try {
            List<LbpmHistoryExpecterLog> expecterLogs = baseServiceImp.findList(hqlInfo);
            int len = expecterLogs.size();
            for (int i = 0; i < len; i++) {
                LbpmHistoryExpecterLog log = expecterLogs.get(i);
                SysOrgElement sysOrgElement = log.getFdHandler();
                String fdHandlerId = sysOrgElement.getFdId();
                //去重
                if (!fdHandlerIds.contains(fdHandlerId)) {
                    fdHandlerIds.add(fdHandlerId);
                    fdHandlerNames.add(sysOrgElement.getFdName());
                }
            }
            map.put(FD_HISTORY_HANDLER_ID, StringUtil.join(fdHandlerIds, ";"));
            map.put(FD_HISTORY_HANDLER_NAME, StringUtil.join(fdHandlerNames, ";"));
            return map;
        } catch (Exception e) {
            logger.error("阶段图控件获取流程实例id: " + lbpmProcess.getFdId() + " 的数据异常!", e);
        }
        return map;
    }

    /**
     * A linear scan by fdNodeId. Every map in the list must hold that key, since equals is called
     * on its value.
     */
    private boolean isContainNode(String nodeId, List<Map<String, String>> list) {
        for (Map<String, String> map : list) {
            if (map.get("fdNodeId").equals(nodeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same scan as isContainNode and returns the first matching map or null. Both callers
     * use it only after isContainNode returned true, so null never reaches them.
     */
    private Map<String, String> getMap(String nodeId, List<Map<String, String>> list) {
        for (Map<String, String> map : list) {
            if (map.get("fdNodeId").equals(nodeId)) {
                return map;
            }
        }
        return null;
    }

}
