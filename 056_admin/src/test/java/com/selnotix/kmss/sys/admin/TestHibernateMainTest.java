package com.selnotix.kmss.sys.admin;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.admin.dbchecker.TestHibernate;
import com.selnotix.kmss.test.KmssServer;


import org.junit.Test;

/** The command-line main of the database check, run with the build's class path (a JVM of its own). */
public class TestHibernateMainTest {

	/** A session factory of every hibernate.xml counts the people (the administrator at least). */
	@Test
	public void countsThePeople() throws Exception {
		String printed = KmssServer.printed(() -> TestHibernate.main(new String[0]));
		assertTrue(printed, printed.matches("(?s).*TestHibernate [1-9][0-9]*(\\R.*)?"));
	}
}
