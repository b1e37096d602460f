/*
 * Provides protected helpers for dispatching to an ExtendAction named by a request parameter.
 * getAction resolves the named class to a bean. getFormInstance builds a CGLIB proxy of that
 * action's form, resets and populates it from the request, and stores it as request attributes.
 * forward then dispatches either to the target page or, when the request's messages hold an error,
 * to an error page. Whenever reset is called with a request argument, the form proxy repopulates
 * itself from that request.
 */
package com.selnotix.kmss.common.rest.controller;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.config.ModuleConfig;
import com.selnotix.kmss.web.taglib.TagUtils;
import com.selnotix.kmss.web.util.ModuleUtils;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ForwardController extends BaseController {
    /**
     * Request中actionName值
     */
    protected static final String ACTION_NAME_KEY = "actionName";

    /**
     * Error page used by forward whenever the request's KmssMessages report an error, whatever url
     * was requested.
     */
    protected static final String FAILURE_URL = "/resource/jsp/error.jsp";

    private final Log logger = LogFactory.getLog(ForwardController.class);

    /**
     * 创建接收前台数据的ActionForm,<br>
     * 如果是method GET,将参数放到ActionForm中的method_GET属性上
     */
    protected ActionForm getFormInstance(HttpServletRequest request, ExtendAction action) throws Exception {
        ActionForm instance = createActionForm(action);
        // If the form class extends ExtendForm, the proxy's interceptor already repopulates it
        // from the request right after reset; the populate call that follows copies the parameters
        // again and also covers forms that are not ExtendForm.
        instance.reset(getActionMapping(request, action), request);
        RequestUtils.populate(instance, request);
        // Only GET requests copy the method parameter into the form, and only if the form class
        // has a public setMethod_GET(String).
        if ("GET".equals(request.getMethod())) {
            String method = request.getParameter("method");
            this.fillMethodGetToBaseForm(instance, method);
        }
        // The same instance is stored under two attribute keys: the name from getFormName and the
        // fixed FormBean key.
        request.setAttribute(getFormName(instance), instance);
        request.setAttribute("com.selnotix.kmss.web.taglib.FormBean", instance);

        return instance;
    }

    /**
     * Calls setMethod_GET by reflection so any form class can be passed. A form without that
     * public method is skipped silently. Any other failure, including an exception thrown by the
     * setter itself, is logged as a warning and not rethrown.
     */
    protected void fillMethodGetToBaseForm(Object formInstance, String method) {
        try {
            Class<?> formClass = formInstance.getClass();
            Method setMethod_GET = formClass.getMethod("setMethod_GET", String.class);
            setMethod_GET.invoke(formInstance, method);
        } catch (NoSuchMethodException e) {
            // Ignore
        } catch (Exception e) {
            logger.warn(new StringBuilder("Can not invoke setMethod_GET for formClass:").append(formInstance.getClass().getName()).toString(), e);
        }
    }

    /**
     * 获得Action对应的ActionMapping
     */
    protected ActionMapping getActionMapping(HttpServletRequest request, ExtendAction action) {
        // Looks up bean names for the action's runtime class. With no match the inherited
        // emptyMapping is returned; with several matches only the first name is used.
        String[] beanNamesForType = SpringBeanUtil.getApplicationContext().getBeanNamesForType(action.getClass());
        if (beanNamesForType.length <= 0) {
            return emptyMapping;
        }
        String beanName = beanNamesForType[0];
        ModuleConfig moduleConfig = ModuleUtils.getInstance().getModuleConfig(request);
        // The bean name is turned into a mapping name and looked up in the current request's
        // module config.
        String mappingName = TagUtils.getInstance().getActionMappingName(beanName);
        return moduleConfig.findActionConfig(mappingName).getMapping();
    }

    /**
     * 根据 {@value #ACTION_NAME_KEY}查找Action的类
     *
     * @param request
     * @return Action实例
     */
    protected ExtendAction getAction(HttpServletRequest request) {
        // The parameter holds a fully qualified class name; a value that StringUtil.isNull reports
        // as null is rejected before any class loading.
        String actionName = request.getParameter(ACTION_NAME_KEY);
        if (StringUtil.isNull(actionName)) {
            throw new IllegalArgumentException(new StringBuilder("Required parameter '").append(ACTION_NAME_KEY).append("'.").toString());
        }
        try {
            Class<?> actionClass = ClassUtils.forName(actionName);
            // Classes that are not ExtendAction subtypes are rejected; for valid ones, the bean
            // for that class is fetched through getBeansForType and cast.
            if (ExtendAction.class.isAssignableFrom(actionClass)) {
                return (ExtendAction) this.getBeansForType(actionClass);
            }
            throw new IllegalArgumentException(new StringBuilder("Bean '").append(actionName).append("' is not extends ExtendAction.").toString());
        } catch (ClassNotFoundException e) {
            // A missing class is also reported as IllegalArgumentException, so every bad
            // actionName reaches the caller as the same exception type.
            e.printStackTrace();
            throw new IllegalArgumentException(new StringBuilder("Bean '").append(actionName).append("' not found.").toString());
        }

    }

    /**
     * 转到错误页面或者正常访问页面
     *
     * 判断是否有错误，如果 {@link KmssMessages#hasError()},转到错误页面，否则转到请求页面
     *
     * @param request
     * @param response
     * @param url
     * @throws ServletException
     * @throws IOException
     */
    protected void forward(HttpServletRequest request, HttpServletResponse response, String url) throws ServletException, IOException {
        // The error check runs first, so any error recorded in the request's KmssMessages sends
        // the request to FAILURE_URL instead of url. Null messages count as no error.
        KmssReturnPage returnPage = KmssReturnPage.getInstance(request);
        KmssMessages messages = returnPage.getMessages();
        if (messages != null && messages.hasError()) {
            // 有错误信息直接forward到错误页面
            request.getRequestDispatcher(FAILURE_URL).forward(request, response);
            // Returning here stops a second forward on a response that has already been forwarded.
            return;
        }
        request.getRequestDispatcher(url).forward(request, response);
    }

    /**
     * 创建Action对应的Form的代理
     *
     * @param action
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    protected ActionForm createActionForm(ExtendAction action) throws Exception {
        // The form is a CGLIB subclass of action.getFormClass(), so that class must be non-final
        // and must have an accessible no-argument constructor for enhancer.create() to succeed.
        Enhancer enhancer = new Enhancer();
        @SuppressWarnings("rawtypes") Class clazz = action.getFormClass();
        enhancer.setSuperclass(clazz);
        // 设置代理
        enhancer.setCallback(new FormResetMethodInterceptor());
        return (ActionForm) enhancer.create();
    }

    /**
     * Form 的拦截器
     */
    static class FormResetMethodInterceptor implements MethodInterceptor {
        /**
         * Each call on the proxy runs the real method first. Only a two-argument reset whose
         * second argument is an HttpServletRequest, on a proxy that is an ExtendForm, then
         * repopulates the form from that request. The real method's return value is returned in
         * every case.
         */
        @Override
        public Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
            Object object = methodProxy.invokeSuper(proxy, args);
            String methodName = method.getName();
            if (proxy instanceof ExtendForm && "reset".equals(methodName) && args != null && args.length == 2 && args[1] instanceof HttpServletRequest) {
                ExtendForm extendForm = (ExtendForm) proxy;
                HttpServletRequest request = (HttpServletRequest) args[1];
                RequestUtils.populate(extendForm, request);
            }
            return object;
        }
    }

}
