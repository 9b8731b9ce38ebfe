/*
 * Wraps one of two multipart form parsers for a single request call, chosen by a mode value, and
 * exposes the parsed "_charset_" part and cleanup of all parts. The constructor builds a
 * StreamingFormParser for mode 1 and a BufferedFormParser otherwise. Later methods switch on the
 * same mode field to cast the shared parser field back to its class. getCharsetPart parses on
 * first use, surfaces stored errors, then copies the parser's violations into a request attribute.
 * close cleans up every stored part while collecting failures, then empties the parts map.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MultiPartReader implements Closeable {
    public final MultiPartConfig context;
    /**
     * Set once in the constructor; getCharsetPart and close switch on it to know which concrete
     * parser class the parser field holds.
     */
    public final int mode;
    /**
     * Typed as Object so it can hold either parser kind; every use casts it according to mode.
     */
    public final Object parser;
    public final Call request;

    /**
     * Turns each header name flagged by the buffered parser into a "NAME: reference" string citing
     * the multipart spec section, and stores the list on the request.
     */
    public void reportParserViolations() {
        Call call = this.request;
        // Violations are recorded only once per request
        if (((List) call.getAttribute("org.eclipse.jetty.http.compliance.violations")) == null) {
            // The cast does not check mode, so this is only called from the mode 0 branch of
            // getCharsetPart, where the parser is a BufferedFormParser.
            AbstractCollection abstractCollection = ((BufferedFormParser) this.parser).violations;
            List arrayList = new ArrayList();
            Iterator it = abstractCollection.iterator();
            while (it.hasNext()) {
                HeaderName headerName = (HeaderName) it.next();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(headerName.name());
                stringBuilder.append(": https://tools.ietf.org/html/rfc7578#section-4.7");
                arrayList.add(stringBuilder.toString());
            }
            // The list is stored even when it is empty, for example when the parser flagged
            // nothing.
            call.putAttribute(arrayList, "org.eclipse.jetty.http.compliance.violations");
        }
    }

    /**
     * Does the same for the streaming parser, whose violations carry their own reference text: a
     * violation named X with reference R becomes "X: R".
     */
    public void reportFormViolations() {
        Call call = this.request;
        if (((List) call.getAttribute("org.eclipse.jetty.http.compliance.violations")) == null) {
            AbstractCollection abstractCollection = ((StreamingFormParser) this.parser).violations;
            List arrayList = new ArrayList();
            Iterator it = abstractCollection.iterator();
            while (it.hasNext()) {
                FormViolation formViolation = (FormViolation) it.next();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(formViolation.name());
                stringBuilder.append(": ");
                stringBuilder.append(formViolation.reference);
                arrayList.add(stringBuilder.toString());
            }
            call.putAttribute(arrayList, "org.eclipse.jetty.http.compliance.violations");
        }
    }

    /**
     * The string, limits, file and i are passed unchanged to the chosen parser; this class keeps
     * only the call and the call's multipart config.
     */
    public MultiPartReader(ParserContext parserContext, String str, ParserLimits parserLimits, File file, Call call, int i, int i2) {
        this.mode = i2;
        Object streamingFormParser;
        switch (i2) {
            case 1:
                streamingFormParser = new StreamingFormParser(parserContext, str, parserLimits, file, i);
                this.context = call.multiPartConfig;
                this.request = call;
                break;
            default:
                streamingFormParser = new BufferedFormParser(parserContext, str, parserLimits, file, i);
                this.context = call.multiPartConfig;
                this.request = call;
                break;
        }
        this.parser = streamingFormParser;
    }

    // Parses the form if needed and returns the "_charset_" part
    public final FormDataPart getCharsetPart() throws IOException {
        switch (this.mode) {
            case 0: {
                BufferedFormParser bufferedFormParser = (BufferedFormParser) this.parser;
                // The parsed flag makes parsing run once; later calls reuse the stored parts.
                if (!bufferedFormParser.parsed) {
                    bufferedFormParser.parse();
                }
                // Errors are checked before the part lookup and the violation report.
                bufferedFormParser.checkErrors();
                FormDataPart part = (FormDataPart) bufferedFormParser.parts.getValue("_charset_");
                reportParserViolations();
                return part;
            }
            default: {
                StreamingFormParser streamingFormParser = (StreamingFormParser) this.parser;
                if (!streamingFormParser.parsed) {
                    streamingFormParser.parse();
                }
                // The streaming parser keeps its failure as a field instead. IOException and
                // IllegalStateException are rethrown with their own types, and anything else goes
                // through ExceptionHelper.rethrow.
                Exception error = streamingFormParser.error;
                FormDataPart part;
                if (error != null) {
                    if (error instanceof IOException) {
                        throw (IOException) error;
                    }
                    if (error instanceof IllegalStateException) {
                        throw (IllegalStateException) error;
                    }
                    ExceptionHelper.rethrow(error);
                    // Reached only if rethrow returns; violations are then not reported and null
                    // is returned.
                    part = null;
                } else {
                    part = (FormDataPart) streamingFormParser.parts.getValue("_charset_");
                    reportFormViolations();
                }
                return part;
            }
        }
    }

    @Override
    public final void close() {
        switch (this.mode) {
            case 0: {
                // Each map value is a list of parts stored under one key, so both levels are
                // walked.
                AbstractMap abstractMap2 = ((BufferedFormParser) this.parser).parts;
                Iterator iterator = abstractMap2.values().iterator();
                // Created on the first failure, so one failing part does not stop cleanup of the
                // rest.
                CompositeException exception = null;
                while (iterator.hasNext()) {
                    for (FormDataPart part : (List<FormDataPart>) iterator.next()) {
                        try {
                            ((FormPart) part).cleanUp();
                        } catch (Exception e) {
                            if (exception == null) {
                                exception = new CompositeException();
                            }
                            exception.add(e);
                        }
                    }
                }
                // The map is cleared even when some cleanups failed, before the collected failures
                // are passed on.
                abstractMap2.clear();
                if (exception != null) {
                    exception.throwIfEmpty();
                }
                return;
            }
            default: {
                StreamingFormParser streamingFormParser = (StreamingFormParser) this.parser;
                // Nothing is cleaned up if parsing never ran.
                if (streamingFormParser.parsed) {
                    AbstractMap abstractMap = streamingFormParser.parts;
                    Collection values;
                    // A null map and null value lists are read as empty, and all parts are copied
                    // into one flat list before any cleanup starts.
                    if (abstractMap == null) {
                        values = Collections.EMPTY_LIST;
                    } else {
                        Collection collection = abstractMap.values();
                        ArrayList arrayList = new ArrayList();
                        for (List iterable2 : (Collection<List>) collection) {
                            if (iterable2 == null) {
                                iterable2 = Collections.EMPTY_LIST;
                            }
                            arrayList.addAll(iterable2);
                        }
                        values = arrayList;
                    }
                    // Here the collector is always created and handed to throwIfEmpty, whereas the
                    // buffered branch creates it only on a failure.
                    CompositeException exception = new CompositeException();
                    for (FormDataPart streamPart : (Collection<FormDataPart>) values) {
                        try {
                            ((StreamPart) streamPart).cleanUp();
                        } catch (Exception e) {
                            exception.add(e);
                        }
                    }
                    streamingFormParser.parts.clear();
                    exception.throwIfEmpty();
                }
                return;
            }
        }
    }
}
