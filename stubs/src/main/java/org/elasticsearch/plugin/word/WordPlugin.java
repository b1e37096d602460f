/*
 * Stand-in for the search server's Elasticsearch word plug-in (not on Maven Central), built on the
 * real Elasticsearch 0.19.8 types: loaded from es-plugin.properties on the class path, it registers
 * the dictionary action "cluster/nodes/word" on each node and on each transport client.
 */
package org.elasticsearch.plugin.word;

import org.elasticsearch.action.ActionModule;
import org.elasticsearch.action.word.nodes.TransportWordNodesAction;
import org.elasticsearch.action.word.nodes.WordNodesAction;
import org.elasticsearch.common.inject.Module;
import org.elasticsearch.plugins.AbstractPlugin;

public class WordPlugin extends AbstractPlugin {

	@Override
	public String name() {
		return "word";
	}

	@Override
	public String description() {
		return "the users' own words of the word-splitting dictionary";
	}

	@Override
	public void processModule(Module module) {
		if (module instanceof ActionModule) {
			((ActionModule) module).registerAction(WordNodesAction.INSTANCE, TransportWordNodesAction.class);
		}
	}
}
