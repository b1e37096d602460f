/*
 * Carries the bean and method names of a property cache message; both stay null until set through
 * the two-argument constructor or the setters.
 */
package com.selnotix.kmss.sys.property.service.spring.message;

public class SysPropertyCacheMessage implements ISysPropertyCacheMessage {

	private static final long serialVersionUID = -8814438841255938370L;

	private String beanName;
	
	private String methodName;
	
	public SysPropertyCacheMessage() {
	}
	
	public SysPropertyCacheMessage(String beanName, String methodName) {
		this.beanName = beanName;
		this.methodName = methodName;
	}
	
	@Override
	public String getBeanName() {
		return beanName;
	}
	
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}
	
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

}
