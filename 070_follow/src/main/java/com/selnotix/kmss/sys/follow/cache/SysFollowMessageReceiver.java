/*
 * Handles SysFollowCacheMessage cluster messages by loading the named class and reflectively
 * calling its no-argument method declared on that class; other message types are ignored.
 */
package com.selnotix.kmss.sys.follow.cache;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.lang.reflect.Method;

import com.selnotix.kmss.util.ClassUtils;

public class SysFollowMessageReceiver extends DefaultMessageReceiver
{

	public void receiveMessage(IMessage message) throws Exception
	{
		if (message instanceof SysFollowCacheMessage)
		{
			SysFollowCacheMessage sysFollowCacheMessage = (SysFollowCacheMessage) message;
			String beanName = sysFollowCacheMessage.getBeanName();
			String methodName = sysFollowCacheMessage.getMethodName();
			Class<?> claz = ClassUtils.forName(beanName);
			Method method = claz.getDeclaredMethod(methodName);
			// The class object is passed as receiver, which is ignored for a static method such as
			// SysFollowRuleCache.reloadFollowRule.
			method.invoke(claz);
		}
	}

}
