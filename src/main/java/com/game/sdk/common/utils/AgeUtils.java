/*
 * Derives a whole-year age from the birth date inside an 18-character ID number, measured against
 * the device's current date.
 */
package com.game.sdk.common.utils;

import java.util.Calendar;

public class AgeUtils {

    /**
     * Age in whole years from an 18-digit ID number, whose birth date (yyyyMMdd) sits at 6..14.
     *
     * @return the age, 0 when the number can not be read (treated as a minor)
     */
    public static int getAgeByIDNumber(String idNumber) {
        if (idNumber == null || idNumber.trim().length() != 18) {
            return 0;
        }
        try {
            // The number is trimmed first, so surrounding spaces neither fail the length check nor
            // shift the date. Any non-digit in the date part throws and yields 0.
            String birth = idNumber.trim().substring(6, 14);
            int year = Integer.parseInt(birth.substring(0, 4));
            int month = Integer.parseInt(birth.substring(4, 6));
            int day = Integer.parseInt(birth.substring(6, 8));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            int nowMonth = now.get(Calendar.MONTH) + 1;
            // Not a full year until the birthday is reached this year.
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                // E.g. birth month 6 and day 15, checked on month 6 day 10 fourteen calendar years
                // later, gives 14 - 1 = 13.
                age--;
            }
            return Math.max(age, 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
