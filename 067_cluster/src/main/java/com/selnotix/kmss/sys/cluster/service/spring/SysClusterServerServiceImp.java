/*
 * Registers the running process as a node in a database table of cluster servers and keeps its
 * heartbeat current. At startup, waitForInit may sleep while a same-named node still looks alive
 * or the node count is full. init then locks and reads every row, deletes dead anonymous rows,
 * picks or creates the local row, and stores the alive list and the local node in the
 * SysClusterParameter singleton. doRefreshServer reads that local node back, so init must run
 * first; it re-queries live rows, stamps the local refresh time in its own transaction and
 * replaces the shared list, while doShutdown flags the local row as shut down.
 */
package com.selnotix.kmss.sys.cluster.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.util.PluginConstants;
import com.selnotix.kmss.sys.cluster.exception.ServerShutdownException;
import com.selnotix.kmss.sys.cluster.message.MessagePersistenceManager;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.sys.cluster.util.ConfigFileUtils;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.cluster.util.NetUtil;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;
import com.selnotix.kmss.sys.cluster.util.SystemUtils;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.springframework.transaction.TransactionStatus;

public class SysClusterServerServiceImp extends BaseServiceImp implements SysClusterConstants,ISysClusterServerService{
	
    /**
     * Read once at class load; when empty and dynamic mode is off, the node joins anonymously.
     */
    private final static String SERVER_NAME = ConfigFileUtils.getKmssConfigString("kmss.cluster.serverName");
	
	/**
	 * Dynamic mode needs both a server name and the flag exactly "true"; the name then becomes a
	 * prefix to which init appends a three-digit number.
	 */
	public final static boolean DYNAMIC_ENABLED = StringUtil.isNotNull(SERVER_NAME)
			&& "true".equals(ConfigFileUtils.getKmssConfigString("kmss.cluster.dynamicEnabled"));

    /**
     * Rows created from the form are named, dispatcher type 0 and marked shut down, with both
     * times taken from the application clock rather than the database clock.
     */
    public String add(IExtendForm form, RequestContext requestContext) throws Exception {

		UserOperHelper.logAdd(getModelName());
		
		SysClusterServer model = (SysClusterServer) convertFormToModel(form, null, requestContext);
		model.setFdAnonymous(false);
		model.setFdDispatcherType(0);
		model.setFdRefreshTime(new Date());
		model.setFdStartTime(new Date());
		model.setFdShutdown(true);
		
		return add(model);
	}
	
	/**
	 * Sleeps at most once, then returns, and any error is only logged, so startup always
	 * continues; rows are scanned newest refresh first and dead rows or anonymous rows with
	 * dispatcher type 0 are ignored.
	 */
	@Override
    public void waitForInit(){
	    try{
	        Date now=DbUtils.getDbTime();
	        HQLInfo hqlInfo = new HQLInfo();
	        // Without a where block, dynamic mode considers every row in the table.
	        if (!DYNAMIC_ENABLED) {
		        if(StringUtil.isNull(SERVER_NAME)){
		            hqlInfo.setWhereBlock("sysClusterServer.fdAnonymous = :fdAnonymous");
		            hqlInfo.setParameter("fdAnonymous", Boolean.TRUE);
		        }else{
		            hqlInfo.setWhereBlock("sysClusterServer.fdKey = :server");
		            hqlInfo.setParameter("server",SERVER_NAME);
		        }
	        }
            hqlInfo.setOrderBy("sysClusterServer.fdRefreshTime desc");
	        List<SysClusterServer> serverList=findList(hqlInfo);
	        int limit = getLimit();
	        for(SysClusterServer server : serverList){
	            if (server.isDead(now)) {
					continue;
				}
				if (!(server.getFdAnonymous() && server.getFdDispatcherType().intValue() == 0)) {
					if (DYNAMIC_ENABLED) {
						// The limit is decremented per counted live row; with a limit of 2, the
						// third such row drives it to -1 and triggers the wait.
						if (--limit < 0) {
							long wait = DEAD_TIME + 10;
							Logger.get().warn(new StringBuilder("群集个数已满，等待").append(wait / 1000).append("秒后再启动服务。").toString());
							Thread.sleep(wait);
							break;
						}
	                } else {
	                    // Remaining time until the row counts as dead: a row refreshed 3000 ms ago
	                    // waits DEAD_TIME minus 3000, plus the 10 ms added below; a refresh time
	                    // ahead of the database clock is capped at DEAD_TIME.
	                    long wait = DEAD_TIME-(now.getTime() - server.getFdRefreshTime().getTime());
	                    if(wait>DEAD_TIME){
	                        wait=DEAD_TIME;
	                    }
	
	                    if(wait>0){
	                    	wait=wait+10;
	                        Logger.get().warn(new StringBuilder("发现同名服务器，等待").append(wait / 1000).append("秒后再启动服务。").toString());
                            Thread.sleep(wait);
							break;
	                    }
	                }
	            }
			}
		}catch(Exception e){
			Logger.get().warn("延迟启动错误！",e);
	    }
	}

