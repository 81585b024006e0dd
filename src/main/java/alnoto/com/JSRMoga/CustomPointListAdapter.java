package alnoto.com.JSRMoga;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of ViewPoints: the point's name, then its location and whether it is uploaded. Each item
 * is the Point itself.
 */
public class CustomPointListAdapter extends ArrayAdapter<Point> {

    public CustomPointListAdapter(Activity activity, List<Point> points) {
        super(activity, R.layout.list_row, R.id.txtRowTitle, points);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Point point = getItem(position);
        ((TextView) row.findViewById(R.id.txtRowTitle)).setText(point.name);
        ((TextView) row.findViewById(R.id.txtRowDetail)).setText(point.loc + "\n" + ("TRUE".equals(point.upload) ? "Uploaded" : "Not uploaded"));
        return row;
    }
}
