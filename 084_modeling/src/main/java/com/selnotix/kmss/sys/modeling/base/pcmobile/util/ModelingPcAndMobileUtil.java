/*
 * Turns a combined PC-and-mobile record into separate PC list view, mobile list view and view
 * entities, and copies later name, model and reader edits from the combined record back into those
 * linked entities. The get methods build new objects from a ModelingPcAndMobile. The update
 * methods take the linked view already held by the wrapper, overwrite its fields and store it
 * back. Readers move between org elements, semicolon-joined strings and the first tab of a mobile
 * view's JSON config. Other helpers rebuild a view form from flat JSON by reflection, tell PC
 * clients apart, and build view links.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobile;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * pc与移动端工具类
 * 
 */
public class ModelingPcAndMobileUtil {

	private static Logger logger = LoggerFactory
			.getLogger(ModelingPcAndMobileUtil.class);
	/**
	 * Type codes; getLink switches on the same literals "0", "1" and "2" read from a view's "type"
	 * key.
	 */
	public final static String MOBILE_TYPE = "1";
	public final static String PC_TYPE = "0";
	public final static String PCANDMOBILE_TYPE = "2";

	/**
	 * Each URL prefix ends with its id parameter name and no leading slash, so a caller appends
	 * the id directly.
	 */
	public static String VIEW_PC_URL = "sys/modeling/main/modelingAppView.do?method=modelView&viewId=";
	public static String VIEW_MOBILE_URL = "sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView&viewId=";
	public static String LIST_PC_URL = "sys/modeling/main/listview.do?method=index&listviewId=";
	public static String LIST_MOBILE_URL = "sys/modeling/main/mobile/modelingAppMainMobileListView.do?method=listViewIndex&listViewId=";
	public static String COLLECTION_LIST_URL = "sys/modeling/main/collectionView.do?method=index&listviewId=";


	/**
	 * 将pc与移动打通数据转换为列表视图实体
	 * 
	 * @param modelingPcAndMobile
	 * @return
	 */
	public static ModelingAppListview getListview(
			ModelingPcAndMobile modelingPcAndMobile) {
		// Flags the list view as PC-and-mobile linked. getModelMain() is read twice, so the record
		// must already carry its main model.
		ModelingAppListview listview = new ModelingAppListview();
		listview.setFdPcAndMobile(true);
		listview.setFdModel(modelingPcAndMobile.getModelMain());
		listview.setFdModelName(
				modelingPcAndMobile.getModelMain().getFdMainModelName());
		listview.setFdName(modelingPcAndMobile.getFdName());
		listview.setDocCreator(modelingPcAndMobile.getDocCreator());
		listview.setDocCreateTime(
				modelingPcAndMobile.getDocCreateTime());
		listview.setAuthSearchReaders(
				modelingPcAndMobile.getReaders());
		return listview;
	}

	/**
	 * 列表视图编辑
	 * 
	 * @param modelingPcAndMobileListView
	 */
	public static void updateListview(ModelingPcAndMobileListView modelingPcAndMobileListView) {
		ModelingAppListview listview = modelingPcAndMobileListView.getPcView();
		listview.setFdName(modelingPcAndMobileListView.getFdName());
		// The PC list view gets a new list holding the same reader elements, not the wrapper's
		// list object; a null reader list fails here.
		List newList = new ArrayList(
				modelingPcAndMobileListView.getReaders().size());
		for (Object obj : modelingPcAndMobileListView.getReaders()) {
			newList.add(obj);
		}
		listview.setAuthSearchReaders(newList);
		listview.setFdModel(modelingPcAndMobileListView.getModelMain());
		listview.setFdPcAndMobile(true);
		modelingPcAndMobileListView.setPcView(listview);
	}

