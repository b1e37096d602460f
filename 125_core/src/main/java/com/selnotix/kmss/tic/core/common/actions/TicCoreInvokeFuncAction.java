/*
 * Runs a registered integration function on behalf of the logged-in user from a JSON request body
 * and replies with a JSON envelope. callFunc reads the body, resolves the function by funcId or
 * else funcKey, and for type 8 switches to the function behind the transformation setting. It then
 * checks the front-end invoke flag and the reader list against the current user before handing the
 * input to the middleware service. Every path writes one JSON object whose "status" is "error"
 * with a "msg", or "success" with a "result".
 */
package com.selnotix.kmss.tic.core.common.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.tic.core.common.forms.TicCoreFuncBaseForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TicCoreInvokeFuncAction extends ExtendAction {


    /**
     * No base service is used here; callFunc fetches the services it needs from the Spring context
     * by bean name.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        return null;
    }

    public void callFunc(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        TicCoreFuncBaseForm invokeForm = (TicCoreFuncBaseForm)form;
        JSONObject result = new JSONObject();
        // The whole body is read as text first; when it parses to no object, the caller gets an
        // error naming the two accepted keys.
        String bodyStr = ReadAsChars(request);
        JSONObject o = JSONObject.parseObject(bodyStr);
        if (o == null) {
            response.setContentType("application/json;charset=UTF-8");
            result.put("status", "error");
            result.put("msg", "请求体为空，请传入funcId或者funcKey!");
            response.getWriter().print(JSON.toJSONString(result));
            return;
        }
        String funcId = o.getString("funcId");
        String funcKey = o.getString("funcKey");
        JSONObject inParam = o.getJSONObject("inParam");
        ITicCoreFuncBaseService ticCoreFuncBaseService = (ITicCoreFuncBaseService)SpringBeanUtil.getBean("ticCoreFuncBaseService");
        TicCoreFuncBase funcBase = null;
        // funcId takes precedence when both keys are sent; with neither, funcBase stays null and
        // the not-found error below is returned.
        if(StringUtil.isNotNull(funcId)){
            funcBase = ticCoreFuncBaseService.findFunc(funcId);
        }else if(StringUtil.isNotNull(funcKey)){
            funcBase = ticCoreFuncBaseService.findFuncByKey(funcKey);
        }
        response.setContentType("application/json;charset=UTF-8");
        if (funcBase == null) {
            result.put("status", "error");
            result.put("msg", "找不到函数，请确认传入的funcId或者funcKey是否正确!");
            response.getWriter().print(JSON.toJSONString(result));
            return;
        }
        // Replaced with the stored record's own id, so a lookup by key still passes a real id to
        // the middleware.
        funcId = funcBase.getFdId();
        Integer fdFuncType = funcBase.getFdFuncType();

        // For type 8 the record id is also the primary key of a TicCoreTransSett; funcBase moves
        // to the function that setting points at, so the invoke flag and readers come from it,
        // while funcId keeps the type-8 id that is executed.
        if(fdFuncType.intValue() == 8){
            ITicCoreTransSettService ticCoreTransSettService = (ITicCoreTransSettService)SpringBeanUtil.getBean("ticCoreTransSettService");
            TicCoreTransSett ticCoreTransSett = (TicCoreTransSett) ticCoreTransSettService.findByPrimaryKey(funcId);
            funcBase = ticCoreFuncBaseService.findFunc(ticCoreTransSett.getFdFuncBaseId());
        }
        String fdInvoke = funcBase.getFdInvoke();
        SysOrgPerson user = UserUtil.getUser();
        // Only the value "0" opens the function to front-end calls; any other value, null
        // included, yields the not-opened error.
        if (StringUtil.isNotNull(fdInvoke) && "0".equals(fdInvoke)) {
            List<Object> authReaders = funcBase.getAuthReaders();
            boolean tag = false;
            // Departments and elements match when the user's hierarchy id starts with theirs, e.g.
            // reader "/a/b/" covers user "/a/b/c/"; persons match by equal fdId. The first match
            // ends the loop, and an empty list denies access.
            for (Object obj : authReaders) {
                if (obj instanceof SysOrgDept) {
                    SysOrgDept dept = (SysOrgDept) obj;
                    if (!user.getFdHierarchyId().startsWith(dept.getFdHierarchyId()))
                        continue;
                    tag = true;
                    break;
                } else if (obj instanceof SysOrgElement) {
                    SysOrgElement dept = (SysOrgElement) obj;
                    if (!user.getFdHierarchyId().startsWith(dept.getFdHierarchyId()))
                        continue;
                    tag = true;
                    break;
                } else if (obj instanceof SysOrgPerson) {
                    SysOrgPerson person = (SysOrgPerson) obj;
                    if (!person.getFdId().equals(user.getFdId()))
                        continue;
                    tag = true;
                    break;
                }
            }
            if(tag){
                TicMiddlewareService ticMiddlewareService = (TicMiddlewareService) SpringBeanUtil.getBean("ticMiddlewareService");
                String jsonResult = ticMiddlewareService.executeFromExecSource(inParam, funcId, "4");
                result.put("status", "success");
                // The middleware returns a JSON string; parsing it nests the result as an object
                // instead of a quoted string.
                result.put("result", JSON.parseObject(jsonResult));
            }else{
                result.put("status", "error");
                result.put("msg", "当前用户没有调用该函数接口权限!");
            }
        }else {
            result.put("status", "error");
            result.put("msg", "该函数接口未开通前端调用!");
        }
        response.getWriter().print(JSON.toJSONString(result));
    }

    /**
     * Lines are joined without separators, which drops line breaks but leaves JSON intact; on an
     * IOException the trace is printed and whatever was read so far is returned.
     */
    public static String ReadAsChars(HttpServletRequest request)
    {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder("");
        try
        {
            br = request.getReader();
            String str;
            while ((str = br.readLine()) != null)
            {
                sb.append(str);
            }
            br.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally {
            // The finally block closes the reader again on both normal and failing paths.
            if (null != br) {
                try {
                    br.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
