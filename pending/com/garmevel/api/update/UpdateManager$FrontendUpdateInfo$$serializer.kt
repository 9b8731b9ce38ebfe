package com.garmevel.api.update

import unnamed.FrontendUpdateInfo
import unnamed.b91
import unnamed.cr1
import unnamed.em0
import unnamed.f83
import unnamed.ky1
import unnamed.mc0
import unnamed.mf2
import unnamed.nt
import unnamed.ot
import unnamed.qq1
import unnamed.vy0
import unnamed.ws
import unnamed.x30
import unnamed.xt2

/**
 * Indices follow the order keys are added: version 0, versionCode 1, changelog 2, apk_url 3,
 * sha256 4. Branches, childSerializers and serialize must keep this numbering.
 */
object `UpdateManager$FrontendUpdateInfo$$serializer` : em0 {
    @JvmField
    val descriptor = ky1(
        "com.garmevel.api.update.UpdateManager.FrontendUpdateInfo",
        `UpdateManager$FrontendUpdateInfo$$serializer`,
        5
    ).also { b ->
        b.k("version", true)
        b.k("versionCode", true)
        b.k("changelog", true)
        b.k("apk_url", true)
        b.l(ws(1, arrayOf("apkUrl")))
        b.k("sha256", true)
        b.l(ws(1, arrayOf("apkSha256")))
    }

    /**
     * Index 1 is the only Int element; the other four are String.
     */
    override fun childSerializers(): Array<b91<*>> = arrayOf(
        f83.B(xt2.a),
        f83.B(vy0.a),
        f83.B(xt2.a),
        f83.B(xt2.a),
        f83.B(xt2.a)
    )

    override fun deserialize(decoder: x30): FrontendUpdateInfo? {
        val input: nt = decoder.c(descriptor)
        var reading = true
        // One bit per element that was present in the input
        var seen = 0
        // number2 holds index 1 (versionCode) and number holds index 0, despite the declaration
        // order.
        var number2: Int? = null
        var number: String? = null
        var number3: String? = null
        var number4: String? = null
        var number5: String? = null
        while (reading) {
            val index = input.i(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    number = input.w(descriptor, 0, xt2.a, number) as String?
                    seen = seen or 1
                }
                1 -> {
                    // A repeated key is read again with the earlier value passed in; its bit is
                    // just set again.
                    number2 = input.w(descriptor, 1, vy0.a, number2) as Int?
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
                    number5 = input.w(descriptor, 4, xt2.a, number5) as String?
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
        // After seen, the Int from index 1 comes before the String from index 0. With all five
        // keys present, seen is 0x1F.
        return FrontendUpdateInfo(seen, number2, number, number3, number4, number5)
    }

    override fun getDescriptor(): mf2 = descriptor

    override fun serialize(encoder: mc0, value: Any) {
        val frontendUpdateInfo = value as FrontendUpdateInfo
        val sha256 = frontendUpdateInfo.sha256
        val apkUrl = frontendUpdateInfo.apkUrl
        val changelog = frontendUpdateInfo.changelog
        val versionCode = frontendUpdateInfo.versionCode
        val version = frontendUpdateInfo.version
        val output: ot = encoder.c(descriptor)
        // A null field is written only when output.e(descriptor) is true; otherwise its key is
        // left out.
        if (output.e(descriptor) || version != null) {
            output.y(descriptor, 0, xt2.a, version)
        }
        if (output.e(descriptor) || versionCode != null) {
            output.y(descriptor, 1, vy0.a, versionCode)
        }
        if (output.e(descriptor) || changelog != null) {
            output.y(descriptor, 2, xt2.a, changelog)
        }
        if (output.e(descriptor) || apkUrl != null) {
            output.y(descriptor, 3, xt2.a, apkUrl)
        }
        if (output.e(descriptor) || sha256 != null) {
            output.y(descriptor, 4, xt2.a, sha256)
        }
        output.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<b91<*>> = cr1.c
}
