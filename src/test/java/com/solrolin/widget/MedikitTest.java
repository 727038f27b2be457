/*
 * Robolectric tests of the place search on both home screens. A tap starts listening for a network
 * fix, the fix is handled with help from a worker thread and the data API, and the places come
 * back in UrgenceActivity or UrgenceActivityOld. Each test drives this by hand: clickLocate or
 * clickOldFirstEntry starts a search, fix delivers a location and drains the loopers, and the
 * queued intent is then built into the results screen. Failures are checked through the latest
 * toast: the network provider off, no network, a fix outside France or with no address, and an API
 * that cannot be reached.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.DataApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Nearby medikits and pharmacies, and the actions on a listed place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class MedikitTest {

    /**
     * Shared by every test: the shadow of this location manager receives both the provider
     * switches and the simulated fixes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void host() throws Exception {
        // Each test starts from TestApi.use() and an enabled network provider, since a search with
        // that provider off only shows needinternet.
        TestApi.use();
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The network fix, near Notre-Dame in Paris, handled once the screen has taken its worker's answer. */
    private void fix() {
        fix(48.8530, 2.3499);
    }

    /**
     * The order matters: the fix first reaches the listener on the main thread, then each worker
     * runs what it was posted, and the main looper is drained again to handle the worker's answer
     * on the screen. The null check lets this serve whichever of the two screens made the search.
     */
    private void fix(double latitude, double longitude) {
        arrives(latitude, longitude);
        for (HandlerThread worker : new HandlerThread[] {Locate.worker, HomeActivityOld.worker}) {
            if (worker != null) {
                shadowOf(worker.getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fix reaches the phone, and the main thread takes what it has to do at once. */
    private void arrives(double latitude, double longitude) {
        // The provider must be NETWORK_PROVIDER, the one the tests enable. A current time keeps
        // the fix from looking stale.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Unlike fix, leaves the workers alone, so a test can look at the screen while the
        // worker's request is still pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a search from HomeActivity and returns it, since Locate queues its results intent on
     * this activity's shadow.
     */
    private static HomeActivity clickLocate() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.button).performClick();
        return home;
    }

    /**
     * Entry 0 of HomeActivityOld's list starts the search. The list is returned so a test can tap
     * it again.
     */
    private static ListView clickOldFirstEntry() {
        ListView entries = (ListView) Robolectric.setupActivity(HomeActivityOld.class).findViewById(R.id.tuto_list);
        entries.performItemClick(null, 0, 0);
        return entries;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Gives the resource id the drawable was created from, so icons compare directly with
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Expected places for the central Paris fix: four rows, nearest first. The distance text is
     * rounded, metres as a whole number and kilometres with two decimals and the decimal comma
     * that the fr-rFR qualifiers bring. A pharmacy row carries the phone and map buttons, and a
     * medikit has its own type icon.
     */
    private static void assertListsTheParisPlaces(ListView list) {
        assertEquals(4, list.getAdapter().getCount());
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("Pharmacie de l'Hôtel de Ville", text(nearest, R.id.tuto_txt));
        assertEquals("Environ 434 m", text(nearest, R.id.distance));
        assertEquals(R.drawable.pharmacy, icon(nearest, R.id.type));
        assertEquals(R.drawable.phone, icon(nearest, R.id.tuto_img));
        assertEquals(R.drawable.map, icon(nearest, R.id.itineraire));
        View medikit = list.getAdapter().getView(2, null, list);
        assertEquals("Médikit Gare de Lyon", text(medikit, R.id.tuto_txt));
        assertEquals("Environ 1,98 km", text(medikit, R.id.distance));
        assertEquals(R.drawable.medikit_button, icon(medikit, R.id.type));
        assertEquals("Médikit Bellecour", text(list.getAdapter().getView(3, null, list), R.id.tuto_txt));
    }

    @Test
    public void locateWithANetworkFixInFranceListsTheNearestPlacesInUrgenceActivity() {
        HomeActivity home = clickLocate();
        fix();

        // Locate queues UrgenceActivity on the home activity's own shadow, so the intent is read
        // there.
        Intent results = shadowOf(home).getNextStartedActivity();
        assertEquals(UrgenceActivity.class.getName(), results.getComponent().getClassName());
        UrgenceActivity urgence = Robolectric.buildActivity(UrgenceActivity.class, results).setup().get();
        assertListsTheParisPlaces((ListView) urgence.findViewById(R.id.tuto_list));
    }

    @Test
    public void homeActivityOldFirstEntryListsTheNearestPlacesInUrgenceActivityOld() {
        clickOldFirstEntry();
        fix();

        // The old search's results intent is read from the application's queue, not an activity's.
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(UrgenceActivityOld.class.getName(), results.getComponent().getClassName());
        UrgenceActivityOld urgence = Robolectric.buildActivity(UrgenceActivityOld.class, results).setup().get();
        assertListsTheParisPlaces((ListView) urgence.findViewById(R.id.tuto_list));
    }

    /**
     * A fix in Turin gives nocountry and leaves the progress dialog closed, and the same entry can
     * then start a second search. From Marseille, the postCode extra is 13006. The Bellecour
     * medikit comes before Gare de Lyon, reversing the Paris order, so the rows follow distance
     * from the fix.
     */
    @Test
    public void homeActivityOldShowsNocountryInTurinAndListsTheNearestPlacesInMarseille() {
        ListView entries = clickOldFirstEntry();
        fix(45.0703, 7.6869);
        assertEquals(app.getString(R.string.nocountry), ShadowToast.getTextOfLatestToast());
        assertFalse(HomeActivityOld.dialog.isShowing());

        entries.performItemClick(null, 0, 0);
        fix(43.2965, 5.3698);
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals("13006", results.getStringExtra("postCode"));
        ListView list = (ListView) Robolectric.buildActivity(UrgenceActivityOld.class, results).setup().get()
                .findViewById(R.id.tuto_list);
        assertEquals("Médikit Bellecour", text(list.getAdapter().getView(0, null, list), R.id.tuto_txt));
        assertEquals("Médikit Gare de Lyon", text(list.getAdapter().getView(1, null, list), R.id.tuto_txt));
    }

    /**
     * Both conditions are checked at the tap itself, before any fix. The provider off and no
     * active network each give needinternet. reset makes sure the second assert sees a new toast,
     * not the first one still latest.
     */
    @Test
    public void locateNeedsInternetAndTheNetworkProvider() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        clickLocate();
        assertEquals(app.getString(R.string.needinternet), ShadowToast.getTextOfLatestToast());

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        clickLocate();
        assertEquals(app.getString(R.string.needinternet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Brussels is outside France, so nocountry. A server started and stopped at once leaves a URL
     * nothing answers at: the search then shows noapi and starts no results screen.
     */
    @Test
    public void locateShowsNocountryOutsideFranceAndNoapiWhenTheApiIsDown() throws Exception {
        HomeActivity home = clickLocate();
        fix(50.8467, 4.3525);
        assertEquals(app.getString(R.string.nocountry), ShadowToast.getTextOfLatestToast());

        DataApiServer down = DataApiServer.start(0);
        down.stop();
        TestApi.point(down.url());
        home.findViewById(R.id.button).performClick();
        fix();
        assertEquals(app.getString(R.string.noapi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void bothSearchesSayNocountryForAFixWithNoAddressAndHomeActivityOldSaysNoapiWhenTheApiIsDown() throws Exception {
        // A fix with no address at all is treated like a foreign country by both screens, and the
        // dialog is closed afterwards.
        clickLocate();
        fix(45.0, -30.0); // out at sea
        assertEquals(app.getString(R.string.nocountry), ShadowToast.getTextOfLatestToast());
        assertFalse(Locate.dialog.isShowing());

        ShadowToast.reset();
        clickOldFirstEntry();
        fix(45.0, -30.0);
        assertEquals(app.getString(R.string.nocountry), ShadowToast.getTextOfLatestToast());

        // Same dead-server setup as in the Locate test, now for HomeActivityOld. Its dialog must
        // also be closed after noapi.
        DataApiServer down = DataApiServer.start(0);
        down.stop();
        TestApi.point(down.url());
        clickOldFirstEntry();
        fix();
        assertEquals(app.getString(R.string.noapi), ShadowToast.getTextOfLatestToast());
        assertFalse(HomeActivityOld.dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Runs the same steps on both screens. Until answer is counted down the API gives no reply,
     * yet after arrives the dialog is showing, so the wait happens off the main thread. Once the
     * latch is released and the loopers are drained, noapi is expected and the dialog is closed.
     */
    @Test
    public void bothSearchesWaitForASlowApiOffTheMainThread() throws Exception {
        for (int screen = 0; screen < 2; screen++) {
            CountDownLatch answer = TestApi.slow();
            ProgressDialog dialog;
            if (screen == 0) {
                clickLocate();
                dialog = Locate.dialog;
            } else {
                clickOldFirstEntry();
                dialog = HomeActivityOld.dialog;
            }

            arrives(48.8530, 2.3499);
            assertTrue(dialog.isShowing());
            answer.countDown();
            fix();
            assertEquals(app.getString(R.string.noapi), ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * A second tap before the fix must not lead to a second results screen: exactly one intent is
     * queued per search. A later fix starts nothing, so the search stops listening once it has
     * answered.
     */
    @Test
    public void bothSearchesTappedTwiceBeforeAFixListThePlacesOnceAndThenStopListening() {
        HomeActivity home = clickLocate();
        home.findViewById(R.id.button).performClick();
        fix();
        assertEquals(UrgenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        ListView entries = clickOldFirstEntry();
        HomeActivityOld.dialog.cancel(); // the user goes back, then taps again
        entries.performItemClick(null, 0, 0);
        fix();
        assertEquals(UrgenceActivityOld.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        fix(); // a later fix opens nothing
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds the results screen straight from a jsonMedic extra. Row 0's ten-digit number gives an
     * ACTION_CALL tel: intent, while row 1's four-digit number gives nophone and starts nothing.
     * The map button opens a geo: URI at lat,long with the row's name as label and zoom 16. The
     * comma inside q is percent-encoded as %2C.
     */
    @Test
    public void aPlaceRowCallsATenDigitPhoneAndOpensTheMapElseSaysWhy() {
        Intent results = new Intent(app, UrgenceActivity.class).putExtra("jsonMedic", "{\"medikit\": ["
                + "{\"name\": \"Pharmacie\", \"phone\": \"0142722345\", \"long\": \"2.3522\", \"lat\": \"48.8566\", \"type\": \"pharmacy\", \"distance\": \"434.2\"},"
                + "{\"name\": \"Médikit\", \"phone\": \"3624\", \"long\": \"2.3735\", \"lat\": \"48.8443\", \"type\": \"medikit\", \"distance\": \"1979.4\"}]}");
        UrgenceActivity urgence = Robolectric.buildActivity(UrgenceActivity.class, results).setup().get();
        ListView list = (ListView) urgence.findViewById(R.id.tuto_list);
        View pharmacy = list.getAdapter().getView(0, null, list);

        pharmacy.findViewById(R.id.tuto_img).performClick();
        Intent call = shadowOf(urgence).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0142722345", call.getDataString());

        list.getAdapter().getView(1, null, list).findViewById(R.id.tuto_img).performClick();
        assertEquals(app.getString(R.string.nophone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(urgence).getNextStartedActivity());

        pharmacy.findViewById(R.id.itineraire).performClick();
        Intent map = shadowOf(urgence).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:48.8566,2.3522?q=48.8566%2C2.3522(Pharmacie)&z=16", map.getDataString());

        // checkActivities(true) makes a start fail when no installed activity can handle the
        // intent, so the same map tap then ends in the nogooglemaps toast.
        shadowOf(app).checkActivities(true);
        pharmacy.findViewById(R.id.itineraire).performClick();
        assertEquals(app.getString(R.string.nogooglemaps), ShadowToast.getTextOfLatestToast());
    }
}
