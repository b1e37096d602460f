/*
 * Sends new-version notices when a producer document changes edition. For an
 * Event_SysEditionChange whose origin is both IProducerMain and SysDocBaseInfo, it lists the
 * customer records referencing that document. It loads each customer through its dictionary
 * service bean, and for valid customers that implement ISysNotifyModel it sends a to-do to the
 * customer's last modifier or, failing that, its creator. Control runs onApplicationEvent,
 * sendNotifies, getCustomerIdAndModelNamesByMain, then sendNotify per customer, with getProperty
 * reading optional bean properties by name.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.lservice.model.ICustomerMain;
import com.selnotix.kmss.kms.lservice.model.IProducerMain;
import com.selnotix.kmss.kms.lservice.service.IProducerCoreService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.edition.interfaces.Event_SysEditionChange;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class ProducerCoreServiceImp extends BaseServiceImp implements
		IProducerCoreService, ApplicationListener {

	/**
	 * Passed as the notification key on every new-version notice.
	 */
	private final String NOTIFY_KEY = "kms.lservice.notify.newversion";

	private static Logger logger = LoggerFactory
			.getLogger(ProducerCoreServiceImp.class);
	/**
	 * Injected through the setter and needed by sendNotify for both the context lookup and the
	 * send.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		if (event instanceof Event_SysEditionChange) {
			Event_SysEditionChange edition = (Event_SysEditionChange) event;
			// Only the event's origin model is checked, and it must be both a producer and a
			// SysDocBaseInfo before anything is sent.
			ISysEditionMainModel obj = edition.getOriginModel();
			if (!(obj instanceof IProducerMain)) {
				return;
			}
			if (!(obj instanceof SysDocBaseInfo)) {
				return;
			}
			// A failure for any single customer is logged here and ends the remaining notices for
			// this event without reaching the publisher.
			try {
				sendNotifies(obj);
			} catch (Exception e) {
				logger.error("服务新版本对调用消费者进行通知失败", e);
			}
		}
	}

	private void sendNotifies(Object obj) throws Exception {
		IProducerMain producerModel = (IProducerMain) obj;
		List<Object[]> producers = getCustomerIdAndModelNamesByMain(producerModel);
		if (producers.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("此文档未被任何引用过");
			}
			return;
		}
		for (Object[] producer : producers) {
			// 获取到客户端的主文档信息
			String fdId = producer[0].toString();
			String fdModelName = producer[1].toString();
			SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
			IBaseModel customerModel = service.findByPrimaryKey(fdId);
			// A null lookup result also fails this instanceof test and is skipped in the same way.
			if (!(customerModel instanceof ICustomerMain)) {
				if (logger.isDebugEnabled()) {
					logger.debug("引用者没有实现消费者接口，忽略");
				}
				continue;
			}
			ICustomerMain main = (ICustomerMain) customerModel;
			// Customers whose isValid() returns false get no notice.
			if (!main.isValid()) {
				continue;
			}
			sendNotify(producerModel, customerModel);
		}
	}

	private void sendNotify(IBaseModel producerModel, IBaseModel customerModel)
			throws Exception {
		if (!(customerModel instanceof ISysNotifyModel)) {
			if (logger.isDebugEnabled()) {
				logger.debug("引用者未实现通知机制接口");
			}
			return;
		}
		//引用者为当前文档的最后修改者，没有则为创建者
		Object taker = getProperty(customerModel, "docAlteror");
		if(taker == null){
			taker = getProperty(customerModel, "docCreator");
		}
		if (taker == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("引用者没有最后修改人或创建者");
			}
			return;
		}
		ISysNotifyModel notifyModel = (ISysNotifyModel) customerModel;
		String target = "kms-lservice:lserviceProducer.notify.newversion";
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext(target);
		notifyContext.setNotifyType("todo");
		List<SysOrgElement> takerIds = new ArrayList<SysOrgElement>();
		// The taker must be a SysOrgElement; any other type throws ClassCastException, which
		// onApplicationEvent catches.
		takerIds.add((SysOrgElement) taker);
		notifyContext.setNotifyTarget(takerIds);
		String url = ModelUtil.getModelUrl(notifyModel);
		notifyContext.setLink(url);
		notifyContext.setKey(NOTIFY_KEY);
		notifyContext.setParameter1("support_moretimes_send_todo");
		// Subjects are added only when non-null, so a missing subject leaves its key out of the
		// map rather than mapping it to an empty value.
		HashMap replaceMap = new HashMap();
		Object customerSubject = getProperty(customerModel, "docSubject");
		if (customerSubject != null) {
			replaceMap.put("customerSubject", customerSubject.toString());
		}
		Object producerSubject = getProperty(producerModel, "docSubject");
		if (producerSubject != null) {
			replaceMap.put("producerSubject", producerSubject.toString());
		}
		sysNotifyMainCoreService.send(notifyModel, notifyContext, replaceMap);
	}

	/**
	 * 根据服务已知信息查询下消费者表的所哟关联信息
	 * 
	 * @param main
	 * @return
	 * @throws Exception
	 */
	private List<Object[]> getCustomerIdAndModelNamesByMain(IProducerMain main)
			throws Exception {
		// The producer name picks both the service bean that runs the query and the table alias
		// used in it. For alias T, the query selects T.fdCustomerId and T.fdCustomerName where
		// T.fdMainId equals this document's id. The second column is later used as the customer's
		// model name.
		String producerName = main.getFdProducerName();
		SysDictModel dict = SysDataDict.getInstance().getModel(producerName);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
        HQLInfo hqlInfo = new HQLInfo();
        String tableName = ModelUtil.getModelTableName(producerName);
        hqlInfo.setSelectBlock(tableName + ".fdCustomerId," + tableName + ".fdCustomerName");
        hqlInfo.setWhereBlock(tableName + ".fdMainId=:fdMainId");
        hqlInfo.setParameter("fdMainId", main.getFdId());
		return service.findList(hqlInfo);
	}

	private Object getProperty(Object bean, String name)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		Object value = null;
		// An unreadable property gives null instead of an exception, while exceptions thrown by
		// the getter itself still propagate.
		if (PropertyUtils.isReadable(bean, name)) {
			value = PropertyUtils.getProperty(bean, name);
		}
		return value;
	}
}
