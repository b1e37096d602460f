/*
 * Computes a form's rights result as a string from process, user, model and config views.
 * calculate gathers each view and rewrites config keys that name nodes by group and sub-ids into
 * keys with real node definition ids. It then passes all four views to SysFormRightCalculator. The
 * user and model views are cached in the shared context map under their class simple names, so
 * later calls with the same context reuse them. Subclasses supply the process view.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public abstract class AbstractFormRightService {

	public String calculate(ExtendForm form, Map<String, Object> configs, Map<String, Object> context) {
		ProcessInfo processInfo = getProcessInfo(form, context);
		UserInfo userInfo = getUserInfo(context);
		ModelInfo modelInfo = getModelInfo(form, context);
		// Must run before getConfigInfo copies the map, so that the rewritten node keys are the
		// ones read.
		forMatConfigs(configs,form.getFdId());
		ConfigInfo configInfo = getConfigInfo(configs);

		SysFormRightCalculator c = new SysFormRightCalculator(configInfo, processInfo, modelInfo, userInfo);
		return c.calculate().toString();
	}
    /**
     * Rewrites keys of the form prefix_group-sub or prefix_group-nodeGroup-sub to prefix_nodeId,
     * using the process loaded for the form's fdId. Example: "mode_G1-S2" becomes "mode_" plus the
     * id of the node whose groupNodeId is G1 and sourceSubId is s2 (case ignored), with the same
     * value. Unmatched keys, and every key when no process instance loads, stay unchanged.
     */
    protected void forMatConfigs(Map<String, Object> configs,String fdId){
        ProcessExecuteService processExecuteService=(ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteService");
        ProcessInstanceInfo load = processExecuteService.load(fdId);
       if(load!=null){
            List<NodeDefinition> nodes=load.getProcessDefinitionInfo().getDefinition().getNodes();
           Map<String,Object> newMap=new HashMap<>();
            List<String> keysToRemove=new ArrayList<>();
            // New entries are collected and applied after the loop, because changing configs while
            // iterating its keySet would throw.
            for(String key:configs.keySet()){
                if(key.contains("_")&&key.contains("-")){
                    String[] keys = StringUtils.tokenizeToStringArray(key, "_");
                    String[] nodeIds=StringUtils.tokenizeToStringArray(keys[1], "-");
                    // Only the first matching node is used. A two-part id must match the group
                    // node id and the sub id, and a three-part id must also match the node group
                    // id; any other length matches nothing.
                    NodeDefinition nodeDefinition = nodes.stream().filter((node) -> {
                        if (nodeIds.length==2) {
                            if(nodeIds[0].equals(node.getGroupNodeId())&& nodeIds[1].equalsIgnoreCase(node.getSourceSubId())){
                                return true;
                            }
                            return  false;
                        } else if (nodeIds.length==3) {
                            if(nodeIds[0].equals(node.getGroupNodeId())&&nodeIds[1].equals(node.getNodeGroupId())&&nodeIds[2].equalsIgnoreCase(node.getSourceSubId())){
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }).findFirst().orElse(null);
                   if(nodeDefinition!=null){
                       newMap.put(keys[0]+"_"+nodeDefinition.getId(),configs.get(key));
                       keysToRemove.add(key);
                   }

                }
            }
            if(!newMap.isEmpty()){
                configs.putAll(newMap);
                for(String key:keysToRemove){
                    configs.remove(key);
                }
            }
        }

    }

	@SuppressWarnings("unchecked")
	protected <T> T getObj(Map<String, Object> context, Class<T> clazz) {
		// Objects are keyed by simple class name, so two classes sharing a simple name would
		// overwrite each other in the context.
		return (T) context.get(clazz.getSimpleName());
	}

	protected <T> T saveObj(Map<String, Object> context, T obj) {
		context.put(obj.getClass().getSimpleName(), obj);
		return obj;
	}

	protected UserInfo getUserInfo(Map<String, Object> context) {
		UserInfo userInfo = getObj(context, UserInfoImp.class);
		if (userInfo != null) {
			return userInfo;
		}
		// The current user is wrapped once per context and reused by later calls.
		return saveObj(context, new UserInfoImp(UserUtil.getKMSSUser()));
	}

	protected ModelInfo getModelInfo(ExtendForm form, Map<String, Object> context) {
		ModelInfo modelInfo = getObj(context, ModelInfoFormImp.class);
		if (modelInfo != null) {
			return modelInfo;
		}
		return saveObj(context, new ModelInfoFormImp(form));
	}

	protected ConfigInfo getConfigInfo(Map<String, Object> configs) {
		return new ConfigInfoImp(configs);
	}

	protected abstract ProcessInfo getProcessInfo(ExtendForm form, Map<String, Object> context);
}
