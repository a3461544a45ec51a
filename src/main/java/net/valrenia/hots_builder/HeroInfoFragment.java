/*
 * Builds the detail screen for one hero: a header, a stats block (three blocks, one per viking,
 * when the id is "LostVikings"), a lore text, and a star toggle. The hero id comes from the
 * arguments bundle in onCreate. onCreateView inflates the layout, fills the header through Utils,
 * and then calls fillData. fillData stacks views in a RelativeLayout by placing each new view
 * BELOW the id of the one before it, and generateViewId supplies ids for views made at runtime.
 * The starred state is a string set stored under "starred" in app-private SharedPreferences:
 * isStarred reads it, and the click listener rewrites it and then refreshes the icon.
 */
package net.valrenia.hots_builder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class HeroInfoFragment extends Fragment {

    private static final String TAG = "HeroInfoFragment";
    private String mHeroId;
    ArrayList<HeroSkillFragment> mSkills;
    private RelativeLayout mRelLayout;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HeroInfoFragment() {
    }

    /**
     * Stores the hero id under Utils.HERO_ID_BUNDLE so onCreate can read it back, including when
     * the system recreates the fragment from its arguments.
     */
    public static HeroInfoFragment newInstance(String heroId) {
        HeroInfoFragment fragment = new HeroInfoFragment();
        Bundle args = new Bundle();
        args.putString(Utils.HERO_ID_BUNDLE, heroId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mHeroId = getArguments().getString(Utils.HERO_ID_BUNDLE);
        }
        // The instance is kept across configuration changes, but onCreateView still runs again and
        // rebuilds every view from mHeroId.
        setRetainInstance(true);
    }

    /**
     * Scans the "starred" set in a linear pass; if nothing is stored, the empty default makes the
     * result false. mHeroId must be set, because equals is called on it for each stored entry.
     */
    private boolean isStarred() {
        SharedPreferences sharedPref = getActivity()
                .getApplicationContext()
                .getSharedPreferences(Utils.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        Set<String> starred = new HashSet<String>();

        for (String s : sharedPref.getStringSet("starred", starred))
            if (mHeroId.equals(s))
                return true;
        return false;
    }

    /**
     * Works when given either the root view or the star ImageView itself, because findViewById
     * also matches a view's own id.
     */
    private void updateStarred(View view) {
        ImageView heroStarred = (ImageView) view.findViewById(R.id.heroStarred);
        if (isStarred())
            heroStarred.setImageResource(R.drawable.btn_rating_star_off_pressed);
        else
            heroStarred.setImageResource(R.drawable.btn_rating_star_off_normal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hero_info, container, false);
        View heroHeader = view.findViewById(R.id.hero_header);
        mRelLayout = (RelativeLayout) view.findViewById(R.id.hero_info_layout);

        Utils.fillHeroHeader(heroHeader, mHeroId, getActivity().getApplicationContext());

        // fillData adds its views to mRelLayout, so mRelLayout must be assigned before this call.
        fillData(inflater);

        updateStarred(view);
        ImageView heroStarred = (ImageView) view.findViewById(R.id.heroStarred);
        heroStarred.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPref = getActivity()
                            .getApplicationContext()
                            .getSharedPreferences(Utils.SHARED_PREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    Set<String> starred = new HashSet<String>();

                    // The stored set must not be modified in place, or the change is not persisted
                    starred = new HashSet<String>(sharedPref.getStringSet("starred", starred));
                    // isStarred reads the stored set, which still matches this copy, and so
                    // decides between removing and adding. For example, with {"A"} stored and
                    // mHeroId "A", the id is removed and an empty set is saved.
                    if (isStarred()) {
                        for (String s : starred) {
                            if (mHeroId.equals(s)) {
                                // Breaking right after the removal stops the loop from continuing
                                // over a set it has just changed, which would throw
                                // ConcurrentModificationException.
                                starred.remove(s);
                                break;
                            }
                        }
                    } else
                        starred.add(mHeroId);
                    editor.putStringSet("starred", starred);
                    // The in-memory preferences are updated before commit returns, so
                    // updateStarred sees the new state.
                    editor.commit();
                    updateStarred(v);
                }
            }

        );
        return view;
    }

    /**
     * Parses the named string resource as a float and shows at most two decimals with no trailing
     * zeros, so "2.50" becomes "2.5" and "100" stays "100". A value that does not parse throws
     * NumberFormatException.
     */
    private void setDataView(View v, String resourceName) {
        Resources res = getResources();
        Context context = getActivity().getApplicationContext();
        String val = Utils.getStringResourceByName(res, context, resourceName);
        TextView view = (TextView) v;

        view.setText(new DecimalFormat("#.##").format(Float.parseFloat(val)));
    }

    /**
     * Each resource name is the prefix plus a suffix, so a prefix "X" reads "X_hp". For the
     * vikings, the prefix already includes the viking name.
     */
    private void fillStats(View v, String heroId) {
        Log.i(TAG, " Stats for " + heroId);

        setDataView(v.findViewById(R.id.hp), heroId + "_hp");
        setDataView(v.findViewById(R.id.hpLevel), heroId + "_hp_level");
        setDataView(v.findViewById(R.id.hpRegen), heroId + "_hp_regen");
        setDataView(v.findViewById(R.id.hpRegenLevel), heroId + "_hp_regen_level");
        setDataView(v.findViewById(R.id.mana), heroId + "_energy");
        setDataView(v.findViewById(R.id.manaLevel), heroId + "_energy_level");
        setDataView(v.findViewById(R.id.manaRegen), heroId + "_energy_regen");
        setDataView(v.findViewById(R.id.manaRegenLevel), heroId + "_energy_regen_level");
        setDataView(v.findViewById(R.id.damage), heroId + "_damage");
        setDataView(v.findViewById(R.id.damageLevel), heroId + "_damage_level");
        setDataView(v.findViewById(R.id.attack_speed), heroId + "_atk_speed");
        setDataView(v.findViewById(R.id.speed), heroId + "_speed");

    }

    /**
     * Shared by every instance and starts at 1, so the first id handed out is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Lock-free: it reads the counter, computes the next value and retries if compareAndSet fails
     * because another thread moved the counter first. Returned ids stay in 1..0x00FFFFFF. When the
     * counter holds 0x00FFFFFF, that value is returned and the counter resets to 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    private void fillData(LayoutInflater inflater) {
        Log.i(TAG, "Populating hero info for " + mHeroId);
        // parentId is the id that the next block is placed BELOW. It starts at the stats header
        // and moves to each stats block as that block is added.
        int parentId = R.id.stats_header;
        // The pattern has no regex metacharacters, so this acts as an exact string comparison.
        if (mHeroId.matches("LostVikings")) {
            Context ctx = getActivity().getApplicationContext();
            final String[] vikings = {"Olaf", "Baleog", "Erik"};

            for (final String viking: vikings) {
                TextView vik_header;
                View v;

                // For each viking, a header goes BELOW parentId, its stats go BELOW that header,
                // and parentId becomes the stats id. This chains Olaf, Baleog and Erik downward.
                vik_header = new TextView(ctx);
                vik_header.setText(viking);
                vik_header.setId(generateViewId());
                mRelLayout.addView(vik_header);
                // The layout params are read after addView, because addView gives the child the
                // RelativeLayout's default params when it has none.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vik_header.getLayoutParams();

                params.addRule(RelativeLayout.BELOW, parentId);
                params.setMargins(0, Utils.getDpPixels(30, getResources()), 0, 0);
                vik_header.setLayoutParams(params);
                vik_header.setTextAppearance(getActivity().getApplicationContext(), android.R.style.TextAppearance_Large);

                v = inflater.inflate(R.layout.hero_stats_view, mRelLayout, false);
                v.setId(generateViewId());
                mRelLayout.addView(v);

                RelativeLayout.LayoutParams statsParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                statsParams.addRule(RelativeLayout.BELOW, vik_header.getId());
                statsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                v.setLayoutParams(statsParams);
                // The resource prefix here is, for example, "LostVikings_Olaf".
                fillStats(v, mHeroId + "_" + viking);
                parentId = v.getId();
            }
        } else {
            View v;
            v = inflater.inflate(R.layout.hero_stats_view, mRelLayout, false);
            mRelLayout.addView(v);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

            params.addRule(RelativeLayout.BELOW, parentId);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            v.setLayoutParams(params);
            fillStats(v, mHeroId);
            // The id is set after the block is placed. The lore header then refers to it through
            // parentId.
            v.setId(generateViewId());
            parentId = v.getId();
        }

        // Moves the lore header below the last stats block with a 30dp top margin, then gives it a
        // generated id so the lore text can sit below it.
        View lore_header = mRelLayout.findViewById(R.id.lore_header);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lore_header.getLayoutParams();
        params.setMargins(0, Utils.getDpPixels(30, getResources()), 0, 0);
        params.addRule(RelativeLayout.BELOW, parentId);
        lore_header.setLayoutParams(params);
        lore_header.setId(generateViewId());

        TextView lore = new TextView(getActivity().getApplicationContext());
        String loreText = Utils.getStringResourceByName(getResources(), getActivity().getApplicationContext(), mHeroId + "_lore");


        // The lore resource holds HTML, which is rendered as styled text.
        lore.setText(Html.fromHtml(loreText));
        mRelLayout.addView(lore);
        RelativeLayout.LayoutParams loreParams = (RelativeLayout.LayoutParams) lore.getLayoutParams();
        loreParams.addRule(RelativeLayout.BELOW, lore_header.getId());
        lore.setLayoutParams(loreParams);
    }
}
