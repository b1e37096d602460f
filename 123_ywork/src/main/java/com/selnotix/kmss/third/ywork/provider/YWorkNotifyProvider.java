package com.selnotix.kmss.third.ywork.provider;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.pda.model.PdaRowsPerPageConfig;
import com.selnotix.kmss.third.pda.service.spring.PdaModuleSelectDialog;
import com.selnotix.kmss.third.ywork.constant.YWorkConstant;
import com.selnotix.kmss.third.ywork.model.YWorkNotifyMessageDto;
import com.selnotix.kmss.third.ywork.model.YworkMainConfig;
import com.selnotix.kmss.third.ywork.model.YworkNotifyConfig;
import com.selnotix.kmss.third.ywork.model.YworkNotifyMessage;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkNotifyConfigService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkSystemService;
import com.selnotix.kmss.third.ywork.util.YWorkConfigUtil;
import com.selnotix.kmss.third.ywork.util.YworkMessageBuilderUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.ywork.sdk.message.YworkMessageParam;
import me.ywork.sdk.message.YworkMessageTarget;
import me.ywork.sdk.message.YworkMessageType;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;

public class YWorkNotifyProvider extends YWorkCommonNotifyProviderExtend implements IEventMulticasterAware{
	private static final Log logger = LogFactory.getLog(YWorkNotifyProvider.class);
	/**
	 * Reflected getter for the creator of a SysNotifyTodo, resolved once in the static block; it
	 * stays null when no declared field named docCreator exists, and add then leaves the sender
	 * name and id unset.
	 */
	private static Method methodName = null;
	
	private IEventMulticaster multicaster;
	
