package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.exception.NoSuchRequestHandlingMethodException;
import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.Globals;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionMessages;
import com.selnotix.kmss.web.config.ActionConfig;
import com.selnotix.kmss.web.config.ForwardConfig;
import com.selnotix.kmss.web.config.IActionConfig;
import com.selnotix.kmss.web.config.ModuleConfig;
import com.selnotix.kmss.web.taglib.xform.TagUtils;
import com.selnotix.kmss.web.util.ModuleUtils;
import com.selnotix.kmss.web.util.RequestUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * An action bean of the web layer. The bean is named by its path (e.g. /km/doc/kmDocMain.do) and
 * configured with its form type and forwards. For each request it builds the form from the
 * request parameters, calls the public method named by the dispatch parameter ("method") with
 * (mapping, form, request, response), and turns the returned forward into the view. A method
 * that returns null has written the response itself.
 */
public abstract class BaseAction extends AbstractController implements
		IStrutsActionSupport, BeanNameAware {

	protected final Log log = LogFactory.getLog(getClass());

	private final ActionConfig actionConfig = new ActionConfig();

	private volatile boolean globalForwardsAdded = false;

	/**
	 * The class whose methods are dispatched to, and the methods found so far by name.
	 */
	protected Class clazz = getClass();

	protected HashMap methods = new HashMap();

	/**
	 * The parameter types of a dispatched method.
	 */
	protected Class[] types = new Class[] { ActionMapping.class,
			ActionForm.class, HttpServletRequest.class,
			HttpServletResponse.class };

	// ------------------------------------------------ bean configuration

	@Override
	public void setBeanName(String name) {
		if (name != null && name.startsWith("/")) {
			actionConfig.setPath(name);
		}
	}

	public void setFormType(String formType) {
		actionConfig.setFormType(formType);
	}

	/**
	 * The name of the request parameter naming the method, "method" unless set.
	 */
	public void setParameter(String parameter) {
		actionConfig.setParameter(parameter);
	}

	/**
	 * Forward name -> path of this action; a path starting with "redirect:" is redirected to.
	 */
	public void setForwards(Map<String, String> forwards) {
		for (Map.Entry<String, String> entry : forwards.entrySet()) {
			String path = entry.getValue();
			boolean redirect = path != null && path.startsWith("redirect:");
			if (redirect) {
				path = path.substring("redirect:".length());
			}
			actionConfig.addForwardConfig(new ActionForward(entry.getKey(), path,
					redirect));
		}
	}

	@Override
	public IActionConfig getActionConfig() {
		return actionConfig;
	}

	/**
	 * @return the form class of this action, or null for an action without form
	 */
	public Class getFormClass() throws ClassNotFoundException {
		String formType = actionConfig.getFormType();
		if (StringUtil.isNull(formType)) {
			return null;
		}
		return ClassUtils.forName(formType, getClass().getClassLoader());
	}

	// ------------------------------------------------ request handling

	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		addGlobalForwards(request);
		ActionMapping mapping = actionConfig.getMapping();
		ActionForm form = createForm(mapping, request);
		ActionForward forward = execute(mapping, form, request, response);
		return toModelAndView(forward);
	}

	/**
	 * The global forwards (success, failure, ...) become forwards of this action unless it has
	 * its own of the same name, as mapping.findForward looks only at the action.
	 */
	private void addGlobalForwards(HttpServletRequest request) {
		if (globalForwardsAdded) {
			return;
		}
		ModuleConfig moduleConfig = ModuleUtils.getInstance().getModuleConfig(
				request);
		if (moduleConfig == null) {
			return;
		}
		synchronized (actionConfig) {
			if (globalForwardsAdded) {
				return;
			}
			for (ForwardConfig config : moduleConfig.findForwardConfigs()) {
				if (actionConfig.findForwardConfig(config.getName()) == null) {
					actionConfig.addForwardConfig(config);
				}
			}
			actionConfig.freeze();
			globalForwardsAdded = true;
		}
	}

	/**
	 * A new form of the action's form type, reset and filled from the request, is put in the
	 * request under its form name. A GET request also records its method as the page method
	 * (method_GET).
	 */
	protected ActionForm createForm(ActionMapping mapping,
			HttpServletRequest request) throws Exception {
		Class formClass = getFormClass();
		if (formClass == null) {
			return null;
		}
		ActionForm form = (ActionForm) formClass.newInstance();
		form.reset(mapping, request);
		RequestUtils.populate(form, request);
		if ("GET".equals(request.getMethod()) && form instanceof BaseForm) {
			((BaseForm) form).setMethod_GET(request.getParameter(mapping
					.getParameter()));
		}
		request.setAttribute(getFormName(form, request), form);
		request.setAttribute(TagUtils.FORM_BEAN, form);
		return form;
	}

	private ModelAndView toModelAndView(ActionForward forward) {
		if (forward == null) {
			return null;
		}
		String path = forward.getPath();
		if (StringUtil.isNull(path) && StringUtil.isNotNull(forward.getName())) {
			ForwardConfig config = actionConfig.findForwardConfig(forward
					.getName());
			path = config == null ? null : config.getPath();
		}
		if (StringUtil.isNull(path)) {
			throw new IllegalStateException("forward " + forward.getName()
					+ " of " + actionConfig.getPath() + " has no path");
		}
		return new ModelAndView((forward.getRedirect() ? "redirect:"
				: "forward:") + path);
	}

	/**
	 * Calls the method named by the dispatch parameter, or unspecified without one.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String name = getMethodName(mapping, form, request, response, mapping
				.getParameter());
		if (name == null) {
			return unspecified(mapping, form, request, response);
		}
		return dispatchMethod(mapping, form, request, response, name);
	}

	protected String getMethodName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			String parameter) throws Exception {
		String keyName = request.getParameter(parameter);
		if (StringUtil.isNull(keyName)) {
			return null;
		}
		return getLookupMapName(request, keyName, mapping);
	}

	/**
	 * Maps the requested name to the method to call; subclasses narrow what may be called.
	 */
	protected String getLookupMapName(HttpServletRequest request,
			String keyName, ActionMapping mapping) throws ServletException {
		return keyName;
	}

	/**
	 * A request without method.
	 */
	protected ActionForward unspecified(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		throw new NoSuchRequestHandlingMethodException(request);
	}

	/**
	 * Calls the public method (name, ActionMapping, ActionForm, HttpServletRequest,
	 * HttpServletResponse) that returns an ActionForward, or nothing (void, or a null String) when
	 * it writes the answer itself; execute itself is never called so.
	 */
	protected ActionForward dispatchMethod(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response, String name) throws Exception {
		Method method = null;
		if (!"execute".equals(name)) {
			try {
				method = getMethod(name);
			} catch (NoSuchMethodException e) {
				method = null;
			}
		}
		if (method == null
				|| !ActionForward.class.isAssignableFrom(method.getReturnType())
				&& method.getReturnType() != void.class
				&& method.getReturnType() != String.class) {
			throw new NoSuchRequestHandlingMethodException(request);
		}
		try {
			Object forward = method.invoke(this, mapping, form, request, response);
			return forward instanceof ActionForward ? (ActionForward) forward : null;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
	}

	/**
	 * The public method of the name with the parameter types of a dispatched method.
	 */
	protected Method getMethod(String name) throws NoSuchMethodException {
		synchronized (methods) {
			Method method = (Method) methods.get(name);
			if (method == null) {
				method = clazz.getMethod(name, types);
				methods.put(name, method);
			}
			return method;
		}
	}

	/**
	 * The forward of the given name; a "forward" request parameter names another one, but never
	 * the failure page.
	 */
	protected ActionForward getActionForward(String defaultForward,
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String para = request.getParameter("forward");
		if (StringUtil.isNotNull(para) && !"failure".equals(para)) {
			defaultForward = para;
		}
		return mapping.findForward(defaultForward);
	}

	// ------------------------------------------------ helpers for subclasses

	/**
	 * The request attribute name of the form: the mapping's form name for the action's own form,
	 * else the form's class name starting in lower case.
	 */
	protected String getFormName(Object form, HttpServletRequest request) {
		Class formClass = ClassUtils.getUserClass(form);
		if (formClass.getName().equals(actionConfig.getFormType())) {
			return actionConfig.getFormName();
		}
		String name = formClass.getSimpleName();
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}

	/**
	 * The service of the model of this action's form, as the data dictionary names it; actions
	 * with another service override this (an IBaseService, or any service they work with).
	 */
	protected Object getServiceImp(HttpServletRequest request) {
		try {
			Class formClass = getFormClass();
			if (formClass == null || !IExtendForm.class.isAssignableFrom(formClass)) {
				return null;
			}
			Class modelClass = ((IExtendForm) formClass.newInstance())
					.getModelClass();
			SysDictModel dict = modelClass == null ? null : SysDataDict
					.getInstance().getModel(modelClass.getName());
			if (dict == null || StringUtil.isNull(dict.getServiceBean())) {
				return null;
			}
			return getBean(dict.getServiceBean());
		} catch (Exception e) {
			throw new IllegalStateException("no service for action "
					+ getClass().getName(), e);
		}
	}

	/**
	 * The order of list pages; subclasses give their default order.
	 */
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		return curOrderBy;
	}

	protected Object getBean(String name) {
		return SpringBeanUtil.getBean(name);
	}

	protected ApplicationContext getSpringApplicationContext() {
		return SpringBeanUtil.getApplicationContext();
	}

	protected void saveErrors(HttpServletRequest request, ActionMessages errors) {
		if (errors == null || errors.isEmpty()) {
			request.removeAttribute(Globals.ERROR_KEY);
		} else {
			request.setAttribute(Globals.ERROR_KEY, errors);
		}
	}

	protected void saveMessages(HttpServletRequest request,
			ActionMessages messages) {
		if (messages == null || messages.isEmpty()) {
			request.removeAttribute(Globals.MESSAGE_KEY);
		} else {
			request.setAttribute(Globals.MESSAGE_KEY, messages);
		}
	}
}
