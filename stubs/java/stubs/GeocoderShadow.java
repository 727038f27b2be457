/*
 * Device stand-in: the phone's geocoder, whose answers come from an online service that cannot be
 * had here. It reverse-geocodes a position to the nearest place of stubs/data/addresses.tsv (the
 * préfecture of each department of metropolitan France, a few sous-préfectures by the borders, and
 * the main towns just across them), or to no address beyond 100 km of every place. Every
 * Robolectric run takes it, through robolectric.properties.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {

    private static final float REACH_METRES = 100000;

    /** latitude, longitude, street, postcode, town, country, country code: the lines of addresses.tsv. */
    private static List<String[]> places;

    private static synchronized List<String[]> places() throws IOException {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    GeocoderShadow.class.getResourceAsStream("/addresses.tsv"), StandardCharsets.UTF_8))) {
                in.readLine();
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    places.add(line.split("\t"));
                }
            }
        }
        return places;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String[] nearest = null;
        float nearestMetres = REACH_METRES;
        for (String[] place : places()) {
            float[] metres = new float[1];
            Location.distanceBetween(latitude, longitude, Double.parseDouble(place[0]), Double.parseDouble(place[1]), metres);
            if (metres[0] < nearestMetres) {
                nearest = place;
                nearestMetres = metres[0];
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(Double.parseDouble(nearest[0]));
            address.setLongitude(Double.parseDouble(nearest[1]));
            address.setAddressLine(0, nearest[2]);
            address.setAddressLine(1, nearest[3] + " " + nearest[4]);
            address.setAddressLine(2, nearest[5]);
            address.setPostalCode(nearest[3]);
            address.setLocality(nearest[4]);
            address.setCountryName(nearest[5]);
            address.setCountryCode(nearest[6]);
            found.add(address);
        }
        return found;
    }
}
