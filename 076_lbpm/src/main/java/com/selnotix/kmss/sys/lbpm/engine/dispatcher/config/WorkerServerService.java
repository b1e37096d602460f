package com.selnotix.kmss.sys.lbpm.engine.dispatcher.config;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.model.LbpmWorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.QueryFailureException;

import java.util.Collection;
import java.util.List;

/**
 * 工作服务器的存取服务类
 */
public interface WorkerServerService {

	/**
	 * 工作服务器
	 */
	String TYPE_WORKER = "worker";

	/**
	 * 均衡服务器
	 */
	String TYPE_BALANCER = "balancer";
	
	/**
	 * 加载服务器
	 */
	String TYPE_LOADER ="loader";

	/**
	 * 
	 * 只包含分发器中的记录！也就是说可能会查不到！
	 * 
	 * @return 不可能返回null！！
	 * @throws QueryFailureException
	 */
	List<LbpmWorkerServer> findDispatchWorkers() throws QueryFailureException;

	/**
	 * 获取所有配置在数据库中的工作服务器
	 * 
	 * @return 查不到时返回null
	 * @throws QueryFailureException
	 */
	List<LbpmWorkerServer> findAllWorkerServer() throws QueryFailureException;

	/**
	 * 均衡服务器。只有集群环境中才有此服务器，非集群环境下返回null
	 * 
	 * @return
	 * @throws QueryFailureException
	 */
	LbpmWorkerServer findBalanceServer() throws QueryFailureException;

	/**
	 * 所有加载服务器
	 * 
	 * @return
	 * @throws QueryFailureException
	 */
	List<LbpmWorkerServer> findAllLoaderServer() throws QueryFailureException;

	/**
	 * 返回当前服务器的加载服务器
	 * 
	 * @return
	 * @throws QueryFailureException
	 */
	LbpmWorkerServer findLoaderServer() throws QueryFailureException;

	/**
	 * 返回指定类型的服务的加载服务器
	 * 
	 * @return
	 * @throws QueryFailureException
	 */
	LbpmWorkerServer findLoaderServer(String type) throws QueryFailureException;

	/**
	 * Writes go straight through to storage. The finders above read these records back by their
	 * type name.
	 */
	void add(LbpmWorkerServer worker);

	void update(LbpmWorkerServer worker);

	void delete(LbpmWorkerServer worker);

	/**
	 * Records are deleted one by one in iteration order, and an empty collection does nothing.
	 */
	void delete(Collection<LbpmWorkerServer> workers);
}
