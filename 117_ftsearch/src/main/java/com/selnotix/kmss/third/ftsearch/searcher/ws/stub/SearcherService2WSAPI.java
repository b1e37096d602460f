/*
 * Client-side JAX-WS service handle for the SearcherService2WSAPI service: it resolves a WSDL
 * location, and its port getters return a proxy implementing SearcherService2WSAPIPortType whose
 * calls go to the remote search endpoint. The no-argument constructor relies on WSDL_LOCATION,
 * which the static block sets once at class load.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SearcherService2WSAPI", wsdlLocation = "file:webcontent/wsdl/SearcherServiceWSAPI2.wsdl", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/")
public class SearcherService2WSAPI
    extends Service
{

    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "SearcherService2WSAPI");
    public final static QName SearcherService2WSAPIPort = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "SearcherService2WSAPIPort");
    static {
        URL url = null;
        // A MalformedURLException is only logged at INFO level and not rethrown, so class loading
        // still succeeds and WSDL_LOCATION is left null.
        try {
            url = new URL("file:webcontent/wsdl/SearcherServiceWSAPI2.wsdl");
        } catch (MalformedURLException e) {
            Logger.getLogger(SearcherService2WSAPI.class.getName()).log(
                Level.INFO,
                "Can not initialize the default wsdl from {0}", "file:webcontent/wsdl/SearcherServiceWSAPI2.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public SearcherService2WSAPI(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public SearcherService2WSAPI(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the relative file URL fixed at class load; pass an explicit URL to the other
     * constructors to load the WSDL from elsewhere.
     */
    public SearcherService2WSAPI() {
        super(WSDL_LOCATION, SERVICE);
    }

    @WebEndpoint(name = "SearcherService2WSAPIPort")
    public SearcherService2WSAPIPortType getSearcherService2WSAPIPort() {
        return super.getPort(SearcherService2WSAPIPort, SearcherService2WSAPIPortType.class);
    }

    @WebEndpoint(name = "SearcherService2WSAPIPort")
    public SearcherService2WSAPIPortType getSearcherService2WSAPIPort(WebServiceFeature... features) {
        return super.getPort(SearcherService2WSAPIPort, SearcherService2WSAPIPortType.class, features);
    }

}
