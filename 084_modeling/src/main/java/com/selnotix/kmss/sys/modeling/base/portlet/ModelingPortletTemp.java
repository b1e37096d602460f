/*
 * Builds ModelingPortlet templates for a fixed set of list formats. Each template pairs a
 * SysUiPortlet with its SysUiSource, default variables and operations, plus a JSON map of the data
 * fields that format shows. Each create method fills that field map and hands it to getDef for ekp
 * formats or to getCloudDDef for cloud formats, and those two helpers add the shared defaults.
 * getModelingTemp builds a new template on every call. init instead stores one instance for each
 * of four ekp formats in a static map, which getModelingTemps exposes and which stays empty until
 * init has run.
 */
package com.selnotix.kmss.sys.modeling.base.portlet;

import com.selnotix.kmss.sys.ui.util.ForSystemType;
import com.selnotix.kmss.sys.ui.xml.model.SysUiOperation;
import com.selnotix.kmss.sys.ui.xml.model.SysUiPortlet;
import com.selnotix.kmss.sys.ui.xml.model.SysUiSource;
import com.selnotix.kmss.sys.ui.xml.model.SysUiVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ModelingPortletTemp {
	/**
	 * Static and shared by every caller, and filled only by init. getModelingTemps returns this
	 * same map rather than a copy, so a change made through it is seen everywhere.
	 */
	private static Map<String, ModelingPortlet> modelingTemps = new HashMap<String, ModelingPortlet>();
	private static int FLAG_ModelingPortletTempIsInit = 0;

	public static Map<String, ModelingPortlet> getModelingTemps() {
		return modelingTemps;
	}

	/**
	 * Builds a fresh template on each call instead of reading the cached map, so a caller may edit
	 * the result without touching the shared instances. It covers all nine format constants,
	 * including the three cloud formats and the card and image formats that init leaves out. A key
	 * that matches no case returns null, and a null key throws NullPointerException, because Java
	 * switches on a String by calling its hashCode.
	 */
	public static ModelingPortlet getModelingTemp(String key) {
		ModelingPortlet portlet = null;

		switch (key) {
		case ModelingPortletUtil.FORMAT_CARD:
			portlet = create_FORMAT_CARD();
			break;
		case ModelingPortletUtil.FORMAT_CLASSIC:
			portlet = create_FORMAT_CLASSIC();
			break;
		case ModelingPortletUtil.FORMAT_CLOUD_LIST:
			portlet = create_FORMAT_CLOUD_LIST();
			break;
		case ModelingPortletUtil.FORMAT_CLOUD_PERSON:
			portlet = create_FORMAT_CLOUD_PERSON();
			break;
		case ModelingPortletUtil.FORMAT_CLOUD_TABLE:
			portlet = create_FORMAT_CLOUD_TABLE();
			break;
		case ModelingPortletUtil.FORMAT_IMAGEDESC:
			portlet = create_FORMAT_IMAGEDESC();
			break;
		case ModelingPortletUtil.FORMAT_IMAGEGONGGE:
			portlet = create_FORMAT_IMAGEGONGGE();
			break;
		case ModelingPortletUtil.FORMAT_LISTTABLE:
			portlet = create_FORMAT_LISTTABLE();
			break;
		case ModelingPortletUtil.FORMAT_SIDE:
			portlet = create_FORMAT_SIDE();
			break;
		default:
			break;
		}
		return portlet;
	}

	/**
	 * Only the classic, image-desc, slide and list-table templates are cached. Calling init again
	 * replaces them with new instances under the same keys.
	 */
	public static void init() {
		Map<String, ModelingPortlet> temps = modelingTemps;
		temps.put(ModelingPortletUtil.FORMAT_CLASSIC, create_FORMAT_CLASSIC());
		temps.put(ModelingPortletUtil.FORMAT_IMAGEDESC,
				create_FORMAT_IMAGEDESC());
		temps.put(ModelingPortletUtil.FORMAT_SIDE, create_FORMAT_SIDE());
		temps.put(ModelingPortletUtil.FORMAT_LISTTABLE,
				create_FORMAT_LISTTABLE());

		FLAG_ModelingPortletTempIsInit = 1;
	}

	/**
	 * Each field-map key repeats the key given to its ModelingPortletFormatData. Here created is
	 * typed as a date, href as a view and creator as a person, while text and catename are plain
	 * strings.
	 */
	private static ModelingPortlet create_FORMAT_CLASSIC() {
		String format = ModelingPortletUtil.FORMAT_CLASSIC;
		JSONObject formatData = new JSONObject();
		ModelingPortletFormatData text = new ModelingPortletFormatData("text",
				ModelingPortletUtil.DATA_TYPE_STRING, "内容");
		ModelingPortletFormatData catename = new ModelingPortletFormatData(
				"catename", ModelingPortletUtil.DATA_TYPE_STRING, "分类信息");
		ModelingPortletFormatData created = new ModelingPortletFormatData(
				"created", ModelingPortletUtil.DATA_TYPE_DATE, "创建时间");
		ModelingPortletFormatData href = new ModelingPortletFormatData("href",
				ModelingPortletUtil.DATA_TYPE_VIEW, "跳转视图");
		ModelingPortletFormatData creator = new ModelingPortletFormatData(
				"creator", ModelingPortletUtil.DATA_TYPE_PERSON, "创建人");

		formatData.put("text", text);
		formatData.put("catename", catename);
		formatData.put("created", created);
		formatData.put("href", href);
		formatData.put("creator", creator);
		return getDef(format, formatData);
	}

	/**
	 * Has the same fields as the classic format plus description and image, and the image field is
	 * typed with the image data type.
	 */
	private static ModelingPortlet create_FORMAT_IMAGEDESC() {
		String format = ModelingPortletUtil.FORMAT_IMAGEDESC;
		JSONObject formatData = new JSONObject();
		ModelingPortletFormatData text = new ModelingPortletFormatData("text",
				ModelingPortletUtil.DATA_TYPE_STRING, "内容");
		ModelingPortletFormatData image = new ModelingPortletFormatData("image",
				ModelingPortletUtil.DATA_TYPE_IMG, "封面图");
		ModelingPortletFormatData description = new ModelingPortletFormatData(
				"description", ModelingPortletUtil.DATA_TYPE_STRING, "摘要");
		ModelingPortletFormatData catename = new ModelingPortletFormatData(
				"catename", ModelingPortletUtil.DATA_TYPE_STRING, "分类信息");
		ModelingPortletFormatData created = new ModelingPortletFormatData(
				"created", ModelingPortletUtil.DATA_TYPE_DATE, "创建时间");
		ModelingPortletFormatData href = new ModelingPortletFormatData("href",
				ModelingPortletUtil.DATA_TYPE_VIEW, "跳转视图");
		ModelingPortletFormatData creator = new ModelingPortletFormatData(
				"creator", ModelingPortletUtil.DATA_TYPE_PERSON, "创建人");

		formatData.put("text", text);
		formatData.put("description", description);
		formatData.put("catename", catename);
		formatData.put("created", created);
		formatData.put("href", href);
		formatData.put("creator", creator);
		formatData.put("image", image);
		return getDef(format, formatData);
	}

	/**
	 * Only text, image and href; the image and gongge formats build the same three fields under
	 * different format ids.
	 */
	private static ModelingPortlet create_FORMAT_SIDE() {
		String format = ModelingPortletUtil.FORMAT_SIDE;
		JSONObject formatData = new JSONObject();
		ModelingPortletFormatData text = new ModelingPortletFormatData("text",
				ModelingPortletUtil.DATA_TYPE_STRING, "内容");
		ModelingPortletFormatData href = new ModelingPortletFormatData("href",
				ModelingPortletUtil.DATA_TYPE_VIEW, "跳转视图");
		ModelingPortletFormatData image = new ModelingPortletFormatData("image",
				ModelingPortletUtil.DATA_TYPE_IMG, "图片");
		formatData.put("text", text);
		formatData.put("image", image);
		formatData.put("href", href);
		return getDef(format, formatData);
	}

	private static ModelingPortlet create_FORMAT_LISTTABLE() {
		String format = ModelingPortletUtil.FORMAT_LISTTABLE;
		JSONObject formatData = new JSONObject();

		// Every field in this format is typed as a string, including docCreateTime. The formats
		// around it type their creation time as a date.
		ModelingPortletFormatData fdId = new ModelingPortletFormatData("fdId",
				ModelingPortletUtil.DATA_TYPE_STRING, "fdId");
		ModelingPortletFormatData docSubject = new ModelingPortletFormatData(
				"docSubject", ModelingPortletUtil.DATA_TYPE_STRING, "标题");
		ModelingPortletFormatData text = new ModelingPortletFormatData("text",
				ModelingPortletUtil.DATA_TYPE_STRING, "摘要");
		ModelingPortletFormatData desc = new ModelingPortletFormatData("desc",
				ModelingPortletUtil.DATA_TYPE_STRING, "内容");
		ModelingPortletFormatData docCreateTime =
				new ModelingPortletFormatData("docCreateTime",
						ModelingPortletUtil.DATA_TYPE_STRING, "时间");

		formatData.put("fdId", fdId);
		formatData.put("docSubject", docSubject);
		formatData.put("text", text);
		formatData.put("desc", desc);
		formatData.put("docCreateTime", docCreateTime);

		ModelingPortlet portlet = getDef(format, formatData);

		// getDef always builds an AjaxXml source. This format is the only one that switches that
		// same source object to AjaxJson afterwards, so setSource just stores the already changed
		// object again.
		SysUiSource source = portlet.getSource();
		source.setFdType(ModelingPortletUtil.SOURCE_TYPE_AJAX_JSON);
		portlet.setSource(source);
		return portlet;
	}

	private static ModelingPortlet create_FORMAT_IMAGEGONGGE() {
		String format = ModelingPortletUtil.FORMAT_IMAGEGONGGE;
		JSONObject formatData = new JSONObject();
		ModelingPortletFormatData text = new ModelingPortletFormatData("text",
				ModelingPortletUtil.DATA_TYPE_STRING, "内容");
		ModelingPortletFormatData href = new ModelingPortletFormatData("href",
				ModelingPortletUtil.DATA_TYPE_VIEW, "跳转视图");
		ModelingPortletFormatData image = new ModelingPortletFormatData("image",
				ModelingPortletUtil.DATA_TYPE_IMG, "图片");
		formatData.put("text", text);
		formatData.put("image", image);
		formatData.put("href", href);
		return getDef(format, formatData);
	}

	private static ModelingPortlet create_FORMAT_CARD() {
		String format = ModelingPortletUtil.FORMAT_CARD;
		JSONObject formatData = new JSONObject();

		// Unlike the classic format, created and creator are typed here as plain strings, not as a
		// date and a person.
		ModelingPortletFormatData text = new ModelingPortletFormatData("text",
				ModelingPortletUtil.DATA_TYPE_STRING, "图片标题");
		ModelingPortletFormatData created = new ModelingPortletFormatData(
				"created", ModelingPortletUtil.DATA_TYPE_STRING, "创建时间");
		ModelingPortletFormatData href = new ModelingPortletFormatData("href",
				ModelingPortletUtil.DATA_TYPE_VIEW, "跳转视图");
		ModelingPortletFormatData creator = new ModelingPortletFormatData(
				"creator", ModelingPortletUtil.DATA_TYPE_STRING, "创建者");
		ModelingPortletFormatData description = new ModelingPortletFormatData(
				"description", ModelingPortletUtil.DATA_TYPE_STRING, "其他信息");

		formatData.put("text", text);
		formatData.put("created", created);
		formatData.put("href", href);
		formatData.put("creator", creator);
		formatData.put("description", description);
		return getDef(format, formatData);
	}

	/**
	 * Uses the key cateName with a capital N, where the ekp formats use catename. It goes through
	 * getCloudDDef, so it gets a json source and only the more operation.
	 */
	private static ModelingPortlet create_FORMAT_CLOUD_LIST() {
		String format = ModelingPortletUtil.FORMAT_CLOUD_LIST;
		JSONObject formatData = new JSONObject();
		ModelingPortletFormatData text = new ModelingPortletFormatData("text",
				ModelingPortletUtil.DATA_TYPE_STRING, "内容");
		ModelingPortletFormatData catename = new ModelingPortletFormatData(
				"cateName", ModelingPortletUtil.DATA_TYPE_STRING, "分类信息");
		ModelingPortletFormatData created = new ModelingPortletFormatData(
				"created", ModelingPortletUtil.DATA_TYPE_DATE, "创建时间");
		ModelingPortletFormatData href = new ModelingPortletFormatData("href",
				ModelingPortletUtil.DATA_TYPE_VIEW, "跳转视图");
		ModelingPortletFormatData creator = new ModelingPortletFormatData(
				"creator", ModelingPortletUtil.DATA_TYPE_PERSON, "创建人");

		formatData.put("text", text);
		formatData.put("cateName", catename);
		formatData.put("created", created);
		formatData.put("href", href);
		formatData.put("creator", creator);
		return getCloudDDef(format, formatData);
	}

	/**
	 * Passes no field map, so this template and the cloud person template carry null format data.
	 */
	private static ModelingPortlet create_FORMAT_CLOUD_TABLE() {
		String format = ModelingPortletUtil.FORMAT_CLOUD_TABLE;
		return getCloudDDef(format, null);
	}

	private static ModelingPortlet create_FORMAT_CLOUD_PERSON() {
		String format = ModelingPortletUtil.FORMAT_CLOUD_PERSON;
		return getCloudDDef(format, null);
	}

	private static ModelingPortlet getDef(String format,
			JSONObject formatData) {
		return getDef(format, null, null, formatData, null);
	}

	/**
	 * Templates built through the short overload reach here with null vars and operations, so each
	 * one gets the rowsize variable and both the create and more operations. When vars is passed
	 * in, formatVars is left as given.
	 */
	private static ModelingPortlet getDef(String format, List<SysUiVar> vars,
			List<SysUiOperation> operations, JSONObject formatData,
			JSONObject formatVars) {
		// 部件变量处理，默认显示列数
		if (vars == null) {
			vars = new ArrayList<SysUiVar>();
			SysUiVar v_rowSize = new SysUiVar("rowsize", "{portlet.rowsize}",
					"rowsize", "", false, "");
			vars.add(v_rowSize);
			formatVars = new JSONObject();
			ModelingPortletFormatData text = new ModelingPortletFormatData(
					"rowsize", "string", "显示列数");
			formatVars.put("text", text);
		}

		// The source lists exactly one format, the one being built, and points at the shared
		// source config page.
		String[] formats = { format };
		// 数据源
		SysUiSource source = new SysUiSource("", "",
				format, null, ModelingPortletUtil.SOURCE_TYPE_AJAX_XML,
				ModelingPortletUtil.SOURCE_ATTR, "", "", formats, "");
		SysUiPortlet portlet = new SysUiPortlet();
		portlet.setFdForSystem(ForSystemType.ekp);
		portlet.setFdAnonymous(false);

		portlet.setFdAttribute("/sys/ui/extend/var/config.jsp");
		// The same vars list goes to both the source and the portlet, so both hold one list
		// instance.
		source.setFdVars(vars);

		// 部件操作
		if (operations == null) {
			operations = new ArrayList<SysUiOperation>();

			// 操作-创建
			String operatio_href_create =
					"javascript:(function(){seajs.use(['sys/modeling/base/portlet/js/portlet'], function(portlet) {portlet.addDoc('!{fdAppModelId}','!{isFlow}');});})();";
			SysUiOperation o1 = new SysUiOperation("{operation.create}",
					operatio_href_create, "_self", "", "create", "right");

			// 操作-更多
			String operatio_href_more =
					"/sys/modeling/base/modelingPortletCfg.do?method=goMore&cfgId=!{cfgId}";
			SysUiOperation o2 = new SysUiOperation("{operation.more}",
					operatio_href_more, "", "", "more", "right");

			operations.add(o1);
			operations.add(o2);
		}
		portlet.setFdOperations(operations);
		portlet.setFdVars(vars);

		return new ModelingPortlet(portlet, source, formatData,
				ForSystemType.ekp);
	}

	private static ModelingPortlet getCloudDDef(String format,
			JSONObject formatData) {
		return getCloudDDef(format, null, null, formatData, null);
	}

	/**
	 * Mirrors getDef for the cloud system, with three differences. It uses a plain json source
	 * with no source attribute page, sets no portlet attribute page, and adds only the more
	 * operation. When vars is null it adds just the rowsize variable and builds no formatVars
	 * entry.
	 */
	private static ModelingPortlet getCloudDDef(String format,
			List<SysUiVar> vars, List<SysUiOperation> operations,
			JSONObject formatData, JSONObject formatVars) {
		// 部件变量处理，默认显示列数
		if (vars == null) {
			vars = new ArrayList<SysUiVar>();
			SysUiVar v_rowSize = new SysUiVar("rowsize", "{portlet.rowsize}",
					"rowsize", "", false, "");
			vars.add(v_rowSize);
		}

		String[] formats = { format };
		// 数据源
		SysUiSource source = new SysUiSource("", "",
				format, null, ModelingPortletUtil.SOURCE_TYPE_JSON, null, "",
				"", formats, "");
		SysUiPortlet portlet = new SysUiPortlet();
		portlet.setFdForSystem(ForSystemType.cloud);
		portlet.setFdAnonymous(false);

		// As in getDef, the source and the portlet share one vars list.
		source.setFdVars(vars);

		// 部件操作
		if (operations == null) {
			operations = new ArrayList<SysUiOperation>();
			// 操作-更多
			String operatio_href_more =
					"/sys/modeling/base/modelingPortletCfg.do?method=goMore&cfgId=!{cfgId}";
			SysUiOperation o2 = new SysUiOperation("{operation.more}",
					operatio_href_more, "", "", "more", "right");

			operations.add(o2);
		}
		portlet.setFdOperations(operations);
		portlet.setFdVars(vars);

		return new ModelingPortlet(portlet, source, formatData,
				ForSystemType.cloud);
	}
}
