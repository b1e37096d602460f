/*
 * Decides whether requests under the modeling main paths, and anonymous token entry requests, are
 * forwarded to a fixed error page or passed down the filter chain. An integer flag starts at
 * status value 4 and is replaced by checkApp's result, reached from an application id, from a
 * model id or token mapped to an application id in Redis, or from a record id resolved to its
 * model. The request is forwarded only when the final flag is 0 or 1, and checkApp turns any
 * non-zero result into 5 for business administrators of that application.
 */
package com.selnotix.kmss.sys.modeling.common.filter;

import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.common.constant.ModelingCommonConstant;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模块管理界面的主过滤器
 *
 */
public class ModelingMainFilter extends ModelingFilterAbstract {

    private static final Logger logger = LoggerFactory.getLogger(ModelingMainFilter.class);

    /**
     * 地址中的过滤内容
     */
    private static String FILTER_URI_PREFIX = "sys/modeling/main/";
    /**
     * The mobile prefix contains FILTER_URI_PREFIX, so a mobile request also enters the management
     * branch below, where its flag can be replaced.
     */
    private static String FILTER_URI_PREFIX_MOBILE = FILTER_URI_PREFIX + "mobile";
    private static String FILTER_URI_ANONYMOUS_TOKEN = "sys/anonymous/enter/token.do";

    /**
     * 不需要过滤匿名人的地址
     */
    private static String EXTERNAL_SHARE_URI_PREFIX = "/sys/modeling/main/externalShare.do";
    /**
     * These are compared with equals against the full request URI, unlike the prefixes, which use
     * contains; only an exact match makes anonymous requests go through the status checks instead
     * of passing straight on.
     */
    private static String EXTERNAL_QUERY_URI_PREFIX = "/sys/modeling/main/externalQuery.do";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        RequestDispatcher dispatcher = request.getRequestDispatcher("/sys/modeling/main/resources/jsp/444.jsp");
        // Status value 4 is the default; it matches neither 0 nor 1, so a request that no check
        // changes is passed on.
        int flag = ModelingCommonConstant.COMMON_FILTER_APP_STATUS[4];

        String url = RequestUtils.getRequestURI(request);

        //移动端的请求
        if(url.contains(FILTER_URI_PREFIX_MOBILE)){
            String fdMobileId = request.getParameter("fdMobileId");
            if(StringUtil.isNotNull(fdMobileId)){
                try {
                    String key = new StringBuilder("modelingMain:filter:").append(fdMobileId).toString();
                    Object appId = RedisTemplateUtil.getInstance().get(key);
                    // The Redis value is cast to String; any exception in the lookup or in
                    // checkApp is logged and the flag keeps its prior value.
                    if(appId != null && StringUtil.isNotNull((String) appId)){
                        flag = checkApp((String) appId);
                    }
                } catch (Exception e) {
                    logger.error("checkApp error", e);
                }
            }
        }

        /**
         * 管理界面的请求
         */
        if(url.contains(FILTER_URI_PREFIX)) {
            boolean isExternalUrl = false;
            if( EXTERNAL_SHARE_URI_PREFIX.equals(url) ||  EXTERNAL_QUERY_URI_PREFIX.equals(url)){
                isExternalUrl = true;
            }

            boolean isAnonymous = UserUtil.getKMSSUser().isAnonymous();
            if(isAnonymous  && !isExternalUrl){
                filterChain.doFilter(servletRequest, servletResponse);//后面的过滤器继续处理，匿名人环境，如果没有限定地址，需要放过该请求
                return;
            }

            /**
             * 应用id
             */
            String appId = request.getParameter("fdAppId");
            /**
             * 应用模型id
             */
            String modelId = request.getParameter("fdAppModelId");
            // Parameters are tried in order, so a present fdAppId wins even when fdAppModelId is
            // also given.
            if (StringUtil.isNotNull(appId)) {
                flag = checkApp(appId);
            } else if (StringUtil.isNotNull(modelId)) {
                flag = checkByRedis(modelId);
            }else if(flag == ModelingCommonConstant.COMMON_FILTER_APP_STATUS[4]){//其他没走到的，在通过method参数再来验证
                flag = checkByMethod(request);
            }
        }
        /**
         * token
         */
        if (url.contains(FILTER_URI_ANONYMOUS_TOKEN)) {
            String token = request.getParameter("token");
            if (StringUtil.isNotNull(token)) {
                // When a token is given, its result replaces any flag set earlier in this method.
                flag = checkByToken(token);
            }
        }

