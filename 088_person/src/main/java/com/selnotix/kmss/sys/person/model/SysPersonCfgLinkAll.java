/*
 * Builds the personal settings menu from an administrator-configured list of enabled links, or
 * from the setting links registered with LinksHelp when that list is empty. Lookup methods search
 * the configured list first and fall back to the registry, wrapping a found registry entry in a
 * new SysPersonCfgLink. The JSON methods turn either source into arrays of objects with id or
 * fdId, text, href and target, one link type at a time.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysPersonCfgLinkAll {

	public SysPersonCfgLinkAll() {
	};

	public SysPersonCfgLinkAll(List<SysPersonCfgLink> all) {
		this.allEnabled = all;
	}

	/**
	 * Starts empty, so a default instance uses registry links everywhere except findLinkByFdId,
	 * which then finds nothing.
	 */
	private List<SysPersonCfgLink> allEnabled = Collections.emptyList();

	public void setAllEnabled(List<SysPersonCfgLink> allEnabled) {
		this.allEnabled = allEnabled;
	}

	/**
	 * True only for a non-null, non-empty configured list; this switch chooses between configured
	 * and registry links throughout.
	 */
	public boolean isAdminSetting() {
		if (this.allEnabled == null || this.allEnabled.isEmpty()) {
			return false;
		}
		return true;
	}

	private String getTarget(String defaultTarget) {
		// Only "_self" and "_blank" pass through; anything else, including "iframe" or null,
		// becomes "_self".
		if ("_self".equals(defaultTarget) || "_blank".equals(defaultTarget)) {
			return defaultTarget;
		}
		return "_self";
	}

	public JSONObject toJSON(SysPersonCfgLink link) {
		JSONObject json = new JSONObject();
		// A configured link tied to a registry entry takes its JSON from that entry, and its own
		// name and target override the entry's when set.
		if (link.getLinkInfo() != null) {
			json = toJSON(link.getLinkInfo());
			if (StringUtil.isNotNull(link.getFdName())) {
				json.put("text", link.getFdName());
			}
			if (StringUtil.isNotNull(link.getFdTarget())) {
				json.put("target", getTarget(link.getFdTarget()));
			}
		} else {
			// A link with no registry entry opens through setting.do by its own fdId.
			json.put("fdId", link.getFdId());
			json.put("text", link.getFdName());
			json.put("href", new StringBuilder("/sys/person/setting.do?fdId=").append(link.getFdId()).toString());
			json.put("target", getTarget(link.getFdTarget()));
		}
		return json;
	}

	public JSONObject toJSON(LinkInfo link) {
		JSONObject json = new JSONObject();
		if (LinkInfo.isMultiServer()) {
			json.put("id", new StringBuilder(String.valueOf(link.getServer())).append("://").append(link.getId()).toString());
		} else {
			json.put("id", link.getId());
		}
		// The display text is looked up from the link's message key.
		json.put("text", ResourceUtil.getString(link.getMsgKey()));
		if (LinkInfo.isMultiServer()) {
			json.put("href", new StringBuilder("/sys/person/setting.do?setting=")
					.append(URLEncoder.encode(new StringBuilder(String.valueOf(link.getServer())).append("://").append(link.getId()).toString()))
					.toString());
		} else {
			json.put("href", new StringBuilder("/sys/person/setting.do?setting=").append(link.getId()).toString());
		}
		json.put("target", getTarget(link.getTarget()));
		return json;
	}

	public SysPersonCfgLink findDefaultLink() {
		// The configured list is searched first for an info-type link. If none is found, the first
		// registered info link is used, and null is returned only when the registry has none
		// either.
		if (isAdminSetting()) {
			for (SysPersonCfgLink link : allEnabled) {
				if (LinkType.SETTING_INFO.getType().equals(link.getFdType())) {
					return link;
				}
			}
		}
		// 否则取默认类型中的第一个
		List<LinkInfo> list = LinksHelp.findByType(LinkType.SETTING_INFO);
		if (!list.isEmpty()) {
			LinkInfo info = list.get(0);
			return new SysPersonCfgLink(info);
		}
		return null;
	}

	public SysPersonCfgLink findLinkBySetting(String setting) {
		if (isAdminSetting()) {
			for (SysPersonCfgLink link : allEnabled) {
				if (setting.equals(link.getFdLinkId())) {
					return link;
				}
			}
		}
		// 未在管理员配置中找到时，按 server://id 解析后查找
		String server = LinkInfo.getCurrentServerGroupKey();
		String xid = setting;
		if (setting.indexOf("://") > 0) {
			server = setting.substring(0, setting.indexOf("://"));
			xid = setting.substring(setting.indexOf("://") + "://".length());
		}
		// Searches the same four setting types as SysPersonCfgLink.getLinkInfo, in a different
		// order.
		LinkInfo link = LinksHelp.findLinkByIdFromTypes(xid, server,
				LinkType.SETTING, LinkType.SETTING_HOME,
				LinkType.SETTING_INFO, LinkType.SETTING_LBPM);
		if (link != null) {
			return new SysPersonCfgLink(link);
		}
		return null;
	}

	public SysPersonCfgLink findLinkByFdId(String fdId) {
		// Searches only the configured list, with no registry fallback.
		for (SysPersonCfgLink link : allEnabled) {
			if (fdId.equals(link.getFdId())) {
				return link;
			}
		}
		return null;
	}

	private JSONArray getSettingTypeJson(LinkType type) {
		JSONArray array = new JSONArray();
		if (isAdminSetting()) {
			for (SysPersonCfgLink link : allEnabled) {
				if (type.getType().equals(link.getFdType())) {
					array.add(this.toJSON(link));
				}
			}
		} else {
			// 分布式环境下先取中心服务器的链接，再补充其他服务器上不重复的链接
			if (LinkInfo.isMultiServer()) {
				List<LinkInfo> list = LinksHelp.findByType(type);
				// Holds the ids already taken by center-server links. For example, center "a" plus
				// server B with "a" and "b" yields center "a", then B "b".
				Map<String, String> map = new HashMap<String, String>();
				for (LinkInfo link : list) {
					String server = link.getServer();
					if (server.equals(LinkInfo.getCenterServerGroupKey())) {
						map.put(link.getId(), server);
						array.add(toJSON(link));
					}
				}
				for (LinkInfo link : list) {
					String server = link.getServer();
					if (!server.equals(LinkInfo.getCenterServerGroupKey())
							&& !map.containsKey(link.getId())) {
						array.add(toJSON(link));
					}
				}
			} else {
				// In single-server mode every registered link of the type is added, in registry
				// order.
				List<LinkInfo> list = LinksHelp.findByType(type);
				for (LinkInfo link : list) {
					array.add(this.toJSON(link));
				}
			}
		}
		return array;
	}

	/**
	 * Each of these four getters serializes one setting type as a JSON array string.
	 */
	public String getSettingInfoJson() {
		return getSettingTypeJson(LinkType.SETTING_INFO).toString();
	}

	public String getSettingJson() {
		return getSettingTypeJson(LinkType.SETTING).toString();
	}

	public String getSettingHomeJson() {
		return getSettingTypeJson(LinkType.SETTING_HOME).toString();
	}

	public String getSettingLbpmJson() {
		return getSettingTypeJson(LinkType.SETTING_LBPM).toString();
	}

}