	@Override
    @SuppressWarnings("unchecked")
	public void init() throws Exception {
		// Rows come ordered by start time then id; a failure to set the lock is only printed and
		// the unlocked query still runs.
		List<SysClusterServer> serverList=getAllServerAndLock();
		Date now=DbUtils.getDbTime();
		
		SysClusterServer localServer=null;
		// Raised below to 10 ms past the latest alive start time, so with now at 1000 and an alive
		// node started at 1500, the local start time becomes 1510.
		long startTime = now.getTime();//当前数据库最大的启动时间
		List<SysClusterServer> aliveServers = new ArrayList<SysClusterServer>();//存储活动的节点
		boolean existSameKey = false;
		final Map<String, SysClusterServer> serverMap = new HashMap<String, SysClusterServer>();
		for(SysClusterServer server:serverList){
			if(server.isDead(now)) {
				if(server.getFdAnonymous()){
					if(Logger.get().isDebugEnabled()) {
						Logger.get().debug(new StringBuilder("删除节点“").append(server.getFdKey()).append("”的相关信息").toString());
					}
					// Goes through the overridden delete, so the node's persisted messages are
					// removed as well.
					delete(server);
				} else if (DYNAMIC_ENABLED) {
					serverMap.put(server.getFdKey(), server);
				} else if(server.getFdKey().equals(SERVER_NAME)){
					localServer=server;
				}
			}else{
				aliveServers.add(server);
				if(server.getFdStartTime()!=null){
					startTime=Math.max(startTime,server.getFdStartTime().getTime()+10);
				}
				if (DYNAMIC_ENABLED) {
					serverMap.put(server.getFdKey(), server);
				} else if(server.getFdKey().equals(SERVER_NAME)){
					// A live row already holding this key makes regitServer join anonymously.
					existSameKey = true;
				}
			}
		}
		
		// The extra one counts the local node that is about to join.
		checkLimit(aliveServers.size() + 1);
		
		// 动态模式下取第一个空闲的序号作为节点名
		if (DYNAMIC_ENABLED) {
			for (int i = 1; i < 999; i++) {
				// Pads the number to three digits: with prefix "app", i=7 gives "app007" and i=42
				// gives "app042"; a number is taken if it has no row or its row is not alive.
				String serverName = SERVER_NAME + (i >= 100 ? "" : i >= 10 ? "0" : "00") + i;
				SysClusterServer server = serverMap.get(serverName);
				if (server == null || !aliveServers.contains(server)) {
					localServer = regitServer(server, serverName, aliveServers, existSameKey, new Date(startTime));
					break;
				}
			}
		} else {
			localServer = regitServer(localServer, SERVER_NAME, aliveServers, existSameKey, new Date(startTime));
		}
		
		final SysClusterParameter parameter=SysClusterParameter.getInstance();
		
		parameter.setAllServers(aliveServers);
		parameter.setLocalServer(localServer);
	}

