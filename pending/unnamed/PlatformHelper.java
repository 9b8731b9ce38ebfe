package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLSocket;

/**
 * One class serves several interfaces, and `variant` picks the behaviour. Only createPath (case
 * 16) and toString (case 18) branch on it; every other method ignores it.
 */
public final class PlatformHelper implements PathFactory, SocketAdapterFactory, ServiceDefaults, Sentinel, TypeComparable, Includer, TypeParameterSource {
    public final int variant;
    public static final PlatformHelper VARIANT_0 = new PlatformHelper(0);
    public static final PlatformHelper VARIANT_1 = new PlatformHelper(1);
    public static final PlatformHelper VARIANT_3 = new PlatformHelper(3);
    public static final PlatformHelper VARIANT_4 = new PlatformHelper(4);
    public static final PlatformHelper VARIANT_5 = new PlatformHelper(5);
    public static final PlatformHelper VARIANT_6 = new PlatformHelper(6);
    public static final PlatformHelper VARIANT_7 = new PlatformHelper(7);

    public PlatformHelper(int i2) {
        this.variant = i2;
    }

    /**
     * Any entry already stored under the same name is replaced.
     */
    public static final CipherSuiteEntry register(PlatformHelper platformHelper, String str) {
        CipherSuiteEntry entry = new CipherSuiteEntry(str);
        CipherSuiteEntry.instances.put(str, entry);
        return entry;
    }

    /**
     * Returns a copy with the body cleared, so the response can be kept without its body. A null
     * response, or one whose body is already null, is returned unchanged.
     */
    public static final HttpResponse3 stripBody(HttpResponse3 httpResponse3) {
        if ((httpResponse3 != null ? httpResponse3.body : null) != null) {
            HttpResponse2 builder = httpResponse3.newBuilder();
            builder.body = null;
            httpResponse3 = builder.build();
        }
        return httpResponse3;
    }

    @Override
    public boolean matchesSocket(SSLSocket sSLSocket) {
        String name = sSLSocket.getClass().getName();
        name.getClass();
        return StringsKt.startsWith(name, "com.google.android.gms.org.conscrypt.", false);
    }

    @Override
    public TypeParameter findTypeParameter(TypeLookupKey lookupKey) {
        lookupKey.getClass();
        return null;
    }

    @Override
    public SocketAdapter createSocketAdapter(SSLSocket sSLSocket) throws NoSuchMethodException {
        Class<?> socketClass = sSLSocket.getClass();
        Class<?> cls = socketClass;
        do {
            if (cls.getSimpleName().equals("OpenSSLSocketImpl")) {
                return new ClassSocketAdapter(cls);
            }
            cls = cls.getSuperclass();
        } while (cls != null);
        ThrowUtils.throwAssertionAppended(socketClass, "No OpenSSLSocketImpl superclass of socket of type ");
        return null;
    }

    @Override
    public Iterable itemsOf(Object obj) {
        // A null collector, or one with null items, yields an empty list instead of null, so callers can
        // iterate without a null check.
        BatchCollector batchCollector = (BatchCollector) obj;
        Collection items = batchCollector != null ? batchCollector.getItems() : null;
        return items == null ? CollectionsKt.emptyList() : items;
    }

    @Override
    public StoragePath createPath(String str, PathOptions pathOptions) {
        switch (this.variant) {
            case 16:
                return StoragePath.of(str, pathOptions);
            default:
                File file = new File(str);
                PathCompanion companion = StoragePath.COMPANION;
                return new FilePath(file, pathOptions);
        }
    }

    @Override
    public TypeRef getType() {
        throw new IllegalStateException("This method should not be called");
    }

    /**
     * Lookup order: the exact name first, then the name with the TLS_/SSL_ prefix swapped. For
     * example, "TLS_X" falls back to "SSL_X". Whatever is found is cached under the requested
     * name, so the next call hits the first lookup. When neither name exists, a new entry is made
     * with the requested name.
     */
    public synchronized CipherSuiteEntry getCipherSuite(String cipherSuite) {
        CipherSuiteEntry suite;
        cipherSuite.getClass();
        suite = (CipherSuiteEntry) CipherSuiteEntry.instances.get(cipherSuite);
        if (suite == null) {
            // substring(4) drops the four-character prefix before the other one is attached.
            String javaName = StringsKt.startsWith(cipherSuite, "TLS_", false) ? "SSL_".concat(cipherSuite.substring(4)) : StringsKt.startsWith(cipherSuite, "SSL_", false) ? "TLS_".concat(cipherSuite.substring(4)) : cipherSuite;
            suite = (CipherSuiteEntry) CipherSuiteEntry.instances.get(javaName);
            if (suite == null) {
                suite = new CipherSuiteEntry(cipherSuite);
            }
            CipherSuiteEntry.instances.put(cipherSuite, suite);
        }
        return suite;
    }

