/*
 * Holds heading text, content text and an ImageView for one list row.
 */
package com.solrolin.widget;

import android.widget.ImageView;

public class ListItem {
	public String heading;
	public String content;
	public ImageView imageView;
}
