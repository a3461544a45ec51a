/*
 * Robolectric tests drive HeroActivity's talent builder and its save, load and delete build menu
 * actions, checking what ends up in the activity's private preferences. The talents helper finds
 * each tier's radio buttons by label, save fills in and confirms the save dialog, and builds
 * returns the preference store. Tests seed that store directly with keys made of the hero name,
 * "__build_" and the build name, each holding comma-joined talent ids.
 */
package net.valrenia.hots_builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static net.valrenia.hots_builder.HeroActivityTest.idle;
import static net.valrenia.hots_builder.HeroActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildsTest {

    /** The talents' buttons by name. */
    static Map<String, RadioButton> talents(HeroActivity activity) {
        Map<String, RadioButton> buttons = new HashMap<String, RadioButton>();
        // Only RadioButton views are kept, keyed by their shown label; if two buttons shared a
        // label, the later one would replace the earlier.
        for (TextView view : HeroActivityTest.textViews(activity.mBuilderFragment.getView()))
            if (view instanceof RadioButton)
                buttons.put(view.getText().toString(), (RadioButton) view);
        return buttons;
    }

    static void save(HeroActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.action_save_build);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static SharedPreferences builds(HeroActivity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void talentsShowTiersInOrderWithTheirChoices() {
        HeroActivity activity = start("Marshal").get();
        HeroActivityTest.clickDrawerRow(activity, 3);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.talentList);

        // Each tier is a header TextView followed by its RadioGroup, so Marshal's two tiers give
        // four children: header "1" with three choices and header "4" with two.
        assertEquals(4, list.getChildCount());
        assertEquals("1", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(3, ((RadioGroup) list.getChildAt(1)).getChildCount());
        assertEquals("4", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals(2, ((RadioGroup) list.getChildAt(3)).getChildCount());

        // The talents of one tier are alternatives.
        Map<String, RadioButton> buttons = talents(activity);
        // Both talents sit in the same RadioGroup, so the second click unchecks the first and only
        // the "ScoutEye" id remains, with no comma-joined pair.
        buttons.get("Steady Aim").performClick();
        buttons.get("Scout's Eye").performClick();
        assertEquals("ScoutEye", activity.mBuilderFragment.getSelectedTalents());
    }

    @Test
    public void saveStoresPicksUnderHeroAndName() {
        HeroActivity activity = start("Marshal").get();
        talents(activity).get("Steady Aim").performClick();
        talents(activity).get("Iron Hide").performClick();

        save(activity, "duel");
        // For hero Marshal and name "duel" the key is "Marshal__build_duel"; the value joins one
        // id per picked tier, in tier order.
        assertEquals("SteadyAim,IronHide", builds(activity).getString("Marshal__build_duel", null));
        assertEquals("Saved duel", ShadowToast.getTextOfLatestToast());

        // Reopening the save dialog shows the name used last, here "duel", already filled in.
        shadowOf(activity).clickMenuItem(R.id.action_save_build);
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("duel", input.getText().toString());
    }

    @Test
    public void saveWithNoPickStoresNothing() {
        HeroActivity activity = start("Marshal").get();
        assertEquals("", activity.mBuilderFragment.getSelectedTalents());

        save(activity, "empty");
        // An empty selection writes no key at all and shows no toast.
        assertTrue(builds(activity).getAll().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void loadListsThisHerosBuildsAndRestoresPicks() {
        HeroActivity activity = start("Marshal").get();
        // Iron Hide is picked first so the check below shows that loading replaces the current
        // picks.
        talents(activity).get("Iron Hide").performClick();
        builds(activity).edit()
                .putString("Marshal__build_duel", "QuickReload")
                .putString("LostVikings__build_raid", "Huddle,Jump").commit();

        shadowOf(activity).clickMenuItem(R.id.action_load_build);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The other hero's "raid" build is filtered out, and names are listed without the hero
        // prefix.
        assertArrayEquals(new CharSequence[] {"duel"}, dialog.getItems());
        dialog.clickOnItem(0);
        idle();

        // Loading a build also switches the activity to the Talents page.
        assertEquals("Talents", HeroActivityTest.title(activity));
        assertTrue(activity.mBuilderFragment.isVisible());
        assertEquals("QuickReload", activity.mBuilderFragment.getSelectedTalents());
        assertTrue(talents(activity).get("Quick Reload").isChecked());
    }

    @Test
    public void deleteRemovesPickedBuild() {
        HeroActivity activity = start("Marshal").get();
        builds(activity).edit()
                .putString("Marshal__build_duel", "QuickReload")
                .putString("Marshal__build_siege", "LongFuse").commit();

        shadowOf(activity).clickMenuItem(R.id.action_delete_build);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The index is looked up by name because the dialog's item order is not fixed by these
        // assertions.
        int siege = Arrays.asList(dialog.getItems()).indexOf("siege");
        dialog.clickOnItem(siege);

        // Only the "duel" entry is left after deleting "siege".
        assertEquals(1, builds(activity).getAll().size());
        assertNull(builds(activity).getString("Marshal__build_siege", null));
    }
}
