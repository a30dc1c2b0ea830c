/*
 * Builds readable strings about the running device and platform from the android.os.Build fields,
 * turns an exception's stack trace into text, and computes a retry delay. Every method is static
 * and reads no shared state of its own, so the methods can be called in any order.
 */
package app.cache.store;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public final class AndroidInfo {

    /**
     * Returns an empty string for null or empty input and otherwise upper-cases only the first
     * character. For example, "abc" becomes "Abc", and input that already starts with an
     * upper-case letter comes back unchanged.
     */
    private static String capitalize(String str) {
        if (null == str || str.length() == 0) {
            return "";
        }

        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The manufacturer is not repeated when the model already starts with it. Manufacturer
        // "abc" with model "abc Z1" gives "Abc Z1", and with model "Z1" the format below also
        // gives "Abc Z1". The check is case-sensitive, so model "ABC Z1" would be prefixed again.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return String.format("%s %s", capitalize(manufacturer), model);
        }
    }

    public static String getAndroidVersion() {
        String version;
        String codeName;
        int SDK_INT = Build.VERSION.SDK_INT;

        // Maps the SDK level to a release number and name using the table below. Levels that are
        // not listed fall to the default, which shows the raw level, so level 21 yields
        // "Android[21:Other]".
        switch (SDK_INT) {
            case 1:
                version = "1.0";
                codeName = "Base";
                break;
            case 2:
                version = "1.1";
                codeName = "Base";
                break;
            case 3:
                version = "1.5";
                codeName = "Cupcake";
                break;
            case 4:
                version = "1.6";
                codeName = "Donut";
                break;
            case 5:
                version = "2.0";
                codeName = "Eclair";
                break;
            case 6:
                version = "2.0.1";
                codeName = "Eclair";
                break;
            case 7:
                version = "2.1";
                codeName = "Eclair";
                break;
            case 8:
                version = "2.2";
                codeName = "Froyo";
                break;
            case 9:
                version = "2.3";
                codeName = "Gingerbread";
                break;
            case 10:
                version = "2.3.3";
                codeName = "Gingerbread";
                break;
            case 11:
                version = "3.0";
                codeName = "Honeycomb";
                break;
            case 12:
                version = "3.1";
                codeName = "Honeycomb";
                break;
            case 13:
                version = "3.2";
                codeName = "Honeycomb";
                break;
            case 14:
                version = "4.0";
                codeName = "IceCreamSandwich";
                break;
            case 15:
                version = "4.0.3";
                codeName = "IceCreamSandwich";
                break;
            case 16:
                version = "4.1";
                codeName = "JellyBean";
                break;
            case 17:
                version = "4.2";
                codeName = "JellyBean";
                break;
            case 18:
                version = "4.3";
                codeName = "JellyBean";
                break;
            case 19:
                version = "4.4";
                codeName = "Kitkat";
                break;
            case 10000:
                version = "-";
                codeName = "Development Build";
                break;
            default:
                version = String.valueOf(SDK_INT);
                codeName = "Other";
                break;
        }

        // Level 19, for example, gives "Android[4.4:Kitkat]".
        return String.format("Android[%s:%s]", version, codeName);
    }

    // Square of the iteration, capped at 10, times one second
    public static long computeBackoffMillis(int iteration) {
        // Worked values: iteration 2 squares to 4 and gives 4000 ms. Iteration 4 squares to 16, is
        // capped to 10 and gives 10000 ms. Iteration 0 gives 0, so that attempt has no delay.
        long retryMillis = 1000;

        long limitMillis = 10;
        // Math.pow returns a double, and the cast truncates it to a whole multiplier.
        long multiplier = (long) Math.pow(iteration, 2);
        if (multiplier > limitMillis) {
            multiplier = limitMillis;
        }

        return retryMillis * multiplier;
    }

    /**
     * Prints the full trace, including any cause chain, into an in-memory writer and returns the
     * text, so it fits into a single log message, as CacheDataStore does on failures.
     */
    public static String stackTraceToString(Exception ex){
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        return writer.toString();
    }
}
