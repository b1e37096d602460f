/*
 * Builds and looks up the permission roles of the modeling module. Each createAuthRole4* method
 * turns a SysModelingOperation into a new SysModelingAuthRole. Its alias embeds the model or
 * operation id, and its fdAuthConfig holds a JSON string of request and validator settings.
 * createAuthRole and getAuthRoleConfig pick a builder by a numeric operation type.
 * getSysModelingAuthRole works the other way: it loads a model's roles through the role service
 * and selects one by method name or operation id, while CheckRole and isBusinessAdmin test the
 * current user against role aliases. getBizAuthIds evaluates field expressions or rule scripts
 * against a record to collect ids, trying a data-dictionary lookup before the process rule engine.
 */
package com.selnotix.kmss.sys.modeling.auth.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 与建模权限关联的工具类
 * 
 */
public abstract class SysModelingAuthUtils {
    
    /**
     * Used only in getFieldExpressionValue, where exceptions from the metadata parser are logged
     * instead of rethrown.
     */
    private static Logger logger = LoggerFactory.getLogger(SysModelingAuthUtils.class);

    /**
     * 将集合sysAuthRoles中有所属模型的权限合并到已有的权限集合列表list中
     * 
     * @param sysAuthRoles
     * @param list
     */
    public static void mergeAppRolesIntoList(
            List<SysModelingAuthRole> sysAuthRoles, List<SysModelingAuthRole> list) {
        // Null for either list makes the call a no-op rather than an error. Otherwise sysAuthRoles
        // is scanned in order and list is appended to in place, so list keeps its existing order
        // and new roles go at the end.
        if (sysAuthRoles == null || list == null) {
            return;
        }
        for (int i = 0; i < sysAuthRoles.size(); i++) {
            SysModelingAuthRole sysAuthRole = sysAuthRoles.get(i);
            // Roles with no owning model are skipped, so only model-bound roles ever reach list.
            if (sysAuthRole.getFdModelingAppModel() == null) {
                continue;
            }
            // 将不存在于列表中的权限添加到列表中
            if (!list.contains(sysAuthRole)) {
                // contains relies on SysModelingAuthRole's equals, so duplicates are judged by
                // that class's equality. A role that appears twice in sysAuthRoles is added once,
                // because the second pass finds the first copy.
                list.add(sysAuthRole);
            }
        }
    }

    /**
     * 移除集合roles中，不存在于集合list中的权限
     * 
     * @param roles
     * @param list
     */
    public static void removeRolesNotInList(
            List<SysModelingAuthRole> roles, List<SysModelingAuthRole> list) {
        // Leaves roles as its intersection with list, keeping the original order. Null for either
        // argument does nothing, and an empty list empties roles completely.
        if (roles == null || list == null) {
            return;
        }
        // Candidates are gathered first and removed afterwards, because removing from roles inside
        // the index loop would shift later elements down and skip them.
        List<SysModelingAuthRole> tmp = new ArrayList<SysModelingAuthRole>();
        for (int i = 0; i < roles.size(); i++) {
            SysModelingAuthRole sysAuthRole = roles.get(i);
            if (!list.contains(sysAuthRole)) {
                tmp.add(sysAuthRole);
            }
        }
        if (!tmp.isEmpty()) {
            // removeAll drops every element equal to one in tmp, so repeated copies of a removed
            // role all go.
            roles.removeAll(tmp);
        }
    }

    /**
     * 将集合中的Role解析为  ModuleId_ModuleName ==>  (RoleId ==> RoleInfo) 的结构
     * @param sysAuthRoles
     * @return
     */
    public static Map<String, Map<String, Map<String, String>>> mergeAppRolesToMap(
            List<SysModelingAuthRole> sysAuthRoles){
        // LinkedHashMap keeps models and roles in the order they first appear in the input.
        // Example: role r1 named Edit on model m1 named Leave yields {"m1_Leave": {"r1": {id: r1,
        // name: Edit, desc: ...}}}, and a second role on m1 lands under the same key. Null or
        // empty input gives an empty map, never null.
        Map<String, Map<String, Map<String, String>>> authMap = new LinkedHashMap<String, Map<String, Map<String, String>>>();
        if(CollectionUtils.isEmpty(sysAuthRoles)){
            return authMap;
        }else{
            for(SysModelingAuthRole sysAuthRole:sysAuthRoles){
                if(sysAuthRole.getFdModelingAppModel()==null){
                    continue;
                }
                String key = sysAuthRole.getFdModelingAppModel().getFdId()
                        + "_" + sysAuthRole.getFdModelingAppModel().getFdName();
                Map<String,Map<String,String>> moduleAuths = authMap.get(key);
                Map<String,String> oneAuthMap = new HashMap<String, String>();
                // Each role is flattened into three string entries, id, name and desc, rather than
                // keeping the entity itself.
                oneAuthMap.put("id", sysAuthRole.getFdId());
                oneAuthMap.put("name", sysAuthRole.getFdName());
                oneAuthMap.put("desc", sysAuthRole.getFdDescription());
                if (moduleAuths == null) {
                    moduleAuths = new LinkedHashMap<String, Map<String, String>>();
                }
                // A later role with the same fdId under the same model key replaces the earlier
                // entry.
                moduleAuths.put(sysAuthRole.getFdId(), oneAuthMap);
                // Putting moduleAuths back on every pass is what stores a newly created inner map;
                // for an existing key it re-puts the same object.
                authMap.put(key, moduleAuths);
            }
        }
        return authMap;
    }

