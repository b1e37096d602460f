/*
 * Turns a stored ModelingPortletCfg into a ModelingPortlet ready for registration. parse chooses
 * by device. For pc, a cloned ModelingPortletTemp template gets its source and portlet filled with
 * ids, name, module, description, a data URL and resolved operation links. For mobile, a
 * ModelingMportletTemp template supplies a new mportlet whose script URL carries the configuration
 * id. Keys come from ModelingPortletUtil using the configuration's fdKey (plus fdForSystem for
 * pc), which lets the register rebuild them for removal.
 */
package com.selnotix.kmss.sys.modeling.base.portlet;

import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.mportal.xml.SysMportalMportlet;
import com.selnotix.kmss.sys.ui.util.ForSystemType;
import com.selnotix.kmss.sys.ui.xml.model.SysUiCode;
import com.selnotix.kmss.sys.ui.xml.model.SysUiOperation;
import com.selnotix.kmss.sys.ui.xml.model.SysUiPortlet;
import com.selnotix.kmss.sys.ui.xml.model.SysUiSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 根据配置构造ModelingPortlet
 */
public class ModelingPortletConstructor {

	/**
	 * 解析ModelingPortletCfg
	 * 
	 * @param cfg
	 * @return
	 */
	public static ModelingPortlet parse(ModelingPortletCfg cfg) {
		ModelingPortlet modelingPortlet = null;
		// Any device other than pc or mobile leaves the result null. The type is set here because
		// neither convert method sets it, and the register dispatches on it.
		if ("pc".equals(cfg.getFdDevice())) {
			modelingPortlet = convertClassic(cfg);
			modelingPortlet.setType("pc");
		} else if ("mobile".equals(cfg.getFdDevice())) {
			modelingPortlet = convertClassic2Mportlet(cfg);
			modelingPortlet.setType("mobile");
		}
		return modelingPortlet;
	}

	/**
	 * Returns the field description of the template named by fdFormat, taken from the cache that
	 * matches the configuration's device.
	 */
	public static JSONObject getDataFormat(ModelingPortletCfg cfg) {
		ModelingPortlet modelingPortlet = null;
		if ("pc".equals(cfg.getFdDevice())) {
			modelingPortlet = ModelingPortletTemp.getModelingTemp(cfg.getFdFormat());
		} else if ("mobile".equals(cfg.getFdDevice())) {
			modelingPortlet = ModelingMportletTemp.getModelingTemp(cfg.getFdFormat());
		}
		return modelingPortlet.getDataFormat();
	}

	/**
	 * 将ModelingPortletCfg转换为ModelingPortlet
	 * 
	 * @param cfg
	 * @return
	 */
	public static ModelingPortlet convertClassic(ModelingPortletCfg cfg) {
		ModelingPortlet modelingPortlet = ModelingPortletTemp.getModelingTemp(cfg.getFdFormat());
		// Source
		String sid = ModelingPortletUtil.getSourceKey(cfg.getFdKey(), cfg.getFdForSystem());
		String name = cfg.getFdName();
		SysUiCode body = getCode(cfg);
		String pid = ModelingPortletUtil.getPortletKey(cfg.getFdKey(), cfg.getFdForSystem());

		String moduleName = cfg.getFdModuleName();
		String desc = cfg.getFdDescription();

		SysUiSource source = modelingPortlet.getSource();
		source.setFdId(sid);
		source.setFdPortletId(pid);
		source.setFdBody(body);
		source.setFdName(name);
		// Only the source is marked cloud here. The returned ModelingPortlet takes its system type
		// from the portlet, and that is what the register checks to pick the cloud caches.
		if ("cloud".equals(cfg.getFdForSystem())) {
			source.setFdForSystem(ForSystemType.cloud);
		}

		// Portlet
		SysUiPortlet portlet = modelingPortlet.getPortlet();
		portlet.setFdId(pid);
		portlet.setFdName(name);
		portlet.setFdSource(sid);
		portlet.setFdModule(moduleName);
		portlet.setFdDescription(desc);
		List<SysUiOperation> operations = convertOperations(portlet, cfg);
		portlet.setFdOperations(operations);

		return new ModelingPortlet(pid, sid, portlet, source, portlet.getFdForSystem());
	}

