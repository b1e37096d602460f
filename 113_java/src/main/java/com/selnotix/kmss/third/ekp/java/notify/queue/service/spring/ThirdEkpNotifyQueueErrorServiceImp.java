package com.selnotix.kmss.third.ekp.java.notify.queue.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.third.ekp.java.notify.EkpNotifyJavaTodoProviderSimple;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoRemoveContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoSendContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoUpdateContext;
import com.selnotix.kmss.third.ekp.java.notify.queue.constant.ThirdEkpNotifyQueueErrorConstants;
import com.selnotix.kmss.third.ekp.java.notify.queue.model.ThirdEkpNotifyQueueError;
import com.selnotix.kmss.third.ekp.java.notify.queue.service.IThirdEkpNotifyQueueErrorService;
import com.selnotix.kmss.util.DateUtil;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * ekpjava-notify-provider发送出错队列模块-service接口实现类
 * 
 */
public class ThirdEkpNotifyQueueErrorServiceImp extends BaseServiceImp implements IThirdEkpNotifyQueueErrorService {

	private static final Logger logger = LoggerFactory
			.getLogger(ThirdEkpNotifyQueueErrorServiceImp.class);
	/**
	 * Static, so it is shared by every instance of this service; it is read and written only
	 * inside blocks synchronized on the class.
	 */
	private static boolean runErrorQueueLocked = false;  //定时器的锁的标识，表示正在执行重复发送消息
	private EkpNotifyJavaTodoProviderSimple ekpNotifyJavaTodoProvider;
	
	/**
	 * 保存待办错误消息
	 * 
	 * @param todoContext
	 *            待办上下文对象
	 * @param operationType
	 *            操作类型
	 * @param fdErrorMsg
	 *            错误的消息
	 * @param notifyId
	 *            返回的id
	 * @return 错误记录的id
	 */
	@Override
	public String add(Object todoContext, int operationType, String fdErrorMsg, String notifyId)
			throws Exception {
		try {
			ThirdEkpNotifyQueueError errorQueue = null;
			switch (operationType) {
			case 1:
				NotifyTodoSendContext sendContext = (NotifyTodoSendContext) todoContext;
				errorQueue = getThirdEkpNotifyQueueError(sendContext,fdErrorMsg);
				break;
			case 2:
			case 3:
				NotifyTodoRemoveContext removedContext = (NotifyTodoRemoveContext) todoContext;
				errorQueue = getThirdEkpNotifyQueueError(removedContext,operationType,fdErrorMsg,notifyId);
				break;
			case 4:
				NotifyTodoUpdateContext updateContext = (NotifyTodoUpdateContext) todoContext;
				errorQueue = getThirdEkpNotifyQueueError(updateContext,fdErrorMsg);
				break;

			default:
				break;
			}
			if(errorQueue==null){
				return null;
			}
			// On a duplicate MD5 only the flag is reset; the old row keeps its retry count, create
			// time and error message, so a repeated failure does not restore its retries.
			ThirdEkpNotifyQueueError oldQueueError = findThirdEkpNotifyQueueError(errorQueue.getFdMD5());
			if(oldQueueError!=null){
				oldQueueError.setFdFlag(ThirdEkpNotifyQueueErrorConstants.NOTIFY_ERROR_FDFLAG_ERROR);
				this.update(oldQueueError);
				return oldQueueError.getFdId();
			}else{
				return this.add(errorQueue);
			}
		} catch (Exception e) {
			// Every exception is logged and swallowed here, so callers get null instead of an
			// exception despite the throws clause.
			logger.error("add ThirdEkpNotifyQueueError fail:", e);
			return null;
		}
	}

