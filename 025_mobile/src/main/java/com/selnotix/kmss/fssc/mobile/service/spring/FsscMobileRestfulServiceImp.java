/*
 * Exposes the mobile data service at one servlet URL. GET, POST and PUT all go to getExpenseData,
 * which hands the request to the Spring bean fsscMobileDataService through callMethod and writes
 * the returned JSON as the response body. The bean is looked up from the web application's Spring
 * context on first use and then cached. Errors inside the service become a failure JSON object, so
 * the client gets a body containing "result" either way.
 */
package com.selnotix.kmss.fssc.mobile.service.spring;

import com.selnotix.kmss.fssc.mobile.service.IFsscMobileDataService;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@WebServlet(displayName = "FsscMobileRestful", name = "FsscMobileRestful", urlPatterns = {"/fssc/mobile/fs_mobile_data/fsscMobileRestful"})
public class FsscMobileRestfulServiceImp extends HttpServlet{

	private IFsscMobileDataService fsscMobileDataService;

	private static final long serialVersionUID = 1301202770843810313L;

	// The lookup needs the ServletContext, so it can only run once the container has initialised
	// the servlet; a missing bean name surfaces as an exception from getBean.
	public IFsscMobileDataService getFsscMobileDataService() {
        if (fsscMobileDataService == null) {
            ServletContext servletContext = this.getServletContext();
            WebApplicationContext context = WebApplicationContextUtils
                    .getWebApplicationContext(servletContext);
            fsscMobileDataService = (IFsscMobileDataService) context
                    .getBean("fsscMobileDataService");
        }
        return fsscMobileDataService;
    }
	
	private Logger logger= LoggerFactory.getLogger(this.getClass());
	
	@Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
    	logger.info("调用移动端报销接口开始...");
		String rtn = "";
        try {
        	// If getExpenseData still throws, the stack trace is printed and an empty body is
        	// written.
        	rtn=getExpenseData(req,resp);
        } catch (Exception e) {
			e.printStackTrace();
		}
        // Content type and encoding are set before getWriter so the JSON text is written as UTF-8.
        resp.setContentType("text/html;charset=utf-8");
        resp.setCharacterEncoding("utf-8");
        resp.getWriter().write(rtn);
        logger.info("调用移动端报销接口结束...");
    }
    
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
    	// PUT is logged as an upload but reaches the same dispatcher, so callMethod decides from
    	// the request which operation runs.
    	logger.info("调用移动端上传附件接口开始...");
    	String rtn = "";
    	try {
        	rtn=getExpenseData(req,resp);
        } catch (Exception e) {
			e.printStackTrace();
		}
        resp.setContentType("text/html;charset=utf-8");
        resp.setCharacterEncoding("utf-8");
        resp.getWriter().write(rtn);
        logger.info("调用移动端上传附件接口结束...");
    }
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
    	logger.info("调用移动端报销接口开始...");
    	String rtn = "";
    	try {
        	rtn=getExpenseData(req,resp);
        } catch (Exception e) {
			e.printStackTrace();
		}
    	resp.setContentType("text/html;charset=utf-8");
        resp.setCharacterEncoding("utf-8");
        resp.getWriter().write(rtn);
        logger.info("调用移动端报销接口结束...");
    }
    
    protected String getExpenseData(HttpServletRequest req,HttpServletResponse resp) throws Exception {
    	JSONObject rtn = new JSONObject();
        try {
            // Any exception from callMethod is logged and becomes
            // {"result":"failure","message":...} instead of propagating.
            rtn = getFsscMobileDataService().callMethod(req);
        } catch (Exception e) {
			logger.error("调用统计报销费控接口发生错误", e);
			rtn.put("result", "failure");
			rtn.put("message", e.getMessage());
		}
        return rtn.toString();
    }
	
}
