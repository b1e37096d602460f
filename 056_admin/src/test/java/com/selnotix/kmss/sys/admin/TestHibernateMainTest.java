package com.selnotix.kmss.sys.admin;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.admin.dbchecker.TestHibernate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The command-line main of the database check, run with the build's class path (a JVM of its own). */
public class TestHibernateMainTest {

	/** A session factory of every hibernate.xml counts the people (the administrator at least). */
	@Test
	public void countsThePeople() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestHibernate.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").matches("(?s).*TestHibernate [1-9][0-9]*\\R.*"));
	}
}