	/**
	 * 将PC与移动打通转换为移动列表视图实体
	 * 
	 * @param modelingPcAndMobile
	 * @return
	 */
	public static ModelingAppMobileListView getMobileListView(
			ModelingPcAndMobile modelingPcAndMobile) {
		ModelingAppMobileListView mobileListView = new ModelingAppMobileListView();
		mobileListView.setFdPcAndMobile(true);
		mobileListView.setFdModel(modelingPcAndMobile.getModelMain());
		mobileListView.setFdName(modelingPcAndMobile.getFdName());
		mobileListView.setDocCreator(modelingPcAndMobile.getDocCreator());
		mobileListView.setDocCreateTime(modelingPcAndMobile.getDocCreateTime());

		// Builds the config {"views":[{fdName, authSearchReaderIds, authSearchReaderNames, id}]}
		// with exactly one tab.
		JSONArray tabs = new JSONArray();
		JSONObject tab = new JSONObject();
		JSONObject authReader = new JSONObject();
		List<SysOrgElement> authReaders = modelingPcAndMobile.getReaders();
		for (int i = 0; i < authReaders.size(); i++) {
			SysOrgElement element = authReaders.get(i);
			// accumulate stores the first value as is and turns the key into an array from the
			// second value on. For readers a and b, id becomes ["a","b"], which arrayToString
			// joins to "a;b". With no readers the key is absent and yields "".
			authReader.accumulate("id", element.getFdId());
			authReader.accumulate("name", element.getFdName());
		}
		tab.put("fdName", modelingPcAndMobile.getFdName());
		tab.put("authSearchReaderIds", arrayToString(authReader, "id"));
		tab.put("authSearchReaderNames", arrayToString(authReader, "name"));
		// Every call makes a fresh tab id, so the id is set only when the mobile view is first
		// built.
		tab.put("id", IDGenerator.generateID());
		tabs.add(tab);
		JSONObject viewCfg = new JSONObject();
		viewCfg.put("views", tabs);
		mobileListView.setFdViewCfg(viewCfg.toString());

		return mobileListView;
	}

	/**
	 * 列表视图编辑
	 * 
	 * @param modelingPcAndMobileListView
	 */
	public static void updateMobileListView(ModelingPcAndMobileListView modelingPcAndMobileListView) {
		ModelingAppMobileListView mobileListView = modelingPcAndMobileListView.getMobileView();
		mobileListView.setFdName(modelingPcAndMobileListView.getFdName());
		// 视图名称
		JSONObject viewCfg = JSONObject.fromObject(mobileListView.getFdViewCfg());
		JSONArray tabs = viewCfg.getJSONArray("views");
		JSONObject tab = tabs.getJSONObject(0);
		tab.put("fdName", modelingPcAndMobileListView.getFdName());
		// 权限
		JSONObject authReader = new JSONObject();
		List<SysOrgElement> authReaders = modelingPcAndMobileListView.getReaders();
		for (int i = 0; i < authReaders.size(); i++) {
			SysOrgElement element = authReaders.get(i);
			authReader.accumulate("id", element.getFdId());
			authReader.accumulate("name", element.getFdName());
		}
		tab.put("authSearchReaderIds", arrayToString(authReader, "id"));
		tab.put("authSearchReaderNames", arrayToString(authReader, "name"));
		tabs.set(0, tab);
		viewCfg.put("views", tabs);
		mobileListView.setFdViewCfg(viewCfg.toString());
		mobileListView.setFdPcAndMobile(true);
		modelingPcAndMobileListView.setMobileView(mobileListView);
	}

	/**
	 * 将PC与移动打通数据转换为视图实体，包括pc端和移动端
	 * 
	 * @param modelingPcAndMobile
	 * @param mobile
	 *            是否是移动端视图
	 * @return
	 */
	public static ModelingAppView getView(
			ModelingPcAndMobile modelingPcAndMobile, boolean mobile) {
		ModelingAppView view = new ModelingAppView();
		view.setFdPcAndMobile(true);
		view.setFdMobile(mobile);
		view.setFdModel(modelingPcAndMobile.getModelMain());
		view.setFdName(modelingPcAndMobile.getFdName());
		view.setDocCreator(modelingPcAndMobile.getDocCreator());
		view.setDocCreateTime(modelingPcAndMobile.getDocCreateTime());
		return view;
	}

	/**
	 * 视图编辑，包括pc端和移动端
	 * 
	 * @param pcAndMobileView
	 * @param mobile
	 *            是否是移动端视图
	 */
	public static void updateView(ModelingPcAndMobileView pcAndMobileView, boolean mobile) {
		// The flag picks which linked view is edited, and the same flag picks the slot it is
		// written back to.
		ModelingAppView appView = mobile ? pcAndMobileView.getMobileView() : pcAndMobileView.getPcView();
		appView.setFdName(pcAndMobileView.getFdName());
		appView.setFdModel(pcAndMobileView.getModelMain());
		appView.setFdPcAndMobile(true);
		if (mobile) {
			pcAndMobileView.setMobileView(appView);
		} else {
			pcAndMobileView.setPcView(appView);
		}
	}

