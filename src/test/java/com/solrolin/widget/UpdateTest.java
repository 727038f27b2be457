package com.solrolin.widget;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 13 and 14: the local tutorial database filled from the data API. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void api() throws Exception {
        TestApi.use();
    }

    @Test
    public void freshInstallAnsweredYesStoresTheApiDataThenOpensTheHome() throws Exception {
        MainPrincipal main = Robolectric.setupActivity(MainPrincipal.class);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.needmaj), shadowOf(question).getTitle());

        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent home = TestApi.nextStarted(main);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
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
}
