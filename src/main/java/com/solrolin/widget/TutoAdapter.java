/*
 * Feeds a list of TutoNode items to a ListView. Items are appended with addItem and shown in
 * insertion order. getView inflates the tuto_adapter row once per recycled view, keeps its child
 * views in a ViewHolder stored as the view's tag, and fills the images, title and a distance label
 * formatted by kilometersOrMeters. Two listeners on each row react to clicks: one places a phone
 * call and the other opens the location in a map app, each showing a toast when it cannot.
 */
package com.solrolin.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class TutoAdapter extends BaseAdapter {

    /**
     * A LinkedList, so getItem(position) walks the nodes to reach the position rather than
     * indexing directly.
     */
    private LinkedList<TutoNode> list = null;
    private LayoutInflater inflater = null;
    private Context context;

    public TutoAdapter(Context activity) {

        this.list = new LinkedList<TutoNode>();
        this.inflater = LayoutInflater.from(activity);
        context = activity;
    }

    public void addItem(TutoNode item) {

        this.list.add(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no recycled row is available. The new row's holder is stored as
        // its tag, and a recycled row reads the holder back from that tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.tuto_adapter, null);

            if (convertView != null) {

                holder = new ViewHolder();
                holder.mImage = (ImageView) convertView.findViewById(R.id.tuto_img);
                holder.mImageItin = (ImageView) convertView.findViewById(R.id.itineraire);
                holder.type = (ImageView) convertView.findViewById(R.id.type);
                holder.mText =(TextView) convertView.findViewById(R.id.tuto_txt);
                holder.distance =(TextView) convertView.findViewById(R.id.distance);

                holder.mText.setMaxLines(1);
                holder.mText.setEllipsize(TextUtils.TruncateAt.END);

                convertView.setTag(holder);
            }
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        TutoNode node = (TutoNode)getItem(position);
        // holder is null only if inflation returned null; that row is then returned unfilled.
        if (node != null && holder != null) {

            holder.mImage.setImageDrawable(node.getImageTel());
            holder.mImageItin.setImageDrawable(node.getImageIti());
            holder.type.setImageDrawable(node.getImageType());
            // Only the whole-meter part before the first dot is formatted; split takes a regex,
            // hence the escaped dot. For example, "1534.7" becomes "1534", which
            // kilometersOrMeters turns into 1.534 km and then "1.53 km".
            if (node.getDistance().contains(".")) {
                String result = kilometersOrMeters(node.getDistance().split("\\.")[0]);
                holder.distance.setText("Environ " + result);
            } else {
                String result = kilometersOrMeters(node.getDistance());
                holder.distance.setText("Environ " + result);
            }
            holder.mText.setText(node.getText());
            holder.mImage.setOnClickListener(new onClickPhone(context, node.getNumber()));
            // The arguments go in longitude-then-latitude order, matching the onClickMap
            // constructor's parameters.
            holder.mImageItin.setOnClickListener(new onClickMap(context, node.getText(), node.getLongitude(), node.getLatitude(), node.getType(), node.getDistance()));
        }
        return convertView;
    }

    /**
     * Calls the stored number when its icon is tapped.
     */
    public class onClickPhone implements View.OnClickListener {

        private final Context contxt;
        private final String number;

        public onClickPhone(Context context_activity, String number) {
            this.contxt = context_activity;
            this.number = number;
        }

        public void onClick(View v) {

            String number = "tel:" + this.number.trim();
            // Only a stored number of exactly 10 characters is dialed; any other length shows the
            // nophone message. ACTION_CALL starts the call directly, and FLAG_ACTIVITY_NEW_TASK
            // allows starting it from a non-activity context.
            if (this.number.length() == 10) {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contxt.startActivity(callIntent);
            } else {
                String nophone = contxt.getResources().getString(R.string.nophone);
                Toast.makeText(contxt, nophone, Toast.LENGTH_LONG).show();
            }
        }
    }

    static class ViewHolder {
        public ImageView mImage;
        public ImageView mImageItin;
        public ImageView type;
        public TextView mText;
        public TextView distance;
        public RelativeLayout layout_buttons;
    }

    /**
     * Parses meters as a double, so non-numeric input throws NumberFormatException. Below 1 km it
     * returns the input unchanged plus " m", for example "742" gives "742 m". From 1 km up it uses
     * two decimals in the default locale's format, for example "2500" gives "2.50 km".
     */
    public static String kilometersOrMeters (String meters) {
        double kilometers = Double.parseDouble(meters) * 0.001;
        String result;
        if (kilometers < 1) {
            result = meters + " m";
        } else {
            DecimalFormat form = new DecimalFormat("0.00");
            result = form.format(kilometers) + " km";
        }
        return result;
    }

    /**
     * Opens the node's coordinates in a map app when its itinerary icon is tapped.
     */
    public class onClickMap implements View.OnClickListener {

        private final Context contxt;
        private final String type;
        private final String name;
        private final String latitude;
        private final String longitude;
        private final String distance;

        public onClickMap(Context context_activity, String name, String longitude, String latitude, String type, String distance) {
            this.contxt = context_activity;
            this.longitude = longitude;
            this.latitude = latitude;
            this.name = name;
            this.type = type;
            this.distance = distance;
        }

        public void onClick(View v) {

            // A missing coordinate shows the nomap message instead of launching anything.
            if (this.longitude != null && this.latitude != null) {
                // Build a geo: Uri with a labelled query and open it with a map app.
                String uriBegin = "geo:" + latitude + "," + longitude;
                // The name in parentheses labels the pin. Encoding the query keeps its characters
                // from breaking the URI, and z=16 sets the zoom level.
                String query = latitude + "," + longitude + "(" + name + ")";
                String encodedQuery = Uri.encode(query);
                String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivity throws ActivityNotFoundException when no installed app handles
                // geo: URIs; that case shows the nogooglemaps message.
                try {
                    contxt.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    String nogooglemaps = contxt.getResources().getString(R.string.nogooglemaps);
                    Toast.makeText(contxt, nogooglemaps, Toast.LENGTH_LONG).show();
                }
            } else {
                String nomap = contxt.getResources().getString(R.string.nomap);
                Toast.makeText(contxt, nomap, Toast.LENGTH_LONG).show();
            }
        }
    }
}
