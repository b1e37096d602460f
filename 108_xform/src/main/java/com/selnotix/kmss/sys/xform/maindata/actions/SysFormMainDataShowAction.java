/*
 * Builds the admin and display sides of main data display configurations, each tying a
 * data-dictionary model to a subject field, a JSON list of shown fields, an icon, a colour and a
 * sorted list of relates. The admin handlers filter listings by category hierarchy, pre-fill new
 * forms from a category, return field dictionaries as JSON, check uniqueness and renumber relates
 * before each save. The display handlers look up the configuration by model name or id, load the
 * record through the same service, and resolve each shown field through the dictionary property
 * map and MainDataUtil. show, cardInfo, showFields and showContent fill request attributes for a
 * forward, while getMainDataInfo, getMainDataShowRelates and queryMainDatas write JSON straight to
 * the response.
 */
package com.selnotix.kmss.sys.xform.maindata.actions;

import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataShowForm;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataShowRelateForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShowRelate;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowService;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataUtil;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.sys.zone.util.SysZonePrivateUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 卡片式展示 Action
 */
public class SysFormMainDataShowAction extends SimpleCategoryNodeAction {

	/**
	 * Caps the titled columns genColumns emits; queryMainDatas separately caps data cells per row
	 * at six, so when the configured columns hold no fdId both yield fdId followed by the first
	 * five columns.
	 */
	private static final int SHOW_COLUMN_SIZE = 5;

	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Cached by getServiceImp on first use; every configuration and record lookup in this action
	 * goes through it.
	 */
	protected ISysFormMainDataShowService sysFormMainDataShowService;

	@Override
	protected ISysFormMainDataShowService getServiceImp(
			HttpServletRequest request) {
		// The bean is looked up only while the field is still null, so later calls reuse the same
		// instance; the request argument is not used.
		if (sysFormMainDataShowService == null) {
			sysFormMainDataShowService = (ISysFormMainDataShowService) getBean(
					"sysFormMainDataShowService");
		}
		return sysFormMainDataShowService;
	}

	// 数据集分类服务类接口
	protected ISysFormJdbcDataSetCategoryService sysFormJdbcDataSetCategoryService;

	/**
	 * Lazily resolves the data set category service under the bean name
	 * xFormJdbcDataSetCategoryService and keeps it in the field; getSysSimpleCategoryService hands
	 * the same object to the category-tree logic of the base class.
	 */
	public ISysFormJdbcDataSetCategoryService getSysFormJdbcDataSetCategoryService() {
		if (sysFormJdbcDataSetCategoryService == null) {
			sysFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) getBean(
					"xFormJdbcDataSetCategoryService");
		}
		return sysFormJdbcDataSetCategoryService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Base-class adjustments run first, so the category filter below is appended to whatever
		// where block they produced rather than replacing it.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String categoryId = request.getParameter("categoryId");
		// The model name comes from the service's DAO, not from the request, so listings always
		// query display configuration records.
		String modelName = getServiceImp(request).getBaseDao()
				.getModelName();

