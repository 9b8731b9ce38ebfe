package unnamed;

import java.util.Objects;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Base servlet that passes init and destroy to a wrapped servlet. Subclasses supply the other
 * Servlet methods.
 */
public abstract class ServletDelegate implements Servlet {
    public final Servlet delegate;

    public ServletDelegate(final Servlet servlet) {
        // A null servlet throws NullPointerException here, so delegate is never null afterwards.
        this.delegate = Objects.requireNonNull(servlet, "Servlet cannot be null");
    }

    @Override // javax.servlet.Servlet
    public void destroy() {
        this.delegate.destroy();
    }

    @Override // javax.servlet.Servlet
    public void init(final ServletConfig config) throws ServletException {
        this.delegate.init(config);
    }

    @Override
    public final String toString() {
        // Produces the subclass simple name, a colon, then the delegate's own toString.
        return getClass().getSimpleName() + ":" + this.delegate.toString();
    }
}
