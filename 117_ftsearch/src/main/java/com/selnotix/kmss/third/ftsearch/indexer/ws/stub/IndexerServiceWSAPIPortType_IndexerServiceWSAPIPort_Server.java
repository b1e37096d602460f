/*
 * Starts a standalone JAX-WS endpoint for the indexer port on a fixed local address and keeps it
 * serving for a limited time.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.ws.Endpoint;

public class IndexerServiceWSAPIPortType_IndexerServiceWSAPIPort_Server{

    protected IndexerServiceWSAPIPortType_IndexerServiceWSAPIPort_Server() throws Exception{
        System.out.println("Starting Server");
        Object implementor = new IndexerServiceWSAPIPortTypeImpl();
        String address = "http://localhost:9090/IndexerServiceWSAPIPort";
        Endpoint.publish(address, implementor);
    }

    public static void main(String args[]) throws Exception { 
        new IndexerServiceWSAPIPortType_IndexerServiceWSAPIPort_Server();
        System.out.println("Server ready...");
        
        // 5 * 60 * 1000 ms is five minutes; System.exit then ends the process and the endpoint
        // with it.
        Thread.sleep(5 * 60 * 1000); 
        System.out.println("Server exiting");
        System.exit(0);
    }

}
