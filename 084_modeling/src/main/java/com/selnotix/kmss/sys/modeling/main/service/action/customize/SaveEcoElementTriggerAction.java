/*
 * Runs a configurable trigger action that builds organization records for the eco-organization
 * synchronization service and submits them through its saveEcoElement call. doExecute parses the
 * action's beanCfg JSON and picks a path by its method key: create one element, update one or more
 * existing elements, or the "415" path. That path adds a department and a post when none with
 * those names exist, then links a person to the post, all in one batch. Names, parents and posts
 * come either as literal strings or as "$" expressions evaluated against the current model. The
 * two findOrgObject overloads turn these into id/name references by querying the organization
 * element service, and service beans are fetched from Spring on each call.
 */
package com.selnotix.kmss.sys.modeling.main.service.action.customize;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.webservice.eco.ISysSynchroEcoWebService;
import com.selnotix.kmss.sys.organization.webservice.eco.SysSynchroEcoContext;
import com.selnotix.kmss.sys.organization.webservice.eco.SysSynchroEcoResult;
import com.selnotix.kmss.sys.organization.webservice.eco.org.SysEcoOrg;
import com.selnotix.kmss.sys.organization.webservice.eco.org.SysOrgObject;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveEcoElementTriggerAction extends CustomizeAbstractTriggerAction {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void doExecute(TriggerActionContext context) throws Exception {
        // The action config is fastjson, but beanCfg is stored as a string and re-parsed with
        // net.sf.json; every helper below reads this second object.
        JSONObject actionJson = context.getActionConfig().getActionJson();
        String beanCfgStr = actionJson.getString("beanCfg");
        net.sf.json.JSONObject cfg = net.sf.json.JSONObject.fromObject(beanCfgStr);
        // optString yields an empty string for a missing key, so an absent method reaches the
        // default branch and only logs a warning instead of failing the switch.
        String method = cfg.optString("method");
        switch (method) {
            case "create":
                // Create and update results are only logged on failure and never thrown, so the
                // trigger itself does not fail; the "415" path returns nothing and does its own
                // logging.
                logFailure(createNewEcoElement(context, cfg));
                break;
            case "update":
                logFailure(updateEcoElement(context, cfg));
                break;
            case "415":
                do415(context, cfg);
                break;
            default:
                logger.warn("参数有误 method:" + method);

        }
    }

    private void logFailure(SysSynchroEcoResult result) {
        // Return state 1 is the failure marker, the same value the validation branches below set;
        // comparing via Integer.equals avoids unboxing a null state.
        if (result != null && Integer.valueOf(1).equals(result.getReturnState())) {
            logger.error("保存生态组织失败:" + result.getMessage());
        }
    }

    /**
     * 新建生态组织
     *
     * @param context
     * @param cfg
     * @return
     * @throws Exception
     */
    public SysSynchroEcoResult createNewEcoElement(TriggerActionContext context,
                                                   net.sf.json.JSONObject cfg) throws Exception {
        SysSynchroEcoResult sysSynchroEcoResult = new SysSynchroEcoResult();
        String nameScript = cfg.optString("name");
        if (StringUtil.isNull(nameScript)) {
            sysSynchroEcoResult.setReturnState(1);
            sysSynchroEcoResult.setMessage("name为空");
            return sysSynchroEcoResult;
        }
        String orgName = null;
        // A "$" name is evaluated against the current model; a person yields its name, a String is
        // used as is, and any other result leaves orgName null.
        if (nameScript.startsWith("$")) {
            Object nameValue = ModelingFormulaUtil.getValueByExpression(context.getCurrentModel(), nameScript);
            if (nameValue instanceof SysOrgPerson) {
                orgName = ((SysOrgPerson) nameValue).getFdName();
            } else if (nameValue instanceof String) {
                orgName = nameValue.toString();
            }
        } else {
            orgName = nameScript;
        }

        // Resolves the parent from parentId if that key is present, otherwise from parentName; a
        // parent that cannot be resolved stops creation before any service call.
        SysOrgObject parent = findOrgObject(context, cfg);
        if (parent == null) {
            sysSynchroEcoResult.setReturnState(1);
            sysSynchroEcoResult.setMessage("父级为空");
            return sysSynchroEcoResult;
        }
        // The element type defaults to "dept" when the config has no type key.
        String type = cfg.optString("type", "dept");

        // 组装EcoOrg
        SysEcoOrg sysEcoOrg = new SysEcoOrg();
        sysEcoOrg.setType(type);
        sysEcoOrg.setName(orgName);
        sysEcoOrg.setParent(parent);

        SysSynchroEcoContext ecoContext = buildEcoContext(sysEcoOrg);

        // 保存生态组织
        ISysSynchroEcoWebService ecoService = (ISysSynchroEcoWebService) SpringBeanUtil.getBean("sysSynchroEcoWebService");
        // The service result is returned unchanged so doExecute can log a failure message.
        return ecoService.saveEcoElement(ecoContext);
    }

    /**
     * 修改生态组织：上级、类型、名称、登录名、手机号及岗位信息
     *
     * @param context
     * @param cfg
     * @return
     * @throws Exception
     */
    public SysSynchroEcoResult updateEcoElement(TriggerActionContext context,
                                                net.sf.json.JSONObject cfg) throws Exception {
        SysSynchroEcoResult sysSynchroEcoResult = new SysSynchroEcoResult();
        String primaryKeyScript = cfg.optString("primaryKey");
        // The key must be an expression; a literal, or a missing key (empty string), is rejected
        // with the same message as an unresolvable value.
        if (!primaryKeyScript.startsWith("$")) {
            sysSynchroEcoResult.setReturnState(1);
            sysSynchroEcoResult.setMessage("primaryKey有误");
            return sysSynchroEcoResult;
        }

        Object primaryKeyValue = ModelingFormulaUtil.getValueByExpression(context.getCurrentModel(), primaryKeyScript);
        if (primaryKeyValue == null) {
            sysSynchroEcoResult.setReturnState(1);
            sysSynchroEcoResult.setMessage("primaryKey有误");
            return sysSynchroEcoResult;
        }

        List<SysEcoOrg> orgs = new ArrayList<>();
        // 组装SysEcoOrg
        if (primaryKeyValue instanceof SysOrgElement) {
            SysOrgElement orgElement = (SysOrgElement) primaryKeyValue;
            SysEcoOrg sysEcoOrg = buildEcoOrg(orgElement, context, cfg);
            orgs.add(sysEcoOrg);
        } else if (primaryKeyValue instanceof List) {
            List<SysOrgElement> orgElementList = (List<SysOrgElement>) primaryKeyValue;
            for (SysOrgElement element : orgElementList) {
                SysEcoOrg sysEcoOrg = buildEcoOrg(element, context, cfg);
                orgs.add(sysEcoOrg);
            }
        } else {
            sysSynchroEcoResult.setReturnState(1);
            sysSynchroEcoResult.setMessage("primaryKey有误");
            return sysSynchroEcoResult;
        }

        // All built records go out in one context, so the whole update is a single service call.
        SysSynchroEcoContext ecoContext = new SysSynchroEcoContext();
        ecoContext.setOrgs(orgs);

        // 保存生态组织
        ISysSynchroEcoWebService ecoService = (ISysSynchroEcoWebService) SpringBeanUtil.getBean("sysSynchroEcoWebService");
        return ecoService.saveEcoElement(ecoContext);
    }

    /**
     * 按客户组织名和人员名创建部门、岗位，并将人员关联到该岗位
     *
     * @param context
     * @param cfg
     * @throws Exception
     */
    public void do415(TriggerActionContext context,
                      net.sf.json.JSONObject cfg) throws Exception {
        // Both names are resolved through getName; either being empty aborts before any lookup or
        // save.
        String clientOrgName = getName(context.getCurrentModel(), cfg.optString("depName"));
        String userOrgName = getName(context.getCurrentModel(), cfg.optString("userName"));
        if (StringUtil.isNull(clientOrgName) || StringUtil.isNull(userOrgName)) {
            logger.error("客户组织名为空");
            return;
        }

        // The new department's parent comes from the same parentId/parentName config used by
        // create.
        SysOrgObject clientOrgParent = findOrgObject(context, cfg);
        if (clientOrgParent == null) {
            logger.error("客户组织父级为空");
            return;
        }
        // 组装EcoOrg
        List<SysEcoOrg> orgs = new ArrayList<>();
        SysEcoOrg sysEcoOrg;
        SysSynchroEcoContext ecoContext = new SysSynchroEcoContext();

        ISysSynchroEcoWebService ecoService = (ISysSynchroEcoWebService) SpringBeanUtil.getBean("sysSynchroEcoWebService");

        // 查询远端部门是否存在 （以name查询）
        SysOrgObject clientOrgObj = findOrgObject(context.getCurrentModel(), clientOrgName, "name");
        // The id is generated before saving so the new post can reference the new department as
        // its parent inside the same batch.
        String clientOrgObjId = IDGenerator.generateID();

        if (clientOrgObj == null) {
            // 部门不存在
            sysEcoOrg = new SysEcoOrg();
            sysEcoOrg.setType("dept");
            sysEcoOrg.setName(clientOrgName);
            sysEcoOrg.setParent(clientOrgParent);
            sysEcoOrg.setId(clientOrgObjId);
            sysEcoOrg.setIsAvailable(true);
            orgs.add(sysEcoOrg);

            clientOrgObj = new SysOrgObject(clientOrgObjId, clientOrgName);
        }

        // The post is also matched by name, using the user name value; when missing it is created
        // under the department found or just built.
        SysOrgObject postOrgObj = findOrgObject(context.getCurrentModel(), userOrgName, "name");
        String postOrgId = IDGenerator.generateID();
        sysEcoOrg = new SysEcoOrg();
        if (postOrgObj == null) {
            sysEcoOrg.setType("post");
            sysEcoOrg.setName(userOrgName);
            sysEcoOrg.setParent(clientOrgObj);
            sysEcoOrg.setId(postOrgId);
            sysEcoOrg.setIsAvailable(true);
            orgs.add(sysEcoOrg);

            postOrgObj = new SysOrgObject(postOrgId, userOrgName);
        }

        // 人员
        Object user = ModelingFormulaUtil.getValueByExpression(context.getCurrentModel(), cfg.optString("userName"));
        SysOrgElement orgElement = null;
        if (user instanceof SysOrgElement) {
            orgElement = (SysOrgElement) user;
        } else if (user instanceof List) {
            orgElement = ((List<SysOrgElement>) user).get(0);
        }

        sysEcoOrg = new SysEcoOrg();
        // The person keeps its current parent; only its post list changes.
        SysOrgObject userParent = new SysOrgObject(orgElement.getFdParent().getFdId(), orgElement.getFdParent().getFdName());

        sysEcoOrg.setParent(userParent);
        sysEcoOrg.setId(orgElement.getFdId());
        sysEcoOrg.setType("person");
        sysEcoOrg.setName(orgElement.getFdName());
        List<SysOrgObject> postList = orgElement.getFdPosts();
        // The new post is appended to the person's existing posts, so earlier post assignments are
        // sent along with it.
        postList.add(postOrgObj);
        sysEcoOrg.setPosts(postList);
        sysEcoOrg.setIsAvailable(true);
        // The casts assume the userName expression resolves to a person.
        sysEcoOrg.setLoginName(((SysOrgPerson) orgElement).getFdLoginName());
        sysEcoOrg.setMobileNo(((SysOrgPerson) orgElement).getFdMobileNo());

        ecoContext = new SysSynchroEcoContext();
        // List order is department, then post, then person, so each newly created element is
        // placed before the one that references it.
        orgs.add(sysEcoOrg);
        ecoContext.setOrgs(orgs);
        // The service result is discarded here, so failures on this path are not logged.
        ecoService.saveEcoElement(ecoContext);
    }

    /**
     * 获取名称
     *
     * @param current
     * @param value
     * @return
     * @throws Exception
     */
    public String getName(ModelingAppModelMainBase current, String value) throws Exception {
        // Returns null when the expression yields null; a person yields its name and anything else
        // its toString form, e.g. a String "Sales" returns "Sales".
        Object clientOrgValue = ModelingFormulaUtil.getValueByExpression(current, value);
        if (clientOrgValue == null) {
            return null;
        }
        String clientOrgName = clientOrgValue.toString();
        if (clientOrgValue instanceof SysOrgPerson) {
            clientOrgName = ((SysOrgPerson) clientOrgValue).getFdName();
        }
        return clientOrgName;
    }

    /**
     * 组装EcoContext
     *
     * @param sysEcoOrg
     * @return
     */
    public SysSynchroEcoContext buildEcoContext(SysEcoOrg sysEcoOrg) {
        SysSynchroEcoContext context = new SysSynchroEcoContext();
        List<SysEcoOrg> orgs = new ArrayList<>();
        orgs.add(sysEcoOrg);
        context.setOrgs(orgs);
        return context;
    }

    /**
     * 组装ECO组织对象
     *
     * @param orgElement
     * @param context
     * @param cfg
     * @return
     * @throws Exception
     */
    public SysEcoOrg buildEcoOrg(SysOrgElement orgElement, TriggerActionContext context,
                                 net.sf.json.JSONObject cfg) throws Exception {
        // The parent is looked up again for every element, so a list update repeats the same query
        // per entry; an unresolved parent is simply not set.
        SysOrgObject parent = findOrgObject(context, cfg);
        SysEcoOrg sysEcoOrg = new SysEcoOrg();
        sysEcoOrg.setId(orgElement.getFdId());
        if (parent != null) {
            sysEcoOrg.setParent(parent);
        }
        String type = cfg.optString("type", "dept");
        sysEcoOrg.setType(type);
        sysEcoOrg.setName(orgElement.getFdName());

        // The person check below runs on the element returned by format, not on the one passed in,
        // while id and name were already taken from the original.
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
        orgElement = sysOrgCoreService.format(orgElement);

        if (orgElement instanceof SysOrgPerson) {
            sysEcoOrg.setLoginName(((SysOrgPerson) orgElement).getFdLoginName());
            sysEcoOrg.setMobileNo(((SysOrgPerson) orgElement).getFdMobileNo());
        }

        // 组装岗位信息
        if (cfg.containsKey("posts")) {
            JSONArray postList = cfg.getJSONArray("posts");
            List<SysOrgObject> postResultList = new ArrayList<>();
            SysOrgObject sysOrgObject = null;
            for (int i = 0; i < postList.size(); i++) {
                if (postList.getJSONObject(i).containsKey("id")) {
                    sysOrgObject = findOrgObject(context.getCurrentModel(), postList.getJSONObject(i).getString("id"), "id");
                    if (sysOrgObject != null) {
                        postResultList.add(sysOrgObject);
                    }
                } else if (!postList.getJSONObject(i).containsKey("id") && postList.getJSONObject(i).containsKey("name")) {
                    // 以name查询
                    sysOrgObject = findOrgObject(context.getCurrentModel(), postList.getJSONObject(i).getString("name"), "name");
                    if (sysOrgObject != null) {
                        postResultList.add(sysOrgObject);
                    }
                }
            }
            sysEcoOrg.setPosts(postResultList);
        }

        // Every built record is marked available regardless of the element's current state.
        sysEcoOrg.setIsAvailable(true);
        return sysEcoOrg;
    }

    /**
     * 查找组织对象
     *
     * @param context
     * @param cfg
     * @throws Exception
     */
    public SysOrgObject findOrgObject(TriggerActionContext context,
                                      net.sf.json.JSONObject cfg) throws Exception {
        // parentId wins whenever the key exists, even if its value is empty. For example,
        // {"parentId":"","parentName":"X"} gives an id lookup of "" that returns null, with no
        // fallback to the name.
        if (cfg.containsKey("parentId")) {
            return findOrgObject(context.getCurrentModel(), cfg.optString("parentId"), "id");
        } else {
            return findOrgObject(context.getCurrentModel(), cfg.optString("parentName"), "name");
        }

    }

    /**
     * 查找组织对象
     *
     * @param current
     * @param value
     * @param type
     */
    public SysOrgObject findOrgObject(ModelingAppModelMainBase current, String value,
                                      String type) throws Exception {
        // 1.1 没有查找值 直接返回
        if (StringUtil.isNull(value) || current == null) {
            return null;
        }

        SysOrgObject sysOrgObject = null;
        //1.2 取id值
        if (value.startsWith("$")) {
            // 表达式
            Object parentObj = ModelingFormulaUtil.getFieldExpressionValue(current, value, null);
            if (parentObj == null) {
                return null;
            }
            if (parentObj instanceof SysOrgElement) {
                sysOrgObject = new SysOrgObject();
                sysOrgObject.setId(((SysOrgElement) parentObj).getFdId());
                sysOrgObject.setName(((SysOrgElement) parentObj).getFdName());
                return sysOrgObject;
            } else if (parentObj instanceof List) {
                List list = (List) parentObj;
                // An empty expression result list means nothing to look up, so null is returned.
                if (list.isEmpty()) {
                    return null;
                }
                if (list.get(0) instanceof SysOrgElement) {
                    sysOrgObject = new SysOrgObject();
                    sysOrgObject.setId(((SysOrgElement) list.get(0)).getFdId());
                    sysOrgObject.setName(((SysOrgElement) list.get(0)).getFdName());
                    return sysOrgObject;
                } else {
                    value = list.get(0).toString();
                }
            } else {
                value = parentObj.toString();
            }
        }

        // 1.3 查询组织架构
        ISysOrgElementService elementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
        // 以name查找
        if ("name".equals(type)) {
            HQLInfo hqlInfo = new HQLInfo();
            // The name match excludes elements whose fdOrgType equals 8.
            hqlInfo.setWhereBlock("sysOrgElement.fdName = :name and sysOrgElement.fdOrgType != :orgType");
            hqlInfo.setParameter("name", value);
            hqlInfo.setParameter("orgType", Integer.valueOf(8));

            List<SysOrgElement> elementLists = elementService.findList(hqlInfo);
            // With several matches only the first in the returned list is used; no match leaves
            // the result null.
            if (!ArrayUtil.isEmpty(elementLists) && elementLists.size() > 0) {
                // 取第一个
                SysOrgElement element = elementLists.get(0);
                sysOrgObject = new SysOrgObject();
                sysOrgObject.setId(element.getFdId());
                sysOrgObject.setName(element.getFdName());
            }

        } else {
            // The value is treated as an element primary key; a miss returns null.
            SysOrgElement element = (SysOrgElement) elementService.findByPrimaryKey(value, SysOrgElement.class, true);
            if (element == null) {
                return null;
            }
            sysOrgObject = new SysOrgObject();
            sysOrgObject.setId(element.getFdId());
            sysOrgObject.setName(element.getFdName());
        }
        return sysOrgObject;
    }
}
