/*
 * Sends a workflow document out as an image-and-text message when a robot node runs, provided the
 * application store service is switched on for the current platform. The execute method works out
 * the receivers from the document's readers, picks a title, picture and description, and reduces
 * the view URL to a module path. It then fills a parameter map that YworkMessageBuilderUtil turns
 * into a message, which YWorkNotifyWrapper posts. The platform check comes from the system
 * service, and the picture link comes from the document service through getPicOSSUrl.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.support.AbstractRobotNodeServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.provider.YWorkNotifyWrapper;
import com.selnotix.kmss.third.ywork.service.IYworkDocService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkSystemService;
import com.selnotix.kmss.third.ywork.util.YworkMessageBuilderUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.ywork.sdk.message.YworkMessageParam;
import me.ywork.sdk.message.YworkMessageTarget;
import me.ywork.sdk.message.YworkMessageType;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 机器人自定义类
 */
public class YworkSysWfRobotNodeCallJavaServiceServiceImp extends AbstractRobotNodeServiceImp {
	
	//【日志】
	private static final Log logger = LogFactory.getLog(
			YworkSysWfRobotNodeCallJavaServiceServiceImp.class);
	
	
	/**
	 * Runs when the robot node fires and either posts one message or ends without sending. If the
	 * reader list is empty and readers may not be changed, it returns early without an error.
	 */
	@Override
	public void execute(TaskExecutionContext context)
			throws Exception {
		// Stays empty on the success path; each failure branch below puts its text here.
		String errorMessage = "" ;
		
		IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
        //【第一步：判断是否开通应用】  当前平台，是electron 还是 个移动端
        String platType = yworkSsoService.getPlatformNum4CurrentOperationSystem(); 
        IYworkSystemService yworkSystemService =(IYworkSystemService)SpringBeanUtil.getBean("yworkSystemService");
        // Service id "200" is the one that YworkSystemServiceImp names 应用商店 when it creates the
        // record; the check also sets up the main configuration before it reads the on/off flag.
        boolean isOpen = yworkSystemService.initConfigAndCheckAppOpenState("200",platType);
        // Every info log line in this method depends on this flag.
        boolean logIsOpen = yworkSsoService.checkLogFlag();
        if(logIsOpen){
            logger.info("机器人节点消息,当前选择的平台 platType="+platType+",isOpen="+isOpen);
        }
		if(isOpen){
			String fdKey = "" ;
			String picUrl = "" ;
			Map<String,Object> paraMap = new HashMap<String, Object>();
			// The message type is fixed to ImageText and is used both in the body and in the post
			// call.
			String msgType =  YworkMessageType.ImageText.name();
			//【获取模块名称、传参 模块id】
			IBaseModel mainModel = context.getMainModel();
			String className = ModelUtil.getModelClassName(mainModel);
			String modelId = ((BaseAuthModel)context.getMainModel()).getFdId();
			String viewUrl = ModelUtil.getModelUrl(mainModel);
			SysOrgPerson sysOrgPerson = ((BaseAuthModel)context.getMainModel()).getDocCreator();
			String subject = ((BaseAuthModel)context.getMainModel()).getDocSubject();
			String creatorName = sysOrgPerson.getFdName();
			String senderId = sysOrgPerson.getFdId();
			String description = "";
			String modulePath = "";
			//【处理参数：通过多栏源选择，包括:组织权限机构、人员】
			List readerList = ((IBaseAuthModel)context.getMainModel()).getAuthReaders();
			boolean allUser = false ;
			// A null or empty reader list means either "no one" or "everyone", and the
			// change-reader flag on the document decides which.
			if(readerList == null||readerList.size()<1){
				//【非全员分布的禁止发送】
				boolean flag = ((IBaseAuthModel)context.getMainModel()).getAuthChangeReaderFlag();
				if(!flag){
					logger.info("可阅读者人员为NULL,机器人节点无需消息推送");
					return ;
				}
				// With no readers but the flag set, receiverIds is never filled, and allUser tells
				// the builder to target everyone.
				allUser = true ;
			}
			// Only news and knowledge documents get a description and a picture; each passes a
			// different attachment key, and every other model class leaves both empty.
			if("com.selnotix.kmss.sys.news.model.SysNewsMain".equalsIgnoreCase(className)){
				//【新闻公告】
				fdKey = "Attachment" ;
				description = getFiledString(context.getMainModel(),"fdDescription");
				picUrl = getPicOSSUrl("com.selnotix.kmss.sys.news.model.SysNewsMain", modelId, fdKey);
			}else if("com.selnotix.kmss.km.doc.model.KmDocKnowledge".equalsIgnoreCase(className)){
				//【知识库】
				fdKey = "spic";
				description = getFiledString(context.getMainModel(),"fdDescription");
				picUrl = getPicOSSUrl("com.selnotix.kmss.km.doc.model.KmDocKnowledge", modelId, fdKey);
			}
			// Holds login names, so a person listed both directly and through a department is
			// counted once.
			Set<Object> receiveUserSet = new HashSet<Object>();  //【装用户登录名的集合】
			if(readerList != null && readerList.size() > 0){
				List<Object> receiverDeptList = new ArrayList<Object>();  //【装部门 角色的集合】
				for (int i = 0; i < readerList.size(); i++) {
					Object currentObj = readerList.get(i);
					// People give their login name directly, while any other org element
					// (department, role) is kept by id so it can be expanded in one call.
					if(currentObj instanceof SysOrgPerson){
						receiveUserSet.add(((SysOrgPerson)currentObj).getFdLoginName());
					}else if(currentObj instanceof SysOrgElement){
						SysOrgElement sysOrgElement = ((SysOrgElement)currentObj);
						receiverDeptList.add(sysOrgElement.getFdId());
					}
				}
				if(receiverDeptList!=null && receiverDeptList.size()>0){
					//【如果有部门、角色，则需要机构、角色 拆解成  组织机构人员】
					ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
					// Expands the collected element ids into the persons they contain, and those
					// persons are merged into the same login-name set.
					List<Object> personList = sysOrgCoreService.expandToPerson(receiverDeptList);
					if(personList != null && personList.size()>0){
						for (Object object : personList) {
							SysOrgPerson person = (SysOrgPerson)object;
							String loginName = person.getFdLoginName();
							if(!receiveUserSet.contains(loginName))
							receiveUserSet.add(loginName);
						}
					}
				}
				// receiverIds is added only when at least one login name was found, so an
				// all-department list that expands to nobody sends no receiver list.
				if(receiveUserSet != null && receiveUserSet.size() > 0){
					paraMap.put("receiverIds", receiveUserSet);
				}
			}
			List<Map<String,String>> articlesList = new ArrayList<Map<String,String>>();
			Map<String,String> articleMap = new HashMap<String,String>();
			if (StringUtils.isNotEmpty(viewUrl)) {
			    // An absolute http or https view URL is cut down to its path, which drops the
			    // scheme, host and query string. A relative URL keeps its query.
			    if (viewUrl.startsWith("https://") || viewUrl.startsWith("http://")) {
			        URL url = new URL(viewUrl);
			        String path = url.getPath();  //【通过 URL 获得path路径】
			        viewUrl = path ; 
			    }
				 // The leading slash is removed so that the first two segments form the module
				 // path, for example "/sys/news/a.jsp" becomes "sys/news/a.jsp" and then
				 // "sys/news".
				 if(viewUrl.startsWith("/")){
					 viewUrl =  viewUrl.substring(1, viewUrl.length());
		          }
				 String[] part = viewUrl.split("/");
			        // With fewer than two segments, modulePath stays "".
			        if(part.length >=2){
			        	modulePath =part[0]+"/"+part[1];
			        }
			  }
			articleMap.put("title", subject);
			// Picture and description are optional keys: an empty or null value leaves the key out
			// of the article.
			if(StringUtils.isNotEmpty(picUrl)){
				articleMap.put("picUrl", picUrl);
			}
			if(StringUtils.isNotEmpty(description)){
				articleMap.put("description", description);
			}
			// The article carries the processed view URL, so an absolute URL is sent as its bare
			// path.
			articleMap.put("articleParm",viewUrl);
			articlesList.add(articleMap);
			Map<String,Object> messageBody = new HashMap<String, Object>();
			messageBody.put("messageType",msgType);
			messageBody.put("params","");
			messageBody.put("notifyType",1);
			messageBody.put("yworkArticles",articlesList);
			paraMap.put("messageBody", messageBody);
			paraMap.put("msgId", modelId);  //【无论是文档 还是 模块 都用模块id】
			paraMap.put("senderName", creatorName);
			paraMap.put("senderId", senderId);
			paraMap.put("allUser", allUser);
			// The target platform is always the QyWechat enum name, whatever platType was detected
			// above.
			paraMap.put("platType", YworkMessageTarget.MessageTargetPlatform.QyWechat.name());
			paraMap.put("modulePath", modulePath);
			SysDictModel model = SysDataDict.getInstance().getModel(className);
			// The module name is the localized text of the model's dictionary message key, or ""
			// when that text is empty.
			String moduleName = StringUtils.isNotEmpty(ResourceUtil.getString(model.getMessageKey()))?ResourceUtil.getString(model.getMessageKey()):"";
			paraMap.put("moduleName", moduleName);
			if(logIsOpen){
			    logger.info("机器人节点消息,组装消息对象前data="+JSONObject.fromObject(paraMap));
			}
			// A null result means the map could not be turned into a message, so nothing is
			// posted.
			YworkMessageParam  yworkMessageParam = YworkMessageBuilderUtil.builderMessage(paraMap);
			if(yworkMessageParam != null){
				JSONObject jsonPostData = JSONObject.fromObject(yworkMessageParam);
				if(logIsOpen){
		            logger.info("机器人节点消息,推送消息data="+jsonPostData);
		        }
				YWorkNotifyWrapper yworkNotifyWrapper = new YWorkNotifyWrapper();
				yworkNotifyWrapper.executePostMessage2PlatformNewVerson(msgType, yworkMessageParam);
			}else{
				errorMessage = "消息格式不正确,无法推送";
			}
		}else{
			errorMessage = "应用商店未开启";
		}
		if(StringUtils.isNotEmpty(errorMessage) && logIsOpen){
			logger.info("机器人节点消息 提示信息:"+errorMessage);
			KmssMessages messages = new KmssMessages();
		    messages.addError(new KmssMessage(errorMessage));
		    throw new KmssRuntimeException(messages);
		}
	}
	
	
	/**
	 * 【获取栏位的值】
	 * @param obj
	 * @param name
	 * @return
	 */
	private String getFiledString(Object obj,String name){
		// Reads a bean property by name with PropertyUtils. A non-string value is turned into text
		// with toString, and any failure returns "", including a missing property or a null value
		// that makes toString throw.
		try {
			String value = null;
			Object tmpObj = PropertyUtils.getProperty(obj,name);
			if(tmpObj instanceof String){
			    value = (String)tmpObj;
			}else{
			    value = tmpObj.toString();
			}
			return value;
		} catch (Exception e) {
			return "";
		}
		
	}
	
	
	//【调用OSS服务】获取附件的下载链接
	private String getPicOSSUrl(String fdModelName,String modelId,String fdKey) throws Exception{
	    // Fetches the attachment link with a token for the current system and returns the
	    // "titlepic" value from the JSON reply, or null when that key is absent. A reply that is
	    // not JSON makes the exception pass up to execute.
	    String picUrl = null ;
	    IYworkDocService yworkDocService = (IYworkDocService) SpringBeanUtil.getBean("yworkDocService");
	    IYworkSsoService yworkSsoService = (IYworkSsoService) SpringBeanUtil.getBean("yworkSsoService");
	    YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
	    String resultStr = yworkDocService.getAttachmentLink(fdModelName, modelId, fdKey, yworkToken,new HashMap<String,String>());
	    JSONObject retJson = JSONObject.fromObject(resultStr);
	    if(retJson != null && retJson.containsKey("titlepic")){
	    	picUrl = retJson.getString("titlepic");
	    }
	    return picUrl;
	}

}
