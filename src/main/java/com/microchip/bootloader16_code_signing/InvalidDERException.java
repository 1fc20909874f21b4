package com.microchip.bootloader16_code_signing;

/**
 *
 * Indicating that the sequence of bytes did not match the expected format
 * of a supported DER encoded data.
 */
public class InvalidDERException extends Exception {}
