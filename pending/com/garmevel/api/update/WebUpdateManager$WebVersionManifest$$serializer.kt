package com.garmevel.api.update

import unnamed.WebVersionManifest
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
 * Indices follow the order keys are added: version 0, apk_url 1, sha256 2, apk_size 3. Branches,
 * childSerializers and serialize must keep this numbering.
 */
object `WebUpdateManager$WebVersionManifest$$serializer` : em0 {
    @JvmField
    val descriptor = ky1(
        "com.garmevel.api.update.WebUpdateManager.WebVersionManifest",
        `WebUpdateManager$WebVersionManifest$$serializer`,
        4
    ).also { b ->
        b.k("version", true)
        b.l(ws(2, arrayOf("versionName")))
        b.k("apk_url", true)
        b.l(ws(2, arrayOf("apkUrl")))
        b.k("sha256", true)
        b.l(ws(2, arrayOf("apkSha256")))
        b.k("apk_size", true)
        b.l(ws(2, arrayOf("apkSize")))
    }

    /**
     * One entry per element in index order; only index 3 is Long.
     */
    override fun childSerializers(): Array<b91<*>> = arrayOf(
        f83.B(xt2.a),
        f83.B(xt2.a),
        f83.B(xt2.a),
        f83.B(ne1.a)
    )

    override fun deserialize(decoder: x30): WebVersionManifest? {
        val input: nt = decoder.c(descriptor)
        var reading = true
        // One bit per element that was present in the input
        var seen = 0
        var number: String? = null
        var number2: String? = null
        var number3: String? = null
        var long: Long? = null
        // Index -1 ends the loop. A repeated key is read again with the earlier value passed in.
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
                    long = input.w(descriptor, 3, ne1.a, long) as Long?
                    seen = seen or 8
                }
                else -> {
                    // Unknown element index
                    qq1.b(index)
                    // Any index outside -1..3 returns null and never reaches input.a.
                    return null
                }
            }
        }
        input.a(descriptor)
        // seen has bit (1 shl index) per element read. All four keys present gives 0xF.
        return WebVersionManifest(seen, number, number2, number3, long)
    }

    override fun getDescriptor(): mf2 = descriptor

    override fun serialize(encoder: mc0, value: Any) {
        val webVersionManifest = value as WebVersionManifest
        val apkSize = webVersionManifest.apkSize
        // The apkSha256 property is written under the sha256 key, index 2.
        val apkSha256 = webVersionManifest.apkSha256
        val apkUrl = webVersionManifest.apkUrl
        val version = webVersionManifest.version
        val output: ot = encoder.c(descriptor)
        // A null field is written only when output.e(descriptor) is true; otherwise its key is
        // left out.
        if (output.e(descriptor) || version != null) {
            output.y(descriptor, 0, xt2.a, version)
        }
        if (output.e(descriptor) || apkUrl != null) {
            output.y(descriptor, 1, xt2.a, apkUrl)
        }
        if (output.e(descriptor) || apkSha256 != null) {
            output.y(descriptor, 2, xt2.a, apkSha256)
        }
        if (output.e(descriptor) || apkSize != null) {
            output.y(descriptor, 3, ne1.a, apkSize)
        }
        output.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<b91<*>> = cr1.c
}
