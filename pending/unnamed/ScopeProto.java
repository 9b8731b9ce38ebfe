/*
 * Holds a three-field message (index, arity, kind) and reads and writes it using protobuf wire
 * tags. The parsing constructor records each field it reads in bitField0, and c() and f() use
 * those bits to size and write only the fields that are present. Bytes for tags it does not handle
 * end up in unknownFields, which both size and output include. The initialization check and the
 * serialized size are cached in the memoized fields, with -1 meaning "not yet computed".
 */
package unnamed;

import java.io.IOException;

public final class ScopeProto extends dm0 {
    public static final ScopeProto DEFAULT_INSTANCE;
    public static final r51 PARSER;

    static {
        // DEFAULT_INSTANCE carries the field defaults index -1, arity 0 and kind PACKAGE, with no
        // bits set in bitField0.
        PARSER = new r51(19);
        (DEFAULT_INSTANCE = new ScopeProto()).index = -1;
        ScopeProto.DEFAULT_INSTANCE.arity = 0;
        ScopeProto.DEFAULT_INSTANCE.kind = i22.PACKAGE;
    }

    /**
     * Presence bits: 0x1 for index, 0x2 for arity and 0x4 for kind.
     */
    public int bitField0;
    public byte memoizedIsInitialized;
    public int memoizedSerializedSize;
    public final zk unknownFields;
    public int index;
    public int arity;
    public i22 kind;

    public ScopeProto(final sq input) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        boolean done = false;
        this.index = -1;
        this.arity = 0;
        this.kind = i22.PACKAGE;
        final xk byteOutput = new xk();
        final tq output = tq.l(byteOutput, 1);
        try {
            while (!done) {
                // Each tag is the field number shifted left by three bits plus wire type 0, so 8,
                // 16 and 24 are fields 1, 2 and 3.
                final int tag = input.n();
                if (tag == 0) {
                    done = true;
                } else if (tag == 8) {
                    this.bitField0 |= 0x1;
                    this.index = input.k();
                } else if (tag == 16) {
                    this.bitField0 |= 0x2;
                    this.arity = input.k();
                } else if (tag == 24) {
                    final int k = input.k();
                    i22 value = null;
                    if (k == 0) {
                        value = i22.CLASS;
                    }
                    else if (k == 1) {
                        value = i22.PACKAGE;
                    }
                    else if (k == 2) {
                        value = i22.LOCAL;
                    }
                    if (value == null) {
                        // Unknown enum values are kept as unknown fields.
                        output.x(tag);
                        output.x(k);
                    } else {
                        this.bitField0 |= 0x4;
                        this.kind = value;
                    }
                } else if (!input.q(tag, output)) {
                    done = true;
                }
            }
        }
        catch (final xz0 ex) {
            // The partly built message is attached to the exception before it is rethrown
            // unchecked. An IOException is first wrapped in an xz0 the same way.
            ex.e = this;
            throw sneakyThrow(ex);
        }
        catch (final IOException ex2) {
            final xz0 ex3 = new xz0(ex2.getMessage());
            ex3.e = this;
            throw sneakyThrow(ex3);
        }
        finally {
            try {
                output.m();
            }
            catch (final IOException ignored) {
            }
            finally {
                // This assignment sits in a finally block, so the final unknownFields field is set
                // even when parsing throws.
                this.unknownFields = byteOutput.k();
            }
        }
    }

    public ScopeProto(final h22 builder) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.e;
    }

    public ScopeProto() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = zk.e;
    }

    @Override
    public final boolean a() {
        final byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        // Field 2 is required.
        final boolean hasArity = (this.bitField0 & 0x2) == 0x2;
        if (hasArity) {
            this.memoizedIsInitialized = 1;
            return true;
        }
        this.memoizedIsInitialized = 0;
        return false;
    }

    @Override
    public final int c() {
        // The size is computed once and kept, because all fields are read-only after construction.
        final int cached = this.memoizedSerializedSize;
        if (cached != -1) {
            return cached;
        }
        int size = 0;
        if ((this.bitField0 & 0x1) == 0x1) {
            size = tq.d(1, this.index);
        }
        if ((this.bitField0 & 0x2) == 0x2) {
            size += tq.d(2, this.arity);
        }
        if ((this.bitField0 & 0x4) == 0x4) {
            size += tq.a(3, this.kind.e);
        }
        return this.memoizedSerializedSize = this.unknownFields.size() + size;
    }

    @Override
    public final yl0 d() {
        return h22.g();
    }

    @Override
    public final yl0 e() {
        // Returns a new builder seeded with this message through h22.h.
        final h22 builder = h22.g();
        builder.h(this);
        return builder;
    }

    @Override
    public final void f(final tq codedOutput) {
        // c() is called first, so the memoized size is filled before the fields are written in
        // field-number order, followed by the unknown bytes.
        this.c();
        if ((this.bitField0 & 0x1) == 0x1) {
            codedOutput.o(1, this.index);
        }
        if ((this.bitField0 & 0x2) == 0x2) {
            codedOutput.o(2, this.arity);
        }
        if ((this.bitField0 & 0x4) == 0x4) {
            codedOutput.n(3, this.kind.e);
        }
        codedOutput.t(this.unknownFields);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
