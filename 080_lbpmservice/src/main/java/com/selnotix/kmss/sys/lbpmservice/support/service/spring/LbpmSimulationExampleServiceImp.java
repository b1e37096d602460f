/*
 * Saves, soft-deletes and looks up LbpmSimulationExample records. The JSON-facing methods each
 * return a JSONObject whose "type" starts as "ok" and is switched to "error" when an exception is
 * caught, so failures are logged rather than thrown. Deletion only sets fdDeleteFlag, and the list
 * and id-based queries built here add fdDeleteFlag=false so deleted rows drop out of them. Every
 * write and lookup first asks UserOperHelper whether operation logging is enabled for the action,
 * and records the affected records through UserOperContentHelper only when it is.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IListToJSONArray;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.ListToJSONArrayImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing IXMLDataBean is what requires getDataList. BaseServiceImp supplies the
 * findByPrimaryKey, findList and findPage calls used below.
 */
public class LbpmSimulationExampleServiceImp extends BaseServiceImp implements ILbpmSimulationExampleService, IXMLDataBean {

    /**
     * Created with the runtime class, so a subclass logs under its own name.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Set through its setter and read by queryExampleList. saveExample fetches its own
     * AccessManager from Spring instead.
     */
    private AccessManager accessManager;
    private ILbpmSimulationService lbpmSimulationService;
    private ILbpmSimulationPlanExampleService lbpmSimulationPlanExampleService;
    private ILbpmSimulationPlanService lbpmSimulationPlanService;

    public ILbpmSimulationPlanService getLbpmSimulationPlanService() {
        return lbpmSimulationPlanService;
    }

    public void setLbpmSimulationPlanService(ILbpmSimulationPlanService lbpmSimulationPlanService) {
        this.lbpmSimulationPlanService = lbpmSimulationPlanService;
    }

    public ILbpmSimulationPlanExampleService getLbpmSimulationPlanExampleService() {
        return lbpmSimulationPlanExampleService;
    }

    public void setLbpmSimulationPlanExampleService(ILbpmSimulationPlanExampleService lbpmSimulationPlanExampleService) {
        this.lbpmSimulationPlanExampleService = lbpmSimulationPlanExampleService;
    }


    public ILbpmSimulationService getLbpmSimulationService() {
        return lbpmSimulationService;
    }

    public void setLbpmSimulationService(ILbpmSimulationService lbpmSimulationService) {
        this.lbpmSimulationService = lbpmSimulationService;
    }

