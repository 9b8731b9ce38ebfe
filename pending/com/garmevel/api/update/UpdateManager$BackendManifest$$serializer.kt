package com.garmevel.api.update

import unnamed.BackendManifest
import unnamed.b91
import unnamed.cr1
import unnamed.em0
import unnamed.f83
import unnamed.ky1
import unnamed.mc0
import unnamed.mf2
import unnamed.ne1
import unnamed.nt
import unnamed.ot
import unnamed.qq1
import unnamed.ws
import unnamed.x30
import unnamed.xt2

/**
 * Element indices follow the order keys are added to this descriptor: version 0, changelog 1,
 * apk_url 2, sha256 3, apk_size 4. The when branches, childSerializers and serialize must all use
 * this numbering.
 */
object `UpdateManager$BackendManifest$$serializer` : em0 {
    @JvmField
    val descriptor = ky1(
        "com.garmevel.api.update.UpdateManager.BackendManifest",
        `UpdateManager$BackendManifest$$serializer`,
        5
    ).also { b ->
        b.k("version", true)
        b.l(ws(1, arrayOf("versionName")))
        b.k("changelog", true)
        b.k("apk_url", true)
        b.l(ws(1, arrayOf("apkUrl")))
        b.k("sha256", true)
        b.l(ws(1, arrayOf("apkSha256")))
        b.k("apk_size", true)
        b.l(ws(1, arrayOf("apkSize")))
    }

    /**
     * One entry per element in index order. Only index 4 is read as Long; the rest are String.
     */
    override fun childSerializers(): Array<b91<*>> = arrayOf(
        f83.B(xt2.a),
        f83.B(xt2.a),
        f83.B(xt2.a),
        f83.B(xt2.a),
        f83.B(ne1.a)
    )

    override fun deserialize(decoder: x30): BackendManifest? {
        val input: nt = decoder.c(descriptor)
        var reading = true
        // One bit per element that was present in the input
        var seen = 0
        var number: String? = null
        var number2: String? = null
        var number3: String? = null
        var number4: String? = null
        var long: Long? = null
        // Index -1 ends the loop. A repeated key is read again with the earlier value passed in,
        // and its bit is set again with no other effect.
        while (reading) {
            val index = input.i(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    number = input.w(descriptor, 0, xt2.a, number) as String?
                    seen = seen or 1
                }
                1 -> {
                    number2 = input.w(descriptor, 1, xt2.a, number2) as String?
                    seen = seen or 2
                }
                2 -> {
                    number3 = input.w(descriptor, 2, xt2.a, number3) as String?
                    seen = seen or 4
                }
                3 -> {
                    number4 = input.w(descriptor, 3, xt2.a, number4) as String?
                    seen = seen or 8
                }
                4 -> {
                    long = input.w(descriptor, 4, ne1.a, long) as Long?
                    seen = seen or 0x10
                }
                else -> {
                    // Unknown element index
                    qq1.b(index)
                    // Any index outside -1..4 returns null and never reaches input.a.
                    return null
                }
            }
        }
        input.a(descriptor)
        // seen has bit (1 shl index) for each element read. Input holding only version and
        // apk_size gives 0x01 or 0x10 = 0x11.
        return BackendManifest(seen, number, number2, number3, number4, long)
    }

    override fun getDescriptor(): mf2 = descriptor

    override fun serialize(encoder: mc0, value: Any) {
        // A value of any other type fails this cast with ClassCastException.
        val backendManifest = value as BackendManifest
        val apkSize = backendManifest.apkSize
        val sha256 = backendManifest.sha256
        val apkUrl = backendManifest.apkUrl
        val changelog = backendManifest.changelog
        val version = backendManifest.version
        val output: ot = encoder.c(descriptor)
        // A null field is written only when output.e(descriptor) is true; otherwise its key is
        // left out.
        if (output.e(descriptor) || version != null) {
            output.y(descriptor, 0, xt2.a, version)
        }
        if (output.e(descriptor) || changelog != null) {
            output.y(descriptor, 1, xt2.a, changelog)
        }
        if (output.e(descriptor) || apkUrl != null) {
            output.y(descriptor, 2, xt2.a, apkUrl)
        }
        if (output.e(descriptor) || sha256 != null) {
            output.y(descriptor, 3, xt2.a, sha256)
        }
        if (output.e(descriptor) || apkSize != null) {
            output.y(descriptor, 4, ne1.a, apkSize)
        }
        output.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<b91<*>> = cr1.c
}
