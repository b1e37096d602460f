/*
 * Web actions for listing, adding, editing, enabling or disabling, and deleting the custom
 * extension fields of a model. Each model's fields live in a DynamicAttributeConfig that is read
 * with DynamicAttributeUtil.getDynamicAttributeConfig, changed in memory and persisted with
 * writeObject. There is no base service, so getServiceImp returns null. Status changes and a full
 * remap also refresh the data dictionary through the custom field service. Status changes
 * additionally notify other cluster nodes. Actions that change the config reject non-POST
 * requests, collect errors in KmssMessages and forward to a success, failure or edit view.
 */
package com.selnotix.kmss.sys.property.custom.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserAddOper;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeFieldEnum;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.sys.property.custom.message.CustomFieldMessage;
import com.selnotix.kmss.sys.property.custom.service.ICustomFieldService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * 自定义扩展字段
 * 
 */
public class CustomFieldAction extends ExtendAction {

	/**
	 * Looked up lazily from the bean container on first use, so read it through
	 * getCustomFieldService rather than the field.
	 */
	private ICustomFieldService customFieldService;

	public ICustomFieldService getCustomFieldService() {
		if (customFieldService == null) {
			customFieldService = (ICustomFieldService) getBean(
					"customFieldService");
		}
		return customFieldService;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Marks the edit page as add mode and gives it an empty field to render.
		request.setAttribute("method_GET", "add");
		request.setAttribute("dynamicAttributeField",
				new DynamicAttributeField());
		return getActionForward("edit", mapping, form, request, response);
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Edit mode: finds the field named by the fieldName parameter in the model's config. If
		// either the config or the field is missing, no field attribute is set.
		request.setAttribute("method_GET", "edit");
		String fieldName = request.getParameter("fieldName");
		String modelName = request.getParameter("modelName");
		DynamicAttributeConfig config = DynamicAttributeUtil
				.getDynamicAttributeConfig(modelName);
		if (config != null) {
			for (Iterator iterator = config.getFields().iterator(); iterator
					.hasNext();) {
				DynamicAttributeField field = (DynamicAttributeField) iterator
						.next();
				if (field.getFieldName().equals(fieldName)) {
					// Fills in missing language defaults on the field's texts and on each enum
					// option's texts before the page reads them.
					setLangValues(field.getFieldTexts());
					for (DynamicAttributeFieldEnum _enum : field
							.getFieldEnums()) {
						setLangValues(_enum.getTexts());
					}
					request.setAttribute("dynamicAttributeField", field);
					// The field type is looked up as a data dictionary model, and its message key
					// gives the display name. No fieldTypeName is set when the type is not in the
					// dictionary.
					SysDictModel dictModel = SysDataDict.getInstance()
							.getModel(field.getFieldType());
					if (dictModel != null) {
						request.setAttribute("fieldTypeName", ResourceUtil
								.getString(dictModel.getMessageKey()));
					}
					return;
				}
			}
		}

	}

