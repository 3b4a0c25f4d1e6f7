/*
 * Builds an auth header value by AES-encrypting a fresh random UUID with a fixed key and
 * hex-encoding it in uppercase. The latest header and UUID pair is stored, so getKey returns the
 * UUID behind the most recent header.
 */
package uk.co.solrinex.multiapp.util

import java.util.UUID

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.inject.Singleton

@Singleton
class EncryptionHelper {
    private val secret = "YOUR_SECRET_KEY_"
    /**
     * Until getEncryptedHeaders runs, getKey returns a random UUID that no header was built for.
     */
    private var auth = Pair("", UUID.randomUUID())
    fun getKey(): String = auth.second.toString()

    fun getEncryptedHeaders(): Pair<String, UUID> {
        val key = UUID.randomUUID()
        val headerValue = encryptString(key.toString()).uppercase()
        auth = Pair(headerValue, key)
        return auth
    }

    private fun encryptString(text: String): String {
        // AES accepts only 16, 24 or 32 key bytes, otherwise init throws.
        val key = SecretKeySpec(
            secret.toByteArray(Charsets.UTF_8), "AES"
        )

        val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // A 36-character UUID pads to 48 bytes, giving 96 hex characters.
        val encryptedBytes = cipher.doFinal(text.toByteArray(Charsets.UTF_8))

        return encryptedBytes.toHexString()
    }

}
