/*
 * Keeps the SDK's state as strings in one private SharedPreferences file, addressed by slot
 * numbers that index KEYS. Numbers and records are stored as text and parsed when read. Accessors
 * wrap fixed slots, such as 3 for the mobile, 4 for the uuid, 5 for the bind time and 11 for the
 * SMS record.
 */
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地存储. saveValue's int key is an index into KEYS, e.g. 0 the app key, 6 the user number.
 */
public class SessionStore {
    /**
     * Slot numbers are positions in this array, so reordering or removing an entry changes what
     * every numeric key refers to.
     */
    private static final String[] KEYS = {"appKey", "guid", "guidKey", "mobile", "uuid", "mobileTime",
            "userNumber", "expType", "strongInterval", "earlyCallback", "pending", "smsRecord", "expRecord", "stats"};
    /** 手机号绑定有效期 30 天 */
    private static final long BIND_TIME = 30 * 24 * 3600 * 1000L;

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("woa_session", Context.MODE_PRIVATE);
    }

    static String get(Context context, int key) {
        return prefs(context).getString(KEYS[key], null);
    }

    static long getLong(Context context, int key, long defValue) {
        String value = get(context, key);
        // A missing or blank value gives defValue. Any other text that is not a number throws
        // NumberFormatException.
        return StringUtil.isBlank(value) ? defValue : Long.parseLong(value);
    }

    /** A null value removes the entry. */
    public static void saveValue(Context context, int key, String value) {
        // commit writes synchronously, so the calling thread waits until the file is saved.
        prefs(context).edit().putString(KEYS[key], value).commit();
    }

    public static String getAppKey(Context context) {
        return get(context, 0);
    }

    public static String getLocalGuid(Context context) {
        return get(context, 1);
    }

    public static String getMobile(Context context) {
        return get(context, 3);
    }

    public static void saveMobile(Context context, String mobile) {
        saveValue(context, 3, mobile);
    }

    public static void markMobileSaved(Context context) {
        saveValue(context, 5, String.valueOf(System.currentTimeMillis()));
    }

    public static boolean isBindExpired(Context context) {
        // A missing bind time reads as 0, which never counts as expired.
        long saved = getLong(context, 5, 0);
        // Example: a time saved 31 days ago exceeds the 30-day BIND_TIME, so the bind is expired;
        // one saved 29 days ago is not.
        return saved > 0 && System.currentTimeMillis() - saved > BIND_TIME;
    }

    public static String getUuid(Context context) {
        return get(context, 4);
    }

    public static void saveUuid(Context context, String uuid) {
        saveValue(context, 4, uuid);
    }

    public static String getUserNumber(Context context) {
        return get(context, 6);
    }

    public static boolean isEarlyCallback(Context context) {
        // Only the exact string "1" turns the setting on; a missing or any other value means
        // false.
        return "1".equals(get(context, 9));
    }

    public static String getPendingState(Context context) {
        return get(context, 10);
    }

    public static void setPendingState(Context context, String state) {
        saveValue(context, 10, state);
    }

    public static SmsRecord getSmsRecord(Context context) {
        return getRecord(context, 11);
    }

    public static void clearSmsRecord(Context context) {
        saveValue(context, 11, null);
    }

    public static SmsRecord getExpRecord(Context context) {
        return getRecord(context, 12);
    }

    /** Records are kept as number, content, time and type on four lines. */
    static void saveRecord(Context context, int key, SmsRecord record) {
        // Number and content must not contain a newline, or getRecord would split them into the
        // wrong fields.
        saveValue(context, key, record.getNumber() + "\n" + record.getContent() + "\n" + record.getTime()
                + "\n" + record.getType());
    }

    private static SmsRecord getRecord(Context context, int key) {
        String value = get(context, key);
        // An absent record returns null before any parsing.
        if (value == null) {
            return null;
        }
        // Expects the four lines saveRecord writes: number, content, time as a long and type as an
        // int.
        String[] parts = StringUtil.split(value, "\n");
        return new SmsRecord(parts[0], parts[1], Long.parseLong(parts[2]), Integer.parseInt(parts[3]));
    }
}
