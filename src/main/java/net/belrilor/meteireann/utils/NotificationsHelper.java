/*
 * Builds a generated email-style address from the device's ANDROID_ID, the current time in
 * milliseconds and a fixed domain, and builds a 10-character password drawn with SecureRandom.
 */
package net.belrilor.meteireann.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.Random;

public class NotificationsHelper {


    /**
     * ANDROID_ID is read through the context's ContentResolver. The millisecond timestamp gives
     * different addresses on the same device unless two calls fall in the same millisecond.
     */
    public static String generateFakeEmailAddress(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                "-" + String.valueOf(System.currentTimeMillis()) + "@app.example";
    }

    public static String generateFakePassword() {
        String digits = "0123456789";
        String uppercase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String lowercase = "abcdefghijklmnopqrstuvwxyz";
        String specialChars = "@#$%&*";

        String allChars = digits + uppercase + lowercase + specialChars;

        // nextInt(n) returns 0 to n-1, so every index drawn below stays inside its source string.
        Random random = new SecureRandom();
        StringBuilder password = new StringBuilder();

        // One character from each character class
        password.append(digits.charAt(random.nextInt(digits.length())));
        password.append(uppercase.charAt(random.nextInt(uppercase.length())));
        password.append(lowercase.charAt(random.nextInt(lowercase.length())));
        password.append(specialChars.charAt(random.nextInt(specialChars.length())));

        // Six more characters from any class
        for (int i = 0; i < 6; i++) {
            // Each draw picks from the 68 characters of allChars (10 + 26 + 26 + 6), so the result
            // is always 10 characters long. Only these last six can come from any class; the first
            // four always follow the order digit, uppercase, lowercase, special.
            password.append(allChars.charAt(random.nextInt(allChars.length())));
        }

        return password.toString();
    }
}
