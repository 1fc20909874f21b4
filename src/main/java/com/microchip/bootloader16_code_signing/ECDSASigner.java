/*
 * Produces SHA-256 ECDSA signatures from a raw private scalar. The byte-array constructors chain
 * down: the scalar and the curve parameters (by default from ECDSAParameters) become an
 * ECPrivateKeySpec, KeyFactory turns that into a PrivateKey, and the last constructor stores the
 * key for sign to use on each call.
 */
package com.microchip.bootloader16_code_signing;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

/**
 *
 * Handles ECDSA signature generation.
 */
public class ECDSASigner {

    // Algorithm identifier used when signing or verifying content using ECDSA
    private static final String SIGNATURE_TYPE = "SHA256withECDSA";
    private static final String ELIPTICAL_CURVE = "EC";

    private PrivateKey privateKey;

    public ECDSASigner(byte[] privateS) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeySpecException {
        this(privateS, ECDSAParameters.getParameterSpecs());
    }
    
    public ECDSASigner(byte[] privateS, ECParameterSpec specifications) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeySpecException {
        this(convertKey(privateS, specifications));
    }

    
    public ECDSASigner(PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        this.privateKey = privateKey;
    }
    
    private static PrivateKey convertKey(byte[] privateS, ECParameterSpec specifications) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The signum of 1 reads the bytes as an unsigned big-endian magnitude, so a scalar whose
        // first byte has its high bit set is not taken as negative.
        KeySpec privateKeySpec = new ECPrivateKeySpec(new BigInteger(1, privateS), specifications);
        return KeyFactory.getInstance(ELIPTICAL_CURVE).generatePrivate(privateKeySpec);
    }

    public byte[] sign(byte[] plaintext) throws InvalidKeySpecException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException, SignatureException, InvalidParameterSpecException {
        // Each call gets its own Signature instance, so no hashing state is shared between calls.
        Signature signatory = Signature.getInstance(SIGNATURE_TYPE);
        // A fresh SecureRandom supplies the per-signature nonce, so signing the same data twice
        // yields different bytes, and both results are valid.
        signatory.initSign(privateKey, new SecureRandom());
        signatory.update(plaintext);
        // For SHA256withECDSA the JCA returns the DER sequence of R and S, which is the form
        // ECDSASignature parses into raw bytes.
        return signatory.sign();
    }
}
