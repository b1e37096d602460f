package com.selnotix.kmss.sys.admin;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.admin.dbchecker.TestHibernate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.OwnProgram;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The command-line main of the database check, run with the build's class path in a JVM of its own: a session factory
 * built beside the started program would replace the program's (KmssSessionFactoryBuilderImpl).
 */
@Category(OwnProgram.class)
public class TestHibernateMainTest {

	/** A session factory of every hibernate.xml counts the people (the administrator at least). */
	@Test
	public void countsThePeople() throws Exception {
		String printed = KmssServer.printed(() -> TestHibernate.main(new String[0]));
		assertTrue(printed, printed.matches("(?s).*TestHibernate [1-9][0-9]*(\\R.*)?"));
	}
}
