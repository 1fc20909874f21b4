/*
 * Builds the domain parameters of the named prime curve secp256r1 through the JCA "EC"
 * AlgorithmParameters service. It returns them as an ECParameterSpec, which holds the field,
 * coefficients, generator and order that key and signature code need.
 */
package com.microchip.bootloader16_code_signing;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 *
 * Supplies the Elliptic Curve domain parameters (NIST P-256) used for signing and verification.
 */
public class ECDSAParameters {

    private static final String ELIPTICAL_CURVE = "EC";
    private static final String CURVE_NAME = "secp256r1";

    public static ECParameterSpec getParameterSpecs() throws NoSuchAlgorithmException, InvalidParameterSpecException {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance(ELIPTICAL_CURVE);
        // The init call must come before getParameterSpec, which throws on an uninitialised
        // parameters object.
        parameters.init(new ECGenParameterSpec(CURVE_NAME));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }
}
