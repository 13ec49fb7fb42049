/*
 * Static checks for profile form fields, each of which treats a null or empty value as valid so
 * that blank optional fields pass.
 */
package me.veldabex.boatpilot.screens.account2.profile;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Locale;

import me.veldabex.boatpilot.core.helpers.Impossibru;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
final class ProfileFieldsValidator {

    /**
     * Throws so that the class cannot be instantiated.
     */
    private ProfileFieldsValidator(){
        throw new Impossibru();
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final int MIN_PHONE_LENGTH = 5;
    private static final String DIGITS = "0123456789";

    /**
     * Parsing is lenient by default, which is why isBirthdayValid formats the parsed date again
     * and compares it with the input.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
    private static final int DATE_STRING_LENGTH = DATE_PATTERN.length();

    @SuppressWarnings("RedundantIfStatement")
    public static boolean isNameValid(String name) {
        if (TextUtils.isEmpty(name)){
            return true;
        }

        // если не первый символ не цифра, а первый символ - цифра - ошибка
        // или если всё число целиком
        // или если имя не длиннее одного символа
        boolean atOnce = false, numberStart = false;
        if (name != null) {
            String trimmed = name.trim();
            numberStart = (trimmed.length() > 0) && DIGITS.contains(trimmed.substring(0, 1));
            try{
                //noinspection ResultOfMethodCallIgnored
                Integer.parseInt(trimmed);
                atOnce = true;
            }
            catch(NumberFormatException nfe){
                atOnce = false;
            }
        }

        boolean shortStr = !TextUtils.isEmpty(name) && (name.length() <= 1);
        // Rejects names that are one character long, are wholly an integer, or start with a digit
        // after trimming: "A", "42", " 42 " and "7ab" fail, while "Al" passes. The length test
        // uses the untrimmed string, so " A" passes.
        return TextUtils.isEmpty(name) || !(shortStr || atOnce || numberStart);
    }

    public static boolean isEmailValid(String email){
        if (TextUtils.isEmpty(email)) {
            return true;
        }
        else {
            // The whole string must match Android's email pattern, not just part of it.
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    public static boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)){
            return true;
        }

        boolean digits = false;
        try{
            long v = Long.parseLong(phone);
            // Only a plain integer from 1000 to 10^18 - 1 passes, so spaces or dashes fail and
            // leading zeros are dropped: "0999" parses to 999 and fails, while "1000" passes.
            if ( (v > 999) && (v < 1_000_000_000_000_000L) ) {
                digits = true;
            }
        }
        catch(Exception ignored) {

        }
        return digits;
    }

    public static boolean isBirthdayValid(String date){
        try{
            if (TextUtils.isEmpty(date)) {
                return true;
            }
            else {
                return  (date.length() == DATE_STRING_LENGTH) &&
                        DATE_FORMAT.format(DATE_FORMAT.parse(date)).equals(date);
            }
        } catch (Throwable ignore) {
            return false;
        }
    }


}