	/**
	 * Builds a row when none is given, sets the dispatcher type to 2 when clustering is off and no
	 * other node is alive, 0 for anonymous nodes and 1 otherwise, then saves the row and appends
	 * it to aliveServers.
	 */
	private SysClusterServer regitServer(SysClusterServer localServer, String serverName, List<SysClusterServer> aliveServers,
			boolean existSameKey, Date now) throws Exception {
		if(localServer == null){
			localServer=new SysClusterServer();
			if(serverName == null || existSameKey){
				String name = serverName;
				if (name == null) {
					name = "Anonymous";
				} else {
					Logger.get().warn(new StringBuilder("存在与本节点同名(").append(serverName).append(")的节点，本节点被迫以匿名的方式加入群集。").toString());
				}
				// An anonymous node uses the model's own id as its key, so anonymous rows never
				// share a key.
				localServer.setFdKey(localServer.getFdId());
				localServer.setFdName(name);
				localServer.setFdAnonymous(true);
			}else{
				localServer.setFdKey(serverName);
				localServer.setFdName(serverName);
				localServer.setFdAnonymous(false);
			}
		}

		if(!CLUSTER_ENABLED&&aliveServers.isEmpty()){
			localServer.setFdDispatcherType(2);
		} else if(localServer.getFdAnonymous()) {
			localServer.setFdDispatcherType(0);
		} else {
			localServer.setFdDispatcherType(1);
		}
		
		localServer.setFdPid(ManagementFactory.getRuntimeMXBean().getName());
		localServer.setFdAddress(NetUtil.getLocalAddress());
		localServer.setFdRefreshTime(now);
		localServer.setFdStartTime(now);
		localServer.setFdShutdown(false);
		localServer.setFdPorts(null);
		
		update(localServer);
		
		aliveServers.add(localServer);
		return localServer;
	}
	
	/**
	 * Calls a static get(String) by reflection on the class named by PluginConstants.CLASS_NAME
	 * and parses the result as an int that defaults to 1; a negative value means no limit and
	 * becomes Integer.MAX_VALUE.
	 */
	private int getLimit() throws Exception{
		// license
		Class<?> clz = Class.forName(new String(PluginConstants.CLASS_NAME));
		Method method = clz.getDeclaredMethod("get", String.class);
		String s = (String)method.invoke(null, new String(new byte[]{108,105,99,101,110,115,101,45,99,108,117,115,116,101,114}));
		int limit = StringUtil.getIntFromString(s, 1);
		limit = limit < 0 ? Integer.MAX_VALUE : limit;
		return limit;
	}
	
	private void checkLimit(int currentSize) throws Exception {
		int limit = getLimit();
		// Within the limit the remaining capacity is printed; above it SystemUtils.shutdown is
		// called with the limit in the message.
		if(currentSize <= limit){
			System.out.println(String.format(ResourceUtil.getString("sysCluster.showlimit", "sys-cluster"), limit, currentSize, limit - currentSize));
		}else{
			// 不合法
			SystemUtils.shutdown(String.format(ResourceUtil.getString("sysCluster.limit", "sys-cluster"), limit));
		}
	}
	