	/**
	 * 将ModelingPortletCfg转换为ModelingPortlet
	 * 
	 * @param cfg
	 * @return
	 */
	public static ModelingPortlet convertClassic2Mportlet(ModelingPortletCfg cfg) {

		ModelingPortlet modelingPortlet = ModelingMportletTemp.getModelingTemp(cfg.getFdFormat());
		// 组装 Mportlet
		String mkey = ModelingPortletUtil.getMobileKey(cfg.getFdKey());

		SysMportalMportlet mportalMportletTemp = modelingPortlet.getMportalMportlet();
		String jsUrl = mportalMportletTemp.getJsUrl();
		// Example: with fdId c1, the textimg template URL becomes
		// ...TextImg.js?type=textimg&cfgId=c1&rowsize=!{rowsize}. A new SysMportalMportlet is
		// built around it, taking over the template's operation and variable lists as they are.
		jsUrl = jsUrl.replace("!{cfgId}", cfg.getFdId());
		SysMportalMportlet mportalMportlet = new SysMportalMportlet(mkey, cfg.getFdName(),
				cfg.getFdModuleName(), "", jsUrl, "");
		mportalMportlet.setFdModuleUrl("/sys/modeling/base/modelingPortletCfg.do?method=goMore&cfgId="
				+ cfg.getFdId());
		mportalMportlet.setDescription(cfg.getFdDescription());
		mportalMportlet.setFdOperations(mportalMportletTemp.getFdOperations());
		mportalMportlet.setFdVars(mportalMportletTemp.getFdVars());
		modelingPortlet.setMportalMportlet(mportalMportlet);
		return new ModelingPortlet(mkey, mportalMportlet);
	}

	/**
	 * portlet中的operations的href中cfgid没有赋值，需要获取
	 * 
	 * @param portlet
	 * @param cfg
	 * @return
	 */
	private static List<SysUiOperation> convertOperations(SysUiPortlet portlet,
			ModelingPortletCfg cfg) {
		// Each operation's href is rewritten on the operation itself and also collected into the
		// new list. The main model's fdEnableFlow must be non-null, since its toString fills
		// !{isFlow}. Example: cfgId=!{cfgId}&isFlow=!{isFlow}, with id c1 and flow enabled,
		// becomes cfgId=c1&isFlow=true.
		List<SysUiOperation> operations = portlet.getFdOperations();
		List<SysUiOperation> operationNew = new ArrayList<SysUiOperation>();
		Iterator<SysUiOperation> iter = operations.iterator();
		while (iter.hasNext()) {
			SysUiOperation suo = iter.next();
			String href = suo.getHref();
			href = href.replace("!{cfgId}", cfg.getFdId());
			href = href.replace("!{fdAppModelId}", cfg.getModelMain().getFdId());
			Boolean isFolw = cfg.getModelMain().getFdEnableFlow();
			href = href.replace("!{isFlow}", isFolw.toString());
			suo.setHref(href);
			operationNew.add(suo);
		}
		return operationNew;
	}

	private static SysUiCode getCode(ModelingPortletCfg cfg) {
		String body = "{\"url\":\"";
		String format = cfg.getFdFormat();
		// fdFormat must be non-null, because a switch on a null String throws
		// NullPointerException. Example: format data.list with id c1 gives the body
		// {"url":"/data/sys-modeling/modeling/listPortlet?cfgId=c1&rowsize=!{rowsize}"}.
		// data.table and data.person produce the same URL, and unlisted formats go through
		// dataxml.jsp.
		switch (format) {
			case "data.table":
				body += "/data/sys-modeling/modeling/listPortlet?cfgId=" + cfg.getFdId() + "&rowsize=!{rowsize}";
				break;
			case "sys.ui.listtable":
				body += "/sys/modeling/main/modelingPortletCfg.do?method=listPortlet&cfgId=" + cfg.getFdId()
						+ "&rowsize=!{rowsize}";
				break;
			case "data.list":
				body += "/data/sys-modeling/modeling/listPortlet?cfgId=" + cfg.getFdId() + "&rowsize=!{rowsize}";
				break;
			case "data.person":
				body += "/data/sys-modeling/modeling/listPortlet?cfgId=" + cfg.getFdId() + "&rowsize=!{rowsize}";
				break;
			default:
				body += "/sys/common/dataxml.jsp?s_bean=modelingPortletService&cfgId=" + cfg.getFdId()
						+ "&rowsize=!{rowsize}";
				break;
		}
		body += "\"}";
		// The code is returned with an empty src and the JSON object text as its body.
		String src = "";
		return new SysUiCode(src, body);
	}
}
