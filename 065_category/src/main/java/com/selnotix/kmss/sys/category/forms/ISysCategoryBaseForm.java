/*
 * Defines the string-valued contract that a category edit form exposes: name and description,
 * parent link, sort order, creator and alteror names and times, inheritance switches, and the
 * reader and editor id and name lists. Every property is a String, so numbers, times and yes/no
 * flags travel as text. reset returns an instance to a blank state between requests.
 * SysCategoryBaseForm is the implementation shown here.
 */
package com.selnotix.kmss.sys.category.forms;

import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public interface ISysCategoryBaseForm {

    public String getFdName();

    public void setFdName(String fdName);

    public String getFdDesc();

    public void setFdDesc(String fdDesc);
    
    public String getFdParentId();

    public void setFdParentId(String fdParentId);

    public String getFdOrder();

    public void setFdOrder(String fdOrder);
    
    public String getDocAlterorName();
    
    public void setDocAlterorName(String docAlterorName);
    
    public String getDocCreateTime();

    public void setDocCreateTime(String docCreateTime);

    public String getDocAlterTime();

    public void setDocAlterTime(String docAlterTime);
    
    public String getDocCreatorName();
    
    public void setDocCreatorName(String docCreatorName);

    public String getFdIsinheritMaintainer();

    public void setFdIsinheritMaintainer(String fdIsinheritMaintainer);
    
    public String getFdIsinheritUser();
    
    public void setFdIsinheritUser(String fdIsinheritUser);
    
    public String getAuthNotReaderFlag();
    
    public void setAuthNotReaderFlag(String authNotReaderFlag);
    
    public String getFdParentName();
    
    public void setFdParentName(String fdParentName);


    /**
     * Ids and names come in pairs; SysCategoryBaseForm registers converters only for the id
     * strings, while the name strings have no converter there.
     */
    public String getAuthEditorIds();

    public void setAuthEditorIds(String authEditorIds);

    public String getAuthEditorNames();

    public void setAuthEditorNames(String authEditorNames);

    public String getAuthReaderIds();

    public void setAuthReaderIds(String authReaderIds);

    public String getAuthReaderNames();

    public void setAuthReaderNames(String authReaderNames);

    /**
     * Takes the same mapping and request arguments as the web framework's form reset, so a form
     * can be cleared before it is filled again from a request.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request);
}
