/*
 * Guards the application and app-model management endpoints by looking up an application's status
 * string, forwarding the request to a fixed error page when it is "02" or "04" and otherwise
 * passing it down the filter chain. Application requests use fdId directly as the application id,
 * while model requests map fdId to an application id through a Redis key first. On application
 * requests, anonymous users and a fixed set of method names skip the status check entirely.
 */
package com.selnotix.kmss.sys.modeling.common.filter;

import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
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

/**
 * 基建层管理界面的主过滤器
 *
 */
public class ModelingBaseFilter extends ModelingFilterAbstract {

    /**
     * 地址中的过滤内容
     */
    private static String FILTER_URI_APP_PREFIX = "sys/modeling/base/modelingApplication.do";
    /**
     * Both prefixes are matched with contains against the request URI, and the application prefix
     * is tested first, so a URI holding both is handled as an application request.
     */
    private static String FILTER_URI_MODEL_PREFIX = "sys/modeling/base/modelingAppModel.do";
    /** 启用 */
    private static String FILTER_URI_APP_METHOD_START = "startApp";
    /** 获取激活参数信息 */
    private static String FILTER_URI_APP_METHOD_GET_ACTIVATE_INFO = "getActivateInfo";
    /** 激活 */
    private static String FILTER_URI_APP_METHOD_ACTIVATE_APP = "activateApp";
    /** 删除 */
    private static String FILTER_URI_APP_METHOD_DELETE_BY_AJAX = "deleteByAjax";
    /** 转换 */
    private static String FILTER_URI_APP_METHOD_CONVER_SELF_BUILD = "converSelfBuild";

    /**
     * 需要放权的方法集合
     */
    private static String[] filterMethods = new String[]{
            FILTER_URI_APP_METHOD_START,
            FILTER_URI_APP_METHOD_GET_ACTIVATE_INFO,
            FILTER_URI_APP_METHOD_ACTIVATE_APP,
            FILTER_URI_APP_METHOD_DELETE_BY_AJAX,
            FILTER_URI_APP_METHOD_START,
            FILTER_URI_APP_METHOD_CONVER_SELF_BUILD,
    };

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        RequestDispatcher dispatcher = request.getRequestDispatcher("/sys/modeling/main/resources/jsp/445.jsp");
        // The default "00" is neither "02" nor "04", so requests with no fdId, or whose URI
        // matches neither prefix, continue down the chain.
        String flag = "00";

        String url = RequestUtils.getRequestURI(request);
        if(url.contains(FILTER_URI_APP_PREFIX)){
            // Anonymous users are let through before the method and status checks, so this branch
            // never sends them to the error page.
            boolean isAnonymous = UserUtil.getKMSSUser().isAnonymous();
            if(isAnonymous){
                filterChain.doFilter(servletRequest, servletResponse);//后面的过滤器继续处理，匿名环境
                return;
            }
            String appId = request.getParameter("fdId");
            String method = request.getParameter("method");
            // A listed method passes at once even when fdId names an application whose status
            // would block it; for example method=startApp continues whatever the application's
            // status.
            for(String param : filterMethods){
                if(param.equals(method)){
                    filterChain.doFilter(servletRequest, servletResponse);//已经放权了
                    return;
                }
            }
            if(StringUtil.isNotNull(appId)){
                flag = getAppStauts(appId);
            }
        }else if(url.contains(FILTER_URI_MODEL_PREFIX)){
            String modelId = request.getParameter("fdId");
            if(StringUtil.isNotNull(modelId)){
                flag = checkByRedis(modelId);
            }
        }

        // equalsIgnoreCase also accepts a null flag from the service, which then falls to the
        // pass-through branch.
        if("02".equalsIgnoreCase(flag) || "04".equalsIgnoreCase(flag) ){
            // The blocking status code reaches the error page as the msgForBiddenTitle request
            // attribute.
            servletRequest.setAttribute("msgForBiddenTitle", flag);
            dispatcher.forward(request, response);
        }else{
            filterChain.doFilter(servletRequest, servletResponse);//后面的过滤器继续处理
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Asks the modelingApplicationService bean for the status string of the application id; any
     * exception from that call becomes "05", which doFilter treats as allowed.
     */
    private String getAppStauts(String id){

        IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        String rtn = null;
        try {
            rtn = modelingApplicationService.getAppsStatus(id);
        } catch (Exception e) {
            return "05";
        }

        return rtn;
    }

    /**
     * For fdId m1 the key is modelingMain:filter:m1; a missing entry yields "05" and the request
     * continues, otherwise the status of the mapped application decides.
     */
    private String checkByRedis(String id){
        String key = new StringBuilder("modelingMain:filter:").append(id).toString();
        Object appId = RedisTemplateUtil.getInstance().get(key);
        if(appId == null){
            return "05";
        } else {
            return  getAppStauts(appId.toString());
        }
    }



}
