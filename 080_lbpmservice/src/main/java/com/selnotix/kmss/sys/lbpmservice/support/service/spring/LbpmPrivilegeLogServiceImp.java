/*
 * Turns workflow audit notes into privilege log records and saves them. On read, through a page or
 * a primary-key lookup, it rewrites each log's action name and action info into display text.
 * Action info is stored as a template plus numbered parts, and parts written as JSON are resolved
 * by their type field. Those types draw on the note's language data, organisation names and
 * resource strings. Spring events also reach this class, and an event raised before a process is
 * deleted removes that process's logs. The access manager and process service manager must both be
 * injected through their setters before those paths run.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.exception.AuditNoteRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPrivilegeLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPrivilegeLogService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmPrivilegeLogUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.profile.util.IPUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Implementing ApplicationListener makes Spring deliver application events to onApplicationEvent.
 */
public class LbpmPrivilegeLogServiceImp extends BaseServiceImp implements ILbpmPrivilegeLogService, ApplicationListener {

    private static Logger logger = LoggerFactory.getLogger(LbpmPrivilegeLogServiceImp.class);

    /**
     * Used only by deleteByProcessId to run the named delete statement.
     */
    private AccessManager accessManager;

    /**
     * Supplies the org parse service that format uses to turn stored org ids into elements; it is
     * set by setProcessServiceManager, whose name differs from the field.
     */
    private ProcessServiceManager lbpmProcessServiceManager;

    @Override
    public void savePrivilegeLog(IBaseModel modelObj) throws Exception {
        LbpmPrivilegeLog lbpmPrivilegeLog = coverToPrivilegeLog(modelObj);
        super.add(lbpmPrivilegeLog);
    }

    /**
     * Copies time, action and handler fields from the note, then model, template and key data from
     * its process, so the note's getFdProcess_2 must return a non-null process.
     */
    public LbpmPrivilegeLog coverToPrivilegeLog(IBaseModel modelObj)throws Exception{
        LbpmPrivilegeLog lbpmPrivilegeLog = new LbpmPrivilegeLog();
        LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) modelObj;
        lbpmPrivilegeLog.setFdCreateTime(lbpmAuditNote.getFdCreateTime());
        lbpmPrivilegeLog.setFdActionKey(lbpmAuditNote.getFdActionKey());
        lbpmPrivilegeLog.setFdActionName(lbpmAuditNote.getFdActionName());
        lbpmPrivilegeLog.setFdActionInfo(lbpmAuditNote.getFdActionInfo());
        lbpmPrivilegeLog.setFdHandler(lbpmAuditNote.getFdHandler());
        // The IP is recorded only when Plugin.currentRequest returns a request; otherwise the IP
        // field stays unset.
        HttpServletRequest currentRequest = Plugin.currentRequest();
        if(currentRequest != null){
            lbpmPrivilegeLog.setFdIpAddr(IPUtil.getIpAddr(currentRequest));
        }

        lbpmPrivilegeLog.setFdModelId(lbpmAuditNote.getFdProcess_2().getFdModelId());
        lbpmPrivilegeLog.setFdModelName(lbpmAuditNote.getFdProcess_2().getFdModelName());
        lbpmPrivilegeLog.setFdProcess(lbpmAuditNote.getFdProcess_2());
        lbpmPrivilegeLog.setFdTemplateModelId(lbpmAuditNote.getFdProcess_2().getFdTemplateModelId());
        lbpmPrivilegeLog.setFdKey(lbpmAuditNote.getFdProcess_2().getFdKey());
        String docSubject = null;
        // The subject is read from the business document itself and may be null when the model has
        // no display field or no matching row.
        docSubject = findByFdModelId(lbpmAuditNote.getFdProcess_2().getFdModelName(), lbpmAuditNote.getFdProcess_2().getFdModelId());
        lbpmPrivilegeLog.setFdSubject(docSubject);
        String fdTemplateModelName = null;
        // The template name comes from the LbpmTemplate row whose fdModelId equals the process's
        // template model id.
        fdTemplateModelName = findByFdTemplateModelId(lbpmAuditNote.getFdProcess_2().getFdTemplateModelId());
        lbpmPrivilegeLog.setFdTemplateModelName(fdTemplateModelName);