	static {
		// Only fields declared directly on SysNotifyTodo are scanned, but getMethod also finds
		// inherited public getters; a lookup failure throws RuntimeException and so aborts
		// initialization of this class.
		SysNotifyTodo sysNT = new SysNotifyTodo();
		Field[] fieldArray = sysNT.getClass().getDeclaredFields();
		for(int n = 0, length= fieldArray.length; n< length; n++){
			String fieldName = fieldArray[n].getName();
			if(!fieldName.equals("docCreator"))
			continue;
			// Turns "docCreator" into "DocCreator", so the method looked up is getDocCreator.
			fieldName = fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);
			try {
				methodName = sysNT.getClass().getMethod("get"+fieldName);
			} catch (Exception e) {
				throw new RuntimeException("获取方法名发生异常,"+e.getMessage());
			} 
			break;
		}
	}
	
	/**
	 * 待办通知消息
	 *@param todo 待办对象
	 *@param context 上下文
	 */
	public void add(SysNotifyTodo todo, NotifyContext context) throws Exception{
		// Holds at most one reason why nothing was sent, logged once at the end; it stays empty
		// when the app is closed or when the event is attached.
		String tipMessage="";
		String fdLink  = todo.getFdLink();
		IYworkSsoService yworkSsoService =(IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
		
		String platType= yworkSsoService.getPlatformNum4CurrentOperationSystem();//获取操作系统
		boolean logIsOpen = yworkSsoService.checkLogFlag();
		if(logIsOpen){
			logger.info("通知类型 type ="+todo.getFdType()+",fdLink="+fdLink);
		}
		IYworkSystemService yworkSystemService = (IYworkSystemService)SpringBeanUtil.getBean("yworkSystemService");
		// When this returns false the whole method does nothing further and logs no tip message.
		boolean isOpen = yworkSystemService.initConfigAndCheckAppOpenState("200",platType);
		if(logIsOpen){
			logger.info("悦工作开启状态  isOpen="+isOpen);
		}
		
		if(isOpen) {
			//是否需要推送
			boolean needSend = false;
			//是否加锁通知
			boolean isAddLockFlag = checkNotifyIsAddLock(fdLink);
		
			boolean isSendLockedNotify = false;
			boolean isSendNotLockedNotify = true;
			int notifyType = 0;
			// A locked link forces type 3 and is decided solely by the locked switch; the per-type
			// switches, module-path list and filter config are not consulted on this path.
			if(isAddLockFlag) {
				notifyType = 3; //加锁
				isSendLockedNotify = checkLockeNotifyIsNeedSend();
				needSend = isSendLockedNotify;
				if(logIsOpen){
					logger.info("当前为加锁通知,是否推送isSendLockedNotify="+isSendLockedNotify);
				}
				
			}else {
				IYworkNotifyConfigService yworkNotifyConfigService = (IYworkNotifyConfigService)SpringBeanUtil.getBean("yworkNotifyConfigService");
				String platformType= yworkSsoService.getPlatformNum4CurrentOperationSystem();

				List<YworkNotifyConfig> list = yworkNotifyConfigService.findYworkNotfiyConfigConfigCondition(platformType);
				Boolean doIsAvai=false;
				Boolean doingIsAvai=false;
				YworkNotifyConfig yworkNotifyConfig = null;
				// Only the first config row is used; with no row both switches stay false, so
				// configFlag stays false and the null yworkNotifyConfig is never handed to
				// checkModulePathIsInConfig.
				if(list!=null&&list.size()>0) {
					yworkNotifyConfig=list.get(0);
					doIsAvai = yworkNotifyConfig.getFdDoIsAvai();
					doingIsAvai = yworkNotifyConfig.getFdDoingIsAvai();
				}
				boolean configFlag = false;
				notifyType = todo.getFdType();
				// Example: fdType 1 is sent only when the first switch is on and fdType 2 only
				// when the second is; any other type leaves configFlag false and needSend false.
				if(doIsAvai && notifyType==1) {
					configFlag = true;
				}else if(doingIsAvai && notifyType==2) {
					configFlag = true;
				}
				if(logIsOpen){
					logger.info("当前为非加锁通知,通知推送的配置,代办doIsAvai="+doIsAvai+",待阅doingIsAvai="+doingIsAvai+",configFlag="+configFlag);
				}
				if(configFlag) {
					// The module path is the first two path segments of the link, for example
					// "km/review" for "/km/review/view.do".
					String modulePaht = getModulePath(fdLink);
					Boolean isInModulePath  = checkModulePathIsInConfig(modulePaht,yworkNotifyConfig);
					if(!isInModulePath) {
						//模块地址不在禁止推送的配置中
						needSend = true;
					}else {
						needSend= false;
						if(logIsOpen){
							logger.info("当前为非加锁通知,模块(" + modulePaht + ")所在的通知,已被禁止推送");
						}
					}
				}
				if(needSend) {
					needSend = checkNotifyNeedSendByFilterConfig(todo);
					logger.info("当前为非加锁通知,自定义过滤结果needSend="+needSend);
				}
			}
			
			if(needSend) { //判断是否需要推送
				//1、获取AccessToken
				YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
				
				// The token is only checked for presence here; it is not passed on to the message.
				if(yworkToken!=null) {
					//消息内容封装
					YWorkNotifyMessageDto yworkNotifyMessageDto = new YWorkNotifyMessageDto();
					NotifyContextImp ctx = (NotifyContextImp) context;
					// Presence is checked on getNotifyTarget, but the login names are read from
					// getNotifyPersons, each element cast to SysOrgPerson.
					List notifyTargetList = ctx.getNotifyTarget();
			        List<String> userIdList = new ArrayList<String>();//存储登录名
					if(notifyTargetList!=null&&notifyTargetList.size()>0) {
						Iterator<?> it = ctx.getNotifyPersons().iterator();
						while (it.hasNext()) {
							 SysOrgPerson sysOrgPerson = (SysOrgPerson) it.next();
							 userIdList.add(sysOrgPerson.getFdLoginName());
					    }
					}
					// The DTO copies every value needed later, because the callback runs after
					// commit and reads only the event source.
					yworkNotifyMessageDto.setFdId(todo.getFdId());
					yworkNotifyMessageDto.setFdSubject(todo.getFdSubject());
					yworkNotifyMessageDto.setType(notifyType);//1代表待办 2代表待阅 3代表加锁通知
					yworkNotifyMessageDto.setPersons(userIdList);
					yworkNotifyMessageDto.setUrl(todo.getFdLink());
					yworkNotifyMessageDto.setModuleClassName(todo.getFdModelName());
					Long createDate = todo.getFdCreateTime() != null ? todo.getFdCreateTime().getTime() : null;
					if( createDate == null){
						createDate = System.currentTimeMillis();
					}
					yworkNotifyMessageDto.setCreateDate(createDate);
					if(methodName!=null) {
						// Invokes getDocCreator reflectively; the result must be a SysOrgPerson or
						// the cast throws.
						SysOrgPerson sysoOrgPerson = (SysOrgPerson) methodName.invoke(todo);
						if(sysoOrgPerson!=null) {
							yworkNotifyMessageDto.setSendUser(sysoOrgPerson.getFdName());//发送人名称
							yworkNotifyMessageDto.setSenderId(sysoOrgPerson.getFdId());//发送人id
						}
					}
					
					//事务提交后异步推送
					multicaster.attatchEvent(new EventOfTransactionCommit(yworkNotifyMessageDto), new IEventAsyncCallBack(){
						// Runs after the transaction commits, with the DTO as the event source;
						// the two guards below log and return for a null or foreign source.
						@Override
						public void execute(ApplicationEvent event) throws Throwable {
							Object obj = event.getSource();
							 if(obj==null) {
								 logger.info("YWorkNotifyProvider.add 事件源对象为NULL");
								 return ;
							 }
							 if(!(obj instanceof YWorkNotifyMessageDto)) {
								 logger.info("YWorkNotifyProvider.add 事件类型不是微信消息推送类型");
								 return ;
							 }
							 YWorkNotifyMessageDto yworkMessDto = (YWorkNotifyMessageDto) obj;
							 List<String> presonIdList = yworkMessDto.getPersons();

							 String messageId = yworkMessDto.getFdId();
							 String messageSubject = yworkMessDto.getFdSubject();
							 
							 //2、组装消息，并分批推送
							 YworkNotifyMessage yworkMessage = new YworkNotifyMessage();
							 // One message object is reused for every batch; only its person list
							 // is replaced before each post.
							 yworkMessage.setFdId(messageId);
							 yworkMessage.setFdSubject(messageSubject);
							 yworkMessage.setSendUser(yworkMessDto.getSendUser());
							 yworkMessage.setCreateDate(yworkMessDto.getCreateDate());	
							 yworkMessage.setUrl(yworkMessDto.getUrl());
							 yworkMessage.setQyLicenseId(YWorkConstant.SYSLICENSE);
							 yworkMessage.setSendUserId(yworkMessDto.getSenderId());
							 yworkMessage.setType(yworkMessDto.getType());
							 yworkMessage.setModuleClassName(yworkMessDto.getModuleClassName());
						
							 // Batch trace: 450 recipients post two batches of 200 inside the loop
							 // and the remaining 50 after it. A new list is created after each
							 // post so the list already handed over is not extended.
							 List<String> idList = new ArrayList<String>();
							 for(String personId:presonIdList) {
								 idList.add(personId);
								 if(idList.size()>0 && idList.size()%200==0) {
									 yworkMessage.setPersonIdList(idList);
									 excutePostMessage4NewVersion(yworkMessage);
									 idList = new ArrayList<String>();
								 }
							 }
							 // With an empty recipient list no post is made at all, so every call
							 // from here carries a non-empty list and allUser stays false.
							 if(idList.size()>0) {
								 yworkMessage.setPersonIdList(idList);
								 excutePostMessage4NewVersion(yworkMessage);
							 }
						
						}
					});
				}else {
					tipMessage = "YWorkNotifyProvider.add token为NULL,悦工作服务还未进行授权或未服务开关未打开";
				}
			}else {
				tipMessage = "YWorkNotifyProvider.add 通知无需推送,过滤结果isSendNotLockedNotify=" + isSendNotLockedNotify + ",isSendLockedNotify=" + isSendLockedNotify;
			}
		}
		
		if(StringUtils.isNotEmpty(tipMessage)){//对不需通知的记录进行统一日志提示
			logger.info(tipMessage);
		}
	}
	
	/**
	 * 执行消息推送
	 * @param yworkMessage
	 */
	private void excutePostMessage4NewVersion(YworkNotifyMessage yworkMessage) throws Exception{
		// An empty or null person list sets allUser to true, which marks the message for all users
		// instead of listing receiverIds.
		boolean allUser = false;//是否发送所有人
		String picUrl = "";//文章、图片的url默认不填写，目前暂时不设置
		String description = "";//摘要默认不填写
		String modulePath = "";
		String msgType = YworkMessageType.ImageText.name();
		String subject = yworkMessage.getFdSubject();
		String viewUrl = yworkMessage.getUrl();
		String modelId = yworkMessage.getFdId();
		String creatorName = yworkMessage.getSendUser();
		String senderId = yworkMessage.getSendUserId();
		String notifyType = String.valueOf(yworkMessage.getType());
		
		String moduleClassName = yworkMessage.getModuleClassName();
		SysDictModel model = SysDataDict.getInstance().getModel(moduleClassName);
		String moduleName = ResourceUtil.getString(model.getMessageKey());
		
		List personList = yworkMessage.getPersonIdList();
		Map<String,Object> paraMap = new HashMap<String,Object>();
		Map<String,Object> messageBody = new HashMap<String,Object>();
		if(personList!=null && personList.size()>0) {
			// A set is used so that duplicate login names in a batch are sent only once.
			Set<Object> userSet = new HashSet<Object>();
			for(Object loginName:personList) {
				userSet.add(loginName);
			}
			paraMap.put("receiverIds", userSet);
		}else {
			allUser = true;
		}
		if(StringUtils.isEmpty(subject)) {
			subject ="";
		}
		
		//设置消息内容,默认为图文消息
		if(msgType.equals(YworkMessageType.Text.name())) {
			messageBody.put("messageType", msgType);
			messageBody.put("params", "");
			messageBody.put("text", subject);
			messageBody.put("notifyType", notifyType);
		} else if(msgType.equals(YworkMessageType.Image.name())) {
			messageBody.put("messageType", msgType);
			messageBody.put("params", "");
			messageBody.put("url", picUrl);
			messageBody.put("notifyType", notifyType);
		} else if(msgType.equals(YworkMessageType.ImageText.name())) {
			if(StringUtils.isNotEmpty(viewUrl)) {
				logger.info("viewUrl="+viewUrl);
				if(viewUrl.startsWith("https://")||viewUrl.startsWith("http://")) {
					URL url = new URL(viewUrl);
					String path = url.getPath();
					viewUrl = path;
				}
				 if(viewUrl.startsWith("/")){
					 viewUrl = viewUrl.substring(1, viewUrl.length());
				 }
				 String[] part = viewUrl.split("/");
				 // A link with fewer than two segments leaves modulePath as the empty string.
				 if(part.length>=2) {
					 modulePath = part[0]+"/"+part[1];
				 }
				 logger.info("modulePath="+modulePath);
			}
			List<Map<String,Object>> articlesList = new ArrayList();
			Map<String,Object> articleMap = new HashMap<String,Object>();
			articleMap.put("title", subject);
			articleMap.put("picUrl", picUrl);
			articleMap.put("description", description);
			// The article parameter carries the trimmed link, without its leading slash and, for
			// absolute URLs, without scheme, host and query.
			articleMap.put("articleParm", viewUrl);
			articlesList.add(articleMap);
			
			messageBody.put("messageType", msgType);
			messageBody.put("params", "");
			messageBody.put("notifyType", notifyType);
			messageBody.put("yworkArticles", articlesList);
		}
		paraMap.put("messageBody", messageBody);
		paraMap.put("msgId", modelId);//传递主题ID,来查询该主题下的数据
		paraMap.put("senderName", creatorName);
		paraMap.put("senderId", senderId);
		paraMap.put("allUser", allUser);
		paraMap.put("platType", YworkMessageTarget.MessageTargetPlatform.QyWechat.name());//固定为企业微信
		paraMap.put("modulePath", modulePath);//模块路径
		paraMap.put("moduleName", moduleName);
		
		//构建消息信息
		YworkMessageParam yworkMessageParam = YworkMessageBuilderUtil.builderMessage(paraMap);
		
		IYworkSsoService yworkSsoService =(IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
		boolean logIsOpen = yworkSsoService.checkLogFlag();
		if(logIsOpen){
	        logger.info("通知推送前    yworkMessageParam="+JSONObject.fromObject(yworkMessageParam));
		}
		
		// A null result from the builder is only logged and the message is dropped; no exception
		// is raised.
		if(yworkMessageParam!=null) {
			JSONObject jsonPostData = JSONObject.fromObject(yworkMessageParam);
			if(logIsOpen){
				logger.info("通知推送  data="+jsonPostData);
			}
			
			YWorkNotifyWrapper yworkNotifyWrapper = new YWorkNotifyWrapper();
			yworkNotifyWrapper.executePostMessage2PlatformNewVerson(msgType, yworkMessageParam);
		}else {
			logger.info("消息格式不正确,无法推送");
		}
	}
	
	/**
	 * 执行推送消息
	 * @param yworkMessage
	 */
	private void executePostMessage(YworkNotifyMessage yworkMessage) throws Exception{
		// Builds the post URL from the ApiDomain value plus the ywork_notifyUrl template,
		// replacing TOKEN and VERSION, and posts the serialized message on a new thread so the
		// caller does not wait. Every failure is only logged, and a later check overwrites an
		// earlier error message.
		JSONObject jsonPostData = JSONObject.fromObject(yworkMessage);
		IYworkSsoService yworkSsoService =(IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
		boolean isOpenFlag= yworkSsoService.checkLogFlag();
		String apiDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");//获取post的域名地址
		String errorMessage ="";
		if(StringUtils.isNotEmpty(apiDomain)) {
			//1、获取AccessToken
			YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
			if(yworkToken!=null) {
				String accseToken = yworkToken.getFdAccessToken();
				String url = apiDomain+YWorkConfigUtil.getPropertiesValue("ywork_notifyUrl");
				url =url.replace("TOKEN", accseToken).replace(("VERSION"), YWorkConfigUtil.getPropertiesValue("ywork_version"));
				
				if(StringUtils.isNotEmpty(url)&&(jsonPostData!=null)) {
					//2、组装PostUrl，并调用待办
					 YWorkNotifyPostDataRunner lbDataRunner = new YWorkNotifyPostDataRunner(url,isOpenFlag,jsonPostData);
					 Thread myThread = new Thread(lbDataRunner);
					 myThread.start();
				}else {
					if(StringUtils.isEmpty(url)) {
						errorMessage = "YWorkNotifyProvider.executePostMessage URL地址为NULL";
					}
					if(jsonPostData==null) {
						errorMessage = "YWorkNotifyProvider.executePostMessage post的数据为NULL";
					}
				}
			}else {
				errorMessage = "YWorkNotifyProvider.executePostMessage token为NULL";
			}
		}else {
			errorMessage = "YWorkNotifyProvider.executePostMessage post的目标域名为NULL";
		}
		
		if(StringUtils.isNotEmpty(errorMessage)) {
			logger.info(errorMessage);
		}
	}

	/***
	 * 是否需要推送加锁通知
	 * @return
	 */
	private boolean checkLockeNotifyIsNeedSend() throws Exception{
		// Returns false when no config row exists for the current platform; otherwise returns the
		// first row's locked-notification switch.
		boolean isSend = false;
		IYworkNotifyConfigService yworkNotifyConfigService = (IYworkNotifyConfigService)SpringBeanUtil.getBean("yworkNotifyConfigService");
		IYworkSsoService yworkSsoService =(IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
		String platformType= yworkSsoService.getPlatformNum4CurrentOperationSystem();
		
		List<YworkNotifyConfig> list = yworkNotifyConfigService.findYworkNotfiyConfigConfigCondition(platformType);
		YworkNotifyConfig yworkNotifyConfig = null;
		if(list!=null&&list.size()>0) {
			yworkNotifyConfig = list.get(0);
			boolean locakedIsAvai = yworkNotifyConfig.getFdLockedIsAvai();
			if(locakedIsAvai) {
				isSend = true;
			}else {
				isSend = false;
			}
		}
		return isSend;
	}
	
	/***
	 * 判断通知链接是否加移动端授权
	 * @return true 加锁 ,false 解锁
	 */
	private boolean checkNotifyIsAddLock(String fdLink) throws Exception{
		// A link counts as displayable, and therefore unlocked, when it contains a configured
		// extend URL or, for links starting with "/", when all modules are allowed or it contains
		// an enabled module prefix. Example: allowModules "/km/review/ ; /km/doc/" with a link
		// "/km/review/main.do" is displayable, so this returns false.
		boolean isAddLockFlag = false;
		PdaModuleSelectDialog pdaModuleSelectDialog = (PdaModuleSelectDialog)SpringBeanUtil.getBean("pdaModuleSelectDialog");
		String allowModules = pdaModuleSelectDialog.getAllowModules();
		Boolean allowAllModuleFlag =pdaModuleSelectDialog.isAllowAllModuleFlag();
		List<String>  enabledModuleList = new ArrayList<String>();
		if(!allowAllModuleFlag && StringUtil.isNotNull(allowModules)){
			// Splits on commas or semicolons and trims the whitespace around each separator, so
			// "a, b;c" gives ["a", "b", "c"].
			String[] enabledModuleArray = allowModules.split("\\s*[,;]\\s*");
			if(enabledModuleArray!=null) {
				enabledModuleList = Arrays.asList(enabledModuleArray);
			}
		}
		
		boolean isDisplay = false;
		// Extend URLs are matched as case-insensitive substrings anywhere in the link, so they
		// also match absolute links.
		String[] extendArr = new PdaRowsPerPageConfig().getFdExtendsUrl();
		if(StringUtil.isNotNull(fdLink) && extendArr!=null){
			for(int i = 0; i<extendArr.length; i++){
				if(StringUtil.isNotNull(extendArr[i]) && fdLink.toLowerCase().indexOf(extendArr[i].toLowerCase())>-1){
					isDisplay = true;
					break;
				}
			}
		}
			
		//第二步：判断待办、待阅等正常待办的链接是否需要显示
		if(!isDisplay && StringUtil.isNotNull(fdLink) && allowAllModuleFlag && fdLink.startsWith("/")){
			isDisplay = true;
		}
		if(!isDisplay && StringUtil.isNotNull(fdLink) && !enabledModuleList.isEmpty() && fdLink.startsWith("/")){
			Iterator<String> ite = enabledModuleList.iterator();
			while(ite.hasNext()){
				String urlPrefix = ite.next();
				if(allowAllModuleFlag || (StringUtil.isNotNull(urlPrefix) && fdLink.toLowerCase().indexOf(urlPrefix.toLowerCase())>-1)){
					isDisplay = true;
					break;
				}
			}
		}
		// The result is the inverse of displayability: true means the notification is locked.
		if(isDisplay){
			isAddLockFlag=false;
		}else{
			isAddLockFlag=true;
		}
		return isAddLockFlag;
	}
	
	
	/***
	 * 非加锁通知 判断是否需要过滤
	 * @return
	 */
	private boolean checkNotifyNeedSendByFilterConfig(SysNotifyTodo todo) throws Exception{
		// Defaults to sending; the filters below can only switch this off.
		boolean needSendFlag = true;
		YworkMainConfig config= new YworkMainConfig();
		String notifyFilterUrl = config.getYwork_notify_filterUrl();
		String notifyFilterType = config.getYwork_notify_filterType();
		//加载配置文件中的配置
		String propUrl = YWorkConfigUtil.getPropertiesValue("ywork_notify_filterUrl");
		String propType = YWorkConfigUtil.getPropertiesValue("ywork_notify_filterType");
		boolean needSave = false;
		// Empty filter values in the main config are filled from the properties file and saved
		// back, so later calls read them from the saved config.
		if(StringUtils.isEmpty(notifyFilterUrl)&&StringUtil.isNotNull(propUrl)){
			notifyFilterUrl=propUrl;
			config.setYwork_notify_filterUrl(propUrl);
			needSave = true;
		}
		if(StringUtils.isEmpty(notifyFilterType)&&StringUtil.isNotNull(propType)){
			notifyFilterType=propType;
			config.setYwork_notify_filterType(propType);
			needSave = true;
		}
		if(needSave){
			config.save();
		}
		
		
		String fdLink = todo.getFdLink();
		if(StringUtils.isNotEmpty(fdLink)){
			if(StringUtils.isNotEmpty(notifyFilterUrl)){
				// URL filter entries are semicolon-separated and case-sensitive prefixes:
				// "/km/review/;/sys/" blocks "/km/review/a.jsp" but not "/KM/review/a.jsp".
				String[] urlArray = notifyFilterUrl.split(";");
				for(String configUrl:urlArray){
					if(fdLink.startsWith(configUrl)) {
						needSendFlag = false;
						break; //需要过滤
					}
				}
			}
			
			if(needSendFlag){ //url未过滤,则继续进行Type过滤
				if(StringUtils.isNotEmpty(notifyFilterType)){
					String[] typeArray = notifyFilterType.split(";");
					int todoType = todo.getFdType();
					for(String configType:typeArray){
						// Each type entry is parsed as an integer; a non-numeric entry throws
						// NumberFormatException, which propagates out of add.
						if(todoType == Integer.parseInt(configType)) {
							needSendFlag=false;
							break;//需要过滤
						}
					}
				}
			}
		}
		
		IYworkSsoService yworkSsoService =(IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
		boolean logIsOpen = yworkSsoService.checkLogFlag();
		if(logIsOpen){
			logger.info("当前配置的过滤URL信息     filterUrl="+notifyFilterUrl);
			logger.info("当前配置的过滤TYPE信息  filterType="+notifyFilterType);
			logger.info("当前通知的URL  url="+fdLink);
		}
		return needSendFlag;
		
	}
	
	/**
	 * 判断模块路径是否在禁止推送的配置中
	 * @param modulePath
	 * @return
	 */
	private boolean checkModulePathIsInConfig(String modulePath,YworkNotifyConfig yworkNotifyConfig) {
		// Entries are semicolon-separated and matched whole and case-insensitively; a null
		// modulePath matches no entry, so it is never blocked.
		String modulePaths = yworkNotifyConfig.getFdModulePath();
		boolean flag = false;
		if(StringUtils.isNotEmpty(modulePaths)) {
			String[] modulePathArray = modulePaths.split(";");
			for(String path:modulePathArray){
				if(path.equalsIgnoreCase(modulePath)) {
					flag = true;
					break;//需要过滤
				}
			}	
		}
		return flag;
	}
	/**
	 * 封装模块地址
	 * @return
	 */
	private String getModulePath(String viewUrl) throws Exception{
		// Returns null for an empty link or for a link with fewer than two segments; an absolute
		// link that cannot be parsed throws MalformedURLException.
		String modulePath=null;
		if(StringUtils.isNotEmpty(viewUrl)) {
			if(viewUrl.startsWith("https://")||viewUrl.startsWith("http://")) {
				URL url = new URL(viewUrl);
				String path = url.getPath();
				viewUrl = path;
			}
			 if(viewUrl.startsWith("/")){
				 viewUrl = viewUrl.substring(1, viewUrl.length());
			 }
			 String[] part = viewUrl.split("/");
			 if(part.length>=2) {
				 modulePath = part[0]+"/"+part[1];
			 }
		}
		return modulePath;
	}

	/**
	 * add dereferences this multicaster when it attaches the after-commit event, so it must be set
	 * before add sends anything.
	 */
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
		
	}
}
