/*
 * Null and blank string checks, plus a phone-number normalizer.
 */
package cn.com.talrolor.sms.protocol.util;

public final class StringUtil {
    /**
     * A whitespace-only string counts as empty here but not in isNullOrEmpty. nullToEmpty relies
     * on this method, so it also returns an empty string for whitespace.
     */
    public static boolean isEmpty(String stringValue) {
        return (stringValue == null || (stringValue.trim().length() == 0));
    }

    public static boolean isNullOrEmpty(String stringValue) {
        if ((stringValue == null) || ("".equals(stringValue))) {
            return true;
        }
        return false;
    }

    public static String nullToEmpty(String nullString) {
        if (isEmpty(nullString)) {
            return "";
        }
        return nullString;
    }

    /**
     * Only CN is handled, by cutting off a leading 86 or +86; any other country code returns an
     * empty string.
     */
    public static String toRawNumber(String countryCode, String phoneNumber) {
        String rawNumberValue = "";
        if ("CN".equals(countryCode)) {
            if (phoneNumber.startsWith("86"))
                rawNumberValue = phoneNumber.substring(2);
            else if (phoneNumber.startsWith("+86")) {
                rawNumberValue = phoneNumber.substring(3);
            } else {
                rawNumberValue = phoneNumber;
            }

            return rawNumberValue;
        }

        return rawNumberValue;
    }
}
