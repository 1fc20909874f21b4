/*
 * Extracts the binary body of a PEM file. The first line must be the BEGIN marker for the
 * requested tag. Every later line except the matching END marker is joined into one string, and
 * that string is Base64-decoded.
 */
package com.microchip.bootloader16_code_signing;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Base64;
import java.util.Scanner;

/**
 *
 * Parse Privacy Enhanced Mail (PEM) file.
 */
public class PEMParser {
    public static byte[] getContents(File file, String tag) throws InvalidPEMFileException, FileNotFoundException {
        if (file == null) {
            throw new InvalidPEMFileException();
        }

        Scanner scanner = new Scanner(file);
        String base64Data = new String();

        String firstLine = scanner.nextLine();
        if (!firstLine.startsWith("-----BEGIN " + tag + "-----")) {
            scanner.close();
            throw new InvalidPEMFileException();
        }

        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            if (line.startsWith("-----END " + tag + "-----")) {
                continue;
            }
            base64Data += line;
        }
        scanner.close();

        // The basic decoder is used, so any character outside the Base64 alphabet in the joined
        // text makes it throw IllegalArgumentException.
        return base64ToByteArray(base64Data);
    }

    private static byte[] base64ToByteArray(String base64) {
        return Base64.getDecoder().decode(base64);
    }
}
