/*
 * Resolves the view and configuration JSP paths for extended node description types registered
 * under a plugin extension point, and builds per-node description entries for a running process.
 * getViewJsp and getConfigJspList search the model's own extensions first and then the global "*"
 * extensions. loadLbpmExtNodeDescCfg loads the process instance, walks its current nodes, parses
 * each nodeDesc_ attribute as JSON, and keeps only entries whose type resolves to a view JSP
 * through getViewJsp. Callers reach the shared eager instance through getInstance.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node.attribute;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class ExtNodeDescriptionManager {

	private static final String EXTENSION_POINT = "com.selnotix.kmss.lbpm.engine.node.attribute";

	private static final String EXTENSION_POINT_ITEM = "extNodeDescription";

	private static final ExtNodeDescriptionManager instance = new ExtNodeDescriptionManager();

	public static ExtNodeDescriptionManager getInstance() {
		return instance;
	}

	/**
	 * Adds the extension's configJsp parameter only when the extension's name attribute equals the
	 * given item name. Collecting into a Set means a path registered both for the model and
	 * globally appears once.
	 */
	private void addConfigJsp(String name, Set<String> js,
			IExtension extension) {
		String configName = extension
				.getAttribute("name");
		if (name.equals(configName)) {
			js.add(Plugin.getParamValueString(extension, "configJsp")); //$NON-NLS-1$
		}
	}
	
	/**
	 * A null extension array is treated as having no extensions, so callers can pass the lookup
	 * result straight in.
	 */
	private void addConfigJspAll(String name, Set<String> js,
			IExtension[] extensions) {
		if(extensions == null){
			return ;
		}
		for (IExtension extension : extensions) {
			addConfigJsp(name,js,extension);
		}
	}
	
	/**
	 * The first extension whose name is extNodeDescription and whose type parameter equals type
	 * wins. Mobile callers get mobileViewJsp and others get viewJsp, with no fallback between the
	 * two. For example, with model "M" and type "t", a matching entry under "M" is returned before
	 * any "*" entry is looked at. Returns "" when nothing matches.
	 */
	public String getViewJsp(String model,
			String type, boolean isMobile) {
		IExtension[] extensions = Plugin
				.getExtensions(EXTENSION_POINT, model, true);
		if (extensions != null) {
			for (IExtension extension : extensions) {
				String itemName = extension
						.getAttribute("name");
				if (EXTENSION_POINT_ITEM.equals(itemName) && type.equals(Plugin.getParamValueString(extension, "type"))) {
					if(isMobile){
						return Plugin.getParamValueString(extension, "mobileViewJsp");
					}
					return Plugin.getParamValueString(extension, "viewJsp"); //$NON-NLS-1$
				}
			}
		}

		// The global lookup is skipped when the model is already "*", so the same set is not
		// searched twice.
		if (!"*".equals(model)) {
			IExtension[] globals = Plugin.getExtensions(
					EXTENSION_POINT, "*");
			if (globals != null) {
				for (IExtension global : globals) {
					String itemName = global
							.getAttribute("name");
					if (EXTENSION_POINT_ITEM.equals(itemName) && type.equals(Plugin.getParamValueString(global, "type"))) {
						if(isMobile){
							return Plugin.getParamValueString(global, "mobileViewJsp");
						}
						return Plugin.getParamValueString(global, "viewJsp"); //$NON-NLS-1$
					}
				}
			}else{
				return "";
			}
		}

		return "";
	}

	/**
	 * Always returns a set, which may be empty. Entries for the model come first and then global
	 * ones.
	 */
	public Set<String> getConfigJspList(String model) {
		Set<String> js = new HashSet<String>();

		IExtension[] extensions = Plugin
				.getExtensions(EXTENSION_POINT, model, true);
		addConfigJspAll(EXTENSION_POINT_ITEM,js,extensions);
		if (!"*".equals(model)) {
			IExtension[] globlas = Plugin.getExtensions(
					EXTENSION_POINT, "*");
			addConfigJspAll(EXTENSION_POINT_ITEM,js,globlas);
		}
		return js;
	}

	/**
	 * Only node extension attributes whose names start with this prefix are read as descriptions.
	 * For example, nodeDesc_a qualifies and desc_a does not.
	 */
	private static final String NODEDESC_PREFIX = "nodeDesc_";

    /**
     * 加载流程节点描述配置
     * processId 流程实例ID
     * isMobile 是否是移动端
     */
    public List<Map<String, String>> loadLbpmExtNodeDescCfg(String processId, boolean isMobile) {
        // Returns null for a blank id, an unknown process, no current nodes, or any failure
        // outside the per-attribute block. Returns an empty list when there are nodes but no
        // attribute qualifies.
        List<Map<String, String>> cfgList = new ArrayList<Map<String, String>>();
        try {
            if (StringUtil.isNull(processId)) {
                return null;
            }
            ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
            ProcessInstanceInfo processInstanceInfo = processExecuteService.load(processId);
            if (processInstanceInfo == null) {
                return null;
            }
            String model = processInstanceInfo.getProcessInstance().getFdModelName();
            List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
            if (nodes.isEmpty()) {
                return null;
            }
            for (NodeInstanceInfo nodeInfo : nodes) {
                // Nodes with an empty getHandlerWrokitemInfos list contribute no entries.
                if (nodeInfo.getHandlerWrokitemInfos().isEmpty()) {
                    continue;
                }
                String nodeId = nodeInfo.getNodeDefinitionInfo().getDefinition().getId();
                List<ExtAttribute> extList = nodeInfo.getNodeDefinitionInfo().getDefinition().getExtAttributes();
                for (ExtAttribute ext : extList) {
                    if (!ext.getName().startsWith(NODEDESC_PREFIX)) {
                        continue;
                    }
                    String value = ext.getValue();
                    if (StringUtil.isNull(value)) {
                        continue;
                    }
                    try {
                        // JSONTokener is used so that a value that is valid JSON but not an
                        // object, such as an array or a bare string, is skipped instead of raising
                        // an error. For example, {"type":"t","config":"c"} on node n1 yields
                        // nodeId n1, type t, value c and the view JSP for t.
                        Object json = new JSONTokener(value).nextValue();
                        if (!(json instanceof JSONObject)) {
                            continue;
                        }
                        JSONObject object = (JSONObject) json;
                        if (!object.has("type")) {
                            continue;
                        }
                        String type = object.getString("type");
                        if (StringUtil.isNull(type)) {
                            continue;
                        }
                        // Types with no view JSP for this model or globally are dropped, so every
                        // returned entry can be rendered.
                        String viewJsp = getViewJsp(model, type, isMobile);
                        if (StringUtil.isNull(viewJsp)) {
                            continue;
                        }
                        // When config is absent, the value is the empty string, never null.
                        String cfgValue = "";
                        if (object.has("config")) {
                            cfgValue = object.getString("config");
                        }
                        Map<String, String> attrMap = new HashMap<String, String>();
                        attrMap.put("nodeId", nodeId);
                        attrMap.put("type", type);
                        attrMap.put("value", cfgValue);
                        attrMap.put("viewJsp", viewJsp);
                        cfgList.add(attrMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cfgList;
    }

}
