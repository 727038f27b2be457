/*
 * Immutable holder for one nearby place shown in a list: a type icon, phone and route icons, and
 * its name, phone number, coordinates, type and distance as strings, all fixed when it is
 * constructed.
 */
package com.solrolin.widget;

import android.graphics.drawable.Drawable;

public class TutoNode {

private Drawable tel = null;
private Drawable iti = null;
private Drawable typeImg = null;
private String text = null;
private String number = null;
private String longitude = null;
private String latitude = null;
private String type = null;
private String distance = null;

/**
 * typeImg comes first in the parameters; img is then stored as the phone icon and ini as the route
 * icon.
 */
public TutoNode(Drawable typeImg,Drawable img,Drawable ini, String t,String num,String lon,String lat,String type,String dist) {
tel = img;
iti = ini;
text = t;
number = num;
longitude = lon;
latitude = lat;
this.type = type;
this.typeImg = typeImg;
this.distance = dist;
}
public Drawable getImageTel() {
return tel;
}

public Drawable getImageIti() {
	return iti;
}
public Drawable getImageType() {
	return typeImg;
}

public String getText() {
return text;
}

public String getNumber() {
return number;
}

public String getLongitude() {
	return longitude;
}
public String getLatitude() {
	return latitude;
}
public String getType() {
	return type;
}

public String getDistance() {
	return distance;
}

}