        // Example: getValid returning 1 for a non-admin gives flag 1 and a forward to 444.jsp; the
        // same result for a business admin becomes 5 and the request continues.
        if(ModelingCommonConstant.COMMON_FILTER_APP_STATUS[0] == flag || ModelingCommonConstant.COMMON_FILTER_APP_STATUS[1] == flag){
            dispatcher.forward(request, response);
        }else{
            filterChain.doFilter(servletRequest, servletResponse);//后面的过滤器继续处理
        }
    }

    @Override
    public void destroy() {

    }

    private int checkApp(String id){

        IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        int rtn = modelingApplicationService.getValid(id);

        // A result of 0 is never overridden, so it forwards even for administrators; an exception
        // from the admin check is logged and the original result kept.
        if(ModelingCommonConstant.COMMON_FILTER_APP_STATUS[0] != rtn){//应用不是有效状态的话，判断当前用户是否时应用的管理员，是都让其进入到管理页面
            try {
                if(SysModelingAuthUtils.isBusinessAdmin(id)){
                    rtn = ModelingCommonConstant.COMMON_FILTER_APP_STATUS[5];// 让返回值，不是  ModelingCommonConstant.COMMON_FILTER_APP_STATUS[0]
                }
            } catch (Exception exception) {
                logger.error("checkApp error", exception);
            }
        }

        return rtn;
    }

    private int checkByRedis(String id){
        String key = new StringBuilder("modelingMain:filter:").append(id).toString();
        Object appId = RedisTemplateUtil.getInstance().get(key);
        if(appId == null){
            // A missing mapping returns 4, the same value as the default flag, so the request is
            // not forwarded on that basis.
            return ModelingCommonConstant.COMMON_FILTER_APP_STATUS[4];//当前模块的redis不存在时，认为是无效的应用
        } else {
            return  checkApp(appId.toString());
        }
    }

    private int checkByToken(String token){
        // Tokens use their own key prefix, separate from the modelingMain:filter: keys used for
        // model and mobile ids.
        String key = new StringBuilder("modelingToken:filter:").append(token).toString();
        Object appId = RedisTemplateUtil.getInstance().get(key);
        if(appId == null){
            return ModelingCommonConstant.COMMON_FILTER_APP_STATUS[4];//当前token的redis不存在时，认为是无效的应用
        } else {
            return  checkApp(appId.toString());
        }
    }

    private int checkByMethod(HttpServletRequest request) {

        int rtn = ModelingCommonConstant.COMMON_FILTER_APP_STATUS[4];
        request.getMethod();
        // fdId is looked up first as a ModelingAppModelMain and, if absent, as a
        // ModelingAppSimpleMain; the found record's model id is then mapped to an application
        // through Redis.
        String fdId = request.getParameter("fdId");

        /**
         * 缺少 fdAppId，fdAppModelId 参数的，再根据fdId验证
         */
        if(StringUtil.isNotNull(fdId)){
            // 根据fdId，获取modelId, 根据modelId校验应用
            try {
                IModelingAppModelMainService modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil.getBean("modelingAppModelMainService");
                ModelingAppModelMain modelMain = (ModelingAppModelMain) modelingAppModelMainService.findByPrimaryKey(fdId);
                if (modelMain != null) {
                    String modelId = modelMain.getFdModel().getFdId();
                    rtn =  checkByRedis(modelId);
                }else {
                    IModelingAppSimpleMainService modelingAppSimpleMainService = (IModelingAppSimpleMainService) SpringBeanUtil.getBean("modelingAppSimpleMainService");
                    ModelingAppSimpleMain simpleMain = (ModelingAppSimpleMain) modelingAppSimpleMainService.findByPrimaryKey(fdId);
                    if (simpleMain != null) {
                        String modelId = simpleMain.getFdModel().getFdId();
                        rtn =  checkByRedis(modelId);
                    }
                }
            } catch (Exception exception) {
                // A failed lookup is logged and the default 4 is returned, so the request is
                // passed on.
                logger.error("checkByMethod: ", exception);
            }
        }

        return rtn;
    }





}