    public AccessManager getAccessManager() {
        return accessManager;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    @Override
    public JSONObject saveExample(HttpServletRequest request, JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        result.put("type", "ok");
        // This local, looked up by bean name, shadows the injected field for the rest of this
        // method.
        AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
        try {
            // json-lib copies matching JSON keys onto bean properties. Fields the client omits
            // keep the defaults of a new LbpmSimulationExample.
            LbpmSimulationExample model = (LbpmSimulationExample) JSONObject.toBean(jsonObject, LbpmSimulationExample.class);
            if (jsonObject.get("fdId") == null || "".equals(jsonObject.get("fdId"))) {
                // For new records the creator, id, creation time and a false delete flag are set
                // on the server and override anything sent in the JSON.
                model.setDocCreator(UserUtil.getUser());
                model.setFdId(IDGenerator.generateID());
                model.setFdCreatorId(UserUtil.getUser().getFdId());
                model.setFdCreateTime(DateUtil.getDateQueue());
                model.setFdDeleteFlag(false);
                if (UserOperHelper.allowLogOper("saveExample", LbpmSimulationExample.class.getName())) {
                    // For an add, the log entry is taken before the save. For an update it is
                    // taken after the update.
                    UserOperContentHelper.putAdd(model);
                }
                accessManager.save(model);
            } else {
                accessManager.update(model);
                if (UserOperHelper.allowLogOper("saveExample", LbpmSimulationExample.class.getName())) {
                    UserOperContentHelper.putUpdate(model);
                }
            }
            result.put("message", ResourceUtil.getString("lbpmFlowSimulation.save.pass", "sys-lbpmservice-support"));
        } catch (Exception e) {
            result.put("type", "error");
            result.put("message", ResourceUtil.getString("lbpmFlowSimulation.save.error", "sys-lbpmservice-support"));
            logger.error("", e);
        }
        return result;
    }

    @Override
    public JSONObject deleteExample(HttpServletRequest request, JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        result.put("type", "ok");
        try {
            int i = 0;
            // The raw Hibernate session is taken from the base DAO bean so an HQL bulk UPDATE can
            // be run directly.
            Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
            // getString fails when "fdIds" is absent, which lands in the catch and returns "error"
            // without a count.
            String[] strFdIds = jsonObject.getString("fdIds").split(",");
            boolean allowLogOper = UserOperHelper.allowLogOper("deleteExample",
                    LbpmSimulationExample.class.getName());
            // soft delete: only the delete flag is set
            String strHql = "UPDATE LbpmSimulationExample lse SET lse.fdDeleteFlag=:fdDeleteFlag WHERE lse.fdId=:fdId";
            for (String strFdId : strFdIds) {
                // Each id is logged before its update runs, even if that update matches no row.
                if (allowLogOper) {
                    UserOperContentHelper.putDelete(strFdId, "",
                            LbpmSimulationExample.class.getName());
                }
                // A fresh query is built for every id. Duplicate ids each run their own update and
                // are each logged.
                Query query = session.createQuery(strHql);
                query.setParameter("fdDeleteFlag", true);
                query.setParameter("fdId", strFdId);
                i += query.executeUpdate();
            }
            result.put("count", i);
        } catch (Exception e) {
            result.put("type", "error");
            result.put("message", ResourceUtil.getString("lbpmFlowSimulation.delete.error", "sys-lbpmservice-support"));
            logger.error("", e);
        }
        return result;
    }

    @Override
    public JSONObject queryExample(HttpServletRequest request, JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        result.put("type", "ok");
        try {
            // A missing or unreadable record ends in the catch, so the result has type "error"
            // and, unlike save and delete, no "message".
            LbpmSimulationExample model = (LbpmSimulationExample) findByPrimaryKey(jsonObject.getString("fdId"), LbpmSimulationExample.class, true);
            result.put("data", model.toJson());
        } catch (Exception e) {
            result.put("type", "error");
            logger.error("", e);
        }
        return result;
    }

    @Override
    public JSONObject queryExampleList(HttpServletRequest request, JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        result.put("type", "ok");
        try {
            // getString fails when "modelId" is absent, which gives an "error" result.
            String modelId = jsonObject.getString("modelId");
            // The positional parameters follow the order of the question marks: the delete flag
            // first, then the model id. Rows come newest first.
            List<LbpmSimulationExample> lbpmSimulationExamples = this.accessManager.find(" FROM LbpmSimulationExample a WHERE a.fdDeleteFlag=? AND a.fdModelId=? ORDER BY a.fdCreateTime DESC", new Object[]{
                    false, modelId});
            if (UserOperHelper.allowLogOper("Action_FindAll", LbpmSimulationExample.class.getName())) {
                for (LbpmSimulationExample model : lbpmSimulationExamples) {
                    UserOperContentHelper.putFind(model.getFdId(), model.getFdTitle(),
                            LbpmSimulationExample.class.getName());
                }
            }
            JSONArray jsonArray = new JSONArray();
            for (LbpmSimulationExample lbpmSimulationExample : lbpmSimulationExamples) {
                jsonArray.add(lbpmSimulationExample.toJson());
            }
            result.put("data", jsonArray);
        } catch (Exception e) {
            result.put("type", "error");
            logger.error("", e);
        }
        return result;
    }

    @Override
    public List<LbpmSimulationExample> findExampleByIds(List<String> ids) {
        List<LbpmSimulationExample> lbpmSimulationExamples = null;
        HQLInfo hqlInfo = new HQLInfo();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" lbpmSimulationExample.fdId in (:fdId) ");
            sb.append(" and lbpmSimulationExample.fdDeleteFlag=:fdDeleteFlag ");
            hqlInfo.setWhereBlock(sb.toString());
            hqlInfo.setParameter("fdId", ids);
            hqlInfo.setParameter("fdDeleteFlag", false);
            lbpmSimulationExamples = this.findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return lbpmSimulationExamples;
    }

    @Override
    public String getModelUrl(LbpmSimulationExample lbpmSimulationExample) {
        SysDictModel model = SysDataDict.getInstance().getModel(lbpmSimulationExample.getFdTemplateModelName());
        String url = null;
        url = model.getUrl();
        StringBuffer sb = new StringBuffer();
        sb.append(url.substring(0, url.indexOf("?") + 1));
        sb.append("method=edit");
        sb.append("&fdId=").append(lbpmSimulationExample.getFdModelId());
        return sb.toString();
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List result = new ArrayList();
        String modelId = requestInfo.getRequest().getParameter("modelIds");
        HQLInfo hqlInfo = new HQLInfo();
        try {
            if (StringUtil.isNotNull(modelId)) {
                String[] modelIds = modelId.split(";");
                StringBuffer sb = new StringBuffer();
                sb.append(" lbpmSimulationExample.fdModelId in (:fdModelId) ");
                sb.append(" and lbpmSimulationExample.fdDeleteFlag=:fdDeleteFlag ");
                hqlInfo.setWhereBlock(sb.toString());
                hqlInfo.setParameter("fdModelId", ArrayUtil.convertArrayToList(modelIds));
                hqlInfo.setParameter("fdDeleteFlag", false);
                List<LbpmSimulationExample> modelList = this.findList(hqlInfo);
                if (modelList != null && modelList.size() > 0) {
                    for (LbpmSimulationExample model : modelList) {
                        Map dataRow = new HashMap();
                        dataRow.put("id", model.getFdId());
                        dataRow.put("name", model.getFdTitle());
                        result.add(dataRow);
                    }
                }
            }
        } catch (Exception e) {
            // Unlike the other lookups, this one logs the failure and rethrows it to the caller.
            logger.error("", e);
            throw e;
        }
        return result;
    }

