package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNode;
import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNodeDataAccess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The two command-line mains of the manual branch node, run with the build's class path. */
public class ManualBranchMainsTest {

	@Test
	public void mains() throws Exception {
		assertTrue(run(() -> ManualBranchNode.main(new String[0])).trim().matches("[0-9a-f]{32}"));
		// the branch the drafter decided for node N3
		assertEquals("futureFactId=N4", run(() -> ManualBranchNodeDataAccess.main(new String[0])).trim());
	}

	static String run(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}
