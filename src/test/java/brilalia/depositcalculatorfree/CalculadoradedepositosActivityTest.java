/*
 * Tests the deposit calculator's main screen and its help screen under Robolectric, starting each
 * activity from an intent and driving its views by id. Each test calls start() first, so the
 * helpers that read, type and click always act on the activity built by the most recent start().
 * Results are checked as the strings shown in five output views. Persistence is checked by
 * calculating, then calling start() again in the same test so a fresh activity reads what the
 * first one saved.
 */
package brilalia.depositcalculatorfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the calculator as its users do: started from the manifest's launcher entry, typing and tapping. */
@RunWith(RobolectricTestRunner.class)
public class CalculadoradedepositosActivityTest {
    /**
     * Replaced on every start(); helpers act on whichever instance was built last.
     */
    private CalculadoradedepositosActivity activity;

    /**
     * Returns null if the manifest declares no launcher entry for the package, which would make
     * the first test fail at getComponent().
     */
    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("brilalia.depositcalculatorfree");
    }

    /**
     * setup() runs the activity through its creation lifecycle, so saved preferences and default
     * values are already applied when this returns.
     */
    private void start() {
        activity = Robolectric.buildActivity(CalculadoradedepositosActivity.class, launchIntent()).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly instead of simulating key presses, so only the field content changes
     * before the next click.
     */
    private void type(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private SeekBar taxBar() {
        return (SeekBar) activity.findViewById(R.id.seekBarImpuesto);
    }

    /**
     * Compares exact displayed strings, so formatting such as the thousands separator in the
     * capital field is part of each expectation.
     */
    private void assertResults(String gross, String tax, String net, String capital, String daily) {
        assertEquals(gross, text(R.id.TextView02));
        assertEquals(tax, text(R.id.TextView07));
        assertEquals(net, text(R.id.TextView08));
        assertEquals(capital, text(R.id.TextView04));
        assertEquals(daily, text(R.id.TextView06));
    }

    /**
     * The reinvest box, the period field and its label are expected to share one enabled state.
     */
    private void assertPeriodControlsEnabled(boolean enabled) {
        assertEquals(enabled, activity.findViewById(R.id.checkBox2).isEnabled());
        assertEquals(enabled, activity.findViewById(R.id.editText1).isEnabled());
        assertEquals(enabled, activity.findViewById(R.id.TextView10).isEnabled());
    }

    @Test
    public void firstStartShowsTheDefaults() {
        // Confirms the launch intent resolves to the calculator before building it from that same
        // intent.
        assertEquals(CalculadoradedepositosActivity.class.getName(), launchIntent().getComponent().getClassName());
        start();
        assertEquals("10000", text(R.id.editText4));
        assertEquals("3.5", text(R.id.editText3));
        assertEquals("90", text(R.id.editText2));
        assertEquals("30", text(R.id.editText1));
        assertTrue(checked(R.id.checkBox1));
        assertFalse(checked(R.id.checkBox2));
        assertEquals(19, taxBar().getProgress());
        assertEquals(activity.getString(R.string.TxtImpuestos) + "19%", text(R.id.TextView16));
    }

    @Test
    public void atMaturityBoxDisablesThePeriodControls() {
        start();
        // The at-maturity box starts checked, so the period controls start disabled.
        assertPeriodControlsEnabled(false);
        click(R.id.checkBox1);
        assertPeriodControlsEnabled(true);
        click(R.id.checkBox1);
        assertPeriodControlsEnabled(false);
    }

    @Test
    public void taxBarRewritesItsLabel() {
        start();
        taxBar().setProgress(25);
        assertEquals(activity.getString(R.string.TxtImpuestos) + "25%", text(R.id.TextView16));
    }

    @Test
    public void calculatesInterestAtMaturity() {
        start();
        click(R.id.button1);
        // The figures agree with 10000 × 0.035 × 90 / 365 = 86.301 gross, 19% of that = 16.397
        // tax, 69.904 net, 10000 + 69.904 capital, and 69.904 / 90 ≈ 0.777 per day.
        assertResults("86.301", "16.397", "69.904", "10,069.904", "0.777");
    }

    @Test
    public void periodicPaymentWithoutReinvestingGivesSimpleInterest() {
        start();
        click(R.id.checkBox1);
        click(R.id.button1);
        // Same figures as at maturity, because paying out each period without reinvesting leaves
        // the base at 10000.
        assertResults("86.301", "16.397", "69.904", "10,069.904", "0.777");
    }

    @Test
    public void reinvestingCompoundsEachPeriodAndAShortLastOne() {
        start();
        click(R.id.checkBox1);
        click(R.id.checkBox2);
        type(R.id.editText2, "100");
        click(R.id.button1);
        // With a 100-day term and the default 30-day period, the term splits into three full
        // periods and a 10-day last one.
        assertResults("96.159", "18.27", "77.889", "10,077.889", "0.779");
    }

    @Test
    public void reinvestingRejectsAPeriodBelowOneOrLongerThanTheTermAndFillsAnEmptyOne() {
        start();
        click(R.id.checkBox1);
        click(R.id.checkBox2);
        // 91 is rejected because it exceeds the default 90-day term; each case must show the error
        // toast and leave every result empty.
        for (String period : new String[] {"0", "-1", "91"}) {
            type(R.id.editText1, period);
            click(R.id.button1);
            assertEquals(activity.getString(R.string.Error1), ShadowToast.getTextOfLatestToast());
            assertResults("", "", "", "", "");
        }
        // A rejected period must not be written to the preferences store.
        assertFalse(activity.getSharedPreferences("MisPreferencias", 0).contains("ValorPeriodo"));

        // An empty period is replaced by 1 before calculating, giving a different net than the
        // 30-day period.
        type(R.id.editText1, "");
        click(R.id.button1);
        assertEquals("1", text(R.id.editText1));
        assertEquals("70.146", text(R.id.TextView08));
    }

    @Test
    public void emptyOrUnreadableFieldsBecomeZeroAndTheCalculationRuns() {
        start();
        // "." cannot be parsed as a number, so like the empty fields it is rewritten as 0 and the
        // capital shows 0.
        type(R.id.editText4, "");
        type(R.id.editText3, ".");
        type(R.id.editText2, "");
        click(R.id.button1);
        assertEquals("0", text(R.id.editText4));
        assertEquals("0", text(R.id.editText3));
        assertEquals("0", text(R.id.editText2));
        assertEquals("0", text(R.id.TextView04));
    }

    @Test
    public void inputsAreSavedByACalculationAndRestoredOnTheNextStart() {
        start();
        type(R.id.editText4, "5000");
        type(R.id.editText3, "2");
        type(R.id.editText2, "180");
        click(R.id.checkBox1);
        type(R.id.editText1, "60");
        click(R.id.checkBox2);
        taxBar().setProgress(21);
        click(R.id.button1);

        // Preferences persist across activities within one test, so this second start() should
        // show every input saved by the calculation.
        start();
        assertEquals("5000", text(R.id.editText4));
        assertEquals("2", text(R.id.editText3));
        assertEquals("180", text(R.id.editText2));
        assertEquals("60", text(R.id.editText1));
        assertFalse(checked(R.id.checkBox1));
        assertTrue(checked(R.id.checkBox2));
        assertPeriodControlsEnabled(true);
        assertEquals(21, taxBar().getProgress());
        assertEquals(activity.getString(R.string.TxtImpuestos) + "21%", text(R.id.TextView16));
    }

    @Test
    public void menuOpensTheHelpScreenWhoseButtonClosesIt() {
        start();
        assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menupralnuevo, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalculadoraAyuda.class.getName(), started.getComponent().getClassName());

        CalculadoraAyuda help = Robolectric.buildActivity(CalculadoraAyuda.class, started).setup().get();
        assertEquals(help.getString(R.string.CalculadoraAyuda_title), help.getTitle().toString());
        List<String> texts = new ArrayList<>();
        Button back = null;
        // Breadth-first walk of the help layout, collecting plain text views and remembering the
        // button.
        List<View> views = new ArrayList<>();
        views.add(help.findViewById(android.R.id.content));
        while (!views.isEmpty()) {
            View view = views.remove(0);
            // Button is tested before TextView because Button extends TextView; otherwise the
            // button would be counted as text and back would stay null.
            if (view instanceof Button) {
                back = (Button) view;
            } else if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        // Each help string must appear in at least one text view, in any order.
        for (int helpText : new int[] {R.string.TxtAyuda1, R.string.TxtAyuda2, R.string.TxtAyuda3, R.string.TxtAyuda4}) {
            assertTrue(texts.contains(help.getString(helpText)));
        }
        assertEquals(help.getString(R.string.TxtVolver), back.getText().toString());
        back.performClick();
        // Clicking the back button must finish the help activity rather than start another one.
        assertTrue(help.isFinishing());
    }
}
