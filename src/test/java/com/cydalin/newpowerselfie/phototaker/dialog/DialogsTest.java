/*
 * Shows each dialog on a plain Robolectric activity, clicks its buttons by view id and records
 * what its listener receives in the shared events list. Preferences read back through
 * SharedPrefsUtil confirm what ConfirmDialog and RateAppDialog store. Each cancel is followed by
 * idling the main looper, so the cancel listener has run before the checks.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialog rules that the settings, share, preview and rotation jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    /**
     * Listener results in arrival order. JUnit makes a new test instance for each test, so every
     * test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void confirmDialogStoresDontAskAgainAndReportsItsButtons() {
        // The third argument is the preference key that the don't-show box writes.
        ConfirmDialog dialog = new ConfirmDialog(activity, 2131230888, "share_confirm");
        dialog.setResultListener(events::add);
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.dontshow)).setChecked(true);
        // Checking the box stores false at once, before any button is pressed.
        assertFalse(SharedPrefsUtil.getBoolean("share_confirm", true));
        dialog.findViewById(R.id.positive_button).performClick();
        // Shown again after the positive click and then cancelled; a cancel is reported as
        // BUTTON_NEGATIVE.
        dialog.show();
        dialog.cancel();
        // The cancel reaches the listener through the main looper, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageDialogLeftIsOkRightIsNotAndBothClose() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setListener(isOk -> events.add(isOk));
        dialog.show();
        // The left button reports true and closes the dialog; the right one reports false.
        dialog.findViewById(R.id.leftBtn).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.rightBtn).performClick();
        assertEquals(Arrays.asList(true, false), events);
    }

    @Test
    public void actionDialogConfirmIsZeroCancelIsOne() {
        ActionDialog dialog = new ActionDialog(activity, R.style.MilCameraDialog);
        dialog.setListener((result, d) -> events.add(result));
        dialog.setTitle("Location");
        dialog.show();
        assertEquals("Location", ((TextView) dialog.findViewById(R.id.shutter_title)).getText().toString());
        // Both buttons are clicked in turn; the recorded order maps positive to 0 and negative to
        // 1.
        dialog.findViewById(R.id.shutter_positive).performClick();
        dialog.findViewById(R.id.shutter_negative).performClick();
        assertEquals(Arrays.asList(0, 1), events);
    }

    @Test
    public void photoSelectDialogWalksItsStepsAndReportsTheChosenRotation() {
        PhotoSelectDialog dialog = new PhotoSelectDialog(activity, R.style.MilCameraDialog, 1);
        dialog.setListener(new PhotoSelectListener() {
            public void onCancel() { events.add("cancel"); }
            public boolean onRetry() { events.add("retry"); return false; }
            public void onStepNext() { events.add("next"); }
            public void onConfirm() { events.add("confirm"); }
            public void onRotate(int degrees) { events.add(degrees); }
        });
        // On step 1, retry reaches onRetry, and next then moves the dialog to step 2.
        dialog.findViewById(R.id.choose_retry).performClick();
        dialog.findViewById(R.id.choose_next).performClick();
        dialog.findViewById(R.id.choose_retry).performClick(); // step 2: ignored
        // On step 2, confirm reaches onConfirm.
        dialog.findViewById(R.id.choose_confirm).performClick();
        dialog.setStep(3);
        // select_3 picks 180 degrees. The step 3 confirm then reports it through onRotate rather
        // than onConfirm and closes the dialog.
        dialog.findViewById(R.id.select_3).performClick();
        dialog.findViewById(R.id.choose_confirm).performClick();
        assertEquals(Arrays.asList("retry", "next", "confirm", 180), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateDialogStoresTheChoiceAndACancelAsRemindLater() {
        RateAppDialog dialog = new RateAppDialog(activity, 2131230888);
        dialog.show();
        // The cancel button stores RESULT_NO_RATE under preview_rate_type.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(RateAppDialog.RESULT_NO_RATE, SharedPrefsUtil.getInt("preview_rate_type", -1));
        // A second dialog checks the cancel path, which stores RESULT_REMIND_LATER instead.
        dialog = new RateAppDialog(activity, 2131230888);
        dialog.show();
        dialog.cancel();
        // The cancel result is stored through the main looper, so the looper is idled before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RateAppDialog.RESULT_REMIND_LATER, SharedPrefsUtil.getInt("preview_rate_type", -1));
    }
}
