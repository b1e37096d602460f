/*
 * Keeps the SSO user data in step with Spring Security logins. On each interactive authentication
 * success event, and only when kmss.ssoclient.enabled is "true", it compares the new principal's
 * username with the username recorded in EKPSSOUserData. An anonymous KMSSUser counts as a null
 * username. It calls changeCurrentUser when the two differ or a change is already flagged.
 * EKPSSOUserData is reached through the thread-bound EKPSSOContext; when no context is bound, the
 * lookup throws IllegalStateException, and a temporary context is built from the current request,
 * used for the change, then unbound.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;

/**
 * 监听用户认证切换事件
 *
 */
public class EKPSSOAuthenticationListener
        implements ApplicationListener<InteractiveAuthenticationSuccessEvent> {

    private static org.slf4j.Logger logger = LoggerFactory
            .getLogger(EKPSSOAuthenticationListener.class);

    private void doChgUserIf(
            InteractiveAuthenticationSuccessEvent interactiveAuthenticationSuccessEvent) {
        // Any value other than "true" (case-insensitive), including an unset key, turns the whole
        // check off.
        if (!"true".equalsIgnoreCase(ResourceUtil
                .getKmssConfigString("kmss.ssoclient.enabled"))) {
            return;
        }
        Authentication auth = interactiveAuthenticationSuccessEvent
                .getAuthentication();
        EKPSSOUserData userData = null;
        boolean needNew = false;
        String newUser = null;
        Object newCredentials = null;

        // The principal is cast without a check, so it must be a KMSSUser.
        KMSSUser kuser = (KMSSUser) auth.getPrincipal();
        newUser = kuser.isAnonymous() ? null : kuser.getUsername();
        // Credentials are read only for a named user; a switch to anonymous passes null for both
        // the user and the credentials.
        if (newUser != null) {
            newCredentials = auth.getCredentials();
        }

        try {
            // 获取单例数据登记EKPSSOUserData.getInstance(); 可能会抛出IllegalStateException
            // 异常，表示当前未构造出EKPSSOContext，抛出异常则构造临时加以保存用户切换时的标识
            userData = EKPSSOUserData.getInstance();

            // 新用户和当前用户不同 抛出登录切换用户事件，提供新用户Authentication
            String currentUsername = userData.getCurrentUsername();
            // Example: with "alice" recorded, a login as "bob" triggers the change, while a repeat
            // login as "alice" does so only if isUserChanged is already true.
            if (userData.isUserChanged()
                    || !ObjectUtil.equals(newUser, currentUsername)) {
                // A switch to anonymous is logged at warn level, a switch to a named user only at
                // debug.
                if (newUser == null) {
                    if (logger.isWarnEnabled()) {
                        logger.warn(
                                new StringBuilder("触发SSO用户改变事件：").append(
                                        userData.getCurrentUsername()).append(
                                                " -> ").append(newUser).toString());
                    }
                } else if (logger.isDebugEnabled()) {
                    logger.debug(
                            new StringBuilder("触发SSO用户改变事件：").append(
                                    userData.getCurrentUsername()).append(" -> ")
                                    .append(newUser).toString());
                }
                userData.changeCurrentUser(newUser, newCredentials);
            }
        } catch (IllegalStateException ise) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                        new StringBuilder("发现")
                                .append(interactiveAuthenticationSuccessEvent
                                        .getGeneratedBy())
                                .append("调用change user时已经脱离EKPSSOContext，准备另启一个临时ctx")
                                .toString());
            }
            // 后端登录，脱离了EKPSSOContext 构造临时的，而不是不处理这次用户切换行为
            needNew = true;
        }

        // Set only when getInstance threw, meaning no EKPSSOContext was bound to this thread when
        // the login happened.
        if (needNew) {
            EKPSSOContext tempSsoContext = null;
            try {
                HttpServletRequest request = Plugin.currentRequest();
                HttpServletResponse response = null;
                if (request != null) {
                    // A response exists only if earlier code stored it in the request under
                    // "__ResponseInRequest__"; otherwise null is passed to the context.
                    response = (HttpServletResponse) request
                            .getAttribute("__ResponseInRequest__");
                }

                // Binding the context to this thread is what lets the following getInstance call
                // succeed.
                tempSsoContext = EKPSSOContext
                        .initThreadLocal(null, new HashMap<>(), request, response);
                userData = EKPSSOUserData.getInstance();
                userData.changeCurrentUser(newUser, newCredentials);
            } catch (Exception e) {
                if (logger.isWarnEnabled()) {
                    logger.warn(
                            new StringBuilder("构造临时EKPSSOContext执行切换用户的动作失败")
                                    .append(e.getMessage()).append("，可能无法回写切换后的标识，")
                                    .append("请确认SSO登录逻辑是否在EKPSSOContext中")
                                    .toString(),
                            e);
                }
            } finally {
                // Only unbind a context that this method bound; if initThreadLocal threw, nothing
                // was bound here.
                if (tempSsoContext != null) {
                    EKPSSOContext.removeThreadLocal();
                }
            }
        }
    }

    @Override
    public void onApplicationEvent(
            InteractiveAuthenticationSuccessEvent interactiveAuthenticationSuccessEvent) {
        doChgUserIf(interactiveAuthenticationSuccessEvent);
    }
}