    @Override
    public JSONArray findExampleByIds(String ids) {
        JSONArray jsonArray = new JSONArray();
        try {
            List<String> listIds = ArrayUtil.convertArrayToList(ids.split(";"));
            List<LbpmSimulationExample> models = findExampleByIds(listIds);
            if (UserOperHelper.allowLogOper("Action_FindAll", LbpmSimulationExample.class.getName())) {
                for (LbpmSimulationExample model : models) {
                    UserOperContentHelper.putFind(model.getFdId(), model.getFdTitle(),
                            LbpmSimulationExample.class.getName());
                }
            }
            IListToJSONArray listToJSONArray = new ListToJSONArrayImp();
            // The empty initial array is replaced only after lookup, logging and conversion have
            // all succeeded.
            jsonArray = listToJSONArray.convertListToJSONArray(models);
        } catch (Exception e) {
            logger.error("", e);
        }
        return jsonArray;
    }

    @Override
    public JSONArray findExampleByPlanId(String planId) {
        JSONArray jsonArray = new JSONArray();
        try {
            LbpmSimulationPlan lbpmSimulationPlan = (LbpmSimulationPlan) lbpmSimulationPlanService.findByPrimaryKey(planId);
            List<LbpmSimulationExample> models = lbpmSimulationPlanExampleService.getExampleByPlan(lbpmSimulationPlan);
            if (UserOperHelper.allowLogOper("Action_FindAll", LbpmSimulationExample.class.getName())) {
                for (LbpmSimulationExample model : models) {
                    UserOperContentHelper.putFind(model.getFdId(), model.getFdTitle(),
                            LbpmSimulationExample.class.getName());
                }
            }
            IListToJSONArray listToJSONArray = new ListToJSONArrayImp();
            jsonArray = listToJSONArray.convertListToJSONArray(models);
        } catch (Exception e) {
            logger.error("", e);
        }
        return jsonArray;
    }

    /**
     * Appends one " and lbpmSimulationExample.<key>" clause per map entry, using each key as both
     * the property name and the named parameter. fdTitle gets a like clause and every other key
     * gets equality. It must be given the same map as setParameter so each placeholder gets a
     * value.
     */
    private void setHqlParameter(StringBuffer sb, Map<String, Object> parameter) {
        Iterator<Map.Entry<String, Object>> iterator = parameter.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            if ("fdTitle".equals(key)) {
                sb.append(" and lbpmSimulationExample.")
                        .append(key)
                        .append(" like :")
                        .append(key);
            } else {
                sb.append(" and lbpmSimulationExample.")
                        .append(key)
                        .append("=:")
                        .append(key);
            }
        }
    }

    private void setParameter(HQLInfo hqlInfo, Map<String, Object> parameter) {
        Iterator<Map.Entry<String, Object>> iterator = parameter.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if ("fdTitle".equals(key)) {
                // Wraps the title in percent signs so the like clause matches it anywhere in the
                // field. For example, "plan" is bound as "%plan%".
                hqlInfo.setParameter(key, new StringBuilder().append("%").append(value).append("%").toString());
            } else {
                hqlInfo.setParameter(key, value);
            }
        }
    }


    @Override
    public Page findList(HQLInfo hqlInfo, Map<String, Object> hqlParameter) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" lbpmSimulationExample.fdDeleteFlag=:fdDeleteFlag ");
            setHqlParameter(sb, hqlParameter);
            hqlInfo.setWhereBlock(sb.toString());
            hqlInfo.setParameter("fdDeleteFlag", false);
            setParameter(hqlInfo, hqlParameter);
            return this.findPage(hqlInfo);
        } catch (Exception e) {
            // Errors are logged and turned into a null page, so callers must check for null.
            logger.error("", e);
            return null;
        }
    }
}
