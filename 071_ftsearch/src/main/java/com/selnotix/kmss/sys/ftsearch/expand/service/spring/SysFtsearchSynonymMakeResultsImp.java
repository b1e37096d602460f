/*
 * Cluster message receiver built on DefaultMessageReceiver; its receiveMessage override accepts an
 * IMessage and takes no action on it.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;

public class SysFtsearchSynonymMakeResultsImp extends DefaultMessageReceiver implements IMessageReceiver {

	public void receiveMessage(IMessage message) throws Exception {

	}

}
