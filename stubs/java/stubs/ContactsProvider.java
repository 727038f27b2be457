/*
 * Device stand-in: the phone's contacts provider (authority com.android.contacts), which
 * Robolectric does not have. It holds a few contacts in an in-memory SQLite database and answers
 * the queries the settings screens make: a picked contact (contacts/{id}), its phone rows
 * (data/phones), the phone lookup by number (phone_lookup/{number}), its data rows (data), and
 * its photo (contacts/{id}/photo, the PNG images/contact.png). Tests and the start register it
 * with Robolectric.setupContentProvider.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT c._id AS _id, c.display_name AS display_name,"
                + " d.data1 AS number FROM contacts c JOIN data d ON d.contact_id = c._id WHERE d.mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "'");
        add(1, "Marie Dupont", "0612345678", true);
        add(2, "Paul Martin", "0698765432", false);
        add(3, "Louise Bernard", null, false);
        return true;
    }

    private void add(long id, String name, String number, boolean photo) {
        ContentValues contact = new ContentValues();
        contact.put("_id", id);
        contact.put("display_name", name);
        contact.put("has_phone_number", number == null ? 0 : 1);
        db.insert("contacts", null, contact);
        if (number != null) {
            addData(id, Phone.CONTENT_ITEM_TYPE, number);
        }
        if (photo) {
            addData(id, Photo.CONTENT_ITEM_TYPE, null);
        }
    }

    private void addData(long contactId, String mimetype, String data1) {
        ContentValues row = new ContentValues();
        row.put("contact_id", contactId);
        row.put("mimetype", mimetype);
        row.put("data1", data1);
        db.insert("data", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        switch (path.get(0)) {
            case "contacts":
                // Only the id in the path filters rows; the caller's selection and arguments are
                // ignored, unlike the platform provider, which applies them too.
                return db.query("contacts", projection, "_id = ?", new String[] {path.get(1)}, null, null, sortOrder);
            case "phone_lookup":
                // Only a number written exactly as stored matches, whereas the platform lookup
                // compares numbers loosely, so other formats of one number also match.
                return db.query("phone_lookup", projection, "number = ?", new String[] {path.get(1)}, null, null, sortOrder);
            case "data":
                if (path.size() > 1 && path.get(1).equals("phones")) {
                    String where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
                    selection = selection == null ? where : where + " AND (" + selection + ")";
                }
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !path.get(0).equals("contacts") || !path.get(2).equals("photo")) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor photo = db.query("data", null, "contact_id = ? AND mimetype = ?",
                new String[] {path.get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null);
        boolean found = photo.moveToFirst();
        photo.close();
        if (!found) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("contact", ".png");
            file.deleteOnExit();
            // Every contact with a photo row gets this same image, not one stored for that
            // contact.
            Files.write(file.toPath(), DataApiServer.read("/images/contact.png"));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null, where the platform provider gives the URI's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
