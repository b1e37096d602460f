/*
 * Publishes modeling portlets into the portal registries and withdraws them. The id-based entry
 * points load the configuration through the modelingPortletCfgService Spring bean and rebuild the
 * ModelingPortlet with ModelingPortletConstructor.parse. They then delegate to the object
 * versions, which pick a registry by type and system. The choices are the cloud caches, the
 * SysUiPluginUtil portlet and source maps, or the MportalMportletUtil mportlet map.
 */
package com.selnotix.kmss.sys.modeling.base.portlet;

import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.service.IModelingPortletCfgService;
import com.selnotix.kmss.sys.mportal.plugin.MportalMportletUtil;
import com.selnotix.kmss.sys.mportal.xml.SysMportalMportlet;
import com.selnotix.kmss.sys.portal.cloud.CloudPortalCache;
import com.selnotix.kmss.sys.portal.cloud.util.CloudPortalUtil;
import com.selnotix.kmss.sys.ui.plugin.SysUiPluginUtil;
import com.selnotix.kmss.sys.ui.util.ForSystemType;
import com.selnotix.kmss.sys.ui.xml.model.SysUiPortlet;
import com.selnotix.kmss.sys.ui.xml.model.SysUiSource;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 注册和注销ModelingPortlet
 */
public class ModelingPortletRegister {

	private static Logger logger = LoggerFactory.getLogger(ModelingPortletRegister.class);

	/**
	 * 注册当前模型下的portlet
	 *
	 * @param pCfgId
	 */
	public static void register(String pCfgId) {
		// 1.根据ModelingPortletCfg构造ModelingPortlet
		IModelingPortletCfgService service = (IModelingPortletCfgService) SpringBeanUtil
				.getBean("modelingPortletCfgService");
		ModelingPortletCfg cfg = null;
		try {
			// A failed lookup is only logged, not rethrown.
			cfg = (ModelingPortletCfg) service.findByPrimaryKey(pCfgId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// A module name ending in (业务建模) is adjusted before parsing, so the registered entries
		// carry the adjusted module name.
		if(StringUtil.isNotNull(cfg.getFdModuleName())){
			if(cfg.getFdModuleName().endsWith("(业务建模)")){
				cfg.setFdModuleName(cfg.getFdModuleName().replaceAll("(业务建模)","低代码平台"));
			}
		}
		ModelingPortlet portlet = ModelingPortletConstructor.parse(cfg);
		// 2.注册
		register(portlet);
	}

	/**
	 * 注册一个ModelingPortlet
	 * 
	 * @param p
	 */
	public static void register(ModelingPortlet p) {
		// Putting under an existing key replaces the earlier entry, so registering a changed
		// configuration again updates it in place. A portlet whose type is neither pc nor mobile
		// is ignored.
		if ("pc".equals(p.getType())) {
			if (ForSystemType.cloud.equals(p.getFdForSystem())) {
				CloudPortalCache.getSources().put(p.getSkey(), p.getSource());
				CloudPortalCache.getPortlets().put(p.getPkey(), p.getPortlet());
				// Only the cloud path clears a cache after both maps change. The local pc maps get
				// no such step.
				CloudPortalUtil.clearCache();
			} else {
				Map<String, SysUiPortlet> portlets = SysUiPluginUtil.getPortlets();
				portlets.put(p.getPkey(), p.getPortlet());
				Map<String, SysUiSource> sources = SysUiPluginUtil.getSources();
				sources.put(p.getSkey(), p.getSource());
			}

		} else if ("mobile".equals(p.getType())) {
			Map<String, SysMportalMportlet> mportlets = MportalMportletUtil.getMportals();
			mportlets.put(p.getMkey(), p.getMportalMportlet());
		}
	}

	/**
	 * 注册多个ModelingPortlet
	 * 
	 * @param pList
	 */
	public static void register(List<ModelingPortlet> pList) {
		// Registers in list order, so a later entry with the same key overwrites an earlier one.
		for (ModelingPortlet portlet : pList) {
			register(portlet);
		}
	}

	/**
	 * 注销当前模型门下的ModelingPortlet
	 * 
	 * @param pCfgId
	 */
	public static void remove(String pCfgId) {
		// 1.根据ModelingPortletCfg构造ModelingPortlet
		IModelingPortletCfgService service = (IModelingPortletCfgService) SpringBeanUtil
				.getBean("modelingPortletCfgService");
		ModelingPortletCfg cfg = null;
		try {
			cfg = (ModelingPortletCfg) service.findByPrimaryKey(pCfgId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// Removal needs no stored object. Rebuilding from the configuration yields the keys the
		// entry was registered under, provided the configuration's key, system and device have not
		// changed since.
		ModelingPortlet portlet = ModelingPortletConstructor.parse(cfg);
		// 2.反注册(注销)
		remove(portlet);
	}

	/**
	 * 注销一个ModelingPortlet
	 * 
	 * @param p
	 */
	public static void remove(ModelingPortlet p) {
		if ("pc".equals(p.getType())) {
			if (ForSystemType.cloud.equals(p.getFdForSystem())) {
				Map<String, SysUiSource> cloudSources = CloudPortalCache.getSources();
				// The containsKey guards make a missing key harmless, so removing something never
				// registered changes nothing beyond clearing the cloud cache.
				if (cloudSources.containsKey(p.getSkey())) {
					cloudSources.remove(p.getSkey());
				}
				Map<String, SysUiPortlet> cloudPortlets = CloudPortalCache.getPortlets();
				if (cloudPortlets.containsKey(p.getPkey())) {
					cloudPortlets.remove(p.getPkey());
				}
				CloudPortalUtil.clearCache();
			} else {
				Map<String, SysUiSource> sources = SysUiPluginUtil.getSources();
				if (sources.containsKey(p.getSkey())) {
					sources.remove(p.getSkey());
				}

				Map<String, SysUiPortlet> portlets = SysUiPluginUtil.getPortlets();
				if (portlets.containsKey(p.getPkey())) {
					portlets.remove(p.getPkey());
				}
			}
		} else if ("mobile".equals(p.getType())) {
			Map<String, SysMportalMportlet> mportlets = MportalMportletUtil.getMportals();
			if (mportlets.containsKey(p.getMkey())) {
				mportlets.remove(p.getMkey());
			}
		}
	}

	/**
	 * 系统初始化加载
	 */
	public static void initLoad() {
	}

}
