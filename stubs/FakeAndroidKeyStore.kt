// Stand-in for the device's AndroidKeyStore, which Robolectric lacks (see README).
package com.torvirel.quickticketbooking.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Minimal in-memory stand-in for Android's "AndroidKeyStore" JCA provider, which Robolectric does not provide.
 * Offers KeyStore.AndroidKeyStore and KeyGenerator.AES (taking a KeyGenParameterSpec); keys are plain
 * SecretKeySpec objects usable by the JVM's own AES/GCM Cipher.
 */
object FakeAndroidKeyStore {
    const val NAME = "AndroidKeyStore"
    /**
     * Keys live only in this map and install() clears it, unlike Android's keystore, which keeps
     * keys across app restarts.
     */
    val keys = ConcurrentHashMap<String, SecretKey>()

    fun install() {
        keys.clear()
        Security.removeProvider(NAME)
        Security.addProvider(FakeProvider())
    }

    class FakeProvider : Provider(NAME, "1.0", "In-memory AndroidKeyStore stand-in for tests") {
        init {
            put("KeyStore.$NAME", FakeKeyStoreSpi::class.java.name)
            put("KeyGenerator.AES", FakeAesKeyGeneratorSpi::class.java.name)
        }
    }

    class FakeKeyStoreSpi : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Gives the current time on every call, unlike Android, which returns when the entry was
         * stored.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            throw UnsupportedOperationException()
        }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
            throw UnsupportedOperationException()
        }
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    class FakeAesKeyGeneratorSpi : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var keySizeBits = 256
        private var random: SecureRandom = SecureRandom()

        override fun engineInit(random: SecureRandom?) {
            throw IllegalStateException("AndroidKeyStore KeyGenerator needs a KeyGenParameterSpec")
        }

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val s = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("Expected KeyGenParameterSpec, got $params")
            // Only the alias and key size are used; the spec's purposes, block modes, paddings and
            // authentication settings are ignored here, whereas Android enforces them on every use
            // of the key.
            spec = s
            if (s.keySize > 0) keySizeBits = s.keySize
            if (keySizeBits !in setOf(128, 192, 256)) throw InvalidAlgorithmParameterException("Bad AES key size $keySizeBits")
            if (random != null) this.random = random
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            throw IllegalStateException("AndroidKeyStore KeyGenerator needs a KeyGenParameterSpec")
        }

        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("not initialised")
            val bytes = ByteArray(keySizeBits / 8).also { random.nextBytes(it) }
            val key = SecretKeySpec(bytes, "AES")
            keys[s.keystoreAlias] = key
            return key
        }
    }
}
