/*
 * Declares what a request exposes: server context, attributes, parameters, input stream, method,
 * path, query, URI, scheme, remote and server endpoints, session, async and secure flags, and
 * attribute setting.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Map;

public interface RequestContext {
    ServerContext getContext();

    Object getAttribute(String str);

    Map getParameterMap();

    Enumeration getParameterNames();

    String[] getParameterValues(String str);

    ParserContext getInputStream();

    String getMethod();

    String getPathInfo();

    String getProtocol();

    String getQueryString();

    String getRemoteHost();

    int getRemotePort();

    String getRequestUri();

    String getScheme();

    int getServerPort();

    Session getSession();

    boolean isAsyncSupported();

    boolean isSecure();

    void setAttribute(Object obj, String str);
}
