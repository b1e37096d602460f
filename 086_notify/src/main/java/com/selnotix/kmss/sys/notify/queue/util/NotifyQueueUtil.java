/*
 * Fills page attributes for showing one queued notification error. It reads the error record from
 * the page context, formats its time, and looks up the user's name. It then looks up the linked
 * document's module title, subject and URL, and publishes five string attributes. The two services
 * are fetched from Spring on first use and cached in static fields. A failure part-way through
 * leaves every value not yet set at its default.
 */
package com.selnotix.kmss.sys.notify.queue.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueueError;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class NotifyQueueUtil {
    /**
     * Starts null and is filled on the first call to getSysOrgPersonService, so read it through
     * that getter.
     */
    private static ISysOrgPersonService sysOrgPersonService;
    private static ISysMetadataParser sysMetadataParser;
    public static ISysOrgPersonService getSysOrgPersonService(){
    	if(sysOrgPersonService == null){
    		sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
        }
    	return sysOrgPersonService;
    }
    public static ISysMetadataParser getSysMetadataParser(){
        if(sysMetadataParser == null){
            sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
        }
        return sysMetadataParser;
    }
    
    /**
     * Expects a sysNotifyQueueError attribute in page scope. Without it, the lookup throws inside
     * the try and all five attributes keep their defaults.
     */
    public static void buildMessage(PageContext pageContext) {
    	String docSubject ="";
    	String modelTitle = "";
    	String operTime = "";
    	String personName = "";
    	// A link that does nothing when clicked, kept when the document or its URL cannot be
    	// found.
    	String docLink = "javascript:void(0);";
    	try {
			//取出数据
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			SysNotifyQueueError sysNotifyQueueError = (SysNotifyQueueError)pageContext.getAttribute("sysNotifyQueueError");
			if(sysNotifyQueueError.getFdTime()!=null){
				operTime = DateUtil.convertDateToString(DateUtil.getCalendar(sysNotifyQueueError.getFdTime()).getTime(), "yyyy-MM-dd HH:mm:ss");
			}
			SysOrgPerson person = (SysOrgPerson) getSysOrgPersonService().findByPrimaryKey(sysNotifyQueueError.getFdUserId());
			if(person!=null){
				personName = person.getFdName();
			}
			// Loads the related document by its id and model class name through the person
			// service's generic lookup.
			IBaseModel mModel = getSysOrgPersonService().findByPrimaryKey(sysNotifyQueueError.getFdModelId(), sysNotifyQueueError.getFdModelName(), false);
			if(mModel!=null){
				SysDictModel dictModel = getSysMetadataParser().getDictModel(mModel);
				if(StringUtil.isNotNull(dictModel.getMessageKey())){
					modelTitle = ResourceUtil.getString(dictModel.getMessageKey(), request.getLocale());
				}
				//主文档标题
				if(mModel instanceof IDocSubjectModel){
					IDocSubjectModel dm = (IDocSubjectModel)mModel;
					docSubject = dm.getDocSubject();
				}
				String url = ModelUtil.getModelUrl(mModel);
				if(StringUtil.isNotNull(url)){
					// Strips one leading slash so the join does not double it: context path /app
					// and url /km/doc.jsp give /app/km/doc.jsp.
					docLink = new StringBuilder(String.valueOf(request.getContextPath())).append("/").append(url.startsWith("/")?url.substring(1):url).toString();
				}
			}
		}catch (Exception e) {
			//方法内异常不抛出
		}
		// These run outside the try, so the page always receives all five attributes, even after
		// an exception.
		pageContext.setAttribute("docSubject", docSubject);
		pageContext.setAttribute("modelTitle", modelTitle);
		pageContext.setAttribute("operTime", operTime);
		pageContext.setAttribute("personName", personName);
		pageContext.setAttribute("docLink", docLink);
	}
}
