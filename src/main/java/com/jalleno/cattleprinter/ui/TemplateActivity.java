/*
 * Shows six template previews in a swipeable pager with titled tabs, and holds a printer network
 * connection only while the screen is started. Each page is a fresh GuideFragment built from the
 * arguments of one of six keyed instances. Tab titles come from the templates string array, by
 * position. onStart opens the connection and onStop releases it, so the connection follows the
 * visible lifecycle.
 */
package com.jalleno.cattleprinter.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.print.ui.GuideFragment;
import app.util.NetworkConnectManager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jalleno.cattleprinter.R;

import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

public class TemplateActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * Created in onStart and released in onStop, so onStop relies on onStart having set it; each
     * start creates a new instance.
     */
    public NetworkConnectManager printerConnection;

    // ViewPager 适配器
    public static final class TemplateAdapter extends FragmentStateAdapter {
        /**
         * Keyed instances used only as argument sources; the pager never attaches them.
         */
        public final List<Fragment> templates;

        public TemplateAdapter(FragmentActivity fragmentActivity, List<Fragment> templates) {
            super(fragmentActivity);
            this.templates = templates;
        }

        @Override
        public Fragment createFragment(int position) {
            // Builds a new instance from the stored one's arguments each time: the pager destroys a
            // page's fragment when it leaves, and a used fragment cannot be added again.
            Fragment fragment = new GuideFragment();
            fragment.setArguments(new Bundle(templates.get(position).getArguments()));
            return fragment;
        }

        @Override
        public final int getItemCount() {
            return templates.size();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        viewPager = findViewById(R.id.view_pager);
        // The pager's view state is not saved, so a recreated activity shows the first page again.
        viewPager.setSaveEnabled(false);
        tabLayout = findViewById(R.id.tab_layout);
        // Indexed by tab position below, so the array needs at least six entries, one per
        // template, in the same order as the list.
        final String[] titles = getResources().getStringArray(R.array.templates);
        final List<Fragment> templates = Arrays.asList(
                GuideFragment.newInstance("schedule"),
                GuideFragment.newInstance("study"),
                GuideFragment.newInstance("practise_calligraphy"),
                GuideFragment.newInstance("create"),
                GuideFragment.newInstance("checklist_clock_in"),
                GuideFragment.newInstance("finance")
        );
        TemplateAdapter adapter = new TemplateAdapter(this, templates);
        viewPager.setAdapter(adapter);
        // attach the mediator to the tab layout and the pager; setAdapter above must run first
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position])).attach();
    }

    @Override
    public final void onStop() {
        Log.d("TemplateActivity", "onStop()");
        super.onStop();
        printerConnection.release();
    }

    @Override
    public final void onStart() {
        Log.d("TemplateActivity", "onStart()");
        super.onStart();
        // The Wi-Fi check is taken once per start, and the result goes to the manager's
        // constructor.
        printerConnection = NetworkConnectManager.isWifiConnected(this) ? new NetworkConnectManager(this, true) :
                new NetworkConnectManager(this, false);
        // Requested with no listener, so nothing here reacts when the network becomes available.
        printerConnection.requestNetwork(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, not only home, so no item reaches default handling.
        return true;
    }
}
