/*
 * Saves and queries a process's read logs through an injected AccessManager, using named
 * statements keyed by process id. It also deletes those logs when a before-delete event arrives
 * for the process. setAccessManager must run before any other method is used.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessReadLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessReadLogService;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class LbpmProcessReadLogServiceImp implements
		ILbpmProcessReadLogService {

	/**
	 * This is the only persistence route for the class. Every method dereferences it, so it must
	 * be injected first.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@Override
	public void addReadLog(LbpmProcessReadLog log) {
		this.accessManager.save(log);
	}

	@Override
	public void deleteByProcessId(String processId) {
		// Runs the named statement that removes every read log of the given process, as a single
		// bulk call.
		this.accessManager.execute(
				"LbpmProcessReadLog.deleteByProcessId",
				new Object[] { processId });

	}

	@Override
	public List<LbpmProcessReadLog> findByProcessId(String processId) {
		return this.accessManager.find(
				"LbpmProcessReadLog.findByProcessId",
				new Object[] { processId });
	}

	/**
	 * Acts only when the event is an Event_BeforeProcessDelete whose source is an LbpmProcess, so
	 * read logs are cleared before their process goes. Any other event is ignored.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null)
			return;

		Object obj = event.getSource();
		if (!(obj instanceof LbpmProcess))
			return;

		if (event instanceof Event_BeforeProcessDelete) {
			LbpmProcess process = (LbpmProcess) obj;
			this.deleteByProcessId(process.getFdId());
		}
	}
}
