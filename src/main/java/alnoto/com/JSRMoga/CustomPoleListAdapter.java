package alnoto.com.JSRMoga;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of ViewPoles: the pole number and its point's name, then whether it is uploaded. Each
 * item is the Pole itself.
 */
public class CustomPoleListAdapter extends ArrayAdapter<Pole> {

    public CustomPoleListAdapter(Activity activity, List<Pole> poles) {
        super(activity, R.layout.list_row, R.id.txtRowTitle, poles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Pole pole = getItem(position);
        ((TextView) row.findViewById(R.id.txtRowTitle)).setText("Pole " + pole.pname + " - " + pole.pointname);
        ((TextView) row.findViewById(R.id.txtRowDetail)).setText("TRUE".equals(pole.upload) ? "Uploaded" : "Not uploaded");
        return row;
    }
}
