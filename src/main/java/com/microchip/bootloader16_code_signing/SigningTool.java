/*
 * Command-line entry point that either signs a binary file or converts a signature to raw form.
 * parseAndExecute picks the command from the first argument. Each command first checks the
 * argument count and that its input files exist, then runs. Signing loads an EC private key from a
 * PEM file, signs the binary with ECDSASigner and writes the DER signature. Export reads such a
 * DER file and writes R followed by S through ECDSASignature. Every outcome is reduced to one of
 * the status codes below, which main passes to System.exit.
 */
package com.microchip.bootloader16_code_signing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Binary signing scripts for bootloaders, using ECDSA signatures.
 */
public class SigningTool {

    /**
     * PASSING is the only success value; any other value also makes parseAndExecute print the
     * usage echo and help text, provided at least one argument was given.
     */
    final static int PASSING = 0;
    final static int BAD_ARG_COUNT = -1;
    final static int BAD_EXECUTION = -2;
    final static int BAD_FILE_NAME = -3;

    private static void signFile(String binaryFilePath, String keyFilePath, String outputFilePath) throws NoSuchAlgorithmException,
            InvalidParameterSpecException,
            InvalidKeySpecException, IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            UnsupportedEncodingException,
            SignatureException,
            InvalidPEMFileException,
            InvalidDERException {
        File privateKeyFile = new File(keyFilePath);
        // Reads the PEM body tagged EC PRIVATE KEY, rejects any version other than 1, and keeps
        // only the private key octets, which then go to the byte-array overload.
        ECPrivateKey privateKeyData = new ECPrivateKey(privateKeyFile);
        signFile(binaryFilePath, privateKeyData.getPrivateKey(), outputFilePath);
    }

    private static void signFile(String binaryFilePath, byte[] privateS, String outputFilePath) throws NoSuchAlgorithmException,
            InvalidParameterSpecException,
            InvalidKeySpecException,
            IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            UnsupportedEncodingException,
            SignatureException,
            InvalidDERException {

        ECDSASigner signatory = new ECDSASigner(privateS);

        File file = new File(binaryFilePath);
        // The whole binary is read into memory and signed as one block.
        byte[] filedata = Files.readAllBytes(file.toPath());
        byte[] signatureDER = signatory.sign(filedata);

        // FileOutputStream creates the output file or replaces an existing one, and
        // try-with-resources closes it even if the write fails.
        try (OutputStream output = new FileOutputStream(new File(outputFilePath))) {
            output.write(signatureDER);
        }
    }

    private static void exportSignatureFile(String signaturederFilePath, String outputFileName) throws InvalidParameterSpecException,
            IOException,
            UnsupportedEncodingException,
            SignatureException,
            InvalidDERException {
        File file = new File(signaturederFilePath);
        byte[] filedata;

        filedata = Files.readAllBytes(file.toPath());
        ECDSASignature signature = new ECDSASignature(filedata);
        try (OutputStream output = new FileOutputStream(new File(outputFileName))) {
            // Writes the 64 raw bytes, R then S, rather than the DER input.
            output.write(signature.getSignature());
        }
    }

    public static void main(String[] args) {
        System.exit(SigningTool.parseAndExecute(args));
    }

    /**
     * For example, {"-e", "sig.der", "raw.bin"} goes to exportSignitureCommand and returns PASSING
     * if sig.der exists and parses. An empty array returns BAD_ARG_COUNT without printing help,
     * because the help step sits inside the else branch.
     */
    public static int parseAndExecute(String[] args) {
        int returnValue = PASSING;

        // Examine arguments passed and call necessary methods
        if (args.length == 0) {
            returnValue = BAD_ARG_COUNT;
        } else {
            switch (args[0]) {
                case "-s":
                case "-sign":

                    returnValue = signFileCommand(args);
                    break;

                case "-e":
                case "-export":
                    returnValue = exportSignitureCommand(args);
                    break;

                default:
                    // An unknown option is reported as BAD_ARG_COUNT, the same as a wrong argument
                    // count.
                    returnValue = BAD_ARG_COUNT;
                    break;
            }

            if (returnValue != PASSING) {
                echoBadCommandLine(args);
                printHelp();
            }
        }
        return returnValue;
    }

    private static int signFileCommand(String[] args) {
        int returnValue = checkSignParams(args);
        if (returnValue == PASSING) {
            try {
                signFile(args[1], args[2], args[3]);
            } catch (NoSuchAlgorithmException | InvalidParameterSpecException | InvalidKeySpecException | IOException | InvalidAlgorithmParameterException | InvalidKeyException | SignatureException | InvalidPEMFileException | InvalidDERException ex) {
                // Each listed checked exception is logged at SEVERE with the exception attached
                // and mapped to BAD_EXECUTION, so a caller sees only that status and the log
                // entry.
                Logger.getLogger(SigningTool.class.getName()).log(Level.SEVERE, null, ex);
                returnValue = BAD_EXECUTION;
            }
        }
        return returnValue;
    }

    private static int exportSignitureCommand(String[] args) {
        int returnValue = checkExportParams(args);
        if (returnValue == PASSING) {
            try {
                exportSignatureFile(args[1], args[2]);
            } catch (InvalidParameterSpecException | IOException | SignatureException | InvalidDERException ex) {
                Logger.getLogger(SigningTool.class.getName()).log(Level.SEVERE, null, ex);
                returnValue = BAD_EXECUTION;
            }
        }
        return returnValue;
    }

    /**
     * Prints the missing path, so the user sees which file was not found before the help text
     * appears.
     */
    private static boolean checkFileExists(String fileName) {
        File file = new File(fileName);
        boolean exists = file.exists();

        if (!exists) {
            System.out.println("Unable to find file " + fileName);
        }

        return exists;
    }

    private static int checkSignParams(String[] args) {
        int returnValue = PASSING;
        // Expects exactly the option, binary, key and output, as in "-s app.bin key.pem sig.der".
        // Only the two input paths are checked, because the output file is created when it is
        // written. The || short-circuits, so when the binary is missing the key file is neither
        // checked nor reported.
        if (args.length != 4) {
            returnValue = BAD_ARG_COUNT;
        } else if (!checkFileExists(args[1]) || !checkFileExists(args[2])) {
            returnValue = BAD_FILE_NAME;
        }
        return returnValue;
    }

    private static int checkExportParams(String[] args) {
        int returnValue = PASSING;
        // Expects the option, the DER signature and the output, as in "-e sig.der raw.bin"; only
        // the input file must exist.
        if (args.length != 3) {
            returnValue = BAD_ARG_COUNT;
        } else if (!checkFileExists(args[1])) {
            returnValue = BAD_FILE_NAME;
        }
        return returnValue;
    }

    private static void printHelp() {
        String[] helpMessage = {
            "Signing utility help",
            " Usages: signing_tool <option> <parameters>",
            "  Options:",
            "   -s,-sign input.bin private.pem signature.der",
            "     Sign a input binary file (input.bin) using the private key file (private.pem). ",
            "     The signuature is written to specified output file (signature.der), in the format ",
            "     specified by RFC3279 section 2.2.3.",
            "   -e,-export signature.der output.bin",
            "     Export the raw R and S binary values of the signature from a signature.der ",
            "     to the specified output file (output.bin)."
        };

        for (String line : helpMessage) {
            System.out.println(line);
        }
    }

    private static void echoBadCommandLine(String[] args) {
        System.out.println("Unknown command or bad argument: java -jar signing_tool.jar " + String.join(" ", args));
        System.out.println();
    }
}
