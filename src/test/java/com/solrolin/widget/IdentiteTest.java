/*
 * Checks MySqlDatabase's identity row, read by field name: it starts at a placeholder forename,
 * then reflects addContact and then updateField.
 */
package com.solrolin.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The identity table of MySqlDatabase, beside the database that MainPrincipal opens. */
@RunWith(RobolectricTestRunner.class)
public class IdentiteTest {

    @Test
    public void addContactStoresAnIdentityWhoseForenameIsReadAndUpdatedAfterTheAppsLaunch() {
        Robolectric.setupActivity(MainPrincipal.class);
        MySqlDatabase database = new MySqlDatabase(RuntimeEnvironment.getApplication());
        // Before any addContact, the forename field reads the placeholder text rather than null.
        assertEquals("Pas de prénom", database.getValueOfField("forename"));
        database.addContact(new Identite("Dupont", "Marie"));
        assertEquals("Marie", database.getValueOfField("forename"));
        // updateField changes the row that addContact wrote, so the next read gives the new value.
        database.updateField("forename", "Louise");
        assertEquals("Louise", database.getValueOfField("forename"));
    }
}