	/**
	 * Returns "" when the key is missing or holds neither a JSONArray nor a String. An array is
	 * joined with ";", for example ["a","b"] becomes "a;b".
	 */
	public static String arrayToString(JSONObject json, String key) {
		if (!json.containsKey(key))
			return "";
		String str = "";
		if (json.get(key) instanceof JSONArray) {
			List list = json.getJSONArray(key);
			str = StringUtils.join(list.toArray(), ";");
		} else if (json.get(key) instanceof String) {
			str = json.getString(key);
		}
		return str;
	}

	/**
	 * Pairs ids and names by position. If either string is null or empty, an empty array is
	 * returned. With ids "a;b" and names "A", the result is [{id:a,name:A},{id:b,name:""}], so a
	 * missing name becomes an empty string.
	 */
	public static JSONArray getReaderShowView(ModelingPcAndMobileForm form) {
		JSONArray authReaderShowView = new JSONArray();
		if (!StringUtil.isNotNull(form.getReaderIds())
				|| !StringUtil.isNotNull(form.getReaderNames())) {
			return authReaderShowView;
		}
		String[] ids = form.getReaderIds().split(";");
		String[] names = form.getReaderNames().split(";");
		if (ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				JSONObject authReader = new JSONObject();
				authReader.put("id", ids[i]);
				authReader.put("name", "");
				if (names.length > i) {
					authReader.put("name", names[i]);
				}
				authReaderShowView.add(authReader);
			}
			return authReaderShowView;
		}
		return authReaderShowView;
	}

	/**
	 * 通过查询语句查询可读人-list
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public static List<SysOrgElement> listReaders(String sql) throws Exception {
		// Runs the given SQL and reads the column auth_reader_id from every row, then loads those
		// ids as org elements through sysOrgElementService. If the query fails, the error is
		// logged and readerIds stays the empty list, so the caller gets an empty result rather
		// than an exception.
		List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
		List<String> readerIds = new ArrayList<String>();
		try {
			DataSource ds = KmssDataSourceFactory.createDataSource();
			JdbcTemplate jt = new JdbcTemplate();
			jt.setDataSource(ds);
			readerIds = jt.query(sql, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int row)
						throws SQLException {
					return rs.getString("auth_reader_id");
				}
			});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		if (readerIds != null && readerIds.size() > 0) {
			readers = ((ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService")).findByPrimaryKeys(
							readerIds.toArray(new String[readerIds.size()]));
		}
		return readers;
	}


	/**
	 * Gathers the declared fields of ModelingAppViewForm and of all its superclasses and skips
	 * static ones. Each field whose name is a JSON key is set to the raw JSON value, so that
	 * value's type must match the field type or Field.set throws. AutoArrayList fields are filled
	 * from indexed keys instead. Fields with no matching key keep their constructor defaults.
	 */
	public static ModelingAppViewForm toModelingAppViewForm(JSONObject json) throws IllegalAccessException, InstantiationException {
		Class cls = ModelingAppViewForm.class;
		List<Field> fs = new ArrayList<Field>();
		while (cls != null) {
			fs.addAll(new ArrayList(Arrays.asList(cls.getDeclaredFields())));
			cls = cls.getSuperclass();
		}

		ModelingAppViewForm modelingAppViewForm = new ModelingAppViewForm();
		Field field = null;
		for (int i = 0; i < fs.size(); i++) {
			field = fs.get(i);
			field.setAccessible(true);
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			String fieldName = field.getName();

			Object value = null;

			if (field.getType() == AutoArrayList.class) {
				// Passes the list instance the form already holds; toAutoArrayList fills it in
				// place and returns that same object.
				value = toAutoArrayList(json, fieldName, field.get(modelingAppViewForm));
			} else if (json.containsKey(fieldName)) {
				value = json.get(fieldName);
			} else {
				continue;
			}

			field.set(modelingAppViewForm, value);

		}
		return modelingAppViewForm;
	}

	/**
	 * For i = 0, 1, … it gathers every key that starts with "fieldName[i].", strips that prefix,
	 * and converts the result to the list's item class at index i. The scan stops at the first
	 * index with no keys, so "x[0].a" and "x[2].a" without "x[1]" yield only item 0.
	 */
	private static Object toAutoArrayList(JSONObject jsonObject, String fieldName, Object orgVal) throws IllegalAccessException {
		Set<String> keySet = jsonObject.keySet();
		AutoArrayList autoArrayList = (AutoArrayList) orgVal;
		Class itemClass = getAutoArrayListItemClass(autoArrayList);
		// If the item class cannot be read, the list is returned unchanged.
		if (itemClass == null) {
			return orgVal;
		}

		int i = 0;
		while (true) {
			String arrayKey = fieldName + "[" + i + "].";
			JSONObject element = null;
			for (String pk : keySet) {
				if (pk.indexOf(arrayKey) == 0) {
					if (element == null) {
						element = new JSONObject();
					}

					element.put(pk.replace(arrayKey, ""), jsonObject.get(pk));
				}
			}

			if (element != null) {
				// A non-string fdListviewIncParams is stored as its string form. The fdMobileTabId
				// check runs only inside this branch.
				if (element.containsKey("fdListviewIncParams")) {
					Object inc = element.get("fdListviewIncParams");
					if (!(inc instanceof String)) {
						element.put("fdListviewIncParams", inc.toString());
					}

					Object tabId = element.get("fdMobileTabId");
					// When fdMobileTabId arrives as an array, its first element is kept. An array
					// fdListviewIncParams is then reduced to its first element too, which replaces
					// the toString value set above.
					if (tabId instanceof JSONArray) {
						element.remove("fdMobileTabId");
						element.put("fdMobileTabId", ((JSONArray) tabId).optString(0));
						if (inc instanceof JSONArray) {
							element.put("fdListviewIncParams", ((JSONArray) inc).optString(0));
						}
					}
				}
				autoArrayList.set(i, JSONObject.toBean(element, itemClass));
			} else {
				break;
			}

			i++;
		}
		return orgVal;
	}

	/**
	 * Reads the field named "itemClass" of the given AutoArrayList by reflection. It returns null
	 * if that field is absent or holds no Class.
	 */
	private static Class getAutoArrayListItemClass(AutoArrayList autoArrayList) throws IllegalAccessException {
		Class itemClass = null;
		Field[] fs = AutoArrayList.class.getDeclaredFields();
		for (Field f : fs) {
			f.setAccessible(true);
			if (!"itemClass".equals(f.getName())) {
				continue;
			}
			Object o = f.get(autoArrayList);
			if (o instanceof Class) {
				itemClass = (Class) o;
			}
			break;
		}
		return itemClass;
	}

	public static boolean judgePc(HttpServletRequest request) {
		int clientType = MobileUtil.getClientType(request);
		// A negative client type from MobileUtil counts as PC, while zero or above counts as
		// mobile.
		if (clientType < 0) {
			return true;
		}
		return false;
	}


	/**
	 * Returns "" when the view has no "id". A missing type defaults to "0", and unknown types use
	 * the PC view path.
	 */
	public static String getLink(JSONObject view, IBaseModel model, String mainModelName){
		StringBuffer sb =new StringBuffer();
		if(!view.containsKey("id")){
			return "";
		}
		String id = view.getString("id");
		String pamType = "0";
		if (view.containsKey("type")) {
			pamType =view.getString("type");
		}
		switch (pamType) {
			case "1":
				sb.append("/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView");
				break;
			case "0":
				sb.append("/sys/modeling/main/modelingAppView.do?method=modelView");
				break;
			case "2":
				sb.append("/sys/modeling/base/pcAndMobileView.do?method=toView");
				break;
			default:
				sb.append("/sys/modeling/main/modelingAppView.do?method=modelView");
				break;
		}
		sb.append("&fdId="+model.getFdId());
		// A blank, "_def" or "def" id links by model name instead of by id. For example,
		// {id:"abc",type:"2"} with model fdId m1 gives
		// "/sys/modeling/base/pcAndMobileView.do?method=toView&fdId=m1&pamId=abc", while
		// {id:"def"} gives "…modelingAppView.do?method=modelView&fdId=m1&modelName=" followed by
		// mainModelName.
		if(StringUtil.isNotNull(id)&&!"_def".equals(id)&&!"def".equals(id)) {
			if("2".equals(pamType)){
				sb.append("&pamId="+id);
			}else{
				sb.append("&viewId=" + id);
			}
		}else{
			sb.append("&modelName="+mainModelName);
		}
		return sb.toString();
	}
}
