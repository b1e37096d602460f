/*
 * Abstract base service for producer documents, built on ExtendDataServiceImp. cloneModelToForm
 * copies the readable, non-null properties of an existing model into a new instance of the same
 * model class. It attaches the customer data from the form, saves the copy and writes the new id
 * back into the form. deleteProducer looks up producers by customer name and id and deletes each
 * one through delete. Both delete and a main-id change in update first call deleteProducer on the
 * "authorize" bean, and only then let the superclass persist. Several methods are empty hooks that
 * subclasses may override.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.lservice.auth.Authorize;
import com.selnotix.kmss.kms.lservice.forms.IProducerForm;
import com.selnotix.kmss.kms.lservice.model.ICustomer;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.kms.lservice.model.Producer;
import com.selnotix.kmss.kms.lservice.service.IProducerService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProducerService  extends ExtendDataServiceImp
		implements IProducerService {

	/**
	 * The logger is keyed to the runtime class, so log lines from a subclass carry the subclass
	 * name.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Each concrete producer service works out the status string for the given customer.
	 */
	public abstract String status(ICustomer customer) throws Exception;

	public IExtendForm cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// The copy is created from the model's own class name and cast to Producer, so a model
		// that is not a Producer fails here with a ClassCastException.
		Producer dest = (Producer) ClassUtils
				.forName(ModelUtil.getModelClassName(model)).newInstance();
		PropertyDescriptor[] proerties = PropertyUtils
				.getPropertyDescriptors(model);
		for (int i = 0; i < proerties.length; i++) {
			String name = proerties[i].getName();
			// fdId and docCreateTime are skipped so that the copy receives its own id from add and
			// the fresh timestamp set below.
			if ("fdId".equals(name) || "docCreateTime".equals(name)) {
				continue;
			}
			try {
				// A property that cannot be read on the source or written on the copy is skipped,
				// as is one whose check throws. This keeps one odd property from aborting the
				// whole copy.
				if (!(PropertyUtils.isReadable(model, name) && PropertyUtils.isWriteable(dest, name))) {
					continue;
				}
			} catch (Exception e) {
				continue;
			}
			Object obj = PropertyUtils.getProperty(model, name);
			// Null values are not copied, so the copy keeps its default for those properties.
			if (obj != null) {
				BeanUtils.copyProperty(dest, name, obj);
			}
		}
		dest.setDocCreateTime(new Date());
		IProducerForm producerForm = (IProducerForm) form;
		// The customer id is always taken from the form, even when it is empty. The customer name
		// and main id below replace the copied values only when StringUtil.isNotNull accepts them.
		dest.setFdCustomerId(producerForm.getFdCustomerId());
		//没有传递id和名称，就不进行覆盖（这里应该不会出现没用id而有名称的情况，较少判断）
		if(StringUtil.isNotNull(producerForm.getFdCustomerName())) {
			dest.setFdCustomerName(producerForm.getFdCustomerName());
		}
		if(StringUtil.isNotNull(producerForm.getFdMainId())) {
			dest.setFdMainId(producerForm.getFdMainId());
		}
		// add persists the copy and returns its id, which is stored on the form so the caller can
		// see the new record.
		producerForm.setFdId(this.add(dest));
		return producerForm;
	}

	/**
	 * 获取生产者文档
	 * @param customerName
	 * @param customerId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<IProducer> getProducersByCustomer(String customerName, String customerId)
			throws Exception {
		// Both conditions are qualified with the model's table alias and must both match. For
		// example, a customer name "A" and id "1" find only producers saved with exactly that
		// pair.
		HQLInfo hqlInfo = new HQLInfo();
		String producerName = getModelName();
		String tableName = ModelUtil.getModelTableName(producerName);
		hqlInfo.setWhereBlock(tableName + ".fdCustomerName=:fdCustomerName and "
				+ tableName + ".fdCustomerId=:fdCustomerId");
		hqlInfo.setParameter("fdCustomerName", customerName);
		hqlInfo.setParameter("fdCustomerId", customerId);
		return findList(hqlInfo);
	}

	/**
	 * 删除客户对应的生产者文档
	 * @param customerName
	 * @param customerId
	 * @throws Exception
	 */
	@Override
	public void deleteProducer(String customerName, String customerId) throws Exception {
		// Each record goes through this class's delete, so the authorize cleanup runs once per
		// producer before it is removed.
		List<IProducer> producers = getProducersByCustomer(customerName,customerId);
		for (IProducer producer : producers) {
			delete(producer);
		}
	}


    /**
     * 更新生产者对应的文档场所数据
     *
     * @throws Exception
     */
    @Override
    public void update(IExtendForm form, RequestContext requestContext)
            throws Exception {
        // The stored record is loaded before super.update so that its saved main id can be
        // compared with the one submitted on the form.
        IProducer producer = (IProducer) findByPrimaryKey(form.getFdId());
        IProducerForm producerForm = (IProducerForm) form;
        // 已同步过，文档场所有所变更时进行同步
        if (!producer.getFdMainId().equals(producerForm.getFdMainId())) {
            Authorize authorize = (Authorize) SpringBeanUtil
                    .getBean("authorize");
            authorize.deleteProducer(producer);
        }
        // The superclass saves the form only after any authorize cleanup above has finished.
        super.update(form, requestContext);
    }

	/**
	 * The authorize data for the producer is removed before the record itself is deleted.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		((Authorize) SpringBeanUtil.getBean("authorize"))
				.deleteProducer((IProducer) modelObj);
		super.delete(modelObj);
	}

	/**
	 * Throws NoRecordException when fdId matches no producer. Otherwise the source is converted
	 * into a form of its own form class. The form then gets the target customer id and a fresh id
	 * from IDGenerator, so the copy does not share the source id. Subclasses can adjust it in
	 * addCopyOtherInit before it is added, and the result of add is returned.
	 */
	@Override
	public String addCopyInit(String fdId, String customerId, String fromModel, RequestContext requestContext) throws Exception {
		IProducer producer = (IProducer)this.findByPrimaryKey(fdId);
		if(producer == null) {
			throw new NoRecordException();
		}
		IProducerForm produceForm = (IProducerForm)producer.getFormClass().newInstance();
		this.convertModelToForm(produceForm, producer, requestContext);
		produceForm.setFdCustomerId(customerId);
		produceForm.setFdId(IDGenerator.generateID());
		addCopyOtherInit(produceForm);
		return this.add(produceForm, requestContext);
	}

	/**
	 * 复制时增加其他初始化
	 * @param produceForm	文档表单
	 * @throws Exception
	 */
	protected <T extends IProducerForm> void addCopyOtherInit(T produceForm) throws Exception {

	}

	/**
	 * In this base class the method does nothing, so no to-do notices are sent unless a subclass
	 * overrides it.
	 */
	@Override
	public void sendQuizJudgeTodo(String notifyPrefix, String fdCustomerId, String fdCustomerModelName,
			List<String> produceIds, String type, String prefixMsg) throws Exception {
	}

	/**
	 * The base version accepts every copy request without checking anything.
	 */
	@Override
	public void validatorCopyInfo(String fdId, String customerId, String formModel, RequestContext requestContext)
			throws Exception {
		//需要重写
	}

	/**
	 * 列举出对应所有的考试的Id
	 * @param listProducerId
	 * @return
	 * @throws Exception
	 */
	public List<String> listExamProducerId(List<String> listProducerId) throws Exception{
            // The base class returns null rather than an empty list.
            return null;
	}
}
