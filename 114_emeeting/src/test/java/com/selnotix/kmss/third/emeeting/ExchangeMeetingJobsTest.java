/*
 * Starts the program, then, while holding the settings lock for EcalendarConfig, writes calendar
 * settings one at a time and checks that ExchangeMeetingProvider reports synchronisation on or off
 * from them. It then adds two persons, each with a synchronising calendar binding, and checks that
 * each one gets a provider instance and needs synchronising. The second test captures standard
 * error while TestMain.main runs and looks for the failed GetItem request in it. It then expects
 * ExchangeMeetingProvider.main to throw the web services library's ServiceRequestException naming
 * GetFolder Calendar.
 */
package com.selnotix.kmss.third.emeeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.ecalendar.EcalendarConfig;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/**
 * The meeting provider of the Exchange server in the started program: synchronisation follows
 * the two settings, and each bound person gets a provider of their own (the EWS stand-in's
 * service, pointed at this machine).
 */
public class ExchangeMeetingJobsTest {

	@Test
	public void followsSettingsAndBindings() throws Exception {
		KmssServer.start();
		ExchangeMeetingProvider provider = new ExchangeMeetingProvider();
		// The connection from settingsLock stays open for every setting write and check below, and
		// try-with-resources closes it at the end of the block.
		try (java.sql.Connection lock = KmssServer.settingsLock(EcalendarConfig.class)) {
			setting("calendar.integrate.ecalendar.enabled", "true");
			setting("calendar.integrate.meeting.synchro", "true");
			// The integration switch is on, so the synchro setting alone decides the answer: true
			// first, then false.
			assertTrue(provider.isSynchroEnable());
			setting("calendar.integrate.meeting.synchro", "false");
			assertFalse(provider.isSynchroEnable());
			setting("calendar.integrate.ecalendar.webService.url", "http://127.0.0.1:9/EWS/Exchange.asmx");

			// The nanoTime suffix makes the names, login names and accounts different on each run,
			// so runs do not reuse each other's persons.
			String run = "em" + System.nanoTime();
			for (int i = 0; i < 2; i++) {
				SysOrgPerson person = new SysOrgPerson();
				person.setFdName(run + i);
				person.setFdLoginName(run + i);
				((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
				EcalendarBindData bind = new EcalendarBindData();
				bind.setFdOwner(person);
				bind.setFdAccount(run + i + "@127.0.0.1");
				bind.setFdPassword("p");
				bind.setFdEnableSynchro(true);
				((IBaseService) SpringBeanUtil.getBean("ecalendarBindDataService")).add(bind);
				// The provider is asked by the person's id only after both the person and its
				// binding have been added through their services.
				assertNotNull(provider.getNewInstance(person.getFdId()));
				assertTrue(provider.isNeedSyncro(person.getFdId()));
			}
		}
	}

	/** The two command-line mains: each asks its fixed server, which the EWS stand-in refuses, naming the server. */
	@Test
	public void mainsAskTheirServers() throws Exception {
		// System.err is swapped for a UTF-8 buffer only around TestMain.main, and the finally
		// block restores it, so a failing main does not leave the stream redirected.
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed, true, "UTF-8"));
		try {
			TestMain.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString("UTF-8").contains("The request failed: GetItem AAMkADc4NGM4"));
		try {
			ExchangeMeetingProvider.main();
			// This line is reached only if main returns normally, and that fails the test.
			assertTrue(false);
		} catch (microsoft.exchange.webservices.data.ServiceRequestException e) {
			assertTrue(e.getMessage().endsWith("GetFolder Calendar at https://partner.outlook.cn/EWS/Exchange.asmx"));
		}
	}

	/**
	 * Writes one key through a new EcalendarConfig and saves it at once, before the next assertion
	 * reads it through the provider.
	 */
	static void setting(String key, String value) throws Exception {
		EcalendarConfig config = new EcalendarConfig();
		config.getDataMap().put(key, value);
		config.save();
	}
}
