/*
 * Shared cluster settings and key names. Several of them are read from the kmss config once, when
 * the interface is first loaded.
 */
package com.selnotix.kmss.sys.cluster.util;

public interface SysClusterConstants {

	/** 集群是否可用 */
	public static final boolean CLUSTER_ENABLED = "true".equals(ConfigFileUtils.getKmssConfigString("kmss.isClusterEnabled"));
	
	/** 失效时间 */
	public static final int DEAD_TIME = ConfigFileUtils.getKmssConfigInt("kmss.cluster.deadTime", 60) * 1000;
	
	/** 扩展点 */
	public static final String EXTENSION_POINT = "com.selnotix.kmss.sys.cluster";
	
	/** 代理类型：全部 */
    public static final int DISPATCHERTYPE_ALL = 2;
    
    /** 代理类型：有限本地 */
    public static final int DISPATCHERTYPE_LOCAL = 1;
    
    /** 代理类型：无 */
    public static final int DISPATCHERTYPE_NONE = 0;
    
    /** 群集组信息 */
    public static final String GROUP_CACHE_KEY = "GroupCache";
    
    /** 集群起始端口 */
    public static final int START_PORT = ConfigFileUtils.getKmssConfigInt("kmss.cluster.tcp.startport", 7800);
    
    /** 结束端口 */
    public static final int END_PORT = START_PORT + 20;
    
    /** 集群端口 */
    public static final String CLUSTER_PORT_KEY = "cluster";
    
    /** 集群组名 */
    public static final String GROUP_NAMES_KEY = "groupNames";
    
    /** 集群消费者 */
    public static final String GROUP_CONSUMER_KEY = "groupConsumer";
    
    /** 集群中转者 */
    public static final String GROUP_BROKER_KEY = "groupBroker";
    
    /** 集群生产者 */
    public static final String GROUP_PRODUCER_KEY = "groupProducer";
    
    /** 读取配置地址 */
    public static final String CONFIG_ADDRESS = "/resource/sys/cluster/config.do";
}
