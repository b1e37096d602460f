/*
 * Checks the Exchange calendar provider in two ways. Its main prints an emoji and then a line with
 * the emoji filtered out, and against the started program it lists, and reports as needing
 * synchronisation, only persons whose account has synchronisation switched on. Each run adds two
 * persons under nanoTime-based names, one with the switch on and one off, and an id with no
 * account is reported as not needing synchronisation. A second test checks that decrypting answers
 * the plain password both for an encrypted value and for one kept as typed.
 */
package com.selnotix.kmss.third.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;
import com.selnotix.kmss.third.ecalendar.utils.ExchangeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.junit.Test;

/**
 * The calendar provider of the Exchange server: its command line (emoji filtering), and which
 * persons it synchronises, from their accounts kept by the started program.
 */
public class EcalendarJobsTest {

	@Test
	public void filtersEmojiAndFindsAccounts() throws Exception {
		// printed captures what main writes, and \R splits its output on any kind of line break.
		String[] lines = KmssServer.printed(() -> EcalendarProvider.main(new String[0])).split("\\R");
		// The first line keeps the emoji's surrogate pair, while the second must hold no high
		// surrogate of it.
		assertTrue(lines[0].equals("\uD83D\uDE0A"));
		assertTrue(lines[1], lines[1].startsWith("123") && lines[1].contains("我说呢") && !lines[1].contains("\uD83D"));

		// The program is started here because the account checks need stored persons.
		KmssServer.start();
		IBaseService persons = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"),
				binds = (IBaseService) SpringBeanUtil.getBean("ecalendarBindDataService");
		String run = "ec" + System.nanoTime();
		SysOrgPerson[] people = new SysOrgPerson[2];
		for (int i = 0; i < 2; i++) {
			people[i] = new SysOrgPerson();
			people[i].setFdName(run + i);
			people[i].setFdLoginName(run + i);
			// Each person is stored before its account, whose owner refers to it.
			persons.add(people[i]);
			EcalendarBindData bind = new EcalendarBindData();
			bind.setFdOwner(people[i]);
			bind.setFdAccount(run + i + "@127.0.0.1");
			bind.setFdPassword("p");
			// Only the first person's account has synchronisation switched on.
			bind.setFdEnableSynchro(i == 0);
			binds.add(bind);
		}
		EcalendarProvider provider = new EcalendarProvider();
		List<String> synchronised = provider.getPersonIdsToSyncro();
		assertTrue(synchronised.contains(people[0].getFdId()) && !synchronised.contains(people[1].getFdId()));
		assertTrue(provider.isNeedSyncro(people[0].getFdId()));
		assertFalse(provider.isNeedSyncro(people[1].getFdId()));
		// A freshly generated id has no account at all.
		assertFalse(provider.isNeedSyncro(IDGenerator.generateID()));
	}

	/** A configured password is read back whether it was kept encrypted or as typed. */
	@Test
	public void readsEncryptedAndPlainPasswords() throws Exception {
		assertEquals("Yn123456789", ExchangeUtil.decrypt(ExchangeUtil.encrypt("Yn123456789")));
		// A password kept as typed comes through decrypt unchanged.
		assertEquals("Yn123456789", ExchangeUtil.decrypt("Yn123456789"));
	}
}
