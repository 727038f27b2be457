/*
 * Exercises how the local tutorial database gets filled and kept current. It covers the update
 * question that MainPrincipal shows at launch, the AlarmReceiver check that posts an update
 * notification, QuizzOld's download and delete buttons, and the API version read. Each test first
 * points the app at the local data API server. Work that runs off the main thread is awaited by
 * polling: short sleeps plus main-looper idling, through TestApi.nextStarted, ended() and a loop
 * in the QuizzOld test, each giving up after ten seconds.
 */
package com.solrolin.widget;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.DataApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The local tutorial database filled from the data API. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void api() throws Exception {
        // Only the addresses are set here and nothing is downloaded, so a test that needs stored
        // data must trigger the download itself.
        TestApi.use();
    }

    @Test
    public void freshInstallAnsweredYesStoresTheApiDataThenOpensTheHome() throws Exception {
        // With no version stored, the launch shows a question whose title is the needmaj string.
        MainPrincipal main = Robolectric.setupActivity(MainPrincipal.class);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.needmaj), shadowOf(question).getTitle());

        // The yes button starts the download, and the home is started only after it ends, so the
        // home intent is awaited by polling rather than read at once.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent home = TestApi.nextStarted(main);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The download stores three categories, four tutorials and two pages for tutorial 1. The
        // second page has no image, so get_img() stays null. The local version becomes 1.2, the
        // same value that makes the first alarm check below post nothing.
        Cursor categories = new CategoryDAO(app).getAllcategories();
        assertEquals(3, categories.getCount());
        categories.moveToPosition(2);
        assertEquals("Brûlures", categories.getString(CategoryDAO.NUM_COL_NAME));
        assertNotNull(categories.getBlob(CategoryDAO.NUM_COL_IMG));
        assertEquals(4, new TutoDAO(app).get_tutosCursor().getCount());
        List<Page> pages = new PageDAO(app).getPagesFromTuto(1);
        assertEquals(2, pages.size());
        assertNotNull(pages.get(0).get_img());
        assertNull(pages.get(1).get_img());
        assertEquals(1.2, new VersionDAO(app).getLocalVersion(), 0);
    }

    @Test
    public void answeredNoOpensTheHomeAndStoresNothing() throws Exception {
        MainPrincipal main = Robolectric.setupActivity(MainPrincipal.class);
        // Answering no still opens the home, but it leaves the category table empty and the
        // version at 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(HomeActivity.class.getName(), TestApi.nextStarted(main).getComponent().getClassName());
        assertEquals(0, new CategoryDAO(app).getAllcategories().getCount());
        assertEquals(0, new VersionDAO(app).getLocalVersion(), 0);
    }

    @Test
    public void aStoredVersionOpensTheHomeUnlessMajAsksForTheUpdate() throws Exception {
        // With a version stored the question is skipped and the home is started during setup, so
        // it can be read at once. An intent with maj set to 1, as the notification's intent
        // carries, brings the question back anyway.
        new VersionDAO(app).updateVersion(1.2);
        MainPrincipal main = Robolectric.setupActivity(MainPrincipal.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Intent notified = new Intent(app, MainPrincipal.class).putExtra("maj", 1);
        Robolectric.buildActivity(MainPrincipal.class, notified).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The alarm's broadcast reaches AlarmReceiver; the main thread is then free at once. */
    private CountDownLatch alarm() {
        final CountDownLatch done = new CountDownLatch(1);
        // An ordered broadcast's final receiver runs only after AlarmReceiver has finished the
        // broadcast, so the latch reaching zero marks the end of its work, even when that work
        // ends after onReceive returns.
        app.sendOrderedBroadcast(new Intent(app, AlarmReceiver.class), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.countDown();
            }
        }, null, 0, null, null);
        // A single idle delivers the broadcast to AlarmReceiver and returns, and the latch may
        // still be counting while AlarmReceiver's work continues elsewhere.
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /** Waits (10 s at most) until AlarmReceiver has ended the broadcast. */
    private static void ended(CountDownLatch alarm) throws InterruptedException {
        // Each round sleeps and then idles the main looper so that the final receiver can run; the
        // assert fails the test if ten seconds pass first.
        for (int i = 0; i < 200 && alarm.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, alarm.getCount());
    }

    @Test
    public void alarmPostsTheUpdateNotificationOnlyForANewerApiVersion() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        VersionDAO version = new VersionDAO(app);
        // With 1.2 stored the API version is not newer, so nothing is posted. With 1.0 stored, a
        // notification appears whose content intent opens MainPrincipal with maj set to 1.
        version.updateVersion(1.2);
        ended(alarm());
        assertEquals(0, shadowOf(notifications).size());

        version.updateVersion(1.0);
        ended(alarm());
        Intent opened = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainPrincipal.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("maj", 0));
    }

    @Test
    public void alarmWaitsForASlowApiOffTheMainThread() throws Exception {
        // The slow server takes the version request and holds it.
        CountDownLatch answer = TestApi.slow(); // no answer: the API version is then -1
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        CountDownLatch alarm = alarm();
        // Right after the broadcast the answer is still held back and nothing has been posted,
        // which shows the wait for the API did not block the main thread.
        assertEquals(1, answer.getCount());
        assertEquals(0, shadowOf(notifications).size());
        answer.countDown();
        ended(alarm);
        // with no version stored, an unreachable API still asks for the first download
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void quizzOldDownloadsAllDataThenItsDeleteButtonEmptiesCategoriesAndTutorials() throws Exception {
        // The update button's download runs in the background. The loop waits up to ten seconds
        // for tutorial 4 to have pages and then goes on even if none appear.
        QuizzOld quizz = Robolectric.setupActivity(QuizzOld.class);
        quizz.findViewById(R.id.updateUpdateFromApi).performClick();
        for (int i = 0; i < 200 && new PageDAO(app).getPagesFromTuto(4).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(3, new CategoryDAO(app).getAllcategories().getCount());

        // The delete button empties the category and tutorial tables at once, so they are checked
        // with no wait.
        quizz.findViewById(R.id.updateDelLocalDbBtn).performClick();
        assertEquals(0, new CategoryDAO(app).getAllcategories().getCount());
        assertEquals(0, new TutoDAO(app).get_tutosCursor().getCount());
    }

    @Test
    public void apiVersionIsMinusOneWhenTheApiIsDown() throws Exception {
        DataApiServer down = DataApiServer.start(0);
        down.stop();
        TestApi.point(down.url());
        // A URL with nothing listening makes getApiVersion return -1 rather than throw.
        assertEquals(-1, Manager.DownloadManager.getApiVersion(app), 0);
    }
}
