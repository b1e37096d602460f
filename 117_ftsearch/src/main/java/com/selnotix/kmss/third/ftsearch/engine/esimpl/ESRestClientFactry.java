/*
 * Configures the shared REST client once, when the class loads, from the onesearch config map. It
 * reads comma-separated hosts and ports, a password and an optional request timeout, and uses a
 * fixed user name. The parsed host list is kept in a static field so the cluster health check can
 * compare the expected node count with what the cluster reports. Callers obtain the client through
 * getClient after this setup.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.elasticsearch.rest.client.RestClient;
import com.selnotix.elasticsearch.rest.cluster.ClusterHealthResponse;
import com.selnotix.kmss.sys.ftsearch.exception.ClusterStatusException;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ESRestClientFactry {

    private static final String LOCAL_IP = "127.0.0.1";

    private static final int DEFAULT_PORT = 9200;

    private static final String USER_NAME = "elastic";

    /**
     * Set by init and read by checkClusterHealth as the expected node count.
     */
    private static String[] hosts;

    private static final Log log = LogFactory.getLog(ESRestClientFactry.class);

    static {

        // Runs at class load, so the first use of this class configures the client; init is public
        // and can be called again to rebuild it.
        init();
    }

    /**
     * 初始化
     */
    public static void init() {
        try {
            Map<String, String> configMap = OnesearchConfigUtil
                    .loadOnesearchConfig();
            String host = configMap.get("kmss.onesearch.config.host");
            String port = configMap.get("kmss.onesearch.config.port");
            String userName = USER_NAME;
            String pwd = configMap.get("kmss.onesearch.config.pwd");
            hosts = getHosts(host);
            int[] ports = getPorts(port);
            // Host and port lists must pair one-to-one. Java's split drops trailing empty pieces,
            // so host "a,b" with port "9200," gives two hosts but one port and is rejected. A host
            // value of "," splits into an empty array and also fails.
            if (hosts == null || ports == null || hosts.length == 0
                    || hosts.length != ports.length) {
                throw new Exception("es服务器ip&端口参数错误.");
            }
            // Default timeout when the config has no reqTimeout entry; a non-numeric entry throws
            // and ends init through the catch below.
            int reqTimeout = 30;
            String timeout = configMap.get("kmss.onesearch.config.reqTimeout");
            if (timeout != null) {
                reqTimeout = Integer.parseInt(timeout);
            }

            RestClient.getClient().setTimeout(reqTimeout);
            RestClient.getClient().build(hosts, ports, userName, pwd, false);

        } catch (Exception e) {
            log.error("rest 连接初始化失败", e);
        }

    }

    private static String[] getHosts(String host) {
        if (!StringUtils.isEmpty(host)) {
            String[] a_hosts = host.split(",");
            String[] hosts = new String[a_hosts.length];
            for (int i = 0; i < a_hosts.length; i++) {
                if (StringUtils.isEmpty(a_hosts[i])) {
                    hosts[i] = LOCAL_IP;
                } else {
                    hosts[i] = a_hosts[i];
                }
            }
            return hosts;
        } else {
            String[] hosts = { LOCAL_IP };
            return hosts;
        }
    }

    /**
     * Blank or unparseable entries fall back to 9200. For example, "9201,x" gives [9201, 9200],
     * and a blank value gives [9200].
     */
    private static int[] getPorts(String port) {
        if (!StringUtils.isEmpty(port)) {
            String[] a_ports = port.split(",");
            int[] ports = new int[a_ports.length];
            for (int i = 0; i < a_ports.length; i++) {
                if (StringUtils.isNotEmpty(a_ports[i])) {
                    try {
                        ports[i] = Integer.parseInt(a_ports[i]);
                    } catch (Exception ex) {
                        ports[i] = DEFAULT_PORT;
                    }
                } else {
                    ports[i] = DEFAULT_PORT;
                }
            }
            return ports;
        } else {
            int[] ports = { DEFAULT_PORT };
            return ports;
        }
    }


    /**
     * 检查ES集群状态
     */
    public static void checkClusterHealth() {
        ClusterHealthResponse resp = null;
        try {
            resp = getClient().clusterHealth();
        } catch (Exception e) {
            throw new ClusterStatusException("获取集群状态异常出错", e);
        }
        int numOfNodes = resp.getNumberOfNodes();
        // 单机部署的情况
        if (!(hosts.length <= 1 && numOfNodes <= 1)) {
            if (!(resp.getStatus() == ClusterHealthResponse.ClusterHealthStatus.GREEN
                    && resp.getNumberOfNodes() == hosts.length)) {
                throw new ClusterStatusException(
                        "集群状态异常, status=" + resp.getStatus()
                                + ", NumberOfNodes=" + resp.getNumberOfNodes());
            }
        }
    }

    /**
     * Delegates to RestClient.getClient(), the same accessor init configures through.
     */
    public static RestClient getClient() {
        return RestClient.getClient();
    }

}
