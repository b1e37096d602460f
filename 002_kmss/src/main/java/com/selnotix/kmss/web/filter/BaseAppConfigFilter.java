/*
 * Marks each non-ajax request with a "compressSwitch" request attribute, then passes it on so
 * later handling can read whether compression is on. Requests with s_ajax=true are not marked but
 * still go down the chain.
 */
package com.selnotix.kmss.web.filter;

import com.selnotix.kmss.sys.ui.model.SysUiConfig;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.filter.GenericFilterBean;

/**
 * 配置项过滤器
 *
 */
public class BaseAppConfigFilter extends GenericFilterBean {

    // ajax请求标识参数
    private static String ajax_key = "s_ajax";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        // The comparison ignores case, so s_ajax=TRUE also counts as ajax. A missing parameter
        // gives null and counts as non-ajax.
        boolean isAjax = "true".equalsIgnoreCase(req
                .getParameter(ajax_key));
        if (!isAjax) {
            // 非ajax请求才设置压缩开关标识
            setCompressSwitchFlag(req);
        }
        filterChain.doFilter(request, response);
    }

    /**
     * 设置压缩开关标识
     */
    private void setCompressSwitchFlag(HttpServletRequest request) {
        // This default stays if building SysUiConfig or reading its switch throws. Only the exact
        // string "true" sets the attribute to "true"; null or "TRUE" become "false".
        String falg = "false";
        try {
            SysUiConfig config = new SysUiConfig();
            if (config != null) {
                falg = config.getCompressSwitch();
            }
        } catch (Exception e) {
            logger.error("读取SysUiConfig配置出错,compressSwitch设置为false", e);
        }
        request.setAttribute("compressSwitch",
            "true".equals(falg) ? "true" : "false");
    }


}
