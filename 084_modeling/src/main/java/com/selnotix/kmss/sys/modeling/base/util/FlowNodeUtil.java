/*
 * Turns the JSON that a robot flow node stores into three variable maps and hands them to a
 * behavior context, a scenes context, or both. buildBehaviorOrSceneContext parses the string and
 * then calls setVarsCtx. setVarsCtx walks inputs → record → type → control and files each
 * control's varkey/val pair into one of the maps by type and style. The same three map instances
 * are then set on whichever contexts are non-null. formatValue separately renders a single value
 * as text according to a declared type.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowNodeUtil {

	private static final Logger logger = LoggerFactory.getLogger(FlowNodeUtil.class);

	/**
	 * Nothing happens when both contexts are null, or when parameter is null or empty; in the
	 * second case the contexts keep whatever maps they already had.
	 */
	public static void buildBehaviorOrSceneContext(String parameter, BehaviorContext behaviorContext, ScenesContext scenesContext) {
		if (behaviorContext == null && scenesContext == null) {
			return;
		}
		if (StringUtil.isNotNull(parameter)) {
			// The parameter must be a JSON object, and setVarsCtx expects it to contain an
			// "inputs" object.
			JSONObject json = JSONObject.fromObject(parameter);
			if (logger.isDebugEnabled()) {
				logger.debug("机器人节点存储的数据为：" + json.toString());
			}
			Map<String, Object> vars = new HashMap<String, Object>();
            Map<String, String> whereVars = new HashMap<String, String>();
			Map<String, Object> constVars = new HashMap<String, Object>();
			setVarsCtx(vars, constVars, whereVars, json);
			if (logger.isDebugEnabled()) {
				logger.debug("vars：" + vars.toString());
                logger.debug("whereVars：" + whereVars.toString());
				logger.debug("constVars：" + constVars.toString());
			}

			// Both contexts receive the same map objects, so a change made through one context is
			// visible through the other.
			if (behaviorContext != null) {
				behaviorContext.setVars(vars);
				behaviorContext.setConstVars(constVars);
                behaviorContext.setWhereVars(whereVars);
			}

			if (scenesContext != null) {
				scenesContext.setVars(vars);
				scenesContext.setConstVars(constVars);
                scenesContext.setWhereVars(whereVars);
			}
		}
	}

	/**
	 * 构建vars、constVars与whereVars
	 * @param vars
	 * @param constVars
	 * @param whereVars
	 * @param json
	 */
	public static void setVarsCtx(Map<String, Object> vars, Map<String, Object> constVars,Map<String, String> whereVars,JSONObject json){
		// Expected shape is inputs → {recordKey → {type → {controlId → {style, value:{varkey,
		// val}}}}}; record keys and control ids are only iterated, never used. For example, a
		// "target" control with style "formula" and value {varkey:"a", val:"x"} puts a→"x" into
		// vars.
		JSONObject inputs = json.getJSONObject("inputs");
        Iterator keyItera = inputs.keys();
		while (keyItera.hasNext()) {
			String key = (String) keyItera.next();
			JSONObject record = (JSONObject) inputs.get(key);
			Iterator typesItera = record.keys();
			while (typesItera.hasNext()) {
				String type = (String) typesItera.next();
				JSONObject controls = record.getJSONObject(type);
				Iterator controlIdItera = controls.keys();
				while (controlIdItera.hasNext()) {
					String controlId = (String) controlIdItera.next();
					JSONObject control = controls.getJSONObject(controlId);
					String varkey = control.getJSONObject("value").getString("varkey");
					// Target controls are split by style: "formula" values go to vars, and any
					// other style goes to constVars.
					if ("target".equals(type)) {
						if ("formula".equals(control.getString("style"))) {
							vars.put(varkey, control.getJSONObject("value").getString("val"));
						} else {
							constVars.put(varkey, control.getJSONObject("value").getString("val"));
						}
                    } else if ("where".equals(type) || "preModelWhere".equals(type)|| "sqlWhereParams".equals(type)|| "preQueryWhere".equals(type)) {
                        whereVars.put(varkey, control.getJSONObject("value").getString("val"));
					} else {
						whereVars.put(varkey, control.getJSONObject("value").getString("val"));
					}
				}
			}
		}
	}


	private static Object getValueFromRuleParser(IRuleProvider ruleProvider, RuleFact fact) {
		return ruleProvider.executeRules(fact);
	}

	/**
	 * Returns "" for null. The Date, Time and DateTime types require a Date, formatted as
	 * "yyyy-MM-dd", "HH:mm" or "yyyy-MM-dd HH:mm"; RTF requires a String, which is XML-escaped.
	 * The type checks run first, so a model passed with type "Date" throws ClassCastException
	 * instead of yielding its id.
	 */
	protected static String formatValue(Object o, String type) throws Exception {
		if (o == null) {
			return "";
		}
		if ("RTF".equalsIgnoreCase(type)) {
			return StringUtil.XMLEscape((String) o);
		} else if ("Date".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "yyyy-MM-dd");
		} else if ("Time".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "HH:mm");
		} else if ("DateTime".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "yyyy-MM-dd HH:mm");
		} else if (o instanceof IBaseModel) {
			return ((IBaseModel) o).getFdId();
		} else if (o instanceof List) {
			StringBuffer sb = new StringBuffer();
			List l = (List) o;
			for (int i = 0; i < l.size(); i++) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				if (l.get(i) instanceof IBaseModel) {
					sb.append(((IBaseModel) l.get(i)).getFdId());
				} else {
					sb.append(l.get(i).toString());
				}
			}
			return sb.toString();
		} else {
			return o.toString();
		}
	}
}
