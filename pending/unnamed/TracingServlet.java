/*
 * Servlet wrapper that passes every request to its delegate. When the request context asks to be
 * tracked, it sets the request's Call owner to this wrapper's toString for the length of the
 * delegate call.
 */
package unnamed;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

public final class TracingServlet extends ServletDelegate {
    public TracingServlet(Servlet servlet) {
        super(servlet);
    }

    @Override
    public final void service(RequestContext requestContext, ResponseContext responseContext) throws ServletException, IOException {
        if (!requestContext.shouldTrack()) {
            this.delegate.service(requestContext, responseContext);
            return;
        }
        Call call = Call.of(requestContext);
        try {
            String owner = toString();
            call.getClass();
            call.owner = owner;
            this.delegate.service(requestContext, responseContext);
        } finally {
            call.owner = null;
        }
    }
}
