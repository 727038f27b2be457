package com.solrolin.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: opens the app as the phone's launcher would, with the data API
 * stand-in running, and prints what the screen then shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        TestApi.use();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainPrincipal.class.getName());
        MainPrincipal main = Robolectric.buildActivity(MainPrincipal.class, launcher).setup().get();

        System.out.println("== " + main.getTitle() + " ==");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println(shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
            System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]  ["
                    + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        } else {
            System.out.println("opens " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        }
    }
}
