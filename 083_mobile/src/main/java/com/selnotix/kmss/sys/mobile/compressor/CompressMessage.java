/*
 * Spreads compression requests across the cluster. publishMessage sends a "compress" message whose
 * body is the task names joined by semicolons, and receiveMessage on each node splits the body
 * back and hands the names to CompressService. A request that arrives while a local compression is
 * still running is dropped, not queued.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.ui.util.ResourceCacheListener;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompressMessage implements IMessageReceiver, Serializable {

	private static final long serialVersionUID = 8037899126362783379L;
	
	protected IMessageQueue messageQueue = new UniqueMessageQueue();
	
	private static final Log logger = LogFactory.getLog(CompressMessage.class);

	public IMessageQueue getMessageQueue(){
		return messageQueue;
	}

	public void receiveMessage(IMessage message) throws Exception {
		if(!(message instanceof SimpleMessage)){
			return;
		}
		SimpleMessage msg = (SimpleMessage)message;
		if("compress".equals(msg.getType())){
			// Checked against the futures of the last partial run; when no futures are tracked it
			// is true.
			if(CompressService.isDone()){
				CompressService.compress(msg.getBody().split(";"));
			}
		}
		
	}
	
	public static void publishMessage(String[] names){
		try {
			SimpleMessage message = new SimpleMessage("compress", StringUtil.join(names, ";"));
			MessageCenter.getInstance().sendToAll(message);
			ResourceCacheListener.updateResourceCache();
		} catch (Exception e) {
			logger.error("同步压缩脚本集群消息失败:" + e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
}
