/*
 * Copies optional start parameters onto a workflow form before a process starts. initialize takes
 * the task and operation to act on from the current node XML and writes them, together with the
 * drafter, audit note and notify flag, into the form's parameter JSON. When node handler changes
 * are given, it also writes an additions JSON and replaces the flow content with XML that lists
 * only the changed nodes. The helpers parse XML after asking the reader to turn off external
 * entities and external DTD loading.
 */
package com.selnotix.kmss.sys.lbpmservice.webservice;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.util.SysLbpmUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.jdom.DocumentWrapper;

import java.io.StringReader;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class LbpmParameterInitializer {

    private static final Logger logger = LoggerFactory.getLogger(LbpmParameterInitializer.class);

    public static void initialize(ISysLbpmMainFormAdapter form, LbpmStartParameter param) throws Exception {

        /* 设置文档状态 */
        if (StringUtil.isNotNull(param.getDocStatus())) {
            form.setDocStatus(param.getDocStatus());
        }

        LbpmProcessForm wf = SysLbpmUtil.getSysWfBusinessForm(form);
        // Empty strings, not nulls, go into the JSON when no matching task or operation is found.
        String taskId = "";
        String activityType = "";
        String operationType = "";
        try {
            Document document = parseXml(wf.getFdCurNodeXML());
            // taskId and activityType come from the first task whose taskFrom is workitem; any
            // later task is ignored.
            List<Element> taskList = DocumentWrapper.selectNodes(document, "/reviewing/tasks/task");
            for (Element task : taskList) {
                if ("workitem".equals(task.attributeValue("taskFrom"))) { // 表示获取到的是工作项任务
                    taskId = task.attributeValue("id");
                    activityType = task.attributeValue("type");
                    break;
                }
            }
            // Operations are collected across all tasks, not only the chosen workitem.
            // operationType ends as the id of the first handler-type operation whose registered
            // type for the model class is a pass type. If there is no such operation, it keeps the
            // id of the last handler-type operation seen.
            List<Element> operationList = DocumentWrapper.selectNodes(document, "/reviewing/tasks/task/operations/operation");
            for (Element operation : operationList) {
                if ("handler".equals(operation.attributeValue("operationHandlerType"))) {
                    operationType = operation.attributeValue("id");
                    OperationTypeManager operationTypeManager = OperationTypeManager.getInstance();
                    if (StringUtil.isNotNull(operationType)
                            && operationTypeManager.isTypeDefined(operationType, form.getModelClass().getName())) {
                        OperationType type = operationTypeManager.getType(operationType, form.getModelClass().getName());
                        if (type == null) {
                            continue;
                        }
                        if (type.isPassType()) {
                            break;
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            // Malformed current-node XML aborts before any JSON is written.
            throw new KmssRuntimeException(e);
        }

        // The result has the shape {taskId, processId, activityType, operationType, param}. param
        // holds futureNodeId when one is given, notifyOnFinish, auditNote (from getAuditNode),
        // identityId (from getDrafterId) and dayOfNotifyDrafter.
        JSONObject parameterJson = new JSONObject();
        parameterJson.put("taskId", taskId);
        parameterJson.put("processId", wf.getFdProcessId());
        parameterJson.put("activityType", activityType);
        parameterJson.put("operationType", operationType);
        JSONObject paramJson = new JSONObject();

        if (StringUtil.isNotNull(param.getFutureNodeId())) {
            paramJson.put("futureNodeId", param.getFutureNodeId());
        }

        // notifyOnFinish is true only when the root process element has notifyDraftOnFinish set to
        // exactly "true". A missing attribute, or flow content that can't be parsed, gives false.
        if ("true".equals(getAttributeValue(wf.getFdFlowContent(), "notifyDraftOnFinish"))) {
            paramJson.put("notifyOnFinish", true);
        } else {
            paramJson.put("notifyOnFinish", false);
        }

        paramJson.put("auditNote", param.getAuditNode());
        paramJson.put("identityId", param.getDrafterId());
        paramJson.put("dayOfNotifyDrafter", "0");
        parameterJson.put("param", paramJson);
        wf.setFdParameterJson(parameterJson.toString());

        // Without node handler changes the method stops here, leaving fdFlowContent and the
        // additions JSON untouched.
        if (param.getChangeNodeHandlers() == null || param.getChangeNodeHandlers().isEmpty()) {
            return;
        }
        JSONArray additions = new JSONArray();

        // A one-element array whose entry names type additions_modifyNodeAttribute and field
        // fdFlowContent, the field rewritten below.
        JSONObject additionsParameterJson = new JSONObject();
            additionsParameterJson.put("type", "additions_modifyNodeAttribute");
            additionsParameterJson.put("field", "fdFlowContent");
            additions.add(additionsParameterJson);
        wf.setFdAdditionsParameterJson(additions.toString());

        ISysOrgCoreService orgService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
        StringBuilder xml = new StringBuilder("<process><nodes>");
        // An entry such as N3:id1,id2;id3 yields node id N3 and handler ids id1, id2 and id3. The
        // node's tag is looked up in the flow content before it is replaced, so setFdFlowContent
        // must stay after this loop.
        for (String nodeHandlers : param.getChangeNodeHandlers()) {
            String[] nodeInfo = nodeHandlers.split(":");
            String nodeName = getNodeName(wf.getFdFlowContent(), nodeInfo[0]);
            if (StringUtil.isNull(nodeName)) {
                // An unknown node id throws after fdParameterJson and the additions JSON have
                // already been set on the form.
                throw new IllegalArgumentException("node not found in flow content: " + nodeInfo[0]);
            }
            List<?> handlers = orgService.findByPrimaryKeys(nodeInfo[1].split("[,;]"));
            // The first element of the returned array is written as handlerIds and the second as
            // handlerNames.
            String[] handlerInfos = ArrayUtil.joinProperty(handlers, "fdId:fdName", ";");
            xml.append("<").append(nodeName);
            buildXmlAttr(xml, "id", nodeInfo[0]);
            buildXmlAttr(xml, "handlerIds", handlerInfos[0]);
            buildXmlAttr(xml, "orgAttributes", "handlerIds:handlerNames");
            buildXmlAttr(xml, "handlerNames", handlerInfos[1]);
            xml.append("/>");
        }
        xml.append("</nodes></process>");
        // The whole flow content is replaced by this fragment, which lists only the changed nodes
        // as self-closing elements.
        wf.setFdFlowContent(xml.toString());
    }

    /**
     * 解析 xml 文本，不加载外部实体
     */
    private static Document parseXml(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // If one setFeature call throws SAXException, the features after it are not set; the
            // exception is logged as a warning and reading goes ahead.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            logger.warn("", e);
        }
        return reader.read(new StringReader(text));
    }

    private static String getAttributeValue(String fdFlowContent, String key) {
        String value = "";
        try {
            Document document = parseXml(fdFlowContent);
            // Selects the named attribute of the root process element. The loop keeps the last
            // value found and leaves an empty string when the attribute is absent or when parsing
            // fails, which is only logged.
            List<?> attributeList = DocumentWrapper.selectNodes(document, "/process/@" + key);
            for (int i = 0; i < attributeList.size(); i++) {
                Attribute attribute = (Attribute) attributeList.get(i);
                value = attribute.getValue();
            }
        } catch (DocumentException e) {
            logger.error("", e);
        }

        // For notifyType only, an empty result falls back to LbpmSettingDefault's default notify
        // type, and a failure there is wrapped in WorkflowRuntimeException.
        if (StringUtil.isNull(value) && "notifyType".equals(key)) {
            // 先取通知流程设置的通知方式，如果没有配置，取默认配置
            try {
                value = new LbpmSettingDefault().getDefaultNotifyType();
            } catch (Exception e) {
                throw new WorkflowRuntimeException(e);
            }
        }
        return value;
    }

    private static String getNodeName(String fdFlowContent, String nodeId) {
        String nodeName = "";
        try {
            Document document = parseXml(fdFlowContent);
            // Scans the direct children of each /process/nodes element and keeps the tag name of
            // the last one whose id matches, or an empty string. Unlike getAttributeValue, a parse
            // failure is rethrown.
            List<Element> nodesList = DocumentWrapper.selectNodes(document, "/process/nodes");
            for (Element nodes : nodesList) {
                List<Element> nodeList = nodes.elements();
                for (Element node : nodeList) {
                    if (nodeId.equals(node.attributeValue("id"))) {
                        nodeName = node.getName();
                    }
                }
            }
            return nodeName;
        } catch (DocumentException e) {
            throw new KmssRuntimeException(e);
        }
    }

    /**
     * 添加 xml 节点属性值
     *
     * @param xmlNode
     * @param attName
     * @param attValue
     */
    private static void buildXmlAttr(StringBuilder xmlNode, String attName, String attValue) {
        // Writes a leading space, then the name and the XML-escaped value in double quotes; for
        // example, id with N3 gives id="N3".
        xmlNode.append(" ").append(attName).append("=\"").append(StringUtil.XMLEscape(attValue)).append("\"");
    }
}
