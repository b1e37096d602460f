/*
 * Runs in the CXF pre-invoke phase before each SOAP endpoint call and decides whether the caller
 * may go on. handleMessage makes sure a SAAJ SOAPMessage exists and looks up the configured
 * service record from the request URI. check then tries an anonymous IP policy, then account
 * headers, then a WSS UsernameToken, and finishes with user, frequency, IP and body-size checks.
 * Each rejection writes a log entry with a result code and throws SysWsException, which
 * handleMessage wraps in a Fault. On success the new log id goes into SysWebserviceLogThreadLocal
 * and into the SOAP header as an instanceId element.
 */
package com.selnotix.kmss.sys.webservice2.interceptor;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.log.forms.SysLogSystemForm;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.webservice2.exception.SysWsException;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceLog;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceMain;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceUser;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceLogService;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceMainService;
import com.selnotix.kmss.sys.webservice2.thread.SysWebserviceLogThreadLocal;
import com.selnotix.kmss.sys.webservice2.util.SysWsUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.saaj.SAAJInInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.invoker.MethodDispatcher;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.xerces.dom.ElementNSImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * webservice 调用前访问检测拦截器
 */
/**
 * CallBeforeInterceptor 方法调用前拦截器
 *
 */
public class CallBeforeInterceptor extends AbstractPhaseInterceptor<SoapMessage> {

    /**
     * Cached log service reference, null until the getter first runs.
     */
    private ISysWebserviceLogService sysWebserviceLogService = null;

    /**
     * @return the sysWebserviceLogService
     * webservice日志service
     */
    public ISysWebserviceLogService getSysWebserviceLogService() {
        // The bean is looked up by name only on the first call; later calls return the cached
        // reference.
        if (sysWebserviceLogService == null) {
            sysWebserviceLogService = (ISysWebserviceLogService) SpringBeanUtil
                    .getBean("sysWebserviceLogService");
        }
        return sysWebserviceLogService;
    }

    /**
     * Optional system log service; saveLog forwards a copy of each record to it only when this is
     * non-null and the log settings match.
     */
    private ISysLogSystemService sysLogSystemService = null;

    /**
     * 获取系统日志service
     * @return
     */
    public ISysLogSystemService getSysLogSystemService() {
        if (sysLogSystemService == null) {
            sysLogSystemService = (ISysLogSystemService) SpringBeanUtil
                    .getBean("sysLogSystemService");
        }
        return sysLogSystemService;
    }


    /**
     * 系统配置service
     */
    private ISysAppConfigService sysAppConfigService = null;

    /**
     * @return the sysAppConfigService
     */
    public ISysAppConfigService getSysAppConfigService() {
        // Same lazy lookup; check reads the webservice log configuration map through this service.
        if (sysAppConfigService == null) {
            sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
                    .getBean("sysAppConfigService");
        }
        return sysAppConfigService;
    }


    private static final Logger logger = LoggerFactory
            .getLogger(CallBeforeInterceptor.class);

    /**
     * 拦截接口调用
     */
    public CallBeforeInterceptor() {
        //pre-invoke 真正调用endpoint前执行
        super("pre-invoke");
    }

    /**
     * Entry point for every inbound SOAP request; all access decisions happen inside check.
     */
    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        // An earlier interceptor may not have built a SAAJ model yet; running SAAJInInterceptor
        // parses the envelope so header and body can be read here and the header can be changed
        // later.
        SOAPMessage msg = message.getContent(SOAPMessage.class);
        if (msg == null) {
            new SAAJInInterceptor().handleMessage(message);
            msg = message.getContent(SOAPMessage.class);
        }

