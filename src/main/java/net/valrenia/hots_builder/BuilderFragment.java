package net.valrenia.hots_builder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Shows the talents of the activity's hero, one RadioGroup per tier, so at most one talent of a
 * tier is picked. The picks are a comma-separated list of talent ids.
 */
public class BuilderFragment extends Fragment {

    private static final String TAG = "BuilderFragment";

    private LinearLayout mTalentList;
    // The picks while no view holds them: before the view is created and after it is destroyed.
    private String mSelectedTalents = "";

    public BuilderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_builder, container, false);
        mTalentList = (LinearLayout) view.findViewById(R.id.talentList);
        createTalents(((HeroActivity) getActivity()).mHeroId);
        setSelectedTalents(mSelectedTalents);
        return view;
    }

    @Override
    public void onDestroyView() {
        mSelectedTalents = getSelectedTalents();
        mTalentList = null;
        super.onDestroyView();
    }

    private void createTalents(String heroId) {
        Log.i(TAG, "Populating talents for " + heroId);
        Context ctx = getActivity().getApplicationContext();
        Resources res = ctx.getResources();
        String[] talents = res.getStringArray(res.getIdentifier(heroId + "_talents", "array", ctx.getPackageName()));

        // Talents of one tier are alternatives; TreeMap keeps the tiers in ascending order.
        TreeMap<Integer, RadioGroup> tiers = new TreeMap<Integer, RadioGroup>();
        for (String talent : talents) {
            String id = Utils.decrypt(talent);
            String prefix = heroId + "_talents_" + id;
            Integer tier = new Integer(Utils.getStringResourceByName(res, ctx, prefix + "_tier"));
            if (!tiers.containsKey(tier))
                tiers.put(tier, new RadioGroup(ctx));

            RadioButton button = new RadioButton(ctx);
            button.setText(Utils.getStringResourceByName(res, ctx, prefix + "_name"));
            button.setTag(id);
            tiers.get(tier).addView(button);
        }

        for (Integer tier : tiers.keySet()) {
            TextView header = new TextView(ctx);
            header.setText(tier.toString());
            header.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
            mTalentList.addView(header);
            mTalentList.addView(tiers.get(tier));
        }
    }

    /** The ids of the picked talents, tier by tier, joined by commas; "" when none is picked. */
    public String getSelectedTalents() {
        if (mTalentList == null)
            return mSelectedTalents;

        StringBuilder picks = new StringBuilder();
        for (int i = 0; i < mTalentList.getChildCount(); i++) {
            View group = mTalentList.getChildAt(i);
            if (group instanceof RadioGroup) {
                int checked = ((RadioGroup) group).getCheckedRadioButtonId();
                if (checked != View.NO_ID) {
                    if (picks.length() > 0)
                        picks.append(",");
                    picks.append(group.findViewById(checked).getTag());
                }
            }
        }
        return picks.toString();
    }

    /** Picks exactly the talents of a String that getSelectedTalents gave. */
    public void setSelectedTalents(String talents) {
        mSelectedTalents = talents;
        if (mTalentList == null)
            return;

        List<String> picks = Arrays.asList(talents.split(","));
        for (int i = 0; i < mTalentList.getChildCount(); i++) {
            View child = mTalentList.getChildAt(i);
            if (child instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) child;
                group.clearCheck();
                for (int j = 0; j < group.getChildCount(); j++)
                    if (picks.contains(group.getChildAt(j).getTag()))
                        group.check(group.getChildAt(j).getId());
            }
        }
    }
}
