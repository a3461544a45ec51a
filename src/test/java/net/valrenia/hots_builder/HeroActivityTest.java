/*
 * Tests HeroActivity's navigation drawer, its three content sections and what each section fills
 * in from resources and preferences. The drawer holds a hero header row at position 0 and section
 * rows below it. Picking a row shows one of the hero info, abilities or talent fragments, which
 * all stay in content_frame and are only shown or hidden. The static helpers start the activity as
 * the host does, drain the main looper, work the drawer and read views; BuildsTest uses them too.
 * Each test starts its own activity for the "Marshal" or "LostVikings" hero.
 */
package net.valrenia.hots_builder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeroActivityTest {

    /** Starts HeroActivity the way the host does. */
    static ActivityController<HeroActivity> start(String hero) {
        // The extra's key must be the one HeroActivity reads its hero id from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeroActivity.class)
                .putExtra("net.valrenia.hots_builder.HERO_ID", hero);
        // setup runs the activity through create, start and resume, and visible attaches its
        // window so that views get measured and laid out, which the row-height test needs.
        ActivityController<HeroActivity> controller = Robolectric.buildActivity(HeroActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task posted on the paused main looper within two seconds of fake time,
        // covering delayed work as well as immediate posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lets the drawer's slide run to its end: Robolectric draws nothing, so nothing else scrolls it. */
    static void settleDrawer(HeroActivity activity) {
        idle();
        // The first idle runs the posted open or close, computeScroll moves the drawer, and the
        // second idle runs whatever that step posts.
        activity.findViewById(R.id.drawer_layout).computeScroll();
        idle();
    }

    static void clickDrawerRow(HeroActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // No row view is passed; position and id are both the row index. The tests use row 0 as
        // the header, 1 for hero info, 2 for abilities and 3 for talents.
        list.performItemClick(null, row, row);
        settleDrawer(activity);
    }

    static String title(HeroActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int drawableOf(View root, int id) {
        // Gives the resource id the drawable was loaded from, so it can be compared with an
        // R.drawable constant.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** All TextViews below a view, in layout order. */
    static List<TextView> textViews(View view) {
        // Depth-first in child order, so the last element is the last TextView drawn in the
        // layout; subclasses such as RadioButton count as TextViews.
        List<TextView> found = new ArrayList<TextView>();
        if (view instanceof TextView)
            found.add((TextView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    @Test
    public void startShowsHeroInfo() {
        HeroActivity activity = start("Marshal").get();

        assertEquals(activity.getString(R.string.heroInfo), title(activity));
        // All three fragments exist from the start, with only hero info shown.
        assertTrue(activity.mHeroInfoFragment.isVisible());
        assertTrue(activity.mAbilFragment.isHidden());
        assertTrue(activity.mBuilderFragment.isHidden());
    }

    @Test
    public void drawerRowsSwitchSectionsAndHomeTogglesDrawer() {
        HeroActivity activity = start("Marshal").get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        clickDrawerRow(activity, 2);
        assertEquals("Abilities", title(activity));
        assertTrue(activity.mAbilFragment.isVisible());
        assertTrue(activity.mHeroInfoFragment.isHidden());

        // Row 0 is the header, which changes neither the section nor the title.
        clickDrawerRow(activity, 0);
        assertEquals("Abilities", title(activity));
        assertTrue(activity.mAbilFragment.isVisible());

        clickDrawerRow(activity, 3);
        assertEquals("Talents", title(activity));
        assertTrue(activity.mBuilderFragment.isVisible());
        assertTrue(activity.mAbilFragment.isHidden());

        // Home opens the drawer while it is closed.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settleDrawer(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The shown section only closes the drawer.
        clickDrawerRow(activity, 3);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.mBuilderFragment.isVisible());

        // Two home clicks open and then close it again, so it ends closed.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settleDrawer(activity);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settleDrawer(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        clickDrawerRow(activity, 1);
        assertEquals("Hero info", title(activity));
        assertTrue(activity.mHeroInfoFragment.isVisible());
    }

    @Test
    public void recreationKeepsSectionWithoutDuplicates() {
        ActivityController<HeroActivity> controller = start("Marshal");
        clickDrawerRow(controller.get(), 2);

        // Recreation restores the shown section; exactly three children in content_frame and four
        // ability cards show that nothing was added a second time.
        controller.recreate();
        idle();
        HeroActivity activity = controller.get();

        assertEquals("Abilities", title(activity));
        assertTrue(activity.mAbilFragment.isVisible());
        assertTrue(activity.mHeroInfoFragment.isHidden());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.abilList)).getChildCount());
    }

    @Test
    public void drawerScrollsBetweenHeaderAndTextRows() {
        HeroActivity activity = start("Marshal").get();
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // Child 1 is the first text row, whose height is known because the list was laid out when
        // the activity became visible.
        int rowHeight = list.getChildAt(1).getHeight();
        // A drawer that fits one text row, so that scrolling recycles the header for a text row.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        // With room for one text row only, scrolling off the header hands its view back to the
        // list for reuse.
        list.layout(0, 0, list.getWidth(), rowHeight);

        // Twenty half-row steps cover ten rows, more than the list holds, so the list stops at its
        // last row, "Talents".
        for (int i = 0; i < 20; i++)
            list.scrollListBy(rowHeight / 2);
        assertEquals("Talents", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
        for (int i = 0; i < 20; i++)
            list.scrollListBy(-rowHeight / 2);

        // After scrolling back, child 0 must still have a heroName view with the hero's name, so
        // the header was not built from a recycled text row.
        assertEquals("Marshal Dane", text(list.getChildAt(0), R.id.heroName));
    }

    @Test
    public void drawerHeaderShowsHeroAndPrice() {
        HeroActivity activity = start("Marshal").get();
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // A fresh header is built with no view to reuse, so it reads the price again on each call.
        View header = list.getAdapter().getView(0, null, list);

        assertEquals("Marshal Dane", text(header, R.id.heroName));
        assertEquals("Ranged Assassin", text(header, R.id.role));
        assertEquals(R.drawable.marshal_portrait, drawableOf(header, R.id.heroPortrait));
        assertEquals(R.drawable.starcraft_universe, drawableOf(header, R.id.universeIcon));
        assertEquals("10,000", text(header, R.id.price));

        // A "Marshal_cost_gold" value in TALENT_BUILDS replaces the default price, shown with
        // grouping: 2500 gives "2,500".
        activity.getSharedPreferences("TALENT_BUILDS", Context.MODE_PRIVATE).edit().putInt("Marshal_cost_gold", 2500).commit();
        header = list.getAdapter().getView(0, null, list);
        assertEquals("2,500", text(header, R.id.price));

        // A hero from another universe gets a different universe icon.
        HeroActivity vikings = start("LostVikings").get();
        list = (ListView) vikings.findViewById(R.id.left_drawer);
        header = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.blizzard_franchise, drawableOf(header, R.id.universeIcon));
    }

    @Test
    public void heroInfoShowsStatsAndLore() {
        View info = start("Marshal").get().mHeroInfoFragment.getView();

        assertEquals("Marshal Dane", text(info, R.id.heroName));
        assertEquals("1300", text(info, R.id.hp));
        assertEquals("2.7", text(info, R.id.hpRegen));
        assertEquals("0.1", text(info, R.id.manaRegenLevel));
        assertEquals("4.84", text(info, R.id.speed));
        List<TextView> texts = textViews(info);
        // The lore is the last TextView in the info layout.
        assertTrue(texts.get(texts.size() - 1).getText().toString().startsWith("A frontier marshal"));
    }

    @Test
    public void lostVikingsShowThreeStatBlocks() {
        View info = start("LostVikings").get().mHeroInfoFragment.getView();
        ViewGroup layout = (ViewGroup) info.findViewById(R.id.hero_info_layout);

        List<String> headers = new ArrayList<String>();
        List<String> hps = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof GridLayout) {
                // Each stat block is a GridLayout right after its header TextView, so child i - 1
                // is the header; the Lost Vikings give three blocks in this order.
                headers.add(((TextView) layout.getChildAt(i - 1)).getText().toString());
                hps.add(text(child, R.id.hp));
            }
        }
        assertEquals(Arrays.asList("Olaf", "Baleog", "Erik"), headers);
        assertEquals(Arrays.asList("744", "604", "540"), hps);
    }

    @Test
    public void starTogglesStarredSet() {
        HeroActivity activity = start("Marshal").get();
        View star = activity.mHeroInfoFragment.getView().findViewById(R.id.heroStarred);
        SharedPreferences prefs = activity.getSharedPreferences("TALENT_BUILDS", Context.MODE_PRIVATE);
        assertEquals(R.drawable.btn_rating_star_off_normal, drawableOf(star, R.id.heroStarred));

        // Each click toggles the hero's id in the "starred" string set of TALENT_BUILDS and swaps
        // the star's drawable to match.
        star.performClick();
        assertTrue(prefs.getStringSet("starred", null).contains("Marshal"));
        assertEquals(R.drawable.btn_rating_star_off_pressed, drawableOf(star, R.id.heroStarred));

        star.performClick();
        assertFalse(prefs.getStringSet("starred", null).contains("Marshal"));
        assertEquals(R.drawable.btn_rating_star_off_normal, drawableOf(star, R.id.heroStarred));
    }

    @Test
    public void abilitiesShowOneCardPerAbilityInIndexOrder() {
        HeroActivity activity = start("Marshal").get();
        clickDrawerRow(activity, 2);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.abilList);

        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), R.id.abilName));
        // Cards follow the abilities' index order, and each shows its text and icon.
        assertEquals(Arrays.asList("Flare Shot", "Field Dressing", "Grapple", "Orbital Strike"), names);
        assertTrue(text(list.getChildAt(0), R.id.abilText).contains("120 damage"));
        assertEquals(R.drawable.marshal_q, drawableOf(list.getChildAt(0), R.id.abilIcon));
    }
}
