/*
 * Shows a list of strings as chips in a RecyclerView. Each entry is split into a display name
 * (between the last "/" and the last ".txt") and a trailing code after the last ","; codes "0" to
 * "5" select backgrounds item_tag1 to item_tag6. The adapter itself is every row's click listener
 * and forwards the clicked view to a RecyclerViewClickListener. Because no position is passed on,
 * the listener identifies the entry from the full string stored in the row's data_tv.
 */
package symptoms.diary.tracker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class myTagsAdapter extends RecyclerView.Adapter<myTagsAdapter.MyViewHolder> implements View.OnClickListener {

    public interface ListItemClickListener {
        void onItemClick(int position);
    }

    private ArrayList<String> mDataset;

    private Context context;
    private final String[] colorArray;

    /**
     * Receives every chip click through onClick below.
     */
    private final RecyclerViewClickListener mOnClickListener;

    /**
     * Keeps the given list itself rather than a copy; the item_colors array is loaded from the
     * context's resources.
     */
    public myTagsAdapter(ArrayList<String> myDataset, Context context, RecyclerViewClickListener mOnClickListener) {
        mDataset = myDataset;
        this.context = context;
        colorArray = context.getResources().getStringArray(R.array.item_colors);

        this.mOnClickListener = mOnClickListener;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The chip layout's root must be a RelativeLayout, because MyViewHolder takes one and the
        // cast fails otherwise.
        RelativeLayout v = (RelativeLayout) inflater
                .inflate(R.layout.my_chip, parent, false);

        MyViewHolder vh = new MyViewHolder(v);

        // One shared listener, the adapter, is set on every row.
        v.setOnClickListener(this);

        return vh;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        private TextView dataTextView;


        public MyViewHolder(RelativeLayout v) {
            super(v);

            mTextView = (TextView) v.findViewById(R.id.title);
            dataTextView = (TextView) v.findViewById(R.id.data_tv);

        }

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder,
                                 final int position) {
        int positionHolder;

        // Every entry must contain ".txt" after its last "/", otherwise substring throws. For
        // example, "dir/Headache.txt,3" gives the name "Headache".
        String name = mDataset.get(position).substring(mDataset.get(position).lastIndexOf("/") + 1, mDataset.get(position).lastIndexOf(".txt"));
        // With no ",", lastIndexOf returns -1, so the whole string becomes data and the default
        // background is used; "dir/Headache.txt,3" gives "3".
        String data = mDataset.get(position).substring(mDataset.get(position).lastIndexOf(",") + 1);

        holder.mTextView.setText(name);


        switch (data) {
            case "0":
                positionHolder = 0;
                break;
            case "1":
                positionHolder = 1;
                break;
            case "2":
                positionHolder = 2;
                break;
            case "3":
                positionHolder = 3;
                break;
            case "4":
                positionHolder = 4;
                break;
            case "5":
                positionHolder = 5;
                break;
            default:
                positionHolder = -1;

        }


        // Codes 0 to 5 choose item_tag1 to item_tag6, and any unrecognised code (-1) falls back to
        // item_tag1; "3" becomes item_tag4.
        switch (positionHolder) {
            case 0:
                holder.mTextView.setBackgroundResource(R.drawable.item_tag1);

                break;
            case 1:
                holder.mTextView.setBackgroundResource(R.drawable.item_tag2);

                break;
            case 2:
                holder.mTextView.setBackgroundResource(R.drawable.item_tag3);

                break;
            case 3:
                holder.mTextView.setBackgroundResource(R.drawable.item_tag4);

                break;
            case 4:
                holder.mTextView.setBackgroundResource(R.drawable.item_tag5);

                break;
            case 5:
                holder.mTextView.setBackgroundResource(R.drawable.item_tag6);

                break;
            default:
                holder.mTextView.setBackgroundResource(R.drawable.item_tag1);

                break;

        }

        // The full entry goes into data_tv so that a click handler, which gets only the view, can
        // recover which entry was tapped.
        holder.dataTextView.setText(mDataset.get(position));


    }

    @Override
    public void onClick(View v) {
        mOnClickListener.onClick(v);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
