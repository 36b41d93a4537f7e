// Stand-in for Android's keystore (the "AndroidKeyStore" security provider), which Robolectric
// does not have: EC keys made by the test JVM's own security providers (the first that makes them:
// Conscrypt, which Robolectric puts first as Android does; the JDK's SunEC can't make them while
// Conscrypt is first), kept in memory, one store per device. It serves what DeviceKeys and
// ChatPersonaActivity ask of it: KeyStore "AndroidKeyStore" (containsAlias, getKey, the pair's
// certificate for its public key), KeyPairGenerator "EC" with a KeyGenParameterSpec (a P-256 pair
// under the spec's alias), KeyAgreement "ECDH". use(name) picks the device whose keys the app
// sees, so one test can play two phones.
package stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyAgreement;
import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public final class DeviceKeyStore extends Provider {
    private static final Map<String, Map<String, KeyPair>> DEVICES = new ConcurrentHashMap<>();
    private static volatile String current = "telefono";

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "EC keys in memory, standing in for Android's keystore");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "EC", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
        putService(new Service(this, "KeyAgreement", "ECDH", Agreement.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Agreement();
            }
        });
    }

    /** Puts the provider in place, with empty stores, and makes "telefono" the device in use. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        DEVICES.clear();
        current = "telefono";
        Security.addProvider(new DeviceKeyStore());
    }

    /** Takes the provider away again: the app finds no keystore, as under plain Robolectric. */
    public static void uninstall() {
        Security.removeProvider("AndroidKeyStore");
        DEVICES.clear();
    }

    /** The device whose keys the app sees from now on. */
    public static void use(String device) {
        current = device;
    }

    /** The first of the JVM's own providers (not this one) that has the service. */
    private static Provider platform(String service) {
        for (Provider p : Security.getProviders(service)) {
            if (!(p instanceof DeviceKeyStore)) {
                return p;
            }
        }
        throw new IllegalStateException("nessun provider per " + service);
    }

    private static Map<String, KeyPair> deviceKeys() {
        return DEVICES.computeIfAbsent(current, d -> new ConcurrentHashMap<>());
    }

    /** The certificate the keystore keeps with a pair: here only its public key. */
    private static final class PairCertificate extends Certificate {
        private final PublicKey key;

        PairCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey k) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void verify(PublicKey k, String sigProvider) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "certificato di " + key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = deviceKeys().get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = deviceKeys().get(alias);
            return pair == null ? null : new PairCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return deviceKeys().containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            deviceKeys().remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(deviceKeys().keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return deviceKeys().containsKey(alias);
        }

        @Override
        public int engineSize() {
            return deviceKeys().size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return deviceKeys().containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("serve un KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("serve un KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator inner = KeyPairGenerator.getInstance("EC", platform("KeyPairGenerator.EC"));
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                inner.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
                KeyPair pair = inner.generateKeyPair();
                deviceKeys().put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Agreement extends KeyAgreementSpi {
        private KeyAgreement inner;

        @Override
        protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
            try {
                inner = KeyAgreement.getInstance("ECDH", platform("KeyAgreement.ECDH"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            inner.init(key);
        }

        @Override
        protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
            engineInit(key, random);
        }

        @Override
        protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
            return inner.doPhase(key, lastPhase);
        }

        @Override
        protected byte[] engineGenerateSecret() {
            return inner.generateSecret();
        }

        @Override
        protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws ShortBufferException {
            return inner.generateSecret(sharedSecret, offset);
        }

        @Override
        protected SecretKey engineGenerateSecret(String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
            return inner.generateSecret(algorithm);
        }
    }
}
