/*
 * Robolectric tests that drive TabDiscountActivity, the discount calculator tab, through the
 * shared test server and sign-in from AppTestBase. open builds the tab and taps the settings
 * retry, then waits until the wanted panel (main, login or vip) is showing. member marks the
 * signed-in user as paid first, so the main form appears. pick, text and press are the date,
 * reading and clicking steps every test uses. calculate100Wan fills one fixed form that both the
 * result test and the counter test build on.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CalculatorTest extends AppTestBase {


    /** Opens the tab with no settings loaded and presses the retry, as a first visit does. */
    private static ActivityController<TabDiscountActivity> open(int shownId) {
        ActivityController<TabDiscountActivity> c = Robolectric.buildActivity(TabDiscountActivity.class).setup();
        TabDiscountActivity t = c.get();
        // On a first visit the settings are not loaded yet, so the nosetting panel must show
        // before the retry is pressed.
        assertEquals(View.VISIBLE, t.findViewById(R.id.nosetting).getVisibility());
        t.findViewById(R.id.btnRetrysetting).performClick();
        // The wait needs both conditions: the wanted panel visible and the loading overlay gone,
        // so callers never act while a load is still running.
        waitUntil(() -> t.findViewById(shownId).getVisibility() == View.VISIBLE
                && t.findViewById(R.id.llayoutOverView).getVisibility() == View.GONE);
        return c;
    }

    private static TabDiscountActivity member() {
        // setPaid must come before open, because the tab chooses its panel while loading; signIn
        // returns the identifier that setPaid takes.
        server.setPaid(signIn());
        return open(R.id.main).get();
    }

    private static void pick(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so callers pass calendar months; April is 4 and
        // becomes 3 here.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the date click finish, so the date text
        // and adjust days are updated before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void press(Activity a, int... ids) {
        // Ids are clicked in the order given, so one call can enter a whole key sequence on the
        // counter.
        for (int id : ids) a.findViewById(id).performClick();
    }

    /** 100 万 from 2027-04-01 to 2027-09-28 (a Tuesday, 180 days) at 3.6 % a year. */
    private static TabDiscountActivity calculate100Wan() {
        TabDiscountActivity t = member();
        ((EditText) t.findViewById(R.id.ParValue)).setText("100");
        ((EditText) t.findViewById(R.id.YearRate)).setText("3.6");
        pick(t, R.id.DiscountDate, 2027, 4, 1);
        pick(t, R.id.DueDate, 2027, 9, 28);
        press(t, R.id.btnCalculate);
        return t;
    }

    @Test
    public void interestAmountAndPer100kFor100WanOver180Days() {
        TabDiscountActivity t = calculate100Wan();
        // April 1 to September 28 is 29 + 31 + 30 + 31 + 31 + 28 = 180 days; a weekday due date
        // adds no adjust days.
        assertEquals("180", text(t, R.id.IntrestTime));
        // The asserted interest fits a 360-day year: 1,000,000 × 3.6 % × 180 / 360 = 18,000, and
        // 1,000,000 − 18,000 = 982,000.
        assertEquals("18,000.00", text(t, R.id.DiscountIntrest));
        assertEquals("982,000.00", text(t, R.id.DiscountAmount));
        // The per-100k figure is 18,000 scaled from 1,000,000 down to 100,000, which is 1,800.
        assertEquals("1,800.00", text(t, R.id.DiscountPer));
        assertEquals(View.VISIBLE, t.findViewById(R.id.navbar_share).getVisibility());
        press(t, R.id.navbar_share);
        // Sharing goes through the system chooser, so the started intent carries ACTION_CHOOSER
        // and not a direct send.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(t).getNextStartedActivity().getAction());
    }

    @Test
    public void saturdayAndSettingsHolidayChangeAdjustDays() {
        TabDiscountActivity t = member();
        // 2027-01-09 is a Saturday, so the due date moves 2 days, to Monday.
        pick(t, R.id.DueDate, 2027, 1, 9);
        assertEquals("2", text(t, R.id.AdjustDate));
        pick(t, R.id.DueDate, 2027, 10, 1);
        assertTrue(text(t, R.id.DueDate).endsWith("星期五 国庆节"));
        assertEquals("7", text(t, R.id.AdjustDate));
        // After the bill type is switched, the same date is picked again and its adjust count is
        // read from that new pick, which gives 10 instead of 7.
        press(t, R.id.btnBillType3);
        pick(t, R.id.DueDate, 2027, 10, 1);
        assertEquals("10", text(t, R.id.AdjustDate));
    }

    @Test
    public void dueDateBeforeDiscountDateIsRefused() {
        TabDiscountActivity t = member();
        ((EditText) t.findViewById(R.id.ParValue)).setText("100");
        // Only the due date is set, to a day in 2000, so it falls before the form's own discount
        // date and the calculation must be refused.
        pick(t, R.id.DueDate, 2000, 1, 3);
        press(t, R.id.btnCalculate);
        assertEquals("“贴现日期”应早于“到期日期”", ShadowToast.getTextOfLatestToast());
        // A refused calculation leaves the result field empty.
        assertEquals("", text(t, R.id.DiscountIntrest));
    }

    @Test
    public void monthlyAndYearlyRatesKeptInStep() {
        TabDiscountActivity t = member();
        EditText month = t.findViewById(R.id.MonthRate), year = t.findViewById(R.id.YearRate);
        // Focus decides which field drives the other: 3 ‰ a month becomes 3 × 12 / 10 = 3.6 % a
        // year, and 4.8 % becomes 4.8 × 10 / 12 = 4.0 ‰, each shown to four places.
        month.requestFocus();
        month.setText("3");
        assertEquals("3.6000", year.getText().toString());
        year.requestFocus();
        year.setText("4.8");
        assertEquals("4.0000", month.getText().toString());
    }

    @Test
    public void secondFormGivesRatesFromInterestPer100k() {
        TabDiscountActivity t = member();
        // The second form works backwards: 1,800 interest per 100,000 over 180 days gives 1.8 % ×
        // 360 / 180 = 3.6 % a year, which is 3.00 ‰ a month.
        press(t, R.id.btnSort2);
        assertEquals(View.VISIBLE, t.findViewById(R.id.layoutCounter2).getVisibility());
        ((EditText) t.findViewById(R.id.ParValue2)).setText("1800");
        pick(t, R.id.DiscountDate2, 2027, 4, 1);
        pick(t, R.id.DueDate2, 2027, 9, 28);
        press(t, R.id.btnCalculate2);
        assertEquals("180 天", text(t, R.id.IntrestTime2));
        assertEquals("3.00 \u2030", text(t, R.id.MonthRate2));
        assertEquals("3.60 %", text(t, R.id.YearRate2));
    }

    @Test
    public void signedOutSeesTheLoginPanel() {
        // Without signIn, open waits for the login panel instead of the calculator.
        TabDiscountActivity t = open(R.id.login).get();
        assertEquals(View.GONE, t.findViewById(R.id.main).getVisibility());
        press(t, R.id.btnSignin);
        assertEquals(SigninActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nonMemberSeesThePayPageUntilPaidThenTheCalculator() {
        // The user is signed in but not yet paid, so open waits for the vip panel.
        String mobile = signIn();
        ActivityController<TabDiscountActivity> c = open(R.id.vip);
        TabDiscountActivity t = c.get();
        assertEquals(View.GONE, t.findViewById(R.id.main).getVisibility());
        press(t, R.id.btnVip);
        Intent pay = shadowOf(t).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url").contains("name=pay"));
        server.setPaid(mobile);
        // Pausing and resuming makes the tab check again, and once the server reports the user as
        // paid, the main panel appears.
        c.pause().resume();
        waitUntil(() -> t.findViewById(R.id.main).getVisibility() == View.VISIBLE);
    }

    @Test
    public void counterChainsOperationsOnTheCarriedAmountAndRefusesDivisionByZero() {
        TabDiscountActivity t = calculate100Wan();
        // The counter opens with the interest of 18,000 carried over and shown as 18000.00.
        press(t, R.id.btnReCount2);
        Intent i = shadowOf(t).getNextStartedActivity();
        assertEquals(CounterActivity.class.getName(), i.getComponent().getClassName());
        CounterActivity c = Robolectric.buildActivity(CounterActivity.class, i).setup().get();
        assertEquals("18000.00", text(c, R.id.counts_text));
        // Each result carries into the next operation: 18000 / 4 = 4500, − 500 = 4000, × 0.5 =
        // 2000, / 3 = 666.67 rounded to two places.
        press(c, R.id.btn_divide, R.id.btn4, R.id.btn_eqaul);
        assertEquals("4500.00", text(c, R.id.count_result));
        press(c, R.id.btn_reduce, R.id.btn5, R.id.btn0, R.id.btn0, R.id.btn_eqaul);
        assertEquals("4000.00", text(c, R.id.count_result));
        press(c, R.id.btn_ride, R.id.btn0, R.id.btn_point, R.id.btn5, R.id.btn_eqaul);
        assertEquals("2000.00", text(c, R.id.count_result));
        press(c, R.id.btn_divide, R.id.btn3, R.id.btn_eqaul);
        assertEquals("666.67", text(c, R.id.count_result));
        // Dividing by zero shows an alert and blanks the result, but keeps 666.67 and the pending
        // division.
        press(c, R.id.btn_divide, R.id.btn0, R.id.btn_eqaul);
        assertEquals("除数不能为0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", text(c, R.id.count_result));
        // qingchu clears only the entry, so pressing 5 then equals divides the kept 666.67 and
        // gives 133.33.
        press(c, R.id.qingchu, R.id.btn5, R.id.btn_eqaul);
        assertEquals("133.33", text(c, R.id.count_result));
    }
}
