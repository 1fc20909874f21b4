/*
 * Checks SHA-256 ECDSA signatures against a public key given as its X and Y coordinates. As in the
 * signer, the coordinate constructors chain down: the two values and the curve parameters (by
 * default from ECDSAParameters) form an ECPublicKeySpec, KeyFactory builds the PublicKey from it,
 * and verify uses that key on each call.
 */
package com.microchip.bootloader16_code_signing;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

/**
 *
 * Handles ECDSA signature verification.
 */
public class ECDSAVerifier {
    // Algorithm identifier used when signing or verifying content using ECDSA
    private static final String SIGNATURE_TYPE = "SHA256withECDSA";
    private static final String ELIPTICAL_CURVE = "EC";
    
    private PublicKey publicKey;

    public ECDSAVerifier(byte[] publicX, byte[] publicY) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeySpecException {
        this(publicX, publicY, ECDSAParameters.getParameterSpecs());
    }
    
    public ECDSAVerifier(byte[] publicX, byte[] publicY, ECParameterSpec specifications) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeySpecException {
        this(convertKey(publicX, publicY, specifications));
    }

    public ECDSAVerifier(PublicKey publicKey) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        this.publicKey = publicKey;
    }
    
    private static PublicKey convertKey(byte[] publicX, byte[] publicY, ECParameterSpec specifications) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeySpecException {
        // Both coordinates are read as unsigned big-endian numbers, so a leading byte with its
        // high bit set does not make either one negative.
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(new ECPoint(new BigInteger(1, publicX), new BigInteger(1, publicY)), specifications);
        return KeyFactory.getInstance(ELIPTICAL_CURVE).generatePublic(ecPublicKeySpec);
    }

    
    /**
     * The signature must be in the DER form that sign returns, not the raw 64 bytes of R followed
     * by S from ECDSASignature. A signature that does not match the data gives false, while a
     * badly encoded one can raise SignatureException.
     */
    public boolean verify(byte[] plaintext, byte[] signature) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, UnsupportedEncodingException, SignatureException, InvalidParameterSpecException {
        Signature verifier = Signature.getInstance(SIGNATURE_TYPE);
        verifier.initVerify(publicKey);
        verifier.update(plaintext);
        return verifier.verify(signature);
    }
}