	/**
	 * 取得DB中所有的节点并加锁
	 */
	private List<SysClusterServer> getAllServerAndLock() {
		String hql = "from SysClusterServer as servers order by servers.fdStartTime,servers.fdId";
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		try {
			getBaseDao().setLock("sys_cluster_server","servers",query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query.list();

	}

    @Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Persisted messages keyed by the node key are removed before the row itself.
		MessagePersistenceManager.getInstance().deleteByServerKey(((SysClusterServer) modelObj).getFdKey());
		super.delete(modelObj);
	}

	@Override
    public void doShutdown() {
        // Written in its own transaction, and errors are only logged.
        try {
    		SysClusterParameter parameter=SysClusterParameter.getInstance();
            SysClusterServer server=parameter.getLocalServer();
            if(server!=null){
                server.setFdShutdown(true);
                doUpdate(server);
            }
        } catch (Exception e) {
            Logger.get().error("设置节点状态为关闭的时候发生错误。",e);
        }
	}

	@Override
    public void doRefreshServer() throws Exception {

		SysClusterParameter parameter=SysClusterParameter.getInstance();
		SysClusterServer local=parameter.getLocalServer();
				
		Date now=DbUtils.getDbTime();
		// Rows refreshed within the last DEAD_TIME and not shut down count as live.
		Timestamp dt = new Timestamp(now.getTime()-DEAD_TIME);

		String hql="from SysClusterServer where fdRefreshTime>:refreshTime and fdShutdown= :fdShutdown";
		Query query=getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdShutdown",Boolean.FALSE);
		query.setTimestamp("refreshTime", dt);
		List<SysClusterServer> serverList=query.list();
		
		// A stale local node may be shut down by checkResurrection; if it survives, its start time
		// is reset to the database time.
		if(local.isDead(now)){
			//本节点心跳超时，检测复活合法性并重置启动时间
			checkResurrection(local,serverList);
			local.setFdStartTime(now);
			Logger.get().warn("当前节点心跳长时间未刷新，导致其他节点认为该节点已经宕机，重置启动时间");
		}
		
		//心跳刷新的时候，调用一次授权类的refresh
		try {
			// Called on every heartbeat; any Throwable is swallowed so the heartbeat still
			// completes.
			Class<?> clazz=Class.forName(new String(PluginConstants.CLASS_NAME));
			Method method= clazz.getDeclaredMethod("refresh");
			method.invoke(null);
		} catch (Throwable e) {
		}
		
		clearHibernateSession();
		
		// The match relies on SysClusterServer.equals; the local object is kept but takes name and
		// URL from the database row.
		int index=serverList.indexOf(local);
		if(index>-1){
			SysClusterServer server=serverList.get(index);
			local.setFdName(server.getFdName());
			local.setFdUrl(server.getFdUrl());
			serverList.set(index,local);
		}else{
			// The local node is added when the query missed it, for example when it was stale or
			// flagged shut down.
			serverList.add(local);
		}
		
		local.setFdRefreshTime(now);
		
		doUpdate(local);
		
		parameter.setAllServers(serverList);
		if(Logger.heartbeat().isDebugEnabled()) {
			Logger.heartbeat().debug("成功刷新节点信息。");
		}
	}
	
	private void doUpdate(SysClusterServer server) throws Exception {
		// A new transaction lets the heartbeat commit independently of any caller transaction; on
		// failure it rolls back and rethrows.
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			update(server);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			TransactionUtils.rollback(status);
			throw e;
		}
	}

	/**
	 * 检测本节点的复活合法性
	 *
	 * @throws ServerShutdownException
	 */
	private void checkResurrection(SysClusterServer local,List<SysClusterServer> serverList) throws ServerShutdownException{
		// A live row equal to the local node but with another process id means a same-named node
		// took over, which triggers shutdown, while a matching id returns; any other live row
		// while the local node has dispatcher type 2 also triggers shutdown.
		for(SysClusterServer server:serverList){
			if(local.equals(server)){
				if(!ObjectUtil.equals(local.getFdPid(), server.getFdPid())){
					//有同名节点启动发生冲突
					SystemUtils.shutdown("检测到本节点心跳已经停止过长时间，期间有新的同名节点启动，系统将自动退出！");
					continue;
				}
				return;
			}else{
				if(local.getFdDispatcherType().intValue()==2){
					SystemUtils.shutdown("检测到本节点心跳已经停止过长时间，期间有新的节点接管了本节点的调度工作，系统将自动退出！");
				}
			}
		}
	}

	@Override
	public Map<String, String> getServerOptions() throws Exception {

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("sysClusterServer.fdKey");
		hqlInfo.setWhereBlock("sysClusterServer.fdAnonymous= :fdAnonymous");
		hqlInfo.setParameter("fdAnonymous",Boolean.FALSE);
		List<SysClusterServer> serverList=findList(hqlInfo);
		
		// LinkedHashMap keeps the key order from the query, and only named nodes are listed.
		Map<String,String> rtnMap = new LinkedHashMap<String, String>();
		for(SysClusterServer server : serverList){
			rtnMap.put(server.getFdKey(), server.getFdName());
		}

		return rtnMap;
	}

	@Override
	public boolean isDynamicEnabled() {
		return DYNAMIC_ENABLED;
	}
	
}
