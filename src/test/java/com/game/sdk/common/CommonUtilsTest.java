/*
 * Unit checks of three utilities on Robolectric's main looper: GlobalTimer's per-second countdown
 * and its replacement by key, GUtils.markPhone's masking, and AgeUtils reading an age from the
 * birth date in an ID number. The timer tests move time with idleSecs, which advances the main
 * looper's clock, so each second of countdown runs without real waiting.
 */
package com.game.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.sdk.common.utils.AgeUtils;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.GlobalTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private void idleSecs(int secs) {
        // idleFor runs every task that falls due within the given time, so ticks posted a second
        // apart all fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs));
    }

    @Test
    public void timerCountsDownEachSecondAndGoesAtZero() {
        final List<String> events = new ArrayList<>();
        GlobalTimer.getInstance().delayRun("t1", 3, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
                events.add("left" + task.leftSecs.get());
            }

            @Override
            public void onTimeOver() {
                events.add("over");
            }
        });
        // delayRun fires no tick at once, so the task starts with 3 left.
        assertEquals(3, GlobalTimer.getInstance().getTask("t1").leftSecs.get());
        idleSecs(1);
        assertEquals(2, GlobalTimer.getInstance().getTask("t1").leftSecs.get());
        idleSecs(2);
        assertNull(GlobalTimer.getInstance().getTask("t1"));
        // Three ticks count down 2, 1 and 0, and onTimeOver comes after the last one, by which
        // time the task is gone.
        assertEquals("[left2, left1, left0, over]", events.toString());
    }

    @Test
    public void timerUnderSameKeyIsReplaced() {
        GlobalTimer.getInstance().delayRun("t2", 60, null);
        idleSecs(1);
        // A second delayRun under t2 replaces the 60-second task: one second later 1 is left, not
        // 58.
        GlobalTimer.getInstance().delayRun("t2", 2, null);
        idleSecs(1);
        assertEquals(1, GlobalTimer.getInstance().getTask("t2").leftSecs.get());
        idleSecs(1);
        assertNull(GlobalTimer.getInstance().getTask("t2"));
    }

    @Test
    public void markPhoneMasksOnlyPhoneNumbers() {
        assertEquals("138****5678", GUtils.markPhone("13812345678"));
        // Values that are not phone numbers come back as they are, and null stays null.
        assertEquals("player01", GUtils.markPhone("player01"));
        assertNull(GUtils.markPhone(null));
    }

    private String idWithBirth(Calendar birth) {
        // Six-digit area part, eight-digit birth date and four more characters make an
        // 18-character ID.
        return "110101" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(birth.getTime()) + "0013";
    }

    @Test
    public void ageCountsFullYearsFromIDBirthDate() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -18);
        assertEquals(18, AgeUtils.getAgeByIDNumber(idWithBirth(birth)));
        // One day later the 18th birthday has not yet come, so the full years drop to 17.
        birth.add(Calendar.DAY_OF_MONTH, 1); // birthday is tomorrow
        assertEquals(17, AgeUtils.getAgeByIDNumber(idWithBirth(birth)));
        // An ID too short to hold a birth date, or one whose birth date is not all digits, gives
        // 0.
        assertEquals(0, AgeUtils.getAgeByIDNumber("11010120001"));
        assertEquals(0, AgeUtils.getAgeByIDNumber("110101ABCD01010013"));
    }
}
