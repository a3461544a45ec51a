/*
 * Tests Utils' static helpers: resource lookup and decrypt, dp to pixel conversion, the ads flag,
 * the app language and reading a billing response code from a Bundle.
 */
package net.valrenia.hots_builder;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void decryptReadsHiddenValuesAndFailsOnOthers() {
        // The lookup by name returns readable text for a hidden resource value.
        assertEquals("Viking Brothers", Utils.getStringResourceByName(ctx.getResources(), ctx, "LostVikings_name"));
        // A string that is not a hidden value gives the text "Exception" instead of throwing.
        assertEquals("Exception", Utils.decrypt("c2hvcnQ="));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void getDpPixelsTruncates() {
        // At hdpi the scale is 1.5, so 3 dp is 4.5 pixels, truncated to 4.
        assertEquals(4, Utils.getDpPixels(3, ctx.getResources()));
    }

    @Test
    public void useAdsFollowsShowAds() {
        // Ads are on until TALENT_BUILDS holds showAds set to false.
        assertTrue(Utils.useAds(ctx));
        ctx.getSharedPreferences("TALENT_BUILDS", Context.MODE_PRIVATE).edit().putBoolean("showAds", false).commit();
        assertFalse(Utils.useAds(ctx));
    }

    @Test
    public void setAppLanguageSetsLocaleUnlessEmpty() {
        Locale before = Locale.getDefault();
        // With no language preference set, the default locale stays as it was.
        Utils.setAppLanguage(ctx);
        assertEquals(before, Locale.getDefault());

        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(ctx.getString(R.string.language_preference_id), "fr").commit();
        // A set language changes both the JVM default locale and the resources' configuration.
        Utils.setAppLanguage(ctx);
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", ctx.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void getResponseCodeFromBundleTakesIntegerOrLong() {
        Bundle bundle = new Bundle();
        // A missing code counts as 0; an int is returned as is, and a long is narrowed to an int.
        assertEquals(0, Utils.getResponseCodeFromBundle(bundle));
        bundle.putInt(Utils.RESPONSE_CODE, 7);
        assertEquals(7, Utils.getResponseCodeFromBundle(bundle));
        bundle.putLong(Utils.RESPONSE_CODE, 5L);
        assertEquals(5, Utils.getResponseCodeFromBundle(bundle));
        bundle.putString(Utils.RESPONSE_CODE, "7");
        // Any other type throws a RuntimeException whose message names the value's class.
        try {
            Utils.getResponseCodeFromBundle(bundle);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("java.lang.String"));
        }
    }
}
