/*
 * Describes changes to an event list. The change log's "change" field holds a JSON array of
 * entries whose changeType is "0" for added, "1" for deleted, and anything else for updated. Added
 * and deleted entries are listed by name, joined with ";". Updated entries show each event
 * followed by the parts that differ. The sections come out in the order added, updated, deleted,
 * each under a group header and ending in "<br/>". Labels are resource keys built as messageKey
 * plus "." plus a suffix.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.sys.lbpmservice.changelog.util.LbpmTemplateChangeLogPluginUtil;
import com.selnotix.kmss.sys.lbpmservice.changelog.util.LbpmTemplateChangeLogUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmEventAttrTranslator extends AbstractLbpmAttrTranslator {

	@Override
	public String translate(LbpmChangeLogTranslateContext translateContext) {
		JSONObject attrConfig = translateContext.getAttrConfig();
		String fdKey = translateContext.getFdKey();
		String fdTemplateModelName = translateContext.getFdModelName();
		JSONObject changeLog = translateContext.getChangeLog();
		// valRelative is read at indexes 0, 1 and 2, giving the attribute names for the name, type
		// and listener parts of an update.
		String group = attrConfig.getString("group");
		String messageKey = attrConfig.getString("resKey");
		JSONArray valRelative = attrConfig.getJSONArray("valRelative");
		String change = changeLog.getString("change");
		String elementType = changeLog.getString("elementType");
		List<String> addEvent = new ArrayList<>();
		List<String> deleteEvent = new ArrayList<>();
		JSONArray updateEvent = new JSONArray();
		// An empty change leaves all three lists empty, so the result is "".
		if(StringUtil.isNotNull(change)) {
			JSONArray changes = JSONArray.fromObject(change);
			for (int i = 0; i < changes.size(); i++) {
				JSONObject changeObj = changes.getJSONObject(i);
				String type = changeObj.getString("changeType");
				if("0".equals(type)) {
					addEvent.add(changeObj.getString("name"));
				}else if("1".equals(type)) {
					deleteEvent.add(changeObj.getString("name"));
				}else {
					updateEvent.add(changeObj);
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		if(!ArrayUtil.isEmpty(addEvent)) {
			sb.append(getGroupText(group));
			// The suffixes "0", "2" and "1" pick the labels for added, updated and deleted events
			// respectively.
			String attrText = translateValue(messageKey,"0");
			sb.append(attrText + " ");
			sb.append(StringUtil.join(addEvent,";"));
			sb.append("<br/>");
		}
		if(!ArrayUtil.isEmpty(updateEvent)) {
			sb.append(getGroupText(group));
			String attrText = translateValue(messageKey,"2");
			sb.append(attrText);
			sb.append(" ");
			for (int i = 0; i < updateEvent.size(); i++) {
				JSONObject changeObj = updateEvent.getJSONObject(i);
				String oldValue = changeObj.getString("oldValue");
				String newValue = changeObj.getString("newValue");
				// Each value is a ";"-separated record. Indexes 0 to 2 are read as name, event
				// type and listener, so both sides need at least three parts.
				String[] oldVals = oldValue.split(";");
				String[] newVals = newValue.split(";");
				// The new name always leads the line, even when only the type or listener changed.
				sb.append(newVals[0]+ " ");
				sb.append("(");
				if(!oldVals[0].equals(newVals[0])) {
					String desc = getName(valRelative.getString(0),messageKey,oldVals[0],newVals[0]);
					sb.append(desc);
					sb.append(";");
				}
				if(!oldVals[1].equals(newVals[1])) {
					// Event type codes are turned into text using the template model name and the
					// change's element type.
					String oldEventTypeText =  LbpmTemplateChangeLogPluginUtil.getEventTypeText(oldVals[1],fdTemplateModelName,elementType);
					String newEventTypeText = LbpmTemplateChangeLogPluginUtil.getEventTypeText(newVals[1],fdTemplateModelName,elementType);
					String desc = getName(valRelative.getString(1),messageKey,oldEventTypeText,newEventTypeText);
					sb.append(desc);
					sb.append(";");
				}
				if(!oldVals[2].equals(newVals[2])) {
					// Listener text is looked up with the event type code, the listener value and
					// the main model name, which is derived from the template model name and
					// fdKey.
					String fdMainModelName = LbpmTemplateChangeLogUtil.getMainModelName(fdTemplateModelName,fdKey);
					String oldEventListenerText =  LbpmTemplateChangeLogPluginUtil.getEventListenerText(oldVals[1],fdMainModelName,oldVals[2]);
					String newEventListenerText = LbpmTemplateChangeLogPluginUtil.getEventListenerText(newVals[1],fdMainModelName,newVals[2]);
					String desc = getName(valRelative.getString(2),messageKey,oldEventListenerText,newEventListenerText);
					sb.append(desc);
					sb.append(";");
				}
				// Drops the last character, which is the ";" after the final difference when any
				// part differed. Example: "E (Name 由 a 变更为 b;" becomes "E (Name 由 a 变更为 b" before
				// ")" is appended.
				sb = new StringBuffer(sb.substring(0, sb.length() - 1));
				sb.append(")");
				sb.append("<br/>");
			}
		}
		if(!ArrayUtil.isEmpty(deleteEvent)) {
			sb.append(getGroupText(group));
			String attrText = translateValue(messageKey,"1");
			sb.append(attrText + " ");
			sb.append(StringUtil.join(deleteEvent,";"));
			sb.append("<br/>");
		}
		return sb.toString();
	}

	/**
	 * Produces "【group text】 " with a trailing space.
	 */
	private String getGroupText(String group) {
		StringBuffer sb = new StringBuffer();
		String groupText = ResourceUtil.getString(group);
		sb.append("【");
		sb.append(groupText);
		sb.append("】 ");
		return sb.toString();
	}

	/**
	 * Produces the label, then " 由 ", the old value, " 变更为 " and the new value. The label key is
	 * resKey plus "." plus attrName.
	 */
	private String getName(
			String attrName, String resKey,
			String oldValue, String newValue) {
		StringBuffer sb = new StringBuffer();
		sb.append(translateValue(resKey,attrName));
		sb.append(" 由 ");
		sb.append(oldValue);
		sb.append(" 变更为 ");
		sb.append(newValue);
		return sb.toString();
	}

		@Override
	public String translateValue(String messageKey, String value) {
		// Example: messageKey "k" with value "0" reads resource key "k.0".
		return ResourceUtil.getString(messageKey + "." + value);
	}
	
	
}
