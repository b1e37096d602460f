package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.lservice.constant.IServiceConst;
import com.selnotix.kmss.kms.lservice.events.IPublisher;
import com.selnotix.kmss.kms.lservice.forms.ICustomerForm;
import com.selnotix.kmss.kms.lservice.forms.IProducerForm;
import com.selnotix.kmss.kms.lservice.model.ICustomer;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.kms.lservice.model.Producer;
import com.selnotix.kmss.kms.lservice.service.ICustomerUrlService;
import com.selnotix.kmss.kms.lservice.service.IProducerInfoExtendService;
import com.selnotix.kmss.kms.lservice.service.IProducerService;
import com.selnotix.kmss.kms.lservice.service.ITrainService;
import com.selnotix.kmss.kms.lservice.service.ITransferService;
import com.selnotix.kmss.kms.lservice.util.CustomerUrlPuginUtil;
import com.selnotix.kmss.kms.lservice.util.CustomerUtil;
import com.selnotix.kmss.kms.lservice.util.ProducerUtil;
import com.selnotix.kmss.kms.lservice.util.PublisherUtil;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class TransferServiceImp extends BaseServiceImp
		implements ITransferService, ApplicationListener, IServiceConst {
	
	private static Logger logger = LoggerFactory
			.getLogger(TransferServiceImp.class);

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
	}

	@Override
	public String getTrainUrl(ICustomer model, String type,HttpServletRequest request) {
		String modelName = model.getFdModelName();
		String modelId = model.getFdModelId();
		if (StringUtil.isNull(modelName) || StringUtil.isNull(modelId)) {
			return null;
		}
		String url = null;
		// modelName must have a dictionary entry here; otherwise the chained getServiceBean call
		// fails before any fallback is tried.
		String serviceBeanName = SysDataDict.getInstance().getModel(modelName)
				.getServiceBean();
		Object obj = SpringBeanUtil.getBean(serviceBeanName);
		if (obj instanceof ITrainService) {
			ITrainService getUrlService = (ITrainService) obj;
			url = getUrlService.url(model,request);
		}
		if (StringUtil.isNull(url)) {
			url = this.url(model, type);
		}
		return url;
	}

	@Override
	public String url(ICustomer model, String type) {
		String modelName = model.getFdModelName();
		String modelId = model.getFdModelId();
		if (StringUtil.isNull(modelName) || StringUtil.isNull(modelId)) {
			return null;
		}
		String url = SysDataDict.getInstance().getModel(modelName).getUrl();
		url = StringUtil.replace(url, "${fdId}", modelId);
		String method = "\\?method=";
		// The pattern matches the literal "?method=" plus everything up to the next '&' or the
		// end, so only the value is swapped and later parameters survive. A method parameter that
		// follows '&' instead of '?' is left unchanged.
		Pattern p = Pattern.compile(method + "[^&]*");
		Matcher m = p.matcher(url);
		// 将?method=后的值替换为type
		if (m.find()) {
			url = m.replaceFirst(method + type);
		}
		return url;
	}

	@Override
	public String status(ICustomer model) throws Exception {
		String modelName = model.getFdModelName();

		if (StringUtil.isNull(modelName)) {
			return "done";
		}
		/*
		 * 如果配置了只产生一次知识 返回done
		 */
		if (ProducerUtil.isOnce(modelName)) {
			return "done";
		}
		// This cast sits outside the try, so a bean that is not an IProducerService makes the
		// method throw instead of returning "done".
		IProducerService service = (IProducerService) SpringBeanUtil
				.getBean(SysDataDict.getInstance().getModel(modelName).getServiceBean());
		try {
			if (service instanceof ITrainService) {
				ITrainService getUserService = (ITrainService) service;
				String status = getUserService.judgeCate(model);
				if(StringUtil.isNotNull(status)) {
					return "todo";
				}
			}
			// Inside the try, any failure here, including a missing producer or a failed cast, is
			// logged and reported as "done".
			Producer producer = (Producer) service.findByPrimaryKey(model.getFdModelId());
			String mainName = producer.getFdMainName();
			String mainId = producer.getFdMainId();
			IBaseModel main = ((IBaseService) SpringBeanUtil
					.getBean(SysDataDict.getInstance().getModel(mainName).getServiceBean()))
							.findByPrimaryKey(mainId, null, true);
			// 主文档已被删除时此处抛出异常
			main.getFdId();
		} catch (Exception e) {
			logger.error("服务相关内容被删除",e);
			return "done";
		}

		// Reached only after the producer and its main document both loaded.
		return service.status(model);
	}

	@Override
	public void publishTodoEvent(Class<? extends IProducer> claz,
			IBaseModel model, JSONObject others) throws Exception {
		if(ProducerUtil.isOnce(claz.getName())){
			return;
		}
		List<IPublisher> publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishTodo(claz, model, others);
		}
	}
	
	@Override
	public void publishTodoEvent(Class<? extends IProducer> claz, IBaseModel model)
			throws Exception {
		// The short overloads forward null as the extra JSON payload.
		this.publishTodoEvent(claz, model, null);
	}


	@Override
	public void publishDoingEvent(Class<? extends IProducer> claz,
			IBaseModel model, JSONObject others) throws Exception {
		if(ProducerUtil.isOnce(claz.getName())){
			return;
		}
		List<IPublisher> publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishDoing(claz, model, others);
		}
	}
	
	@Override
	public void publishDoingEvent(Class<? extends IProducer> claz,
			IBaseModel model) throws Exception {
		this.publishDoingEvent(claz, model, null);
	}

	@Override
	public void publishAlmostDoneEvent(Class<? extends IProducer> claz,
			IBaseModel model, JSONObject others) throws Exception {
		if(ProducerUtil.isOnce(claz.getName())){
			return;
		}
		List<IPublisher>  publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishAlmostDone(claz, model, others);
		}
	}
	
	@Override
	public void publishAlmostDoneEvent(Class<? extends IProducer> claz,
			IBaseModel model) throws Exception {
		this.publishAlmostDoneEvent(claz, model, null);
	}


	@Override
	public void publishDoneEvent(Class<? extends IProducer> claz,
			IBaseModel model, JSONObject others) throws Exception {
		if(ProducerUtil.isOnce(claz.getName())){
			return;
		}
		List<IPublisher>  publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishDone(claz, model, others);
		}
	}
	
	@Override
	public void publishUpdateProcessEvent(Class<? extends IProducer> claz, IBaseModel model, JSONObject others)
			throws Exception {
		if (ProducerUtil.isOnce(claz.getName())) {
			return;
		}
		List<IPublisher> publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishUpdateProcess(claz, model, others);
		}
	}
	
	@Override
	public void publishDoneEvent(Class<? extends IProducer> claz,
			IBaseModel model) throws Exception {
		this.publishDoneEvent(claz, model, null);
	}
	
	@Override
	public void publishNewEditionEvent(Class<? extends IProducer> claz,
			IBaseModel model) throws Exception {
		if(ProducerUtil.isOnce(claz.getName())){
			return;
		}
		List<IPublisher>  publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishNewEdition(claz, model, null);
		}
	}
	
	@Override
	public void publishPassEvent(Class<? extends IProducer> claz,
			IBaseModel model , JSONObject others) throws Exception {
		List<IPublisher>  publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishPass(claz, model, others);
		}
	}
	
	@Override
	public void publishFinishEvent(IBaseModel model , JSONObject others,String fdId) throws Exception {
		List<IPublisher>  publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishFinish(model, others,fdId);
		}
	}
	
	public void publishDeleteEvent(IBaseModel model , JSONObject others,String fdDelId,String fdDelModelName) throws Exception {
		List<IPublisher> publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishDeleteEvent(others, fdDelId,fdDelModelName);
		}
	}
	
	@Override
	public void publishDeleteEvent(JSONObject others,String fdDelId,String fdDelModelName)
			throws Exception {
		List<IPublisher> publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishDeleteEvent(others, fdDelId, fdDelModelName);
		}
	}

	@Override
	public String cloneProducerForm(IExtendForm mainForm, ICustomerForm form,
			RequestContext requestContext) throws Exception {
		String producerName = form.getFdModelName();
		String producerId = form.getFdModelId();

		SysDictModel dict = SysDataDict.getInstance().getModel(producerName);
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		IProducer producer = (IProducer) service.findByPrimaryKey(producerId);
		// newInstance needs an accessible no-argument constructor on the form class; otherwise a
		// reflective exception propagates to the caller.
		IProducerForm producerForm = (IProducerForm) producer.getFormClass()
				.newInstance();
		producerForm.setFdCustomerId(mainForm.getFdId());
		producerForm.setFdCustomerName(mainForm.getModelClass().getName());
		producerForm = (IProducerForm) service.cloneModelToForm(producerForm,
				producer, requestContext);
		return producerForm.getFdId();
	}

	// Marks query parameters written by setParameter so resolveUrl can pick them out of a later
	// request.
	private static final String prefix = "p.";

	@Override
	public String setParameter(String url, String key, String value) {
		// Stores the value under the key with the "p." prefix; for example key "mode" becomes the
		// query parameter "p.mode".
		return StringUtil.setQueryParameter(url, prefix + key, value);
	}

	@Override
	public String resolveUrl(HttpServletRequest request, String url) {

		Enumeration enume = request.getParameterNames();
		while (enume.hasMoreElements()) {
			String name = (String) enume.nextElement();
			if (name == null || !name.startsWith(prefix)) {
				continue;
			}
			url = StringUtil.setQueryParameter(url, "_"
					+ name.trim().substring(prefix.length()),
					request.getParameter(name));
		}
		return url;
	}

	@Override
	public JSONObject props(ICustomer model, String propstr) throws Exception {
		if (StringUtil.isNull(propstr)) {
			return null;
		}
		String[] props = propstr.split(";");
		// String.split drops trailing empty strings, so an input such as ";" gives an empty array
		// and null is returned.
		if (props.length == 0) {
			return null;
		}
		String producerName = model.getFdModelName();
		String producerId = model.getFdModelId();
		IProducerService service = (IProducerService) SpringBeanUtil
				.getBean(SysDataDict.getInstance().getModel(producerName).getServiceBean());
		// The producer lookup sits outside the try, so its failures propagate; only errors loading
		// the main document or reading properties are logged, and the object filled so far is
		// returned.
		Producer producer = (Producer) service.findByPrimaryKey(producerId);
		String mainName = producer.getFdMainName();
		String mainId = producer.getFdMainId();
		JSONObject json = new JSONObject();
		try {
			IBaseModel main = ((IBaseService) SpringBeanUtil
					.getBean(SysDataDict.getInstance().getModel(mainName).getServiceBean()))
							.findByPrimaryKey(mainId, null, true);
			for (String prop : props) {
				if (PropertyUtils.isReadable(main, prop)) {
					Object obj = PropertyUtils.getProperty(main, prop);
					if (obj instanceof Date) {
						obj = DateUtil.convertDateToString((Date) obj, null);
					}
					json.put(prop, obj);
				}
			}
		} catch (Exception e) {
			logger.error("获取服务对象具体字段信息出现错误：",e);
		}
		return json;
	}

	private String getSubject(IBaseModel model, SysDictModel dict)
			throws Exception {
		String subject = "";
		try {
			subject = (String) PropertyUtils.getProperty(model, "docSubject");
		} catch (Exception e) {
			try {
				subject = (String) PropertyUtils.getProperty(model, "fdName");
			} catch (Exception e1) {
				try {
					String displayProperty = dict.getDisplayProperty();
					if (StringUtil.isNotNull(displayProperty))
						subject = ModelUtil.getModelPropertyString(model,
								displayProperty, ";", null);
				} catch (Exception e2) {
				}
			}
		}
		return subject;
	}

	@Override
	public Page findRefs(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		String modelName = request.getParameter("fdModelName");
		String fdId = request.getParameter("fdId");
		IProducerService producerService = (IProducerService) SpringBeanUtil
				.getBean(SysDataDict.getInstance().getModel(modelName).getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		// For the courseware producer, a native query collects the ids of courseware rows that
		// either are fdId or have fdId as their origin document, so references to derived copies
		// are included too.
		if("com.selnotix.kmss.kms.learn.producer.courseware.model.KmsLearnCoursewareProducer".equals(modelName)) {
			String sql = "select fd_id from kms_learn_courseware klc where fd_id "
					+ " =:fdId or doc_origin_docid =:fdId ";
			List<String> coursewareIds = producerService.getBaseDao().getHibernateSession().createNativeQuery(sql).setParameter("fdId", fdId)
					.list();
			// setWhereBlock replaces any where clause the caller put on hqlInfo; only the module
			// filter below is appended to it.
			hqlInfo.setWhereBlock(tableName +".fdMainId in :coursewareIds");
			hqlInfo.setParameter("coursewareIds", coursewareIds);
		}else {
			hqlInfo.setWhereBlock(tableName +".fdMainId=:fdMainId");
			hqlInfo.setParameter("fdMainId", fdId);
		}
		
		String module = request.getParameter("q.module");
		if (StringUtil.isNotNull(module)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ",
					tableName +".fdCustomerName=:fdCustomerName"));
			hqlInfo.setParameter("fdCustomerName", module);
		}
		Page p = producerService.findPage(hqlInfo);
		List<IProducer> producers = p.getList();
		JSONObject details = new JSONObject();
		for (IProducer producer : producers) {
			JSONObject detail = new JSONObject();
			SysDictModel dict = SysDataDict.getInstance()
					.getModel(producer.getFdCustomerName());
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(dict.getServiceBean());
			// Each producer's customer document is loaded separately, so the page size bounds the
			// number of lookups.
			IBaseModel model = service.findByPrimaryKey(producer.getFdCustomerId());
			String url = ModelUtil.getModelUrl(model);
			String subject = getSubject(model, dict);
			detail.element("subject", subject);
			detail.element("url", url);
			detail.element("module", ResourceUtil.getString(dict.getMessageKey()));
			details.element(producer.getFdId(), detail);
		}
		request.setAttribute("refss", details);

		return p;

	}

	@Override
	public JSONArray refsModules(String modelName) throws Exception {
		List<Map<String, String>> customers = CustomerUtil
				.getCustomersByProducerName(modelName);
		JSONArray array = new JSONArray();
		for (Map<String, String> customer : customers) {
			JSONObject json = new JSONObject();
			String customerName = customer.get("customerName");
			SysDictModel dict = SysDataDict.getInstance()
					.getModel(customerName);
			json.element("text", ResourceUtil.getString(dict.getMessageKey()));
			json.element("value", customerName);
			array.add(json);
		}
		return array;
	}

	// Injected by setter and needed before refsQuartz, getRedersPageCount or findReaders run; it
	// supplies the config store, the Hibernate session and paging.
	private ISysAppConfigService sysAppConfigService;
	
	public void setSysAppConfigService(
			ISysAppConfigService sysAppConfigService) {
		this.sysAppConfigService = sysAppConfigService;
	}
	
	// Together with FD_FIELD, this names the config entry that holds the end time of the last
	// refsQuartz run.
	private static final String FD_KEY = "com.selnotix.kmss.kms.lservice.service.spring.TransferServiceImp";
	private static final String FD_FIELD = "refsQuartz";
	@Override
	public void refsQuartz(SysQuartzJobContext context) throws Exception {
		Map<?, ?> configMap = sysAppConfigService.findByKey(FD_KEY);
		Object value = configMap.get(FD_FIELD);
		Date startDate = null;
		// The end marker is computed before scanning but saved only after every model is
		// processed. A run that throws leaves the previous marker, so the next run rescans from
		// there.
		Date endDate = DateUtil.getDateQueue();
		if(value != null) {
			startDate = DateUtil.convertStringToDate(value.toString(), DateUtil.PATTERN_DATETIME);
		}
		List<Map<String, String>> producers = ProducerUtil.getProducers();
		for (Map<String, String> producer : producers) {
			String modelName = producer.get("modelName");
			SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(dict.getServiceBean());
			HQLInfo hqlInfo = new HQLInfo();
			if(startDate != null) {
				hqlInfo.setWhereBlock(ModelUtil.getModelTableName(modelName) + ".docCreateTime >= :docCreateTime");
				hqlInfo.setParameter("docCreateTime", startDate);
			}
			List<IProducer> models = service.findList(hqlInfo);
			for (IProducer model : models) {
				String mainName = model.getFdCustomerName();
				String mainId = model.getFdCustomerId();
				SysDictModel dictModel = SysDataDict.getInstance().getModel(mainName);
				if(dictModel!=null){
				Boolean isExist = service.getBaseDao().isExist(mainName, mainId);
				if (!isExist) {
					context.logMessage(
							"冗余服务关系清除" + "\n" + "fdId:" + model.getFdId() + "\n" + "fdCustomerId:"
									+ model.getFdCustomerId() + "\n" + "fdCustomerName:"
									+ model.getFdCustomerName() + "\n" + "fdMainId:" + model.getFdMainId() + "\n"
									+ "fdMainName:" + model.getFdMainName());
					service.delete(model);
				}
			}
		}
		}
		Map<String,String> valueMap = new HashMap<>();
		String endDateStr = DateUtil.convertDateToString(endDate, DateUtil.PATTERN_DATETIME);
		valueMap.put(FD_FIELD, endDateStr);
		sysAppConfigService.add(FD_KEY, valueMap);
	}
	
	private int getRedersPageCount(String modelName, String mainId) throws Exception {
		// Counts distinct (model id, model name, reader id) rows for the main id. It maps the
		// dictionary properties fdModelId, fdModelName and fdReaderId to their column names and
		// groups a native query on the model's table. Example: rows (A,M,u1), (A,M,u1), (B,M,u1)
		// give a count of 2.
		SysDictModel mdict = SysDataDict.getInstance().getModel(modelName);
		List<SysDictCommonProperty> props = mdict.getPropertyList();
		String modelIdc = null;
		String modelNamec= null;
		String readerIdc = null;
		for (SysDictCommonProperty p : props) {
			if ("fdModelId".equals(p.getName())) {
				modelIdc = p.getColumn();
			} else if ("fdModelName".equals(p.getName())) {
				modelNamec = p.getColumn();
			} else if ("fdReaderId".equals(p.getName())) {
				readerIdc = p.getColumn();
			}
		}
		String selectBlock = modelIdc + "," + modelNamec + "," + readerIdc;
		String tbName = mdict.getTable();
		String countSQL = "select count(*) from (select " + selectBlock + " from " + tbName
				+ "  where fd_main_id=:fdMainId" + " group by "
				+ selectBlock + ") aa";
		System.out.println(countSQL);
		// The native query runs on the app-config service's session; the table name comes from the
		// dictionary, so any model's table can be counted this way.
		Integer count = ((Number) sysAppConfigService.getBaseDao().getHibernateSession().createNativeQuery(countSQL).setString("fdMainId", mainId)
				.uniqueResult()).intValue();
		return count;
	}
	

	@Override
	public Page findReaders(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		hqlInfo.setGetCount(false);
		String fdId = request.getParameter("fdId");
		String modelName = request.getParameter("fdModelName");
		String tableName = ModelUtil.getModelTableName(modelName);
		
		int count = getRedersPageCount(modelName, fdId);
		Page p = null;
		if(count <= 0){
			p = Page.getEmptyPage();
		}else{
			hqlInfo.setSelectBlock(
					tableName + ".fdModelId," + tableName + ".fdModelName,"
							+ tableName + ".fdReaderId");
			hqlInfo.setModelName(modelName);
			// The GROUP BY goes inside the where block and uses the same three fields as the
			// native count, so the total and the paged rows agree.
			hqlInfo.setWhereBlock(
					tableName + ".fdProducerMain.fdId=:fdMainId group by "
							+ tableName + ".fdModelId," + tableName
							+ ".fdReaderId," + tableName + ".fdModelName");
			hqlInfo.setParameter("fdMainId", fdId);
			hqlInfo.setPagingType("simple");
			p = sysAppConfigService.findPage(hqlInfo);
		}
		p.setTotalrows(count);
		// Row arrays follow the select block order: index 0 is the model id, 1 the model name, 2
		// the reader id.
		List<Object[]> readers = p.getList();
		JSONArray details = new JSONArray();
		for (Object[] reader : readers) {
			JSONObject detail = new JSONObject();
			SysDictModel dict = SysDataDict.getInstance()
					.getModel(reader[1].toString());
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(dict.getServiceBean());
			IBaseModel model = service.findByPrimaryKey(reader[0].toString());
			String subject = getSubject(model, dict);
			detail.element("subject", subject);
			detail.element("url", ModelUtil.getModelUrl(model));
			detail.element("module",
					ResourceUtil.getString(dict.getMessageKey()));
			detail.element("readerId", reader[2].toString());
			details.add(detail);
		}
		request.setAttribute("readerss", details);
		return p;
	}

	@Override
	public JSONObject getResult(ICustomer model) throws Exception {
		String modelName = model.getFdModelName();

		JSONObject rej = new JSONObject();
		if (StringUtil.isNull(modelName)) {
			rej.put("startTime", DateUtil.convertDateToString(new Date(), null));
			rej.put("endTime", DateUtil.convertDateToString(new Date(), null));
			rej.put("status", "done");
			return rej;
		}
		/*
		 * 如果配置了只产生一次知识 返回done
		 */
		if (ProducerUtil.isOnce(modelName)) {
			rej.put("startTime", DateUtil.convertDateToString(new Date(), null));
			rej.put("endTime", DateUtil.convertDateToString(new Date(), null));
			rej.put("status", "done");
			return rej;
		}
		IProducerInfoExtendService infoService = (IProducerInfoExtendService) SpringBeanUtil
				.getBean(SysDataDict.getInstance().getModel(modelName).getServiceBean());
		try {
			if (infoService instanceof ITrainService) {
				ITrainService getUserService = (ITrainService) infoService;
				String status = getUserService.judgeCate(model);
				if(StringUtil.isNotNull(status)) {
					rej.put("startTime", DateUtil.convertDateToString(new Date(), null));
					rej.put("endTime", null);
					rej.put("status", "todo");
					return rej;
				}
			}
		} catch (Exception e) {
			logger.error("服务相关内容被删除",e);
			rej.put("status", "done");
			return rej;
		}
		
		return infoService.result(model);

	}

	@Override
	public void publishMedalEvent(IBaseModel model , JSONObject others,String fdId) throws Exception {
		List<IPublisher>  publishers = PublisherUtil.getPublishers();
		for (IPublisher publisher : publishers) {
			publisher.publishMedal(model, others, fdId);
		}
	}
	
	@Override
	public String customerUrl(String producerModelName, String producerModelId,
			String customerModelName, String customerModelId,String type) throws Exception {
		List<Map<String, Object>> list = CustomerUrlPuginUtil.getCustomers();
		if(!ArrayUtil.isEmpty(list)) {
			for(Map<String, Object> map : list) {
				if(producerModelName.equals(map.get("producerName")) && customerModelName.equals(map.get("customerName"))) {
					ICustomerUrlService customerUrlService = (ICustomerUrlService) map.get("serviceName");
					return customerUrlService.url(producerModelName, producerModelId, customerModelName, customerModelId,type);
				}
			}
		}
		return null;
	}

	@Override
	public boolean validateRefs(String fdModelName, String[] ids) throws Exception {
		boolean flag = false;
		for (int i = 0; i < ids.length; i++) {
			int size = validateRefsByFdMainId(fdModelName,ids[i]);
			if (size > 0) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	// Returns the number of producer records in the first page for the main id, which validateRefs
	// only compares with zero.
	private int validateRefsByFdMainId(String modelName ,String fdId) throws Exception {
		IProducerService producerService = (IProducerService) SpringBeanUtil
				.getBean(SysDataDict.getInstance().getModel(modelName).getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(tableName +".fdMainId=:fdMainId");
		hqlInfo.setParameter("fdMainId", fdId);
		Page p = producerService.findPage(hqlInfo);
		List<IProducer> producers = p.getList();
		return producers.size();
	}

}
