/*
 * Static helpers for hex conversion and for null and empty checks; a string equal to "null" in any
 * case counts as empty.
 */
package com.tortetor.rn.intellicar;

public class HexUtils {
    final private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte gives two uppercase digits, high nibble first: -1 is masked to 255, giving "FF".
     */
    public static String toHexString(byte[] bytes) {
        char[] data = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            data[i*2] = HEX_DIGITS[value >>> 4];
            data[i*2+1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(data);
    }

    public static Boolean isSameTextIgnoreCase(String text1, String text2) {
        return (isNotEmpty(text1) && isNotEmpty(text2) && text1.equalsIgnoreCase(text2));
    }

    /**
     * Encodes with the platform default charset and passes the bytes through hex and back, so the
     * result holds the same bytes. Empty input returns null.
     */
    public static byte[] stringToBytes(String value) {
        if(!isNotEmpty(value))
            return null;
        return hexToBytes(toHexString(value.getBytes()));
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isNotEmpty(String str) {
        return (str != null && !(str.isEmpty()) && (!str.equalsIgnoreCase("null")));
    }

    /**
     * Expects an even length. Each pair gives one byte: "4F" gives (4 << 4) + 15 = 79.
     */
    public static byte[] hexToBytes(String hexString) {
        int i = hexString.length();
        byte[] bytes = new byte[i / 2];
        for (int j = 0; j < i; j += 2) {
            bytes[j / 2] = (byte) ((Character.digit(hexString.charAt(j), 16) << 4) + Character.digit(hexString.charAt(j + 1), 16));
        }

        return bytes;
    }
}
