package net.valrenia.hots_builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class HeroActivity extends ActionBarActivity
{
    int mActiveSection;
    String[] mEntries;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    String mHeroId;

    HeroInfoFragment mHeroInfoFragment;
    BuilderFragment mBuilderFragment;
    HeroSkillListFragment mAbilFragment;
    Fragment mActiveFragment;
    String mLastBuild;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero);

        // Adds a "Back" button on action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fill entries of Drawer
        mEntries = new String[4];
        mEntries[0] = "Header";
        mEntries[1] = getApplicationContext().getString(R.string.heroInfo);
        mEntries[2] = getApplicationContext().getString(R.string.abilities);
        mEntries[3] = getApplicationContext().getString(R.string.talents);

        // Setup navigation drawer (left one)
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mHeroId = getIntent().getStringExtra("net.valrenia.hots_builder.HERO_ID");
        mDrawerList.setAdapter(new HeroDrawerAdapter(this, mHeroId));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Starting at 0, the header position, ensures the first selectItem call never takes the
        // "already shown" branch. Without it, no fragment would be shown.
        mActiveSection = 0;
        mActiveFragment = null;
        mLastBuild = "";

        FragmentManager fm = getSupportFragmentManager();

        // After recreation the FragmentManager has already restored the tagged fragments. Reusing
        // them avoids stacking duplicates in content_frame.
        mBuilderFragment = (BuilderFragment)fm.findFragmentByTag("Builder");
        if (mBuilderFragment == null)
        {
            mBuilderFragment = new BuilderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mBuilderFragment, "Builder").commit();
        }

        mAbilFragment = (HeroSkillListFragment)fm.findFragmentByTag("Abil");
        if (mAbilFragment == null)
        {
            mAbilFragment = HeroSkillListFragment.newInstance(mHeroId);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mAbilFragment, "Abil").commit();
        }

        mHeroInfoFragment = (HeroInfoFragment)fm.findFragmentByTag("HInfo");
        if (mHeroInfoFragment == null)
        {
            mHeroInfoFragment = HeroInfoFragment.newInstance(mHeroId);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mHeroInfoFragment, "HInfo").commit();
        }

        // All three fragments share content_frame, so every one is hidden here and selectItem then
        // shows only the section to display. This also covers fragments restored by tag after
        // recreation.
        getSupportFragmentManager().beginTransaction().hide(mBuilderFragment).hide(mHeroInfoFragment).hide(mAbilFragment).commit();

        // The saved section is always 1 to 3, because selectItem ignores 0 and selectItem(1) runs
        // on every fresh start.
        if (savedInstanceState != null)
            selectItem(savedInstanceState.getInt("ActiveSection"));
        else
            selectItem(1);

        // Cool toggle button to open/close drawer
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close )
        {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                // Rebuilds the action bar menu while the drawer is open.
                supportInvalidateOptionsMenu();
            }
        };
        // Posted so that the sync runs after the layout has restored the drawer's open or closed
        // state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a rotation keeps the same section on screen.
        outState.putInt("ActiveSection", mActiveSection);
    }

    /** Class that handles events on Drawer items */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            selectItem(position);
        }
    }


    private void selectItem(int position)
    {
        // The first item is the "Header", so ignore it
        if (position == 0)
            return;

        // The chosen section is already shown
        if (mActiveSection == position)
        {
            // We can also just close the drawer now!
            mDrawerLayout.closeDrawers();
            return;
        }

        // Hide the current fragment and show the one for the chosen item
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // This is null only on the first call, when nothing has been shown yet.
        if (mActiveFragment != null)
            trans.hide(mActiveFragment);

        // Positions follow the order of mEntries: 1 is hero info, 2 is abilities and 3 is talents,
        // which the builder fragment shows.
        if (position == 3)
            mActiveFragment = mBuilderFragment;
        else if (position == 2)
            mActiveFragment = mAbilFragment;
        else if (position == 1)
            mActiveFragment = mHeroInfoFragment;

        // Remember the selected section
        mActiveSection = position;

        // We can close the drawer now!
        mDrawerLayout.closeDrawers();

        trans.show(mActiveFragment);
        trans.commit();

        // Change the title based on the title of our fragment
        setTitle(mEntries[position]);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        /* Inflate the menu; this adds items to the action bar if it is present. */
            getMenuInflater().inflate(R.menu.menu_hero, menu);

        return true;
    }

    private void save_build()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.save_title);
        alert.setMessage(R.string.save_text);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        // Prefilled with the last loaded or saved name, so pressing Ok saves over that same build.
        input.setText(mLastBuild);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                mLastBuild = input.getText().toString();

                String talents = mBuilderFragment.getSelectedTalents();
                // With no talents selected, nothing is written and no toast appears; the dialog
                // simply closes.
                if (!talents.isEmpty())
                {
                    SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The key is heroId + "__build_" + name. For hero "abc" and build "x", the key
                    // is "abc__build_x". It must match the prefix in operate_on_build. An empty
                    // name still gives a valid key, "abc__build_". Reusing a name overwrites that
                    // build.
                    editor.putString(mHeroId + "__build_" + mLastBuild, talents);
                    editor.commit();

                    Toast toast = Toast.makeText(getApplicationContext(), "Saved " + mLastBuild, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
            }
        });

        alert.show();
    }

    private String operate_on_build(final String action)
    {
        // Prepare title of AlertDialog for LOAD/DELETE
        int titleId;

        // Any action other than "delete" is treated as a load.
        if (action.equals("delete"))
            titleId = R.string.delete_title;
        else
            titleId = R.string.load_title;

        // Create alert dialog that lets user choose a build
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);

        // Retrieve all preferences
        final SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // This snapshot is read both to list the names and, later, to load the chosen build's
        // talents.
        final Map<String, ?> allPreferences = sharedPref.getAll();

        // Use an ArrayList to prepare the CharSequence that AlertDialog requires, we don't know how many elements we might load
        ArrayList<String> sList = new ArrayList<String>();

        // Reset build name first
        mLastBuild = "";

        final String prefix = mHeroId + "__build_";

        // Put only the required items that match a format
        for (Map.Entry<String, ?> entry : allPreferences.entrySet())
        {
            // Only keys written by save_build for this hero are listed. The prefix is stripped so
            // the dialog shows just the build name.
            if (entry.getKey().startsWith(prefix))
            {
                String buildName = entry.getKey().substring(prefix.length());
                sList.add(buildName);
            }
        }

        // Now prepare the CharSequence and pass it to the AlertDialog as items
        final String[] sArray = sList.toArray(new String[sList.size()]);

        // Cool, let's build!
        builder.setTitle(titleId).setItems(sArray, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Set mLastBuild to the name of the build that was chosen by user, which is something like "build_name"
                mLastBuild = sArray[which];

                if (action.equals("delete"))
                {
                    // DELETE

                    // Boilerplate for deleting an entry within SharedPreferences
                    SharedPreferences.Editor edit = sharedPref.edit();
                    edit.remove(prefix + mLastBuild);
                    edit.commit();
                }
                else
                {
                    // LOAD

                    // Get talents string from combination of hero id and build name
                    mBuilderFragment.setSelectedTalents((String)allPreferences.get(prefix + mLastBuild));

                    // Call drawer callback to show the build
                    selectItem(3);
                }
            }
        });

        // Build constructed fine, we can show dialog now
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The dialog has not been answered yet, so this is the reset (empty) build name
        return mLastBuild;
    }

    private void load_build()
    {
        operate_on_build("load");
    }

    private void delete_build()
    {
        operate_on_build("delete");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle handles the home button first. Every branch except the final else
        // reports the item as handled.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {}
        else if (item.getItemId() == R.id.action_save_build)
            save_build();
        else if (item.getItemId() == R.id.action_load_build)
            load_build();
        else if (item.getItemId() == R.id.action_delete_build)
            delete_build();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    // BaseAdapter that creates the items for the left drawer
    public class HeroDrawerAdapter extends BaseAdapter
    {
        private Context mContext;
        String mHeroid;

        private static final String TAG = "HeroDrawerAdapter";

        public HeroDrawerAdapter(Context c, String heroId)
        {
            mContext = c;
            mHeroid = heroId;
        }

        @Override
        public int getCount()
        {
            // Four rows, including the header at position 0.
            return mEntries.length;
        }

        @Override
        public String getItem(int position)
        {
            return mEntries[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        // The header and the text rows are recycled apart
        public int getItemViewType(int position)
        {
            return position == 0 ? 0 : 1;
        }

        @Override
        // We fill the header or the item for the drawer
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;

            // Position 0 is the hero header, inflated from hero_header. All other rows are plain
            // TextViews.
            if (position == 0)
            {
                if (convertView == null)
                {
                    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.hero_header, parent, false);
                }

                Utils.fillHeroHeader(convertView, mHeroid, mContext);
                view = convertView;
            }
            else
            {
                TextView textView;
                if (convertView == null)
                {
                    // if it's not recycled, create a new one
                    textView = new TextView(mContext);
                }
                else
                    textView = (TextView)convertView;

                textView.setText(getItem(position));
                // Each call sets the text appearance again, because a recycled view arrives with
                // whatever style it already had.
                textView.setTextAppearance(mContext, R.style.TextAppearance_AppCompat_Large);
                view = textView;
            }

            return view;
        }
    }
}
