/*
 * Builds and holds one shared Elasticsearch TransportClient, offered to Spring as a singleton
 * Client factory bean and through static getters. Loading the class runs init, which reads the
 * onesearch properties file and parses hosts, ports and cluster name into static fields. If a
 * client already exists, init also rebuilds it; otherwise the client is created on first request.
 * checkClusterHealth compares that client's view of the cluster with the parsed host count.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.sys.ftsearch.exception.ClusterStatusException;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.springframework.beans.factory.FactoryBean;

public class ESClientFactoryBean implements FactoryBean {
	private static String clusterName;
	/**
	 * Paired with ports by index; initClient refuses to run unless both have the same length.
	 */
	private static String[] hosts;
	private static int[] ports;
	
	private static TransportClient client;	
	/**
	 * Filled by init; later init calls load into the same object, so keys from an earlier load
	 * stay unless overwritten.
	 */
	public static Properties configuration = new Properties();
	
	private final static Log log = LogFactory.getLog(ESClientFactoryBean.class);
	
	static {    
	    init();    
	}
	
	public static synchronized void init() {
		//---加载基本配置：主机、端口、集群名---//
		try{       
			String sources = ""; 
	        // The configured file is used when present, otherwise the default file under the same
	        // root path.
	        if(new File(OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.FILE_NAME).exists()) 
	        { 
	           sources = OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.FILE_NAME;
	        }else{ 
	           sources = OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.DEFAULT_FILE_NAME; 
	        }         
	        FileInputStream in = new FileInputStream(sources);
	        try{
	        	configuration.load(in); 
	        }finally{
	        	in.close();
	        }
	        configuration();
	        
	        // At class load no client exists yet, so creation waits for first use; a later init
	        // call closes the current client and builds a fresh one from the new settings.
	        if(client!=null){
	    		client.close();
	    		client = null;    		
	    		initClient();
			}

        }catch(Exception e){  
        	// Any failure, including a missing file, is only logged, and the static fields keep
        	// whatever values they had.
        	log.error(e);
        }   
	}

	public static void configuration(){
		String host =configuration.getProperty("kmss.onesearch.config.host");
		setHosts(host);
		
		String port =configuration.getProperty("kmss.onesearch.config.port");
		setPorts(port);
		
		clusterName =configuration.getProperty("kmss.onesearch.config.clusterName");
		// An empty or missing name becomes "default", so after configuration has run, initClient's
		// empty-name check does not fire.
		if(StringUtils.isEmpty(clusterName)){
			clusterName = "default";
		}
		
	
	}
	
	
	public static Client initClient() throws Exception{
	   
		// Mismatched counts throw, e.g. hosts a,b with port 9300 give two hosts but one port.
		if(null == clusterName || "".equals(clusterName) || null == hosts || hosts.length == 0 || hosts.length!=ports.length ){
			throw new Exception("es服务器ip&端口参数错误.");
		}
		
		// Sniffing lets the transport client discover other cluster nodes beyond the listed
		// addresses.
		Settings settings = ImmutableSettings.settingsBuilder()
				.put("cluster.name", clusterName).put("client.transport.sniff", true)
				.put("node.client", true).put("client.transport.ping_timeout", "300s").build();
		
				
		client = new TransportClient(settings);	 	

		for(int i = 0; i < hosts.length; i++){
			client.addTransportAddress(new InetSocketTransportAddress(hosts[i], ports[i]));
		}
		return client;	
	}
	
	@Override
	public Object getObject() throws Exception {
		if(client == null)
			initClient();
		return client;
	}

	@Override
	public Class<Client> getObjectType() {
		return Client.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
	

	public static void setHosts(String host){
		if(!StringUtils.isEmpty(host)){
			String[] a_hosts = host.split(",");
			hosts = new String[a_hosts.length];
			for(int i = 0; i < a_hosts.length; i++){
				if(StringUtils.isEmpty(a_hosts[i])){
					hosts[i] = "127.0.0.1";
				}else{
					hosts[i] = a_hosts[i];
				}
			}	
		}else{
			hosts = new String[]{"127.0.0.1"};
		}		
	}
	
	public static void setPorts(String port){
		if(!StringUtils.isEmpty(port)){
			String[] a_ports = port.split(",");
			ports = new int[a_ports.length];
			for(int i = 0; i < a_ports.length; i++){
				// Empty or non-numeric entries fall back to 9300, so "9301,abc" yields 9301 and
				// 9300.
				if(StringUtils.isNotEmpty(a_ports[i])){
					try{
						ports[i] = Integer.parseInt(a_ports[i]);
					}catch(Exception ex){
						ports[i] = 9300;
					}
					
				}else{
					ports[i] = 9300;
				}
			}	
		}else{
			ports = new int[]{9300};
		}		
	}
	
	/**
	 * A failure in initClient is logged, and whatever client is then held, possibly null, is
	 * returned.
	 */
	public static synchronized TransportClient getTransportClient(){
		if(client == null){
			try {				
				initClient();
			} catch (Exception e) {
				log.error(e.getMessage(),e);
			}
		}
		return client;
	}

	/**
	 * 检查ES集群状态: a single server may be in any state; a cluster must be green with every
	 * configured server in it.
	 */
	public static void checkClusterHealth() {
		org.elasticsearch.action.admin.cluster.health.ClusterHealthResponse resp;
		try {
			resp = getTransportClient().admin().cluster().prepareHealth().execute().actionGet();
		} catch (Exception e) {
			throw new ClusterStatusException("获取集群状态异常出错", e);
		}
		// One configured host with at most one node passes in any state. Otherwise the status must
		// be GREEN and the node count must equal the host count, so two hosts with one node
		// throws.
		if (!(hosts.length <= 1 && resp.numberOfNodes() <= 1)) {
			if (!(resp.status() == org.elasticsearch.action.admin.cluster.health.ClusterHealthStatus.GREEN
					&& resp.numberOfNodes() == hosts.length)) {
				throw new ClusterStatusException("集群状态异常, status=" + resp.status()
						+ ", NumberOfNodes=" + resp.numberOfNodes());
			}
		}
	}
}