		hqlInfo.setModelName(modelName);
		if (!StringUtil.isNull(categoryId)) {
			String hql = hqlInfo.getWhereBlock();
			// The hierarchy filter is joined with " and " onto any existing where block;
			// StringUtil.linkString handles an empty starting block.
			hql = StringUtil.linkString(hql, " and ",
					hqlInfo.getModelTable() + ".docCategory.fdHierarchyId "
							+ "like :fdHierarchyId ");
			// Wildcards on both sides match any category whose hierarchy id contains the given id,
			// e.g. categoryId "abc" gives like '%abc%', which covers the category itself and every
			// category whose hierarchy path includes it.
			hqlInfo.setParameter("fdHierarchyId", "%" + categoryId + "%");
			hqlInfo.setWhereBlock(hql);
		}
		// Extra search criteria sent with the request are translated into HQL conditions against
		// SysFormMainDataShow properties after the category filter is in place.
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
				SysFormMainDataShow.class);
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// After the base class fills the form from the stored record, the request locale is stored
		// on the form and the field dictionaries are rebuilt, so the edit page gets modelDict JSON
		// and per-relate field arrays; this throws when neither the request nor the form carries a
		// model name.
		super.loadActionForm(mapping, form, request, response);
		SysFormMainDataShowForm sysFormMainDataShowForm = (SysFormMainDataShowForm) form;
		sysFormMainDataShowForm.setLocale(request.getLocale());
		findFieldDictByModelName(mapping, form, request, response);
	}

	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Resetting clears any values left on a reused form instance before the category defaults
		// are applied.
		SysFormMainDataShowForm sysFormMainDataShowForm = (SysFormMainDataShowForm) form;
		sysFormMainDataShowForm.reset(mapping, request);
		String categotyId = request.getParameter("categoryId");
		// Only when a categoryId is passed is the category loaded and its id and name copied onto
		// the new form; otherwise the category fields stay as reset left them.
		if (StringUtil.isNotNull(categotyId)) {
			ISysFormJdbcDataSetCategoryService sysFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) SpringBeanUtil
					.getBean("xFormJdbcDataSetCategoryService");
			SysFormJdbcDataSetCategory sysFormJdbcDataSetCategory = (SysFormJdbcDataSetCategory) sysFormJdbcDataSetCategoryService
					.findByPrimaryKey(categotyId);
			sysFormMainDataShowForm
					.setDocCategoryId(sysFormJdbcDataSetCategory.getFdId());
			sysFormMainDataShowForm
					.setDocCategoryName(sysFormJdbcDataSetCategory.getFdName());
		}
		return form;
	}

	/**
	 * 根据模块名称关键字，获得模块的引用路径
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward findModelByKey(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Matches the key as a plain substring of every model name in the data dictionary, e.g.
		// key "Person" matches any model class name containing "Person"; an empty key raises
		// KmssException.
		String key = request.getParameter("key");
		if (StringUtil.isNull(key)) {
			log.warn("模块不能为空！");
			throw new KmssException(new KmssMessage(""));
		}
		List modelList = SysDataDict.getInstance().getModelInfoList();
		JSONArray resultArray = new JSONArray();
		// Each match becomes {modelText, modelName}; the label is the dictionary message key
		// resolved in the request locale, falling back to the table name when the model has no key
		// or the key resolves to an empty string.
		for (int j = 0; j < modelList.size(); j++) {
			if (modelList.get(j).toString().contains(key)) {
				JSONObject objectJSON = new JSONObject();
				String text = "";
				String modelName = modelList.get(j).toString();
				SysDictModel dictModel = SysDataDict.getInstance()
						.getModel(modelName);
				if (StringUtil.isNotNull(dictModel.getMessageKey())) {
					String name = ResourceUtil
							.getString(dictModel.getMessageKey(),
									request.getLocale());
					if (StringUtil.isNotNull(name)) {
						text = name;
					} else {
						text = dictModel.getTable();
					}
				} else {
					text = dictModel.getTable();
				}
				objectJSON.put("modelText", text);
				objectJSON.put("modelName", modelName);
				resultArray.add(objectJSON);
			}
		}
		// The JSON array is written directly and null is returned, so no forward is rendered.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(resultArray.toString());
		return null;
	}

	/**
	 * 根据模型名获取字段字典
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward findFieldDictByModelName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The model name from the request wins; the form's fdModelName is used only when the
		// request has none and the form is a display form, which is the case when loadActionForm
		// calls this.
		String modelName = request.getParameter("modelName");
		if (StringUtil.isNull(modelName)
				&& form instanceof SysFormMainDataShowForm) {
			SysFormMainDataShowForm sysFormMainDataShowForm = (SysFormMainDataShowForm) form;
			modelName = sysFormMainDataShowForm.getFdModelName();
		}

		if (StringUtil.isNull(modelName)) {
			log.warn("modelName不能为空！");
			throw new KmssException(new KmssMessage(""));
		}
		JSONArray resultArray = new JSONArray();
		JSONObject reslultJSON = new JSONObject();
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(modelName);
		// Builds the model's field list through MainDataUtil.buildDictProperty using the request.
		resultArray = MainDataUtil.buildDictProperty(dictModel, request);
		String displayProp = dictModel.getDisplayProperty();
		// When the dictionary names no display property, the first of fdName, docSubject and
		// fdSubject present in the property map is used, else fdId; e.g. a model with docSubject
		// and fdSubject but no fdName gets docSubject.
		if (StringUtil.isNull(displayProp)) {
			if (dictModel.getPropertyMap().containsKey("fdName")) {
				displayProp = "fdName";
			} else if (dictModel.getPropertyMap().containsKey("docSubject")) {
				displayProp = "docSubject";
			} else if (dictModel.getPropertyMap().containsKey("fdSubject")) {
				displayProp = "fdSubject";
			} else {
				displayProp = "fdId";
			}
		}

		reslultJSON.put("displayProp", displayProp);
		reslultJSON.put("fieldArray", resultArray);
		response.setCharacterEncoding("UTF-8");
		
		// With a display form, the dictionary JSON is also kept on the form so the edit page can
		// render without another request.
		if (form instanceof SysFormMainDataShowForm) {
			SysFormMainDataShowForm showForm = (SysFormMainDataShowForm) form;
			showForm.setModelDict(reslultJSON.toString());
			List<SysFormMainDataShowRelateForm> sysFormMainDataShowRelateForms = showForm.getSysFormMainDataShowRelateForms();

			if (sysFormMainDataShowRelateForms != null && sysFormMainDataShowRelateForms.size() > 0) {
				// 为每个关联表单生成字段字典
				for (SysFormMainDataShowRelateForm sysFormMainDataShowRelateForm : sysFormMainDataShowRelateForms) {
					// Each relate with a model name gets its own field array built from that
					// model's dictionary; relates without one are left untouched.
					modelName = sysFormMainDataShowRelateForm.getFdModelName();
					if (StringUtil.isNotNull(modelName)) {
						dictModel = SysDataDict.getInstance().getModel(modelName);
						resultArray = MainDataUtil.buildDictProperty(dictModel, request);
						// Double quotes in the field array JSON and in the foreign field value are
						// replaced with the HTML entity &quot; before being stored on the relate
						// form.
						sysFormMainDataShowRelateForm.setFieldArray(resultArray.toString().replaceAll("\"", "&quot;"));
						String froeignField = sysFormMainDataShowRelateForm.getFdForeignField();
						if (StringUtil.isNotNull(froeignField)) {
							sysFormMainDataShowRelateForm.setFdForeignField(froeignField.replaceAll("\"", "&quot;"));
						}
					}
				}
				// 关联表单排序
				Collections.sort(sysFormMainDataShowRelateForms);
			}
		}
		// The JSON is written in every case, including when called from loadActionForm.
		response.getWriter().write(reslultJSON.toString());
		return null;
	}

	/**
	 * 获取某个模块的所有属性，包含属性父类型、子类型、枚举列表、枚举类型等
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void getDictAttrByModelName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// With no model name, nothing is written and the response body stays empty.
		String modelName = request.getParameter("modelName");
		if (StringUtil.isNull(modelName)) {
			return;
		}
		JSONObject reslultJSON = new JSONObject();
		// On any failure while reading the dictionary the error is logged and the empty object
		// "{}" is written, since fieldArray was never added.
		try {
			SysDictModel dictModel = SysDataDict.getInstance()
					.getModel(modelName);
			JSONArray fieldArray = MainDataUtil.buildDictProperty(dictModel,
					request);
			reslultJSON.put("fieldArray", fieldArray);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(modelName, e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(reslultJSON.toString());
	}

	/**
	 * 查询fdKey是不是唯一
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward isUnique(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		String fdKey = request.getParameter("fdKey");
		// Without fdKey the method returns null having written nothing.
		if (StringUtil.isNull(fdKey)) {
			return null;
		}
		String fdId = request.getParameter("fdId");
		HQLInfo hql = new HQLInfo();
		// The query always targets display configuration records, whatever model the request
		// names.
		hql.setModelName("com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow");

		String tableName = hql.getModelTable();
		String whereBlock = tableName + ".fdKey = :fdKey";
		hql.setParameter("fdKey", fdKey);
		// When fdId is given, the record being edited is excluded, so saving a record with its own
		// unchanged key still reports unique.
		if (StringUtil.isNotNull(fdId)) {
			whereBlock += " and " + tableName + ".fdId != :fdId";
			hql.setParameter("fdId", fdId);
		}
		hql.setWhereBlock(whereBlock);
		List resultList = getServiceImp(request).findList(hql);
		// Any other record with the same fdKey gives {"isUnique":"false"}; the values are the
		// strings "true" and "false", not JSON booleans.
		if (resultList.size() > 0) {
			json.put("isUnique", "false");
		} else {
			json.put("isUnique", "true");
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json.toString());
		return null;
	}

	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		// The data set category service is cast to the simple category service, so category-tree
		// operations of the base class act on data set categories.
		return (ISysSimpleCategoryService) getSysFormJdbcDataSetCategoryService();
	}

	protected String getParentProperty() {
		// Names the property linking a record to its category, matching the
		// docCategory.fdHierarchyId filter used for listings.
		return "docCategory";
	}

	@Override
	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Relates are renumbered before the base class saves or renders, so fdOrder follows the
		// submitted list position.
		updateOrder(form);
		return super.saveadd(mapping, form, request, response);
	}

	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same renumbering before the add page is built.
		updateOrder(form);
		return super.add(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same renumbering before an update is stored.
		updateOrder(form);
		return super.update(mapping, form, request, response);
	}

	/**
	 * 更新排序
	 *
	 * @param form
	 */
	private void updateOrder(ActionForm form) {
		// Forms of any other type, and display forms with a null or empty relate list, are left
		// unchanged.
		if (form instanceof SysFormMainDataShowForm) {
			SysFormMainDataShowForm showForm = (SysFormMainDataShowForm) form;
			List<SysFormMainDataShowRelateForm> sysFormMainDataShowRelateForms = showForm
					.getSysFormMainDataShowRelateForms();
			if (sysFormMainDataShowRelateForms == null
					|| sysFormMainDataShowRelateForms.size() <= 0) {
				return;
			}
			// Overwrites any submitted fdOrder with the list position as a string, e.g. three
			// relates become "0", "1" and "2".
			int order = 0;
			for (SysFormMainDataShowRelateForm sysFormMainDataShowRelateForm : sysFormMainDataShowRelateForms) {
				sysFormMainDataShowRelateForm
						.setFdOrder(String.valueOf(order++));
			}
		}
	}

	private String deleteAllHTMLTag(String source) {
		// Null input yields an empty string, so callers can store the result without a null check.
		if (source == null) {
			return "";
		}
		String s = source;
		// Removes tag markup while keeping the text between tags, because the trailing lazy .*?
		// matches nothing; e.g. "<p>a&nbsp;b</p>" becomes "a&nbsp;b".
		s = s.replaceAll("<(S*?)[^>]*>.*?|<.*? />", ""); // 过滤所有html标签
		// Then drops entities with two to six characters between & and ;, so "a&nbsp;b" becomes
		// "ab" and "&#160;" is also removed.
		s = s.replaceAll("&.{2,6}?;", ""); // 过滤所有&开头;结尾的字符
		return s;
	}

	/**
	 * 主数据展示
	 */
	@SuppressWarnings("unchecked")
	public ActionForward show(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			String modelName = request.getParameter("modelName");
			if (StringUtil.isNull(modelName) || StringUtil.isNull(fdId)) {
			}

			// The dictionary model and the record are both loaded from the modelName and fdId
			// request parameters before the configuration is consulted.
			SysDictModel dictModel = SysDataDict
					.getInstance().getModel(modelName);
			IBaseModel mainData = getServiceImp(request)
					.findByPrimaryKey(fdId, modelName, true);
			SysFormMainDataShow sysFormMainDataShow = getServiceImp(request).findByModelName(modelName, null);
			// Without a configuration for the model, the browser is redirected to the dictionary's
			// own detail URL with fdId filled in, or an error is raised when the dictionary has no
			// URL either.
			if (sysFormMainDataShow == null) {
				if (StringUtil.isNull(dictModel.getUrl())) {
					throw new Exception("模块【" + modelName
							+ "】没有配置主数据展示页面，也没有在数据字典提供可展示路径！");
				} else {
					response.sendRedirect(request.getContextPath()
							+ MainDataUtil.formatModelUrl(fdId, dictModel.getUrl()));
					return null;
				}
			}
			List<SysFormMainDataShowRelate> relates = sysFormMainDataShow.getSysFormMainDataShowRelates();
			// A configuration with no relates also falls back to the dictionary detail page
			// instead of the card page.
			if(relates == null || relates.isEmpty()){
				response.sendRedirect(request.getContextPath()
						+ MainDataUtil.formatModelUrl(fdId, dictModel.getUrl()));
				return null;
			}
			// The dictionary detail URL, prefixed with the context path, is still exposed to the
			// page as detailUrl.
			request.setAttribute("detailUrl", request.getContextPath()
					+ MainDataUtil.formatModelUrl(fdId, dictModel.getUrl()));
			String mainDataSubjectField = sysFormMainDataShow
					.getFdMainDataSubjectField();
			// The subject setting is stored as a JSON object whose "field" key names the property
			// to read for the title; with no setting, no title attribute is set.
			if (StringUtil.isNotNull(mainDataSubjectField)) {
				JSONObject mainDataSubjectFieldObj = JSONObject
						.fromObject(mainDataSubjectField);
				String title = MainDataUtil.getPropValue(mainData,
						mainDataSubjectFieldObj.getString("field"));
				request.setAttribute("title", title);
			}
			String docSubject = sysFormMainDataShow.getDocSubject();
			request.setAttribute("mainDataType", docSubject);
			String icon = sysFormMainDataShow.getFdMainDataIcon();
			// A configuration without an icon falls back to the default card image; a missing
			// colour becomes an empty string.
			request.setAttribute("icon", icon == null
					? "/sys/xform/maindata/main_data_show/images/icon/card-img-01.png"
					: icon);
			String color = sysFormMainDataShow.getFdColor();
			request.setAttribute("color", color == null ? "" : color);
			String showFields = sysFormMainDataShow.getFdShowFields();
			List<String[]> showFieldsList = new ArrayList<>();
			// Each entry of the shown-fields JSON array needs a "field" key; entries may also
			// carry "alias", which getFieldText prefers as the label.
			if (StringUtil.isNotNull(showFields)) {
				JSONArray array = JSONArray.fromObject(showFields);
				for (int i = 0; i < array.size(); i++) {
					JSONObject o = array.getJSONObject(i);
					String field = o.getString("field");
					String fieldName = field;
					// 处理明细表属性
					if (fieldName.contains("|")) {
						fieldName = fieldName.substring(0,
								fieldName.indexOf("|"));
					}
					SysDictCommonProperty prop = dictModel
							.getPropertyMap().get(fieldName);
					String text = getFieldText(prop, request, o);
					String value=MainDataUtil.getPropertyValue(o,request.getLocale(), mainData);
					// Slot layout read by the page: 0 label, 1 display text, 2 dictionary type, 3
					// raw HTML for RTF fields or "" otherwise, 4 base property name.
					String[] fieldArray = new String[5];
					fieldArray[0] = text;
					// 富文本去除HTML标签
					if ("RTF".equals(prop.getType())) {
						fieldArray[1] = deleteAllHTMLTag(value);
                        fieldArray[3] = value;
                    } else {
                        fieldArray[1] = value;
                        fieldArray[3] = "";
                    }
                    fieldArray[2] = prop.getType();
					fieldArray[4] = fieldName;
					showFieldsList.add(fieldArray);
				}
			}
			request.setAttribute("showFieldsList", showFieldsList);
			JSONArray relatesArray = new JSONArray();

			if (relates != null && !relates.isEmpty()) {
				// Relates are sorted in place by their natural ordering before filtering.
				Collections.sort(relates);
				List<SysFormMainDataShowRelate> relates_filter = new ArrayList<>();
				// The filtered list is put on the request before it is filled; because the same
				// list object is stored, relates added below are visible to the page.
				request.setAttribute("relates", relates_filter);

				for (SysFormMainDataShowRelate relate : relates) {

					// A relate is skipped when it has neither a model name nor a page, or when it
					// is of page type but has no PC page.
					if (StringUtil.isNull(relate.getFdModelName())
							&& StringUtil.isNull(relate.getFdRelatePage())) {
						continue;
					}

					if ("page".equals(relate.getFdRelatePageType())
							&& StringUtil.isNull(relate.getFdRelatePage())) {
						continue;
					}

					// 收集pc端需要显示的相关内容到页面
					relates_filter.add(relate);
					String subject = relate.getDocSubject();
					String id = relate.getFdId();
					String url = "?" + "fdId=" + id ;
					JSONObject shwoRelate = new JSONObject();
					shwoRelate.put("subject", subject);
					shwoRelate.put("url",url);
					relatesArray.add(shwoRelate);
				}
			}

		} catch (Exception e) {
			// Any failure, including a missing record or configuration, is collected into messages
			// and sent to the failure forward instead of propagating.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("show", mapping, form, request, response);

	}

	private String getFieldText(SysDictCommonProperty prop,
			HttpServletRequest request, JSONObject o) {
		// Label priority: a non-empty alias on the config entry, then the dictionary message key
		// resolved in the request locale, then the raw property name; e.g.
		// {"field":"fdName","alias":""} whose key resolves to nothing gives "fdName".
		if (o.containsKey("alias")) {
			String alias = o.getString("alias");
			if (StringUtil.isNotNull(alias)) {
				return alias;
			}
		}
		String text = null;
		String field = prop.getName();
		if (StringUtil.isNotNull(prop.getMessageKey())) {
			String name = ResourceUtil.getString(prop.getMessageKey(),
					request.getLocale());
			if (StringUtil.isNotNull(name)) {
				text = name;
			} else {
				text = field;
			}
		} else {
			text = field;
		}
		return text;
	}

	/**
	 * 获取主数据信息，包括主题、本身的属性字段
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void getMainDataInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// Produces the mobile card data as JSON; unlike show, errors are logged and rethrown
			// rather than routed to a failure page.
			String fdId = request.getParameter("fdId");
			String modelName = request.getParameter("modelName");
			if (StringUtil.isNull(modelName) || StringUtil.isNull(fdId)) {
			}

			SysDictModel dictModel = SysDataDict
					.getInstance().getModel(modelName);
			IBaseModel mainData = getServiceImp(request)
					.findByPrimaryKey(fdId, modelName, true);
			// The configuration is looked up by model name with null as the second argument, as in
			// show; this method does not handle a model without a configuration.
			SysFormMainDataShow sysFormMainDataShow = getServiceImp(request).findByModelName(modelName, null);
			JSONObject result = new JSONObject();
			String mainDataSubjectField = sysFormMainDataShow
					.getFdMainDataSubjectField();
			if (StringUtil.isNotNull(mainDataSubjectField)) {
				JSONObject mainDataSubjectFieldObj = JSONObject
						.fromObject(mainDataSubjectField);
				String title = MainDataUtil.getPropValue(mainData,
						mainDataSubjectFieldObj.getString("field"));
				result.put("title", title);
			}
			String showFields = sysFormMainDataShow.getFdShowFields();
			JSONArray showFieldsArray = new JSONArray();
			if (StringUtil.isNotNull(showFields)) {
				JSONArray array = JSONArray.fromObject(showFields);
				for (int i = 0; i < array.size(); i++) {
					JSONObject o = array.getJSONObject(i);
					String field = o.getString("field");
					String fieldName = field;
					// 处理明细表属性
					if (fieldName.contains("|")) {
						fieldName = fieldName.substring(0,
								fieldName.indexOf("|"));
					}
					SysDictCommonProperty prop = dictModel
							.getPropertyMap().get(fieldName);
					String text = getFieldText(prop, request, o);
					String value = MainDataUtil.getPropertyValue(o,
							request.getLocale(), mainData);
					JSONObject shwoField = new JSONObject();
					shwoField.put("text", text);
					// A null field value is sent as an empty string so the client always receives
					// a string.
					shwoField.put("value", value == null ? "" : value);
					showFieldsArray.add(shwoField);
				}
			}
			result.put("fields", showFieldsArray);
			// When the configuration has a mobile page, it is sent as detailUrl with mobileView
			// "true"; otherwise the dictionary detail URL formatted with fdId is sent with
			// "false", without the context path.
			String viewUrl = sysFormMainDataShow.getFdShowPageMobile();
			if (StringUtil.isNotNull(viewUrl)) {
				result.put("detailUrl", viewUrl);
				result.put("mobileView", "true");
			} else {
				result.put("detailUrl", MainDataUtil.formatModelUrl(fdId,
						dictModel.getUrl()));
				result.put("mobileView", "false");
			}
			String color = sysFormMainDataShow.getFdColor();
			result.put("color", color);
			String subject = sysFormMainDataShow.getDocSubject();
			result.put("subject", subject);
			// Rebuilds the current URL with its query and swaps the method name, e.g.
			// "...?method=getMainDataInfo&fdId=1&modelName=X" becomes
			// "...?method=showFields&fdId=1&modelName=X"; if the query does not contain that exact
			// text, the URL is sent unchanged.
			String showFieldsUrl = request.getRequestURL() + "?"
					+ request.getQueryString();
			showFieldsUrl = showFieldsUrl.replace("method=getMainDataInfo",
					"method=showFields");
			result.put("showFieldsUrl", showFieldsUrl);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(result.toString());
		} catch (Exception e) {
			logger.error("获取主数据信息出错", e);
			throw e;
		}
	}

	/**
	 * 获取关联信息，主要是来源对象的subject
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void getMainDataShowRelates(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			String fdId = request.getParameter("fdId");
			String modelName = request.getParameter("modelName");
			if (StringUtil.isNull(modelName) || StringUtil.isNull(fdId)) {
			}
			// Mobile counterpart of the relate list in show, returning [{text, url}] as JSON.
			SysFormMainDataShow sysFormMainDataShow = getServiceImp(request).findByModelName(modelName, null);
			List<SysFormMainDataShowRelate> relates = sysFormMainDataShow.getSysFormMainDataShowRelates();
			JSONArray relatesArray = new JSONArray();
			if (relates != null && !relates.isEmpty()) {
				// Sorted in place and filtered like show, except that page-type relates need a
				// mobile page rather than a PC page to be kept.
				Collections.sort(relates);
				for (SysFormMainDataShowRelate relate : relates) {
					if (StringUtil.isNull(relate.getFdModelName())
							&& StringUtil.isNull(relate.getFdRelatePage())) {
						continue;
					}
					if ("page".equals(relate.getFdRelatePageType())
							&& StringUtil.isNull(relate.getFdRelatePageMobile())) {
						continue;
					}
					String subject = relate.getDocSubject();
					String id = relate.getFdId();
					JSONObject shwoRelate = new JSONObject();
					shwoRelate.put("text", subject);
					// The relate builds its own mobile URL for the record id, and a leading slash
					// is added.
					shwoRelate.put("url", "/"
							+ relate.getMobileUrl(fdId));
					relatesArray.add(shwoRelate);
				}
			}
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(relatesArray.toString());
		} catch (Exception e) {
			logger.error("获取关联信息出错", e);
			throw e;
		}
	}

	/**
	 * 返回true/noUnique
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void checkUniqueAndLastModifyTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String modelName = request.getParameter("modelName");
		StringUtil.isNull(modelName);
		String fdId = request.getParameter("fdId");
		// Starts from "noUnique"; only when no configuration is found for the model name and fdId
		// does the answer become "true".
		String result = "noUnique";

		// Only this uniqueness lookup runs; whichever branch is taken, the plain-text result is
		// written as UTF-8.
		SysFormMainDataShow sysFormMainDataShow = getServiceImp(request).findByModelName(modelName, fdId);

		if(sysFormMainDataShow == null){
			result = "true";
		}
		
		if("noUnique".equals(result)) {
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(result);
			return;
		}
		
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(result);
	}

	/**
	 * 只适合关系型数据库，fdLastModifiedTime 扩展字段，可能该字段为空
	 * @param modelName
	 * @return
	 * @throws Exception
	 */
	private String checkLastModifyTime(String modelName) throws Exception {
		IBaseModel model = (IBaseModel) ClassUtils
				.forName(modelName).newInstance();
		// 如果无法读取最后修改时间的属性
		boolean readable = PropertyUtils.isReadable(model, "fdLastModifiedTime");
		if (!readable) {
			return "unreadable";
		}
		HQLInfo info = new HQLInfo();
		// 不统计总数
		info.setGetCount(false);
		// 只取 fdLastModifiedTime
		info.setSelectBlock("fdLastModifiedTime");
		info.setWhereBlock("fdLastModifiedTime is null");
		info.setFromBlock(modelName);
		try {
			Page page = getServiceImp(null).findPage(info);
			List list = page.getList();
			if (list == null || list.isEmpty()) {
				return "true";
			} else {
				return "fdLastModifiedTime contains null";
			}
		} catch (Exception e) {
			if(e instanceof IllegalStateException && e.getMessage() != null && e.getMessage().contains("No data type for node")) {
				return "no fdLastModifiedTime in database";
			} else {
				throw e;
			}
		}

	}

	/**
	 * 获取包含主题字段在内的展示列信息，包含字段，字段数据类型
	 *
	 * @param show
	 * @return
	 */
	private JSONArray getShowClumnsIncludeSubject(final SysFormMainDataShow show) {
		// Puts the subject field object first, then appends the shown fields minus any with the
		// same field name; e.g. subject fdName and shown [fdName, fdNo, docCreateTime] give
		// [subject, fdNo, docCreateTime]. The configuration must have a subject setting for the
		// JSON parse to succeed.
		JSONArray showColumnSubject = new JSONArray();
		String subjectField = show.getFdMainDataSubjectField();
		JSONObject subjectFieldObj = JSONObject.fromObject(subjectField);
		String subjectFieldName = subjectFieldObj.getString("field");
		showColumnSubject.add(subjectFieldObj);

		String showColumn = show.getFdShowFields();
		JSONArray showColumns = JSONArray.fromObject(showColumn);
		for (int i = 0; i < showColumns.size(); i++) {
			JSONObject column = (JSONObject) showColumns.get(i);
			String tagName = column.getString("field");
			if (tagName.equals(subjectFieldName)) {
				continue;
			}
			showColumnSubject.add(column);
		}

		return showColumnSubject;
	}

	/**
	 * 获取模型对应的数据
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryMainDatas(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// 取列表
			// load show columns
			String fdId = request.getParameter("fdId");
			StringUtil.isNull(fdId);

			// fdId here is the id of the display configuration, not of a record; the configuration
			// supplies the model name for the dictionary lookup.
			SysFormMainDataShow show = (SysFormMainDataShow) getServiceImp(request)
					.findByPrimaryKey(fdId);
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					show.getFdModelName());
			// 1. 获取包含主题字段在内的展示列信息，包含字段，字段数据类型
			JSONArray showColumns = getShowClumnsIncludeSubject(show);

			// 2. 生成文字列信息，由字段全路径和字段名组成
			JSONArray columns = genColumns(showColumns, dictModel, request.getLocale());
			Map selectEnumMap = new HashMap();
			//初始化枚举类型
			for (int i = 0; i < showColumns.size(); i++) {
				JSONObject select = (JSONObject) showColumns.get(i);
				String fieldType = select.getString("fieldType");
				String[] fieldTypeArray = fieldType.split("\\|");
				fieldType = fieldTypeArray[fieldTypeArray.length - 1];
				if(fieldType.equals("enum") && select.getString("enumShowType").equals("text")) {
					selectEnumMap.put(select.getString("field"),select.getString("enumType"));
				}
			}
			// 3. 生成sql，分页，获得数据
			Page page = getServiceImp(request).queryMainDatas(show.getFdId(), request);
			// 4. 循环回填
			boolean contansFdId = false;
			List resultList = page.getList();
			JSONArray datas = new JSONArray();
			List<JSONObject> showColumnList = new ArrayList<>();
			// Copies the columns into a list, noting whether fdId is among them anywhere.
			for (int j = 0; j < showColumns.size(); j++) {
				// 5. 拼装字段的json
				JSONObject showColumnObj = (JSONObject) showColumns.get(j);
				String tagName = showColumnObj.getString("field");

				if ("fdId".equals(tagName)) {
					contansFdId = true;
				}
				showColumnList.add(showColumnObj);
			}
			// When fdId is absent it is prepended as a String column, so the first cell of each
			// row carries the record id, matching the fdId column genColumns puts first.
			if (!contansFdId) {
				JSONObject o = new JSONObject();
				o.put("field", "fdId");
				o.put("fieldType", "String");
				showColumnList.add(0, o);
			}
			for (int i = 0; i < resultList.size(); i++) {
				IBaseModel model = (IBaseModel) resultList.get(i);
				JSONArray fields = new JSONArray();
				// At most six cells per row; with fdId prepended, this is fdId plus the first five
				// configured columns, which lines up with the titled columns from genColumns.
				int length = 6;
				if (length > showColumnList.size()) {
					length = showColumnList.size();
				}
				for (int k = 0; k < length; k++) {
					JSONObject o = new JSONObject();
					JSONObject colObj = showColumnList.get(k);
					String col = colObj.getString("field");

					// The cell key uses the base property name, e.g. "fdDetail" for
					// "fdDetail|fdName", while the value is read from the full column entry.
					if (col.contains("|")) {
						col = col.substring(0, col.indexOf("|"));
					}
					o.put("col", col);
					String value = MainDataUtil.getPropertyValue(showColumnList.get(k),request.getLocale(), model);
					// Here the RTF check uses the fieldType stored in the column entry, not the
					// dictionary type as show does.
					if ("RTF".equals(colObj.getString("fieldType"))) {
						value = deleteAllHTMLTag(value);
					}
					o.put("value", value);
					fields.add(o);
				}
				datas.add(fields);
			}
			JSONObject result = new JSONObject();
			result.put("columns", columns);
			result.put("datas", datas);
			JSONObject pageObj = new JSONObject();
			// Paging data is copied from the Page so the client can render navigation: current
			// page, page size and total rows.
			pageObj.put("currentPage", page.getPageno());
			pageObj.put("pageSize", page.getRowsize());
			pageObj.put("totalSize", page.getTotalrows());
			result.put("page", pageObj);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(result.toString());

		} catch (Exception e) {
			// Failures go to the failure forward through the same messages handling as the page
			// actions.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return null;
	}

	/**
	 * 生成文字列信息，由字段全路径和字段名组成
	 * @param showColumns
	 * @param dictModel
	 * @param locale 
	 * @return
	 */
	private JSONArray genColumns(final JSONArray showColumns,
			final SysDictModel dictModel, final Locale locale) {
		// Takes at most the first five columns; each title is the dictionary message key resolved
		// in the given locale, and each property is the base name before any "|".
		JSONArray columns = new JSONArray();
		boolean containsFdId = false;

		for (int i = 0; i < showColumns.size()
				&& i < SysFormMainDataShowAction.SHOW_COLUMN_SIZE; i++) {
			// 2. 列字段
			String propertyName = showColumns.getJSONObject(i)
					.getString("field");

			if (propertyName.contains("|")) {
				propertyName = propertyName.substring(0,
						propertyName.indexOf("|"));
			}
			SysDictCommonProperty property = dictModel
					.getPropertyMap().get(propertyName);
			// 1. 列标题
			String title = ResourceUtil.getString(property.getMessageKey(), locale);

			if ("fdId".equals(propertyName)) {
				containsFdId = true;
			}

			JSONObject o = new JSONObject();
			o.put("title", title);
			o.put("property", propertyName);
			columns.add(o);
		}
		// When fdId is not among those five, a title-less fdId column is inserted first, e.g.
		// [fdName, fdNo] gives [{property fdId}, {fdName}, {fdNo}].
		if (!containsFdId) {
			JSONObject o = new JSONObject();
			o.put("property", "fdId");
			columns.add(0, o);
		}
		return columns;
	}

	/**
	 * 跳转到主数据列表页
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward listMainDatas(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String insystemId = request.getParameter("fdId");
			StringUtil.isNull(insystemId);
			// The fdId parameter is the configuration id; the page gets the model name, the record
			// page URL and the subject property used as the search field.
			SysFormMainDataShow show = (SysFormMainDataShow) getServiceImp(request)
					.findByPrimaryKey(insystemId);
			String mainModelName = show.getFdModelName();
			String showPage = show.getFdShowPage();
			// Without a configured show page, the default points at this action's show method for
			// the model, with the !{fdId} token left unresolved in the URL.
			if (StringUtil.isNull(showPage)) {
				showPage = "/sys/xform/maindata/main_data_show/sysFormMainDataShow.do?method=show&fdId=!{fdId}"
						+ "&modelName=" + mainModelName;
			}
			String subjectField = show.getFdMainDataSubjectField();
			JSONObject select = JSONObject.fromObject(subjectField);
			String searchField = select.getString("field");
			// Only the base property before any "|" is used as the search field.
			if (searchField.contains("|")) {
				searchField = searchField.substring(0, searchField.indexOf("|"));
			}
			request.setAttribute("modelName", mainModelName);
			request.setAttribute("showPage", showPage);
			request.setAttribute("searchField", searchField);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("listMainDatas");
	}

	/**
	 * 跳转到展示内容页面
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			String modelName = request.getParameter("modelName");
			String prop = request.getParameter("prop");
			// All three of fdId, modelName and prop are required, and the permission check runs
			// before the record is loaded.
			if (StringUtil.isNull(prop) || StringUtil.isNull(modelName)
					|| StringUtil.isNull(fdId)) {
				throw new Exception("参数不正确");
			}
			if (!MainDataUtil.checkMaindataAuth(fdId, modelName)) {
				throw new Exception("没有权限查看该内容");
			}
			IBaseModel mainData = getServiceImp(request)
					.findByPrimaryKey(fdId, modelName, true);
			// The property value goes to the page unstripped, so RTF content keeps its HTML here,
			// unlike the list views.
			String content = MainDataUtil.getPropValue(mainData, prop);
			request.setAttribute("content", content);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("showContent", mapping, form, request, response);

	}

	/**
	 * 跳转到图标选择页面
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward selectIcon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-selectIcon", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String contextRealPath = ConfigLocationsUtil.getWebContentPath();
			// Backslashes are turned into forward slashes so a Windows web-content path joins
			// cleanly with the "/"-based icon folder.
			contextRealPath = contextRealPath.replaceAll("\\\\", "/");
			String iconDir = "";
			iconDir = "/sys/xform/maindata/main_data_show/images/icon";

			File dir = new File(contextRealPath + iconDir);
			// Lists files in the icon folder only, with no subfolders, keeping those whose
			// extension is in MainDataUtil.extensions; the returned URLs are web-relative paths
			// under the icon folder.
			Collection<File> files = FileUtils.listFiles(dir,
					MainDataUtil.extensions, false);
			List<String> iconUrls = new ArrayList<String>();
			for (File file : files) {
				iconUrls.add(iconDir + "/" + file.getName());
			}
			request.setAttribute("iconUrls", iconUrls);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-selectIcon", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,response);
		}
		return getActionForward("selectIcon", mapping, form, request, response);
	}

	/**
	 * 跳转到卡片内容页
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward cardInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		KmssMessages messages = new KmssMessages();
		try {
			// Has three outcomes: a person card for SysZonePersonInfo records without a
			// configuration, a text redirect marker for other models without one, or a configured
			// card.
			String fdId = request.getParameter("fdId");
			String modelName = request.getParameter("modelName");
			if (StringUtil.isNull(modelName) || StringUtil.isNull(fdId)) {
			}
			SysDictModel dictModel = SysDataDict
					.getInstance().getModel(modelName);
			IBaseModel mainData = getServiceImp(request)
					.findByPrimaryKey(fdId, modelName, true);

			SysFormMainDataShow sysFormMainDataShow = getServiceImp(request).findByModelName(modelName, null);
			if (sysFormMainDataShow == null) {
				// A personal zone record without its own configuration gets a fixed person card
				// built from the linked organisation person.
				if (modelName.equals(SysZonePersonInfo.class.getName())) {
					SysZonePersonInfo personInfo = (SysZonePersonInfo) getServiceImp(
							request).findByPrimaryKey(fdId, modelName, true);

					SysOrgPerson orgPerson = personInfo.getPerson();
					// Without permission only the title, icon, colour, type label and login name
					// reach the page; contacts, posts, department and links are set only when auth
					// is true.
					boolean auth = MainDataUtil.checkMaindataAuth(fdId, modelName);
					request.setAttribute("auth", auth);
					request.setAttribute("title", orgPerson.getFdName());
					request.setAttribute("icon",
							"/sys/xform/maindata/main_data_show/images/icon/card-img-04.png");
					request.setAttribute("color", "#FF9800");
					request.setAttribute("mainDataType", "人员");
					request.setAttribute("loginName", orgPerson.getFdLoginName());
					if (auth) {
						// 公开联系方式
						if (!SysZonePrivateUtil.isContactPrivate(fdId)) {
							request.setAttribute("mobilPhone",
									orgPerson.getFdMobileNo());
							request.setAttribute("email", orgPerson.getFdEmail());
							request.setAttribute("contactPrivate", false);
						} else {
							request.setAttribute("mobilPhone", "[信息未公开]");
							request.setAttribute("email", "[信息未公开]");
							request.setAttribute("contactPrivate", true);
						}
						// 公开部门信息
						if (!SysZonePrivateUtil.isDepInfoPrivate(fdId)) {
							// 所在岗位
							List<SysOrgPost> posts = orgPerson.getFdPosts();
							// Post names are joined with "; " and the trailing separator is
							// trimmed, e.g. posts A and B give "A; B; " then "A; B"; with no posts
							// the string stays empty.
							String post_str = "";
							if (posts != null && !posts.isEmpty()) {
								for (SysOrgPost post : posts) {
									post_str += post.getFdName() + "; ";
								}
							}
							if (post_str.length() > 0) {
								post_str = post_str.substring(0, post_str.length() - 2);
							}
							request.setAttribute("post", post_str);

							// 所在部门
							request.setAttribute("dept", orgPerson.getFdParent() == null ? "" :
									orgPerson.getFdParent().getFdName());
						} else {
							request.setAttribute("post", "[信息未公开]");
							request.setAttribute("dept", "[信息未公开]");
						}

						// detailUrl carries the context path for direct links; detailUrl2 is the
						// same path without it.
						request.setAttribute("detailUrl", request
								.getContextPath() + MainDataUtil.formatModelUrl(fdId, dictModel.getUrl()));
						request.setAttribute("detailUrl2",
								MainDataUtil.formatModelUrl(fdId, dictModel.getUrl()));
					}
					return getActionForward("cardInfoPerson", mapping, form,
							request, response);
				} else {
					if (StringUtil.isNull(dictModel.getUrl())) {
						throw new Exception("模块【" + modelName
								+ "】没有配置主数据展示页面，也没有在数据字典提供可展示路径！");
					} else {
						// Instead of an HTTP redirect, the target URL is written as plain text
						// after the maindataCardInfo-redirectTo: prefix and null is returned, so
						// no card page is rendered.
						String result = "maindataCardInfo-redirectTo:"
								+ request.getContextPath()
								+ MainDataUtil.formatModelUrl(fdId, dictModel.getUrl());
						response.setCharacterEncoding("UTF-8");
						response.getWriter().write(result.toString());
						return null;
					}
				}
			}

			String mainDataSubjectField = sysFormMainDataShow
					.getFdMainDataSubjectField();
			if (StringUtil.isNotNull(mainDataSubjectField)) {
				JSONObject mainDataSubjectFieldObj = JSONObject
						.fromObject(mainDataSubjectField);
				String title = MainDataUtil.getPropValue(mainData,
						mainDataSubjectFieldObj.getString("field"));
				request.setAttribute("title", title);
			}
			String icon = sysFormMainDataShow.getFdMainDataIcon();
			request.setAttribute("icon", icon == null
					? "/sys/xform/maindata/main_data_show/images/icon/card-img-01.png"
					: icon);

			String color = sysFormMainDataShow.getFdColor();
			request.setAttribute("color", color);
			String docSubject = sysFormMainDataShow.getDocSubject();
			request.setAttribute("mainDataType", docSubject);
			// 是否有权限查看
			boolean auth = MainDataUtil.checkMaindataAuth(fdId, modelName);
			request.setAttribute("auth", auth);
			if (auth) {
				// With a configuration, both detail links point at this action's show method
				// rather than the dictionary URL.
				request.setAttribute(
						"detailUrl",
						request.getContextPath()
								+ "/sys/xform/maindata/main_data_show/sysFormMainDataShow.do?method=show&fdId="
								+ fdId + "&modelName=" + modelName);
				request.setAttribute(
						"detailUrl2",
						"/sys/xform/maindata/main_data_show/sysFormMainDataShow.do?method=show&fdId="
								+ fdId + "&modelName=" + modelName);
				String showFields = sysFormMainDataShow.getFdShowFields();
				List<String[]> showFieldsList = new ArrayList<>();
				if (StringUtil.isNotNull(showFields)) {
					JSONArray array = JSONArray.fromObject(showFields);
					// 最多获取4个卡片字段
					for (int i = 0; i < array.size(); i++) {
						JSONObject o = array.getJSONObject(i);
						if (o.containsKey("card")
								&& "true".equals(o.getString("card"))) {
							if (showFieldsList.size() >= 4) {
								break;
							}
						} else {
							continue;
						}
						String field = o.getString("field");
						String fieldName = field;
						// 处理明细表属性
						if (fieldName.contains("|")) {
							fieldName = fieldName.substring(0,
									fieldName.indexOf("|"));
						}
						SysDictCommonProperty prop = dictModel
								.getPropertyMap().get(fieldName);
						String text = getFieldText(prop, request, o);
						String value = MainDataUtil
								.getPropertyValue(o, request.getLocale(), mainData);

						// Same five-slot layout as in show, so both views can share the page
						// rendering.
						String[] fieldArray = new String[5];
						fieldArray[0] = text;
						// 富文本去除HTML标签
						if ("RTF".equals(prop.getType())) {
							fieldArray[1] = deleteAllHTMLTag(value);
                            fieldArray[3] = value;
                        } else {
                            fieldArray[1] = value;
                            fieldArray[3] = "";
                        }
                        fieldArray[2] = prop.getType();
						fieldArray[4] = fieldName;
						showFieldsList.add(fieldArray);

					}
				}
				request.setAttribute("showFieldsList", showFieldsList);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("cardInfo", mapping, form, request, response);
	}

	/**
	 * 跳转到字段内容页面
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			String modelName = request.getParameter("modelName");
			// No parameter or permission check runs here; the configuration found by model name
			// must exist and supply the subject and shown fields.
			SysDictModel dictModel = SysDataDict
					.getInstance().getModel(modelName);
			IBaseModel mainData = getServiceImp(request)
					.findByPrimaryKey(fdId, modelName, true);
			SysFormMainDataShow sysFormMainDataShow = getServiceImp(request)
					.findByModelName(modelName, null);
			String mainDataSubjectField = sysFormMainDataShow
					.getFdMainDataSubjectField();
			if (StringUtil.isNotNull(mainDataSubjectField)) {
				JSONObject mainDataSubjectFieldObj = JSONObject
						.fromObject(mainDataSubjectField);
				String title = MainDataUtil.getPropValue(mainData,
						mainDataSubjectFieldObj.getString("field"));
				request.setAttribute("title", title);
			}
			String showFields = sysFormMainDataShow.getFdShowFields();
			List<String[]> showFieldsList = new ArrayList<>();
			if (StringUtil.isNotNull(showFields)) {
				JSONArray array = JSONArray.fromObject(showFields);
				for (int i = 0; i < array.size(); i++) {
					JSONObject o = array.getJSONObject(i);
					String field = o.getString("field");
					String fieldName = field;
					// 处理明细表属性
					if (fieldName.contains("|")) {
						fieldName = fieldName.substring(0,
								fieldName.indexOf("|"));
					}
					SysDictCommonProperty prop = dictModel
							.getPropertyMap().get(fieldName);
					String text = getFieldText(prop, request, o);
					String value = MainDataUtil.getPropertyValue(o,
							request.getLocale(), mainData);
					// Only two slots are filled here: the label, and the value with HTML stripped
					// for RTF fields.
					String[] fieldArray = new String[2];
					fieldArray[0] = text;
					// 富文本去除HTML标签
					if ("RTF".equals(prop.getType())) {
						fieldArray[1] = deleteAllHTMLTag(value);
					} else {
						fieldArray[1] = value;
					}
					showFieldsList.add(fieldArray);
				}
			}
			request.setAttribute("showFieldsList", showFieldsList);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return getActionForward("showFields", mapping, form, request, response);
	}

}
