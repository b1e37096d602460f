/*
 * Handles cluster messages of type KmsIntegralCacheMessage. It loads the class named in the
 * message and invokes that class's declared no-argument method by name, ignoring all other
 * messages.
 */
package com.selnotix.kmss.kms.integral.rules;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.lang.reflect.Method;

/**
 * 缓存消息接收器，收到消息后调用指定类的静态方法
 * 
 */
public class KmsLogMessageReceiver extends DefaultMessageReceiver {

	public void receiveMessage(IMessage message) throws Exception{
		if (message instanceof KmsIntegralCacheMessage) {
			KmsIntegralCacheMessage cacheMessage = (KmsIntegralCacheMessage) message;
			String beanName = cacheMessage.getBeanName();
			String methodName = cacheMessage.getMethodName();
			Class claz = Class.forName(beanName);
			Method method = claz.getDeclaredMethod(methodName);
			// The target object is ignored for static methods, so only static methods such as
			// reloadRules can be called this way.
			method.invoke(claz);
		}
	}

	
}
