/*
 * Collects, for each person, the keys of the enabled synchronisation extensions whose provider
 * lists him and says he needs intake, then starts one thread per person and blocks on a latch
 * sized to that count. A key that is disabled or lists no persons is logged and skipped, and the
 * run goes on with the other extensions.
 */
package com.selnotix.kmss.km.imeeting.synchro;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingSynchroInService;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingSynchroProvider;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Takes in the meetings of every person that an enabled synchronisation extension names: one
 * IMeetingSynchroInThread a person, over all the keys of the systems that name him.
 */
public class MeetingSynchroInServiceImp implements IMeetingSynchroInService {

	@Override
	public void synchroAll(SysQuartzJobContext context) throws Exception {
		// LinkedHashMap keeps persons in first-seen order; e.g. key A naming p1 and p2 and key B
		// naming p2 gives p1 → [A], p2 → [A, B], so two threads start.
		Map<String, List<String>> appKeysOfPerson = new LinkedHashMap<String, List<String>>();
		for (IExtension ext : Plugin.getExtensions(SynchroPlugin.class.getPackage().getName(), "*", "synchro")) {
			String appKey = Plugin.getParamValueString(ext, "key");
			IMeetingSynchroProvider provider = SynchroPlugin.getPluginData(appKey).getProvider();
			if (provider == null || !provider.isSynchroEnable()) {
				context.logMessage(appKey + " 未启用会议接入");
				continue;
			}
			List<String> personIds = provider.getPersonIdsToSyncro();
			if (personIds == null) {
				context.logError(appKey + " 取不到要接入的人员");
				continue;
			}
			for (String personId : personIds) {
				if (!provider.isNeedSyncro(personId)) {
					continue;
				}
				if (!appKeysOfPerson.containsKey(personId)) {
					appKeysOfPerson.put(personId, new ArrayList<String>());
				}
				appKeysOfPerson.get(personId).add(appKey);
			}
		}
		context.logMessage("会议接入开始，人员数：" + appKeysOfPerson.size());
		// With no persons the latch starts at zero and await returns at once, so the run logs its
		// start and end with nothing in between.
		CountDownLatch latch = new CountDownLatch(appKeysOfPerson.size());
		for (Map.Entry<String, List<String>> entry : appKeysOfPerson.entrySet()) {
			IMeetingSynchroInThread thread = new IMeetingSynchroInThread(context, latch);
			thread.setPersonId(entry.getKey());
			thread.setAppKeys(entry.getValue());
			new Thread(thread, "imeeting-synchro-in-" + entry.getKey()).start();
		}
		latch.await();
		context.logMessage("会议接入结束");
	}
}
