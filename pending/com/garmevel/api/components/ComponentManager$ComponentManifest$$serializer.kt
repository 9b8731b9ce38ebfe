package com.garmevel.api.components

import unnamed.ComponentManifest
import unnamed.b91
import unnamed.cr1
import unnamed.em0
import unnamed.f83
import unnamed.ky1
import unnamed.mc0
import unnamed.mf2
import unnamed.ne1
import unnamed.qq1
import unnamed.ws
import unnamed.x30
import unnamed.xt2

object `ComponentManager$ComponentManifest$$serializer` : em0 {

    override fun deserialize(decoder: x30): Any? {
        // Every field starts as null, so a key absent from the input stays null.
        var upstream = null as String?
        var version = null as String?
        var url = null as String?
        var sha256 = null as String?
        var size = null as Long?
        var archive = null as String?
        var entry = null as String?
        // Bit mask of the elements read from the input
        var seen = 0
        var reading = true
        val descriptor = serialDescriptor
        val input = decoder.c(descriptor)
        while (reading) {
            val index = input.i(descriptor)
            when (index) {
                -1 -> reading = false

                0 -> {
                    upstream = input.w(descriptor, 0, xt2.a, upstream) as String?
                    seen = seen or 1
                }

                1 -> {
                    version = input.w(descriptor, 1, xt2.a, version) as String?
                    seen = seen or 2
                }

                2 -> {
                    url = input.w(descriptor, 2, xt2.a, url) as String?
                    seen = seen or 4
                }

                3 -> {
                    sha256 = input.w(descriptor, 3, xt2.a, sha256) as String?
                    seen = seen or 8
                }

                4 -> {
                    size = input.w(descriptor, 4, ne1.a, size) as Long?
                    seen = seen or 16
                }

                5 -> {
                    archive = input.w(descriptor, 5, xt2.a, archive) as String?
                    seen = seen or 32
                }

                6 -> {
                    entry = input.w(descriptor, 6, xt2.a, entry) as String?
                    seen = seen or 64
                }

                else -> {
                    // Any index other than -1 through 6 returns null at once, without reaching
                    // input.a(descriptor).
                    qq1.b(index)
                    return null
                }
            }
        }
        input.a(descriptor)
        // seen goes first, ahead of the seven values in element order.
        val manifest = ComponentManifest(
            seen,
            upstream,
            version,
            url,
            sha256,
            size,
            archive,
            entry
        )
        return manifest
    }

    @JvmField
    val serialDescriptor: ky1 = run {
        val descriptor = ky1(
            "com.garmevel.api.components.ComponentManager.ComponentManifest",
            this,
            7
        )
        // Element order here fixes indices 0 to 6 used in deserialize and serialize, so reordering
        // these lines shifts every index.
        descriptor.k("upstream", true)
        descriptor.k("version", true)
        descriptor.l(ws(0, arrayOf("versionName")))
        descriptor.k("url", true)
        descriptor.l(ws(0, arrayOf("apkUrl")))
        descriptor.k("sha256", true)
        descriptor.l(ws(0, arrayOf("apkSha256")))
        descriptor.k("size", true)
        descriptor.l(ws(0, arrayOf("apkSize")))
        descriptor.k("archive", true)
        descriptor.k("entry", true)
        descriptor
    }

    /**
     * Entries follow the same index order; only size, at index 4, uses ne1.a.
     */
    override fun childSerializers(): Array<b91<*>> {
        return arrayOf(
            f83.B(xt2.a),
            f83.B(xt2.a),
            f83.B(xt2.a),
            f83.B(xt2.a),
            f83.B(ne1.a),
            f83.B(xt2.a),
            f83.B(xt2.a)
        )
    }

    override fun serialize(encoder: mc0, value: Any?) {
        // The cast fails for null or any type other than ComponentManifest.
        val self = value as ComponentManifest
        val descriptor = serialDescriptor
        val output = encoder.c(descriptor)
        // A null field is written only when output.e(descriptor) is true, while a non-null field
        // is always written; the same rule repeats for all seven fields.
        if (output.e(descriptor)
            || self.upstream != null
        ) {
            output.y(descriptor, 0, xt2.a, self.upstream)
        }
        if (output.e(descriptor)
            || self.version != null
        ) {
            output.y(descriptor, 1, xt2.a, self.version)
        }
        if (output.e(descriptor)
            || self.url != null
        ) {
            output.y(descriptor, 2, xt2.a, self.url)
        }
        if (output.e(descriptor)
            || self.sha256 != null
        ) {
            output.y(descriptor, 3, xt2.a, self.sha256)
        }
        if (output.e(descriptor)
            || self.size != null
        ) {
            output.y(descriptor, 4, ne1.a, self.size)
        }
        if (output.e(descriptor)
            || self.archive != null
        ) {
            output.y(descriptor, 5, xt2.a, self.archive)
        }
        if (output.e(descriptor)
            || self.entry != null
        ) {
            output.y(descriptor, 6, xt2.a, self.entry)
        }
        output.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<b91<*>> {
        return cr1.c
    }

    override fun getDescriptor(): mf2 {
        return serialDescriptor
    }
}
