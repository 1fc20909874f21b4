package com.microchip.bootloader16_code_signing;

/**
 *
 * Indicating that the path to PEM encoded file was invalid or could not 
 * be accessed/decoded.
 */
public class InvalidPEMFileException extends Exception {}
