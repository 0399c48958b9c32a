/*
 * Turns each DataModel into one list row built from best_correlations_line, showing two names,
 * each in its own color, with the correlation between them as a percentage in the centre. The
 * constructor passes the same list to ArrayAdapter, so getItem reads from the list held in
 * dataSet. getView reuses recycled rows through a ViewHolder kept in each row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package symptoms.diary.tracker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// class CustomAdapter is used to fill list view with lines(correlations)
public class CustomAdapter extends ArrayAdapter<DataModel> implements View.OnClickListener{
    // array of all 'BestCorrelations' objects (lines)
    private ArrayList<DataModel> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView text1;
        TextView text2;
        TextView textCenter;
    }

    public CustomAdapter(ArrayList<DataModel> dataSet, Context context) {
        super(context, R.layout.best_correlations_line, dataSet);
        this.dataSet = dataSet;
        this.mContext=context;

    }

    @Override
    public void onClick(View v) {

        int position=(Integer) v.getTag();
        DataModel dataModel=getItem(position);
    }

    private int lastPosition = -1;


    // fill list view with correlations (get them from base)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        DataModel dataModel = getItem(position);

            ViewHolder viewHolder; // view lookup cache stored in tag

            final View result;

            // convertView is null when the list has no recycled row to offer, so a new row is
            // inflated with attachToRoot false, leaving the ListView to add it to parent itself.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.best_correlations_line, parent, false);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text_left);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text_right);
                viewHolder.textCenter = (TextView) convertView.findViewById(R.id.text_center);

                result=convertView;

                convertView.setTag(viewHolder);
            } else {
                // A recycled row already carries its ViewHolder in its tag, so its three TextViews
                // are reused without another lookup.
                viewHolder = (ViewHolder) convertView.getTag();
                result=convertView;
            }


            lastPosition = position;

            // put data into view holder
            viewHolder.text1.setText(dataModel.getname1());
            // Color.parseColor throws IllegalArgumentException unless the string is a color such
            // as "#RRGGBB" or a known color name.
            viewHolder.text1.setTextColor(Color.parseColor(dataModel.getColor1()));
            viewHolder.text2.setText(dataModel.getname2());
            viewHolder.text2.setTextColor(Color.parseColor(dataModel.getColor2()));
            // Rounds to one decimal in the device locale, so a correlation of 42.37 is shown as
            // "42.4 %".
            viewHolder.textCenter.setText(String.format("%.1f", dataModel.getcorrelation()) + " %");


            return result;

    }
}
