/*
 * Maintains dynamic subflow records, their node groups, and the rows that link them to process
 * templates, definitions and running processes. Group saves store the subflow from a form and then
 * turn each element of its JSON content into a node-group row; an update first deletes the
 * subflow's existing groups. Link rows are written from JSON arrays of fdId/nodeId pairs. They are
 * bulk-deleted when the Spring context publishes a before-delete event for a process or a
 * template. updateParam rewrites one node's paramsConfig in a template's latest definition XML,
 * deploys that XML, and repoints the matching link rows to the new definition id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.exception.LbpmDynamicSubflowRelException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeTemplateDelete;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmDynamicSubFlowForm;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlowNodeGroup;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlowRelDef;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlowRelIns;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmDynamicSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LbpmDynamicSubFlowServiceImp extends BaseServiceImp implements ILbpmDynamicSubFlowService, ApplicationListener{

    /**
     * Runs the named queries, saves and updates for link and node-group rows; it is set through
     * the setter, and delete and the event handlers depend on it.
     */
    private AccessManager accessManager;

    /**
     * Resolved by bean name on first use in getLbpmTemplateService rather than injected.
     */
    private ILbpmTemplateService lbpmTemplateService;

    /**
     * Static, so the first lookup in getInternalProcessDefinitionService is shared by all
     * instances of this class.
     */
    private static InternalProcessDefinitionService internalProcessDefinitionService;

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }
    
    @Override
	public void update(IBaseModel modelObj) throws Exception {
    	// The cast rejects any model other than LbpmDynamicSubFlow with a ClassCastException
    	// before the base update runs.
    	LbpmDynamicSubFlow lbpmDynamicSubFlow = (LbpmDynamicSubFlow)modelObj;
    	super.update(lbpmDynamicSubFlow);
	}
    
    @Override
	public String add(IBaseModel modelObj) throws Exception {
    	// Same type check as update; returns the id produced by the base add.
    	LbpmDynamicSubFlow lbpmDynamicSubFlow = (LbpmDynamicSubFlow)modelObj;
    	return super.add(lbpmDynamicSubFlow);
	}


    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        LbpmDynamicSubFlow lbpmDynamicSubFlow = (LbpmDynamicSubFlow)modelObj;
        String fdId = lbpmDynamicSubFlow.getFdId();
        // Counts the definition link rows whose dynamic id is this record's id; any such row makes
        // delete throw LbpmDynamicSubflowRelException, so deletion only succeeds once no
        // LbpmDynamicSubFlowRelDef row refers to the subflow.
        int i = accessManager.findCount("LbpmDynamicSubFlowRelDef.countRelByFdDynamicId",new Object[] {fdId});
        if(i == 0){
            HQLInfo info = new HQLInfo();
            info.setWhereBlock("fdId = :fdId");
            info.setParameter("fdId",fdId);
            // Reloads by id and deletes through the DAO directly rather than through this class's
            // delete; an id with no stored row deletes nothing and does not fail.
            List<LbpmDynamicSubFlow> list = this.findList(info);
            for(LbpmDynamicSubFlow e : list){
                this.getBaseDao().delete(e);
            }
        } else {
            throw new LbpmDynamicSubflowRelException();
        }
    }

    /**
     * Registered as a raw listener, it receives every context event, so it filters first by event
     * class and then by source type; a source of the wrong type is ignored silently.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }
        Object obj = event.getSource();
        if (event instanceof Event_BeforeProcessDelete) {
            if (!(obj instanceof LbpmProcess)) {
              return;
            }
            LbpmProcess process = (LbpmProcess)obj;
            deleteByProcessId(process.getFdId());
        } else if (event instanceof Event_BeforeTemplateDelete) {
            if (!(obj instanceof LbpmTemplate)) {
              return;
            }
            LbpmTemplate lbpmTemplate = (LbpmTemplate)obj;
            deleteByTemplateId(lbpmTemplate.getFdId());
        }
    }

    private void deleteByProcessId(String processId) {
        // Bulk-deletes the instance link rows of the process about to be removed, so none are left
        // pointing at that process.
        accessManager.execute("LbpmDynamicSubFlowRelIns.deleteByProcessId", new Object[] { processId });
    }

    private void deleteByTemplateId(String fdTemplateId) {
        // Same cleanup for the definition link rows of a template being deleted; this also lifts
        // the block that delete places on the subflows those rows referenced.
        accessManager.execute("LbpmDynamicSubFlowRelDef.deleteByTemplateId", new Object[] {fdTemplateId});
    }

    @Override
    public void addDynamicRelDef(LbpmTemplateForm lbpmTemplateForm, String definitionId) {
        String fdDynamicInfo = lbpmTemplateForm.getFdDynamicInfo();
        if(StringUtil.isNotNull(fdDynamicInfo)){
            // Parse and save errors are rethrown unchecked, so the caller does not carry on. Rows
            // saved before the error remain.
            try{
                // Expects an array of objects such as [{"fdId":"d1","nodeId":"N5"}], which yields
                // one row with dynamic id d1, node N5, the given definition id and the template
                // form's id; null entries are skipped and a non-object entry fails the cast.
                JSONArray array = JSONArray.parseArray(fdDynamicInfo);
                for(int i=0;i<array.size();i++){
                    JSONObject object = (JSONObject)array.get(i);
                    if (object != null){
                        LbpmDynamicSubFlowRelDef relDef = new LbpmDynamicSubFlowRelDef();
                        relDef.setFdDynamicId(object.getString("fdId"));
                        relDef.setFdNodeId(object.getString("nodeId"));
                        relDef.setFdProcessDefinitionId(definitionId);
                        relDef.setFdProcessTemplateId(lbpmTemplateForm.getFdId());
                        accessManager.save(relDef);
                    }

                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void addDynamicRelIns(String fdProcessId, Object fdDynamicInfo) {
        if (fdDynamicInfo != null) {
            try {
                // Parses the toString text of whatever object is passed, so a String or a fastjson
                // JSONArray both give parseable input; each entry becomes one instance link row
                // tied to fdProcessId.
                JSONArray array = JSONArray.parseArray(fdDynamicInfo.toString());
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = (JSONObject)array.get(i);
                    if (object != null){
                        LbpmDynamicSubFlowRelIns relIns = new LbpmDynamicSubFlowRelIns();
                        String fdId = object.getString("fdId");
                        relIns.setFdDynamicId(fdId);
                        relIns.setFdNodeId(object.getString("nodeId"));
                        relIns.setFdProcessId(fdProcessId);
                        accessManager.save(relIns);
                    }
                }
            } catch (Exception e) {
                // Wraps parse and save errors unchecked, as addDynamicRelDef does, and rows saved
                // before the failure stay.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void updateParam(HttpServletRequest request) throws Exception {
        // Without a template id the request does nothing; otherwise the template must exist and
        // have a latest definition, whose detail XML is edited in memory.
        String fdProcessTemplateId = request.getParameter("fdProcessTemplateId");
        if(StringUtil.isNotNull(fdProcessTemplateId)){
            LbpmTemplate lbpmTemplate = (LbpmTemplate)getLbpmTemplateService().findByPrimaryKey(fdProcessTemplateId);
            ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
            String tempXML = lastDefinition.getDetailDefinitionXml();
            Document document = XMLUtils.parse(tempXML);
            Node root = document.getFirstChild();
            Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
            String fdNodeId = request.getParameter("fdNodeId");
            String paramsConfig = request.getParameter("paramsConfig");
            // Scans the direct children of the nodes element for the one whose id equals fdNodeId
            // and stops at the first match; if none matches, the XML is still redeployed
            // unchanged.
            for (Node node : XMLUtils.childrenIterable(nodes)) {
                if (fdNodeId.equals(XMLUtils.getIdValue(node))) {
                    Node extAttributes = XMLUtils.findDirectNamedChild(node, "extAttributes");
                    // Creates the extAttributes container when the node has none, so the attribute
                    // below always has a parent.
                    if (extAttributes == null) {
                        Node newnode = document.createElement("extAttributes");
                        node.appendChild(newnode);
                        extAttributes = newnode;
                    }
                    // Set when an existing name=paramsConfig attribute is overwritten, so a new
                    // attribute is appended only when none existed; for example, an attribute with
                    // name paramsConfig and value old just gets its value replaced.
                    boolean isExit = false;
                    for (Node attribute : XMLUtils.childrenIterable(extAttributes)) {
                        if ("paramsConfig".equals(XMLUtils.getAttrValue(attribute, "name"))) {
                            XMLUtils.setAttrValue(attribute, "value", paramsConfig);
                            isExit = true;
                            break;
                        }
                    }
                    if (!isExit) {
                        Node newNode = document.createElement("attribute");
                        XMLUtils.setAttrValue(newNode, "name", "paramsConfig");
                        XMLUtils.setAttrValue(newNode, "value", paramsConfig);
                        extAttributes.appendChild(newNode);
                    }
                    break;
                }
            }
            String afterUpdateXml = XMLUtils.toString(document);

            // Loads the link rows whose definition is the template's current version; this runs
            // before deployNewDefinition, so it selects the rows tied to whichever definition is
            // flagged current at that moment.
            HQLInfo hqlInfo = new HQLInfo();
            String joinBlock = ",LbpmProcessDefinition process";
            String where = "process.fdIsCurrentVersion=1 and process.fdId=lbpmDynamicSubFlowRelDef.fdProcessDefinitionId and process.fdTemplateId = :fdTemplateId";
            hqlInfo.setJoinBlock(joinBlock);
            hqlInfo.setModelName(LbpmDynamicSubFlowRelDef.class.getName());
            hqlInfo.setParameter("fdTemplateId",fdProcessTemplateId);
            hqlInfo.setWhereBlock(where);
            List<LbpmDynamicSubFlowRelDef> list = findList(hqlInfo);

            // Deploys the edited XML as a new definition of the template, then moves each selected
            // link row to the returned id so the links follow the newest definition.
            String definitionId = getInternalProcessDefinitionService().deployNewDefinition(lbpmTemplate.getFdId(),
                    lbpmTemplate.getFdModelName(), lbpmTemplate.getFdKey(), afterUpdateXml);
            list.forEach(relDef->{
                relDef.setFdProcessDefinitionId(definitionId);
                accessManager.update(relDef);
            });


        }
    }

    @Override
    public void savePartGroup(ActionForm form,HttpServletRequest request) throws Exception {
        LbpmDynamicSubFlowForm lbpmDynamicSubFlowForm = (LbpmDynamicSubFlowForm)form;
        // fdContent is parsed before the subflow is added, so malformed JSON fails before anything
        // is saved.
        JSONArray jsonArray = JSONArray.parseArray(lbpmDynamicSubFlowForm.getFdContent().toString());
        IBaseModel model = convertFormToModel((IExtendForm) form, null, new RequestContext(request));
        add(model);
        if(jsonArray.size()==0)
            return;
        for(int i=0;i<jsonArray.size();i++){
            LbpmDynamicSubFlowNodeGroup group = new LbpmDynamicSubFlowNodeGroup();
            // Looks up the just-added subflow so each group row references the persisted record.
            LbpmDynamicSubFlow docDynamic = (LbpmDynamicSubFlow)findByPrimaryKey(lbpmDynamicSubFlowForm.getFdId());
            // A non-empty fdCopyId becomes the group's id, otherwise fdId is used; for example,
            // fdCopyId "" with fdId g7 gives id g7. Every key read below must be present in each
            // element, since each value is read through toString.
            if(!"".equals(jsonArray.getJSONObject(i).get("fdCopyId").toString())){
                group.setFdId(jsonArray.getJSONObject(i).get("fdCopyId").toString());
            }else {

                group.setFdId(jsonArray.getJSONObject(i).get("fdId").toString());
            }

            group.setDocDynamic(docDynamic);
            group.setIsDynamicCreateBranch("0");
            group.setNodeGroupName(jsonArray.getJSONObject(i).get("fdNodeGroupName").toString());
            group.setFdRefId(jsonArray.getJSONObject(i).get("fdNodeGroupId").toString());
            group.setNodeGroupAlias(jsonArray.getJSONObject(i).get("fdAlias").toString());
            // Only the exact text true maps to status 1; anything else, including TRUE, stores 0.
            if("true".equals(jsonArray.getJSONObject(i).get("status").toString())){
                group.setStatus("1");
            }else{
                group.setStatus("0");
            }
            group.setFdParamContent(jsonArray.getJSONObject(i).get("fdParamContent").toString());
            accessManager.save(group);
        }
    }

    @Override
    public void updatePartGroup(ActionForm form,HttpServletRequest request) throws Exception {
        LbpmDynamicSubFlowForm lbpmDynamicSubFlowForm = (LbpmDynamicSubFlowForm)form;
        JSONArray jsonArray = JSONArray.parseArray(lbpmDynamicSubFlowForm.getFdContent().toString());
        IBaseModel model = convertFormToModel((IExtendForm) form, null, new RequestContext(request));
        update(model);
        LbpmDynamicSubFlow docDynamic = (LbpmDynamicSubFlow)findByPrimaryKey(lbpmDynamicSubFlowForm.getFdId());
        // Deletes all existing groups of the subflow before re-inserting, so the JSON content
        // replaces the whole set; an empty array leaves the subflow with no groups.
        accessManager.execute("LbpmDynamicSubflowNodeGroup.deleteByDynamicId", new Object[] {docDynamic.getFdId()});

        if(jsonArray.size()==0)
            return;
        for(int i=0;i<jsonArray.size();i++){
            LbpmDynamicSubFlowNodeGroup group = new LbpmDynamicSubFlowNodeGroup();
            // Same id choice and field mapping as savePartGroup, except the subflow is loaded once
            // above rather than once per element.
            if(!"".equals(jsonArray.getJSONObject(i).get("fdCopyId").toString())){
                group.setFdId(jsonArray.getJSONObject(i).get("fdCopyId").toString());
            }else {
                group.setFdId(jsonArray.getJSONObject(i).get("fdId").toString());
            }

            group.setDocDynamic(docDynamic);
            group.setIsDynamicCreateBranch("0");
            group.setNodeGroupName(jsonArray.getJSONObject(i).get("fdNodeGroupName").toString());
            group.setFdRefId(jsonArray.getJSONObject(i).get("fdNodeGroupId").toString());
            group.setNodeGroupAlias(jsonArray.getJSONObject(i).get("fdAlias").toString());
            if("true".equals(jsonArray.getJSONObject(i).get("status").toString())){
                group.setStatus("1");
            }else{
                group.setStatus("0");
            }
            group.setFdParamContent(jsonArray.getJSONObject(i).get("fdParamContent").toString());
            accessManager.save(group);
        }

    }



    protected ILbpmTemplateService getLbpmTemplateService() {
        // Fetched from the Spring context by bean name on the first call and cached in the field.
        if (lbpmTemplateService == null) {
            lbpmTemplateService = (ILbpmTemplateService)SpringBeanUtil.getBean("lbpmTemplateService");
        }
        return lbpmTemplateService;
    }


    public static InternalProcessDefinitionService getInternalProcessDefinitionService() {
        // The definition service is looked up by bean name on the first call and kept in the
        // static field.
        if(internalProcessDefinitionService == null) {
            internalProcessDefinitionService = (InternalProcessDefinitionService)SpringBeanUtil.getBean("lbpmProcessDefinitionService");
        }
        return internalProcessDefinitionService;
    }
}