        try {

            // Header and body are read before the checks because checkBodySize measures the body
            // and addSoapHeader writes into the header.
            SOAPHeader head = msg.getSOAPHeader();
            SOAPBody body = msg.getSOAPBody();
            //根据soap地址查询服务实体
            SysWebserviceMain sysWsMain = findWebservice(message);
            // 检查链接
            String fdId = check(message, head, body, sysWsMain);
            // 设置ID
            SysWebserviceLogThreadLocal.setId(fdId);
            //添加运行实例ID
            addSoapHeader(head, fdId);
        } catch (Exception e) {
            // Any exception, including each SysWsException from the checks, becomes a CXF Fault,
            // so the endpoint is never invoked for a rejected call.
            throw new Fault(e);
        }
    }

    @Override
    public void handleFault(SoapMessage message) {
        // On a fault this only empties the set of interceptor ids this one is ordered after; the
        // message itself is not touched.
        getAfter().clear();
    }

    /**
     * Returns the id of the success log record; every failing step logs its own record and throws
     * instead of returning.
     */
    private String check(SoapMessage message, SOAPHeader head,
                         SOAPBody body, SysWebserviceMain sysWsMain) throws Exception {

        logger.debug("=================检查客户端的访问是否合法==================");
        //HTTP.REQUEST  org.apache.cxf.transport.http.AbstractHTTPDestination
        HttpServletRequest request = (HttpServletRequest) message
                .get("HTTP.REQUEST");
        //请求的IP地址
        String clientIp = request.getRemoteAddr();
        logger.debug("请求ip:"+clientIp);

        //请求调用的方法
        String fdServiceMethod = getServiceMethod(message);
        logger.debug("请求调用的方法:"+fdServiceMethod);

        //请求报文
        String fdRequestMsg = null;
        // The configuration map is keyed by the log config class name; only when dataType is "1"
        // is the whole envelope serialized, otherwise every log written below gets a null request
        // message.
        Map map = getSysAppConfigService().findByKey("com.selnotix.kmss.sys.webservice2.model.SysWebserviceLogConfig");
        //按日志配置的数据类型决定是否记录请求报文
        if("1".equals(map.get("dataType"))){
            fdRequestMsg = getRequestMsg(message);
            logger.debug("请求报文:"+fdRequestMsg);
        }

        // -------------------这中间部分都是根据服务实体取出私有数据的值---------------------------

        // 1.检查匿名用户权限，记录日志
        // 2.检查目标用户的访问权限IP，记录日志
        // 3.检查用户,需要根据不同服务接口的策略获取用户名和密码
        // 4.检查访问次数
        // 5.检查报文

        boolean allowAccess = false; //是否允许访问
        // A placeholder with no fields set; on the anonymous path it is never replaced, so the IP
        // check, the body check and the success log all run against it.
        SysWebserviceUser usedPolicy = new SysWebserviceUser();  //使用的访问策略
        // Set only when there are two or more policies and one uses fdPolicy "0"; with a single
        // policy it stays false, so a failed anonymous IP check throws instead of falling back to
        // account login.
        boolean hasUser = false;    //判断访问策略中是否存在策略为使用用户的方式。

        //匿名用户
        if (sysWsMain.getFdAnonymous() == true) {
            // A service flagged anonymous skips policy matching and the account steps; only
            // checkClientIp and checkBodySize still apply.
            allowAccess = true;
            //非匿名用户
        } else {

            //判断访问策略中是否存在策略为使用用户的方式。
            if (sysWsMain.getFdUser().size() > 0) {
                //如果有2个或以上的策略，必须要有使用用户的方式，才有可能匹配用户来登陆
                if (sysWsMain.getFdUser().size() > 1) {
                    // Looks for any account-style policy ("0") so a failing anonymous IP can fall
                    // back to login instead of being rejected outright.
                    for (SysWebserviceUser user : sysWsMain.getFdUser()) {
                        if ("0".equals(user.getFdPolicy())) {
                            hasUser = true;
                            break;
                        }
                    }

                } else {
                    logger.debug(sysWsMain.getFdName()+"访问策略只有一个！");
                }
                //对第一个匿名策略进行IP检查
                for (SysWebserviceUser user : sysWsMain.getFdUser()) {
                    // Only the first policy with fdPolicy "1" is judged; the break below runs
                    // whatever its outcome. For policies ["0","1","1"] only the second entry is
                    // checked.
                    if ("1".equals(user.getFdPolicy())) {
                        // This call throws directly when the IP is not allowed and hasUser is
                        // false; it returns true only when the IP fails but an account policy
                        // exists.
                        boolean userWay = checkClientIpByNiMing(clientIp, user, sysWsMain,fdServiceMethod,fdRequestMsg,hasUser);
                        //userWay 为 false 表示匿名IP检查通过；为 true 表示IP不通过，改用账号方式验证。
                        if (!userWay) {

                            //IP检查通过，允许匿名访问
                            allowAccess = true;
                        }
                        break;
                    }
                }
            } else {
                // With no policies allowAccess stays false and the account path runs, but neither
                // the policy loop nor the WSS callback can match anything.
                logger.warn(sysWsMain.getFdName()+" 没有配访问策略！！！禁止访问");
            }

        }

        //不是匿名或者匿名IP不合法 > 使用账号方式验证。
        if (!allowAccess) {

            // This loginId only decides whether the account policies are tried; checkEkpUser reads
            // the headers again for the real comparison.
            String loginId = null;

            //获取拦截器中获取到的 header 数据相关信息，
            List<Header> headers = message.getHeaders();
            if(headers != null && headers.size() > 0) {

                // namespaceURI 需要与wsdl文件中与标签对应
                //取第一个 header 的命名空间
                String namespaceURI = headers.get(0).getName() == null?null:headers.get(0).getName().getNamespaceURI();


                // With one header the credentials are expected as children of a RequestSOAPHeader
                // wrapper; with several headers, user and password are expected as separate
                // top-level headers.
                if(headers.size() == 1){ //如果拦截器中 SoapHeader 标签就一个数据。

                    Header requestSOAPHeader = message.getHeader(new QName(namespaceURI, "RequestSOAPHeader"));  //获取单个元素方式 1
                    if(requestSOAPHeader != null && requestSOAPHeader.getObject() != null) {
                        // The header content is cast to a Xerces DOM element, so this relies on
                        // the parser producing that class.
                        NodeList list2 = ((ElementNSImpl)requestSOAPHeader.getObject()).getChildNodes();
                        for(int i = 0; i < list2.getLength();i++){
                            String nodeName = list2.item(i).getLocalName();
                            if("user".equals(nodeName)) {
                                loginId = list2.item(i).getTextContent();
                                break;
                            }
                        }

                    }else {
                        logger.debug("requestSOAPHeader为空");
                    }

                }else {
                    //获取单个元素方式 2
                    Header userHeader = message.getHeader(new QName(namespaceURI, "user"));
                    if(userHeader != null && userHeader.getObject() != null) {
                        loginId = ((ElementNSImpl)userHeader.getObject()).getTextContent();
                    }else {
                        logger.debug("userHeader为空");
                    }
                }

            }else {
                logger.debug("headers为空");
            }

            // Each account policy ("0") is tried in list order and the first one whose credentials
            // match wins.
            if (StringUtil.isNotNull(loginId)) {
                for (SysWebserviceUser user : sysWsMain.getFdUser()) {
                    if ("0".equals(user.getFdPolicy())) {
                        //使用账号的方式登陆的，校验账号和密码。
                        allowAccess = checkEkpUser(clientIp,head, user,message);
                        if (allowAccess) {
                            usedPolicy = user;
                            //使用Header方式的EKP内部的用户名替代
                            SysWebserviceLogThreadLocal.setUsername(usedPolicy.getFdLoginId());
                            break;
                        }
                    }
                }
            }

            //第一种验证方式没有走通，换第二种验证方式
            if (!allowAccess) {
                // Second way: WSS4J validates a UsernameToken in the security header, with
                // plain-text passwords.
                try {
                    //通过WSS UsernameToken 方式验证
                    ServerPasswordCallback callBack = new ServerPasswordCallback(sysWsMain);
                    Map<String, Object> properties = new HashMap<String, Object>();
                    properties.put("action", "UsernameToken");
                    properties.put("passwordType", "PasswordText"); //密码类型
                    properties.put("passwordCallbackRef", callBack);
                    // On a failed or missing token WSS4J throws SoapFault, which is caught below,
                    // so usedPolicy keeps its earlier value.
                    new WSS4JInInterceptor(properties).handleMessage(message);
                    // currPolicy returns whichever policy the callback matched while WSS4J ran, or
                    // null if none matched.
                    usedPolicy = callBack.currPolicy();
                    SysWebserviceLogThreadLocal.setUsername(usedPolicy.getFdLoginId());
                }
                catch (SoapFault e) {
                    // The failure is only logged; whether access is refused is decided next by
                    // checkUser on the name from usedPolicy.
                    logger.warn("尝试WSS认证时失败", e);
                }
            }


            // Rejects with result code "2" when no user name can be derived from the chosen
            // policy; checkAccessFrequency then counts that user's calls and checkClientIp tests
            // the policy's allowed IPs.
            checkUser(clientIp, getUserName(usedPolicy), sysWsMain,fdServiceMethod,fdRequestMsg);

            //4.检查访问次数
            checkAccessFrequency(clientIp, getUserName(usedPolicy), sysWsMain,fdServiceMethod,fdRequestMsg);

        }

        //5.检查目标用户的访问权限IP

        checkClientIp(clientIp, usedPolicy, sysWsMain,fdServiceMethod,fdRequestMsg);

        // The body-size check comes last, after the IP check that every path reaches, just before
        // the success log whose id the method returns.
        checkBodySize(clientIp, getUserName(usedPolicy), body, sysWsMain,fdServiceMethod,fdRequestMsg);

        //7.生成日志
        return saveLog(clientIp, sysWsMain.getFdName(),
                sysWsMain.getFdServiceBean(),getUserName(usedPolicy), null,fdServiceMethod,fdRequestMsg);
    }


    /**
     * @param psw
     * @return
     */
    private String printPsw(String psw) {
        // Masks a password for the debug log: null for empty, otherwise one asterisk per
        // character, so "abc" becomes "***"; the one-character branch yields the same "*" the loop
        // would.
        if (StringUtil.isNull(psw)) {
            return null;
        }
        if (psw.length() == 1) {
            return "*";
        }
        String xing = "";
        for (int i = 0; i < psw.length(); i++) {
            xing += "*";
        }
        return xing;
    }
    /**
     *
     * 接口的请求数据
     * @param message
     * @return
     */
    private String getRequestMsg(SoapMessage message) {
        // Serializes the SAAJ message that handleMessage made sure exists into UTF-8 text; a write
        // failure is logged and null is returned, so logging goes on without the request message.
        if (message == null) {
            return null;
        }
        String requestMsg = null;
        SOAPMessage soapMsg = message.getContent(SOAPMessage.class);
        if (soapMsg != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                soapMsg.writeTo(out);
                requestMsg = out.toString("UTF-8");
            } catch (Exception e) {
                logger.warn("读取请求报文失败", e);
            }
        }
        return requestMsg;
    }

    /**
     * 获取请求的方法名称
     *
     */
    private String getServiceMethod(SoapMessage message) {
        // The Java method name comes from the service's MethodDispatcher, keyed by the
        // BindingOperationInfo that CXF stored on the exchange for this call.
        if (message == null) {
            return null;
        }
        String serviceMethod = null;

        Exchange exchange = message.getExchange();
        BindingOperationInfo bop = exchange
                .get(BindingOperationInfo.class);
        MethodDispatcher md = (MethodDispatcher) exchange.get(Service.class)
                .get(MethodDispatcher.class.getName());
        Method method = md.getMethod(bop);

        if (method != null) {
            serviceMethod = method.getName();
        }
        return serviceMethod;
    }

    /**
     * 获取作为日志记录的用户名称
     *
     * @param policy
     * @return
     */
    private String getUserName(SysWebserviceUser policy) {
        // The display name is preferred for logs and checks; with fdUserName empty and fdLoginId
        // "abc" the result is "abc".
        if (StringUtil.isNull(policy.getFdUserName())) {
            return policy.getFdLoginId();
        }
        return policy.getFdUserName();
    }

    /**
     * Reads login id and password from the headers with the same layout rules as check, and passes
     * only when both stored values are non-empty and equal the supplied ones and fdAuthType is "0"
     * or empty.
     */
    private boolean checkEkpUser(String clientIp,SOAPHeader head, SysWebserviceUser user,SoapMessage message) {

        if (user == null) {
            return false;
        }
        String loginId = null;
        String password = null;

        //获取拦截器中获取到的 header 数据相关信息，
        List<Header> headers = message.getHeaders();
        if(headers != null && headers.size() > 0) {

            // namespaceURI 需要与wsdl文件中与标签对应
            //取第一个 header 的命名空间
            String namespaceURI = headers.get(0).getName() == null?null:headers.get(0).getName().getNamespaceURI();


            // Unlike the lookup in check, this loop does not stop at the first match, so both the
            // user and password children are collected; a repeated child overwrites the earlier
            // value.
            if(headers.size() == 1){ //如果拦截器中 SoapHeader 标签就一个数据。

                Header requestSOAPHeader = message.getHeader(new QName(namespaceURI, "RequestSOAPHeader"));  //获取单个元素方式 1
                if(requestSOAPHeader != null && requestSOAPHeader.getObject() != null) {
                    NodeList list2 = ((ElementNSImpl)requestSOAPHeader.getObject()).getChildNodes();
                    for(int i = 0; i < list2.getLength();i++){
                        String nodeName = list2.item(i).getLocalName();
                        if("user".equals(nodeName)) {
                            loginId = list2.item(i).getTextContent();
                        }else if("password".equals(nodeName)) {
                            password = list2.item(i).getTextContent();
                        }
                    }
                }else {
                    logger.debug("requestSOAPHeader为空");
                }


            }else {
                //获取单个元素方式 2
                Header userHeader = message.getHeader(new QName(namespaceURI, "user"));
                if(userHeader != null && userHeader.getObject() != null) {
                    loginId = ((ElementNSImpl)userHeader.getObject()).getTextContent();
                }else {
                    logger.debug("userHeader为空");
                }
                // In the multi-header layout the password is a separate header in the same
                // namespace as the first header.
                Header passHeader = message.getHeader(new QName(namespaceURI, "password"));
                if(passHeader != null && passHeader.getObject() != null) {
                    password = ((ElementNSImpl)passHeader.getObject()).getTextContent();
                }else {
                    logger.debug("passHeader为空");
                }
            }

        }else {
            logger.debug("headers为空");
        }

        // Both the supplied and the stored password go through printPsw, so only their lengths
        // show in the debug output.
        logger.debug("账号："+loginId+" 密码："+printPsw(password)+ "  user.getFdPassword():" + printPsw(user.getFdPassword()));

        // equals is called on the stored values, so a missing supplied login id or password simply
        // fails the match.
        if (StringUtil.isNotNull(user.getFdLoginId())
                && user.getFdLoginId().equals(loginId)
                && StringUtil.isNotNull(user.getFdPassword())
                && user.getFdPassword().equals(password)) {

            //账号和密码正确，并且认证方式为账号方式
            if ("0".equals(user.getFdAuthType())
                    || StringUtil.isNull(user.getFdAuthType())) {  //认证方式为空也判断通过
                return true;
            }
        }
        return false;
    }


    /**
     * 检查用户名是否存在
     *
     * @throws Exception
     */
    private void checkUser(String clientIp, String userName, SysWebserviceMain sysWsMain,String fdServiceMethod,String fdRequestMsg)
            throws Exception {

        // An empty name here means no way of logging in produced a user; the refusal is logged
        // with code "2" before the exception is thrown.
        if (StringUtil.isNull(userName)) {
            // 记录日志，来源IP，访问的Webservice等信息
            saveLog(clientIp, sysWsMain.getFdName(),
                    sysWsMain.getFdServiceBean(), userName, "2",fdServiceMethod,fdRequestMsg);
            // 返回错误信息，用户信息不存在或用户名密码错误
            throw new SysWsException("sysWs.errMsg.unauthorized.user");
        }
    }

    /**
     * 检查当前来源IP是否满足配置的访问IP
     *
     *
     * @throws Exception
     */
    private void checkClientIp(String clientIp, SysWebserviceUser user,
                               SysWebserviceMain sysWsMain,String fdServiceMethod,String fdRequestMsg) throws Exception {

        // 不允许此IP访问服务
        if (!SysWsUtil.isExistedIp(clientIp, user.getFdAccessIp())) {
            // 记录日志
            saveLog(clientIp, sysWsMain.getFdName(),
                    sysWsMain.getFdServiceBean(), getUserName(user), "3",fdServiceMethod,fdRequestMsg);
            // 返回错误信息，IP访问不合法
            throw new SysWsException("sysWs.errMsg.illegal.ip");
        }
    }

    /**
     * 匿名访问检查IP
     *
     * @return 返回值为 ：true 冲突，以后不再采用匿名方式访问。  false :允许用匿名来访问。
     * @throws Exception
     */
    private boolean checkClientIpByNiMing(String clientIp,
                                          SysWebserviceUser user, SysWebserviceMain sysWsMain,String fdServiceMethod,String fdRequestMsg,boolean hasUser)
            throws Exception {
        // Three outcomes: an allowed IP returns false; a refused IP with an account policy
        // available returns true to trigger login; a refused IP without one logs code "3" and
        // throws.
        boolean isExistedIp = SysWsUtil.isExistedIp(clientIp, user.getFdAccessIp());

        // 不允许此IP访问服务
        if (!isExistedIp && !hasUser) {
            // 记录日志
            saveLog(clientIp, sysWsMain.getFdName(),
                    sysWsMain.getFdServiceBean(), getUserName(user), "3",fdServiceMethod,fdRequestMsg);
            // 返回错误信息，IP访问不合法
            throw new SysWsException("sysWs.errMsg.illegal.ip");
        } else if (!isExistedIp && hasUser) {
            logger.warn("匿名访问校验ip不通过!但访问策略中存在账号访问，下面将通过账号方式尝试访问！ IP:"+clientIp);
            return true;
        }
        return false;
    }

    /**
     * 检查是否达到最大访问次数
     *
     * @throws Exception
     */
    private void checkAccessFrequency(String clientIp, String userName,
                                      SysWebserviceMain sysWsMain,String fdServiceMethod,String fdRequestMsg) throws Exception {

        // A null fdMaxConn means no limit; otherwise the log service counts recorded calls for
        // this service bean and user.
        Integer maxConn = sysWsMain.getFdMaxConn();

        if (maxConn != null) {
            // 如果设置了最大访问次数，判断当前访问次数是否小于最大访问次数
            ISysWebserviceLogService sysWsLogService = (ISysWebserviceLogService) SpringBeanUtil
                    .getBean("sysWebserviceLogService");

            int count = sysWsLogService.countAccessFrequency(
                    sysWsMain.getFdServiceBean(), userName);

            // The limit is inclusive: with fdMaxConn 100 and 100 counted calls this request is
            // refused and logged with code "4".
            if (count >= maxConn.intValue()) {
                // 超过最大次数
                saveLog(clientIp, sysWsMain.getFdName(),
                        sysWsMain.getFdServiceBean(), userName, "4",fdServiceMethod,fdRequestMsg);
                // 不允许访问
                throw new SysWsException("sysWs.errMsg.locked.user");
            }
        }

    }

    /**
     * 查找webservice信息
     *
     * @param message
     * @return
     * @throws Exception
     */
    private SysWebserviceMain findWebservice(SoapMessage message)
            throws Exception {
        // 取出请求Servlet
        HttpServletRequest request = (HttpServletRequest) message
                .get("HTTP.REQUEST");
        // 从请求地址中取出服务bean名称
        String serviceBean = SysWsUtil.getServiceBeanFromUrl(request
                .getRequestURI());
        // 从数据库查找webservice信息
        ISysWebserviceMainService sysWsMainService = (ISysWebserviceMainService) SpringBeanUtil
                .getBean("sysWebserviceMainService");

        // The service bean name taken from the request URI is the lookup key; an unknown name ends
        // the call with SysWsException carrying that name.
        SysWebserviceMain sysWsMain = sysWsMainService
                .findByServiceBean(serviceBean);

        // 如果不存在，返回错误信息
        if (sysWsMain == null) {
            throw new SysWsException("sysWs.errMsg.no.service", serviceBean);
        }

        return sysWsMain;
    }

    /**
     * 生成日志
     *
     * @throws Exception
     */
    private String saveLog(String clientIp, String fdServiceName,
                           String fdServiceBean,String fdUserName, String fdExecResult,String fdServiceMethod,String fdRequestMsg)
            throws Exception {
        // Overload for callers without an error message; result codes used in this class are "2"
        // to "5" for refusals and null for a granted call.
        return saveLog(clientIp, fdServiceName, fdServiceBean, fdUserName,fdExecResult, null,fdServiceMethod,fdRequestMsg);
    }

    /**
     * @param fdErrorMsg webservice 服务请求失败时的错误信息
     */
    private String saveLog(String clientIp, String fdServiceName,
                           String fdServiceBean,String fdUserName, String fdExecResult,
                           String fdErrorMsg,String fdServiceMethod,String fdRequestMsg) throws Exception {

        // The start time is taken when the record is built, and the system log copy below reuses
        // this object's id and start time.
        SysWebserviceLog sysWsLog = new SysWebserviceLog();
        sysWsLog.setFdStartTime(new Date());
        // The extra copy goes to the system log service only when that service exists,
        // log.openLogService is "true" and the store pattern is "LocalFile"; the webservice log
        // below is always written.
        if(getSysLogSystemService()!=null && "true".equals(ResourceUtil.getKmssConfigString("log.openLogService"))
                && "LocalFile".equals(ResourceUtil.getKmssConfigString("kmss.oper.log.store.pattern"))){
            if(logger.isDebugEnabled()) {
                logger.debug("记录运行日志到ES系统，以下为测试信息：");
                logger.debug("kmss.oper.log.store.pattern："+ResourceUtil.getKmssConfigString("kmss.oper.log.store.pattern"));
                logger.debug("log.openLogService："+ResourceUtil.getKmssConfigString("log.openLogService"));
                logger.debug("log.elastic.urls："+ResourceUtil.getKmssConfigString("log.elastic.urls"));
            }
            SysLogSystemForm dto=new SysLogSystemForm();
            dto.setFdId(sysWsLog.getFdId());
            dto.setFdStartTime(sysWsLog.getFdStartTime());
            dto.setFdServiceBean(fdServiceBean);
            dto.setFdSubject(fdServiceName);
            dto.setFdClientIp(clientIp);
            dto.setFdUserName(fdUserName);
            if (StringUtil.isNotNull(fdExecResult)) {
                // The string result code is turned into an int for the system log, with -1 when it
                // cannot be parsed.
                dto.setFdSuccess(StringUtil.getIntFromString(fdExecResult,-1));
            }
            if (StringUtil.isNotNull(fdErrorMsg)) {
                dto.setFdDesc(fdErrorMsg);
            }

            dto.setFdServiceMethod(fdServiceMethod);
            if (StringUtil.isNotNull(fdRequestMsg)) {
                dto.setFdRequestMsg(fdRequestMsg);
            }

            dto.setFdType(LogConstant.LogSystemType.WEBSERVICE.getVal());

            getSysLogSystemService().add(dto);
        }
        sysWsLog.setFdServiceName(fdServiceName);
        sysWsLog.setFdServiceBean(fdServiceBean);
        sysWsLog.setFdUserName(fdUserName);
        sysWsLog.setFdClientIp(clientIp);

        if (StringUtil.isNotNull(fdExecResult)) {
            sysWsLog.setFdExecResult(fdExecResult);
        }

        if (StringUtil.isNotNull(fdErrorMsg)) {
            sysWsLog.setFdErrorMsg(fdErrorMsg);
        }

        // The method name is set even when null; optional fields above are set only when
        // non-empty, so their defaults stay otherwise.
        sysWsLog.setFdServiceMethod(fdServiceMethod);
        if (StringUtil.isNotNull(fdRequestMsg)) {
            sysWsLog.setFdRequestMsg(fdRequestMsg);
        }

        // 写入日志
        return getSysWebserviceLogService().add(sysWsLog);
    }

    /**
     * Adds an element named tns:instanceId, whose text is the id of the success log record, to the
     * request's SOAP header.
     */
    private void addSoapHeader(SOAPHeader head, String instanceId) {
        Document doc = head.getOwnerDocument();
        Element element = doc.createElementNS(
                "http://webservice2.example", "tns:instanceId");
        element.appendChild(doc.createTextNode(instanceId));
        head.appendChild(element);
    }

    /**
     * Password source for WSS4J: it remembers which policy matched so check can use it after
     * validation.
     */
    private class ServerPasswordCallback implements CallbackHandler {

        SysWebserviceMain sysWsMain = null;

        public ServerPasswordCallback() {
        }

        private SysWebserviceUser usedPolicy = null;

        public ServerPasswordCallback(SysWebserviceMain sysWsMain) {
            this.sysWsMain = sysWsMain;
        }

        @Override
        public void handle(Callback[] callbacks) throws IOException,
                UnsupportedCallbackException {
            // Only the first callback is handled, cast to WSPasswordCallback; an empty identifier
            // or a missing service leaves the password unset, so WSS4J rejects the token.
            if (callbacks.length > 0) {
                WSPasswordCallback pc = (WSPasswordCallback) callbacks[0];

                String userName = pc.getIdentifier();
                if (StringUtil.isNull(userName)) {
                    return;
                }
                if (sysWsMain == null) {
                    return;
                }
                // Matches on login id and requires fdAuthType "1", so policies meant for header
                // login ("0" or empty) are never used for UsernameToken; the first match wins.
                for (SysWebserviceUser policy : sysWsMain.getFdUser()) {
                    // 必须用户名和密码方式认证成功才可通过
                    if (policy.getFdLoginId().equals(userName)
                            && "1".equals(policy.getFdAuthType())) {
                        usedPolicy = policy;
                        // Hands the stored password to WSS4J, which compares it with the password
                        // in the token.
                        pc.setPassword(policy.getFdPassword());
                        break;
                    }
                }
            }

        }

        /**
         * Null until handle finds a matching policy, and stays null if validation never reached
         * the callback.
         */
        public SysWebserviceUser currPolicy() {
            return usedPolicy;
        }

    }

    /**
     * 检查消息体大小
     *
     * @param clientIp
     * @param userName
     * @param body
     * @param sysWsMain
     * @throws Exception
     */
    private void checkBodySize(String clientIp, String userName, SOAPBody body,
                               SysWebserviceMain sysWsMain,String fdServiceMethod,String fdRequestMsg) throws Exception {
        // Length is the character count of the body's text content, markup excluded; with a limit
        // of 1000 and 1200 characters the call is logged with code "5" and the sizes, then
        // refused.
        Long maxBodySize = sysWsMain.getFdMaxBodySize();
        if (maxBodySize != null && body != null) {
            // 如果设置了最大消息体长度，判断当前消息长度是否太大
            long length = body.getTextContent().length();
            if (length > maxBodySize) {
                String errorMsg = "消息体长度：" + length + ", 限制长度：" + maxBodySize;
                // 消息太大
                saveLog(clientIp, sysWsMain.getFdName(),
                        sysWsMain.getFdServiceBean(), userName, "5",errorMsg,fdServiceMethod,fdRequestMsg);
                // 不允许访问
                throw new SysWsException("sysWs.errMsg.body.expire");
            }
        }
    }
}
