package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNode;
import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNodeDataAccess;
import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/** The two command-line mains of the manual branch node, run with the build's class path. */
public class ManualBranchMainsTest {

	@Test
	public void mains() throws Exception {
		assertTrue(KmssServer.printed(() -> ManualBranchNode.main(new String[0])).matches("[0-9a-f]{32}"));
		// the branch the drafter decided for node N3
		assertEquals("futureFactId=N4", KmssServer.printed(() -> ManualBranchNodeDataAccess.main(new String[0])));
	}
}
