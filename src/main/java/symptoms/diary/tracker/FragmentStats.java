/*
 * Shows a chart of logged days for one selected entry. Each folder under the app's ITEMS directory
 * becomes a colored group, and each .txt file in that folder becomes a selectable sub-entry.
 * Tapping a sub-entry goes through highLightSubItem to loadSelectedDaysFromFile and then
 * updateChart. updateChart turns each date into a day serial number and draws one bar per date. It
 * overlays a smoothed per-window average built by getFullData, createAvgEntries and filter. The
 * chosen range, item and sub-item are stored in default shared preferences so that onResume can
 * restore them. The setup in onCreateView must run first, because later steps use the views, path,
 * colors and entry lists it creates.
 */
package symptoms.diary.tracker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment holding the stats tab. Its state fields are filled by onCreateView and then shared by
 * the menu, list and chart methods.
 */
public class FragmentStats extends Fragment {
    private ExpandingList itemList;
    /**
     * Static so that other classes can reach the inflated layout. It is replaced on every
     * onCreateView.
     */
    public static View statsView;
    private String path;
    private SimpleDateFormat mySimpleDateFormat;
    private TextView tabTextView;
    /**
     * Dates parsed from the selected sub-entry's file, in file order. updateChart rebuilds the
     * bars from this list.
     */
    private ArrayList<Date> selectedDates;
    /**
     * Number of days shown on the x axis, taken from the graph_window array. The value -1 makes
     * the axis start at the first event instead.
     */
    private int showDateRange;
    private int currentItem;
    private int currentSubItem;
    private String currentSubItemName;
    private String currentSubItemPath;
    private ArrayList<BarEntry> entries;
    private ArrayList<Entry> entriesAVG;
    private CombinedChart mChart;
    private String[] colorArray;
    private SharedPreferences preferences;
    private String currSubItemKey;
    private String currItemKey;
    private Handler handler;
    /**
     * Window length in days that createAvgEntries uses both as the window and as the smallest
     * window.
     */
    private int avgPeriod=7;
    /**
     * Parsed item colors, indexed like the items in itemList. createSubItem reads it by item
     * index.
     */
    private ArrayList<Integer> colorList;
    /**
     * Shared click handler for every sub-entry row. Clicking a row selects it and reloads the
     * chart.
     */
    public View.OnClickListener subItemOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            highLightSubItem(v);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The order below matters: the format, path, colors and handler must exist before
        // loadItems and setUpChart use them.
        statsView = inflater.inflate(R.layout.fragment_stats, container, false);
        tabTextView = (TextView) statsView.findViewById(R.id.export_tag);
        mySimpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        selectedDates = new ArrayList<Date>();
        path = getContext().getFilesDir().getPath();
        colorArray = getResources().getStringArray(R.array.item_colors);
        preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        currSubItemKey = getContext().getPackageName() + ".currsubitem";
        currItemKey = getContext().getPackageName() + ".curritem";
        handler = new Handler();
        setUpMenu();
        loadItems();
        setUpChart();
        return statsView;
    }

    private void setUpMenu(){
        // The spinner position indexes showRange directly, so graph_window must list its values in
        // the same order as menuArray.
        final int[] avgRange=getResources().getIntArray(R.array.avg_window);
        final int[] showRange=getResources().getIntArray(R.array.graph_window);
        // Restores the last chosen range, defaulting to the first entry.
        final int index=PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("last_days_index", 0);
        showDateRange=showRange[index];

        String menuArray[]={getString(R.string.last7),getString(R.string.last30),getString(R.string.last90),getString(R.string.last180),getString(R.string.last_year),getString(R.string.all)};
        MaterialSpinner spinner = (MaterialSpinner) statsView.findViewById(R.id.spinner);
        spinner.setItems(menuArray);
        spinner.setSelectedIndex(index);
        spinner.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gradientLight));
        spinner.setArrowColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        spinner.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        spinner.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        spinner.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        // On a new selection, the chart is redrawn with the new span and the position is saved for
        // the next launch.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                showDateRange=showRange[position];
                updateChart();
                SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putInt("last_days_index",position);
                editor.commit();
            }
        });
    }

    /**
     * Inside a pager, a tab that becomes visible while already resumed gets no onResume call. This
     * forwards one, so the list and chart refresh on each visit.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Hidden tabs return early, so only the visible tab rebuilds its list and restores its
     * selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!this.getUserVisibleHint()) {
            return;
        }
        updateItems();
        loadCurrentItem();
    }

    /**
     * Builds the count of sub-entries plus one for each item and compares the result with
     * FragmentCalendar.itemCheck. The list is rebuilt when the counts differ or when
     * FragmentCalendar.updateItemStats is set, and the flag is then cleared.
     */
    private void updateItems(){
        int numItems=itemList.getItemsCount();
        int[] currItemNum=new int[numItems];
        for(int i=0;i<currItemNum.length;i++){
            currItemNum[i]=itemList.getItemByIndex(i).getSubItemsCount()+1;
        }
        if(!Arrays.equals(currItemNum, FragmentCalendar.itemCheck) || FragmentCalendar.updateItemStats==true) {
            loadItems();
            FragmentCalendar.updateItemStats=false;

        }
    }

    /**
     * Rebuilds the whole list from disk. Each directory takes the next color from item_colors in
     * listing order, and that same index later picks the chart color in updateChart. Sub-entry
     * files are sorted by name, and the ".txt" suffix is stripped for display.
     */
    public void loadItems(){
        itemList = (ExpandingList) statsView.findViewById(R.id.expanding_list_main);
        itemList.removeAllViews();
        colorList=new ArrayList<Integer>();
        File[] fileList = new File(path + "/ITEMS").listFiles();
        int currColor = 0;
        for (File f : fileList) {
            if (f.isDirectory()) {
                // There is one color per directory, so colorArray needs at least as many entries
                // as there are item folders.
                int itemColor = Color.parseColor(colorArray[currColor]);
                currColor++;
                colorList.add(itemColor);
                ExpandingItem item = createItem(f.getName(), itemColor);
                File[] subItems=f.listFiles();
                Arrays.sort(subItems);
                for (File g : subItems) {
                    String fileName = g.getName();
                    if(fileName.endsWith(".txt")) {
                        String subitemName=fileName.substring(0, fileName.length() - 4);
                        createSubItem(item, subitemName);
                    }
                }
            }
        }
        FragmentCalendar.updateItemStats=false;
    }

    //create and style new item
    private ExpandingItem createItem(String title, int color) {
        ExpandingItem item = itemList.createNewItem(R.layout.expanding_layout);
        ((TextView)item.findViewById(R.id.title)).setText(title);
        item.setIndicatorColor(color);
        return item;
    }

    /**
     * Adds one row to the item and stores hidden metadata on it: the row's index among the item's
     * rows and the item's index, with the item color as that text's color. highLightSubItem reads
     * these back. The colorList lookup relies on findItemNumber finding the item in itemList.
     */
    private void createSubItem(ExpandingItem item,String name) {
        int itemNum=findItemNumber(item);
        item.createSubItems(1);
        View view = item.getSubItemView(item.getSubItemsCount() - 1);
        ((TextView)view.findViewById(R.id.sub_title)).setText(name);
        view.setOnClickListener(subItemOCL);
        ((TextView) view.findViewById(R.id.metadata_tv)).setText(Integer.toString(item.getSubItemsCount()-1));
        ((TextView) view.findViewById(R.id.father_metadata_tv)).setTextColor(colorList.get(itemNum));
        ((TextView) view.findViewById(R.id.father_metadata_tv)).setText(Integer.toString(itemNum));
        ((ImageButton) view.findViewById(R.id.delete_button)).setVisibility(View.GONE);
        ((ImageButton) view.findViewById(R.id.edit_button)).setVisibility(View.GONE);
        ((ImageButton) view.findViewById(R.id.add_button)).setVisibility(View.GONE);
    }


    /**
     * Looks up the item's position by equality, returning -1 when the item is not in the list.
     */
    private int findItemNumber(ExpandingItem item){
        for(int i=0;i<itemList.getItemsCount();i++){
            if(itemList.getItemByIndex(i).equals(item)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Selecting a row resets every row's style, then bolds and colors the chosen one. It copies
     * its title and color to the tab label, saves the item and row indexes, and finally loads that
     * file's dates. The dates load last because updateChart reads currentItem and
     * currentSubItemName.
     */
    private void highLightSubItem(View view) {
        int color = ((TextView) view.findViewById(R.id.father_metadata_tv)).getCurrentTextColor();
        int itemNumber=Integer.decode(((TextView) view.findViewById(R.id.father_metadata_tv)).getText().toString());
        int subitemNumber=Integer.decode(((TextView) view.findViewById(R.id.metadata_tv)).getText().toString());
        for(int i=0;i<itemList.getItemsCount();i++) {
            clearSubItemsStyle(itemList.getItemByIndex(i));     //sets all subitems on a default style
        }
        TextView tv = ((TextView) view.findViewById(R.id.sub_title));
        tv.setTextColor(color);
        tv.setTypeface(null, Typeface.BOLD);
        tabTextView.setText(tv.getText());

        Drawable tabTextViewBackground = tabTextView.getBackground();
        // The label's background may be any of three drawable kinds, and each sets its fill color
        // through a different call. Any other kind keeps its color.
        if (tabTextViewBackground instanceof ShapeDrawable) {
            ((ShapeDrawable) tabTextViewBackground).getPaint().setColor(color);
        } else if (tabTextViewBackground instanceof GradientDrawable) {
            ((GradientDrawable) tabTextViewBackground).setColor(color);
        } else if (tabTextViewBackground instanceof ColorDrawable) {
            ((ColorDrawable) tabTextViewBackground).setColor(color);
        }
        currentSubItemPath=path+"/ITEMS/"+getItemName(itemList.getItemByIndex(itemNumber));
        // The stored name keeps its ".txt" suffix. updateChart strips the last four characters
        // again for the chart labels.
        currentSubItemName=getSubItemName(view)+".txt";
        setCurrentItem(itemNumber,subitemNumber);
        loadSelectedDaysFromFile(currentSubItemPath, currentSubItemName);
    }

    /**
     * Saves the selection to default preferences so that loadCurrentItem can restore it after the
     * fragment resumes.
     */
    private void setCurrentItem(int item,int subItem){
        this.currentItem=item;
        this.currentSubItem=subItem;
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("current_item",currentItem);
        editor.putInt("current_sub_item",currentSubItem);
        editor.commit();
    }

    /**
     * Restores the saved item and row, defaulting to 0 and 0, and reselects them through the same
     * path as a click. The indexes must still exist in the rebuilt list.
     */
    private void loadCurrentItem(){
        currentItem= PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_item",0);
        currentSubItem= PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_sub_item",0);
        highLightSubItem(itemList.getItemByIndex(currentItem).getSubItemView(currentSubItem));

    }

    public String getItemName(ExpandingItem it){
        return ((TextView) it.findViewById(R.id.title)).getText().toString();
    }

    public String getSubItemName(View it){
        return ((TextView) it.findViewById(R.id.sub_title)).getText().toString();
    }

    /**
     * Puts every row of the given item back to the default text color and normal weight.
     */
    private void clearSubItemsStyle(ExpandingItem item){
        for (int i = 0; i < item.getSubItemsCount(); i++) {
            View view2 = item.getSubItemView(i);
            TextView tv2 = ((TextView) view2.findViewById(R.id.sub_title));
            tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
            tv2.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Reads one "MM-dd-yyyy" date per line into selectedDates. The loop stops when readLine
     * returns null: parsing null throws, the catch logs it, and the dates read so far stay in the
     * list. A missing file leaves the list empty. In every case updateChart runs afterwards.
     */
    private void loadSelectedDaysFromFile(String path, String filename) {
        selectedDates.clear();
        clearChart();
        File myFile = new File(path, filename);
        try {
            if (myFile.exists()) {
                FileInputStream fIn = new FileInputStream(myFile);
                try (BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn))) {
                String strData = "";
                while (strData != null) {
                    strData = myReader.readLine();
                    Date thisDate = mySimpleDateFormat.parse(strData);
                    selectedDates.add(thisDate);
                }
                }
            } else {
                Log.d("log", "file does not exist");
            }
        } catch (Exception e) {
            Log.d("log", e.toString());
        }
        updateChart();
    }

    /**
     * Applies the chart's fixed styling once, including the date formatter on the x axis. It also
     * creates the two entry lists, which updateChart clears and fills, so it must run before any
     * selection.
     */
    private void setUpChart(){
        mChart= (CombinedChart) statsView.findViewById(R.id.bar_chart);
        mChart.animateXY(1500, 1500);
        mChart.setDragDecelerationFrictionCoef(.95f);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setHorizontalScrollBarEnabled(false);
        mChart.setVerticalScrollBarEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawBorders(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setGranularity(1f);
        mChart.getAxisLeft().setGranularity(1f);
        mChart.getXAxis().setValueFormatter(formatter);
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        mChart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        mChart.getAxisLeft().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        mChart.getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        mChart.getLegend().setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));

        mChart.setPinchZoom(false);
        entries=new ArrayList<BarEntry>();
        entriesAVG=new ArrayList<Entry>();
    }

    /**
     * Plots one bar of height 1 at each date's serial day. When there is at least one bar, it adds
     * the smoothed average as a line. It then sets the axis span, computes the change shown in
     * stats_text, and logs an analytics event.
     */
    private void updateChart() {
        entries.clear();
        entriesAVG.clear();
        for (int i = 0; i < selectedDates.size(); i++) {
            entries.add(new BarEntry(getSerialNumber(selectedDates.get(i)),1));
        }
        if(!entries.isEmpty()) {
            // The average needs at least one event day, because getFullData reads the first and
            // last entries.
            entriesAVG = createAvgEntries(entries,avgPeriod, avgPeriod);
        }
        LineDataSet al = new LineDataSet(entriesAVG, currentSubItemName.substring(0, currentSubItemName.length() - 4));
        BarDataSet set= new BarDataSet(entries, currentSubItemName.substring(0, currentSubItemName.length() - 4));
        set.setColors(Color.parseColor(colorArray[currentItem]));
        set.setDrawValues(false);
        set.setLabel("Events");
        set.setHighlightEnabled(false);

        al.setColors(new int[]{Color.parseColor(colorArray[currentItem])});
        al.setCircleColor(Color.parseColor(colorArray[currentItem]));
        al.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        al.setDrawValues(false);
        al.setLabel("Week average");
        al.setDrawHorizontalHighlightIndicator(false);
        al.setDrawVerticalHighlightIndicator(false);

        // The color pair combines a 30%-alpha copy of the item color, with its hue scaled by 1.05,
        // and the unchanged item color.
        int[] fadeColor=new int[]{FragmentStats.manipulateColor(Color.parseColor(colorArray[currentItem]),1.05f,0.3f),Color.parseColor(colorArray[currentItem])};
        float[] fadePosition=new float[]{0,1};
        al.setDrawFilled(true);
        GradientDrawable gd=(GradientDrawable)getResources().getDrawable(R.drawable.fade);
        gd.setColors(fadeColor);
        al.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade));
        CombinedData data = new CombinedData();
        LineData lineData = new LineData(al);
        data.setData(lineData);
        data.setData(new BarData(set));

        // With no bars, the chart is cleared so that it shows its no-data text in the item color
        // instead of empty axes.
        if(entries.isEmpty()) {
            mChart.clear();
        } else {
            mChart.setData(data);
        }
        mChart.resetZoom();
        mChart.setNoDataTextColor(Color.parseColor(colorArray[currentItem]));
        Date dataEnd=Calendar.getInstance().getTime();
        // For the -1 span, the two serial terms cancel and the axis starts half a day before the
        // first event. Otherwise it covers the last showDateRange days up to today. For a 7-day
        // span and today at serial N, the axis runs from N-6.5 to N+0.5, which shows days N-6
        // through N.
        if(showDateRange==-1 && !entries.isEmpty()) {
            mChart.getXAxis().setAxisMinimum((float)getSerialNumber(dataEnd) - getSerialNumber(dataEnd) + (int) entries.get(0).getX() - 0.5f);
        } else {
            mChart.getXAxis().setAxisMinimum((float)getSerialNumber(dataEnd)-showDateRange+0.5f);
        }
        mChart.getXAxis().setAxisMaximum((float)getSerialNumber(dataEnd)+0.5f);
        mChart.getAxisLeft().resetAxisMaximum();
        // The left axis is fixed at 0 to 7.5. A steady one event per day gives an average of 7
        // with a 7-day window, which fits inside that range.
        mChart.getAxisLeft().setAxisMaximum(7.5f);
        mChart.getAxisLeft().setAxisMinimum(0f);

        float maxs=mChart.getXAxis().getAxisMaximum();
        float mins=mChart.getXAxis().getAxisMinimum();
        al.setDrawCircles(false);
        al.setLineWidth(3f);
        al.setCircleRadius(4f);
        // A single average point draws no line, so circles are turned on to keep it visible.
        if(entriesAVG.size()==1) {
            al.setDrawCircles(true);
        }
        mChart.invalidate();
        mChart.animateY(1000);
        TextView tv=(TextView)statsView.findViewById(R.id.stats_text);
        if (entries.size()>0) {
            // The percentage compares the last average value with the first one. When there are
            // enough points, it instead uses the value showDateRange days before the end. For
            // example, a start of 2 and an end of 3 give (3-2)*100/2, which shows "+50 %".
            Float endPeriod=entriesAVG.get(entriesAVG.size()-1).getY();
            Float startPeriod=entriesAVG.get(0).getY();
            if(entriesAVG.size()>=showDateRange && showDateRange!=-1) {
                startPeriod=entriesAVG.get(entriesAVG.size()-showDateRange).getY();
            }
            int diffPerCent=(int)((endPeriod-startPeriod)*100/startPeriod);
            Spannable s=new SpannableString("");
            if(diffPerCent>=0) {
                s = new SpannableString("+" + diffPerCent + " %");
            } else {
                s = new SpannableString(diffPerCent + " %");
            }
            // Shrinks only the last character, the percent sign, to 60% size.
            s.setSpan(new RelativeSizeSpan(0.6f),s.length()-1,s.length(),0);
            tv.setText(s);
        } else {
            tv.setText("" );
        }
        Bundle bundleShow = new Bundle();
        bundleShow.putString("subitem_name", currentSubItemName);
        bundleShow.putInt("data_size", entries.size());
        bundleShow.putInt("stats_span",showDateRange);
        FragmentCalendar.mFirebaseAnalytics.logEvent("show_stats",bundleShow);
    }

    private void clearChart() {
    }

    /**
     * Expands the events into one entry per calendar day, from the first event's day to the last
     * event's day, or to today when useToday is true. Days without events get 0. For events on
     * days 100 and 102 with today at 103, the result is 100:1, 101:0, 102:1, 103:0. The input must
     * be non-empty and ordered by day.
     */
    private ArrayList<Entry> getFullData(ArrayList<BarEntry> originalData,Boolean useToday) {
        int lastDay=(int) originalData.get(originalData.size()-1).getX();
        if(useToday==true) {
            lastDay=getSerialNumber(Calendar.getInstance().getTime());
        }
        ArrayList<Entry> fullData=new ArrayList<Entry>();
        for(int i=(int)originalData.get(0).getX();i<=lastDay;i++) {
            Float x=(float)i;
            Float y=0f;
            // When several dates fall on the same day, the last matching entry's y is taken, not a
            // sum.
            for(int j=0;j<originalData.size();j++){
                if(originalData.get(j).getX()==x) {
                    y=originalData.get(j).getY();
                }
            }
            fullData.add(new Entry(x,y));
        }
        return fullData;
    }

    /**
     * Turns the daily series into a smoothed events-per-window curve. Days from window onward get
     * a weighted mean of up to eleven trailing window sums, with weights 1, 0.7, 0.49 and so on.
     * Earlier days get a warm-up estimate seeded by expectedAvg. The result then passes through
     * filter. With one event every day and a window of 7, every stage yields 7.
     */
    private ArrayList<Entry> createAvgEntries(ArrayList<BarEntry> data, int window, int smallestWindow) { //period=days
        ArrayList<Entry> fullData = getFullData(data,true);
        ArrayList<Entry> fullAvg = new ArrayList<Entry>();
        Float expectedValue = 0f;
        // A series shorter than the window, for example 3 days, caps the warm-up at its length.
        int minWindow = Math.min(window, fullData.size());
        Float expectedAvg = (float) minWindow;
        // compute the first expected value and expected average to start the iteration
        // this way we make sure that the timeseries starts at a "reasonable" approximation
        for (int i = 0; i < minWindow; i++) {
            expectedValue = 0f;
            for (int j = 0; j <= i; j++) {
                expectedValue += fullData.get(j).getY() / (i + 1) * window;
            }
            if (expectedValue < expectedAvg) {
                expectedAvg = expectedValue;
            }
        }
        // we iterate
        for (int t = 0; t < fullData.size(); t++) {
            fullAvg.add(new Entry(fullData.get(t).getX(), 0f));
            if (t >= window) {
                Float avg = 0f;
                float mult = 1f;
                float norm = 0f;
                // Walks back from day t for at most eleven window ends, without going below the
                // first full window, which ends at index window-1. Each window's total is
                // weighted, and the weight decays by 0.7 per step.
                for (int i = t; i >= t - 10 && i >= window - 1; i--) {
                    for (int j = 0; j < window; j++) {
                        avg += fullData.get(i - j).getY() * mult;
                    }
                    norm += mult;
                    mult *= 0.7f;
                }
                // Dividing by the sum of the weights makes this a weighted mean of window totals,
                // so it stays in events per window.
                avg = avg / norm;
                fullAvg.get(t).setY(avg);
            } else {
                float rate = 1f / minWindow;
                float sum = 0f;
                for (int i = 0; i <= t; i++) {
                    sum += fullData.get(i).getY();
                }
                // A warm-up blend of expectedAvg and the running sum so far. For all-ones data
                // with a window of 7, sum is t+1 and expectedAvg is 7, so the expression reduces
                // to exactly 7.
                fullAvg.get(t).setY(expectedAvg * (1f + rate / minWindow) - rate + rate * (-expectedAvg * ((t + 1f) / minWindow) + sum));
            }
        }
        ArrayList<Entry> filteredData = filter(fullAvg, 1.3f);
        return filteredData;
    }

    /**
     * Smooths the series in two passes. The forward pass moves the running value 1/alpha of the
     * way toward each new point, which is about 77% when alpha is 1.3. The backward pass then
     * applies the same step from the end to reduce lag. The first point is reset to its raw value,
     * and the last point keeps its forward value. The input must be non-empty.
     */
    public ArrayList<Entry> filter(ArrayList<Entry> x, float alpha) {
        ArrayList<Entry> dataout = new ArrayList<Entry>();
        Float avg = x.get(0).getY();
        dataout.add(new Entry(x.get(0).getX(), avg));
        // Decay average filter
        for (int i = 1; i < x.size(); i++) {
            avg += (x.get(i).getY() - avg) / alpha;
            dataout.add(new Entry(x.get(i).getX(), avg));
        }
        ArrayList<Entry> data = new ArrayList<Entry>();
        // Reverse decay average filter
        avg = dataout.get(dataout.size() - 1).getY();
        for (int i = x.size() - 2; i >= 0; i--) {
            avg += (dataout.get(i).getY() - avg) / alpha;
            dataout.get(i).setY(avg);
        }
        // For example, with input 0 and 10 the forward pass gives 0 and about 7.69. The backward
        // pass would move the first point to about 1.77, but this line restores it to 0.
        dataout.get(0).setY(x.get(0).getY());
        return (dataout);
    }

    /**
     * Converts an axis serial day back to a date label by adding (value-2) days to 1 January 1900.
     * This inverts getSerialNumber, which maps that date to 2.
     */
    IAxisValueFormatter formatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Calendar calendar=Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.YEAR, 1900);
            long milliseconds=86400000L*((long) value-2);
            long mills=calendar.getTimeInMillis()+milliseconds;
            calendar.setTimeInMillis(mills);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
            return sdf.format(calendar.getTime());
        }
    };

    /**
     * Returns a day count from the Julian day number formula minus 2415019, so consecutive dates
     * differ by exactly 1. For example, 1 January 1900 gives 2 and 1 March 1900 gives 61. The
     * integer divisions rely on Java truncating toward zero, for example (1-14)/12 = -1.
     */
    public int getSerialNumber(Date thisDate) {
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(thisDate);
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        int m=calendar.get(Calendar.MONTH)+1;
        int y=calendar.get(Calendar.YEAR);
        int JDN;
        int a;
        if(day==29&&m==2&&y==1900) {
            JDN=60;
            return JDN;
        }
        a=(m-14)/12;
        JDN=1461*(y+4800+a)/4+367*(m-2-12*a)/12-3*((y+4900+a)/100)/4+day-2415019-32075;
        return JDN;
    }

    /**
     * Scales the color's hue by factor, keeps saturation and value, and sets alpha to alpha times
     * 255. For example, alpha 0.3 gives 76, and a hue of 200 with factor 1.05 becomes 210.
     */
    public static int manipulateColor(int color, float factor,Float alpha) {
        float[] hsv=new float[3];
        Color.RGBToHSV(Color.red(color),Color.green(color),Color.blue(color),hsv);
        int mulColor=Color.HSVToColor(new float[]{hsv[0]*factor,hsv[1],hsv[2]});
        return Color.argb((int)(255*alpha),Color.red(mulColor),Color.green(mulColor),Color.blue(mulColor));
    }

    /**
     * Turns the one-time rating prompt on or off for askForFeedback.
     */
    public void setAskForFeedbackOK(Boolean ok){
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("go_ask_rate",ok);
        editor.commit();
    }

    /**
     * Offers the rating dialog only when the prompt flag is set and the app is not yet marked as
     * rated. The flag is cleared right after the dialog is built, so each enabling leads to at
     * most one prompt.
     */
    public void askForFeedback(){
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("go_ask_rate", false)==true &&
                PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("rated",false)==false){
            FragmentCalendar.mFirebaseAnalytics.logEvent("ask_for_feedback",null);
            new FancyGifDialog.Builder(getActivity())
                    .setTitle(getString(R.string.rate_title))
                    .setMessage(getString(R.string.rate_desc))
                    .setNegativeBtnText(getString(R.string.cancel))
                    .setPositiveBtnBackground("#FF4081")
                    .setPositiveBtnText(getString(R.string.yes_sure))
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.rate)
                    .isCancellable(false)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            // Tries the store app's URI first. If no activity can handle it, it
                            // falls back to the store's web page, and then it marks the app as
                            // rated.
                            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(myAppLinkToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                            }
                            SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                            editor.putBoolean("rated",true);
                            editor.commit();
                            FragmentCalendar.mFirebaseAnalytics.logEvent("rate_app",null);
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            FragmentCalendar.mFirebaseAnalytics.logEvent("refuse_to_rate",null);
                        }
                    })
                    .build();
            setAskForFeedbackOK(false);
        }

    }
}
