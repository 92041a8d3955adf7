package com.cydalin.newpowerselfie.helper;

/**
 * Despite the name, tests an int range, not a character.
 */
public final class DigitUtils {

    /**
     * If the size between 0 and 9
     * @return true if the size between 0 and 9
     */
    public static boolean isDigit(int size) {
        return size >= 0 && size <= 9;
    }
}
