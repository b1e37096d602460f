/*
 * Translates usernames between the SSO server and the local system around the rest of the chain:
 * server names are converted to local ones before the chain, and local names back to server names
 * after it. Conversion uses an HTTP service whose URL template is filled with the source key, the
 * target key and the URL-encoded name. A local-to-server map, kept in the context's tmp parameter,
 * carries the pairs learned on the way in, so the way back can reuse them instead of calling the
 * service again. The local name is kept in a context parameter for the next request.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOChain;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.sys.authentication.ssoclient.Logger;
import com.selnotix.kmss.sys.authentication.util.HttpCilentHelper;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;

import org.apache.commons.httpclient.HttpException;

public class UsernameConvertFilter extends AbstractFilter {

    /**
     * Context parameter holding the local name set at the end of the last pass.
     */
    private static final String LOCAL_USERNAME = "LOCAL_USERNAME";

    /**
     * Tmp parameter holding the map from local names to server names for this request.
     */
    private static final String LOCAL_TO_SERVER_MAP = "LOCAL_TO_SERVER_MAP";
  
    // 用户名转换服务。接受${FROM}, ${TO}和${USERNAMES}参数，返回转换后的用户名
    private String serverAddress;

    private String localKey;

    // 初始化参数
    @Override
    public void init(Properties prop) throws ServletException {
      // URL template with ${FROM}, ${TO} and ${USERNAMES} placeholders, filled in by convertUser.
      serverAddress = getConfigProperty(prop, "UsernameConvertFilter.serverAddress");
      localKey = getConfigProperty(prop, "UsernameConvertFilter.localKey");
    }

    // 销毁Filter
    @Override
    public void destroy() {
        serverAddress = null;
        localKey = null;
    }

    /**
     * serverToLocal must run first, since it creates the map that localToServer reads.
     */
    @Override
    public void doFilter(EKPSSOContext context, EKPSSOChain chain)
            throws IOException, ServletException {
        // 从上下文取用户名，并转换为本地（ekp）用户名
        serverToLocal(context);
        // 执行下一个
        chain.doNextFilter();
        // 重新设置用户名
        localToServer(context);
    }

    //把服务器用户名转换为本地用户名
    private void serverToLocal(EKPSSOContext context) throws HttpException, IOException {
        //Map<local, server>
        Map<String, String> local2serverMap = new HashMap<String, String>();
        // Stored before any conversion, so localToServer finds the map even when no name was
        // added.
        context.setTmpParameter(LOCAL_TO_SERVER_MAP, local2serverMap);
        // 本地用户名
        String l_old_user = (String)context.getParameter(LOCAL_USERNAME);
        if(StringUtil.isNotNull(l_old_user)){
            // The previous local name maps back to the original server name, so it need not be
            // converted again.
            local2serverMap.put(l_old_user, context.getOriginUsername());
        }
        String l_new_user = l_old_user;
        if (context.isUserChanged()) {
            // 转换成新用户
            l_new_user = convertUser(context.getCurrentUsername(), "", localKey);
            if(StringUtil.isNotNull(l_new_user)){
                local2serverMap.put(l_new_user, context.getCurrentUsername());
            }
        }
        if(Logger.isDebugEnabled()){
            Logger.debug("转换：" + context.getOriginUsername() + "->" + l_old_user + ", "
                    + context.getCurrentUsername() + "->" + l_new_user);
        }
        // From here on the chain sees local names only; the tokens passed are null.
        context.setOriginUsername(l_old_user, null);
        context.setCurrentUsername(l_new_user, null);
    }
    
    //把本地用户名转换为服务器用户名
    private void localToServer(EKPSSOContext context){
        Map<String, String> local2serverMap = (Map<String, String>)
            context.getTmpParameter(LOCAL_TO_SERVER_MAP);
        // 取用户之前，先把用户名转换为服务器用户名
        //****修改原用户名****
        String s_old_user = context.getOriginUsername();
        if(StringUtil.isNotNull(s_old_user)){
            // The original name is translated only through the map; no service call is made for
            // it.
            s_old_user = local2serverMap.get(s_old_user);
        }
        String l_new_user = context.getCurrentUsername();
        // Saved as the local name for the next request's serverToLocal.
        context.setParameter(LOCAL_USERNAME, l_new_user);
        //****修改当前用户名****
        String s_new_user = l_new_user;
        if(StringUtil.isNotNull(l_new_user)){
            // Names learned on the way in are reused without a call to the service.
            if(local2serverMap.containsKey(l_new_user)){
                s_new_user = local2serverMap.get(l_new_user);
            }else{
                try {
                    // Converts from localKey to the empty key; on any exception the local name is
                    // kept and a warning is logged.
                    s_new_user = convertUser(l_new_user, localKey, "");
                } catch (Exception e) {
                    s_new_user = l_new_user;
                    Logger.warn("转换用户发生错误！", e);
                }
                // Recorded so a second call in the same request, e.g. from onAppChangeUser, does
                // not call the service again.
                local2serverMap.put(l_new_user, s_new_user);
            }
        }
        if(Logger.isDebugEnabled()){
            Logger.debug("还原：" + context.getOriginUsername() + "->" + s_old_user + ", "
                    + context.getCurrentUsername() + "->" + s_new_user);
        }
        context.setOriginUsername(s_old_user, null);
        context.setCurrentUsername(s_new_user, null);
    }

    // 调用转换服务转换用户名，服务出错时返回原用户名
    private String convertUser(String userName, String from, String to) throws HttpException, IOException {
        // An empty name is never sent to the service and gives null.
        if(StringUtil.isNull(userName)){
            return null;
        }
        // e.g. FROM "" and TO localKey turn "...${FROM}...${TO}..." into a URL with those keys and
        // the encoded name.
        String url = StringUtil.replace(serverAddress, "${FROM}", from);
        url = StringUtil.replace(url, "${TO}", to);
        url = StringUtil.replace(url, "${USERNAMES}", URLEncoder.encode(userName, "UTF-8"));
        // 请求
        String result = HttpCilentHelper.getHttpResponseContent(url);
        // An empty reply or one starting with "ERROR_" means the name is returned unchanged.
        if(StringUtil.isNull(result) || result.startsWith("ERROR_")){
            Logger.warn("转换用户时发生错误，不对用户进行转换，错误信息：" + result);
            return userName;
        }
        return result;
    }
    
    @Override
    public void onAppChangeUser(EKPSSOContext context) {
        // Converts the user the application switched to back to a server name at once.
        localToServer(context);
    }

}
