/*
 * Stores cluster messages in the database, one row per target server, and drains the rows
 * addressed to the local server. doSaveMessage writes one row per remote server with the same body
 * and creation time. doLoadMessage reads up to maxRows of the local server's rows ordered by fdId,
 * turns each blob back into an IMessage, and deletes each row it reads. init first clears the
 * local server's leftover rows and any row created more than a day ago. The local server key comes
 * from SysClusterParameter, so it must be set before init or doLoadMessage runs.
 */
package com.selnotix.kmss.sys.cluster.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.cluster.dao.ISysClusterMessageDao;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.message.IMessagePersistence;
import com.selnotix.kmss.sys.cluster.model.SysClusterMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.hibernate.HibernateHelper;
import com.selnotix.kmss.util.DbUtils;
import com.sunbor.web.tag.Page;

import java.sql.Blob;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 集群消息服务
 * 
 *
 */
public class SysClusterMessageServiceImp extends BaseServiceImp implements
		IMessagePersistence {

	@Override
	public void init() throws Exception {
		ISysClusterMessageDao dao = (ISysClusterMessageDao) getBaseDao();
		String serverKey = SysClusterParameter.getInstance().getLocalServer()
				.getFdKey();
		dao.deleteByServerKey(serverKey);

		// 删除一天前所有创建的消息
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls back across month and year boundaries, so the cutoff is always the
		// same clock time on the previous day.
		c.add(Calendar.DAY_OF_MONTH, -1);
		Date date = c.getTime();
		dao.deleteByCreateTime(date);
	}

	@Override
	public void doSaveMessage(String messageType, byte[] message, List<SysClusterServer> remoteServers)
			throws Exception {
		// With no remote servers, nothing is written.
		if (remoteServers.isEmpty()) {
			return;
		}
		Date now = new Date();

		for (SysClusterServer server : remoteServers) {
			// Each row gets its own Blob built from the same bytes.
			Blob msgBody = HibernateHelper.createBlob(message);
			SysClusterMessage model = new SysClusterMessage();
			model.setDocCreateTime(now);
			model.setFdMessageBody(msgBody);
			model.setFdMessageType(messageType);
			model.setFdServerKey(server.getFdKey());
			add(model);
		}
	}

	@Override
	public List<IMessage> doLoadMessage(int maxRows) throws Exception {
		String serverKey = SysClusterParameter.getInstance().getLocalServer()
				.getFdKey();

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysClusterMessage.fdServerKey=:serverKey");
		hqlInfo.setOrderBy("sysClusterMessage.fdId asc");
		hqlInfo.setParameter("serverKey", serverKey);
		// Only the first page is read, so at most maxRows rows come back, and the count query is
		// skipped.
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(maxRows);
		hqlInfo.setGetCount(false);

		Page page = findPage(hqlInfo);
		List<SysClusterMessage> list = page.getList();

		List<IMessage> rtnList = new ArrayList<IMessage>();

		for (SysClusterMessage model : list) {
			try {
				rtnList
						.add((IMessage) DbUtils.blob2Obj(model
								.getFdMessageBody()));
			} catch (Exception e) {
				Logger.get().error("从clob转换对象时发生错误！", e);
			}
			// Every row read is deleted, even one whose body failed to convert, so a bad message
			// is logged and dropped rather than read again.
			delete(model);// 从数据库中删除
		}
		return rtnList;
	}

	@Override
	public void deleteByServerKey(String serverKey) throws Exception {
		ISysClusterMessageDao dao = (ISysClusterMessageDao) getBaseDao();
		dao.deleteByServerKey(serverKey);
	}
}
