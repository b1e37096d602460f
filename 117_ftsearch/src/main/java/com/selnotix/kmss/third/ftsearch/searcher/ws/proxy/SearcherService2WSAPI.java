/*
 * JAX-WS client service for the extended searcher: constructing it loads the WSDL, and
 * getSearcherService2WSAPIPort hands back a proxy that turns method calls into SOAP requests. The
 * default constructor takes the WSDL location from a relative file URL built once in the static
 * block, so that location resolves against the process's working directory.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SearcherService2WSAPI", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", wsdlLocation = "file:webcontent/wsdl/SearcherServiceWSAPI2.wsdl")
public class SearcherService2WSAPI
    extends Service
{

    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "SearcherService2WSAPI");
    public final static QName SearcherService2WSAPIPort = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "SearcherService2WSAPIPort");
    static {
        URL url = null;
        try {
            url = new URL("file:webcontent/wsdl/SearcherServiceWSAPI2.wsdl");
        } catch (MalformedURLException e) {
            Logger.getLogger(SearcherService2WSAPI.class.getName()).log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:webcontent/wsdl/SearcherServiceWSAPI2.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public SearcherService2WSAPI(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public SearcherService2WSAPI(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SearcherService2WSAPI() {
        super(WSDL_LOCATION, SERVICE);
    }

    @WebEndpoint(name = "SearcherService2WSAPIPort")
    public SearcherService2WSAPIPortType getSearcherService2WSAPIPort() {
        // Passing the port QName and the interface lets the Service build a dynamic proxy bound to
        // that port; the overload below also applies the given WebServiceFeatures.
        return super.getPort(SearcherService2WSAPIPort, SearcherService2WSAPIPortType.class);
    }

    @WebEndpoint(name = "SearcherService2WSAPIPort")
    public SearcherService2WSAPIPortType getSearcherService2WSAPIPort(WebServiceFeature... features) {
        return super.getPort(SearcherService2WSAPIPort, SearcherService2WSAPIPortType.class, features);
    }

}
