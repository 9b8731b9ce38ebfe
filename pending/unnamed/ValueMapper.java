/*
 * A single Function whose behaviour is chosen by an integer variant fixed at construction. apply
 * switches on that variant to cast its argument and then does one of these: delegates to a header,
 * query or FTP parser; formats an escaped key:value line; streams filtered annotations; unwraps a
 * field; or locates a class's code source. Every variant not listed, including negatives and 17 or
 * above, falls to the UPnP header case.
 */
package unnamed;

import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.net.ftp.FTPClient;
import org.jupnp.http.Headers;
import org.jupnp.http.Query;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.support.model.dlna.message.DLNAHeaders;
import org.jupnp.support.model.dlna.message.header.DLNAHeader;

public final class ValueMapper implements Function {
    public final int variant;

    public ValueMapper(int i) {
        this.variant = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.variant) {
            case 0:
                return DLNAHeaders.d((DLNAHeader.Type) obj);
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                // Key and value are escaped separately, the value after normalizing, and the colon
                // is added afterwards, so the colon never passes through escape.
                return TextEscaper.escape((String) entry.getKey()) + ':' + TextEscaper.escape(TextFormatting.normalize((String) entry.getValue()));
            case 2:
                return FTPClient.a((String) obj);
            case 3:
                return Headers.b((String) obj);
            case 4:
                // Variants 4 to 6 differ only in the AnnotationPredicate argument, which is 2, 1
                // and 0 respectively.
                return Stream.of(((AnnotationSource) obj).getAnnotations()).filter(new AnnotationPredicate(2));
            case 5:
                return Stream.of(((AnnotationSource) obj).getAnnotations()).filter(new AnnotationPredicate(1));
            case 6:
                return Stream.of(((AnnotationSource) obj).getAnnotations()).filter(new AnnotationPredicate(0));
            case 7:
                return (TargetNode) TargetNode.class.cast((SourceNode) obj);
            case 8:
                return ((ValueHolder) obj).value;
            case 9:
                return Query.b((String) obj);
            case 10:
                return Query.a((String) obj);
            case 11:
                NamedValue namedValue = (NamedValue) obj;
                return namedValue.content;
            case 12:
                LabeledValue labeledValue = (LabeledValue) obj;
                return labeledValue.content;
            case 13:
                String text = (String) obj;
                // Ignores the string and returns a new, empty, mutable list on each call.
                return new ArrayList<>();
            case 14:
                Class cls = (Class) obj;
                try {
                    // The protection domain is read through a privileged action. A missing domain,
                    // code source or location gives null, and so does a location that is not a
                    // valid URI.
                    ProtectionDomain protectionDomain = (ProtectionDomain) AccessController.doPrivileged(new ProtectionDomainAction(cls, 1));
                    CodeSource codeSource = protectionDomain != null ? protectionDomain.getCodeSource() : null;
                    if (codeSource != null) {
                        URL location = codeSource.getLocation();
                        if (location != null) {
                            return location.toURI();
                        }
                    }
                    return null;
                } catch (URISyntaxException unused) {
                    return null;
                }
            case 15:
                Class cls2 = (Class) obj;
                // Variants 15 and 16 search with the class's own loader and with the system loader
                // respectively.
                return ClassLocations.locate(cls2.getClassLoader(), cls2);
            case 16:
                Class cls3 = (Class) obj;
                return ClassLocations.locate(ClassLoader.getSystemClassLoader(), cls3);
            default:
                return UpnpHeaders.c((UpnpHeader.Type) obj);
        }
    }
}
