/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 * Everything one send carries: targets, body, recipients and sender; posted as JSON.
 */
package me.ywork.sdk.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class YworkMessageParam {

	private final List<YworkMessageTarget> targets = new ArrayList<YworkMessageTarget>();
	private YworkMessage messageBody;
	private String msgId;
	private Set<String> userIds;
	private Boolean allUser;
	private Set<String> deptIds;
	private String senderId;
	private String senderName;
	private long sendtime;

	public List<YworkMessageTarget> getTargets() {
		return targets;
	}

	public void appendTarget(YworkMessageTarget target) {
		targets.add(target);
	}

	public YworkMessage getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(YworkMessage messageBody) {
		this.messageBody = messageBody;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Set<String> getUserIds() {
		return userIds;
	}

	public void setUserIds(Set<String> userIds) {
		this.userIds = userIds;
	}

	public Boolean getAllUser() {
		return allUser;
	}

	public void setAllUser(Boolean allUser) {
		this.allUser = allUser;
	}

	public Set<String> getDeptIds() {
		return deptIds;
	}

	public void setDeptIds(Set<String> deptIds) {
		this.deptIds = deptIds;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}
}
