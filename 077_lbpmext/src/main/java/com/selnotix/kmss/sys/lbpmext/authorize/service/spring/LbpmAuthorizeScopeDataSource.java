/*
 * Builds the option list of identities that can be chosen in an authorization scope: a person and
 * each of that person's posts. Each option's key is id:name and its label is the name. setRequest
 * decides whose identities are listed, taking userId from the request parameter or, failing that,
 * from the request attribute. With neither, getOptions uses the logged-in user. The options sit in
 * a TreeMap, so they are sorted by key, and any failure while loading returns an empty map
 * instead.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletRequest;

public class LbpmAuthorizeScopeDataSource implements ICustomizeDataSourceWithRequest{

    /**
     * Both services are fetched from Spring when an instance is constructed, so the application
     * context must be ready by then.
     */
    private ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
            .getBean("sysOrgPersonService");

    private ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
            .getBean("sysOrgCoreService");

    /**
     * Stays empty until setRequest finds a non-empty userId. It is overwritten only by a non-empty
     * value, so an instance that receives several requests keeps the last id it found.
     */
    private String userId  = "";

    @Override
    public void setRequest(ServletRequest request) {
        if(StringUtil.isNotNull(request.getParameter("userId"))) {
            userId = request.getParameter("userId");
        }
        //参数中没有就从request属性中获取
        else if(StringUtil.isNotNull((String)request.getAttribute("userId"))) {
            userId = (String)request.getAttribute("userId");
        }
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    @Override
    public Map<String, String> getOptions() {
        Map<String, String> map = new TreeMap<String, String>();
        try{
            SysOrgPerson currentUser = null;
            if(StringUtil.isNull(userId)) {
                currentUser = (SysOrgPerson) sysOrgCoreService.format(UserUtil.getUser());
            }
            else{
                currentUser = (SysOrgPerson)sysOrgPersonService.findByPrimaryKey(userId);
            }
            // A person with id p1 and name Ann gives the key p1:Ann with the label Ann; posts are
            // added the same way from their own ids and names.
            map.put(currentUser.getFdId()+":"+currentUser.getFdName(), currentUser.getFdName());
            List<?> currentUserPost = currentUser.getFdPosts();
            if (currentUserPost != null && currentUserPost.size() > 0) {
                for (int i = 0; i < currentUserPost.size(); i++) {
                    SysOrgPost sysOrgPost = (SysOrgPost) currentUserPost.get(i);
                    map.put(sysOrgPost.getFdId()+":"+sysOrgPost.getFdName(), sysOrgPost.getFdName());
                }
            }

        }catch(Exception e){
            // Any exception during loading, including the NullPointerException when the person
            // lookup returns null, discards partial results and yields an empty map.
            e.printStackTrace();
            return new HashMap<String, String>();
        }
        return map;
    }

}
