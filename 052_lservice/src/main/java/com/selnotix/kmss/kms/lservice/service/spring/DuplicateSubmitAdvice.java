/*
 * Blocks a second concurrent submission, by the same user, of an action method marked
 * @DuplicateSubmit. The request's "method" parameter names the action method. If the target class
 * has a public method of that name with the four-argument action signature and the annotation, a
 * key made from class name, method name and user id is claimed in DuplicateSubmitLock for the
 * length of the call. A duplicate is forwarded to the duplicate-submit page, and calls without a
 * key proceed untouched.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.kms.lservice.annotations.DuplicateSubmit;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.servlet.ModelAndView;

public class DuplicateSubmitAdvice implements MethodInterceptor {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // 获取参数
        Object[] args = invocation.getArguments();
        String key = "";
        // A key is built only when the first argument is an HttpServletRequest; any other call
        // keeps the empty key and goes straight to proceed.
        if (args != null && args[0] != null
                && args[0] instanceof HttpServletRequest) {
            HttpServletRequest request = (HttpServletRequest) args[0];
            String methodName = request.getParameter("method");
            if (StringUtil.isNotNull(methodName)) {
                // 获取实例方法
                Method method = null;
                try {
                    // getMethod finds only public methods with exactly these four parameter types.
                    // A failed lookup is logged and treated as an unannotated method.
                    method = invocation.getThis().getClass().getMethod(
                            methodName, ActionMapping.class, ActionForm.class,
                            HttpServletRequest.class, HttpServletResponse.class
                    );
                } catch (Exception e) {
                    logger.info("找不到方法" + methodName + ",可忽略");
                }
                if (method != null
                        && AnnotationUtils.findAnnotation(method,
                                DuplicateSubmit.class) != null) {
                    // For class pkg.FooAction, method save and user id u1, the key is
                    // "pkg.FooAction_save_u1", so different users or methods never block each
                    // other.
                    key = invocation.getThis().getClass().getName() + "_"
                            + methodName + "_"
                            + UserUtil.getUser().getFdId();
                }
            }
        }
        if (StringUtil.isNotNull(key)) {
            // lock turns true only when this call claimed the key. The finally block therefore
            // releases only its own key, and a rejected duplicate cannot free the running call's
            // claim.
            boolean lock = false;
            try {
                // 判断是否是重复提交
                lock = DuplicateSubmitLock.getInstance().lock(key);
                if (lock) {
                    return invocation.proceed();
                } else {
                    logger.info("重复提交：" + key + "，可忽略");
                    return new ModelAndView(
                            "forward:/kms/lservice/duplicate_submit.jsp");
                }
            } finally {
                if (lock) {
                    DuplicateSubmitLock.getInstance().unLock(key);
                }
            }
        } else {
            return invocation.proceed();
        }
    }

}
