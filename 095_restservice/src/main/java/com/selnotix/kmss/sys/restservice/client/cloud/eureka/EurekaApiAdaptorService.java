/*
 * Exposes two GET endpoints, /status and /healthCheck under /api/sys-restservice/eurekacloud, that
 * report this instance's current Eureka registration status as a map. Both read the status from
 * the EurekaClient inside the injected IEkpCloudClient, but only when that client is an
 * EkpCloudEurekaClient; otherwise they answer with an empty map. Each call reads the live status
 * from the ApplicationInfoManager, so the reply follows any status change made since the last
 * call.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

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
 * 云－Eureka－服务端适配
 */
@Controller
@RequestMapping(value = "/api/sys-restservice/eurekacloud", method = {RequestMethod.POST})
@RestApi(docUrl = "/sys/restservice/eureka_adaptor_service.jsp",name = "eurekaApiAdaptorService",disabled = true,resourceKey = "sys-restservice:service.name.eurekaApiAdaptorService")
public class EurekaApiAdaptorService {
    // Set through the setter below. Any IEkpCloudClient is accepted, but only the Eureka-backed
    // kind yields a status.
    private IEkpCloudClient ekpCloudClient;

    public void setEkpCloudClient(IEkpCloudClient ekpCloudClient) {
        this.ekpCloudClient = ekpCloudClient;
    }

    @RequestMapping(value = { "/status" },
            method = { RequestMethod.GET },
            consumes = { MediaType.ALL_VALUE })
    public final ResponseEntity<Map<String,String>> status() {
        Map<String,String> map = new HashMap<>();
        // If the field is null or holds another client type, instanceof is false and the map stays
        // empty, so the caller still gets HTTP 200 with an empty body map.
        if(ekpCloudClient instanceof EkpCloudEurekaClient){
            EkpCloudEurekaClient client = (EkpCloudEurekaClient) ekpCloudClient;
            EurekaClient ec = client.getClient();
            InstanceInfo.InstanceStatus status = ec.getApplicationInfoManager().getInfo().getStatus();
            // The enum constant's name, such as UP or STARTING, is the value stored under the key
            // "status".
            map.put("status",status.name());
        }
        return new ResponseEntity<>(map,HttpStatus.OK);
    }
    @RequestMapping(value = { "/healthCheck" },
            method = { RequestMethod.GET },
            consumes = { MediaType.ALL_VALUE })
    public final ResponseEntity<Map<String,String>> healthCheck() {
        Map<String,String> map = new HashMap<>();
        // Same check as in status(): a null or non-Eureka client leaves the map empty, and the
        // reply is still HTTP 200.
        if(ekpCloudClient instanceof EkpCloudEurekaClient){
            EkpCloudEurekaClient client = (EkpCloudEurekaClient) ekpCloudClient;
            EurekaClient ec = client.getClient();
            InstanceInfo.InstanceStatus status = ec.getApplicationInfoManager().getInfo().getStatus();
            map.put("status",status.name());
        }
        return new ResponseEntity<>(map,HttpStatus.OK);
    }
}
