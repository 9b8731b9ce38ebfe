package unnamed

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/** Encoder for challenges and tokens handed to clients. */
val base64Encoder: Base64.Encoder = Base64.getEncoder()

/**
 * Device signatures: a paired device holds an EC P-256 key pair and signs with SHA256withECDSA. The
 * public key travels as Base64 of its X.509 (SPKI) encoding, the signature as Base64 of either its
 * DER form or the 64-byte r||s form that WebCrypto produces.
 */
object Signatures {
    fun verify(publicKey: String, message: String, signature: String): Boolean = try {
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey.trim())))
        var sig = Base64.getDecoder().decode(signature.trim())
        if (sig.size == 64) sig = rawToDer(sig)
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(message.toByteArray(Charsets.UTF_8))
            verify(sig)
        }
    } catch (e: Exception) {
        // A key or signature that does not decode cannot verify anything.
        false
    }

    /** The device fingerprint: SHA-256 of the decoded public key, in lower-case hex; null if it is no Base64. */
    fun fingerprint(publicKey: String): String? {
        val bytes = runCatching { Base64.getDecoder().decode(publicKey.trim()) }.getOrNull() ?: return null
        return sha256Hex(bytes)
    }

    fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("", transform = HexByteFormatter(2))

    private fun rawToDer(raw: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val parts = listOf(raw.copyOfRange(0, 32), raw.copyOfRange(32, 64)).map { BigInteger(1, it).toByteArray() }
        out.write(0x30)
        out.write(parts.sumOf { it.size + 2 })
        for (p in parts) {
            out.write(0x02)
            out.write(p.size)
            out.write(p)
        }
        return out.toByteArray()
    }
}

/** Formats one byte as [width] lower-case hex digits. */
class HexByteFormatter(private val width: Int) : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = String.format("%0${width}x", b.toInt() and 0xff)
}

/** Nonces of accepted requests with the time each was first seen. */
class NonceCache {
    @JvmField
    val seen = ConcurrentHashMap<String, Long>()
}
