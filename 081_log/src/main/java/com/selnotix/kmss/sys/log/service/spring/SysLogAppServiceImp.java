/*
 * Stores application log records. By default it goes straight through the base service. When
 * enableThread is set, it hands them to a SysLogAppSaveThread that is created and started once
 * Spring has injected the properties. With the thread on, add returns the record's fdId before the
 * row is written, and destroy signals the thread to write what is queued.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.dao.ISysLogAppDao;
import com.selnotix.kmss.sys.log.model.SysLogApp;
import com.selnotix.kmss.sys.log.service.ISysLogAppService;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class SysLogAppServiceImp extends BaseServiceImp implements
		ISysLogAppService, InitializingBean, DisposableBean {

	private boolean enableThread = false;

	private SysLogAppSaveThread logAppThread = null;

	@Override
	public void backup() throws Exception {
		((ISysLogAppDao) this.getBaseDao()).backup();
	}

	@Override
	public void deleteBack() throws Exception {
		((ISysLogAppDao) this.getBaseDao()).deleteBack();
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The id is read from the model object itself, because no save has taken place yet.
		if (enableThread) {
			logAppThread.add((SysLogApp) modelObj);
			return modelObj.getFdId();
		}
		return super.add(modelObj);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (enableThread) {
			logAppThread = new SysLogAppSaveThread(this.getBaseDao());
			logAppThread.start();
		}
	}

	@Override
	public void destroy() throws Exception {
		if (enableThread) {
			logAppThread.flush();
		}
	}

	public void setEnableThread(boolean enableThread) {
		this.enableThread = enableThread;
	}

}
