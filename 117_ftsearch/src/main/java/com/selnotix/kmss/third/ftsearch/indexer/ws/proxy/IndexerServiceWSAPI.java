/*
 * JAX-WS service class for the remote indexer. It binds a WSDL location and a service QName, and
 * hands out typed port proxies that send each call over SOAP. The static block resolves a default
 * WSDL URL once. Callers that need another endpoint pass their own URL to a constructor.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "IndexerServiceWSAPI", 
                  wsdlLocation = "file:webcontent/wsdl/IndexerServiceWSAPI.wsdl",
                  targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/") 
public class IndexerServiceWSAPI extends Service {

    /**
     * Null when the default URL could not be built; the no-argument constructor then passes that
     * null on to Service.
     */
    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "IndexerServiceWSAPI");
    /**
     * Must match the WSDL's port name, or getPort cannot resolve the endpoint.
     */
    public final static QName IndexerServiceWSAPIPort = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "IndexerServiceWSAPIPort");
    static {
        URL url = null;
        try {
            url = new URL("file:webcontent/wsdl/IndexerServiceWSAPI.wsdl");
        } catch (MalformedURLException e) {
            // A failure is only logged at INFO, so class loading still succeeds and WSDL_LOCATION
            // ends up null.
            java.util.logging.Logger.getLogger(IndexerServiceWSAPI.class.getName())
                .log(java.util.logging.Level.INFO, 
                     "Can not initialize the default wsdl from {0}", "file:webcontent/wsdl/IndexerServiceWSAPI.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public IndexerServiceWSAPI(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    /**
     * Lets callers replace the service QName; both client classes pass one equal to SERVICE.
     */
    public IndexerServiceWSAPI(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public IndexerServiceWSAPI() {
        super(WSDL_LOCATION, SERVICE);
    }
    

    /**
     *
     * @return
     *     returns IndexerServiceWSAPIPortType
     */
    @WebEndpoint(name = "IndexerServiceWSAPIPort")
    public IndexerServiceWSAPIPortType getIndexerServiceWSAPIPort() {
        return super.getPort(IndexerServiceWSAPIPort, IndexerServiceWSAPIPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IndexerServiceWSAPIPortType
     */
    @WebEndpoint(name = "IndexerServiceWSAPIPort")
    public IndexerServiceWSAPIPortType getIndexerServiceWSAPIPort(WebServiceFeature... features) {
        return super.getPort(IndexerServiceWSAPIPort, IndexerServiceWSAPIPortType.class, features);
    }

}
