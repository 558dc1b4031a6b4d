package util;

public class AdListener {
    public static String concat(String a, String b) {
        return a + b;
    }
}
