package com.calvenex.zombie.townsurvival;

/**
 * Returns each string unchanged: the strings that the code hides from a reader stay hidden.
 */
public final class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
