/*
 * Static helpers that decrypt Base64 AES strings kept in string resources and use them to fill a
 * hero header view with portrait, name, role, universe icon and gold price. They also read ad and
 * language settings from preferences and extract billing response codes from a Bundle. The decrypt
 * cipher is created on first use and then shared by every later call.
 */
package net.valrenia.hots_builder;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.text.NumberFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    static IInAppBillingService mService;
    static ServiceConnection mServiceConn;
    public static final String SHARED_PREFERENCES = "TALENT_BUILDS";
    public static String talent_version = "2";
    /**
     * The key comes from the default-charset bytes of a fixed string, and AES needs 16, 24 or 32
     * of them.
     */
    static SecretKeySpec keySpec = new SecretKeySpec("Heroes of The Storm Game".getBytes(), "AES");
    /**
     * Stays null until the first decrypt call, which builds and initialises it once.
     */
    static Cipher cipher;
    public static final String HERO_ID_BUNDLE = "heroId";

    // Decrypts a Base64-encoded AES string; returns "Exception" on failure.
    public static String decrypt(String encrypted_message) {
        String result = "Exception";
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec("Blizzard Activis".getBytes()));
            }
            // doFinal leaves the cipher back in its initialised state, so the same IV applies on
            // each call. With NoPadding the decoded input must be a whole number of 16-byte
            // blocks, and trim strips any trailing fill bytes at or below a space. Null input or
            // bad Base64 also falls through to the catch.
            result = new String(cipher.doFinal(Base64.decode(encrypted_message.getBytes(), Base64.DEFAULT))).trim();
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;

    }

    public static String getStringResourceByName(Resources r, Context ctx, String aString) {
        Log.i("Utils", aString);
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException instead of returning "Exception".
        int resId = r.getIdentifier(aString, "string", ctx.getPackageName());
        return decrypt(r.getString(resId));
    }

    public static void fillHeroHeader(View v, String heroId, Context ctx) {
        Resources res = ctx.getResources();
        int id = res.getIdentifier(heroId + "_portrait", "string", ctx.getPackageName());
        // Two lookups are needed: the heroId_portrait string decrypts to a drawable name, which is
        // then resolved to a drawable id.
        id = res.getIdentifier(decrypt(res.getString(id)), "drawable", ctx.getPackageName());
        ImageView img = (ImageView) v.findViewById(R.id.heroPortrait);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setPadding(0,0,0,0);
        img.setImageResource(id);

        id = res.getIdentifier(heroId + "_name", "string", ctx.getPackageName());
        String name = decrypt(res.getString(id));
        TextView nameView = (TextView) v.findViewById(R.id.heroName);
        nameView.setText(name);

        TextView role = (TextView) v.findViewById(R.id.role);
        String melee = getStringResourceByName(res, ctx, heroId + "_melee");
        String _role = getStringResourceByName(res, ctx, heroId + "_role");
        role.setText(melee + " " + _role);

        String universe = getStringResourceByName(res, ctx, heroId + "_universe");
        int universe_icon;
        // matches tests the whole string as a regex, and these literals have no metacharacters, so
        // each test is an exact comparison. Any other value, including a failed decrypt's
        // "Exception", gets the fallback icon.
        if (universe.matches("Diablo")) {
            universe_icon = R.drawable.diablo_universe;
        } else if (universe.matches("Warcraft")) {
            universe_icon = R.drawable.warcraft_universe;
        } else if (universe.matches("Starcraft")) {
            universe_icon = R.drawable.starcraft_universe;
        } else if (universe.matches("Overwatch")) {
            universe_icon = R.drawable.overwatch_universe;
        } else {
            universe_icon = R.drawable.blizzard_franchise;
        }
        ImageView universeIcon = (ImageView) v.findViewById(R.id.universeIcon);
        universeIcon.setImageResource(universe_icon);

        SharedPreferences sharedPref = ctx.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to 10000 when no cost is stored for this hero.
        int cost_gold = sharedPref.getInt(heroId + "_cost_gold", 10000);
        TextView price = (TextView) v.findViewById(R.id.price);
        // Uses the default locale's grouping, so 10000 shows as "10,000" in a US locale.
        price.setText(NumberFormat.getInstance().format(cost_gold));
    }

    public static int getDpPixels(int dp, Resources res) {
        final float scale = res.getDisplayMetrics().density;
        // The cast truncates, e.g. 3 dp at density 1.5 gives 4.5, returned as 4 px.
        return (int) (dp * scale);
    }

    public static boolean useTestAds() {
        return false;
    }

    public static boolean useAds(Context ctx) {
        boolean force_disable = false;
        // force_disable is always false here, so the result is just the showAds preference, which
        // is true when unset.
        return !force_disable && ctx.getSharedPreferences(Utils.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("showAds", true);
    }

    public static void setAppLanguage(Context ctx) {
        Resources res = ctx.getResources();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String lang_id = sharedPref.getString(ctx.getString(R.string.language_preference_id), "");
        // An empty preference leaves the system locale as it is.
        if (!lang_id.isEmpty()) {
            Locale locale = new Locale(lang_id);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Changes both the JVM default locale and this Resources configuration, so later
            // resource lookups use the chosen language.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public final static String RESPONSE_CODE = "RESPONSE_CODE";
    static int getResponseCodeFromBundle(Bundle b) {
        Object code = b.get(RESPONSE_CODE);
        if (code == null) {
            Log.d("Utils", "Bundle with null response code, assuming OK (known issue)");
            // Returning 0 makes a missing code equal to BILLING_RESPONSE_RESULT_OK.
            return 0;
        }
        else if (code instanceof Integer) return (Integer)code;
        else if (code instanceof Long) return (int)((Long)code).longValue();
        else {
            Log.e("Utils", "Unexpected type for bundle response code.");
            Log.e("Utils", code.getClass().getName());
            // Any type other than Integer or Long ends in this exception rather than a return
            // value.
            throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
        }
    }
}
