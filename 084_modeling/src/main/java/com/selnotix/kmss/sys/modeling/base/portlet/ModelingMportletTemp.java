/*
 * Builds and caches the mobile portlet templates, keyed by format type, and hands out copies of
 * them. getModelingTemp fills the shared map through init on first use, then clones the entry for
 * the requested key with BeanUtils, so callers can set fields on their copy without replacing the
 * cached template's own fields. Each of the four templates pairs a SysMportalMportlet with a JSON
 * description of data fields. That mportlet's script URL carries !{cfgId} and !{rowsize}
 * placeholders. All four get the same operation, variable and field set from setFormatData_1.
 */
package com.selnotix.kmss.sys.modeling.base.portlet;

import com.selnotix.kmss.sys.mportal.xml.MportletOperation;
import com.selnotix.kmss.sys.mportal.xml.SysMportalMportlet;
import com.selnotix.kmss.sys.ui.xml.model.SysUiVar;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingMportletTemp {

	private static Logger logger = LoggerFactory.getLogger(ModelingMportletTemp.class);

	// 模板列表,key为type
	private static Map<String, ModelingPortlet> modelingMportletTemps = new ConcurrentHashMap<String, ModelingPortlet>();

	/**
	 * Set to 1 only at the end of init, after all four entries are in the map. While it is still
	 * 0, each getModelingTemp call runs init again, which just puts the same keys once more.
	 */
	private static volatile int FLAG_ModelingMportletTempIsInit = 0;

	/**
	 * Returns the live cache map itself, so entries put or removed through it change what
	 * getModelingTemp hands out.
	 */
	public static Map<String, ModelingPortlet> getModelingMportletTemps() {
		return modelingMportletTemps;
	}

	public static ModelingPortlet getModelingTemp(String key) {
		// 判断是否获取缓存
		if (FLAG_ModelingMportletTempIsInit == 0) {
			init();
		}
		ModelingPortlet portlet = null;
		try {
			// On any of the four reflection failures the error is only logged, and null is
			// returned to the caller.
			portlet = (ModelingPortlet) BeanUtils.cloneBean(modelingMportletTemps.get(key));
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage(), e);
		} catch (InstantiationException e) {
			logger.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			logger.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			logger.error(e.getMessage(), e);
		}
		return portlet;
	}

	/**
	 * Fills the shared map with the four mobile templates. Calling it again replaces each entry
	 * with a freshly built one under the same key.
	 */
	public static void init() {
		Map<String, ModelingPortlet> temps = modelingMportletTemps;
		// 门户-移动端图文
		temps.put("modeling.mobile.textImg", ModelingMportletTemp.create_TEXTIMG());
		// 门户-移动端简单列表
		temps.put("modeling.mobile.simple", ModelingMportletTemp.create_SIMPLE());
		// 门户-移动端图片轮播
		temps.put("modeling.mobile.picSlide", ModelingMportletTemp.create_PICSLIDE());
		// 门户-移动端卡片列表
		temps.put("modeling.mobile.cardList", ModelingMportletTemp.create_CARDLIST());
		FLAG_ModelingMportletTempIsInit = 1;
	}

	private static ModelingPortlet create_TEXTIMG() { // 模板1：图文
		String jsUrl = "/sys/modeling/base/portlet/tem/modelingMobileTextImg.js?type=textimg";
		// Both placeholders are left in. ModelingPortletConstructor replaces !{cfgId} for each
		// configuration, while !{rowsize} stays in the URL handed to the mobile portal.
		jsUrl += "&cfgId=!{cfgId}&rowsize=!{rowsize}";
		SysMportalMportlet mportalMportlet = new SysMportalMportlet("", "", "", "", jsUrl, "");
		JSONObject formatData = setFormatData_1(mportalMportlet);
		ModelingPortlet modelingPortlet = new ModelingPortlet("", mportalMportlet);
		modelingPortlet.setDataFormat(formatData);
		return modelingPortlet;
	}

	private static ModelingPortlet create_SIMPLE() { // 模板2：简单列表
		String jsUrl = "/sys/modeling/base/portlet/tem/modelingMobileSimple.js?type=simple";
		jsUrl += "&cfgId=!{cfgId}&rowsize=!{rowsize}";
		SysMportalMportlet mportalMportlet = new SysMportalMportlet("", "", "", "", jsUrl, "");
		JSONObject formatData = setFormatData_1(mportalMportlet);
		ModelingPortlet modelingPortlet = new ModelingPortlet("", mportalMportlet);
		modelingPortlet.setDataFormat(formatData);
		return modelingPortlet;
	}

	private static ModelingPortlet create_PICSLIDE() { // 模板3：图片轮播
		String jsUrl = "/sys/modeling/base/portlet/tem/modelingMobilePicSlide.js?type=picSlide";
		jsUrl += "&cfgId=!{cfgId}&rowsize=!{rowsize}";
		SysMportalMportlet mportalMportlet = new SysMportalMportlet("", "", "", "", jsUrl, "");
		JSONObject formatData = setFormatData_1(mportalMportlet);
		ModelingPortlet modelingPortlet = new ModelingPortlet("", mportalMportlet);
		modelingPortlet.setDataFormat(formatData);
		return modelingPortlet;
	}

	private static ModelingPortlet create_CARDLIST() { // 模板4：卡片列表
		String jsUrl = "/sys/modeling/base/portlet/tem/modelingMobileCardList.js?type=cardList";
		jsUrl += "&cfgId=!{cfgId}&rowsize=!{rowsize}";
		SysMportalMportlet mportalMportlet = new SysMportalMportlet("", "", "", "", jsUrl, "");
		JSONObject formatData = setFormatData_1(mportalMportlet);
		ModelingPortlet modelingPortlet = new ModelingPortlet("", mportalMportlet);
		modelingPortlet.setDataFormat(formatData);
		return modelingPortlet;
	}

	/**
	 * Besides returning the field description, this mutates the given mportlet. It installs one
	 * operation whose key is random and one rowsize variable built from {portlet.rowsize} and 6.
	 */
	private static JSONObject setFormatData_1(SysMportalMportlet mportalMportlet) {
		List<MportletOperation> operations = new ArrayList<MportletOperation>();
		MportletOperation mportletOperation = new MportletOperation("换一批", "random", "", "");
		operations.add(mportletOperation);
		mportalMportlet.setFdOperations(operations);
		List<SysUiVar> fdVars = new ArrayList<SysUiVar>();
		SysUiVar var = new SysUiVar("rowsize", "{portlet.rowsize}", "rowsize", "", false, "6");
		fdVars.add(var);
		mportalMportlet.setFdVars(fdVars);
		// Each entry is a ModelingPortletFormatData built from the key itself, a type such as
		// string or image, and a caption. Only href uses a class name, ModelingAppView, as its
		// type.
		JSONObject formatData = new JSONObject();
		ModelingPortletFormatData label = new ModelingPortletFormatData("label", "string", "内容");
		ModelingPortletFormatData text = new ModelingPortletFormatData("text", "string", "内容");
		ModelingPortletFormatData href = new ModelingPortletFormatData("href",
				"com.selnotix.kmss.sys.modeling.base.model.ModelingAppView", "跳转视图");
		ModelingPortletFormatData creator = new ModelingPortletFormatData("creator", "string", "创建人");
		ModelingPortletFormatData created = new ModelingPortletFormatData("created", "string", "创建时间");
		ModelingPortletFormatData icon = new ModelingPortletFormatData("icon", "image", "图片");
		ModelingPortletFormatData image = new ModelingPortletFormatData("image", "image", "图片");
		formatData.put("label", label);
		formatData.put("href", href);
		formatData.put("icon", icon);
		formatData.put("creator", creator);
		formatData.put("created", created);
		formatData.put("image", image);
		formatData.put("text", text);
		return formatData;
	}
}
