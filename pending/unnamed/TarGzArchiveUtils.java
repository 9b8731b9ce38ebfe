package unnamed;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public abstract class TarGzArchiveUtils {
    public static void appendValue(Appendable appendable, Object object, Function1 transform) throws IOException {
        appendable.getClass();
        if (transform != null) {
            object = transform.invoke(object);
            appendable.append((CharSequence)object);
        } else {
            if (object == null ? true : object instanceof CharSequence) {
                appendable.append((CharSequence)object);
            } else if (object instanceof Character) {
                appendable.append(((Character)object).charValue());
            } else {
                appendable.append(object.toString());
            }
        }
    }

    public static final ServiceHolder buildCallChain(TypeBase typeBase, BatchCollection batchCollection, int start) {
        if (batchCollection != null && !od0.f(batchCollection)) {
            int end = start + batchCollection.getTypeParameters().size();
            if (!batchCollection.isInner()) {
                if (end != typeBase.getArguments().size()) {
                    Checks.failFor(batchCollection);
                }
                return new ServiceHolder(batchCollection, typeBase.getArguments().subList(start, typeBase.getArguments().size()), null);
            }
            List arguments = typeBase.getArguments().subList(start, end);
            o30 container = batchCollection.getContainer();
            return new ServiceHolder(batchCollection, arguments, TarGzArchiveUtils.buildCallChain(typeBase, container instanceof BatchCollection ? (BatchCollection)container : null, end));
        }
        return null;
    }

    public static final mf2 unwrapInlineType(mf2 kotlinType, yf2 validation) {
        kotlinType.getClass();
        validation.getClass();
        if (Intrinsics.areEqual(kotlinType.i(), qf2.b)) {
            o61 diagnostic = n30.D(kotlinType);
            if (diagnostic != null) {
                yf2.a(validation, diagnostic);
            }
            return kotlinType;
        }
        if (kotlinType.isInline()) {
            return TarGzArchiveUtils.unwrapInlineType(kotlinType.h(0), validation);
        }
        return kotlinType;
    }

    public static final void checkSizeAndStep(int size, int step) {
        if (size <= 0 || step <= 0) {
            ExceptionThrowers.throwIllegalArgument(size != step ? "Both size " + size + " and step " + step + " must be greater than zero." : TextHelpers.concatWithLong(size, "size ", " must be greater than zero."));
        }
    }

    public static final List getParameterList(BatchCollection batchCollection) {
        List declared = batchCollection.getTypeParameters();
        declared.getClass();
        if (!batchCollection.isInner() && !(batchCollection.getContainer() instanceof FunctionMarker)) {
            return declared;
        }
        int initMarker = ContextMapper.initMarker;
        ParentSteps parentStep = ParentSteps.CONTAINER;
        ItemSequence parents = SequenceOps.drop(SequenceOps.generate(parentStep, batchCollection), 1);
        SequenceStep limited = new SequenceStep(parents, 6);
        SequenceLambdas filter = SequenceLambdas.FILTER;
        FilteredSequence filtered = new FilteredSequence(limited, true, filter);
        SequenceLambdas expand = SequenceLambdas.EXPAND;
        List fromContainers = SequenceOps.toList(new FlatMappedSequence(filtered, expand, IteratorLambdas.TO_ITERATOR));
        Iterator iterator = SequenceOps.drop(SequenceOps.generate(parentStep, batchCollection), 1).iterator();
        List classParameters;
        Object parent;
        // Find the nearest enclosing class among the parents.
        do {
            boolean hasNext = iterator.hasNext();
            classParameters = null;
            if (!hasNext) {
                parent = null;
                break;
            }
            parent = iterator.next();
        } while (!(parent instanceof OwnerClass));
        ClassifierNode ownerClass = (OwnerClass)parent;
        if (ownerClass != null) {
            TypeConstructorNode constructor = ownerClass.getConstructor();
            if (constructor != null) {
                classParameters = constructor.getParameters();
            }
        }
        if (classParameters == null) {
            classParameters = EmptyItems.INSTANCE;
        }
        if (fromContainers.isEmpty() && classParameters.isEmpty()) {
            List own = batchCollection.getTypeParameters();
            own.getClass();
            return own;
        }
        ArrayList combined = ListOps.plus(fromContainers, classParameters);
        ArrayList captured = new ArrayList<>(IterableOps.sizeOrDefault(10, combined));
        for (TypeParameterNode parameter : (ArrayList<TypeParameterNode>)combined) {
            parameter.getClass();
            int declaredCount = declared.size();
            captured.add(new CapturedParameter(parameter, batchCollection, declaredCount));
        }
        return ListOps.plus(declared, captured);
    }

    public static final Collection mergeCollections(Collection collection, Collection collection2) {
        collection2.getClass();
        if (collection2.isEmpty()) {
            return collection;
        }
        if (collection == null) {
            return collection2;
        }
        if (collection instanceof LinkedHashSet) {
            ((LinkedHashSet)collection).addAll(collection2);
            return collection;
        }
        collection = new LinkedHashSet<Object>(collection);
        collection.addAll(collection2);
        return collection;
    }

    public static Serializable extractTarGz(File archive, File target, String entryName) {
        entryName.getClass();
        GZIPInputStream gZIPInputStream;
        try {
            gZIPInputStream = new GZIPInputStream(new BufferedInputStream(new FileInputStream(archive), 65536));
        }
        catch (Throwable throwable) {
            return new Result.Failure(throwable);
        }
        long size;
        try {
            size = TarGzArchiveUtils.extractTarEntry(gZIPInputStream, entryName, target);
        }
        catch (Throwable throwable) {
            Throwable failure;
            try {
                CloseableKt.closeFinally(gZIPInputStream, throwable);
                failure = throwable;
            }
            catch (Throwable closeFailure) {
                failure = closeFailure;
            }
            return new Result.Failure(failure);
        }
        try {
            gZIPInputStream.close();
            return size;
        }
        catch (Throwable throwable) {
            return new Result.Failure(throwable);
        }
    }

    public static final SentinelFreeList copyWithoutSentinel(ArrayList arrayList) {
        SentinelFreeList sentinelFreeList = new SentinelFreeList();
        for (Object item : arrayList) {
            ClassMemberScope scope = (ClassMemberScope)item;
            if (scope != null && scope != EmptySetProvider.INSTANCE) {
                sentinelFreeList.add(item);
            }
        }
        return sentinelFreeList;
    }

    // Reads a NUL-terminated field and trims it.
    public static String readCString(byte[] bytes, int offset, int length) {
        int end = offset;
        while (end < offset + length && bytes[end] != 0) {
            ++end;
        }
        return StringsKt.trim(new String(bytes, offset, end - offset, to.d)).toString();
    }

    public static long extractTarEntry(GZIPInputStream gZIPInputStream, String entryName, File target) throws IOException {
        byte[] header = new byte[512];
        while (true) {
            int read;
            for (int offset = 0; offset < 512; offset += read) {
                read = gZIPInputStream.read(header, offset, 512 - offset);
                if (read < 0) {
                    ExceptionThrowers.throwIllegalState(TextHelpers.concatPair("tar \u5305\u63d0\u524d\u7ed3\u675f\uff0c\u672a\u627e\u5230 ", entryName));
                    return 0L;
                }
            }
            // An all-zero header block marks the end of the archive.
            int index = 0;
            while (index < 512 && header[index] == 0) {
                ++index;
            }
            if (index >= 512) {
                ExceptionThrowers.throwIllegalState(TextHelpers.concatPair("tar \u5305\u5185\u4e0d\u5b58\u5728 ", entryName));
                return 0L;
            }
            String name = TarGzArchiveUtils.readCString(header, 0, 100);
            String sizeField = TarGzArchiveUtils.readCString(header, 124, 12);
            // Strip spaces and NUL characters from both ends of the octal size.
            int start = 0;
            int end = sizeField.length() - 1;
            boolean startFound = false;
            while (start <= end) {
                char c = sizeField.charAt(!startFound ? start : end);
                boolean blank = c == ' ' || c == '\u0000';
                if (!startFound) {
                    if (!blank) {
                        startFound = true;
                        continue;
                    }
                    ++start;
                    continue;
                }
                if (!blank) break;
                --end;
            }
            String sizeText = sizeField.subSequence(start, end + 1).toString();
            long size;
            if (sizeText.length() == 0) {
                size = 0L;
            } else {
                Long parsed = StringsKt.toLongOrNull(sizeText, 8);
                if (parsed == null) {
                    ExceptionThrowers.throwIllegalState("tar \u5934 size \u5b57\u6bb5\u975e\u6cd5: '" + sizeText + "'");
                    return 0L;
                }
                size = parsed;
            }
            byte typeFlag = header[156];
            boolean regularFile = typeFlag == 0 || typeFlag == 48;
            long paddedSize = (511L + size) / 512L * 512L;
            if (regularFile && StringsKt.substringAfterLast(name, '/', name).equals(entryName)) {
                if (size > 0L) {
                    if (size > 100663296L) {
                        throw new IllegalStateException(entryName + " \u89e3\u5305\u540e " + size + " \u5b57\u8282\uff0c\u8d85\u8fc7\u4e0a\u9650 100663296");
                    }
                    target.delete();
                    FileOutputStream output = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[65536];
                        int count;
                        for (long remaining = size; remaining > 0L; remaining -= (long)count) {
                            count = gZIPInputStream.read(buffer, 0, (int)Math.min(remaining, 65536L));
                            if (count < 0) {
                                throw new IllegalStateException("tar \u6570\u636e\u6bb5\u63d0\u524d\u7ed3\u675f\uff0c\u5269\u4f59 " + remaining + " \u5b57\u8282");
                            }
                            output.write(buffer, 0, count);
                        }
                    }
                    catch (Throwable throwable) {
                        CloseableKt.closeFinally(output, throwable);
                        throw throwable;
                    }
                    output.close();
                    return size;
                }
                ExceptionThrowers.throwIllegalState(TextHelpers.concatPlain(entryName, " \u5728 tar \u5305\u5185\u4e3a\u7a7a\u6587\u4ef6"));
                return 0L;
            }
            byte[] skipBuffer = new byte[32768];
            int skipped;
            for (long remaining = paddedSize; remaining > 0L; remaining -= (long)skipped) {
                skipped = gZIPInputStream.read(skipBuffer, 0, (int)Math.min(remaining, 32768L));
                if (skipped < 0) {
                    ExceptionThrowers.throwIllegalState(TextHelpers.concatPair("tar \u5305\u63d0\u524d\u7ed3\u675f\uff0c\u672a\u627e\u5230 ", entryName));
                    return 0L;
                }
            }
        }
    }

    public static final ValueKind classifyKind(n21 jsonParser, mf2 kotlinType) {
        jsonParser.getClass();
        kotlinType.getClass();
        Classifier classifier = kotlinType.i();
        if (classifier instanceof PolyType) {
            return ValueKind.POLY_OBJ;
        }
        if (Intrinsics.areEqual(classifier, mu2.c)) {
            return ValueKind.LIST;
        }
        if (Intrinsics.areEqual(classifier, mu2.d)) {
            mf2 keyType = TarGzArchiveUtils.unwrapInlineType(kotlinType.h(0), jsonParser.b);
            Classifier keyKind = keyType.i();
            if (keyKind instanceof b02 || Intrinsics.areEqual(keyKind, qf2.c)) {
                return ValueKind.MAP;
            }
            if (jsonParser.a.d) {
                return ValueKind.LIST;
            }
            throw n30.h(keyType);
        }
        return ValueKind.OBJ;
    }

    public abstract void applyPatch(Patch patch);

    public abstract bj1 getDescriptor();

    public abstract long getTimeoutMillis();
}
