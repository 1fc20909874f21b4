package com.microchip.bootloader16_code_signing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 *
 * Translate Elliptic Curve private key format, as specified by RFC5915.
 */
public class ECPrivateKey {

    private static final int VERSION_INDEX = 0;     // Since key are defined by RFC 5915, the version of the standard is easy to identify.
    private static final int PRIVATE_KEY_INDEX = 1; // It is warpped in a container lets for now assume it is the second item.
    private static final int EC_PARAMETERS_INDEX = 2;   // This item is expected to contain the ECDSA parameters used with the private key.
    private static final int PUBLIC_KEY_INDEX = 3; // This item is expected to contain the public key associated with the private key; it is ignored by the signing tool.

    private static final String PEM_FILE_TAG = "EC PRIVATE KEY";

    private byte[] privateKey;
    private int versionNumber;

    /**
     * Parses an RFC 5915 ECPrivateKey SEQUENCE; only the version and the raw private scalar are
     * read, and the optional parameters and public key are skipped.
     */
    public ECPrivateKey(byte[] derData) throws InvalidDERException, IOException {
        ASN1Primitive input = new ASN1InputStream(derData).readObject();
        ASN1Sequence asn1 = ASN1Sequence.getInstance(input);

        ASN1Integer versionInteger = ASN1Integer.getInstance(asn1.getObjectAt(VERSION_INDEX));
        ASN1OctetString privateKeyOctetString = ASN1OctetString.getInstance(asn1.getObjectAt(PRIVATE_KEY_INDEX));

        // intValueExact throws ArithmeticException if the version does not fit in an int.
        this.versionNumber = versionInteger.intValueExact();
        this.privateKey = privateKeyOctetString.getOctets();

        // RFC 5915 defines only version 1; any other value is rejected as InvalidDERException.
        if (!isVersionSupported(this.versionNumber)) {
            throw new InvalidDERException();
        }
    }

    public ECPrivateKey(File file) throws InvalidPEMFileException, InvalidDERException, FileNotFoundException, IOException {
        // The PEM block must be labelled EC PRIVATE KEY.
        this(PEMParser.getContents(file, PEM_FILE_TAG));
    }

    private boolean isVersionSupported(int versionNumber) {
        return (versionNumber == 1);
    }

    public byte[] getPrivateKey() {
        return this.privateKey;
    }

    public int getVersionNumber() {
        return this.versionNumber;
    }
}
