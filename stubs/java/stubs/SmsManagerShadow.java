/*
 * Device stand-in: the phone's SMS service, which Robolectric's SmsManager cannot reach on this
 * SDK. It splits a text into SMS parts (160 characters, or 153 each when more than one is needed);
 * Robolectric's ShadowSmsManager records what is sent. Every Robolectric run takes it, through
 * robolectric.properties.
 */
package stubs;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class SmsManagerShadow extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        int size = text.length() <= 160 ? 160 : 153;
        ArrayList<String> parts = new ArrayList<>();
        for (int start = 0; start < text.length(); start += size) {
            parts.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return parts;
    }
}