        return lbpmPrivilegeLog;
    }

    @SuppressWarnings("static-access")
    private String findByFdModelId(String fdModelName, String fdModelId){
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(fdModelName);
        String displayProperty = this.getDocSubjectFiled(fdModelName);
        // An empty string from getDocSubjectFiled also lands here, so models without a display
        // field skip the query.
        if(StringUtil.isNull(displayProperty)){
            return null;
        }
        hqlInfo.setSelectBlock(displayProperty);
        hqlInfo.setFromBlock(fdModelName);
        hqlInfo.setWhereBlock("fdId = :fdModelId ");
        hqlInfo.setParameter("fdModelId", fdModelId);
        String noteList = null;
        try {
            noteList = (String) this.findFirstOne(hqlInfo);
        } catch (Exception e) {
            throw new AuditNoteRuntimeException("根据业务模块的ID："+fdModelId+"查询文档标题出错！", e);
        }
        if(StringUtil.isNotNull(noteList)){
            return noteList;
        }
        return null;
    }

    @SuppressWarnings("static-access")
    private String getDocSubjectFiled(String modelName) {
        SysDataDict dict = SysDataDict.getInstance();
        SysDictModel sysDictModel = dict.getModel(modelName);
        if (sysDictModel != null) {
            String displayProperty = sysDictModel.getDisplayProperty();
            if (StringUtil.isNotNull(displayProperty)) {
                return displayProperty;
            }
        }
        try {
            IBaseModel mainModel = (IBaseModel) ClassUtils.forName(modelName)
                    .newInstance();
            if (PropertyUtils.isReadable(mainModel, "docSubject")) {
                return "docSubject";
            } else if (PropertyUtils.isReadable(mainModel, "fdName")) {
                return "fdName";
            }
            return "";
        } catch (Exception e1) {
            logger.error("未找到 '" + modelName + "' 的展示自段 !");
            e1.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the first fdModelName found, or null when the result is blank; unlike
     * findByFdModelId, DAO exceptions propagate to the caller.
     */
    public String findByFdTemplateModelId(String fdTemplateModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate");
        hqlInfo.setSelectBlock("fdModelName");
        hqlInfo.setFromBlock("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate");
        hqlInfo.setWhereBlock("fdModelId = :fdTemplateModelId");
        hqlInfo.setParameter("fdTemplateModelId", fdTemplateModelId);
        String noteList = (String) this.findFirstOne(hqlInfo);
        if(StringUtil.isNotNull(noteList)){
            return noteList;
        }
        return null;
    }

    @Override
    public Page findPage(HQLInfo hqlInfo) throws Exception {
        Page page = super.findPage(hqlInfo);
        List<LbpmPrivilegeLog> noteList = page.getList();
        boolean first = false;
        Iterator<LbpmPrivilegeLog> iter = noteList.iterator();
        while (iter.hasNext()) {
            LbpmPrivilegeLog note = iter.next();
            setDisplayInfo(note, note.getFdProcess_2().getFdModelName(), false);
        }
        return page;
    }

    @Override
    public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy) throws Exception {
        if(modelInfo == null){
            LbpmPrivilegeLog model = (LbpmPrivilegeLog) super.findByPrimaryKey(id, modelInfo, true);
            if (model != null) {
                setDisplayInfo(model, model.getFdModelName(), false);
            }
            return model;
        }else{
            return super.findByPrimaryKey(id, modelInfo, true);
        }
    }

    private void setDisplayInfo(LbpmPrivilegeLog note, String modelName,
                                Boolean showPersonal) {
        // The action name is translated by LbpmPrivilegeLogUtil, then the action info is rebuilt
        // from the raw stored string.
        note.setFdActionName(LbpmPrivilegeLogUtil.getActionName(note.getFdActionName()));
        note.setFdActionInfo(this.getActionInfo(note));
    }

    private String getActionInfo(LbpmPrivilegeLog note){
        // Blank stored info short-circuits to an empty string before any splitting.
        if (StringUtil.isNull(note.getFdActionInfo())) {
            return "";
        }
        return getActionInfo4Lang(note);
    }

    /**
     * Stored info has the form template%%part0##part1, where each part i replaces the placeholder
     * {i} in the template. E.g. key%%{"type":"ext","value":"k2"}##Bob gives key's resource text,
     * with {0} set to k2's resource text and {1} to Bob.
     */
    private String getActionInfo4Lang(LbpmPrivilegeLog note){
        String[] kv = note.getFdActionInfo().split("%%");
        String value = kv[0];
        // A template is treated as JSON whenever it holds both brace characters; otherwise it is a
        // resource key.
        if(value.indexOf("{") != -1 && value.indexOf("}") != -1){
            value = format(note, value);
        }else{
            value = LbpmPrivilegeLogUtil.getResourceString(kv[0]);
        }
        // With no parts, a blank lookup falls back to the raw stored string.
        if(kv.length == 1){
            if(StringUtil.isNotNull(value))
                return value;
            return note.getFdActionInfo();
        }
        String[] reps = kv[1].split("##");
        for(int i = 0;i< reps.length;i++){
            String rep = reps[i];
            // The same brace test decides whether a part is parsed as JSON, so such parts must be
            // valid JSON objects.
            if(rep.indexOf("{") != -1 && rep.indexOf("}") != -1){
                rep = format(note, rep);
            }

            // Each part replaces every occurrence of its own index placeholder; a template without
            // that placeholder is left unchanged.
            value = value.replace("{"+i+"}",rep);
        }
        return value;
    }
    /**
     * Dispatches on the JSON's type field: opr, org, node, ext and parseOrg each render
     * differently, and any other type returns the input text unchanged.
     */
    private String format(LbpmPrivilegeLog note, String rep){
        net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(rep);
        // Operation names are localised from the note's fdAllLangs JSON; without language data the
        // result falls back to def, then to the raw text.
        if("opr".equals(json.getString("type"))){
            if(StringUtil.isNull(note.getFdAllLangs())){
                if(json.containsKey("def"))
                    return json.getString("def");
                else
                    return rep;
            }
            net.sf.json.JSONObject langs = net.sf.json.JSONObject.fromObject(note.getFdAllLangs());
            net.sf.json.JSONObject nodeOpr = langs.getJSONObject("nodeOpr");
            String oprType = json.getString("value");
            String currOprName = json.getString("def");
            List<String> samples = new ArrayList<String>();
            // Collects every nodeOpr entry whose key contains the operation type as a substring,
            // so one type can match several nodes.
            for(Object o:nodeOpr.keySet()){
                String key = (String) o;
                if(key.indexOf(oprType) != -1){
                    samples.add(nodeOpr.getString(key));
                }
            }
            String oprLangs = "";
            // With several candidates, picks the first language array holding an entry whose value
            // equals the stored def. E.g. a def of Approve selects the node whose array lists
            // value Approve. A single candidate is used directly.
            if(samples.size() > 1){
                boolean find = false;
                for(String lang : samples){
                    if(StringUtil.isNotNull(lang)){
                        JSONArray arr = net.sf.json.JSONArray.fromObject(lang);
                        for(int i = 0;i<arr.size();i++){
                            net.sf.json.JSONObject jo = arr.getJSONObject(i);
                            if(jo.getString("value").equals(currOprName)){
                                oprLangs = lang;
                                find = true;
                                break;
                            }
                        }
                        if(find)
                            break;
                    }
                }
            }else if(samples.size() == 1){
                oprLangs = samples.get(0);
            }
            // When no candidate is chosen, falls back to def, or to the raw text if def is absent.
            if(StringUtil.isNotNull(oprLangs)){
                return NodeInstanceUtils.getValueByUserLang(oprLangs, json.getString("def"));
            }else{
                if(json.containsKey("def"))
                    return json.getString("def");
                else
                    return rep;
            }
        }else if("org".equals(json.getString("type"))){
            // Resolves semicolon-separated org ids to names joined by ";" and appends any ext
            // text. An error while joining is printed and leaves the name string empty.
            String ids = json.getString("value");
            if(StringUtil.isNull(ids)){
                return "";
            }
            List<SysOrgElement> handers = lbpmProcessServiceManager.getOrgParseService().findByPrimaryKeys(ids.split(";"));
            String str = "";
            try {
                str = ArrayUtil.joinProperty(handers, "fdName", ";")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(json.containsKey("ext")){
                str += json.getString("ext");
            }
            return str;
        }else if("node".equals(json.getString("type"))){
            // Renders each node key as a quoted localised name, comma-separated, e.g. two nodes
            // give "name1", "name2".
            net.sf.json.JSONObject nj = json.getJSONObject("value");
            String def = "";
            if(json.containsKey("def"))
                def = json.getString("def");
            net.sf.json.JSONObject defMap = null;
            if(json.containsKey("defMap"))
                defMap = json.getJSONObject("defMap");

            StringBuffer sb = new StringBuffer();
            int n = 0;
            for(Object o : nj.keySet()){
                ++n;
                String key = (String) o;
                if(sb.length() > 0)
                    sb.append(", ");
                sb.append("\"");
                // The node id prefix is added only when showId is "1" and the key contains no L.
                if(key.indexOf("L") == -1 && json.containsKey("showId") && "1".equals(json.getString("showId"))){
                    sb.append(key);
                    sb.append(".");
                }
                if(defMap != null && defMap.containsKey(key)){
                    // def is overwritten from defMap for a matching key and carries over to later
                    // keys that have no entry.
                    def = defMap.getString(key);
                }
                sb.append(NodeInstanceUtils.getValueByUserLang(nj.getString(key), def));
                sb.append("\""); 
            }
            // An empty node map still yields the default value in quotes.
            if(n == 0){
                sb.append("\"");
                sb.append(def);
                sb.append("\"");
            }
            return sb.toString();
        }else if("ext".equals(json.getString("type"))){
            // A non-blank value is looked up as a resource key; a blank one gives an empty string.
            String ext = json.getString("value");
            if(StringUtil.isNotNull(ext)){
                return LbpmPrivilegeLogUtil.getResourceString(ext);
            }
            return "";
        }else if("parseOrg".equals(json.getString("type"))){
            // Lists each handler's name, comma-separated. Names of the ids mapped to that handler
            // in parseMap follow in parentheses, joined by "/", e.g. A(B/C),D.
            String ids = json.getString("value");
            net.sf.json.JSONObject parseMap = null;
            if(json.containsKey("parseMap"))
                parseMap = json.getJSONObject("parseMap");
            if(StringUtil.isNull(ids)){
                return "";
            }
            List<SysOrgElement> handlers = lbpmProcessServiceManager.getOrgParseService().findByPrimaryKeys(ids.split(";"));
            StringBuffer sb = new StringBuffer();
            for(SysOrgElement handler : handlers){
                String handlerId = handler.getFdId();
                String parseIds = "";
                try {
                    if(sb.length() > 0)
                        sb.append(",");
                    sb.append(PropertyUtils.getProperty(handler, "fdName"));
                    if(parseMap != null && parseMap.containsKey(handlerId)){
                        parseIds = parseMap.getString(handlerId);
                    }
                    if(StringUtil.isNotNull(parseIds)){
                        List<SysOrgElement> results = lbpmProcessServiceManager.getOrgParseService().findByPrimaryKeys(parseIds.split(";"));
                        sb.append("(");
                        sb.append(ArrayUtil.joinProperty(results, "fdName", "/")[0]);
                        sb.append(")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        } else{
            return rep;
        }
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if(event == null) {
            return;
        }
        Object obj = event.getSource();
        if(!(obj instanceof LbpmProcess)) {
            return;
        }
        if (event instanceof Event_BeforeProcessDelete) {
            LbpmProcess process = (LbpmProcess)obj;
            deleteByProcessId(process.getFdId());
        }
    }

    public void deleteByProcessId(String processId) {
        // The process id is the single positional parameter of the named statement.
        accessManager.execute("LbpmPrivilegeLog.deleteByProcessId", new Object[] {processId});
    }

    public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
        // The setter name differs from the field it fills, so wiring by property name uses
        // processServiceManager.
        this.lbpmProcessServiceManager = processServiceManager;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }
}