    /**
     * Fills two placeholders in str: REP_APP_MODEL_ID becomes the id of the operation's model and
     * REP_OPR_ID becomes the operation id. Example: with model id m1,
     * "fdAppModelId=REP_APP_MODEL_ID&method=view" becomes "fdAppModelId=m1&method=view".
     * replaceAll reads its second argument as a regex replacement string, and a null id throws, so
     * both ids must be set. Only the query values below pass through here; authUrl strings are
     * stored with their placeholders as written.
     */
    public static String replaceString(SysModelingOperation operation, String str) {
        str = str.replaceAll("REP_APP_MODEL_ID", operation.getModelMain().getFdId());
        str = str.replaceAll("REP_OPR_ID", operation.getFdId());
        return str;
    }

    /**
     * Maps a numeric type to a builder: 0 Add, 2 View, 3 Edit, 5 Delete, 6 BatchDelete, 7 Export,
     * 8 Print, 9 Import, 10 BatchPrint, 11 PoFile, 12 Sediment, 13 Circulation, 14 CopyFlowDoc.
     * Any other value, such as 1 or 4, matches no case and returns null, so callers must check the
     * result.
     */
    public static SysModelingAuthRole createAuthRole(SysModelingOperation operation, int type) {
        SysModelingAuthRole role = null;
        switch (type) {
          case 0:
              role = createAuthRole4Add(operation);
              break;
          case 13:
              role = createAuthRole4Circulation(operation);
              break;
          case 2:
             role = createAuthRole4View(operation);
             break;
          case 3:
              role = createAuthRole4Edit(operation);
              break;
          case 5:
              role = createAuthRole4Delete(operation);
              break;
          case 6:
              role = createAuthRole4BatchDelete(operation);
              break;
          case 9:
              role = createAuthRole4Import(operation);
              break;
          
          case 7:
              role = createAuthRole4Export(operation);
              break;
          case 10:
              role = createAuthRole4BatchPrint(operation);
              break;
          case 8:
              role = createAuthRole4Print(operation);
              break; 
          case 11:
              role = createAuthRole4PoFile(operation);
              break;  
          case 12:
              role = createAuthRole4Sediment(operation);
              break;   
          case 14:
              role = createAuthRole4CopyFlowDoc(operation);
              break;   
        }
        return role;
    }

    /**
     * Rebuilds only the JSON config of an existing role, and only for type 2 (view) and type 5
     * (delete). Every other type returns null. The role is read only for its alias, so the alias
     * must already be set.
     */
    public static JSONObject getAuthRoleConfig(SysModelingOperation operation, SysModelingAuthRole role, int type) {
        JSONObject config = null;
        switch (type) {
          case 2:
              config = getAuthRoleConfig4View(operation, role);
              break;
          case 5:
              config = getAuthRoleConfig4Delete(operation, role);
              break;
        }
        return config;
    }

