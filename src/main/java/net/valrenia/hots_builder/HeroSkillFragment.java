/*
 * Shows one ability: its name, its HTML description and a 55dp square icon, each looked up through
 * string resources named "<abilId>_name", "<abilId>_richtext" and "<abilId>_icon".
 */
package net.valrenia.hots_builder;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HeroSkillFragment extends Fragment {


    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ABIL_ID = "AbilId";

    private String mAbilId;

    public HeroSkillFragment() {
        // Required empty public constructor
    }

    public static HeroSkillFragment newInstance(String abilId) {
        HeroSkillFragment fragment = new HeroSkillFragment();
        Bundle args = new Bundle();
        args.putString(ABIL_ID, abilId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAbilId = getArguments().getString(ABIL_ID);
        }
        // mAbilId survives configuration changes with the instance, while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hero_skill, container, false);

        Resources res = getResources();
        String abilName = Utils.getStringResourceByName(res, getActivity().getApplicationContext(), mAbilId + "_name");
        String abilText = Utils.getStringResourceByName(res, getActivity().getApplicationContext(), mAbilId + "_richtext");

        String iconName = Utils.getStringResourceByName(res, getActivity().getApplicationContext(), mAbilId + "_icon");
        // The "_icon" resource holds a drawable name, resolved to an id here; getIdentifier gives
        // 0 when no drawable has that name.
        int iconResource = res.getIdentifier(iconName, "drawable", getActivity().getApplicationContext().getPackageName());

        ((TextView) view.findViewById(R.id.abilName)).setText(abilName);
        ((TextView) view.findViewById(R.id.abilText)).setText(Html.fromHtml(abilText));

        ImageView iconView = (ImageView) view.findViewById(R.id.abilIcon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setPadding(0, 0, 0, 0);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 55dp to pixels, rounding to nearest, e.g. density 1.5 gives 82.5 + 0.5 = 83 and
        // density 2.0 gives 110.
        int dpAsPixels = (int) (55 * scale + 0.5f);
        // New params replace the inflated ones, so any layout rules on abilIcon from the layout
        // file no longer apply.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpAsPixels, dpAsPixels);

        iconView.setLayoutParams(layoutParams);
        iconView.setImageResource(iconResource);
        return view;
    }
}
