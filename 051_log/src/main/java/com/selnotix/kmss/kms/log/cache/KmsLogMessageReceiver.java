/*
 * Handles cluster cache messages. For a KmsLogCacheMessage it loads the named class and calls its
 * no-argument declared method by name; other messages are ignored. The instance passed to invoke
 * does not matter when that method is static.
 */
package com.selnotix.kmss.kms.log.cache;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.lang.reflect.Method;

import com.selnotix.kmss.util.ClassUtils;

public class KmsLogMessageReceiver extends DefaultMessageReceiver {

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		if (message instanceof KmsLogCacheMessage) {
			KmsLogCacheMessage kmsLogCacheMessage = (KmsLogCacheMessage) message;
			String beanName = kmsLogCacheMessage.getBeanName();
			String methodName = kmsLogCacheMessage.getMethodName();
			Class<?> claz = ClassUtils.forName(beanName);
			Method method = claz.getDeclaredMethod(methodName);
			method.invoke(claz);
		}
	}
}
