/*
 * Returns a new StringBuilder holding the given text, ready for appending.
 */
package util;

public class LogPrefix {
    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
