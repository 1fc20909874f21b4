/*
 * Drives SigningTool.parseAndExecute with the argument arrays main would receive, then checks the
 * returned codes and the written files. Each test signs with the private.pem test resource, whose
 * public point is held as two coordinates. Signing is checked by verifying the DER, export by
 * exact bytes, and bad input by the returned code.
 */
package com.microchip.bootloader16_code_signing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 *
 * Runs each job of the signing tool through parseAndExecute, as main does.
 */
public class SigningToolTest {

    // Public point of src/test/resources/private.pem
    private static final byte[] PUBLIC_X = HexFormat.of().parseHex("4c0c0fcddde8f03fadffc56561d2da453f66adba4a91babf9141d745989eb09f");
    private static final byte[] PUBLIC_Y = HexFormat.of().parseHex("9a6dcefd8c09ea6420698df29f9a6e465cf73df4d9ed283630c3a0aa2bcc8d6d");

    /**
     * JUnit gives each test a new empty directory, so no file outlives the test that wrote it.
     */
    @TempDir
    Path dir;

    private String key() throws Exception {
        return Path.of(getClass().getResource("/private.pem").toURI()).toString();
    }

    /**
     * Writes data under name in the temp directory, replacing any file already there, and returns
     * the full path as a ready-made argument.
     */
    private String write(String name, byte[] data) throws Exception {
        return Files.write(dir.resolve(name), data).toString();
    }

    @Test
    public void signWritesDERThatVerifiesWithThePublicKey() throws Exception {
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 0x5A);
        String input = write("input.bin", data);
        String output = dir.resolve("signature.der").toString();

        // The -s arguments are input file, PEM key file and output file.
        assertEquals(SigningTool.PASSING, SigningTool.parseAndExecute(new String[] {"-s", input, key(), output}));

        byte[] der = Files.readAllBytes(Path.of(output));
        ECDSAVerifier verifier = new ECDSAVerifier(PUBLIC_X, PUBLIC_Y);
        assertTrue(verifier.verify(data, der));
        // Flipping the lowest bit of the first byte must make the same signature fail, so verify
        // depends on the data and not only on the DER's form.
        data[0] ^= 1;
        assertFalse(verifier.verify(data, der));
    }

    @Test
    public void exportWritesRThenSAs32BytesEach() throws Exception {
        // r has its top bit set, so its DER INTEGER carries a leading 0x00; s is a single byte.
        BigInteger r = BigInteger.ONE.shiftLeft(255).add(BigInteger.valueOf(7));
        BigInteger s = BigInteger.valueOf(0x42);
        // Encodes SEQUENCE { INTEGER r, INTEGER s }, the layout the export job reads.
        String der = write("signature.der", new DERSequence(new ASN1Integer[] {new ASN1Integer(r), new ASN1Integer(s)}).getEncoded());
        String output = dir.resolve("output.bin").toString();

        assertEquals(SigningTool.PASSING, SigningTool.parseAndExecute(new String[] {"-export", der, output}));

        // r = 2^255 + 7 fills bytes 0 to 31 with its DER leading 0x00 dropped, giving 0x80 first
        // and 7 last. s = 0x42 is zero-padded into bytes 32 to 63 and ends at byte 63.
        byte[] expected = new byte[64];
        expected[0] = (byte) 0x80;
        expected[31] = 7;
        expected[63] = 0x42;
        assertArrayEquals(expected, Files.readAllBytes(Path.of(output)));
    }

    @Test
    public void badCommandLinesReturnTheirCodes() throws Exception {
        String input = write("input.bin", new byte[] {1, 2, 3});
        String output = dir.resolve("out").toString();
        String pem = Files.readString(Path.of(key()));

        // An empty array, an unknown flag even with four arguments, -s with three arguments and -e
        // with two all give BAD_ARG_COUNT.
        assertEquals(SigningTool.BAD_ARG_COUNT, SigningTool.parseAndExecute(new String[] {}));
        assertEquals(SigningTool.BAD_ARG_COUNT, SigningTool.parseAndExecute(new String[] {"-x", input, key(), output}));
        assertEquals(SigningTool.BAD_ARG_COUNT, SigningTool.parseAndExecute(new String[] {"-s", input, key()}));
        assertEquals(SigningTool.BAD_ARG_COUNT, SigningTool.parseAndExecute(new String[] {"-e", input}));
        assertEquals(SigningTool.BAD_FILE_NAME, SigningTool.parseAndExecute(new String[] {"-s", dir.resolve("missing.bin").toString(), key(), output}));

        // Renaming the PEM label while keeping the Base64 body fails signing with BAD_EXECUTION.
        String otherLabel = write("other.pem", pem.replace("EC PRIVATE KEY", "PRIVATE KEY").getBytes());
        assertEquals(SigningTool.BAD_EXECUTION, SigningTool.parseAndExecute(new String[] {"-s", input, otherLabel, output}));
        // "MHcCAQEE" is the Base64 of 30 77 02 01 01 04; "AQIE" turns the version INTEGER from 1 into 2.
        String version2 = write("version2.pem", pem.replace("MHcCAQEE", "MHcCAQIE").getBytes());
        assertEquals(SigningTool.BAD_EXECUTION, SigningTool.parseAndExecute(new String[] {"-s", input, version2, output}));
    }
}
