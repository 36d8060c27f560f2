package com.altetec.dialer.callsplash.colorphone.util.phone;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * Phone number text helpers on libphonenumber: display form, digits only, place, carrier and line
 * type. Numbers without a country code are read as numbers of the SIM's country, or of the
 * locale's country when there is no SIM.
 */
public class PhoneNumberUtils {

    private static final String UNKNOWN = "UNKNOWN";

    private static String getRegion() {
        String region = null;
        try {
            TelephonyManager tm = (TelephonyManager) ApplicationEx.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure getting the SIM country, including a missing service, falls back to the
            // locale.
            region = tm.getSimCountryIso();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(region)) {
            // The locale country can also be empty; then only numbers with a leading '+' parse.
            region = Locale.getDefault().getCountry();
        }
        // libphonenumber expects upper-case region codes, e.g. "us" becomes "US".
        return region.toUpperCase(Locale.US);
    }

    /**
     * Returns null when the number cannot be read as a phone number.
     */
    private static Phonenumber.PhoneNumber parse(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            // getRegion runs on every parse, so a SIM change is picked up at once.
            return PhoneNumberUtil.getInstance().parse(number, getRegion());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * International form of a valid number, e.g. "+1 650-253-0000"; any other number comes back
     * trimmed, and null gives "".
     */
    public static String getLocalizationNumber(String number) {
        if (number == null) {
            return "";
        }
        Phonenumber.PhoneNumber phoneNumber = parse(number);
        // A number that parses but is not valid, such as a short code, keeps its own text.
        if (phoneNumber == null || !PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)) {
            return number.trim();
        }
        return PhoneNumberUtil.getInstance().format(phoneNumber,
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * Keeps only the digits, e.g. "+1 (650) 253-0000" gives "16502530000"; null gives "".
     */
    public static String getNumberByPattern(String number) {
        if (number == null) {
            return "";
        }
        // \D matches any non-digit, so '+', spaces, '*' and '#' are all dropped.
        return number.replaceAll("\\D", "");
    }

    /**
     * Place of the number in the current language, e.g. "Mountain View, CA"; "" when unknown.
     */
    public static String getNumberLocation(String number) {
        Phonenumber.PhoneNumber phoneNumber = parse(number);
        if (phoneNumber == null) {
            return "";
        }
        try {
            // The geocoder gives "" for numbers it has no place for.
            return PhoneNumberOfflineGeocoder.getInstance()
                    .getDescriptionForNumber(phoneNumber, Locale.getDefault());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Carrier name of a mobile number; "UNKNOWN" when there is none.
     */
    public static String getNumberOperators(String number) {
        Phonenumber.PhoneNumber phoneNumber = parse(number);
        if (phoneNumber == null) {
            return UNKNOWN;
        }
        try {
            String carrier = PhoneNumberToCarrierMapper.getInstance()
                    .getNameForNumber(phoneNumber, Locale.getDefault());
            // The mapper gives "" for fixed lines and unknown carriers, which become "UNKNOWN"
            // here.
            return TextUtils.isEmpty(carrier) ? UNKNOWN : carrier;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    /**
     * Line type name such as "MOBILE" or "FIXED_LINE"; "UNKNOWN" when it cannot be told.
     */
    public static String getNumberType(String number) {
        Phonenumber.PhoneNumber phoneNumber = parse(number);
        if (phoneNumber == null) {
            return UNKNOWN;
        }
        // Enum name of PhoneNumberType; a parsed number the library cannot class also gives
        // "UNKNOWN".
        return PhoneNumberUtil.getInstance().getNumberType(phoneNumber).name();
    }
}
