/*
 * Builds the push URL for a message to the ywork platform and hands the POST to a
 * YWorkNotifyPostDataRunner on a new thread, so the caller does not wait for the HTTP reply. Both
 * methods look up the yworkSsoService bean, read the API domain and the current system's token,
 * and fill placeholders in a URL template read from configuration. If the domain is empty, the
 * token missing, the URL empty or the payload null, no thread starts and a KmssRuntimeException
 * carries the error text instead. A failure of the POST itself happens on the worker thread and is
 * not reported back to the caller.
 */
package com.selnotix.kmss.third.ywork.provider;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.third.ywork.model.YworkNotifyMessage;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.util.YWorkConfigUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;

import me.ywork.sdk.message.YworkMessageParam;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class YWorkNotifyWrapper {
    private static final Log logger = LogFactory.getLog(YWorkNotifyWrapper.class);
    
    /**
     * 新版本的消息提醒
     * @param msgType
     * @param yworkMessageParam
     * @throws Exception
     */
    public void executePostMessage2PlatformNewVerson(String msgType,YworkMessageParam yworkMessageParam) throws Exception{
        // The message parameter object is turned into JSON through its bean properties before any
        // configuration is read.
        JSONObject jsonPostData = JSONObject.fromObject(yworkMessageParam);
        IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
        // An empty result skips the rest and leads to the domain error at the end.
        String domain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");//api域名

        // Read here and passed to the runner; logIsOpen below reads the same flag a second time
        // for the pre-send log.
        boolean isOpenFlag = yworkSsoService.checkLogFlag();
        String errorMessage = "";
        if(StringUtils.isNotEmpty(domain)){
            YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
            if(yworkToken != null){
                int systemId = yworkToken.getFdSystemId();
                String accseToken = yworkToken.getFdAccessToken();
                // The template from the ywork_robotmessage_send_url property is appended to the
                // domain unchanged.
                String url = domain + YWorkConfigUtil.getPropertiesValue("ywork_robotmessage_send_url");//获取url路径
                // Each placeholder is replaced everywhere it occurs. For example, with system id
                // 12, TOKEN becomes the access token, MSGTYPE becomes msgType, SYSID becomes 12
                // and VERSION becomes the ywork_version value. A null token, msgType or version
                // value makes replace throw a NullPointerException.
                url = url.replace("TOKEN", accseToken).replace("MSGTYPE", msgType).replace("SYSID", String.valueOf(systemId))
                        .replace("VERSION", YWorkConfigUtil.getPropertiesValue("ywork_version"));
                boolean logIsOpen = yworkSsoService.checkLogFlag();
                if(logIsOpen){
                    logger.info("待办推送前    yworkMessageParam=" + JSONObject.fromObject(yworkMessageParam));
                }
                // Both checks must pass before the thread starts; otherwise errorMessage is set
                // and the exception at the end is thrown.
                if(StringUtils.isNotEmpty(url) && jsonPostData != null){
                    YWorkNotifyPostDataRunner lbDataRunner = new YWorkNotifyPostDataRunner(url,isOpenFlag,jsonPostData);
                    Thread myThread = new Thread(lbDataRunner);
                    // start returns at once, so this method ends without knowing whether the post
                    // succeeded.
                    myThread.start();
                    
                }else{
                    if(StringUtils.isEmpty(url)){
                        errorMessage = "YWorkNotifyWrapper.executePostMessage2PlatformNewVerson URL地址为NULL";
                    }
                    // Checked after the URL test, so when both fail this message is the one
                    // reported.
                    if(jsonPostData == null){
                        errorMessage = "YWorkNotifyWrapper.executePostMessage2PlatformNewVerson post的数据为NULL";
                    }
                }
            }else{
                errorMessage = "YWorkNotifyWrapper.executePostMessage2PlatformNewVerson token为NULL";
            }
        }else{
            errorMessage = "YWorkNotifyWrapper.executePostMessage2PlatformNewVerson post的目标域名为NULL";
        }
        // errorMessage stays empty only on the path that started the thread, so a non-empty value
        // means nothing was sent.
        if(StringUtils.isNotEmpty(errorMessage)){
            String errmsg = "YWorkNotifyWrapper.executePostMessage2PlatformNewVerson 错误信息:" + errorMessage;
            logger.info(errmsg);
            KmssMessages messages = new KmssMessages();
            messages.addError(new KmssMessage(errmsg));
            throw new KmssRuntimeException(messages);
        }
    }
    /**
     * 老版本的消息提醒
     * @param bridgeNMessage
     * @throws Exception
     */
    public void executePostMessage2PlatformOldVerson(YworkNotifyMessage bridgeNMessage) throws Exception{
        // Same flow as the new version, but with a YworkNotifyMessage payload and the
        // ywork_notifyUrl template. Only TOKEN and VERSION are replaced, so no message type or
        // system id goes into the URL.
        JSONObject jsonPostData = JSONObject.fromObject(bridgeNMessage);
        IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
        // Passed to the runner as its verbose-log flag; unlike the new version, nothing is logged
        // before the send.
        boolean logIsOpen = yworkSsoService.checkLogFlag();
        
        String domain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");//api域名
        String errorMessage = "";
        if(StringUtils.isNotEmpty(domain)){
            YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
            if(yworkToken != null){
                String accseToken = yworkToken.getFdAccessToken();
                String url = domain + YWorkConfigUtil.getPropertiesValue("ywork_notifyUrl");//获取url路径
                // A null access token or ywork_version value makes replace throw here.
                url = url.replace("TOKEN", accseToken).replace("VERSION", YWorkConfigUtil.getPropertiesValue("ywork_version"));
                if(StringUtils.isNotEmpty(url) && jsonPostData != null){
                    YWorkNotifyPostDataRunner lbDataRunner = new YWorkNotifyPostDataRunner(url,logIsOpen,jsonPostData);
                    Thread myThread = new Thread(lbDataRunner);
                    myThread.start();
                }else{
                    if(StringUtils.isEmpty(url)){
                        // Messages in this method start with YWorkNotifyProvider, so log searches
                        // must use that name. They are also logged without the extra prefix the
                        // new version adds.
                        errorMessage = "YWorkNotifyProvider.executePostMessage2PlatformOldVerson URL地址为NULL";
                    }
                    if(jsonPostData == null){
                        errorMessage = "YWorkNotifyProvider.executePostMessage2PlatformOldVerson post的数据为NULL";
                    }
                }
            }else{
                errorMessage = "YWorkNotifyProvider.executePostMessage2PlatformOldVerson token为NULL";
            }
        }else{
            errorMessage = "YWorkNotifyProvider.executePostMessage2PlatformOldVerson post的目标域名为NULL";
        }
        if(StringUtils.isNotEmpty(errorMessage)){
            logger.info(errorMessage);
            KmssMessages messages = new KmssMessages();
            messages.addError(new KmssMessage(errorMessage));
            // Thrown on the caller's thread, unlike failures of the POST itself.
            throw new KmssRuntimeException(messages);
        }
    }
}
