/*
 * Serves the HTTP endpoints that connect this system to the Ywork platform. Each handler reads
 * request parameters, passes them to an Ywork service and writes a JSON object straight into the
 * response. The handler then returns null, or forwards to a view in a few cases. The services are
 * looked up by bean name on first use and cached in instance fields, which are the only state
 * shared between calls. There are two reply shapes. Most handlers write a "code"/"msg" (or
 * "errcode"/"errmsg") object from a finally block. The token-guarded configuration handlers first
 * check the caller's token with getToken and then print a "data"/"suc"/"msg" object after the try
 * block. Error handling differs per handler: some write the error JSON and then rethrow a
 * KmssRuntimeException, while others only report the error in the JSON.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.AutoLoginHelper;
import com.selnotix.kmss.third.ywork.constant.YWorkConstant;
import com.selnotix.kmss.third.ywork.model.YworkMainConfig;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkAppService;
import com.selnotix.kmss.third.ywork.service.IYworkDocService;
import com.selnotix.kmss.third.ywork.service.IYworkModuleConfigService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkSystemService;
import com.selnotix.kmss.third.ywork.service.IYworkTokenService;
import com.selnotix.kmss.third.ywork.util.YWorkAESUtil;
import com.selnotix.kmss.third.ywork.util.YWorkSecretUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class YWorkSSOAction extends ExtendAction{
    private static final Log  logger          = LogFactory.getLog(YWorkSSOAction.class);

    /**
     * Service references start as null and are filled lazily by the matching getters below; every
     * handler goes through a getter, not the field, so the lookup happens on first use.
     */
    protected IYworkSsoService yworkSsoService;
    protected IYworkSystemService yworkSystemService;
    private IYworkModuleConfigService yworkModuleConfigService;
    private IYworkTokenService  yworkTokenService;
    protected IYworkDocService yworkDocService;
    protected IYworkAppService yworkAppService;
    /**
     * Looks the SSO service up by the bean name "yworkSsoService" only while the field is still
     * null, then returns the cached instance on later calls; the request argument is not used in
     * the lookup.
     */
    protected IYworkSsoService getYworkSsoService(HttpServletRequest request) {
		if(yworkSsoService==null){           
			yworkSsoService=(IYworkSsoService)getBean("yworkSsoService");
        }
        return yworkSsoService;
    }
    
    /**
     * Same lazy lookup as the SSO getter, keyed by "yworkSystemService"; initAppShop,
     * checkAppIsOpen, updateSystem and getSystem depend on it.
     */
    protected IYworkSystemService getYworkSystemServiceImp(HttpServletRequest request) {
		if(yworkSystemService==null){           
			yworkSystemService=(IYworkSystemService)getBean("yworkSystemService");
        }
        return yworkSystemService;
    }
    
    /**
     * Lazy lookup of "yworkModuleConfigService", used only by the token-guarded module and
     * category handlers.
     */
    protected IYworkModuleConfigService getYworkModuleConfigServiceImp(HttpServletRequest request) {
		if(yworkModuleConfigService==null){           
			yworkModuleConfigService=(IYworkModuleConfigService)getBean("yworkModuleConfigService");
        }
        return yworkModuleConfigService;
    }
    
    /**
     * Lazy lookup of "yworkTokenService"; getToken calls it to list tokens and to read or refresh
     * the expected token value.
     */
    protected IYworkTokenService getYworkTokenServiceImp(HttpServletRequest request) {
		if(yworkTokenService==null){           
			yworkTokenService=(IYworkTokenService)getBean("yworkTokenService");
        }
        return yworkTokenService;
    }
    
    protected IYworkDocService getYworkDocServiceImp(HttpServletRequest request) {
		if(yworkDocService==null){           
			yworkDocService=(IYworkDocService)getBean("yworkDocService");
        }
        return yworkDocService;
    }

    /**
     * Unlike the other getters it takes no request, since nothing here needs one; pushAppCode is
     * its only caller.
     */
    protected IYworkAppService getYworkAppServiceImp() {
		if(yworkAppService==null){           
			yworkAppService=(IYworkAppService)getBean("yworkAppService");
        }
        return yworkAppService;
    }
    
    /**
     * 跳转至查看悦工作的页面
     * 
     */
    public ActionForward  toViewYWork(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response){
        // Only forwards to the view mapped as "toViewYWork"; no data is put on the request, so
        // that view must gather what it shows itself.
        return getActionForward("toViewYWork", mapping, null, request,
                response);
    }
    /**
     * 初始化、获取相关属性配置信息
     * 
     */
    public void initAppShop(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	// The start and end timing calls bracket the work. When the handler throws, the end call
    	// is skipped, because the exception leaves the method before it.
    	TimeCounter.logCurrentTime("Action-initAppShop", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
        	// The main configuration is initialised before anything else so that the platform
        	// number and open-state checks below read the loaded settings.
        	getYworkSsoService(request).initMainConfig();
        	String platType = getYworkSsoService(request).getPlatformNum4CurrentOperationSystem(); 
        	// Each service id is checked against the platform number of the current operating
        	// system; the result for id "100" becomes xtOpenFlag and the one for "200" becomes
        	// appShopFlag, and both flags decide where the domain comes from below.
        	boolean xtOpenFlag = getYworkSystemServiceImp(request).initConfigAndCheckAppOpenState("100",platType);
        	boolean appShopFlag = getYworkSystemServiceImp(request).initConfigAndCheckAppOpenState("200",platType);
        	
        	// The flags go both into request attributes and into the JSON body, so a page rendered
        	// from this request and a client reading the body see the same values.
        	request.setAttribute("xtOpenFlag", xtOpenFlag);//协同客户端入口
        	request.setAttribute("appShopFlag", appShopFlag);//应用中心入口
        	
        	//封装系统信息
        	String platformType="";
        	String platformDomain="";
        	String yworkCorpId = "";
        	String systemId = "";
        	//日志打印入口
    		boolean logIsOpen = getYworkSsoService(request).checkLogFlag();
    		// If either entry is open, the domain and identity come from the stored system
    		// parameters and token; otherwise they come from the Ywork configuration file and
    		// corpId/systemId stay empty strings.
    		if(xtOpenFlag || appShopFlag){//系统参数表
    			platformDomain = getYworkSsoService(request).getDomain4CurrentOperationSystem("AdminDomain");
    			
    			// A null token leaves platformType, yworkCorpId and systemId as empty strings
    			// while the domain read above is kept.
    			YworkToken token = getYworkSsoService(request).getToken4CurrentOperationSystem();
    			if(token!=null){
    				platformType= String.valueOf(token.getFdPlatformType());
    				yworkCorpId = token.getFdCorpid();
    				systemId = StringUtils.isNotEmpty(token.getFdSystemId()+"")?String.valueOf(token.getFdSystemId()):"1";
    			}
    		}else{//悦工作配置文件
        		// The config branch picks the domain from platformType: "0" reads the ywork_admin
        		// setting and "1" reads ywork_admin_yf; any other value leaves platformDomain
        		// empty.
        		YworkMainConfig config = new YworkMainConfig();
        		platformType = config.getYwork_platformType();
        		if("0".equals(platformType)){
        			//私有
        			platformDomain = config.getYwork_admin();
        		}else if("1".equals(platformType)){
        			//公有
        			platformDomain = config.getYwork_admin_yf();
        		}
        		
    		}
    		// Logging of the computed values is gated by the service's log flag, so it can be
    		// turned on without redeploying; the local platformType only appears here and not in
    		// the JSON.
    		if(logIsOpen){
    			logger.info("xtOpenFlag="+xtOpenFlag+",appShopFlag="+appShopFlag+", platType="+platType+",platformType="+platformType);
    		}
    		resultJson.put("code", 0);
    		resultJson.put("xtOpenFlag", xtOpenFlag);
    		resultJson.put("appShopFlag", appShopFlag);
    		// The JSON "platformType" carries platType, the operating-system platform number, not
    		// the platformType local worked out above.
    		resultJson.put("platformType",platType);//客户端获取域名使用的
    		resultJson.put("platformDomain",platformDomain);//私有化情况下使用的访问路径
    		resultJson.put("yworkCorpId", yworkCorpId);
    		resultJson.put("systemId", systemId);
        }catch (Exception e) {
        	// On failure the error code and message are put into the JSON first so that the
        	// finally block still sends them to the client before the wrapped exception
        	// propagates.
        	e.printStackTrace();
        	messages.addError(e);
        	resultJson.put("code", 400);
        	resultJson.put("msg", e.getMessage());
			throw new KmssRuntimeException(e);
		} finally{
        	// resultJson is never reassigned in this method, so the body is always written, on
        	// success and failure alike.
        	if(resultJson != null){
        		response.setCharacterEncoding("UTF-8");
            	PrintWriter printWriter=response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
        	}
        }
    	TimeCounter.logCurrentTime("Action-initAppShop", false, getClass());
    }
    
    /**
     * 校验指定业务的模块是否开启
     * 
     */
    public void checkAppIsOpen(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-checkAppIsOpen", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
        	String serviceId = request.getParameter("serviceId");
        	// An empty or missing serviceId skips the service call and yields code 400 with a
        	// message, not an exception.
        	if(StringUtils.isNotEmpty(serviceId)){
        		String platType = getYworkSsoService(request).getPlatformNum4CurrentOperationSystem(); 
        		// Uses the same open-state check as initAppShop but for the caller's own service
        		// id, so a client can ask about any module.
        		boolean flag = getYworkSystemServiceImp(request).initConfigAndCheckAppOpenState(serviceId,platType);
        		resultJson.put("code", 0);
        		resultJson.put("isOpen", flag);
        	}else{
        		resultJson.put("code", 400);
        		resultJson.put("msg", "参数serviceCode为NULL");
        	}
        }catch (Exception e) {
        	messages.addError(e);
        	resultJson.put("code", 400);
        	resultJson.put("msg", e.getMessage());
			// The rethrow happens after finally has written the 400 JSON, so the caller gets both
			// a body and a propagated KmssRuntimeException.
			throw new KmssRuntimeException(messages);
		} finally{
        	if(resultJson != null){
        		response.setCharacterEncoding("UTF-8");
            	PrintWriter printWriter=response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
        	}
        }
    	TimeCounter.logCurrentTime("Action-checkAppIsOpen", false, getClass());
    }
    
    
    /**
     *同步用户账号信息时，先校验当前登录用户是否注册过悦工作账号
     *
     */
    public void checkIsHaveRegister(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-checkIsHaveRegister", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
        	String serviceId = request.getParameter("serviceId");
        	// With no serviceId the service is not called and the untouched empty JSON object "{}"
        	// is written, so callers must treat a missing "code" as no answer.
        	if(StringUtils.isNotEmpty(serviceId)){
        		// The service builds the whole reply from the request; if it returns null, the
        		// finally block writes nothing.
        		resultJson = getYworkSsoService(request).checkIsHaveRegister(request);
        	}
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
            throw new KmssRuntimeException(messages);
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-checkIsHaveRegister", false, getClass());
    }
    
    /**
     * 推送悦工作版本号至悦工作平台
     * 
     */
    public void pushYworkVersionToYworkPlatform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-pushYworkVersionToYworkPlatform", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
    		// Only KmssRuntimeException is caught here; any other exception skips the catch, the
    		// finally block still writes the initial empty "{}" and the exception propagates.
    		resultJson = getYworkSsoService(request).updateYworkVersionToYworkPlatform();
        }catch (KmssRuntimeException e) {
            messages.addError(e);
            resultJson.put("code", 400);
            // The message key of the first KmssMessages entry becomes "msg"; this assumes the
            // caught exception carries at least one message, since get(0) on an empty list would
            // throw from inside the catch.
            resultJson.put("msg", e.getKmssMessages().getMessages().get(0).getMessageKey());
            throw new KmssRuntimeException(messages);
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-pushYworkVersionToYworkPlatform", false, getClass());
    }
    
    
    /**
     * 一键开通悦工作，将租户及用户信息同步至悦工作
     * 
     */
    public void postBaseInfor2YWork(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-postBaseInfor2YWork", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
    		// The service performs the one-click opening and returns a JSON whose integer "code"
    		// decides whether the local open state is updated.
    		resultJson = getYworkSsoService(request).addBaseInfor2YWork(request);
    		if(resultJson != null){
        		// getInt needs a "code" key; without it net.sf.json throws a JSONException, which
        		// this KmssRuntimeException catch does not handle, so the service reply is written
        		// as-is and the exception propagates.
        		int retCode = resultJson.getInt("code");
        		if(retCode == 0){
        			//悦工作-一键开通,更新OA-悦工作参数状态字段为已开通
        			IYworkSystemService yworkSystemService = (IYworkSystemService)SpringBeanUtil.getBean("yworkSystemService");
        			yworkSystemService.addOpenYWork(new RequestContext(request),true);
        		}
        	}
        }catch (KmssRuntimeException e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getKmssMessages().getMessages().get(0).getMessageKey());
            logger.info("一键开通发生异常,异常信息:" + e.getMessage());
            throw new KmssRuntimeException(messages);
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-postBaseInfor2YWork", false, getClass());
    }
    
    /**
     * 校验悦工作对接信息
     *
     */
    public void checkDocking(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-checkDocking", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
        	String serviceId = request.getParameter("serviceId");
        	if(StringUtils.isNotEmpty(serviceId)){
        		// Same shape as checkIsHaveRegister: a missing serviceId writes "{}", otherwise
        		// the service's JSON is written.
        		resultJson = getYworkSsoService(request).checkDocking(request);
        	}
        }catch (Exception e) {
            // Any exception here is reported as code 400 with its message and logged, and then
            // rethrown wrapped after the finally block has sent the body.
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
            logger.info("系统接入发生异常,异常信息:" + e.getMessage());
            throw new KmssRuntimeException(messages);
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-checkDocking", false, getClass());
    }
	/**
     * 进入应用中心
     * 
     */
    public void inAppCenter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-inAppCenter", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
        		// Reply comes wholly from the service; only KmssRuntimeException is caught, so
        		// other failures write the initial "{}" and propagate.
        		resultJson = getYworkSsoService(request).updateInAppCenter();
        }catch (KmssRuntimeException e) {
            messages.addError(e);
            resultJson.put("code", 400);
            // Here "msg" gets the first KmssMessages entry object itself, not its message key as
            // in the push and one-click handlers.
            resultJson.put("msg", e.getKmssMessages().getMessages().get(0));
            logger.info("进入悦工作发生异常,异常信息:" + e.getMessage());
            throw new KmssRuntimeException(messages);
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-inAppCenter", false, getClass());
    }
	/***
	 * 描述：验证用户信息接口（自动登录，如：手机号免登等）
	 * @throws IOException 
	 */
	public void validate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		TimeCounter.logCurrentTime("Action-validate", true, getClass());
		KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
    	    // account_type and account_data go to the service untouched, and a missing parameter
    	    // arrives as null; the service decides how to verify the account.
    	    String accountType = request.getParameter("account_type");
    	    String accountData = request.getParameter("account_data");
			resultJson = getYworkSsoService(request).validateAccount(accountType, accountData);
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("errcode", 400);
            resultJson.put("errmsg", e.getMessage());
        }finally{
            if(resultJson != null){
            	// The content type is set as well as the encoding so that the client decodes the
            	// UTF-8 body correctly.
            	response.setContentType("text/html;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-validate", false, getClass());
	}
	
	/***
	 * 描述：验证OA与悦工作版本接口
	 * @throws IOException 
	 */
	public void getYworkVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		TimeCounter.logCurrentTime("Action-getYworkVersion", true, getClass());
		KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
			// Same swallow-and-report pattern as validate but with "code"/"msg" keys; the service
			// reads what it needs from the request.
			resultJson = getYworkSsoService(request).getYworkVersion(request);
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
        }finally{
            if(resultJson!=null){
            	response.setContentType("text/html;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-getYworkVersion", false, getClass());
	}
	
	/***
	 * 描述：获取悦工作配置信息
	 * @throws IOException 
	 */
	public void getYworkConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		TimeCounter.logCurrentTime("Action-getYworkConfig", true, getClass());
		KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
			// Same pattern: any exception becomes code 400 with its message, and the request ends
			// normally.
			resultJson = getYworkSsoService(request).getYworkConfig(request);
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
        }finally{
            if(resultJson != null){
                response.setContentType("text/html;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-getYworkConfig", false, getClass());
	}
	
	/***
	 * 描述：同步悦工作配置信息
	 * @throws IOException 
	 */
	public void synchConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		TimeCounter.logCurrentTime("Action-synchConfig", true, getClass());
		KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
			// Applies the configuration sent in the request through the service; failures are
			// reported in the JSON and not rethrown.
			resultJson = getYworkSsoService(request).updateYworkConfig(request);
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
        }finally{
            if(resultJson != null){
                response.setContentType("text/html;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-synchConfig", false, getClass());
	}
	
	/**
     * 使用W3C登录进入悦工作
     * @throws Exception 
     */
    
    public ActionForward yworkSsoLogin(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-yworkSsoLogin", true, getClass());
    	// Sets the "User-Agent" header on the response, not the request, before the SSO service
    	// runs.
    	response.setHeader("User-Agent", "mobile");
    	KmssMessages messages = new KmssMessages();
    	JSONObject resultJson = new JSONObject();
        try {
        	// The service performs the login and may write to the response itself; its JSON
        	// decides between forwarding to the error view and writing the JSON here.
        	resultJson = getYworkSsoService(request).ssoLogin(request,response);
        	if(resultJson!=null){
            	String code = resultJson.getString("code");
            	// getString needs a "code" key; a reply without it throws, lands in the catch
            	// below, and the service reply is then written with code 400 and the exception
            	// text.
            	if(StringUtils.isNotEmpty(code) && "400".equals(code)){
            		String msg = resultJson.getString("msg");
            		request.setAttribute("info", msg);
            		// resultJson is cleared before returning so that the finally block, which runs
            		// on this return too, writes no JSON on top of the forwarded error page.
            		resultJson = null;
            		return getActionForward("error", mapping, null, request,
                            response);
            	}
            }
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
            logger.info("进行sso登录,异常信息:" + e.getMessage());
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-yworkSsoLogin", false, getClass());
    	// null tells the framework the response has already been produced here, so no view is
    	// rendered.
    	return null;
    }
    
    /**
     * 使用W3C登录进入悦工作（新版本）
     * @throws Exception 
     */
    
    public ActionForward yworkNewVersionSsoLogin(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-yworkNewVersionSsoLogin", true, getClass());
    	response.setHeader("User-Agent", "mobile");
    	KmssMessages messages = new KmssMessages();
    	JSONObject resultJson = new JSONObject();
        try {
        	// Same flow as yworkSsoLogin, but it delegates to the new-version SSO method; a "400"
        	// code forwards to "error" with "info" set from "msg".
        	resultJson = getYworkSsoService(request).ssoLogin4NewVersion(request,response);
        	if(resultJson!=null){
            	String code = resultJson.getString("code");
            	if(StringUtils.isNotEmpty(code) && "400".equals(code)){
            		String msg = resultJson.getString("msg");
            		request.setAttribute("info", msg);
            		resultJson = null;
            		return getActionForward("error", mapping, null, request,
                            response);
            	}
            }
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
            logger.info("进行sso登录,异常信息:" + e.getMessage());
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-yworkNewVersionSsoLogin", false, getClass());
    	return null;
    }
    
    /**
	 * 根据查询条件返回请求结果
	 * 
	 * @param request
	 */    
    public void doHQL(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-doHQL", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
			// The service builds the query result from the request; errors come back as code 400
			// with the message and are not rethrown.
			resultJson = getYworkSsoService(request).doHQL(request);
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
        }finally{
            if(resultJson != null){
                response.setContentType("text/html;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-doHQL", false, getClass());
	}
    
    //解除绑定，或绑定、或查询
    public void wxAccountOperation(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
    	TimeCounter.logCurrentTime("Action-wxAccountOperation", true, getClass());
		KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
        	String accountData = request.getParameter("account_data");
        	// The domain configured for this system is both the gate and the input from which the
        	// decryption key is derived.
        	String systemDomainName = YWorkConstant.LOCALSYSTEM_DNS;
        	boolean domainFlag = false;
        	if(systemDomainName.contains("localhost") || systemDomainName.contains("127.0.0.1")){
            	domainFlag = true;
            }
        	if(!domainFlag){
        		//验证通过之后，需要解密
            	resultJson = getYworkSsoService(request).updateWxAccountOperation(accountData,
						YWorkSecretUtil.getEnyKeyForNoRegister(systemDomainName)//解密key
						);
        	}else{
        		resultJson.put("code", 400);
            	resultJson.put("msg", "系统的admin.do中的访问域名不正确,不可被外网访问:  domain="+systemDomainName);
        	}
        }catch (Exception e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getMessage());
        }finally{
            if(resultJson != null){
            	response.setContentType("text/html;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-wxAccountOperation", false, getClass());
	}
	/**
	 * Overrides ExtendAction's base-service hook and returns null; the handlers here use the Ywork
	 * services through the getters above instead.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
	
	/**
     * 使用悦工作APP登录--自动登录
     * 
     */
    
    public ActionForward wxAutoLogin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
        JSONObject  json = new JSONObject();
        // status starts as "1"/success and is only switched to "0" by a failed check below, so
        // reaching the end unchanged means the auto-login succeeded.
        json.put("status", "1");
        json.put("msg", "成功");
		try{
			String jsonStr = request.getParameter("wxinfo");
			// Without a wxinfo parameter the request fails with status "0" and no decryption is
			// tried.
			if(StringUtil.isNotNull(jsonStr)){
				String systemDomainName = YWorkConstant.LOCALSYSTEM_DNS;
				boolean domainFlag = false;
	        	if(systemDomainName.contains("localhost") || systemDomainName.contains("127.0.0.1")){
	            	domainFlag = true;
	            }
	        	if(!domainFlag){
	        		// The AES key is derived from the configured domain, the same way as in
	        		// wxAccountOperation, so both sides must use the same domain for decryption to
	        		// succeed.
	        		String enyKey = YWorkSecretUtil.getEnyKeyForNoRegister(systemDomainName);
	        		//验证通过之后，需要解密
	        		String dataString = YWorkAESUtil.decrypt(jsonStr,enyKey);
	        		JSONObject jo = JSONObject.fromObject(dataString);
	        		String fdLoginName = jo.getString("loginname");
	        		AutoLoginHelper autoLoginHelper = (AutoLoginHelper) SpringBeanUtil.getBean("autoLoginHelper");
		        	// An existing login is ended before the auto-login, so the session ends up
		        	// belonging to the user named in wxinfo.
		        	if(autoLoginHelper.hasLogin()){
		    			autoLoginHelper.doLogout(request, response);
		    		}
		        	 // doAutoLogin returns a name on success; a null or empty result means the
		        	 // login name was not found, and status becomes "0" with that name in the
		        	 // message.
		        	 String name = autoLoginHelper.doAutoLogin(fdLoginName, request.getSession());
			         if(StringUtil.isNull(name)){
			        	 json.put("status", "0");
					      json.put("msg", "自动登录失败，["+fdLoginName+"]找不到");
			        }
				}else{
					json.put("status", "0");
				    json.put("msg", "系统的admin.do中的访问域名不正确,不可被外网访问: domain="+systemDomainName);
				}
				
			}else{
			  json.put("status", "0");
			  json.put("msg", "悦工作返回的数据为空，无法登录");
			}
		}catch(Exception e){
			
			messages.addError(e);
            json.put("status", "0");
            json.put("msg", e.getMessage());
    		// On an exception the status/msg changes are not written, because the response is only
    		// written after the try block; the wrapped exception propagates instead.
    		throw new KmssRuntimeException(messages);
		}
	    // The JSON is written on every path that reaches here, and only status "1" also redirects
	    // to the configured "kmss.urlPrefix".
	    response.setCharacterEncoding("UTF-8");
	    response.getWriter().print(json.toString());
	   if(json.getString("status").equals("1")){
		   response.sendRedirect(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));   
	   }
	    
    	return null;
	}
	
	/**
     * 初始化日志打印标识
     * 
     */
    public void initLogFlag(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-initLogFlag", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
    		// Delegates to the service to set the log flag that initAppShop later reads through
    		// checkLogFlag.
    		resultJson = getYworkSsoService(request).initLogFlag(request);
        }catch (KmssRuntimeException e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getKmssMessages().getMessages().get(0));
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-initLogFlag", false, getClass());
    }
    
    /**
     * 查询所有配置
     * 
     */
    public void viewConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-viewConfig", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
    		// The service returns the full configuration view as JSON from the request.
    		resultJson = getYworkSsoService(request).viewConfig(request);
        }catch (KmssRuntimeException e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getKmssMessages().getMessages().get(0));
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-viewConfig", false, getClass());
    }
    
    /**
     * 更新消息通知配置
     * 
     */
    public void updateNotifyConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-updateNotifyConfig", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
    		// The service reads the new notification settings from the request and returns the
    		// JSON reply.
    		resultJson = getYworkSsoService(request).updateNotifyConfig(request);
        }catch (KmssRuntimeException e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getKmssMessages().getMessages().get(0));
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-updateNotifyConfig", false, getClass());
    }
    
    /**
     * 更新服务器配置
     * 
     */
    public void updateServer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	// The timing entries use the label "Action-updateNotifyConfig" rather than a label of
    	// their own.
    	TimeCounter.logCurrentTime("Action-updateNotifyConfig", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject resultJson = new JSONObject();
        try {
    		// The service reads the server settings from the request and returns the JSON reply.
    		resultJson = getYworkSsoService(request).updateServer(request);
        }catch (KmssRuntimeException e) {
            messages.addError(e);
            resultJson.put("code", 400);
            resultJson.put("msg", e.getKmssMessages().getMessages().get(0));
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-updateNotifyConfig", false, getClass());
    }
    
    /**
     * 更新-应用中心参数配置表状态信息
     * tm_ywork_system
     *
     */
    public ActionForward updateSystem(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	  TimeCounter.logCurrentTime("Action-updateSystem", true, getClass());
      KmssMessages messages = new KmssMessages();
      JSONObject json = new JSONObject();
      try {
	    // The handlers from here to getSaveModuleCategoryInfo share one order: token check first,
	    // then parameter check, so a bad token gives "Token过期" even when parameters are missing.
	    String isAvai = request.getParameter("isAvai");
	    // getToken compares the "token" request parameter with the stored token and may refresh
	    // the stored one once before deciding.
	    boolean flag = getToken(request);
	    if(flag){
		  // A null or empty isAvai is rejected with suc "0" and the service is not called.
		  if(StringUtil.isNotNull(isAvai)){
		      getYworkSystemServiceImp(request).updateSystem(isAvai);
		      json.put("data", "");
			  json.put("suc", "1");
		      json.put("msg","成功");
		   }else{
			  json.put("data", "");
		      json.put("suc", "0");
		      json.put("msg","参数为空");
		   } 
	    }else{
	    	 json.put("data", "");
	         json.put("suc", "0");
	         json.put("msg","Token过期");
	    }
        
      } catch (Exception e) {
    	  // Exceptions here, including any thrown by getToken, are reported as suc "0" with the
    	  // message and printed, and the request ends normally.
    	  messages.addError(e);
    	  json.put("data", "");
	      json.put("suc", "0");
    	  json.put("msg", e.getMessage());
    	  e.printStackTrace();
      }
      TimeCounter.logCurrentTime("Action-updateSystem", false, getClass());
      // The reply is printed after the try block with content type application/json; it is written
      // even after an exception, because nothing is rethrown.
      response.setContentType("application/json");
      response.setCharacterEncoding("UTF-8");
      response.getWriter().println(json.toString());
      return null;
	}
    
    /**
     * 描述：查询应用中心参数配置信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getSystem(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getSystem", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject  json = new JSONObject();
        try {
            // No parameters are needed beyond the token; on success "data" holds whatever the
            // system service's getSystem returns.
            boolean flag = getToken(request);
        	if(flag){
        		  json.put("data", getYworkSystemServiceImp(request).getSystem());
			      json.put("suc", "1");
			      json.put("msg", "成功");
        	}else{
        		json.put("data", "");
		        json.put("suc", "0");
     		    json.put("msg","Token过期");
        	}
        } catch (Exception e) {
        	messages.addError(e);
        	json.put("data", "");
		    json.put("suc", "0");
        	json.put("msg", e.getMessage());
        	e.printStackTrace();
        }
        TimeCounter.logCurrentTime("Action-getSystem", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().println(json.toString());
        return null;
    }
    
    
    /**
     * WEBService-中间表处理方法调用
     * tm_ywork_system_module
     *
     */
    public ActionForward getAllShareModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
  	  TimeCounter.logCurrentTime("Action-getAllShareModule", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject json = new JSONObject();
  	  try {
        boolean flag = getToken(request);
       
        if(flag){
        	 // Despite reading data, this calls the service's updateAllShareModule with a
        	 // RequestContext, and its return value becomes "data".
        	 json.put("data",getYworkModuleConfigServiceImp(request).updateAllShareModule(new RequestContext(request)));
			 json.put("suc", "1");
		     json.put("msg","成功");
        }else{
        	 json.put("data", "");
	         json.put("suc", "0");
     		 json.put("msg","Token过期");
        }
  
        } catch (Exception e) {
  	   messages.addError(e);
   	   json.put("data", "");
	   json.put("suc", "0");
  	   json.put("msg", e.getMessage());
  	   e.printStackTrace();
        }
  	   TimeCounter.logCurrentTime("Action-getAllShareModule", false, getClass());
  	   response.setContentType("application/json");
  	   response.setCharacterEncoding("UTF-8");
  	   response.getWriter().println(json.toString());
  	   return null;
	}
    
    /**
     * 描述：获取模块分类下详细信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getModuleCategoryInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getModuleCategoryInfo", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject  json = new JSONObject();
        try {
            String isCategory = request.getParameter("isCategory");
            String templateName = request.getParameter("templateName");
            boolean flag = getToken(request);
        	if(flag){
        		// Both isCategory and templateName must be non-empty; they are packed into one
        		// JSON string such as {"isCategory":"1","templateName":"x"} for the service.
        		if(StringUtil.isNotNull(isCategory)&&StringUtil.isNotNull(templateName)){
			    	JSONObject jo = new JSONObject();
					jo.put("isCategory", isCategory);
					jo.put("templateName", templateName);
					json.put("data",getYworkModuleConfigServiceImp(request).getModuleCategoryInfo(jo.toString()));
			    	json.put("suc", "1");
			        json.put("msg","成功");
			     }else{
			    	 json.put("data", "");
			         json.put("suc", "0");
			         json.put("msg","参数为空");
			    }
        	}else{
        		 json.put("data", "");
		         json.put("suc", "0");
	     		 json.put("msg","Token过期");
        	}
           
          
        } catch (Exception e) {
        	messages.addError(e);
        	json.put("data", "");
		    json.put("suc", "0");
        	json.put("msg", e.getMessage());
        	e.printStackTrace();
        }
        TimeCounter.logCurrentTime("Action-getModuleCategoryInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().println(json.toString());
        return null;
    }
    
    /**
     * 描述：保存分类下配置信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward saveModuleCategoryInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-saveModuleCategoryInfo", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject  json = new JSONObject();
        try {
            String category = request.getParameter("category");
            boolean flag = getToken(request);
        	if(flag){
        		if(StringUtil.isNotNull(category)){
        			// The raw category parameter goes to the service unparsed, so its format is
        			// defined by the module config service.
        			getYworkModuleConfigServiceImp(request).saveModuleCategoryInfo(category);
        			json.put("data", "");
			    	json.put("suc", "1");
			        json.put("msg","成功");
    		     }else{
    		    	 json.put("data", "");
			         json.put("suc", "0");
			         json.put("msg","参数为空");
    		     }
        	}else{
        		 json.put("data", "");
		         json.put("suc", "0");
	     		 json.put("msg","Token过期");
        	}
        } catch (Exception e) {
        	messages.addError(e);
        	json.put("data", "");
		    json.put("suc", "0");
        	json.put("msg", e.getMessage());
        	e.printStackTrace();
        }
        TimeCounter.logCurrentTime("Action-saveModuleCategoryInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().println(json.toString());
        return null;
    }

    /**
     * 描述：保存模块信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward saveModuleInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-saveModuleInfo", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject  json = new JSONObject();
        try {
            String yid = request.getParameter("yid");
            String isAvai = request.getParameter("isAvai");
            boolean flag = getToken(request);
        	if(flag){
        		// yid and isAvai are both required and are sent to the service as one JSON string,
        		// for example {"yid":"a1","isAvai":"1"}.
        		if(StringUtil.isNotNull(yid)&&StringUtil.isNotNull(isAvai)){
        		    JSONObject jo = new JSONObject();
        			jo.put("yid", yid);
        			jo.put("isAvai", isAvai);
        			getYworkModuleConfigServiceImp(request).saveModuleInfo(jo.toString());
        			json.put("data", "");
			    	json.put("suc", "1");
			        json.put("msg","成功");
        		}else{
    		    	 json.put("data", "");
			         json.put("suc", "0");
			         json.put("msg","参数为空");
    		    }
        	}else{
        		 json.put("data", "");
		         json.put("suc", "0");
	     		 json.put("msg","Token过期");
        	}
        } catch (Exception e) {
        	messages.addError(e);
        	json.put("data", "");
		    json.put("suc", "0");
        	json.put("msg", e.getMessage());
        	e.printStackTrace();
        }
        TimeCounter.logCurrentTime("Action-saveModuleInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().println(json.toString());
        return null;
    }
    
    
    /**
     * 描述：根据模块名称id获取配置规则信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getSaveModuleCategoryInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getSaveModuleCategoryInfo", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject  json = new JSONObject();
        try {
            String yid = request.getParameter("yid");
            boolean flag = getToken(request);
        	if(flag){
        		if(StringUtil.isNotNull(yid)){
        			// Only yid is required; the service's answer for it becomes "data".
        			json.put("data",getYworkModuleConfigServiceImp(request).getSaveModuleCategoryInfo(yid));
			    	json.put("suc", "1");
			        json.put("msg","成功");
        		}else{
    		    	 json.put("data", "");
			         json.put("suc", "0");
			         json.put("msg","参数为空");
    		    }
        	}else{
        		 json.put("data", "");
		         json.put("suc", "0");
	     		 json.put("msg","Token过期");
        	}
        } catch (Exception e) {
        	messages.addError(e);
        	json.put("data", "");
		    json.put("suc", "0");
        	json.put("msg", e.getMessage());
        	e.printStackTrace();
        }
        TimeCounter.logCurrentTime("Action-getSaveModuleCategoryInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().println(json.toString());
        return null;
    }
    
    //Token校验
    private boolean getToken(HttpServletRequest request) throws Exception {
		// Returns true only when the "token" request parameter matches the stored token for the
		// current platform type. Example: if the request sends "t2" while the current value is
		// "t1", the mismatch forces a refresh, and the check passes only if the refreshed value is
		// "t2".
		boolean rtnFlag = true;
    	//Token-判断是否为同一来源
    	String fdPlatformType = getYworkSsoService(request).getYworkPlantformType();
    	// The filter is an HQL-style where clause; when several records match, only the first in
    	// the returned list is used.
    	List<YworkToken> tokens = getYworkTokenServiceImp(request).findList("fdPlatformType='"+fdPlatformType+"'", null);
    	if(tokens!=null && !tokens.isEmpty()){
    		// The false flag asks for the current token without forcing a refresh; updateToken
    		// must return non-null, because equals is called on its result.
    		String sToken = getYworkTokenServiceImp(request).updateToken(tokens.get(0).getFdCorpid(),tokens.get(0).getFdPlatformType(),false);
    		String token = request.getParameter("token");
    		// A missing token parameter is null, which never equals the stored value, so it always
    		// triggers the refresh and then fails.
    		if(!sToken.equals(token)){
    			//更新token，重新校验
    			sToken = getYworkTokenServiceImp(request).updateToken(tokens.get(0).getFdCorpid(),tokens.get(0).getFdPlatformType(),true);
    	        if(!sToken.equals(token)){
    	        	rtnFlag =false;
    	          }
    		 }
    	}else{
    		// With no stored token for this platform type every guarded handler answers "Token过期".
    		rtnFlag = false;
    	}
		return rtnFlag;
	}
    
    
   //判断是否免登，当前功能禁用
    public ActionForward isAutoLogin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-checkDocExist", true, getClass());
    	KmssMessages messages = new KmssMessages();
        JSONObject json = new JSONObject();
        try{
        	// url is always the empty string here, so the else branch always runs: status "0", url
        	// "" and the disabled-feature message.
        	String url = "";
         	json.put("msg", "功能禁用,暂不提供");
        	if(StringUtil.isNotNull(url)){
        		json.put("status", "1");
                json.put("url", url);
        	}else{
        		json.put("status", "0");
                json.put("url", "");
        	}
        } catch (Exception e) {
        	// The reply is printed after the try block, so even this path writes the JSON and
        	// returns null.
        	e.printStackTrace();
            messages.addError(e);
            json.put("status", "0");
            json.put("url", "");
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(json.toString());
        TimeCounter.logCurrentTime("Action-checkDocExist", false, getClass());
        return null;
	}
    
	/**
     * 
     * 描述：悦工作应用注册接口
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward pushAppCode(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-pushAppCode", true, getClass());
    	KmssMessages messages = new KmssMessages();
    	JSONObject resultJson = new JSONObject();
        try {
        	// The app service saves or updates the registration from the request context and
        	// returns a JSON whose "errcode" is read next.
        	resultJson = getYworkAppServiceImp().saveOrUpdate(new RequestContext(request));
        	if(resultJson!=null){
            	// getString needs an "errcode" key; a reply without one throws into the catch,
            	// which replaces it with errcode 400 and the exception text.
            	String code = resultJson.getString("errcode");
            	if(StringUtils.isNotEmpty(code) && "400".equals(code)){
            		resultJson.put("errcode", code);
                	resultJson.put("errmsg", resultJson.getString("errmsg"));
            	}
            }
        }catch (Exception e) {
            // Errors are logged and sent back as errcode 400, and the handler then returns null
            // normally instead of rethrowing.
            messages.addError(e);
            resultJson.put("errcode", 400);
            resultJson.put("errmsg", e.getMessage());
            logger.info("进行sso登录,异常信息:" + e.getMessage());
        }finally{
            if(resultJson != null){
                response.setCharacterEncoding("UTF-8");
                PrintWriter printWriter = response.getWriter();
                printWriter.print(resultJson.toString());
                printWriter.flush();
            }
        }
    	TimeCounter.logCurrentTime("Action-pushAppCode", false, getClass());
    	return null;
    }
}
