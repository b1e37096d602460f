/*
 * Empty cluster message type; receiving one makes SearcherClusterReceiver release the shared
 * Lucene searcher.
 */
package com.selnotix.kmss.sys.ftsearch.lucene;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public class FullTextIndexClusterMessage implements IMessage {
	
}
