/*
 * Exposes two GET endpoints under /api/sys-restservice/eurekacloud that report this node's own
 * Eureka instance status; the builder registers them as the instance's status and health-check
 * URLs. Both return HTTP 200 with {"status": name} when the injected client is an
 * EkpCloudEurekaClient. They return an empty map otherwise, including when no client was injected.
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.web.annotation.RestApi;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Eureka客户端API服务
 */

@Controller
@RequestMapping(value = "/api/sys-restservice/eurekacloud", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/restservice/eureka_adaptor_service.jsp", name = "eurekaApiAdaptorService", disabled = true, resourceKey = "sys-restservice:service.name.eurekaApiAdaptorService")
public class EurekaApiAdaptorService {
    
    /**
     * Injected by setter; any other IEkpCloudClient implementation is ignored by both endpoints.
     */
    private IEkpCloudClient ekpCloudClient;
    
    /**
     * 设置ekpCloudClient
     * @param ekpCloudClient 要设置的 ekpCloudClient
     */
    public void setEkpCloudClient(IEkpCloudClient ekpCloudClient) {
        this.ekpCloudClient = ekpCloudClient;
    }

    /**
     * Reports the status held by the local ApplicationInfoManager, not one fetched from the
     * server. For example, it is STARTING right after the factory builds the client and UP after
     * the context refresh.
     */
    @RequestMapping(value = "/status", method = RequestMethod.GET, consumes = { MediaType.ALL_VALUE })
    public final ResponseEntity<java.util.Map<String, String>> status() {
        Map<String, String> map = new HashMap<String, String>();
        if(ekpCloudClient instanceof EkpCloudEurekaClient) {
            EkpCloudEurekaClient client = (EkpCloudEurekaClient)ekpCloudClient;
            EurekaClient ec = client.getClient();
            InstanceInfo.InstanceStatus state = ec.getApplicationInfoManager().getInfo().getStatus();
            map.put("status", state.name());
        }
        return new ResponseEntity<Map<String, String>>(map, HttpStatus.OK);
    }
    
    /**
     * Health is taken to be the instance status, so an instance marked DOWN still answers HTTP 200
     * with {"status":"DOWN"}.
     */
    @RequestMapping(value = "/healthCheck", method = RequestMethod.GET, consumes = { MediaType.ALL_VALUE })
    public final ResponseEntity<java.util.Map<String, String>> healthCheck() {
        Map<String, String> map = new HashMap<String, String>();
        if(ekpCloudClient instanceof EkpCloudEurekaClient) {
            EkpCloudEurekaClient client = (EkpCloudEurekaClient)ekpCloudClient;
            EurekaClient ec = client.getClient();
            InstanceInfo.InstanceStatus state = ec.getApplicationInfoManager().getInfo().getStatus();
            map.put("status", state.name());
        }
        return new ResponseEntity<Map<String, String>>(map, HttpStatus.OK);
    }
}
