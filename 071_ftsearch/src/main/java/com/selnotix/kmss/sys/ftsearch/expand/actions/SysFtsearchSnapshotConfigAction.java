/*
 * Reads and writes two settings kept together in one map under a single app-config key: the
 * snapshot maximum length and the default full-text search mode. The read methods fetch that map
 * and fall back to 3500 or `or` when the map or the entry is missing. They expose the value as a
 * request attribute for a view, or, in the Ajax variant, write it straight into the response. The
 * save methods reload the whole map, replace one entry and store the map again under the same key,
 * so saving one setting keeps the other. When operation logging is allowed, they record the new
 * map.
 */
package com.selnotix.kmss.sys.ftsearch.expand.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;

public class SysFtsearchSnapshotConfigAction extends BaseAction {

	/**
	 * The one config key every method uses; both settings are entries of the map stored under it.
	 */
	public static final String SNAPSHOT_CONFIG = "com.selnotix.kmss.sys.ftsearch.expand.SnapshotConfig";
	public static final String SNAPSHOT_MAX_LENGTH = "SnapshotMaxLength";
	public static final String DEFAULT_FTSEARCH_MODE_CONFIG = "defaultFtsearchModeConfig";
	/**
	 * Used when the stored value is absent or not a valid integer, and when the request parameter
	 * on save is missing or not a valid integer.
	 */
	public static final int SNAPSHOT_MAX_LENGTH_DEFAULT = 3500;
	private ISysAppConfigService sysAppConfigService;

	/**
	 * Resolved from the Spring context on first use and cached in the field.
	 */
	public ISysAppConfigService getSysAppConfigService() {
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
					.getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}
	public ActionForward getSnapshotConfig(ActionMapping mapping,
										   ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			Map map = getSysAppConfigService()
					.findByKey(SNAPSHOT_CONFIG);

			// The default stands unless the map exists, is non-empty and holds a non-null entry.
			int SnapshotMaxLength = SNAPSHOT_MAX_LENGTH_DEFAULT;
			if (map != null && map.size() > 0) {
				Object object = map.get(SNAPSHOT_MAX_LENGTH);
				if (object != null) {
					// `NumberUtils.toInt` returns the fallback instead of throwing, so a stored
					// "2000" gives 2000 and a stored "abc" gives 3500.
					SnapshotMaxLength = NumberUtils.toInt(object.toString(),
							SNAPSHOT_MAX_LENGTH_DEFAULT);
				}
			}
			// The attribute name equals the map key, so the `config` view reads
			// `SnapshotMaxLength`.
			request.setAttribute(SNAPSHOT_MAX_LENGTH, SnapshotMaxLength);
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("config");
		}
	}

	public ActionForward getDefaultFtSearchModeConfig(ActionMapping mapping,
													  ActionForm form, HttpServletRequest request,
													  HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			Map map = getSysAppConfigService()
					.findByKey(SNAPSHOT_CONFIG);

			// `or` is used until a mode has been saved; a stored value is passed on as-is with no
			// check against allowed modes.
			String defaultFtsearchModeConfig = "or";
			if (map != null && map.size() > 0) {
				Object object = map.get(DEFAULT_FTSEARCH_MODE_CONFIG);
				if (object != null) {
					defaultFtsearchModeConfig = object.toString();
				}
			}
			request.setAttribute(DEFAULT_FTSEARCH_MODE_CONFIG, defaultFtsearchModeConfig);
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("searchModeconfig");
		}
	}

	/**
	 * Writes the mode as HTML-escaped plain text and returns null, so no forward follows. On
	 * failure nothing is written and the status is set to a server error.
	 */
	public ActionForward getAjaxDefaultFtSearchModeConfig(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			Map map = getSysAppConfigService()
					.findByKey(SNAPSHOT_CONFIG);

			// Same lookup and fallback as `getDefaultFtSearchModeConfig`, but the result goes to
			// the response body instead of a view.
			String defaultFtsearchModeConfig = "or";
			if (map != null && map.size() > 0) {
				Object object = map.get(DEFAULT_FTSEARCH_MODE_CONFIG);
				if (object != null) {
					defaultFtsearchModeConfig = object.toString();
				}
			}
			// Escaping means a stored value such as `<b>` is sent as `&lt;b&gt;`.
			response.getWriter().print(
					StringEscapeUtils.escapeHtml(defaultFtsearchModeConfig));
		} catch (Exception e) {
			messages.addError(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// A missing or non-numeric parameter saves 3500 rather than failing; for example,
			// "abc" is stored as "3500".
			int SnapshotMaxLength = NumberUtils.toInt(request
					.getParameter(SNAPSHOT_MAX_LENGTH), SNAPSHOT_MAX_LENGTH_DEFAULT);
			
			Map map = getSysAppConfigService()
					.findByKey(SNAPSHOT_CONFIG);

			// The number is stored as a string, matching how the read methods call `toString`
			// before parsing.
			map.put(SNAPSHOT_MAX_LENGTH, SnapshotMaxLength + "");

			// The whole map is written back, so the search-mode entry loaded with it is kept
			// unchanged.
			getSysAppConfigService().add(SNAPSHOT_CONFIG, map);
			
			// The log entry is written only when logging is allowed for `SnapshotConfigUpdate`;
			// `map.toString()` captures every setting after the change, not just the edited one.
			if (UserOperHelper.allowLogOper("SnapshotConfigUpdate", "*") && map != null) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-ftsearch-expand:sysFtsearch.snapshotConfig"));
				UserOperContentHelper.putUpdate(
						map.toString(), ResourceUtil
								.getString("sys-ftsearch-expand:sysFtsearch.snapshotConfig"), null);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			// Success also saves the messages to the return page, with a different button index
			// than on failure.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return mapping.findForward("success");
		}
	}

	public ActionForward saveSearchModeconfig(ActionMapping mapping,
											  ActionForm form, HttpServletRequest request,
											  HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The request parameter name differs from the stored key `defaultFtsearchModeConfig`.
			String defaultFtsearchModeConfig = request.getParameter("defaultFtSearchModeConfigVal");
			Map map = getSysAppConfigService()
					.findByKey(SNAPSHOT_CONFIG);

			// The value is stored exactly as received, with no validation.
			map.put(DEFAULT_FTSEARCH_MODE_CONFIG, defaultFtsearchModeConfig);
			getSysAppConfigService().add(SNAPSHOT_CONFIG, map);
			
			// Logged under the operation name `saveSearchModeconfig`, again with the full map as
			// the content.
			if(UserOperHelper.allowLogOper("saveSearchModeconfig", "*") && map != null){
				UserOperHelper.setModelNameAndModelDesc(null,
	        			ResourceUtil.getString("sys-ftsearch-expand:sysFtsearch.defaultModeConfigInfo"));
	        	UserOperContentHelper.putUpdate(map.toString(), ResourceUtil
	        			.getString("sys-ftsearch-expand:sysFtsearch.defaultModeConfigInfo"), null);
	        }

		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return mapping.findForward("success");
		}
	}


}
