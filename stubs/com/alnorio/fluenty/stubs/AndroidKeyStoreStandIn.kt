// Stand-in for Android's "AndroidKeyStore", a device facility that Robolectric lacks: an in-memory
// KeyStore and AES KeyGenerator, so the real EncryptedSharedPreferences runs in tests and the start example.
package com.alnorio.fluenty.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi

object AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory Android keystore stand-in") {
    private val secretKeys = HashMap<String, Key>()

    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?) = secretKeys[alias]
        override fun engineContainsAlias(alias: String) = alias in secretKeys
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineIsKeyEntry(alias: String) = TODO()
        override fun engineAliases() = TODO()
        override fun engineSize() = TODO()
        override fun engineDeleteEntry(alias: String) = TODO()
        override fun engineIsCertificateEntry(alias: String) = TODO()
        override fun engineGetCertificateChain(alias: String) = TODO()
        override fun engineGetCertificate(alias: String) = TODO()
        override fun engineGetCreationDate(alias: String) = TODO()
        override fun engineGetCertificateAlias(cert: Certificate) = TODO()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = TODO()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = TODO()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = TODO()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = TODO()
    }

    // Keeps each key under its spec's keystore alias.
    class AesGenerator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(random: SecureRandom?) = TODO()
        override fun engineInit(keysize: Int, random: SecureRandom?) = TODO()
        override fun engineGenerateKey() = KeyGenerator.getInstance("AES").apply { init(spec.keySize) }.generateKey()
            .also { secretKeys[spec.keystoreAlias] = it }
    }
}
