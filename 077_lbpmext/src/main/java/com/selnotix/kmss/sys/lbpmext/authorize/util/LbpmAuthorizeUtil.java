/*
 * Builds audit-log entries and readable change descriptions for authorization records. buildLog
 * fills a log entry from the current request and user. getDetails writes either an "add" message
 * naming the authorization type or a "modify" message listing the changed fields. For a modify, it
 * first rebuilds the old form's semicolon-joined scope strings with reloadScopeFormFields, then
 * compares old and new forms field by field through compare. Field labels come from
 * data-dictionary message keys, resolved as resource strings.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.LbpmAuthorizeForm;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.LbpmAuthorizeScopeForm;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeLog;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class LbpmAuthorizeUtil {

	protected final static Log logger = LogFactory
			.getLog(LbpmAuthorizeUtil.class);

	/**
	 * Compares every field declared on LbpmAuthorizeForm and ends a non-empty list with a full
	 * stop. It returns an empty string when nothing differs.
	 */
	public static String compare(LbpmAuthorizeForm formOld,
			LbpmAuthorizeForm formNew) throws Exception {
		String changesField = "";
		changesField = StringUtil.linkString(changesField, " 、",
				compare(formOld, formNew, LbpmAuthorizeForm.class.getName()));
		if (StringUtil.isNotNull(changesField)) {
			changesField = changesField + "。";
		}
		return changesField;
	}

	/**
	 * Only fields declared directly on clsName are read, not inherited ones. objNew must be an
	 * LbpmAuthorizeForm, because its model class picks the dictionary model whose labels are
	 * joined with " 、" for each differing field.
	 */
	public static String compare(Object objOld, Object objNew, String clsName)
			throws Exception {
		boolean flag = false;
		String changesField = "";
		Field[] fields = null;
		fields = ClassUtils.forName(clsName).getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field fld = fields[i];
			String fieldName = fld.getName();
			Object valOld = null;
			Object valNew = null;
			try {
				valOld = BeanUtils.getProperty(objOld, fieldName);
				valNew = BeanUtils.getProperty(objNew, fieldName);
				String authTypeNew = BeanUtils.getProperty(objNew,
						"fdAuthorizeType");
				// A blank string and null count as the same value, so clearing a field that was
				// never set is not reported.
				if ("".equals(valNew)) {
					valNew = null;
				}
				if ("".equals(valOld)) {
					valOld = null;
				}
				// When the new authorization type is "1", start and end times are ignored even if
				// they changed.
				if ("1".equals(authTypeNew)
						&& ("fdStartTime".equals(fieldName)
								|| "fdEndTime".equals(fieldName))) {
					continue;
				}
			} catch (Exception e) {
				// Fields with no bean getter are skipped. Any other read failure is swallowed, and
				// the comparison goes on with whatever values were read before the failure.
				if (e instanceof NoSuchMethodException) {
					continue;
				}
			}
			if (!ObjectUtil.equals(valOld, valNew)) {
				SysDataDict dataDict = SysDataDict.getInstance();
				String newModelName = ((LbpmAuthorizeForm) objNew)
						.getModelClass().getName();
				// The name is cut at the first "$$" so the dictionary lookup uses the base class,
				// e.g. "a.B$$X" becomes "a.B".
				if (newModelName.contains("$$")) {
					newModelName = newModelName.substring(0,
							newModelName.indexOf("$$"));
				}
				SysDictModel dictModel = dataDict.getModel(newModelName);
				Map<String, SysDictCommonProperty> propertyMap = dictModel
						.getPropertyMap();
				// Form fields holding ids or display text are renamed to the model properties
				// under which the dictionary keeps their labels.
				if ("fdAuthorizedPersonId".equals(fieldName)) {
					fieldName = "fdAuthorizedPerson";
				} else if ("fdAuthorizerId".equals(fieldName)) {
					fieldName = "fdAuthorizer";
				} else if ("fdLbpmAuthorizeItemIds".equals(fieldName)) {
					fieldName = "lbpmAuthorizeItemList";
				} else if ("fdScopeFormAuthorizeCateShowtexts"
						.equals(fieldName)) {
					fieldName = "lbpmAuthorizeScopeList";
				} else if ("fdDrafterDeptConstraintIds".equals(fieldName)) {
					fieldName = "fdDrafterDeptConstraints";
				}
				SysDictCommonProperty commonProperty = propertyMap
						.get(fieldName);
				// A changed field with no dictionary property or no message key is left out of the
				// result without notice.
				if (commonProperty != null) {
					String messageKey = commonProperty.getMessageKey();
					if (messageKey != null) {
						// A key "b:k" resolves as getString("k", "b"). A key without a colon is
						// looked up as a whole in the default bundle.
						String bundleAndKey[] = messageKey.split(":");
						changesField = StringUtil.linkString(
								changesField,
								" 、",
								bundleAndKey.length > 1 ? ResourceUtil
										.getString(bundleAndKey[1],
												bundleAndKey[0])
										: ResourceUtil.getString(
												bundleAndKey[0]));
					}
				}
			}
		}
		return changesField;
	}

	/**
	 * Records the time, client address, HTTP method, "method" and "fdId" request parameters, and
	 * full URL. With no logged-in user, the operator is the localized system label and the
	 * operator id is empty.
	 */
	public static LbpmAuthorizeLog buildLog(RequestContext requestContext) {

		LbpmAuthorizeLog log = new LbpmAuthorizeLog();
		log.setFdCreateTime(new Date());
		log.setFdIp(requestContext.getRemoteAddr());
		log.setFdMethod(requestContext.getMethod());
		SysOrgPerson operator = UserUtil.getUser();
		if (operator == null) {
			log.setFdOperator(ResourceUtil.getString(
					"lbpmAuthorizeLog.system", "sys-lbpmext-authorize"));
			log.setFdOperatorId("");
		} else {
			log.setFdOperator(operator.getFdName());
			log.setFdOperatorId(operator.getFdId());
		}
		log.setFdParaMethod(requestContext.getParameter("method"));
		log.setFdTargetId(requestContext.getParameter("fdId"));
		// "?" is appended only when a query string exists, so a plain URI is stored unchanged.
		String queryString = requestContext.getRequest().getQueryString();
		log.setFdUrl(requestContext.getRequest().getRequestURI()
				+ (queryString == null ? "" : "?" + queryString));
		return log;
	}

	/**
	 * A null authOld means a creation, described by the add label plus the type of authNew.
	 * Otherwise the modify label is followed by the compare output. compare runs before anything
	 * is appended, so if it throws, an empty string is returned.
	 */
	public static String getDetails(LbpmAuthorize authOld,
			LbpmAuthorize authNew, LbpmAuthorizeForm formOld,
			LbpmAuthorizeForm formNew) {
		StringBuffer sb = new StringBuffer();
		if (authOld == null) {
			sb.append(ResourceUtil.getString("lbpmAuthorizeLog.operate.add",
					"sys-lbpmext-authorize"));
			sb.append(getAuthTypeInfo(authNew));
		} else {
			try {
				// The old form's scope strings are regenerated in place from its scope list, so
				// the scope show-text comparison uses the same joined format as the new form.
				formOld = reloadScopeFormFields(formOld);
				sb.append(ResourceUtil.getString(
						"lbpmAuthorizeLog.operate.modify",
						"sys-lbpmext-authorize")
						+ compare(formOld, formNew));
			} catch (Exception e) {
				e.printStackTrace();
				return sb.toString();
			}
		}
		return sb.toString();
	}

	/**
	 * Maps the three known type constants to their labels, and any other value to the table label.
	 * fdAuthorizeType must not be null.
	 */
	public static String getAuthTypeInfo(LbpmAuthorize auth) {
		if (auth.getFdAuthorizeType().longValue() == LbpmAuthorize.AUTHORIZE_PROCESS) {
			return ResourceUtil.getString("lbpmAuthorize.fdAuthorize.process",
					"sys-lbpmext-authorize");
		} else if (auth.getFdAuthorizeType().longValue() == LbpmAuthorize.AUTHORIZE_READING) {
			return ResourceUtil.getString("lbpmAuthorize.fdAuthorize.reading",
					"sys-lbpmext-authorize");
		} else if (auth.getFdAuthorizeType().longValue() == LbpmAuthorize.AUTHORIZE_PROXY) {
			return ResourceUtil.getString("lbpmAuthorize.fdAuthorize.proxy",
					"sys-lbpmext-authorize");
		}
		return ResourceUtil.getString("table.lbpmAuthorize",
				"sys-lbpmext-authorize");
	}

	/**
	 * Joins one attribute of each scope form into seven parallel strings, each entry ending in
	 * ";", and writes them back onto the same form, which is also returned. A null or empty list
	 * leaves the form untouched.
	 */
	public static LbpmAuthorizeForm reloadScopeFormFields(
			LbpmAuthorizeForm rtnForm) {
		List sysWfAuthorizeScopeFormList = rtnForm
				.getLbpmAuthorizeScopeFormList();
		if (sysWfAuthorizeScopeFormList == null
				|| sysWfAuthorizeScopeFormList.isEmpty()) {
			return rtnForm;
		}
		String fdScopeFormAuthorizeCateIds = "";
		String fdScopeFormAuthorizeCateNames = "";
		String fdScopeFormAuthorizeCateShowtexts = "";
		String fdScopeFormModelNames = "";
		String fdScopeFormModuleNames = "";
		String fdScopeFormTemplateIds = "";
		String fdScopeFormTemplateNames = "";
		for (int i = 0; i < sysWfAuthorizeScopeFormList.size(); i++) {

			LbpmAuthorizeScopeForm sysWfAuthorizeScopeForm = (LbpmAuthorizeScopeForm) sysWfAuthorizeScopeFormList
					.get(i);
			// A null value becomes a single space so positions stay aligned across the strings.
			// For example, cate ids "a" and null give "a; ;".
			fdScopeFormAuthorizeCateIds += ((sysWfAuthorizeScopeForm
					.getFdAuthorizeCateId() == null) ? " "
					: sysWfAuthorizeScopeForm.getFdAuthorizeCateId()) + ";";
			fdScopeFormAuthorizeCateNames += ((sysWfAuthorizeScopeForm
					.getFdAuthorizeCateName() == null) ? " "
					: sysWfAuthorizeScopeForm.getFdAuthorizeCateName()) + ";";
			fdScopeFormAuthorizeCateShowtexts += ((sysWfAuthorizeScopeForm
					.getFdAuthorizeCateShowtext() == null) ? " "
					: sysWfAuthorizeScopeForm.getFdAuthorizeCateShowtext())
					+ ";";
			fdScopeFormModelNames += ((sysWfAuthorizeScopeForm
					.getFdModelName() == null) ? " "
					: sysWfAuthorizeScopeForm.getFdModelName()) + ";";
			fdScopeFormModuleNames += ((sysWfAuthorizeScopeForm
					.getFdModuleName() == null) ? " "
					: sysWfAuthorizeScopeForm.getFdModuleName()) + ";";
			fdScopeFormTemplateIds += ((sysWfAuthorizeScopeForm
					.getFdTemplateId() == null) ? " "
					: sysWfAuthorizeScopeForm.getFdTemplateId()) + ";";
			fdScopeFormTemplateNames += ((sysWfAuthorizeScopeForm
					.getFdTemplateName() == null) ? " "
					: sysWfAuthorizeScopeForm.getFdTemplateName()) + ";";
		}
		rtnForm.setFdScopeFormAuthorizeCateIds(fdScopeFormAuthorizeCateIds);
		rtnForm.setFdScopeFormAuthorizeCateNames(fdScopeFormAuthorizeCateNames);
		rtnForm.setFdScopeFormAuthorizeCateShowtexts(fdScopeFormAuthorizeCateShowtexts);
		rtnForm.setFdScopeFormModelNames(fdScopeFormModelNames);
		rtnForm.setFdScopeFormModuleNames(fdScopeFormModuleNames);
		rtnForm.setFdScopeFormTemplateIds(fdScopeFormTemplateIds);
		rtnForm.setFdScopeFormTemplateNames(fdScopeFormTemplateNames);
		return rtnForm;
	}
}
