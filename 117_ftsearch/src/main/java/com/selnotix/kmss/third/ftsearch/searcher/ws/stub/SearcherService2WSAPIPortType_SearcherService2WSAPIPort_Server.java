/*
 * Publishes SearcherService2WSAPIPortTypeImpl as a standalone JAX-WS endpoint on a fixed local
 * address, then shuts the JVM down after a set time.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.ws.Endpoint;

public class SearcherService2WSAPIPortType_SearcherService2WSAPIPort_Server {

    protected SearcherService2WSAPIPortType_SearcherService2WSAPIPort_Server() throws Exception {
        System.out.println("Starting Server");
        Object implementor = new SearcherService2WSAPIPortTypeImpl();
        String address = "http://localhost:9090/SearcherService2WSAPIPort";
        Endpoint.publish(address, implementor);
    }
    
    public static void main(String args[]) throws Exception {
        new SearcherService2WSAPIPortType_SearcherService2WSAPIPort_Server();
        System.out.println("Server ready..."); 
        
        // Keeps the process alive for 5 × 60 × 1000 = 300000 ms, five minutes, before System.exit
        // stops the published endpoint along with the JVM.
        Thread.sleep(5 * 60 * 1000); 
        System.out.println("Server exiting");
        System.exit(0);
    }

}
