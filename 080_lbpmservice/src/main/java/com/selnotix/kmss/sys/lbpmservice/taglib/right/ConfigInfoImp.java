/*
 * Answers right queries from a flat config map, with values stored as strings. The keys it reads
 * are mode_g, mode_d, readerIds, def_<node> and mode_<node>.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigInfoImp implements ConfigInfo {

	private Map<String, String> config = new HashMap<String, String>();

	public ConfigInfoImp(Map<String, Object> cfg) {
		initConfig(cfg);
	}

	private void initConfig(Map<String, Object> cfg) {
		for (Map.Entry<String, Object> entry : cfg.entrySet()) {
			Object value = entry.getValue();
			// Null values are skipped, so later lookups treat them as unset.
			if (value != null) {
				config.put(entry.getKey(), value.toString());
			}
		}
	}

	/**
	 * Anything other than edit, hidden or none, null included, maps to View.
	 */
	private RIGHT valueOf(String v) {
		if ("edit".equalsIgnoreCase(v)) {
			return RIGHT.Edit;
		} else if ("hidden".equalsIgnoreCase(v) || "none".equalsIgnoreCase(v)) {
			return RIGHT.None;
		}
		return RIGHT.View;
	}

	@Override
	public RIGHT getDefRight() {
		// mode_d falls back to mode_g, and to View when neither is set.
		String def = config.get("mode_d");
		if (StringUtil.isNull(def)) {
			def = config.get("mode_g");
			if (StringUtil.isNull(def)) {
				return RIGHT.View;
			}
		}
		return valueOf(def);
	}

	@Override
	public boolean isReader(UserInfo userInfo) {
		String readers = config.get("readerIds");
		if (StringUtil.isNull(readers)) {
			return false;
		}
		List<String> orgIds = userInfo.getOrgIds();
		if (orgIds == null || orgIds.isEmpty()) {
			return false;
		}

		// Reader ids may be separated by commas or semicolons, e.g. "a,b;c".
		String[] readerIds = readers.split("[,;]");
		for (int i = 0; i < readerIds.length; i++) {
			if (orgIds.contains(readerIds[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public RIGHT getNodeRight(String nodeId, boolean isDraft) {
		// If def_<node> is unset or "true", the default right is used, but a draft with def_<node>
		// unset gets Edit instead. Example: def_N5=false with mode_N5=hidden gives None.
		String useDefCfg = config.get("def_" + nodeId);
		boolean useDef = StringUtil.isNull(useDefCfg) || "true".equalsIgnoreCase(useDefCfg);
		if (isDraft && StringUtil.isNull(useDefCfg)) {
			return RIGHT.Edit;
		}
		if (useDef) {
			return getDefRight();
		} else {
			return valueOf(config.get("mode_" + nodeId));
		}
	}

	@Override
	public RIGHT getNormalRight() {
		String def = config.get("mode_g");
		if (StringUtil.isNull(def)) {
			return RIGHT.View;
		}
		RIGHT r = valueOf(def);

		// Edit from mode_g is lowered to View, so the normal right is never Edit.
		return RIGHT.Edit.equals(r) ? RIGHT.View : r;
	}

}
