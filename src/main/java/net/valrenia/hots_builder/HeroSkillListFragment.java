/*
 * Shows a hero's abilities as HeroSkillFragments inside abilList, ordered by a per-ability index
 * resource. createSkills reads the string array named heroId + "_abils" and passes each entry
 * through Utils.decrypt to build an ability id. It reads that id's "_index" string and sorts the
 * ids by it in a TreeMap. It then adds one HeroSkillFragment per id, tagged with that id, in a
 * single transaction, and skips any fragment the manager already holds.
 */
package net.valrenia.hots_builder;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.TreeMap;

public class HeroSkillListFragment extends Fragment {

    private static final String TAG = "HeroSkillListFragment";
    private static final String HERO_ID = "heroId";
    private String mHeroId;

    private LinearLayout mListView;
    ArrayList<HeroSkillFragment> mSkills;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HeroSkillListFragment() {
    }

    public static HeroSkillListFragment newInstance(String heroId) {
        HeroSkillListFragment fragment = new HeroSkillListFragment();
        Bundle args = new Bundle();
        args.putString(HERO_ID, heroId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mHeroId = getArguments().getString(HERO_ID);
        }
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skill_list_fragment, container, false);
        createSkills();
        return view;
    }

    private void createSkills() {
        Log.i(TAG, "Populating skill view for " + mHeroId);
        Resources res = getActivity().getApplicationContext().getResources();

        // getIdentifier returns 0 when there is no such array, and getStringArray then throws
        // Resources.NotFoundException.
        int abils_res = res.getIdentifier(mHeroId + "_abils", "array", getActivity().getApplicationContext().getPackageName());
        String[] abils = res.getStringArray(abils_res);
        mSkills = new ArrayList<HeroSkillFragment>(abils.length);

        // Abilities sorted by their index resource
        TreeMap<Integer, String> skills = new TreeMap<Integer, String>();

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        for (int i=0; i<abils.length;i++) {
            String id = mHeroId + "_abilities_" + Utils.decrypt(abils[i]);
            String index = Utils.getStringResourceByName(res, getActivity().getApplicationContext(), id + "_index");
            // Each index is parsed as an Integer, so non-numeric text throws
            // NumberFormatException. A duplicate index replaces the earlier id, which keeps only
            // the last ability with that index.
            skills.put(new Integer(index), id);
        }

        // TreeMap keys come out in ascending order, so with indexes 2, 0, 1 the ability with index
        // 0 is added first.
        for (Integer entry: skills.keySet()) {
            String id = skills.get(entry);
            // Looking up by tag keeps retained fragments from being added a second time when the
            // view is rebuilt.
            HeroSkillFragment fr = (HeroSkillFragment) getFragmentManager().findFragmentByTag(id);

            if (fr == null) {

                fr = HeroSkillFragment.newInstance(id);
                trans.add(R.id.abilList, fr, id);
            }
        }
        // All the new fragments are added in one transaction, which runs asynchronously after
        // commit.
        trans.commit();
    }
}
