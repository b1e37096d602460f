/*
 * Runs one deferred send in its own transaction: it waits a second, looks up
 * kmImissiveRegQuService from Spring and calls addRegDetailListAndSend with the unit array and id
 * passed to the constructor, committing on success and rolling back on any exception.
 */
package com.selnotix.kmss.km.imissive.restservice;

import com.selnotix.kmss.km.imissive.service.IKmImissiveRegQuService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class KmImissiveSendToDecThread implements Runnable {

	private static Logger logger = LoggerFactory.getLogger(KmImissiveSendToDecThread.class);

	private JSONArray unitArr;

	private String reqQuId;

	public KmImissiveSendToDecThread(JSONArray unitArr, String reqQuId) {
		this.unitArr = unitArr;
		this.reqQuId = reqQuId;
	}

	@Override
	public void run() {
		// The transaction opens before the sleep, so the one-second wait happens inside it.
		TransactionStatus status = TransactionUtils.beginTransaction();
		try {
			Thread.sleep(1000);
			IKmImissiveRegQuService kmImissiveRegQuService = (IKmImissiveRegQuService) SpringBeanUtil
					.getBean("kmImissiveRegQuService");
			kmImissiveRegQuService.addRegDetailListAndSend(unitArr, reqQuId);
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// Failures, an interrupted sleep included, are logged and rolled back but not
			// rethrown.
			TransactionUtils.getTransactionManager().rollback(status);
		}
	}

}
