/*
 * Handles property cache messages on receipt by loading the class named by the message's bean name
 * and invoking its named method. Messages of any other type are ignored.
 */
package com.selnotix.kmss.sys.property.service.spring.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.util.ClassUtils;

import java.lang.reflect.Method;

public class SysPropertyCacheMessageReceiver extends DefaultMessageReceiver {

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		if (message instanceof ISysPropertyCacheMessage) {
			ISysPropertyCacheMessage sysPropertyCacheMessage = (ISysPropertyCacheMessage) message;
			// 处理接口
			String beanName = sysPropertyCacheMessage.getBeanName();
			String methodName = sysPropertyCacheMessage.getMethodName();

			// 反射调用缓存处理方法
			Class clazs = ClassUtils.forName(beanName);
			// With no parameter types, only a no-argument method declared directly on that class
			// is found; a missing class or method throws out of receiveMessage.
			Method method = clazs.getDeclaredMethod(methodName);
			method.invoke(clazs);
		}
	}

}