	/**
	 * 根据fdMD5找到错误的消息对象
	 * @param fdMD5
	 * @return
	 * @throws Exception
	 */
	private ThirdEkpNotifyQueueError findThirdEkpNotifyQueueError(String fdMD5)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("thirdEkpNotifyQueueError.fdMD5=:fdMD5");
		hqlInfo.setParameter("fdMD5", fdMD5);
		List list = this.findList(hqlInfo);
		// Only the first match is used; any further rows with the same MD5 are ignored.
		return list.isEmpty() ? null : (ThirdEkpNotifyQueueError) list.get(0);
	}

	@Override
	public void updateRunErrorQueue(SysQuartzJobContext context) {
		// Check-and-set under the class lock: a second run started while one is active returns at
		// once instead of waiting. The finally block clears the flag even on failure.
		synchronized (ThirdEkpNotifyQueueErrorServiceImp.class) {
			if(runErrorQueueLocked){
				return;
			}
			runErrorQueueLocked = true;
		}
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"thirdEkpNotifyQueueError.fdFlag='"+ThirdEkpNotifyQueueErrorConstants.NOTIFY_ERROR_FDFLAG_ERROR +"' "
							+ "and thirdEkpNotifyQueueError.fdRepeatHandle!='0'");
			hqlInfo.setGettingCount(true);
			List<Object> result = this.findValue(hqlInfo);
			Object resultObject = result.get(0);
			// A null count is treated as 0.
			long fdFlagCount = Long.parseLong(resultObject != null ? resultObject
					.toString() : "0");
			logger.debug(new StringBuilder().append("【EKP-JAVA】消息发送出错重复执行开始,出错队列消息条数为:").append(fdFlagCount).toString());
			if (fdFlagCount == 0) {
				return;
			}
			int groupCount = 100;
			// Example: 250 errored rows give len = 2, so k runs 0 to 2, three passes of up to 100.
			// When the count is an exact multiple of 100, the extra pass finds an empty list and
			// returns early.
			int len = (int) fdFlagCount / groupCount;
			for (int k = 0; k <= len; k++) {
				// Each pass runs the same query with the same paging arguments. Rows handled in a
				// pass are set to the sent flag and no longer match the filter, so the next pass
				// gets the rows that remain.
				Page page = this.findPage(
						"thirdEkpNotifyQueueError.fdFlag='"+ThirdEkpNotifyQueueErrorConstants.NOTIFY_ERROR_FDFLAG_ERROR +"' and thirdEkpNotifyQueueError.fdRepeatHandle!='0'",
						null, 0, groupCount);
				List errorList = page.getList();
				if (errorList.isEmpty()) {
					logger.debug("【EKP-JAVA】消息发送出错重复执行完成:出错队列消息为空");
					return;
				}
				for (int i = 0; i < errorList.size(); i++) {
					ThirdEkpNotifyQueueError error = (ThirdEkpNotifyQueueError) errorList
							.get(i);
					String fdRepeatHandle = error.getFdRepeatHandle();
					// The query already excludes "0"; this check guards against a row changing
					// between the query and this point.
					if ("0".equals(fdRepeatHandle)) {
						continue;
					}
					Integer i_fdRepeatHandle = Integer.valueOf(error
							.getFdRepeatHandle());
					// Example: "3" becomes "2". A row starting at 3 is therefore replayed at most
					// three times before it is left out.
					i_fdRepeatHandle--;
					error.setFdRepeatHandle(i_fdRepeatHandle.toString());
					error.setFdSendTime(new Date());
					error.setFdFlag(ThirdEkpNotifyQueueErrorConstants.NOTIFY_ERROR_FDFLAG_SEND);
					// The row is saved before resend, so the lower count and sent flag are kept
					// even if resend throws. Such an exception ends the whole run at the outer
					// catch, and the rows left over wait for the next run.
					this.update(error);
					this.resend(error);
				}
			}
			logger.debug("【EKP-JAVA】消息发送出错重复执行成功！");
		} catch (Exception e) {
			logger.error("【EKP-JAVA】消息发送出错重复执行失败！", e);
		}finally{
			synchronized (ThirdEkpNotifyQueueErrorServiceImp.class) {
				runErrorQueueLocked = false;
			}
		}

	}

	/**
	 * 按照操作的方法重新执行一次
	 * @param errorQueue 错误的队列信息
	 * @throws Exception
	 */
	private void resend(ThirdEkpNotifyQueueError errorQueue) throws Exception {
		// Dispatches on the method names written by the three builders below; an unknown name does
		// nothing.
		JSONObject fdJson = JSONObject.fromObject(errorQueue.getFdJson());
		if("sendTodo".equals(errorQueue.getFdMethod())){
			ekpNotifyJavaTodoProvider.add(fdJson);
		}
		
		if("setTodoDone".equals(errorQueue.getFdMethod())){
			ekpNotifyJavaTodoProvider.todoDoneOrRemove(fdJson, false);
		}
		
		if("deleteTodo".equals(errorQueue.getFdMethod())){
			ekpNotifyJavaTodoProvider.todoDoneOrRemove(fdJson, true);
		}
		
		if("updateTodo".equals(errorQueue.getFdMethod())){
			ekpNotifyJavaTodoProvider.updateTodo(fdJson);
		}
	}

	
	/**
	 * 获取发送的错误队列对象
	 * @param context
	 * @param fdErrorMsg
	 * @return
	 */
	private ThirdEkpNotifyQueueError getThirdEkpNotifyQueueError(NotifyTodoSendContext context,String fdErrorMsg){
		// A new row starts with the error flag "1" and the default retry count from the constants
		// class.
		JSONObject json = context.toJson();
		ThirdEkpNotifyQueueError bean = new ThirdEkpNotifyQueueError();
		bean.setFdCreateTime(new Date());
		bean.setFdAppName(context.getAppName());
		bean.setFdErrorMsg(fdErrorMsg);
		bean.setFdJson(json.toString());
		bean.setFdKey(context.getKey());
		bean.setFdMD5(context.generateMD5());
		bean.setFdMethod("sendTodo");
		bean.setFdModelId(context.getModelId());
		bean.setFdModelName(context.getModelName());
		bean.setFdRepeatHandle(ThirdEkpNotifyQueueErrorConstants.NOTIFY_ERROR_REPEAT);
		bean.setFdSubject(context.getSubject());
		bean.setFdFlag("1");
		return bean;
	}
	
	/**
	 * 获取删除的错误队列对象
	 * @param removedContext
	 * @param operationType
	 * @param fdErrorMsg
	 * @param notifyId
	 * @return
	 */
	private ThirdEkpNotifyQueueError getThirdEkpNotifyQueueError(NotifyTodoRemoveContext removedContext,int operationType, String fdErrorMsg,String notifyId){
		// The JSON and the MD5 both take the operation type, so the stored payload and the dedup
		// key depend on whether this is a done or a delete. No subject is set for remove rows.
		JSONObject json = removedContext.toJson(operationType);
		ThirdEkpNotifyQueueError bean = new ThirdEkpNotifyQueueError();
		bean.setFdCreateTime(new Date());
		bean.setFdAppName(removedContext.getAppName());
		bean.setFdErrorMsg(fdErrorMsg);
		bean.setFdJson(json.toString());
		bean.setFdKey(removedContext.getKey());
		bean.setFdMD5(removedContext.generateMD5(operationType,notifyId));
		// Type 2 maps to setTodoDone; every other value reaching here, in practice 3, maps to
		// deleteTodo.
		bean.setFdMethod(operationType == 2 ? "setTodoDone"
				: "deleteTodo");
		bean.setFdModelId(removedContext.getModelId());
		bean.setFdModelName(removedContext.getModelName());
		bean.setFdRepeatHandle(ThirdEkpNotifyQueueErrorConstants.NOTIFY_ERROR_REPEAT);
		bean.setFdFlag("1");
		return bean;
	}
	
	/**
	 * 获取更新的错误队列对象
	 * @param updateContext
	 * @param fdErrorMsg
	 * @return
	 */
	private ThirdEkpNotifyQueueError getThirdEkpNotifyQueueError(NotifyTodoUpdateContext updateContext, String fdErrorMsg) {
		JSONObject json = updateContext.toJson();
		ThirdEkpNotifyQueueError bean = new ThirdEkpNotifyQueueError();
		bean.setFdCreateTime(new Date());
		bean.setFdAppName(updateContext.getAppName());
		bean.setFdErrorMsg(fdErrorMsg);
		bean.setFdJson(json.toString());
		bean.setFdKey(updateContext.getKey());
		bean.setFdMD5(updateContext.generateMD5());
		bean.setFdMethod("updateTodo");
		bean.setFdModelId(updateContext.getModelId());
		bean.setFdModelName(updateContext.getModelName());
		bean.setFdRepeatHandle(ThirdEkpNotifyQueueErrorConstants.NOTIFY_ERROR_REPEAT);
		bean.setFdFlag("1");
		bean.setFdSubject(updateContext.getSubject());
		return bean;
	}

	@Override
	public void clearNotifyQueueError(SysQuartzJobContext context) {
		try{
			// 清理30天前的出错信息
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("thirdEkpNotifyQueueError.fdCreateTime<:fdCreateTime");
			hqlInfo.setParameter("fdCreateTime", DateUtil.getDate(-30));
			// Every matching row is loaded at once and deleted one at a time.
			List errorList = this.findList(hqlInfo);
			if(errorList.isEmpty()){
				logger.debug("【ekp-java】错误队列为空,清理已完成.");
				return;
			}else {
				for (int i = 0; i < errorList.size(); i++) {
					ThirdEkpNotifyQueueError error = (ThirdEkpNotifyQueueError) errorList.get(i);
					this.delete(error);
				}
				logger.debug(new StringBuilder().append("【EKP-JAVA】错误队列清理执行成功！清理出错队列消息条数为:").append(errorList.size()).toString());
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.error(new StringBuilder().append("【ekp-java】错误队列清理失败:").append(e.getMessage()).toString(),e);
		}
	}

	
	/**
	 * Setter injection; resend dereferences this field, so it must be set before
	 * updateRunErrorQueue finds any errored rows.
	 */
	public void setEkpNotifyJavaTodoProvider(
			EkpNotifyJavaTodoProviderSimple ekpNotifyJavaTodoProvider) {
		this.ekpNotifyJavaTodoProvider = ekpNotifyJavaTodoProvider;
	}

}
