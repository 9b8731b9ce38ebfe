/*
 * Bundles six unrelated one-argument functions into one Function1 class. The mode given at
 * construction picks the body, and each mode casts both the argument and the stored data to the
 * types it expects. Mode 1 is the largest: it appends a TLS ClientHello body to a PacketBuilder
 * from a HandshakeState. It builds each extension in its own PacketBuilder first, so that their
 * summed size can be written before them. Mode 4 computes a type for a type parameter from its
 * substituted upper bounds, adding the parameter to the visited set so that recursive bounds end
 * in a fallback type. The other modes look up a parameter type, store a JSON element, describe a
 * three-part serializer, hand out counter values or return a fixed type.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ClientHelloWriter extends Lambda implements Function1 {
    /**
     * Selects the branch of invoke; modes 0 to 5 have their own cases, and any other value returns
     * data unchanged.
     */
    public final int mode;
    /**
     * Input for the chosen case, captured at construction: a ParameterInfo, HandshakeState,
     * ObjectHolder, TripleSerializer or RequestSender, or a TypeInfo for the default case.
     */
    public final Object data;

    public ClientHelloWriter(Object obj, int i) {
        super(1);
        this.mode = i;
        this.data = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                CallableInfo callable = (CallableImpl) obj;
                callable.getClass();
                // Reads the callable's parameter at the index carried by the ParameterInfo in
                // data, so that index must be in range for this callable; the getClass calls only
                // force a NullPointerException on null.
                TypeInfo type = ((ParameterInfo) callable.getParameters().get(((ParameterInfo) this.data).index)).getType();
                type.getClass();
                return type;
            case 1:
                PacketBuilder builder = (PacketBuilder) obj;
                builder.getClass();
                CompanionHelpers tlsVersion = TlsVersion.Companion;
                HandshakeState handshake = (HandshakeState) this.data;
                AsyncResultService param = handshake.config;
                List list = (List) param.cipherSuites;
                byte[] publicKey = handshake.random;
                // Freshly allocated, so all 32 bytes are zero when written below as the session id
                // after its length byte.
                byte[] serverRandom = new byte[32];
                String str = (String) param.serverName;
                list.getClass();
                publicKey.getClass();
                // hello body: version 0x0303, random, 32-byte session id, cipher suites, compression, extensions
                BinaryWriters.writeShort(builder, (short) 771);
                // Writes handshake.random in full as the random field; its length is not checked
                // here.
                ByteArrayWriters.writeFully(builder, publicKey, 0, publicKey.length);
                builder.writeByte((byte) 32);
                ByteArrayWriters.writeFully(builder, serverRandom, 0, 32);
                // Suite list length in bytes, two per suite: 3 suites give 6, followed by each
                // suite's 16-bit code.
                BinaryWriters.writeShort(builder, (short) (list.size() * 2));
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    BinaryWriters.writeShort(builder, ((CipherSuite) it.next()).code);
                }
                // Compression list of exactly one entry, code 0.
                builder.writeByte((byte) 1);
                builder.writeByte((byte) 0);
                ArrayList arrayList = new ArrayList();
                List extensions = SignatureAlgorithms.supported;
                // Each extension is built in its own PacketBuilder, so its size is known before
                // the length of the extension block is written.
                PacketBuilder signaturesBuilder = new PacketBuilder();
                Packet signaturesPacket;
                try {
                    BinaryWriters.writeShort(signaturesBuilder, (short) 13);
                    int listLength = extensions.size() * 2;
                    // The data length is the list plus its own 2-byte length: 4 algorithms give
                    // listLength 8 and 10 here, which makes a 14-byte block once the 2-byte type
                    // and 2-byte length are counted.
                    BinaryWriters.writeShort(signaturesBuilder, (short) (listLength + 2));
                    BinaryWriters.writeShort(signaturesBuilder, (short) listLength);
                    Iterator it2 = extensions.iterator();
                    while (it2.hasNext()) {
                        SignatureAlgorithm algorithm = (SignatureAlgorithm) it2.next();
                        // Each algorithm takes two bytes, the hash code first and then the
                        // signature code.
                        signaturesBuilder.writeByte(ProductAndChecksumSensor.codeOf(algorithm.hash));
                        signaturesBuilder.writeByte(SignatureCodes.codeOf(algorithm.sign));
                    }
                    signaturesPacket = signaturesBuilder.build();
                } catch (Throwable th) {
                    // The partial builder is closed only on failure, and the error is rethrown;
                    // after success the built packet is kept.
                    signaturesBuilder.close();
                    throw th;
                }
                arrayList.add(signaturesPacket);
                List list2 = NamedCurves.supported;
                PacketBuilder curvesBuilder = new PacketBuilder();
                Packet curvesPacket;
                try {
                    // The cap keeps curvesLength + 2 inside a positive short: 16382 curves give
                    // 32764 + 2 = 32766, while 16383 curves would give 32768.
                    if (list2.size() > 16382) {
                        throw new IllegalArgumentException("Too many named curves provided: at most 16382 could be provided");
                    }
                    BinaryWriters.writeShort(curvesBuilder, (short) 10);
                    int curvesLength = list2.size() * 2;
                    BinaryWriters.writeShort(curvesBuilder, (short) (curvesLength + 2));
                    BinaryWriters.writeShort(curvesBuilder, (short) curvesLength);
                    Iterator it3 = list2.iterator();
                    while (it3.hasNext()) {
                        BinaryWriters.writeShort(curvesBuilder, ((NamedCurve) it3.next()).code);
                    }
                    curvesPacket = curvesBuilder.build();
                } catch (Throwable th) {
                    curvesBuilder.close();
                    throw th;
                }
                arrayList.add(curvesPacket);
                List list3 = PointFormats.supported;
                PacketBuilder formatsBuilder = new PacketBuilder();
                Packet formatsPacket;
                try {
                    BinaryWriters.writeShort(formatsBuilder, (short) 11);
                    int formatCount = list3.size();
                    // The length is one count byte plus one byte per format, so 1 format gives 2
                    // and a 6-byte block.
                    BinaryWriters.writeShort(formatsBuilder, (short) (formatCount + 1));
                    formatsBuilder.writeByte((byte) formatCount);
                    Iterator it4 = list3.iterator();
                    while (it4.hasNext()) {
                        formatsBuilder.writeByte(((PointFormat) it4.next()).code);
                    }
                    formatsPacket = formatsBuilder.build();
                } catch (Throwable th) {
                    formatsBuilder.close();
                    throw th;
                }
                arrayList.add(formatsPacket);
                // The server name extension is added only when the config has a name; a null name
                // leaves it out entirely.
                if (str != null) {
                    PacketBuilder serverNameBuilder = new PacketBuilder();
                    Packet serverNamePacket;
                    try {
                        // Names of 32762 characters or more are rejected, so the outer length,
                        // name + 5, stays at most 32766.
                        if (str.length() >= 32762) {
                            throw new IllegalArgumentException("Server name length limit exceeded: at most 32762 characters allowed");
                        }
                        BinaryWriters.writeShort(serverNameBuilder, (short) 0);
                        // Lengths nest: outer = list length + 2, and list length = 1 type byte +
                        // 2-byte name length + name. A 10-character name writes 15, 13, type 0,
                        // then 10.
                        BinaryWriters.writeShort(serverNameBuilder, (short) (str.length() + 5));
                        BinaryWriters.writeShort(serverNameBuilder, (short) (str.length() + 3));
                        serverNameBuilder.writeByte((byte) 0);
                        BinaryWriters.writeShort(serverNameBuilder, (short) str.length());
                        StreamUtilsKt.writeUtf8(serverNameBuilder, str);
                        serverNamePacket = serverNameBuilder.build();
                    } catch (Throwable th) {
                        serverNameBuilder.close();
                        throw th;
                    }
                    arrayList.add(serverNamePacket);
                }
                // Sums the remaining bytes of every built extension, because the block length has
                // to precede the extensions it covers.
                int i2 = 0;
                for (Packet source : (ArrayList<Packet>) arrayList) {
                    i2 += (int) source.getRemaining();
                }
                BinaryWriters.writeShort(builder, (short) i2);
                Iterator it5 = arrayList.iterator();
                while (it5.hasNext()) {
                    Packet extension = (Packet) it5.next();
                    extension.getClass();
                    // Extensions go out in build order: signatures, curves, point formats, then
                    // the optional server name.
                    builder.writePacket(extension);
                }
                return Unit.INSTANCE;
            case 2:
                JsonElement element = (JsonElement) obj;
                element.getClass();
                ((ObjectHolder) this.data).value = element;
                return Unit.INSTANCE;
            case 3:
                DescriptorBuilder descriptorBuilder = (DescriptorBuilder) obj;
                descriptorBuilder.getClass();
                TripleSerializer tripleSerializer = (TripleSerializer) this.data;
                // Declares three elements named first, second and third, in that order, each using
                // the matching serializer's descriptor.
                DescriptorBuilder.element(descriptorBuilder, "first", tripleSerializer.firstSerializer.getDescriptor());
                DescriptorBuilder.element(descriptorBuilder, "second", tripleSerializer.secondSerializer.getDescriptor());
                DescriptorBuilder.element(descriptorBuilder, "third", tripleSerializer.thirdSerializer.getDescriptor());
                return Unit.INSTANCE;
            case 4:
                ParameterWithAttributes request = (ParameterWithAttributes) obj;
                RequestSender sender = (RequestSender) this.data;
                TypeParameter parameter = request.parameter;
                TypeAttributes attributes = request.attributes;
                Set visited = attributes.visited;
                TypeInfo resultType;
                // A parameter whose original is already in visited resolves to the fallback type
                // instead of being expanded again.
                if (visited != null && visited.contains(parameter.original())) {
                    resultType = sender.fallbackType(attributes);
                } else {
                    SimpleType defaultType = parameter.defaultType();
                    defaultType.getClass();
                    LinkedHashSet collected = new LinkedHashSet<>();
                    // Collects the type parameters reachable from the default type into an
                    // insertion-ordered set, so the projections keep that order.
                    TypeWalker.collectTypeParameters(defaultType, defaultType, collected, visited);
                    int capacity = Maps.capacityFor(Iterables.sizeOrDefault(10, collected));
                    // Map capacity is at least 16, whatever size the collected set reports.
                    int initialCapacity = capacity < 16 ? 16 : capacity;
                    Map projections = new LinkedHashMap<>(initialCapacity);
                    for (TypeParameter current : (LinkedHashSet<TypeParameter>) collected) {
                        TypeProjection projection;
                        // Visited parameters get a star projection. Others get a projection of
                        // their bound type, computed with this parameter added to visited, which
                        // is what lets the check above end recursion.
                        if (visited != null && visited.contains(current)) {
                            projection = Projections.starProjection(current, attributes);
                        } else {
                            Set currentVisited = attributes.visited;
                            projection = CompanionHelpers.computeProjection(current, attributes, sender,
                                    sender.boundType(current, TypeAttributes.copyWith(attributes, 0, false,
                                            currentVisited != null ? SetUtils.plus(currentVisited, parameter) : SetUtils.setOf(parameter), null, 47)));
                        }
                        projections.put(current.constructor(), projection);
                    }
                    SubstitutionMap substitution = new SubstitutionMap(projections, 1);
                    TypeSubstitutor substitutor = new TypeSubstitutor(substitution);
                    List upperBounds = parameter.getUpperBounds();
                    upperBounds.getClass();
                    // Upper bounds are substituted with the projections and reduced by
                    // computeBounds. An empty result falls back, a single bound is returned, and
                    // more than one bound reaches Errors.fail with a null result.
                    BoundSet bounds = sender.computeBounds(substitutor, upperBounds, attributes);
                    if (!bounds.items.isEmpty()) {
                        if (bounds.items.size == 1) {
                            resultType = (TypeInfo) CollectionsKt.first(bounds);
                        } else {
                            Errors.fail("Should only be one computed upper bound if no need to intersect all bounds");
                            resultType = null;
                        }
                    } else {
                        resultType = sender.fallbackType(attributes);
                    }
                }
                return resultType;
            case 5:
                ((String) obj).getClass();
                // Returns the counter's value before incrementing it, so successive calls yield 0,
                // 1, 2 if it starts at 0; the string is only null-checked.
                return Integer.valueOf(((AtomicInteger) ((RequestSender) this.data).counter).getAndIncrement());
            default:
                ((TypeContext) obj).getClass();
                // Ignores the argument beyond its null check and returns the stored TypeInfo.
                return (TypeInfo) this.data;
        }
    }
}
