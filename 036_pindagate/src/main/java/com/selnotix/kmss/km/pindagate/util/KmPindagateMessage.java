/*
 * Carries one survey document as a cluster message payload; it is serializable through IMessage,
 * and receivers read the survey back with getKmPindagateMain.
 */
package com.selnotix.kmss.km.pindagate.util;

import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 把缓存的调查文档发送给集群中其他机器的消息
 */
public class KmPindagateMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private KmPindagateMain kmPindagateMain;

	public KmPindagateMessage(KmPindagateMain kmPindagateMain) {
		this.kmPindagateMain = kmPindagateMain;
	}

	public KmPindagateMain getKmPindagateMain() {
		return kmPindagateMain;
	}
}
