/*
 * Finds records of modeling_model_main whose draft workitem in lbpm_history_workitem was handled
 * by someone other than the record's creator, and turns the ids in those findings into display
 * names. CheckCreatorBeingModified runs a native SQL join over the given model ids and groups the
 * rows into a JSON object keyed by model id. It then passes that object to translateCheckResult,
 * which fills in creator, handler and model names through per-call caches kept by getName.
 * getDraftHandler applies the same creator-versus-draft-handler test to a single loaded record.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.util;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryWorkItemService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryFixCheckUtil {
    private static Logger logger = LoggerFactory.getLogger(HistoryFixCheckUtil.class);

    public static JSONObject CheckCreatorBeingModified(List<String> modelIds, boolean isAll) {
        Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
        String inModels = HQLUtil.buildLogicIN("m.fd_model_id", modelIds);
        // Only draft workitems are joined, and rows where the creator and handler ids are equal
        // are filtered out in SQL, so every returned row is a mismatch. A record with two such
        // workitems yields two rows, so its id appears twice in "ids".
        String sql = new StringBuilder("select m.fd_id,m.doc_subject,m.fd_model_id,m.doc_creator_id,l.fd_handler_id ")
                .append(" from modeling_model_main m,lbpm_history_workitem l where ")
                .append(inModels)
                .append(" and ")
                .append(" m.fd_id = l.fd_process_id and fd_activity_type = 'draftWorkitem' and m.doc_creator_id !=l.fd_handler_id").toString();
        JSONObject result = new JSONObject();
        JSONObject modelJson = new JSONObject();
        List<String> dataIds = new ArrayList<>();
        try {
            // Each row is an Object[] in select-list order: record id, subject, model id, creator
            // id, handler id.
            List list = session.createNativeQuery(sql).list();
            for (int i = 0; i < list.size(); i++) {
                Object[] item = (Object[]) list.get(i);
                String fdId = (String) item[0];
                String docSubject = (String) item[1];
                String fdModelId = (String) item[2];
                String creator = (String) item[3];
                String handler = (String) item[4];
                dataIds.add(fdId);
                JSONObject itemJson = new JSONObject();
                itemJson.put("fdId", fdId);
                itemJson.put("docSubject", docSubject);
                itemJson.put("fdModelId", fdModelId);
                itemJson.put("creator", creator);
                itemJson.put("handler", handler);
                // accumulate stores the first item for a model id as a plain object and turns the
                // value into a JSONArray on the second. For example, rows for models A, A, B give
                // {A:[x,y], B:z}, and translateCheckResult later wraps the lone z in an array.
                modelJson.accumulate(fdModelId, itemJson);
            }
        } catch (Exception e) {
            // Any query failure is rethrown unchecked, so callers never get a partial result.
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure. clear detaches every entity held by this Hibernate
            // session, so objects loaded earlier through the same session are no longer managed
            // after this call.
            session.flush();
            session.clear();
        }
        modelJson = translateCheckResult(modelJson);
        result.put("ids", dataIds);
        result.put("modelJson", modelJson);
        return result;
    }

    /**
     * Returns the handler of the record's first draftWorkitem history entry. It returns null when
     * there is no such entry, when the handler is not a person, or when the handler is the
     * record's creator, so a non-null result means someone else handled the draft.
     */
    public static SysOrgPerson getDraftHandler(ModelingAppModelMain modelMain) {
        ILbpmHistoryWorkItemService hws = (ILbpmHistoryWorkItemService) SpringBeanUtil.getBean("lbpmHistoryWorkItemService");
        List<LbpmHistoryWorkitem> lhws = hws.findByProcessIdAndActivityType(modelMain.getFdId(), "draftWorkitem");
        if (ArrayUtil.isEmpty(lhws)) {
            return null;
        }
        SysOrgElement handler = lhws.get(0).getFdHandler();
        // The handler may be a lazy Hibernate proxy whose class is a generated subclass.
        // Unwrapping it lets the instanceof SysOrgPerson check below see the real entity class.
        if (handler instanceof HibernateProxy) {
            handler = (SysOrgElement) ((HibernateProxy) handler).getHibernateLazyInitializer()
                    .getImplementation();
        }
        if (!(handler instanceof SysOrgPerson)) {
            return null;
        }
        if (Objects.equals(modelMain.getDocCreator().getFdId(), handler.getFdId())) {
            return null;
        }
        return (SysOrgPerson) handler;
    }

    /**
     * Rewrites modelJson in place and returns the same object, and null passes straight through.
     * Afterwards every value is a JSONArray of items that also carry creatorName, handlerName and
     * modelName.
     */
    public static JSONObject translateCheckResult(JSONObject modelJson) {
        if (modelJson == null) {
            return modelJson;
        }
        // Name caches shared by every item in this call, so each distinct user or model id is
        // looked up at most once.
        Map<String, String> userName = new HashMap<>();
        Map<String, String> modelName = new HashMap<>();
        for (Object key : modelJson.keySet()) {
            Object value = modelJson.get(key);
            JSONArray newVlaues = new JSONArray();
            if (value instanceof JSONArray) {
                JSONArray valueArray = (JSONArray) value;
                for (int i = 0; i < valueArray.size(); i++) {
                    JSONObject valueJson = translateCheckResultItem(userName, modelName, valueArray.getJSONObject(i));
                    newVlaues.add(i, valueJson);
                }
            } else {
                JSONObject valueJson = translateCheckResultItem(userName, modelName, (JSONObject) value);
                newVlaues.add(valueJson);
            }
            modelJson.put(key, newVlaues);
        }
        return modelJson;
    }

    private static JSONObject translateCheckResultItem(Map<String, String> userName, Map<String, String> modelName, JSONObject valueJson) {
        String creator = valueJson.getString("creator");
        String handler = valueJson.getString("handler");
        String fdModelId = valueJson.getString("fdModelId");
        valueJson.put("creatorName", getName(userName, creator, "org"));
        valueJson.put("handlerName", getName(userName, handler, "org"));
        valueJson.put("modelName", getName(modelName, fdModelId, "model"));
        return valueJson;
    }

    /**
     * Looks up a display name by id and caches it in the given map. Any exception during the
     * lookup is logged and the empty name is cached, so that id is not looked up again in the same
     * call. A type other than "model" or "org" also yields an empty name.
     */
    private static String getName(Map<String, String> map, String id, String type) {
        if (map.containsKey(id)) {
            return map.get(id);
        }
        String name = "";
        try {
            if ("model".equals(type)) {
                IBaseService service = (IBaseService) SpringBeanUtil.getBean("modelingAppModelService");
                ModelingAppModel modelingAppModel = (ModelingAppModel) service.findByPrimaryKey(id);
                name = modelingAppModel.getFdName();
            } else if ("org".equals(type)) {
                name = UserUtil.getUser(id).getFdName();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        map.put(id, name);
        return name;
    }
}
