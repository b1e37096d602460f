/*
 * Turns a WSDL address and a service name into a typed IEstateOrgWebserviceService proxy. A static
 * block fixes the default WSDL address once, at class load. Each constructor either uses that
 * default or takes the caller's URL and name, optionally with features, and passes them to the
 * JAX-WS Service base. Callers construct first, then fetch the port, then call operations on it.
 */
package com.selnotix.kmss.third.estate.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "IEstateOrgWebserviceServiceService",
                  wsdlLocation = "http://10.0.100.155:8080/ekp/sys/webservice/estateOrgWebserviceService?wsdl",
                  targetNamespace = "http://service.estate.third.kmss.selnotix.com/")
public class IEstateOrgWebserviceServiceService extends Service {

    /**
     * Default WSDL address for the constructors that take no URL; it stays null if the literal
     * fails to parse, since that failure is only logged.
     */
    public final static URL WSDL_LOCATION;

    /**
     * Both names must match the service and port names in the WSDL for the base Service to resolve
     * them.
     */
    public final static QName SERVICE = new QName("http://service.estate.third.kmss.selnotix.com/", "IEstateOrgWebserviceServiceService");
    public final static QName IEstateOrgWebserviceServicePort = new QName("http://service.estate.third.kmss.selnotix.com/", "IEstateOrgWebserviceServicePort");
    static {
        // Assigning through a local lets the final field be set exactly once, whether or not
        // parsing succeeds.
        URL url = null;
        try {
            url = new URL("http://10.0.100.155:8080/ekp/sys/webservice/estateOrgWebserviceService?wsdl");
        } catch (MalformedURLException e) {
            // Logged at INFO and not rethrown, so class loading goes on with a null default.
            Logger.getLogger(IEstateOrgWebserviceServiceService.class.getName())
                .log(Level.INFO,
                     "Can not initialize the default wsdl from {0}", "http://10.0.100.155:8080/ekp/sys/webservice/estateOrgWebserviceService?wsdl");
        }
        WSDL_LOCATION = url;
    }

    public IEstateOrgWebserviceServiceService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public IEstateOrgWebserviceServiceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Relies on the static default address and the fixed service name.
     */
    public IEstateOrgWebserviceServiceService() {
        super(WSDL_LOCATION, SERVICE);
    }

    public IEstateOrgWebserviceServiceService(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public IEstateOrgWebserviceServiceService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public IEstateOrgWebserviceServiceService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }




    /**
     *
     * @return
     *     returns IEstateOrgWebserviceService
     */
    @WebEndpoint(name = "IEstateOrgWebserviceServicePort")
    public IEstateOrgWebserviceService getIEstateOrgWebserviceServicePort() {
        // The fixed port QName picks the endpoint in the WSDL, and the interface's annotations map
        // each call to request and response messages.
        return super.getPort(IEstateOrgWebserviceServicePort, IEstateOrgWebserviceService.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IEstateOrgWebserviceService
     */
    @WebEndpoint(name = "IEstateOrgWebserviceServicePort")
    public IEstateOrgWebserviceService getIEstateOrgWebserviceServicePort(WebServiceFeature... features) {
        return super.getPort(IEstateOrgWebserviceServicePort, IEstateOrgWebserviceService.class, features);
    }

}
