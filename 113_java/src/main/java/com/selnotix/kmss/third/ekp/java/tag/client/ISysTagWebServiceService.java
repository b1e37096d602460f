/*
 * Subclasses the JAX-WS Service to load the tag service's WSDL and hand out typed
 * ISysTagWebService proxies. A static block parses the default WSDL URL once, when the class
 * loads, and the no-argument constructor uses it. The other constructors let a caller point at a
 * different WSDL or service name. Each port getter asks the runtime for a proxy bound to the port
 * named by the ISysTagWebServicePort QName.
 */
package com.selnotix.kmss.third.ekp.java.tag.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import org.slf4j.LoggerFactory;

@WebServiceClient(name = "ISysTagWebServiceService", wsdlLocation = "http://localhost:8080/kms/sys/webservice/sysTagWebService?wsdl", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/")
public class ISysTagWebServiceService
    extends Service
{

    /**
     * Stays null if the default URL fails to parse, because the error is only logged and not
     * thrown.
     */
    public final static URL WSDL_LOCATION;
    /**
     * Must match the service element name in the WSDL, because the Service constructor looks the
     * service up by this name.
     */
    public final static QName SERVICE = new QName("http://webservice.tag.sys.kmss.selnotix.com/", "ISysTagWebServiceService");
    public final static QName ISysTagWebServicePort = new QName("http://webservice.tag.sys.kmss.selnotix.com/", "ISysTagWebServicePort");
    static {
        URL url = null;
        try {
            url = new URL("http://localhost:8080/kms/sys/webservice/sysTagWebService?wsdl");
        } catch (MalformedURLException e) {
            LoggerFactory.getLogger(ISysTagWebServiceService.class.getName()).error("Can not initialize the default wsdl from {0}", "http://localhost:8080/kms/sys/webservice/sysTagWebService?wsdl");
        }
        // The assignment sits after the try block so that the final field is set exactly once on
        // both the success path and the failure path.
        WSDL_LOCATION = url;
    }

    public ISysTagWebServiceService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public ISysTagWebServiceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * The runtime reads the WSDL when the service is created, so this constructor relies on the
     * default location being reachable.
     */
    public ISysTagWebServiceService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * 
     * @return
     *     returns ISysTagWebService
     */
    @WebEndpoint(name = "ISysTagWebServicePort")
    public ISysTagWebService getISysTagWebServicePort() {
        return super.getPort(ISysTagWebServicePort, ISysTagWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ISysTagWebService
     */
    @WebEndpoint(name = "ISysTagWebServicePort")
    public ISysTagWebService getISysTagWebServicePort(WebServiceFeature... features) {
        // The features configure only the returned proxy and leave the service and any other
        // proxies unchanged.
        return super.getPort(ISysTagWebServicePort, ISysTagWebService.class, features);
    }

}
