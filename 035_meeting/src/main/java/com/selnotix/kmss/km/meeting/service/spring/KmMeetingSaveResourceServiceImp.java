/*
 * Books the meeting's hold place and its extra resources in the background. run() loads the
 * meeting whose id was given to setFdMeetingId, so that setter and every service setter must be
 * called first. Inside backgroundAuthService.switchUser for the meeting's docCreator, it builds
 * one KmMeetingresMain booking for the hold place and one for each entry of getFdResourceInfos().
 * It saves each booking through the kmMeetingresMainDao bean and then starts and advances a
 * workflow sub-process on it. run() neither rethrows nor returns a status; any failure shows up
 * only as a printed stack trace.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingresMainDao;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingSaveResourceService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMainService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class KmMeetingSaveResourceServiceImp implements
		IKmMeetingSaveResourceService {

	public ICoreOuterService dispatchCoreService;

	public IBackgroundAuthService backgroundAuthService;
	public IKmMeetingresMainService kmResourceMainService;
	public IKmMeetingMainService kmMeetingMainService;

	public void setDispatchCoreService(ICoreOuterService dispatchCoreService) {
		this.dispatchCoreService = dispatchCoreService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setKmResourceMainService(IKmMeetingresMainService kmResourceMainService)
	{
		this.kmResourceMainService = kmResourceMainService;
	}
	
	public void setKmMeetingMainService(IKmMeetingMainService kmMeetingMainService)
	{
		this.kmMeetingMainService=kmMeetingMainService;
	}

	/**
	 * Meeting id read by run(); it stays null until setFdMeetingId is called and is passed as is
	 * to findByPrimaryKey. Because it lives on the instance, one instance holds one pending
	 * meeting at a time.
	 */
	public String fdMeetingId=null;
	public void setFdMeetingId(String fdMeetingId)
	throws Exception {
		this.fdMeetingId = fdMeetingId;
	}

	public void run()  {
		
		try{
			// The meeting is loaded before the user switch and handed to the Runner as its
			// parameter, which is the object cast back on the first line of the Runner.
			KmMeetingMain kmMeetingMain=(KmMeetingMain)kmMeetingMainService.findByPrimaryKey(this.fdMeetingId);
			// The proposer, department and phone set inside this Runner come from
			// UserUtil.getUser(), which is read while switchUser is active for the meeting's
			// docCreator.
			backgroundAuthService.switchUser(kmMeetingMain.getDocCreator(), new Runner(){
		            public Object run(Object parameter) throws Exception
		            {
		    			
		    			KmMeetingMain kmMeetingMain=(KmMeetingMain)parameter;
		    			// A booking for the hold place is made only when the meeting has one; the
		    			// resource list below is handled whether or not it does.
		    			if(kmMeetingMain.getFdHoldPlace()!=null)
		    			{	//保存主资源数据
		    				KmMeetingresMain holdPlace=new KmMeetingresMain();
		        			// The subject is the title1 text, a full-width dash, the place's
		        			// category name, "/" and the place name, for example title1 + "－" +
		        			// "Building A" + "/" + "Room 101".
		        			holdPlace.setDocSubject(
		        					ResourceUtil
		    	        					.getString("kmMeetingMain.resource.title1", "km-meeting", null) 
		    	        					+
		        					"－"+
		        					kmMeetingMain.getFdHoldPlace().getDocCategory().getFdName()
		        					+
		        					"/"+
		        					kmMeetingMain.getFdHoldPlace().getFdName());
		        			holdPlace.setFdProposer(UserUtil.getUser());
		        			holdPlace.setDocDept(UserUtil.getUser().getFdParent());
		        			holdPlace.setFdCreatorTelphone(UserUtil.getUser().getFdMobileNo());
		        			// This is the same fixed status code that every booking created in
		        			// this class receives.
		        			holdPlace.setDocStatus("20");
		        			// The booking window copies the meeting's hold date and time and its
		        			// finish date and time, so the booking covers exactly the meeting's
		        			// span.
		        			holdPlace.setFdStartDate(kmMeetingMain.getFdHoldDate());
		        			holdPlace.setFdStartTime(kmMeetingMain.getFdHoldTime());
		        			holdPlace.setFdFinishDate(kmMeetingMain.getFdFinishDate());
		        			holdPlace.setFdFinishTime(kmMeetingMain.getFdFinishTime());
		        			holdPlace.setFdResourceContinue(kmMeetingMain.getFdSourceContinue());
		        			
		        			holdPlace.setFdResourceInfo(kmMeetingMain.getFdHoldPlace());
		        			holdPlace.setFdBorrowReason(
				        					ResourceUtil
				    	        					.getString("kmMeetingMain.resource.title2", "km-meeting", null) 
				    	        					+
				        					kmMeetingMain.getDocSubject()	 	
				        			);
		        			holdPlace.setFdNotifyType(ResourceUtil.getKmssConfigString("kmss.notify.type.default"));
		        			
		        			// The booking is stored before the workflow sub-process is initialised
		        			// and advanced on it.
		        			saveModel(holdPlace);
		        			
		        			// The hold place is passed as the third argument. The same
		        			// "mainResource" key is also used for every extra resource below.
		        			WorkflowEngineContext subContext=sysWfProcessSubService.init(holdPlace, "mainResource", kmMeetingMain.getFdHoldPlace(), "mainResource");
		        			sysWfProcessSubService.doAction(subContext,holdPlace);
		    			}
		    			// A null list skips this block, and an empty list creates no bookings.
		    			if(kmMeetingMain.getFdResourceInfos()!=null)
		    			{//保存附属资源数据
		    				List resourceList=kmMeetingMain.getFdResourceInfos();
		    				for(int i=0;i<resourceList.size();i++)
		    				{
		    					KmMeetingresMain resourceMain=new KmMeetingresMain();
		        				// Each list element is cast to KmMeetingresInfo. An element of
		        				// another type throws ClassCastException, which ends run() through
		        				// the outer catch.
		        				resourceMain.setDocSubject(
		        						ResourceUtil
		    		        					.getString("kmMeetingMain.resource.title1", "km-meeting", null) 
		    		        					+
		        						"-"+
		    		        					((KmMeetingresInfo)resourceList.get(i)).getDocCategory().getFdName()
		    		        					+
		    		        					"/"+((KmMeetingresInfo)resourceList.get(i)).getFdName());
		        				resourceMain.setFdProposer(UserUtil.getUser());
		        				resourceMain.setDocDept(UserUtil.getUser().getFdParent());
		        				resourceMain.setFdCreatorTelphone(UserUtil.getUser().getFdMobileNo());
		        				resourceMain.setDocStatus("20");
		        				resourceMain.setFdStartDate(kmMeetingMain.getFdHoldDate());
		        				resourceMain.setFdStartTime(kmMeetingMain.getFdHoldTime());
		        				resourceMain.setFdFinishDate(kmMeetingMain.getFdFinishDate());
		        				resourceMain.setFdFinishTime(kmMeetingMain.getFdFinishTime());
		        				resourceMain.setFdResourceContinue(kmMeetingMain.getFdSourceContinue());
		        				
		        				resourceMain.setFdResourceInfo((KmMeetingresInfo)resourceList.get(i));
		        				resourceMain.setFdBorrowReason(
		    		        					ResourceUtil
		    		    	        					.getString("kmMeetingMain.resource.title2", "km-meeting", null) 
		    		    	        					+
		    		        						kmMeetingMain.getDocSubject()
		    		        			);
		        				
		        				resourceMain.setFdNotifyType(ResourceUtil.getKmssConfigString("kmss.notify.type.default"));
		        				saveModel(resourceMain);
		        				
		        				// The resource info itself is passed as the third argument, just
		        				// as the hold place is for the main booking.
		        				WorkflowEngineContext subContext=sysWfProcessSubService.init(resourceMain, "mainResource", ((KmMeetingresInfo)resourceList.get(i)), "mainResource");
		        				sysWfProcessSubService.doAction(subContext,resourceMain);
		    				}
		    			}
		    			return null;
		    		
		            }
		        }, kmMeetingMain);
		}catch(Exception e)
		{
			// The exception is printed and not rethrown, so the caller of run() cannot tell that
			// it failed.
			e.printStackTrace();
		}
	}
	
	/**
	 * This service is used only inside the Runner; it must be set before run() is called, or the
	 * first init call throws a NullPointerException.
	 */
	private ISysWfProcessSubService sysWfProcessSubService=null;
	public void setSysWfProcessSubService(
			ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}
	/**
	 * Looks up the DAO bean by name on each call instead of using an injected field, then adds the
	 * model as a new record.
	 */
	private void saveModel(IBaseModel model) throws Exception {
		((IKmMeetingresMainDao)SpringBeanUtil.getBean("kmMeetingresMainDao")).add(model);
	}

}