    /**
     * The first read skips the lock. The second read under the lock makes sure only one AppConfig
     * is created even if threads race past the first check.
     */
    public AppConfig getInstance(Context context) {
        context.getClass();
        AppConfig appConfig = AppConfig.instance;
        if (appConfig != null) {
            return appConfig;
        }
        AppConfig appConfig2;
        synchronized (this) {
            appConfig2 = AppConfig.instance;
            if (appConfig2 == null) {
                // The application context is stored rather than the given one, so the shared
                // instance does not keep a shorter-lived context alive.
                Context applicationContext = context.getApplicationContext();
                applicationContext.getClass();
                appConfig2 = new AppConfig(applicationContext);
                AppConfig.instance = appConfig2;
            }
        }
        return appConfig2;
    }

    @Override
    public String toString() {
        switch (this.variant) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            default:
                return super.toString();
            case 18:
                StringBuilder builder = new StringBuilder("ConfigRenderOptions(").append("json,").append("showEnvVariableValues,");
                // Drops one trailing comma before the closing parenthesis is added.
                if (builder.charAt(builder.length() - 1) == ',') {
                    builder.setLength(builder.length() - 1);
                }
                builder.append(")");
                return builder.toString();
        }
    }

    /**
     * Odd-length input is rejected. Each pair of digits forms one byte, with the first digit as
     * the high four bits. For example, digits decoding to 1 and 15 give (1 << 4) + 15 = 31.
     */
    public static ByteSequence fromHex(String str) {
        if (str.length() % 2 != 0) {
            ExceptionThrowers.throwIllegalArgument("Unexpected hex string: ".concat(str));
            return null;
        }
        byte[] bArr = new byte[str.length() / 2];
        int length = bArr.length;
        for (int i2 = 0; i2 < length; i2++) {
            bArr[i2] = (byte) ((HexDigits.decode(str.charAt(i2 * 2)) << 4) + HexDigits.decode(str.charAt((i2 * 2) + 1)));
        }
        return new ByteSequence(bArr);
    }

    /**
     * Keeps the source string on the result alongside its encoded bytes.
     */
    public static ByteSequence fromUtf8(String str) {
        str.getClass();
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        bytes.getClass();
        ByteSequence bytesValue = new ByteSequence(bytes);
        bytesValue.utf8 = str;
        return bytesValue;
    }

    /**
     * Matching is case-insensitive. A null name matches none of the listed headers, so it returns
     * true.
     */
    public static boolean isNotHopByHop(String str) {
        return ("Connection".equalsIgnoreCase(str) || "Keep-Alive".equalsIgnoreCase(str) || "Proxy-Authenticate".equalsIgnoreCase(str) || "Proxy-Authorization".equalsIgnoreCase(str) || "TE".equalsIgnoreCase(str) || "Trailers".equalsIgnoreCase(str) || "Transfer-Encoding".equalsIgnoreCase(str) || "Upgrade".equalsIgnoreCase(str)) ? false : true;
    }

    /**
     * An existing NotNullTypeNode is returned as is, and null means the type is not eligible. Only
     * types whose constructor's parent is a TypeParameter, or stub types, can qualify. A
     * LazyTypeParameter with needsCheck false qualifies without further checks.
     */
    public static NotNullTypeNode wrapIfEligible(TypeNode typeNode, boolean z) {
        boolean eligible;
        typeNode.getClass();
        if (typeNode instanceof NotNullTypeNode) {
            return (NotNullTypeNode) typeNode;
        }
        typeNode.getConstructor();
        if ((typeNode.getConstructor().getParent() instanceof TypeParameter) || (typeNode instanceof StubTypeNode)) {
            ContextProvider parent = typeNode.getConstructor().getParent();
            LazyTypeParameter lazyParameter = null;
            if (parent instanceof LazyTypeParameter) {
                lazyParameter = (LazyTypeParameter) parent;
            }
            if (lazyParameter == null || lazyParameter.needsCheck) {
                // With z set and a type-parameter parent, eligibility is decided by nullability.
                // Otherwise the type qualifies when isSubtypeOfAny on its lower bound returns
                // false.
                eligible = z && (typeNode.getConstructor().getParent() instanceof TypeParameter) ? NullabilityChecks.isNullable(typeNode) : !IdValidator.isSubtypeOfAny(FailCounterKt.newCheckerState(false, null, 24), CollectionsUtil.lowerBoundOf(typeNode), SupertypePolicy.LOWER_BOUND);
            } else {
                eligible = true;
            }
        } else {
            eligible = false;
        }
        if (!eligible) {
            return null;
        }
        if (typeNode instanceof FlexibleTypeNode) {
            FlexibleTypeNode flexibleType = (FlexibleTypeNode) typeNode;
            Intrinsics.areEqual(flexibleType.lowerBound.getConstructor(), flexibleType.upperBound.getConstructor());
        }
        // The result is always built from the lower bound, made non-nullable.
        return new NotNullTypeNode(CollectionsUtil.lowerBoundOf(typeNode).withNullability(false), z);
    }
}
