/*
 * Displays one tutorial page: HTML content in a scrollable text view plus an optional image.
 * newInstance stores the image bytes, content and image name as arguments, and onCreateView reads
 * them back. It builds a bitmap from the bytes or, failing that, from a drawable resource found by
 * name, converted through drawableToBitmap.
 */
package com.solrolin.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MyFragment extends Fragment {
	
	public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
	public static final String EXTRA_BITMAP = "EXTRA_BITMAP";
	public static final String EXTRA_IMG = "EXTRA_IMG";
	
	/**
	 * Passing the data through arguments rather than constructor parameters lets the framework
	 * recreate the fragment with the same values.
	 */
	public static final MyFragment newInstance(byte[] byteArray, String content, String img) {
		MyFragment f = new MyFragment();
		Bundle bdl = new Bundle(2);
		bdl.putByteArray(EXTRA_BITMAP, byteArray);
		bdl.putString(EXTRA_CONTENT, content);
		bdl.putString(EXTRA_IMG, img);
		f.setArguments(bdl);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		byte[] byteArray = getArguments().getByteArray(EXTRA_BITMAP);
		String content = getArguments().getString(EXTRA_CONTENT);
		String image = getArguments().getString(EXTRA_IMG);
		
        View v = inflater.inflate(R.layout.my_fragment, container, false);
        final TextView messageTextView = (TextView) v
				.findViewById(R.id.my_fragment_textView);
        messageTextView.setMovementMethod(new ScrollingMovementMethod());
        final ImageView imageView = (ImageView) v
				.findViewById(R.id.my_fragment_imageView);

        Bitmap bitmap = null;
        // Stored bytes take priority over the image name; if they fail to decode, bitmap stays
        // null and the name is not tried.
        if (byteArray != null) {
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		} else {
			Drawable drawable = null;
			if (image != null) {
				// A name such as "intro.png" becomes "intro"; getIdentifier returns 0 when no such
				// drawable exists, which leaves drawable null and the image view unchanged.
				String img = image.replace(".png", "");
				int id = getResources().getIdentifier(img,"drawable", getActivity().getPackageName());
				drawable = id == 0 ? null : getResources().getDrawable(id);
			} 
			bitmap = drawable == null ? null : drawableToBitmap(drawable);
		}
        
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}

		messageTextView.setText(Html.fromHtml(content));
        return v;
    }
	
	/**
	 * A BitmapDrawable's own bitmap is returned directly; any other drawable is drawn into a new
	 * ARGB_8888 bitmap of its intrinsic size, which createBitmap requires to be positive.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
		}
}
