/*
 * Prepares a mobile-type notification from a list of targets. The constructor rejects null
 * arguments, then init() takes a fresh context from the sysNotifyMainCoreService bean and fills it
 * and its MobileContext. The element type of the list decides the route: SysOrgPerson elements
 * become the notify target, and String elements become extra mobile numbers. The getters return
 * what was stored; getNotifyType is fixed to "mobile".
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendBuilder;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import junit.framework.Assert;

/**
 * 此类只处理指定人员和其他手机形式的发送
 */
public class SysNotifySmsSendBuilder<T> implements ISysNotifySendBuilder<T> {
	
	private String notifyContextType;
	private String moduleSource;
	private String scene;
	private String subject;
	private String content;
	private List<T> targets;
	private NotifyContext notifyContext;
	private MobileContext mobileContext;

	/**
	 * junit's Assert.assertNotNull throws AssertionFailedError with the given message on null.
	 * notifyContextType is not checked.
	 */
	public SysNotifySmsSendBuilder(String notifyContextType, String moduleSource, String scene, List<T> targets, String subject,
			String content) {
		Assert.assertNotNull("使用短信发送的模块来源不能为空", moduleSource);
		Assert.assertNotNull("使用短信发送的场景名称不能为空", scene);
		Assert.assertNotNull("短信发送的对象列表不能为空", targets);
		Assert.assertNotNull("短信发送的主题不能为空", subject);
		Assert.assertNotNull("短信发送的内容不能为空", content);
		this.notifyContextType = notifyContextType;
		this.moduleSource = moduleSource;
		this.scene = scene;
		this.targets = targets;
		this.subject = subject;
		this.content = content;
		this.init();
	}

	/**
	 * Only the first element of targets is inspected, so the whole list is routed by that
	 * element's type. An empty list fails here with IndexOutOfBoundsException.
	 */
	private void init() {
		ISysNotifyMainCoreService sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		notifyContext = sysNotifyMainCoreService.getContext(this.notifyContextType);
		notifyContext.setNotifyType(getNotifyType());
		if (targets.get(0) instanceof SysOrgPerson) { //人
			notifyContext.setNotifyTarget(targets);
		}
		notifyContext.setSubject(subject);
		notifyContext.setContent(content);
		// This must run after notifyContext is assigned above, because it reads the extend context
		// through getNotifyContext().
		mobileContext = getNotifyContext().getExtendContext(MobileContext.class);
		mobileContext.setModuleSource(moduleSource);
		mobileContext.setScene(scene);
		// Every message built here is given a fixed priority of 10, which the provider copies onto
		// each stored row.
		mobileContext.setPriority(10);
		if (targets.get(0) instanceof String) {	//手机号码
			mobileContext.setExtendMobile((List<String>) targets);
		}
	}

	public MobileContext getProviderContext() {
		return mobileContext;
	}

	@Override
	public NotifyContext getNotifyContext() {
		return notifyContext;
	}

	@Override
	public String getModuleSource() {
		return moduleSource;
	}

	@Override
	public String getScene() {
		return scene;
	}

	@Override
	public List<T> getTargets() {
		return targets;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String getNotifyType() {
		return "mobile";
	}

	@Override
	public String getNotifyContextType() {
		return notifyContextType;
	}
}
