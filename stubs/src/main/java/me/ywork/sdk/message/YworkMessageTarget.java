/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk.message;

/**
 * Where a message goes: to a platform, or to the event reminders of one module.
 */
public class YworkMessageTarget {

	public enum DeterminTargetMethod {
		SpecifyPlatform, SpecifyModule
	}

	public enum MessageTargetPlatform {
		QyWechat, DingDing, MpWechat
	}

	private DeterminTargetMethod determinTargetMethod;
	private MessageTargetPlatform messageTargetPlatform;
	private String modulePath;
	private String moduleName;

	public DeterminTargetMethod getDeterminTargetMethod() {
		return determinTargetMethod;
	}

	public void setDeterminTargetMethod(DeterminTargetMethod determinTargetMethod) {
		this.determinTargetMethod = determinTargetMethod;
	}

	public MessageTargetPlatform getMessageTargetPlatform() {
		return messageTargetPlatform;
	}

	public void setMessageTargetPlatform(MessageTargetPlatform messageTargetPlatform) {
		this.messageTargetPlatform = messageTargetPlatform;
	}

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
