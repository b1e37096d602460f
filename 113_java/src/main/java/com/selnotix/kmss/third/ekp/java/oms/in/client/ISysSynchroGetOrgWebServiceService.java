/*
 * Builds JAX-WS client proxies for the organization sync web service. A static block resolves the
 * default WSDL address once, when the class loads. The constructors pass either that default or a
 * caller-supplied WSDL URL, plus the service QName, to javax.xml.ws.Service. Callers then call
 * getISysSynchroGetOrgWebServicePort to get an ISysSynchroGetOrgWebService proxy bound to the port
 * QName, optionally configured with WebServiceFeature values.
 */
package com.selnotix.kmss.third.ekp.java.oms.in.client;

import com.selnotix.kmss.sys.organization.webservice.out.ISysSynchroGetOrgWebService;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import org.slf4j.LoggerFactory;

/**
 * 组织架构同步 WebService 的客户端服务类
 */
@WebServiceClient(name = "ISysSynchroGetOrgWebServiceService", 
                  wsdlLocation = "http://localhost:8092/ekp/sys/webservice/sysSynchroGetOrgWebService?wsdl",
                  targetNamespace = "http://out.webservice.organization.sys.kmss.selnotix.com/") 
public class ISysSynchroGetOrgWebServiceService extends Service {

    /**
     * Default WSDL URL for the constructors that take no URL; it stays null if the static block
     * cannot parse the address.
     */
    public final static URL WSDL_LOCATION;

    /**
     * Namespace and local name must match the service entry in the WSDL for Service to resolve it.
     */
    public final static QName SERVICE = new QName("http://out.webservice.organization.sys.kmss.selnotix.com/", "ISysSynchroGetOrgWebServiceService");
    /**
     * Port name handed to getPort to pick the endpoint inside the service.
     */
    public final static QName ISysSynchroGetOrgWebServicePort = new QName("http://out.webservice.organization.sys.kmss.selnotix.com/", "ISysSynchroGetOrgWebServicePort");
    static {
        URL url = null;
        // A MalformedURLException is only logged, so class loading goes on and WSDL_LOCATION is
        // assigned null.
        try {
            url = new URL("http://oms-host.example:8080/sys/webservice/sysSynchroGetOrgWebService?wsdl");
        } catch (MalformedURLException e) {
            LoggerFactory.getLogger(ISysSynchroGetOrgWebServiceService.class.getName())
                .error("Can not initialize the default wsdl from {0}",
                     "http://oms-host.example:8080/sys/webservice/sysSynchroGetOrgWebService?wsdl");
        }
        WSDL_LOCATION = url;
    }

    public ISysSynchroGetOrgWebServiceService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public ISysSynchroGetOrgWebServiceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Depends on WSDL_LOCATION having been set by the static block.
     */
    public ISysSynchroGetOrgWebServiceService() {
        super(WSDL_LOCATION, SERVICE);
    }
    
    public ISysSynchroGetOrgWebServiceService(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public ISysSynchroGetOrgWebServiceService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public ISysSynchroGetOrgWebServiceService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns ISysSynchroGetOrgWebService
     */
    @WebEndpoint(name = "ISysSynchroGetOrgWebServicePort")
    public ISysSynchroGetOrgWebService getISysSynchroGetOrgWebServicePort() {
        // Delegates to Service.getPort with the port QName and the service endpoint interface.
        return super.getPort(ISysSynchroGetOrgWebServicePort, ISysSynchroGetOrgWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ISysSynchroGetOrgWebService
     */
    @WebEndpoint(name = "ISysSynchroGetOrgWebServicePort")
    public ISysSynchroGetOrgWebService getISysSynchroGetOrgWebServicePort(WebServiceFeature... features) {
        // Same lookup as the no-argument variant, with the given features applied to the returned
        // proxy.
        return super.getPort(ISysSynchroGetOrgWebServicePort, ISysSynchroGetOrgWebService.class, features);
    }

}
