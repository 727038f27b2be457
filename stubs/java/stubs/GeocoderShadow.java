/*
 * Device stand-in: the phone's geocoder, whose answers come from an online service that cannot be
 * had here. It reverse-geocodes a position to the known place below that lies within 20 km of it,
 * or to no address at all. Every Robolectric run takes it, through robolectric.properties.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {

    /** latitude, longitude, street, postal code, city, country */
    private static final Object[][] PLACES = {
        {48.8566, 2.3522, "Place de l'Hôtel de Ville", "75004", "Paris", "France"},
        {45.7578, 4.8320, "Place Bellecour", "69002", "Lyon", "France"},
        {50.8467, 4.3525, "Grand-Place", "1000", "Bruxelles", "Belgique"},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            float[] metres = new float[1];
            Location.distanceBetween(latitude, longitude, (Double) place[0], (Double) place[1], metres);
            if (metres[0] < 20000 && found.size() < maxResults) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude((Double) place[0]);
                address.setLongitude((Double) place[1]);
                address.setAddressLine(0, (String) place[2]);
                address.setAddressLine(1, place[3] + " " + place[4]);
                address.setAddressLine(2, (String) place[5]);
                address.setPostalCode((String) place[3]);
                address.setLocality((String) place[4]);
                address.setCountryName((String) place[5]);
                found.add(address);
            }
        }
        return found;
    }
}
