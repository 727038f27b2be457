/*
 * Robolectric tests of navigation: MainPrincipal handing over to HomeActivity when offline,
 * HomeActivity's two pages and its menu, and HomeActivityOld's list and its menu. Each tap queues
 * a start request on the activity's shadow. next pops it, and open checks the target class before
 * really building that screen with the same intent. So every menu entry is proven by launching the
 * screen it asked for, not only by its intent.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screens, their menu and About. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Pops the oldest queued start request, so calls must follow the order of the taps that queued
     * them.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails first if the intent targets another class. Then it creates, starts and resumes the
     * screen with that exact intent, so any extras reach it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void offlineMainPrincipalOpensHomeActivityAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, MainPrincipal is expected to start HomeActivity and finish
        // straight away.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainPrincipal main = Robolectric.setupActivity(MainPrincipal.class);
        assertEquals(HomeActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeActivityShowsLocateAndTutosTabAndItsMenuOpensSettingsAndAbout() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        MyPageAdapter pages = (MyPageAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(2, pages.getCount());
        assertTrue(pages.getItem(0) instanceof Locate);
        assertTrue(pages.getItem(1) instanceof TutosTab);
        // Both pages' views are found at once because the pager keeps the neighbour of the current
        // page laid out, so Locate's button and TutosTab's list both exist.
        assertNotNull(home.findViewById(R.id.button));
        assertNotNull(home.findViewById(R.id.ListCategory));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        PrefsActivity settings = open(PrefsActivity.class, next(home));
        PrefsFragment profile = (PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(profile.findPreference("pref_nameKey"));

        shadowOf(home).clickMenuItem(R.id.action_apropos);
        ViewGroup about = (ViewGroup) open(About.class, next(home)).findViewById(android.R.id.content);
        // The expected text is the app name, one space and the versionName, as About builds it.
        assertEquals("Solrolin 1.0", ((TextView) about.getChildAt(0)).getText().toString());
    }

    @Test
    public void homeActivityOldOpensTheTutorialsAndItsMenuOpensTheOldSettingsAndAbout() {
        HomeActivityOld home = Robolectric.setupActivity(HomeActivityOld.class);
        ListView entries = (ListView) home.findViewById(R.id.tuto_list);
        assertEquals(2, entries.getCount());
        // Position 1 is the tutorials entry. Position 0 starts the place search, which MedikitTest
        // uses.
        entries.performItemClick(null, 1, 1);
        TutosTabOld tutorials = open(TutosTabOld.class, next(home));
        assertNotNull(tutorials.findViewById(R.id.ListCategory));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        PreferenceActivityOldVersions settings = open(PreferenceActivityOldVersions.class, next(home));
        assertNotNull(settings.findPreference("pref_nameKey"));
        shadowOf(home).clickMenuItem(R.id.action_apropos);
        open(About.class, next(home));
    }
}
