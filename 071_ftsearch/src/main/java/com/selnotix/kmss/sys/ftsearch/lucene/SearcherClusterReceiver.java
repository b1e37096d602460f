/*
 * Cluster receiver that releases the LuceneActions singleton's searcher when a
 * FullTextIndexClusterMessage arrives; messages of any other type are ignored.
 */
package com.selnotix.kmss.sys.ftsearch.lucene;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;

public class SearcherClusterReceiver extends DefaultMessageReceiver implements
		IMessageReceiver {
	public void receiveMessage( IMessage message) throws Exception {
		if(message instanceof FullTextIndexClusterMessage ){
			LuceneActions.getSingletonInstance().releaseSearcher();
		}
	}
}
