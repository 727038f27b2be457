/*
 * Checks the browsing path from categories to tutorials to pages, using data that the three
 * Manager.DownloadManager downloads store from the local data API server. Before each test,
 * TestApi.use() points the app's address preferences at that server and the downloads fill the
 * database, so every test starts on stored rows. The first test walks the whole path: it clicks a
 * row, then builds the next activity from the intent the previous one started. The second test
 * runs the downloads again with the media addresses on a server that no longer listens, and checks
 * that names and page text still show while images are absent.
 */
package com.solrolin.widget;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DataApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Categories, tutorials and pages, on the data that an update stores. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void update() throws Exception {
        // Writes the api_url and both media address preferences before anything is downloaded; the
        // server behind them starts once for the run and is then reused by later tests.
        TestApi.use();
        download();
    }

    /**
     * The tests read stored rows right after this returns, with no waiting, so each download is
     * relied on to have finished its work when its call returns.
     */
    private void download() {
        Manager.DownloadManager.downloadCategories(app);
        Manager.DownloadManager.downloadTutos(app);
        Manager.DownloadManager.downloadPages(app);
    }

    private static String text(View view, int id) {
        // Throws if the id is missing or is not a TextView, so it is only used on views known to
        // hold that widget.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The colour at the middle of the image shown, which tells the placeholder PNGs apart. */
    private static int colour(View view, int id) {
        // Throws if no drawable is set or it is not a BitmapDrawable, and needs a bitmap at least
        // 25 pixels wide and high; the single pixel read is enough because each image is a flat
        // colour.
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getPixel(24, 24);
    }

    private static int resource(View view, int id) {
        // Used for images set from a resource id rather than stored bytes, where Robolectric
        // records the id that the drawable came from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // Passing no convertView makes the adapter inflate and bind a fresh row on every call, so
        // repeated calls never share a view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void categoriesOpenTheirTutorialsWhichOpenTheirPages() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView categories = (ListView) home.findViewById(R.id.ListCategory);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Malaises", text(row(categories, 0), R.id.listSolrolinName));
        // The first category shows the ic_launcher resource, while the third shows its stored
        // image bytes; this covers both ways a row gets its image.
        assertEquals(R.drawable.ic_launcher, resource(row(categories, 0), R.id.solrolinImg));
        assertEquals("Urgences vitales", text(row(categories, 1), R.id.listSolrolinName));
        assertEquals("Brûlures", text(row(categories, 2), R.id.listSolrolinName));
        assertEquals(0xFFFB8C00, colour(row(categories, 2), R.id.solrolinImg)); // the stored blob

        // Robolectric records the intent that the click starts without launching anything, so the
        // test builds TutosActivity from that intent itself.
        categories.performItemClick(null, 1, categories.getAdapter().getItemId(1));
        Intent category = shadowOf(home).getNextStartedActivity();
        TutosActivity tutos = Robolectric.buildActivity(TutosActivity.class, category).setup().get();
        ListView list = (ListView) tutos.findViewById(R.id.tutosListView);
        // The clicked category holds two tutorials, and each row's image colour shows which stored
        // image that row got.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Massage cardiaque", text(row(list, 0), R.id.listSolrolinName));
        assertEquals(0xFFE53935, colour(row(list, 0), R.id.solrolinImg));
        assertEquals("Position latérale de sécurité", text(row(list, 1), R.id.listSolrolinName));
        assertEquals(0xFF8E24AA, colour(row(list, 1), R.id.solrolinImg));

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent tuto = shadowOf(tutos).getNextStartedActivity();
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class, tuto).setup().get();
        assertEquals("Position latérale de sécurité", text(pages.getWindow().getDecorView(), R.id.TitleTextView));
        // The pager holds one fragment per page of the clicked tutorial, and each fragment's view
        // carries that page's text and image.
        MyPageAdapter adapter = (MyPageAdapter) ((ViewPager) pages.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getItem(0).getView();
        assertEquals("Vérifiez que la victime est inconsciente et qu'elle respire.", text(first, R.id.my_fragment_textView));
        assertEquals(0xFF3F51B5, colour(first, R.id.my_fragment_imageView));
        View second = adapter.getItem(1).getView();
        assertEquals("Basculez la victime sur le côté, la tête en arrière et la bouche vers le sol, puis appelez le 15.",
                text(second, R.id.my_fragment_textView));
        assertEquals(0xFF757575, colour(second, R.id.my_fragment_imageView));
    }

    @Test
    public void imagesWhoseDownloadFailedAreLeftOutAndTheTutorialsStillOpen() throws Exception {
        // Starting and stopping a server leaves a URL on a port with nothing listening. Only the
        // media addresses move there; api_url still points at the working server that update()
        // set.
        DataApiServer down = DataApiServer.start(0);
        down.stop();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("media_url", down.url())
                .putString("pages_media_url", down.url()).commit();
        download();

        ListView categories = (ListView) Robolectric.setupActivity(HomeActivity.class).findViewById(R.id.ListCategory);
        assertEquals("Brûlures", text(row(categories, 2), R.id.listSolrolinName));
        // After the failed image download the third category shows no image at all, and no
        // placeholder takes its place.
        assertNull(((ImageView) row(categories, 2).findViewById(R.id.solrolinImg)).getDrawable());
        // Here both activities are opened from explicit extras; id 1 in each reaches the same
        // tutorial list row and pages that the first test reached by clicks.
        TutosActivity tutos = Robolectric.buildActivity(TutosActivity.class,
                new Intent(app, TutosActivity.class).putExtra("EXTRA_CATEGORY_ID", 1L)).setup().get();
        ListView list = (ListView) tutos.findViewById(R.id.tutosListView);
        assertEquals("Position latérale de sécurité", text(row(list, 1), R.id.listSolrolinName));
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class,
                new Intent(app, PagesActivity.class).putExtra(TutosActivity.EXTRA_TUTO_ID, 1L)).setup().get();
        View first = ((MyPageAdapter) ((ViewPager) pages.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView();
        assertEquals("Vérifiez que la victime est inconsciente et qu'elle respire.", text(first, R.id.my_fragment_textView));
    }
}