	/**
	 * Ensures a text map has a value under the key the page shows. With multiple languages on, a
	 * missing official-language entry is copied from "def". Otherwise a missing "def" takes the
	 * value of the first key in iteration order: {en: Size} becomes {en: Size, def: Size}, and an
	 * empty map gets "def" mapped to null.
	 */
	private void setLangValues(Map<String, String> textMaps) {
		if (SysLangUtil.isLangEnabled()) {
			String official = SysLangUtil.getOfficialLang();
			if (textMaps.get(official) == null) {
				textMaps.put(official, textMaps.get("def"));
			}
		} else {
			if (textMaps.get("def") == null) {
				String _defVal = null;
				for (Iterator iterator = textMaps.keySet().iterator(); iterator
						.hasNext();) {
					String key = (String) iterator.next();
					_defVal = textMaps.get(key);
					break;
				}
				textMaps.put("def", _defVal);
			}
		}
	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST may change the config; any other method throws and ends in the error
			// branch below.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			if (UserOperHelper.allowLogOper("Service_Add", null)) {
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString(
								"sys-property:custom.field.settings"));
			}
			String modelName = request.getParameter("modelName");
			String fieldName = request.getParameter("fieldName");
			// The field name is the key for finding an existing field, so a blank one is rejected
			// before any lookup.
			if (StringUtil.isNull(fieldName)) {
				throw new KmssException(new KmssMessage(ResourceUtil.getString(
						"errors.required", null, null, ResourceUtil.getString(
								"sys-organization:custom.field.fieldName"))));
			}
			DynamicAttributeConfig config = DynamicAttributeUtil
					.getDynamicAttributeConfig(modelName);
			// The first field for a model starts a new config, which writeObject then persists.
			if (config == null) {
				config = new DynamicAttributeConfig();
				config.setModelName(modelName);
			}
			DynamicAttributeField field = null;
			// A match makes buildField treat the request as an edit; no match means a new field.
			for (DynamicAttributeField _field : config.getFields()) {
				if (fieldName.equals(_field.getFieldName())) {
					field = _field;
					break;
				}
			}
			field = buildField(request, field);
			// For an edit, field is the same object already in the config, so removing it first
			// keeps it from appearing twice.
			config.removeField(field);
			config.addField(field);
			DynamicAttributeUtil.writeObject(config);

		} catch (Exception e) {
			// Every failure, validation included, is printed and turned into a message instead of
			// propagating.
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		// On error the user returns to the edit form with the messages; on success the return page
		// gets button 0 and the success view.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

	@Override
	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-saveadd", true, getClass());
		// Runs the normal save, then reads the KMSS_RETURNPAGE request attribute, which holds the
		// return page that save filled, to learn whether it failed.
		save(mapping, form, request, response);
		KmssReturnPage kmssReturnPage = (KmssReturnPage) request
				.getAttribute("KMSS_RETURNPAGE");
		KmssMessages messages = kmssReturnPage.getMessages();
		TimeCounter.logCurrentTime("Action-saveadd", false, getClass());
		if (messages.hasError()) {
			return getActionForward("edit", mapping, form, request, response);
		} else {
			// After a successful save, a fresh empty add form is shown so another field can be
			// entered.
			return add(mapping, form, request, response);
		}
	}

	public ActionForward changeStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String modelName = request.getParameter("modelName");
		TimeCounter.logCurrentTime("Action-changeStatus", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// fieldNames is comma-separated, so "a,b" selects fields a and b. status is stored as
			// given. Only "true" picks the enable log label; any other value picks the disable
			// label.
			String fieldNames = request.getParameter("fieldNames");
			String status = request.getParameter("status");
			if (UserOperHelper.allowLogOper("changeStatus", null)) {
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString(
								"sys-property:custom.field.settings"));
				if ("true".equals(status)) {
					UserOperHelper.setEventType(ResourceUtil.getString(
							"sys-property:custom.field.status.true"));
				} else {
					UserOperHelper.setEventType(ResourceUtil.getString(
							"sys-property:custom.field.status.false"));
				}
			}
			// The log object is non-null only when logging of changeStatus is allowed. It is
			// created in update mode, so it is cast to IUserUpdateOper to record the old and new
			// status.
			IUserOper oper = logOper("changeStatus", modelName, true);
			if (StringUtil.isNotNull(fieldNames)) {
				List<String> fieldNameList = ArrayUtil.convertArrayToList(
						fieldNames.split(","));
				DynamicAttributeConfig config = DynamicAttributeUtil
						.getDynamicAttributeConfig(modelName);
				// Nothing is written, refreshed or broadcast when fieldNames is blank or the model
				// has no config.
				if (config != null) {
					for (DynamicAttributeField field : config.getFields()) {
						if (fieldNameList.contains(field.getFieldName())) {
							if (oper != null) {
								((IUserUpdateOper) oper).putSimple(
										field.getFieldName(), field.getStatus(),
										status);
							}
							field.setStatus(status);
						}
					}
					// Persists the config first, then rebuilds the model's dictionary entry, then
					// sends a CustomFieldMessage for the model to the other cluster nodes.
					DynamicAttributeUtil.writeObject(config);
					getCustomFieldService().updateDictModel(modelName);
					MessageCenter.getInstance().sendToOther(
							new CustomFieldMessage(modelName));
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-changeStatus", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String fieldName = request.getParameter("fieldName");
		String modelName = request.getParameter("modelName");
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			DynamicAttributeConfig config = DynamicAttributeUtil
					.getDynamicAttributeConfig(modelName);
			if (config != null) {
				Iterator<DynamicAttributeField> iter = config.getFields()
						.iterator();
				DynamicAttributeField field = null;
				DynamicAttributeField delField = null;
				// Scans the whole list and removes every field with the requested name. delField
				// keeps the last one removed. If nothing matched, delField stays null and null is
				// passed to deleteColumn.
				while (iter.hasNext()) {
					field = iter.next();
					if (field.getFieldName().equals(fieldName)) {
						delField = field;
						iter.remove();
					}
				}
				// The config is written before the column is removed through the service.
				DynamicAttributeUtil.writeObject(config);
				getCustomFieldService().deleteColumn(modelName, delField);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (UserOperHelper.allowLogOper("Action_FindAll", null)) {
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString(
								"sys-property:custom.field.settings"));
			}
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			// Defaults are page 1 and the configured row size. A parameter is used only when it
			// parses to a positive number. A non-numeric one throws NumberFormatException, which
			// lands in the catch and the failure view.
			int pageno = 1;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && Integer.parseInt(s_pageno) > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && Integer.parseInt(s_rowsize) > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			String fdSearchName = request.getParameter("q.fdSearchName");
			String status = request.getParameter("q.status");
			Page page = new Page();
			String modelName = request.getParameter("modelName");
			int total = 0;
			if (StringUtil.isNotNull(modelName)) {
				DynamicAttributeConfig config = DynamicAttributeUtil
						.getDynamicAttributeConfig(modelName);
				if (config != null) {
					// Works on a copy so that filtering and sorting never change the config's own
					// field list.
					List<DynamicAttributeField> list = new ArrayList<DynamicAttributeField>(
							config.getFields());
					if (StringUtil.isNotNull(fdSearchName)
							|| StringUtil.isNotNull(status)) {
						Iterator<DynamicAttributeField> iter = list.iterator();
						while (iter.hasNext()) {
							DynamicAttributeField field = iter.next();
							// 完全匹配
							if (StringUtil.isNotNull(fdSearchName)
									&& StringUtil.isNotNull(status)) {
								// With both criteria, a field stays only if its name, column name
								// or current-language text contains the search text and its status
								// also equals the requested one.
								if (!((field.getFieldName()
										.contains(fdSearchName)
										|| field.getColumnName().contains(
												fdSearchName)
										|| field.getFieldTextByCurrentLang()
												.contains(fdSearchName))
										&& field.getStatus().equals(status))) {
									iter.remove();
								}
							} else {
								// With a single criterion, the unused flag stays true, so a field
								// is removed exactly when it fails the criterion that was given.
								boolean isFilter1 = true;
								boolean isFilter2 = true;
								if (StringUtil.isNotNull(fdSearchName)) {
									if (field.getFieldName()
											.contains(fdSearchName)
											|| field.getColumnName().contains(
													fdSearchName)
											|| field.getFieldTextByCurrentLang()
													.contains(fdSearchName)) {
										isFilter1 = false;
									}
								}
								if (StringUtil.isNotNull(status)) {
									if (field.getStatus().equals(status)) {
										isFilter2 = false;
									}
								}
								if (isFilter1 && isFilter2) {
									iter.remove();
								}
							}
						}
					}
					// An unrecognised orderby value leaves the filtered order unchanged.
					if (StringUtil.isNotNull(orderby)) {
						if ("order".equals(orderby)) {
							config.orderByOrder(list, ordertype);
						} else if ("fieldName".equals(orderby)) {
							config.orderByFieldName(list, ordertype);
						} else if ("columnName".equals(orderby)) {
							config.orderByColumnName(list, ordertype);
						} else if ("fieldText".equals(orderby)) {
							config.orderByFieldText(list, ordertype);
						} else if ("fieldType".equals(orderby)) {
							config.orderByFieldType(list, ordertype);
						} else if ("status".equals(orderby)) {
							config.orderByStatus(list, ordertype);
						}
					}
					// Page window over the filtered list. For example, pageno 3 and rowsize 10
					// with 25 fields give start 20 and end 30, clipped to 25, so five fields are
					// shown. A start past the end yields an empty page.
					int start = (pageno - 1) * rowsize;
					int end = start + rowsize;
					if (end > list.size()) {
						end = list.size();
					}
					List<DynamicAttributeField> filterList = new ArrayList<DynamicAttributeField>();
					for (int i = start; i < end; i++) {
						filterList.add(list.get(i));
					}
					if (UserOperHelper.allowLogOper("Action_FindAll", null)) {
						for (DynamicAttributeField field : filterList) {
							UserOperContentHelper.putFind(field.getFieldName(),
									field.getFieldTextByCurrentLang(),
									modelName);
						}
					}
					// The total counts every filtered field, not only those on the current page.
					total = list.size();
					page.setList(filterList);
				}
			}
			// Paging values are set even when there is no model or config, which gives an empty
			// page with zero rows.
			page.setRowsize(rowsize);
			page.setPageno(pageno);
			page.setTotalrows(total);
			page.excecute();
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * 更新所有的表映射
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateMapping(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-updateMapping", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (UserOperHelper.allowLogOper("updateMapping", null)) {
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString(
								"sys-property:custom.field.settings"));
			}
			// Rebuilds the table mappings once, then refreshes the dictionary model of each stored
			// config, skipping null entries.
			getCustomFieldService().updateMapping();
			List<DynamicAttributeConfig> list = DynamicAttributeUtil
					.getDynamicAttributeConfigs();
			for (DynamicAttributeConfig config : list) {
				if (config != null) {
					getCustomFieldService()
							.updateDictModel(config.getModelName());
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-updateMapping", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 从request构建对象
	 * 
	 * @param request
	 * @param field
	 * @return
	 */
	private DynamicAttributeField buildField(HttpServletRequest request,
			DynamicAttributeField field) throws Exception {
		// A null field means a new field with add-mode logging. An existing field is edited in
		// place and logged as an update with its old values.
		boolean isEdit = false;
		if (field == null) {
			field = new DynamicAttributeField();
		} else {
			isEdit = true;
		}
		String modelName = request.getParameter("modelName");
		IUserOper oper = logOper("Service_Add", modelName, isEdit);
		Enumeration<String> names = request.getParameterNames();
		// Enum options keyed by their index text, kept in the order their parameters first appear.
		Map<String, DynamicAttributeFieldEnum> enumMap = new LinkedHashMap<String, DynamicAttributeFieldEnum>();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// 编辑情况,固定属性
			if (isEdit) {
				// Name, column and type are fixed once a field exists, so submitted values for
				// them are ignored.
				if ("fieldName".equals(name) || "columnName".equals(name)
						|| "fieldType".equals(name)) {
					continue;
				}
			}
			String value = request.getParameter(name);
			// Empty values are skipped, so a blank input never clears an existing property.
			if (StringUtil.isNotNull(value)) {
				// For example, a stored length "200" and a submitted "100" give 100 < 200, so the
				// parameter is skipped. Unparsable values count as 0.
				if (isEdit && "fieldLength".equals(name)) {
					// 编辑情况,字段长度不能小于之前的值
					if (StringUtil.getIntFromString(value, 0) < StringUtil
							.getIntFromString(field.getFieldLength(), 0)) {
						continue;
					}
				}
				if (name.startsWith("fieldEnums")) {
					// A name like fieldEnums[2].value gives index "2" and property "value". A
					// property that still has a nested path is skipped.
					String index = name.substring(name.indexOf("[") + 1,
							name.indexOf("]"));
					String prop = name.substring(name.lastIndexOf(".") + 1);
					if (!isDirectPropertyName(prop)) {
						continue;
					}
					// The first property seen for an index creates the option; later properties
					// fill in the same object.
					DynamicAttributeFieldEnum _enum = enumMap.get(index);
					if (_enum == null) {
						_enum = new DynamicAttributeFieldEnum();
						BeanUtils.setProperty(_enum, prop, value);
						enumMap.put(index, _enum);
					} else {
						BeanUtils.setProperty(_enum, prop, value);
					}
				} else if (isDirectPropertyName(name)) {
					// Logs old and new values for an edit, or only the new value for an add,
					// before setting the property. Any exception from logging or setting is
					// dropped, so one bad parameter does not stop the rest.
					try {
						if (oper != null) {
							if (isEdit) {
								((IUserUpdateOper) oper).putSimple(name,
										BeanUtils.getProperty(field, name),
										value);
							} else {
								((IUserAddOper) oper).putSimple(name, value);
							}
						}
						BeanUtils.setProperty(field, name, value);
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		// The submitted options replace the old list outright, so an edit that sends no enum
		// parameters leaves the field with none.
		field.getFieldEnums().clear();
		for (String key : enumMap.keySet()) {
			if (oper != null) {
				if (isEdit) {
					((IUserUpdateOper) oper).putSimple("fieldEnums_" + key, "",
							enumMap.get(key).toString());
				} else {
					((IUserAddOper) oper).putSimple("fieldEnums_" + key,
							enumMap.get(key).toString());
				}
			}
			field.addFieldEnums(enumMap.get(key));
		}
		return field;
	}

	/**
	 * True when the BeanUtils resolver finds no nested path: "fieldLength" passes, but "a.b" does
	 * not.
	 */
	private boolean isDirectPropertyName(String name) {
		return !BeanUtilsBean.getInstance().getPropertyUtils().getResolver()
				.hasNested(name);
	}

	/**
	 * Returns a log record for the model only when the log point is enabled, and null otherwise.
	 * The record is an update record for edits and an add record otherwise, which the callers'
	 * casts depend on. The model's display text comes from the data dictionary and stays null for
	 * unknown models.
	 */
	private IUserOper logOper(String logPoint, String modelName,
			boolean isEdit) {
		Object o = null;
		if (UserOperHelper.allowLogOper(logPoint, null)) {
			String modelMessage = null;
			SysDictModel model = SysDataDict.getInstance().getModel(modelName);
			if (model != null) {
				modelMessage = ResourceUtil.getString(model.getMessageKey());
			}
			if (isEdit) {
				o = UserOperContentHelper.putUpdate(modelName, modelMessage,
						"");
			} else {
				o = UserOperContentHelper.putAdd(modelName, modelMessage, "");
			}
		}
		return (IUserOper) o;
	}

}
