package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.beans.PropertyDescriptor;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers shared by the modeling configuration pages: a new configuration record takes the
 * application and form model it is created under from the request, and the list pages filter by
 * creation period and by application or form model.
 * <p>
 * The form model is given as fdAppModelId (or fdModelId), the application as fdAppId (or
 * fdApplicationId). A period is given as "q.&lt;date property&gt;" with a start and an end date,
 * either may be empty.
 */
public class SysModelingUtil {

	private static final Logger logger = LoggerFactory.getLogger(SysModelingUtil.class);

	private static final String[] MODEL_PARAMS = { "fdAppModelId", "fdModelId" };

	private static final String[] APP_PARAMS = { "fdAppId", "fdApplicationId" };

	/**
	 * Sets the form model and the application named by the request on the new record, on its
	 * properties of those types.
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext) throws Exception {
		if (model == null || requestContext == null) {
			return;
		}
		String modelId = getParameter(requestContext, MODEL_PARAMS);
		ModelingAppModel appModel = null;
		if (StringUtil.isNotNull(modelId)) {
			appModel = (ModelingAppModel) getService("modelingAppModelService").findByPrimaryKey(modelId,
					ModelingAppModel.class, true);
			setTypedProperty(model, ModelingAppModel.class, appModel);
		}
		String appId = getParameter(requestContext, APP_PARAMS);
		ModelingApplication application = null;
		if (StringUtil.isNotNull(appId)) {
			application = (ModelingApplication) getService("modelingApplicationService").findByPrimaryKey(appId,
					ModelingApplication.class, true);
		} else if (appModel != null) {
			application = appModel.getFdApplication();
		}
		if (application != null) {
			setTypedProperty(model, ModelingApplication.class, application);
		}
	}

	private static String getParameter(RequestContext requestContext, String[] names) {
		for (String name : names) {
			String value = requestContext.getParameter(name);
			if (StringUtil.isNotNull(value)) {
				return value;
			}
		}
		return null;
	}

	private static IBaseService getService(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	private static void setTypedProperty(Object bean, Class<?> type, Object value) throws Exception {
		if (value == null) {
			return;
		}
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
			if (pd.getWriteMethod() != null && pd.getPropertyType() == type) {
				PropertyUtils.setProperty(bean, pd.getName(), value);
			}
		}
	}

	/**
	 * Adds the period conditions of the request ("q.&lt;name&gt;", start and end) on the date
	 * properties of the model that the query does not filter on yet. The end day is included.
	 */
	public static void buildHqlInfoDate(HQLInfo hqlInfo, HttpServletRequest request, Class<?> modelClass) {
		String alias = ModelUtil.getModelTableName(modelClass.getName());
		String where = hqlInfo.getWhereBlock();
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(modelClass)) {
			if (!Date.class.isAssignableFrom(pd.getPropertyType() == null ? Object.class : pd.getPropertyType())) {
				continue;
			}
			String name = pd.getName();
			String[] values = request.getParameterValues("q." + name);
			String path = alias + "." + name;
			if (values == null || values.length == 0 || (where != null && where.contains(path + " "))) {
				continue;
			}
			Date start = parseDate(values[0]);
			Date end = values.length > 1 ? parseDate(values[1]) : null;
			if (start != null) {
				String param = "modelingDateStart_" + name;
				where = StringUtil.linkString(where, " and ", path + " >= :" + param);
				hqlInfo.setParameter(param, start);
			}
			if (end != null) {
				String param = "modelingDateEnd_" + name;
				where = StringUtil.linkString(where, " and ", path + " < :" + param);
				hqlInfo.setParameter(param, DateUtil.getNextDay(DateUtil.removeTime(end), 1));
			}
		}
		hqlInfo.setWhereBlock(where);
	}

	private static Date parseDate(String value) {
		if (StringUtil.isNull(value)) {
			return null;
		}
		try {
			return DateUtil.convertStringToDate(value.trim(), value.trim().length() > 10 ? DateUtil.PATTERN_DATETIME
					: DateUtil.PATTERN_DATE);
		} catch (Exception e) {
			logger.warn("日期查询条件格式不正确：" + value);
			return null;
		}
	}

	/**
	 * Restricts the list to the form model (fdAppModelId) or application (fdAppId) of the
	 * request, through the query model's property of the form model type (or of the application
	 * type).
	 */
	public static void buildHqlInfoModel(HQLInfo hqlInfo, HttpServletRequest request) {
		Class<?> modelClass;
		try {
			modelClass = Class.forName(hqlInfo.getModelName());
		} catch (Exception e) {
			return;
		}
		String alias = ModelUtil.getModelTableName(modelClass.getName());
		String modelPath = findPath(modelClass, ModelingAppModel.class);
		String appPath = findPath(modelClass, ModelingApplication.class);
		String where = hqlInfo.getWhereBlock();
		String modelId = firstParameter(request, MODEL_PARAMS);
		String appId = firstParameter(request, APP_PARAMS);
		if (StringUtil.isNotNull(modelId) && modelPath != null) {
			String path = alias + "." + modelPath + ".fdId";
			if (where == null || !where.contains(path)) {
				where = StringUtil.linkString(where, " and ", path + " = :modelingFilterModelId");
				hqlInfo.setParameter("modelingFilterModelId", modelId);
			}
		} else if (StringUtil.isNotNull(appId)) {
			String path = appPath != null ? alias + "." + appPath + ".fdId"
					: modelPath != null ? alias + "." + modelPath + ".fdApplication.fdId" : null;
			if (path != null && (where == null || !where.contains(path))) {
				where = StringUtil.linkString(where, " and ", path + " = :modelingFilterAppId");
				hqlInfo.setParameter("modelingFilterAppId", appId);
			}
		}
		hqlInfo.setWhereBlock(where);
	}

	private static String firstParameter(HttpServletRequest request, String[] names) {
		for (String name : names) {
			String value = request.getParameter(name);
			if (StringUtil.isNotNull(value)) {
				return value;
			}
		}
		return null;
	}

	private static String findPath(Class<?> modelClass, Class<?> type) {
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(modelClass)) {
			if (pd.getReadMethod() != null && pd.getPropertyType() == type) {
				return pd.getName();
			}
		}
		return null;
	}
}
