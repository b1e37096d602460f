/*
 * Handles a dispatcher switch message when it arrives on a node. A reply is passed to the switcher
 * running on this node. A switch request makes the local DispatcherCenterImp start or stop its
 * dispatchers, and then a reply goes back to the sender with the same step and id.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;

public class DispatcherSwitchMessageReceiver extends DefaultMessageReceiver {
	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// Any other IMessage type routed here fails this cast with a ClassCastException.
		DispatcherSwitchMessage msg = (DispatcherSwitchMessage) message;
		if (msg.isReply()) {
			handleReply(msg);
		} else {
			handleSwitch(msg);
		}
	}

	/**
	 * 处理回复消息
	 */
	private void handleReply(DispatcherSwitchMessage msg) {
		// If no switch is running here, for example a late reply after startSwitch has finished,
		// the reply is dropped.
		DispatcherSwitcher switcher = DispatcherSwitcher.getRunningSwitcher();
		if (switcher != null) {
			switcher.responseReply(msg);
		}
	}

	/**
	 * 处理切换消息
	 */
	private void handleSwitch(DispatcherSwitchMessage msg) throws Exception {
		DispatcherCenterImp dispatcherCenter = (DispatcherCenterImp) DispatcherCenter
				.getInstance();
		// 2：启动本地调度器，1：停止非本地调度器
		if (msg.getStep() == 2) {
			dispatcherCenter.switchToStart();
		} else if (msg.getStep() == 1) {
			dispatcherCenter.switchToStop();
		}
		// The reply is sent even when the step is neither 1 nor 2, so the sender can still match
		// it by step and id.
		DispatcherSwitchMessage replyMsg = new DispatcherSwitchMessage(
				msg.getStep(), true,
				SysClusterParameter.getInstance().getLocalServer().getFdKey(),
				msg.getId());
		MessageCenter.getInstance().sendToServer(replyMsg, msg.getSrcServer());
	}


}
