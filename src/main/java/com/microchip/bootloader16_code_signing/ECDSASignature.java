/*
 * Converts a DER-encoded ECDSA signature, which is a sequence of two integers, into fixed-width
 * 32-byte R and S values and their 64-byte concatenation. The constructor does all the work: it
 * parses the sequence, sends each integer through extract32Bytes and trimTo32Bytes, then copies R
 * and S side by side into one array. The getters return those arrays as they are.
 */
package com.microchip.bootloader16_code_signing;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 *
 * Translate Elliptic Curve Digital Signature Algorithm (ECDSA) signature format
 */
public class ECDSASignature {

    private static final int R_VALUE_INDEX = 0;
    private static final int S_VALUE_INDEX = 1;

    // Raw signature: R followed by S, 32 bytes each
    private byte[] signature = new byte[64];
    private byte[] r = new byte[32];
    private byte[] s = new byte[32];
    
    public ECDSASignature(byte[] derData) throws InvalidDERException, IOException {
        
        ASN1Primitive input = new ASN1InputStream(derData).readObject();
        ASN1Sequence asn1 = ASN1Sequence.getInstance(input);
        
        this.r = extract32Bytes(asn1, R_VALUE_INDEX);
        this.s = extract32Bytes(asn1, S_VALUE_INDEX);

        System.arraycopy(this.r, 0, this.signature, 0, this.r.length);
        System.arraycopy(this.s, 0, this.signature, this.r.length, this.s.length);
    }
    
    public byte[] getR() {
        return this.r;
    }
    
    public byte[] getS() {
        return this.s;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    // Keeps the last 32 bytes; shorter values are left-padded with zeros
    private static byte[] trimTo32Bytes(byte[] data) {
        // BigInteger.toByteArray is signed, so a 256-bit value with its top bit set comes back as
        // 33 bytes led by a zero sign byte, and keeping the last 32 drops that byte. A 31-byte
        // value instead gets one zero byte added in front.
        if (data.length >= 32) {
            return Arrays.copyOfRange(data, data.length - 32, data.length);
        }
        byte[] result = new byte[32];
        System.arraycopy(data, 0, result, 32 - data.length, data.length);
        return result;
    }
    
    private static byte[] extract32Bytes(ASN1Sequence asn1, int valueIndex) {
        BigInteger value = ASN1Integer.getInstance(asn1.getObjectAt(valueIndex)).getValue();
        return trimTo32Bytes(value.toByteArray());
    }
}
