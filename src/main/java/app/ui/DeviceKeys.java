/*
 * Manages one EC key pair on curve secp256r1 in the Android keystore under ALIAS and uses it to
 * decrypt messages from a peer. ensureKeyPair creates the pair if absent, and the lookup methods
 * find a key only after that has succeeded. decrypt combines the stored private key with the
 * peer's encoded public key by ECDH, turns the shared secret into an AES key through deriveKey,
 * and opens an AES-GCM payload. Lookup, parsing and decryption errors become null, while deriveKey
 * and fingerprint rethrow. A random device id is kept separately in shared preferences.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Log;

import base.Failure;
import base.Results;
import collections.CollectionUtils;
import ranges.MathUtils;
import results.ResultUtils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public abstract class DeviceKeys {
    private static final String ALIAS = "soway_device_key";
    /**
     * Holds 64 words, so any index from 0 to 63 selects an entry.
     */
    public static final List WORDS = CollectionsKt.listOf(new String[]{"acqua", "albero", "ancora", "banco", "barca", "bosco", "campo", "carta", "cielo", "corda", "ferro", "fiume", "fondo", "forno", "gatto", "ghiaccio", "isola", "lampo", "latte", "legno", "libro", "luna", "mano", "mare", "monte", "muro", "neve", "nodo", "notte", "olio", "ombra", "onda", "pane", "penna", "pietra", "ponte", "porta", "pozzo", "prato", "ramo", "rete", "riva", "roccia", "ruota", "sabbia", "sale", "scala", "seme", "sole", "specchio", "stella", "strada", "tela", "terra", "tetto", "torre", "treno", "vento", "vetro", "vino", "voce", "volpe", "zolfo", "zucca"});

    /**
     * If the keystore cannot be opened, this counts as no key and generation is still attempted. A
     * generation failure is only logged, so callers see the missing key as null from the lookup
     * methods.
     */
    public static void ensureKeyPair() {
        Object exists;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            exists = Boolean.valueOf(keyStore.containsAlias(ALIAS));
        } catch (Throwable th) {
            exists = ResultUtils.createFailure(th);
        }
        Object result = Boolean.FALSE;
        if (!(exists instanceof Failure)) {
            result = exists;
        }
        if (((Boolean) result).booleanValue()) {
            return;
        }
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            // The pair is created inside the keystore on secp256r1 and is usable without user
            // authentication.
            gen.initialize(new KeyGenParameterSpec.Builder(ALIAS, 64).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setUserAuthenticationRequired(false).build());
            gen.generateKeyPair();
            Log.i("LumoChiavi", "coppia creata nel keystore hardware");
            result = Boolean.TRUE;
        } catch (Throwable th) {
            result = ResultUtils.createFailure(th);
        }
        Throwable error = Results.exceptionOrNull(result);
        if (error != null) {
            Log.w("LumoChiavi", "keystore non disponibile: " + error.getMessage());
        }
    }

    /**
     * Returns null when the keystore fails, when the alias is missing, or when the entry is not a
     * private key.
     */
    public static PrivateKey loadPrivateKey() {
        Object exists;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey("soway_device_key", null);
            if (key instanceof PrivateKey) {
                exists = (PrivateKey) key;
            } else {
                exists = null;
            }
        } catch (Throwable th) {
            exists = ResultUtils.createFailure(th);
        }
        if (exists instanceof Failure) {
            return null;
        }
        return (PrivateKey) exists;
    }

    // HKDF-SHA256: estrazione con il sale, poi un blocco di espansione.
    public static byte[] deriveKey(byte[] secret, byte[] salt) {
        // The output is a single 32-byte HMAC-SHA256 block, used directly as the AES-256 key. A
        // peer must use the same salt, the label "soway-chat-v1" and counter byte 1 to reach the
        // same key. Any exception is rethrown unchanged through rethrow.
        try {
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(new SecretKeySpec(salt, "HmacSHA256"));
            byte[] pseudoRandomKey = instance.doFinal(secret);
            instance.init(new SecretKeySpec(pseudoRandomKey, "HmacSHA256"));
            byte[] bytes = "soway-chat-v1".getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            instance.update(bytes);
            instance.update((byte) 1);
            byte[] derived = instance.doFinal();
            Intrinsics.checkNotNullExpressionValue(derived, "doFinal(...)");
            return derived;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Formato: sale (16) | iv (12) | testo cifrato AES-GCM.
    public static String decrypt(String payload, String peerPublicKey) {
        Object success;
        try {
            PrivateKey privateKey = loadPrivateKey();
            if (privateKey == null) {
                return null;
            }
            PublicKey peerKey = parsePublicKey(peerPublicKey);
            if (peerKey == null) {
                return null;
            }
            // The minimum length is 44 bytes: 16 of salt, 12 of IV and the 16-byte GCM tag.
            // Anything shorter cannot hold even an empty message, so it returns null before any
            // crypto runs.
            byte[] decode = Base64.decode(payload, 2);
            if (decode.length < 44) {
                return null;
            }
            byte[] salt = ArraysKt.copyOfRange(decode, 0, 16);
            byte[] iv = ArraysKt.copyOfRange(decode, 16, 28);
            byte[] ciphertext = ArraysKt.copyOfRange(decode, 28, decode.length);
            // ECDH runs in the keystore provider, where the private key lives. The shared secret
            // is then passed through deriveKey with the payload's own salt, so a different salt
            // gives a different AES key.
            KeyAgreement instance = KeyAgreement.getInstance("ECDH", "AndroidKeyStore");
            instance.init(privateKey);
            instance.doPhase(peerKey, true);
            byte[] secret = instance.generateSecret();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            Intrinsics.checkNotNull(secret);
            // Decrypt mode with a 128-bit tag. A wrong key, IV or altered byte makes doFinal
            // throw, and the catch below turns that into null.
            cipher.init(2, new SecretKeySpec(deriveKey(secret, salt), "AES"), new GCMParameterSpec(128, iv));
            byte[] plaintext = cipher.doFinal(ciphertext);
            Intrinsics.checkNotNullExpressionValue(plaintext, "doFinal(...)");
            success = new String(plaintext, Charsets.UTF_8);
        } catch (Throwable th) {
            success = ResultUtils.createFailure(th);
        }
        if (success instanceof Failure) {
            return null;
        }
        return (String) success;
    }

    /**
     * Expects Base64 of an X.509-encoded EC public key. Malformed Base64 or key data yields null
     * instead of an exception.
     */
    public static PublicKey parsePublicKey(String encoded) {
        Object exists;
        try {
            exists = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, 2)));
        } catch (Throwable th) {
            exists = ResultUtils.createFailure(th);
        }
        if (exists instanceof Failure) {
            return null;
        }
        return (PublicKey) exists;
    }

    /**
     * Reads the public key from the alias's certificate and returns it Base64-encoded. It returns
     * null if the keystore fails or no certificate exists, so ensureKeyPair must have succeeded
     * first.
     */
    public static String loadPublicKeyEncoded() {
        Object exists;
        String encodeToString;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Certificate certificate = keyStore.getCertificate("soway_device_key");
            if (certificate != null) {
                exists = certificate.getPublicKey();
            } else {
                exists = null;
            }
        } catch (Throwable th) {
            exists = ResultUtils.createFailure(th);
        }
        if (exists instanceof Failure) {
            exists = null;
        }
        Key key = (PublicKey) exists;
        if (key == null || (encodeToString = Base64.encodeToString(key.getEncoded(), 2)) == null) {
            return null;
        }
        return encodeToString;
    }

    /**
     * Passing null fingerprints this device's own key and returns an empty string when there is
     * none. The key bytes are hashed with SHA-256, and the items for rangeOf(0, 6), each built by
     * ChatCallback from the digest, are joined with single spaces. Errors propagate through
     * rethrow.
     */
    public static String fingerprint(String publicKey) {
        try {
            if (publicKey == null) {
                publicKey = loadPublicKeyEncoded();
                if (publicKey == null) {
                    return "";
                }
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Base64.decode(publicKey, 2));
            return CollectionUtils.joinToString(MathUtils.rangeOf(0, 6), " ", null, null, new ChatCallback(digest, 4), 30);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The first call stores a random UUID. apply() updates the in-memory preferences at once, so
     * later calls, even before the disk write ends, return the same id.
     */
    public static String getOrCreateDeviceId(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        SharedPreferences sharedPreferences = context.getSharedPreferences("soway_chiavi_id", 0);
        String saved = sharedPreferences.getString("device_id", null);
        if (saved != null) {
            return saved;
        }
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
        sharedPreferences.edit().putString("device_id", uuid).apply();
        return uuid;
    }

    // Rilancia qualsiasi eccezione senza doverla dichiarare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
