/*
 * Exposes over JMX the HTTP requests currently being served. The monitoring filter adds an entry
 * to the map, keyed by thread id, when a request starts and removes it when the request ends. The
 * attributes render the map as a JSON array and as a count.
 */
package com.selnotix.kmss.sys.admin.threadmonitor.service.spring;

import com.selnotix.kmss.sys.admin.threadmonitor.model.SysAdminThreadDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="bean:name=CurrentHttpThreadDetail",description = "当前HTTP请求线程信息")
public class HttpThreadDetailMBean {

    /**
     * A concurrent map, because request threads write to it while JMX readers iterate over it.
     */
    private Map<Long,SysAdminThreadDetail> threadDetails = new ConcurrentHashMap<Long,SysAdminThreadDetail>();

    public Map<Long,SysAdminThreadDetail> getThreadDetails(){
        return threadDetails;
    }

    @ManagedAttribute(description = "当前繁忙线程信息")
    public String getThreadDetailString() {
        // Copies the values first, so the JSON is built from a snapshot while requests keep
        // changing the map.
        List<SysAdminThreadDetail> details = new ArrayList<SysAdminThreadDetail>(threadDetails.values());
        JSONArray rtnArray = new JSONArray();
        for(SysAdminThreadDetail detail : details) {
        	rtnArray.add(detail.toJson());
        }
        return rtnArray.toString();
    }

    @ManagedAttribute(description = "当前繁忙线程数")
    public int getThreadCount(){
        return threadDetails.size();
    }
}
