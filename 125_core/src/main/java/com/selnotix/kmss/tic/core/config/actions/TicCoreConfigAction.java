/*
 * Struts-style action for the jdbc, sap and soap cache switches, which are stored through
 * TicCoreConfig. edit reads the stored values, fills any unset switch with "true", saves, and
 * copies the values into the form for display. update builds a config from the submitted form and
 * saves it. On success, update shows the success page and edit the edit page. If update's save
 * fails, the user is returned to the edit page with the error.
 */
package com.selnotix.kmss.tic.core.config.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.tic.core.config.forms.TicCoreConfigForm;
import com.selnotix.kmss.tic.core.config.model.TicCoreConfig;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCoreConfigAction extends ExtendAction {
	private static final Log logger = LogFactory.getLog(TicCoreConfigAction.class);

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
								HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		TicCoreConfigForm configForm = (TicCoreConfigForm) form;
		
		// A fresh config object gets only the three submitted values before save.
		TicCoreConfig config = new TicCoreConfig();

		config.setJdbcCache(configForm.getJdbcCache());
		config.setSapCache(configForm.getSapCache());
		config.setSoapCache(configForm.getSoapCache());

		try {
			config.save();
		} catch (Exception e) {
			// A save failure is turned into a message rather than thrown, which sends the user
			// back to the edit forward with the error shown.
			messages.addError(e);
		}
		
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form,
					request, response);
		} else {			
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1)
					.save(request);
			return getActionForward("success", mapping,
					form, request, response);
		}
	}

	/**
	 * 初始化缓存配置，未设置的项默认为 true
	 */
	public ActionForward edit(ActionMapping mapping, ActionForm form,
							  HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();

		// Blank switches become "true", so the first edit both shows and stores the defaults; a
		// switch already set, including "false", is kept as it is.
		TicCoreConfig config = new TicCoreConfig();
		String jdbcCache = config.getJdbcCache();
        if (StringUtil.isNull(jdbcCache)) {
        	config.setJdbcCache("true");
        }
        String soapCache = config.getSoapCache();
        if (StringUtil.isNull(soapCache)) {
        	config.setSoapCache("true");
        }
        String sapCache = config.getSapCache();
        if (StringUtil.isNull(sapCache)) {
        	config.setSapCache("true");
        }
        // save runs before the form is filled, so the form shows what is now stored; an exception
        // here propagates out of edit rather than becoming a message.
        config.save();
		TicCoreConfigForm configForm = (TicCoreConfigForm) form;
		configForm.setJdbcCache(config.getJdbcCache());
		configForm.setSapCache(config.getSapCache());
		configForm.setSoapCache(config.getSoapCache());

		TimeCounter.logCurrentTime("Action-edit", false, getClass());

		if(messages.hasError()){
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("error", mapping, form, request, response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// No base service is used; both actions work on TicCoreConfig directly.
		return null;
	}

}
