/*
 * Callback invoked when a heartbeat round finds no reachable worker server.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.client;

public interface BalancerEventListener {

	void onAllworkerDown();
}
