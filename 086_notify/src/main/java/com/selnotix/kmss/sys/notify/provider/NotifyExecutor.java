/*
 * Runs one queued send job: it rebuilds a fresh NotifyContextImp from the entry's JSON, restores
 * the channel context stored under "extendContext", and calls send on the provider registered
 * under the same type. Only the "email" and "mobile" types are handled; any other type is read and
 * then ignored.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.INotifyExecutor;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyPluginUtil;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotifyExecutor implements INotifyExecutor {
	private static final Log logger = LogFactory.getLog(NotifyExecutor.class);
	@Override
	public void execute(SysNotifyQueue notifyQueue) throws Exception {
		if(logger.isDebugEnabled()){
			logger.debug("@@enter NotifyExecutor " + notifyQueue.getFdType() + " " + notifyQueue.getFdMethodType() + " executing.....................");
		}
	     // A new context per job, so no state carries over from earlier entries.
	     NotifyContextImp ctx = NotifyContextImp.getInstance();
	     JSONObject json = JSONObject.fromObject(notifyQueue.getFdJson());
	     if(logger.isDebugEnabled()){
	    	 logger.debug("@@JSON " + notifyQueue.getFdJson());
	     }
	     // The base context is restored first; the channel context is then fetched from it and
	     // filled from the nested JSON.
	     ctx.fromJson(json);
	    	 if("email".equals(notifyQueue.getFdType())){
		    	 MailContext mailContxt = ctx.<MailContext>getExtendContext(MailContext.class);
		    	 mailContxt.fromJson(json.getJSONObject("extendContext"));
		    	 // The provider is found by the same type string the entry was queued with.
		    	 ISysNotifyProvider notifyProvider = SysNotifyPluginUtil.getProviderMap().get("email");
		 		 notifyProvider.send(ctx);
	    	 }else if("mobile".equals(notifyQueue.getFdType())){
		    	 MobileContext mobileContxt = ctx.<MobileContext>getExtendContext(MobileContext.class);
		    	 mobileContxt.fromJson(json.getJSONObject("extendContext"));
		    	 ISysNotifyProvider notifyProvider = SysNotifyPluginUtil.getProviderMap().get("mobile");
		 		 notifyProvider.send(ctx);
	    	 } 

	   
	}

}