    /**
     * Built-in operation roles use fdType "0", while the extension roles further down use "1". The
     * alias appends the model id to a fixed prefix, so each model gets its own add role, and
     * fdAppAlias keeps the shared prefix. Example: model id m1 gives the alias
     * ROLE_SYS_MODELING_CREATE_m1.
     */
    public static SysModelingAuthRole createAuthRole4Add(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "新建");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "新建");
        role.setFdAlias("ROLE_SYS_MODELING_CREATE_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_CREATE");
        role.setFdOprName("新建");
        // fdOprCode lists the request methods this role covers, separated by "|".
        // getSysModelingAuthRole compares a method with each part, so both add and save resolve to
        // this role.
        role.setFdOprCode("add|save");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        // The config is built only after setFdAlias, because getAuthRoleConfig4Add copies the
        // alias into its role and validator entries; building it earlier would leave the alias
        // out.
        JSONObject config = getAuthRoleConfig4Add(operation, role);
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * Produces the JSON stored in fdAuthConfig. Each key is accumulated once, so every value stays
     * a plain string; accumulating a key twice would turn its value into an array. The flow flag
     * picks the controller: flow-enabled models use modelingAppModelMain and others use
     * modelingAppSimpleMain. requestParam names the matching model class and takes the record id
     * from fdId.
     */
    public static JSONObject getAuthRoleConfig4Add(SysModelingOperation operation, SysModelingAuthRole role) {
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=add|save"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=add&fdAppModelId=REP_APP_MODEL_ID");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=add&fdAppModelId=REP_APP_MODEL_ID");
        }
        // The validator expression joins a role check on this role's alias to a creator field
        // check on fdReviewId with the "|" separator.
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|modelingAuthFieldValidator(type=creator,recid=fdReviewId)");
        return config;
    }

    /**
     * Has the same shape as the add role, but the config is built inline. It also records hasFlow
     * as the string "true" or "false", matching the flag that chose the controller.
     */
    public static SysModelingAuthRole createAuthRole4Edit(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "编辑");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "编辑");
        role.setFdAlias("ROLE_SYS_MODELING_EDITOR_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_EDITOR");
        role.setFdOprName("编辑");
        // Both edit and update requests resolve to this role through matchOprCode.
        role.setFdOprCode("edit|update");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=edit|update"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=edit&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=edit&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        // The validator lists three checks: the role alias, the SYS_EDITOR field check and
        // sysModelingAuthValidator.
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|authFieldValidator(type=SYS_EDITOR)|sysModelingAuthValidator()");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * The view role's query has no placeholder, so replaceString leaves "method=view" unchanged,
     * and the query carries no model id.
     */
    public static SysModelingAuthRole createAuthRole4View(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "查看");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "查看");
        role.setFdAlias("ROLE_SYS_MODELING_READER_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_READER");
        role.setFdOprName("查看");
        role.setFdOprCode("view");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        // getAuthRoleConfig4View is also used by getAuthRoleConfig for type 2, so a change there
        // affects both new roles and rebuilt configs.
        JSONObject config = getAuthRoleConfig4View(operation, role);
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    public static JSONObject getAuthRoleConfig4View(SysModelingOperation operation, SysModelingAuthRole role) {
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "method=view"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=view");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=view");
            config.accumulate("hasFlow", "false");
        }
        // Unlike most builders, this validator does not include roleValidator with the role's
        // alias. It lists only the SYS_READER field check and sysModelingAuthValidator.
        config.accumulate("validator", "authFieldValidator(type=SYS_READER)|sysModelingAuthValidator()");
        return config;
    }
    
    /**
     * Covers printSubsideDoc requests under the alias prefix ROLE_SYS_MODELING_SEDIMENT_ plus the
     * model id. The config uses the same flow-based branch and hasFlow flag as the edit role.
     */
    public static SysModelingAuthRole createAuthRole4Sediment(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "沉淀");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "沉淀");
        role.setFdAlias("ROLE_SYS_MODELING_SEDIMENT_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_SEDIMENT");
        role.setFdOprName("沉淀");
        role.setFdOprCode("printSubsideDoc");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=printSubsideDoc"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=printSubsideDoc&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=printSubsideDoc&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        // The validator lists the role alias check and sysModelingAuthValidator only, with no
        // field check.
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|sysModelingAuthValidator()");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }
    
    /**
     * Covers printFileDoc requests. Its alias prefix ROLE_SYS_MODELING_POFIE_ must be matched
     * exactly by anything that checks this role by alias.
     */
    public static SysModelingAuthRole createAuthRole4PoFile(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "归档");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "归档");
        role.setFdAlias("ROLE_SYS_MODELING_POFIE_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_POFIE");
        role.setFdOprName("归档");
        role.setFdOprCode("printFileDoc");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=printFileDoc"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=printFileDoc&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=printFileDoc&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|sysModelingAuthValidator()");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }
    
    /**
     * Covers circulation requests, built the same way as the Sediment and PoFile roles but with
     * the alias prefix ROLE_SYS_MODELING_CIRCULATION_.
     */
    public static SysModelingAuthRole createAuthRole4Circulation(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "传阅");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "传阅");
        role.setFdAlias("ROLE_SYS_MODELING_CIRCULATION_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_CIRCULATION");
        role.setFdOprName("传阅");
        role.setFdOprCode("circulation");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=circulation"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=circulation&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=circulation&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|sysModelingAuthValidator()");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }
    
    /**
     * Covers copyFlowDoc requests. The config comes from getAuthRoleConfig4CopyFlowDoc, which
     * reads the alias set just above.
     */
    public static SysModelingAuthRole createAuthRole4CopyFlowDoc(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "复制流程");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "复制流程");
        role.setFdAlias("ROLE_SYS_MODELING_COPYFLOWDOC_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_COPYFLOWDOC");
        role.setFdOprName("复制流程");
        role.setFdOprCode("copyFlowDoc");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = getAuthRoleConfig4CopyFlowDoc(operation, role);
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * Unlike the other configs, requestParam takes the record id from fdReviewId rather than fdId.
     * The validator never references this role's alias: it joins modelingFlowTemplateValidator
     * with "&" to a bracketed group of modelingCopyFlowMainValidator and a creator check on fdId.
     */
    public static JSONObject getAuthRoleConfig4CopyFlowDoc(SysModelingOperation operation, SysModelingAuthRole role) {
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=copyFlowDoc"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdReviewId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=copyFlowDoc&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdReviewId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=copyFlowDoc&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        config.accumulate("validator", "modelingFlowTemplateValidator()&[modelingCopyFlowMainValidator()|authFieldValidator(type=creator,recid=fdId)]");
        return config;
    }
    
    /**
     * Covers requests whose method is exactly print.
     */
    public static SysModelingAuthRole createAuthRole4Print(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "打印");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "打印");
        role.setFdAlias("ROLE_SYS_MODELING_PRINT_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_PRINT");
        role.setFdOprName("打印");
        role.setFdOprCode("print");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=print"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=print&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=print&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        // The brackets group the role check and sysModelingAuthValidator, and "&" joins that group
        // to the mechanism validator with mechanismId print.
        config.accumulate("validator", "[roleValidator(role=" + role.getFdAlias() + ")|sysModelingAuthValidator()]&sysModelingAuthMechanismValidator(mechanismId=print)");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }
    
    /**
     * Covers printBatch requests. Its validator checks the role alias and nothing else.
     */
    public static SysModelingAuthRole createAuthRole4BatchPrint(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "批量打印");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "批量打印");
        role.setFdAlias("ROLE_SYS_MODELING_PRINT_BATCH_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_PRINT_BATCH");
        role.setFdOprName("批量打印");
        role.setFdOprCode("printBatch");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=printBatch"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=printBatch&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=printBatch&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }
    
    
    
    /**
     * Import does not branch on the flow flag. Requests go to modelingImportConfig, requestParam
     * names ModelingImportConfig, and the config has no hasFlow key. The validator joins the role
     * check with "&" to the mechanism validator for import.
     */
    public static SysModelingAuthRole createAuthRole4Import(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "导入");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "导入");
        role.setFdAlias("ROLE_SYS_MODELING_IMPORT_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_IMPORT");
        role.setFdOprName("导入");
        role.setFdOprCode("importDoc");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=importDoc"));
        config.accumulate("requestPath", "modelingImportConfig*");
        config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig");
        config.accumulate("authUrl", "/sys/modeling/main/modelingImportConfig.do?method=importDoc&fdAppModelId=REP_APP_MODEL_ID");
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")&sysModelingAuthMechanismValidator(mechanismId=import)");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * Covers delete requests. The config comes from getAuthRoleConfig4Delete, which
     * getAuthRoleConfig also uses for type 5.
     */
    public static SysModelingAuthRole createAuthRole4Delete(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "删除");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "删除");
        role.setFdAlias("ROLE_SYS_MODELING_DELETE_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_DELETE");
        role.setFdOprName("删除");
        role.setFdOprCode("delete");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = getAuthRoleConfig4Delete(operation, role);
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * Unlike the other builders, this one sets the validator inside each branch, because the
     * validator differs by flow flag.
     */
    public static JSONObject getAuthRoleConfig4Delete(SysModelingOperation operation, SysModelingAuthRole role) {
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=delete"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=delete&fdAppModelId=REP_APP_MODEL_ID");
            // For flow-enabled models the validator lists sysModelingAuthValidator, the role
            // check, and a docStatus value check against 10 joined with "&" to a creator check.
            config.accumulate("validator", "sysModelingAuthValidator()|roleValidator(role=" + role.getFdAlias() + ")|fieldValueValidator(fieldproperty=docStatus,value=10)&authFieldValidator(type=creator)");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=delete&fdAppModelId=REP_APP_MODEL_ID");
            // For simple models the validator lists the role check, a plain creator check and
            // sysModelingAuthValidator, with no docStatus condition.
            config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|authFieldValidator(type=creator)|sysModelingAuthValidator()");
            config.accumulate("hasFlow", "false");
        }
        return config;
    }

    /**
     * Covers only the deleteall method. The config sets requestPath, authUrl and hasFlow by flow
     * flag but has no requestParam key, and its validator checks the role alias alone.
     */
    public static SysModelingAuthRole createAuthRole4BatchDelete(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "批量删除");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "批量删除");
        role.setFdAlias("ROLE_SYS_MODELING_BATCH_DELETE_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_BATCH_DELETE");
        role.setFdOprName("批量删除");
        role.setFdOprCode("deleteall");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=deleteall"));
        if (operation.getModelMain().getFdEnableFlow()) {
            config.accumulate("requestPath", "modelingAppModelMain*");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppModelMain.do?method=deleteall&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "true");
        } else {
            config.accumulate("requestPath", "modelingAppSimpleMain*");
            config.accumulate("authUrl", "/sys/modeling/main/modelingAppSimpleMain.do?method=deleteall&fdAppModelId=REP_APP_MODEL_ID");
            config.accumulate("hasFlow", "false");
        }
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * Export requests go to the listview controller whatever the flow flag. That is why there is
     * no branch, no requestParam and no hasFlow, and exportResult is the only method matched.
     */
    public static SysModelingAuthRole createAuthRole4Export(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("0");
        role.setFdName(operation.getModelMain().getFdName() + "_" + "导出");
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + "导出");
        role.setFdAlias("ROLE_SYS_MODELING_EXPORT_" + operation.getModelMain().getFdId());
        role.setFdAppAlias("ROLE_SYS_MODELING_EXPORT");
        role.setFdOprName("导出");
        role.setFdOprCode("exportResult");
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdAppModelId=REP_APP_MODEL_ID&method=exportResult"));
        config.accumulate("requestPath", "listview*");
        config.accumulate("authUrl", "/sys/modeling/main/listview.do?method=exportResult&fdAppModelId=REP_APP_MODEL_ID");
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    public static SysModelingAuthRole createAuthRole4Extend(SysModelingOperation operation, String type) {
        // The string "2" selects createAuthRole4Extend. Any other value, null included, selects
        // createAuthRole4ExtendView, and putting the literal first keeps a null type from
        // throwing.
        return "2".equals(type) ? createAuthRole4Extend(operation) : createAuthRole4ExtendView(operation);
    }

    /**
     * Extension roles have fdType "1" and belong to one operation. Name and description join the
     * model name and the operation name, and alias and fdAppAlias are both ROLE_SYS_MODELING_ plus
     * the operation id, e.g. ROLE_SYS_MODELING_o9 for operation o9. No fdOprCode is set, so
     * getSysModelingAuthRole can find these roles only through its doOperation branch, by
     * operation id or fdDefType.
     */
    public static SysModelingAuthRole createAuthRole4Extend(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("1");
        role.setFdName(operation.getModelMain().getFdName() + "_" + operation.getFdName());
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + operation.getFdName());
        String alias = "ROLE_SYS_MODELING_" + operation.getFdId();
        role.setFdAlias(alias);
        role.setFdAppAlias(alias);
        role.setFdOprName(operation.getFdName());
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        // The query uses REP_OPR_ID, so replaceString substitutes the operation id here, giving
        // for example fdOprId=o9&method=doOperation.
        config.accumulate("query", replaceString(operation, "fdOprId=REP_OPR_ID&method=doOperation"));
        // requestParam and hasFlow are added only when fdViewLocation is "1". For any other
        // location the config names no record model.
        if ("1".equals(operation.getFdViewLocation())) {
            if (operation.getModelMain().getFdEnableFlow()) {
                config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
                config.accumulate("hasFlow", "true");
            } else {
                config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
                config.accumulate("hasFlow", "false");
            }
        }
        config.accumulate("requestPath", "sysModelingOperation*");
        config.accumulate("authUrl", "/sys/modeling/main/sysModelingOperation.do?method=doOperation&fdOprId=REP_OPR_ID");
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|sysModelingAuthValidator()");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * Builds the role for every extension type other than "2", using the same alias scheme. The
     * two variants for one operation therefore share the alias ROLE_SYS_MODELING_ plus the
     * operation id.
     */
    public static SysModelingAuthRole createAuthRole4ExtendView(SysModelingOperation operation) {
        SysModelingAuthRole role = new SysModelingAuthRole();
        role.setFdType("1");
        role.setFdName(operation.getModelMain().getFdName() + "_" + operation.getFdName());
        role.setFdDescription(operation.getModelMain().getFdName() + "_" + operation.getFdName());
        String alias = "ROLE_SYS_MODELING_" + operation.getFdId();
        role.setFdAlias(alias);
        role.setFdAppAlias(alias);
        role.setFdOprName(operation.getFdName());
        role.setFdModelingAppModel(operation.getModelMain());
        role.setFdCreator(UserUtil.getUser());
        role.setDocCreateTime(new Date());
        JSONObject config = new JSONObject();
        config.accumulate("role", role.getFdAlias());
        config.accumulate("query", replaceString(operation, "fdOprId=REP_OPR_ID&method=doOperation"));
        if ("1".equals(operation.getFdViewLocation())) {
            if (operation.getModelMain().getFdEnableFlow()) {
                config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
                config.accumulate("hasFlow", "true");
            } else {
                config.accumulate("requestParam", "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
                config.accumulate("hasFlow", "false");
            }
        }
        config.accumulate("requestPath", "sysModelingOperation*");
        config.accumulate("authUrl", "/sys/modeling/main/sysModelingOperation.do?method=doOperation&fdOprId=REP_OPR_ID");
        config.accumulate("validator", "roleValidator(role=" + role.getFdAlias() + ")|sysModelingAuthValidator()");
        role.setFdAuthConfig(config.toString());
        role.setFdModelingOperation(operation);
        return role;
    }

    /**
     * 获取业务属性相关的id
     * @param m
     * @param array
     * @return
     */
    public static List<String> getBizAuthIds(ModelingAppModelMainBase m, JSONArray array) {
        // Each element of array is a JSON object whose value string is an expression evaluated
        // against m. The results are flattened into one list of ids in first-seen order. Elements
        // with an empty value are skipped, and an expression that yields null adds nothing.
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < array.size(); i++) {
            String expr = array.getJSONObject(i).getString("value");
            if (StringUtil.isNotNull(expr)) {
                Object obj = getValueByExpression(m, expr);
                if (obj  != null) {
                    // A List result may mix model objects, which contribute their fdId, and maps,
                    // which contribute their "id" entry. Elements of any other type are ignored.
                    if (obj instanceof List) {
                        List list = (List) obj;
                        for (int j = 0; j < list.size(); j++) {
                            Object o = list.get(j);
                            if (o instanceof IBaseModel) {
                                IBaseModel bm = (IBaseModel) o;
                                if (!ids.contains(bm.getFdId())) {
                                    ids.add(bm.getFdId());
                                }
                            }

                            if (o instanceof Map){
                                Map bm = (Map) o;
                                String id = (String) bm.get("id");
                                if (StringUtil.isNotNull(id)) {
                                    // A map id can pack several ids separated by ";". Example:
                                    // "u1;u2" adds u1 and then u2, each only if it is not already
                                    // present.
                                    if (id.indexOf(";") != -1) {
                                        for (String s: id.split(";")) {
                                            if (!ids.contains(s)) {
                                                ids.add(s);
                                            }
                                        }
                                    }else {
                                        if (!ids.contains(id)) {
                                            ids.add(id);
                                        }
                                    }


                                }

                            }
                        }
                    } else if (obj instanceof Object[]) {
                        // Array results must hold only IBaseModel elements; any other element
                        // makes the cast throw.
                        Object[] list = (Object[]) obj;
                        for (int j = 0; j < list.length; j++) {
                            IBaseModel bm = (IBaseModel) list[j];
                            if (!ids.contains(bm.getFdId())) {
                                ids.add(bm.getFdId());
                            }
                        }
                    } else if(obj instanceof Map){
                        // A single map is handled like a map element of a list, including
                        // ";"-separated ids.
                        Map bm = (Map) obj;
                        String id = (String) bm.get("id");
                        if (StringUtil.isNotNull(id)) {
                            if (id.indexOf(";") != -1) {
                                for (String s: id.split(";")) {
                                    if (!ids.contains(s)) {
                                        ids.add(s);
                                    }
                                }
                            }else {
                                if (!ids.contains(id)) {
                                    ids.add(id);
                                }
                            }

                        }
                    }else if (obj instanceof IBaseModel) {
                        IBaseModel bm = (IBaseModel) obj;
                        if (!ids.contains(bm.getFdId())) {
                            ids.add(bm.getFdId());
                        }
                    } else {
                        // Any other value, such as a plain string from a rule script, is added in
                        // its toString form without the duplicate check the other branches use.
                        ids.add(obj.toString());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * 获取操作对应的权限角色
     * @param m
     * @param method
     * @param oprId
     * @return
     * @throws Exception
     */
    public static SysModelingAuthRole getSysModelingAuthRole(ModelingAppModelMainBase m, String method, String oprId) throws Exception {
        // Delegates with the id of the record's owning model, so m.getFdModel() must be set.
        return getSysModelingAuthRole(m.getFdModel().getFdId(), method, oprId);
    }

    /**
     * 获取操作对应的权限角色
     * @param m
     * @param method
     * @param oprId
     * @return
     * @throws Exception
     */
    public static SysModelingAuthRole getSysModelingAuthRole(ModelingAppModel m, String method, String oprId) throws Exception {
        // Delegates with the model's own id.
        return getSysModelingAuthRole(m.getFdId(), method, oprId);
    }

    /**
     * 获取操作对应的权限角色
     *
     * @param mId
     *            业务模型id
     * @param method
     *            业务操作的方法
     * @param oprId
     *            操作id
     * @return
     * @throws Exception
     */
    public static SysModelingAuthRole getSysModelingAuthRole(String mId, String method, String oprId) throws Exception {
        // Loads every role attached to model mId and finds the first one that matches. It returns
        // that role's first entry in getFdRolesInh, not the matching role itself. It returns null
        // when nothing matches or when the matching role has no entries in getFdRolesInh. The
        // first match in findList order wins, so when several roles qualify the result depends on
        // that order.
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer sb = new StringBuffer();
        sb.append(" sysModelingAuthRole.fdModelingAppModel.fdId = :appId");
        hqlInfo.setParameter("appId", mId);
        hqlInfo.setWhereBlock(sb.toString());
        hqlInfo.setDistinctType(1);
        // The service is fetched from the Spring context by bean name on each call, because this
        // static utility has no injected fields.
        ISysModelingAuthRoleService sysAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil.getBean("sysModelingAuthRoleService");
        List list = sysAuthRoleService.findList(hqlInfo);
        SysModelingAuthRole find = null;
        for (int i = 0; i < list.size(); i++) {
            SysModelingAuthRole role = (SysModelingAuthRole) list.get(i);
            SysModelingOperation operation = role.getFdModelingOperation();
            // For doOperation, a role matches through its operation: either the operation id or
            // the operation's fdDefType equals oprId. Roles with no operation cannot match on this
            // path.
            if ("doOperation".equals(method)) {
                if (operation != null) {
                    if (operation.getFdId().equals(oprId)) {
                        find = role;
                        break;
                    } else if (StringUtil.isNotNull(operation.getFdDefType()) && operation.getFdDefType().equals(oprId)) {
                        find = role;
                        break;
                    }
                }
            } else {
                // The method name must equal one of the "|"-separated codes in fdOprCode. For
                // example, "save" matches "add|save", while "print" does not match "printBatch",
                // "printFileDoc" or "printSubsideDoc".
                if (StringUtil.isNotNull(role.getFdOprCode()) && matchOprCode(role.getFdOprCode(), method)) {
                    find = role;
                    break;
                }
            }
        }
        if (find != null) {
            // 返回第一个继承角色
            if(!find.getFdRolesInh().isEmpty()) {
                return find.getFdRolesInh().get(0);
            }
            
        }
        return null;
    }

    /**
     * split takes a regular expression, so the pipe must be escaped; an unescaped "|" would split
     * between every character. Example: "edit|update" yields edit and update, and only an exact,
     * case-sensitive match counts.
     */
    private static boolean matchOprCode(String oprCode, String method) {
        for (String code : oprCode.split("\\|")) {
            if (code.equals(method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取模型的规则解析器
     * @param model 流程模型
     * @return
     */
    private static IRuleProvider getRuleProvider(IBaseModel model) {
        // Gets the rule provider from the lbpmProcessServiceManager bean's rule service for model,
        // wrapped in a NoExecutionEnvironment. LbpmFunction is added as a rule parser on every
        // call before the provider is returned.
        ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
        IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(model));
        ruleProvider.addRuleParser(LbpmFunction.class.getName());
        return ruleProvider;
    }

    /**
     * Tries the dictionary field lookup first and runs the expression as a rule script only when
     * that lookup yields null. Example: "$fdTitle$" is read from the record's data, while an
     * expression without the surrounding $ always goes to the rule engine. A $field$ expression
     * whose value is null also reaches the rule engine. The provider is created before either
     * path, even when the field lookup succeeds.
     */
    private static Object getValueByExpression(IBaseModel model, String expression) {
        IRuleProvider ruleProvider = getRuleProvider(model);
        RuleFact fact = new RuleFact(model);
        Object value = null;
        value = getFieldExpressionValue(model, expression);
        if (value == null) {
            fact.setScript(expression);
            value = ruleProvider.executeRules(fact);
        }
        return value;
    }

    /**
     * 取字段表达式“$字段名$”的值
     *
     * @param model
     * @param expression
     * @return
     */
    private static Object getFieldExpressionValue(IBaseModel model, String expression) {
        // Only expressions that both start and end with "$" are read here, and the text between
        // the two signs is the field name. Any other expression returns null, which sends the
        // caller to the rule engine.
        String fieldName = null;
        if (expression.startsWith("$") && expression.endsWith("$")) {
            fieldName = expression.substring(1, expression.length() - 1);
            ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
            try {
                // 取模型的数据字典
                SysDictModel dictModel = sysMetadataParser.getDictModel(model);
                if (dictModel == null) {
                    return null;
                }
                if (fieldName.indexOf(".") > -1) {// 若是明细表字段，即“$字段名称.子字段属性$”
                    // Example: "$detail.person$" splits at the first dot into the sub-table field
                    // detail and the column person.
                    int index = fieldName.indexOf(".");
                    String firstPropertyName = fieldName.substring(0, index);
                    String subPropertyName = fieldName.substring(index + 1);
                    SysDictCommonProperty commonProperty = dictModel.getPropertyMap().get(firstPropertyName);
                    // The field must be declared as an extended sub-table property. Each row of
                    // the sub-table list is then read as a map, and the non-null values of the
                    // column are collected: rows [{person: u1}, {}] give [u1]. An empty collection
                    // returns null rather than an empty list.
                    if ((Object) commonProperty instanceof SysDictExtendSubTableProperty) {
                        Object subTable = sysMetadataParser.getFieldValue(model, firstPropertyName, false);
                        if (subTable != null && subTable instanceof List<?>) {
                            List<?> subList = (List<?>) subTable;
                            List<Object> vs = new ArrayList<>();
                            for (int i = 0; i < subList.size(); i++) {
                                Map<String, Object> row = (Map<String, Object>) subList.get(i);
                                Object obj = row.get(subPropertyName);
                                if (obj != null) {
                                    vs.add(obj);
                                }
                            }
                            if (!vs.isEmpty()) {
                                return vs;
                            }
                        }
                    }
                    return null;
                } else {
                    // A plain field is read only when it is an extended property and the model
                    // carries extended data; the value then comes straight from the extended data
                    // map. Every other case falls through to null.
                    SysDictCommonProperty commonProperty = dictModel.getPropertyMap().get(fieldName);
                    if (commonProperty instanceof SysDictExtendProperty && model instanceof IExtendDataModel) {
                        Map<String, Object> modelData = ((IExtendDataModel) model).getExtendDataModelInfo().getModelData();
                        return modelData.get(fieldName);
                    }
                }
            } catch (Exception e) {
                // Errors while reading the dictionary or field values are logged and become a null
                // result, so the caller goes on to the rule engine.
                logger.error(e.getMessage(), e);
            }
        }
        return null;
    }
    
    /**
     * Returns the result of UserUtil.checkRole for the role's alias when the alias is set. A role
     * with no alias passes if any of its getFdInhRoles entries passes, each checked recursively. A
     * null role, or a role with no alias and a null or empty list, gives false. This walks
     * getFdInhRoles, while getSysModelingAuthRole reads getFdRolesInh.
     */
    public static boolean CheckRole(SysModelingAuthRole role) {
    	if(role == null) {
    		return false;
    	}
    	String roleName = role.getFdAlias();
    	if (StringUtil.isNotNull(roleName)) {
            return UserUtil.checkRole(roleName);
    	}else {
    		List<SysModelingAuthRole> fdInhRoles = role.getFdInhRoles();
    		if (!CollectionUtils.isEmpty(fdInhRoles)) {
    			for(int i=0;i<fdInhRoles.size();i++) {
    				if(CheckRole(fdInhRoles.get(i))) {
    					return true;
    				}
    			}
    			return false;
    		}else {
    			return false;
    		}
    	}
    }
    
    /**
     * 判断当前用户是否为业务管理员
     * @param modelingApplication
     * @return
     * @throws Exception
     */
    public static boolean isBusinessAdmin(ModelingApplication modelingApplication) throws Exception {
        // A null application returns false instead of throwing.
        if (modelingApplication == null) {
            return false;
        }
        return isBusinessAdmin(modelingApplication.getFdId());
    }
    
    /**
     * 判断当前用户是否为业务管理员
     * @param fdAppId
     * @return
     * @throws Exception
     */
    public static boolean isBusinessAdmin(String fdAppId) throws Exception {
    	// 如果是业务管理员
        if (UserUtil.checkRole("ROLE_MODELING_BUSINESS_ADMIN_"+fdAppId)) {
            // The business administrator check uses the role name ROLE_MODELING_BUSINESS_ADMIN_
            // followed by the application id, e.g. ROLE_MODELING_BUSINESS_ADMIN_a1 for application
            // a1.
            return true;
        } 
        return false;
    }




}
