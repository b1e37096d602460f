/*
 * Integration test against a started server: it saves two companies and two adjustment drafts
 * linked to the first, then checks that findByFdCompany returns both for the first company and
 * none for the second.
 */
package com.selnotix.kmss.fssc.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustMain;
import com.selnotix.kmss.fssc.budget.service.IFsscBudgetAdjustMainService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The budget adjustments (drafts) of a company, kept and found again as the other modules find them. */
public class FsscBudgetJobsTest {

	@Test
	public void findsAdjustmentsOfCompanies() throws Exception {
		KmssServer.start();
		// The nanoTime suffix makes company names and document numbers unique per run, so rows
		// left by earlier runs do not collide with this one.
		String run = "ba" + System.nanoTime();
		IBaseService companies = (IBaseService) SpringBeanUtil.getBean("fsscBaseCompanyService");
		FsscBaseCompany one = new FsscBaseCompany(), two = new FsscBaseCompany();
		one.setFdName(run + "1");
		two.setFdName(run + "2");
		companies.add(one);
		companies.add(two);
		IFsscBudgetAdjustMainService adjustments = (IFsscBudgetAdjustMainService) SpringBeanUtil.getBean("fsscBudgetAdjustMainService");
		for (String number : new String[] { "a", "b" }) {
			FsscBudgetAdjustMain adjust = new FsscBudgetAdjustMain();
			adjust.setDocNumber(run + number);
			adjust.setFdCompany(one);
			adjust.setDocStatus("10");
			adjustments.add(adjust);
		}
		assertEquals(2, adjustments.findByFdCompany(one).size());
		assertTrue(adjustments.findByFdCompany(two).isEmpty());
	}
}
