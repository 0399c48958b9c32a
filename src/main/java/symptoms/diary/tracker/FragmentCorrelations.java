/*
 * Lets the user pick two tracked sub-items and shows how closely the days they were recorded move
 * together. Items are folders under the app's files directory, and sub-items are the .txt files of
 * dates inside them. loadItems builds the expandable list from them. Each tap goes through
 * highLightSubItem, which fills slot 1 and then slot 2, loads their days and, once both are set,
 * checks the data span and calls computeCorrelation. That method reads the shared fields days1,
 * days2, periodStart and periodEnd, so highLightSubItem or dataSpanOK must set them first. The
 * result is animated on a ring and explained in a text line.
 */
package symptoms.diary.tracker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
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
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * View fields exist only after onCreateView. FragmentCalendar's static fields are used for
 * detecting item changes and for analytics.
 */
public class FragmentCorrelations extends Fragment{

    /**
     * Rebuilt by loadItems. Item position i follows the directory order, and the same i indexes
     * colorArray and colorList.
     */
    private ExpandingList itemList;
    private CustomAdapter adapter;


    private TextView tagTextView1;
    private TextView tagTextView2;
    private TextView vsTextView;
    private ColorfulRingProgressView circle;
    private TextView percTV;
    private SharedPreferences preferences;
    private Float corrIndex;

    /**
     * Must stay at most 1, because getShifted drops exactly one element at each end of the series.
     */
    private int maxShift = 1;
    /**
     * Length in days of the counting window that createAvgEntries slides over the 0/1 day series.
     */
    private int correlationAvgPeriod = 7;
    /**
     * Signed target value that circleUpdater animates the ring toward. It is set by updateCircle.
     */
    private float corrPercentage;
    private Handler handler;
    private BarChart mChart;
    private InputFilter fileNameInputFilter;

    private ImageButton clearButton1;
    private ImageButton clearButton2;

    private ArrayList<Integer> colorList;
    /**
     * True while the matching tag slot holds a sub-item. highLightSubItem fills the first slot
     * that is false.
     */
    private boolean isSelected1;
    private boolean isSelected2;
    /**
     * Item position and sub-item position of slot 1. The item position also picks the slot's
     * colour from colorArray.
     */
    private int itemIndex1;
    private int subItemIndex1;
    private int itemIndex2;
    private int subItemIndex2;
    /**
     * The later of the two first recorded days must lie at least this many days before today. Each
     * list also needs minimumSize entries before a correlation is computed.
     */
    private int minimumSpan = 10;
    private int additionalSpanDays = 0;
    /**
     * Compared with the cubed value times 100 from computeCorrelation, so 30 means |r| above about
     * 0.67 (0.67³×100 ≈ 30.1).
     */
    private float minimumCorrelation = 30f;
    /**
     * On the same cubed scale, 70 corresponds to |r| of about 0.888.
     */
    private Float strongCorrelation = 70f;
    /**
     * Compared with computeVariability's result (maximum deviation / 3.5). A series whose values
     * all stay within 0.245 of its mean counts as flat.
     */
    private Float minimumVariability = 0.07f;
    private int minimumSize = 3;
    private String[] colorArray;
    /**
     * Serial day numbers in file order, where index 0 is treated as the first recorded day. Every
     * dataSpanOK call overwrites both lists.
     */
    private ArrayList<Integer> days1;
    private ArrayList<Integer> days2;
    private double[] avg1;
    private double[] avg2;
    private String currentSubItemPath;
    private String currentSubItemName;
    private Dialog dialog;
    private String currItemKey;
    private String currSubItemKey;
    private int currentItem;
    private int currentSubItem;
    private View correlationsView;
    /**
     * Set by computeCorrelation. It is 1 only when shift +1 gave the strictly largest correlation
     * magnitude, otherwise -1.
     */
    private int bestShift;
    /**
     * The correlation window in serial days, from the later first day to today. Both bounds are 0
     * when either day list is empty.
     */
    private int periodStart;
    private int periodEnd;
    private Runnable circleUpdater;
    private SimpleDateFormat mySimpleDateFormat;
    private String path;

    // Converts a serial day number (days counted from 1900) into a date label
    IAxisValueFormatter formatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.YEAR, 1900);
            // Inverts getSerialNumber, which maps 1 Jan 1900 to 2. For example, value 61 gives 1
            // Jan 1900 plus 59 days, which is 1 Mar 1900.
            Long millis = calendar.getTimeInMillis() + 86400000L * ((long) value - 2L);
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.setTimeInMillis(millis);
            return new SimpleDateFormat("dd MMM").format(dayCalendar.getTime());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        correlationsView = inflater.inflate(R.layout.fragment_correlations, container, false);
        mySimpleDateFormat=new SimpleDateFormat("MM-dd-yyyy");
        days1=new ArrayList<Integer>();
        days2=new ArrayList<Integer>();

        // Root directory; items are read from its ITEMS subfolder.
        path = getContext().getFilesDir().getPath();
        preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        currSubItemKey = getContext().getPackageName() + ".currsubitem";
        currItemKey = getContext().getPackageName() + ".curritem";

        circle = (ColorfulRingProgressView) correlationsView.findViewById(R.id.circle);
        percTV = (TextView) correlationsView.findViewById(R.id.perc_text);

        handler = new Handler();

        // Order matters. setupTags creates the tag views, setUpRunnable must exist before
        // setUpCircle posts it, and loadItems must fill itemList and colorArray before setEmpty
        // walks the sub-items.
        setupTags();
        setUpRunnable();
        loadItems();
        setUpCircle();
        setEmpty(1);
        setEmpty(2);

        return correlationsView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When a paged fragment becomes visible while already resumed, onResume runs here, because
        // onResume itself returns early for hidden pages.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }

        // Rebuilds the list if needed, clears both slots, then reselects the stored sub-item,
        // which therefore lands in slot 1.
        updateItems();
        setEmpty(1);
        setEmpty(2);
        loadCurrentItem();
    }

    private void updateItems() {

        // One entry per item, holding its sub-item count plus one.
        int[] itemCount = new int[itemList.getItemsCount()];

        for (int i = 0; i < itemCount.length; i++) {
            itemCount[i] = itemList.getItemByIndex(i).getSubItemsCount() + 1;
        }

        // Any difference in length or values, or the set update flag, triggers a full rebuild, and
        // the flag is then reset.
        if (!Arrays.equals(itemCount, FragmentCalendar.itemCheck) || FragmentCalendar.updateItemCorrelation) {
            loadItems();
            FragmentCalendar.updateItemCorrelation = false;
        }
    }

    private void setupTags() {

        // Overwritten right away by the setEmpty calls in onCreateView.
        isSelected1 = true;
        isSelected2 = false;

        tagTextView1 = (TextView) correlationsView.findViewById(R.id.current_item_tag1);
        tagTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmpty(1);
            }
        });
        tagTextView2 = (TextView) correlationsView.findViewById(R.id.current_item_tag2);
        tagTextView2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A filled slot 2 is cleared. An empty slot 2 opens
                                                // the ranking dialog, which needs slot 1 to be
                                                // filled.
                                                if (isSelected2) {
                                                    setEmpty(2);

                                                } else {
                                                    if (isSelected1) {
                                                        getBestCorrelations();
                                                    } else {
                                                        Toast.makeText(getContext(), getString(R.string.select_one_first), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
        );

        vsTextView = (TextView) correlationsView.findViewById(R.id.vs);

        clearButton1 = (ImageButton) correlationsView.findViewById(R.id.clear_1);
        clearButton2 = (ImageButton) correlationsView.findViewById(R.id.clear_2);

        clearButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmpty(1);
            }
        });

        clearButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmpty(2);
            }
        });


    }

    /**
     * Correlates slot 1 with every other sub-item, keeps those with magnitude above
     * minimumCorrelation, and lists them in a dialog. dataSpanOK reloads days1, days2 and the
     * period for each pair before computeCorrelation reads them.
     */
    private void getBestCorrelations() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_best_correlations);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(Html.fromHtml(getString(R.string.best_correlations_for) + " <br /><b><font color=\"" + colorArray[itemIndex1] + "\">" + tagTextView1.getText().toString() + "</b></font>"));
        final ArrayList<DataModel> dataModels = new ArrayList<>();
        ExpandingItem item;

        for (int i = 0; i < itemList.getItemsCount(); i++) {
            item = itemList.getItemByIndex(i);
            for (int j = 0; j < item.getSubItemsCount(); j++) {

                // The second if is the body of this one. Pairs that fail the span check are
                // skipped, and so is slot 1 paired with itself.
                if (dataSpanOK(itemIndex1, subItemIndex1, i, j))
                    if (itemIndex1 != i || subItemIndex1 != j) {

                        // Overwrites the shared corrIndex field for every candidate.
                        corrIndex = computeCorrelation();
                        if (Math.abs(corrIndex) > minimumCorrelation)
                            dataModels.add(new DataModel(tagTextView1.getText().toString(), getSubItemName(item.getSubItemView(j)), corrIndex,colorArray[itemIndex1], colorArray[i], i, j));
                    }
            }

        }

        if (dataModels.isEmpty()) {
            // Checking slot 1 against itself tells apart "nothing correlates" from "slot 1 alone
            // has too little data".
            if (dataSpanOK(itemIndex1, subItemIndex1, itemIndex1, subItemIndex1))
                title.setText(Html.fromHtml(getString(R.string.no_correlations_for) + " <br /><b><font color=\"" + colorArray[itemIndex1] + "\">" + tagTextView1.getText().toString() + "</b></font>"));
            else
                title.setText(Html.fromHtml(getString(R.string.need_more_data) + "  <b><font color=\"" + colorArray[itemIndex1] + "\">" + tagTextView1.getText().toString() + " <br></b></font> (" + getString(R.string.minimum) + " " + minimumSpan + " " + getString(R.string.days) + " " + getString(R.string.and) + " " + minimumSize + " " + getString(R.string.events)));

        }

        Bundle bundle = new Bundle();
        bundle.putString("subitem_name",tagTextView1.getText().toString());
        // days1 holds slot 1's dates here, since every dataSpanOK call in the loop reloaded it
        // from slot 1's file.
        bundle.putInt("data_size", days1.size());
        bundle.putInt("correlated_items",dataModels.size());
        FragmentCalendar.mFirebaseAnalytics.logEvent("compute_best_correlation", bundle);

        ListView listView = (ListView) dialog.findViewById(R.id.list_view);

        adapter = new CustomAdapter(dataModels, getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog opens only while slot 2 is empty, so highlighting the picked sub-item
                // fills slot 2 and computes that pair.
                DataModel dataModel = dataModels.get(i);
                dialog.dismiss();
                highLightSubItem(itemList.getItemByIndex(dataModel.getItemIndex2()).getSubItemView(dataModel.getSubItemIndex2()));

            }
        });

        // Orders by descending absolute correlation, so strong negative links rank beside strong
        // positive ones.
        adapter.sort(new Comparator<DataModel>() {
            @Override
            public int compare(DataModel dataModel, DataModel t1) {
                Float absf1 = Math.abs(dataModel.getcorrelation());
                Float absf2 = Math.abs(t1.getcorrelation());
                return absf2.compareTo(absf1);
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Resets slot i (1 or 2) to its placeholder text and neutral colour, and hides its clear
     * button. Any other i only resets the "vs" badge and the sub-item styles.
     */
    private void setEmpty(int i) {
        if (i == 1) {
            tagTextView1.setText(getString(R.string.choose));
            Drawable background = tagTextView1.getBackground();
            // Only these three background drawable types are recoloured. Any other type keeps its
            // colour.
            if (background instanceof ShapeDrawable) (
                    (ShapeDrawable) background).getPaint().setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
            else if (background instanceof GradientDrawable) (
                    (GradientDrawable) background).setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
            else if (background instanceof ColorDrawable) (
                    (ColorDrawable) background).setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
            clearButton1.setVisibility(View.GONE);
            isSelected1 = false;

        }

        if (i == 2) {
            tagTextView2.setText(getString(R.string.get_best));
            Drawable background = tagTextView2.getBackground();
            if (background instanceof ShapeDrawable) (
                    (ShapeDrawable) background).getPaint().setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
            else if (background instanceof GradientDrawable) (
                    (GradientDrawable) background).setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
            else if (background instanceof ColorDrawable) (
                    (ColorDrawable) background).setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
            clearButton2.setVisibility(View.GONE);
            isSelected2 = false;

        }

        // The "vs" badge goes back to neutral whichever slot is cleared.
        Drawable background = vsTextView.getBackground();
        if (background instanceof ShapeDrawable) (
                (ShapeDrawable) background).getPaint().setColor(ContextCompat.getColor(getContext(), R.color.noCorr1));
        else if (background instanceof GradientDrawable) (
                (GradientDrawable) background).setColor(ContextCompat.getColor(getContext(), R.color.noCorr1));
        else if (background instanceof ColorDrawable) (
                (ColorDrawable) background).setColor(ContextCompat.getColor(getContext(), R.color.noCorr1));

        // Sub-items whose title no longer matches either tag lose their highlight.
        clearSubItemsStyle();
    }

    /**
     * Each run advances the ring one step and reposts itself every 24 ms until the ring reaches
     * |corrPercentage|.
     */
    private void setUpRunnable() {
        circleUpdater = new Runnable() {
            @Override
            public void run() {
                // Shows the ring's current percent with the sign of the target, to one decimal
                // place.
                String valueString = String.format("%.1f", (float) Math.signum(corrPercentage) * circle.getPercent()) + " %";
                SpannableString spanString = new SpannableString(valueString);
                // Enlarges the number but not the trailing " %", which is two characters.
                spanString.setSpan(new RelativeSizeSpan(1.7f), 0, (valueString.length() - 2), 0);

                // The step is 2% of the remaining gap, but at least 0.25. With target 50 the first
                // step is 1.0; with a gap of 10 it drops to the 0.25 floor. A target of 0 ends
                // after one run, which shows "0.0 %".
                circle.setPercent(circle.getPercent() + Math.max(0.25f, (Math.abs(corrPercentage) - circle.getPercent()) * 0.02f));
                percTV.setText(spanString);

                if (circle.getPercent() < Math.abs(corrPercentage)) {
                    handler.postDelayed(circleUpdater, 24);
                } else {
                    // Final frame: snaps to the exact target and prints the signed value.
                    valueString = String.format("%.1f", corrPercentage) + " %";
                    spanString = new SpannableString(valueString);
                    spanString.setSpan(new RelativeSizeSpan(1.7f), 0, (valueString.length() - 2), 0);

                    circle.setPercent(Math.abs(corrPercentage));
                    percTV.setText(spanString);
                }

            }
        };
    }

    public void setUpCircle() {


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        android.view.ViewGroup.LayoutParams params = circle.getLayoutParams();
        // Ring and label are square, each one fifth of the display height; the width is not used.
        params.height = (int) (height / 5f);
        params.width = (int) (height / 5f);
        circle.setLayoutParams(params);

        android.view.ViewGroup.LayoutParams params1 = percTV.getLayoutParams();
        params1.height = (int) (height / 5f);
        params1.width = (int) (height / 5f);

        percTV.setLayoutParams(params1);

        circle.setStartAngle(0);
        circle.setStrokeWidthDp(7);
        // Posts circleUpdater, so setUpRunnable must have run first.
        updateCircle(0);
    }

    /**
     * Picks the ring gradient from the two slot colours when |corr| passes minimumCorrelation,
     * otherwise neutral colours. It then restarts the animation from 0 after 500 ms.
     */
    public void updateCircle(float corr) {
        corrPercentage = corr;
        if (Math.abs(corr) > minimumCorrelation) {
            circle.setFgColorStart(Color.parseColor(colorArray[itemIndex1]));
            circle.setFgColorEnd(Color.parseColor(colorArray[itemIndex2]));

        } else {
            circle.setFgColorStart(ContextCompat.getColor(getContext(), R.color.noCorr1));
            circle.setFgColorEnd(ContextCompat.getColor(getContext(), R.color.noCorr2));
        }
        circle.setPercent(0);
        handler.postDelayed(circleUpdater, 500);

    }


    /**
     * Rebuilds the list from the ITEMS directory. Each subdirectory becomes an item, and each .txt
     * file inside it becomes a sub-item named without the extension.
     */
    private void loadItems() {

        ExpandingItem expItem;
        itemList = (ExpandingList) correlationsView.findViewById(R.id.expanding_list_main);
        itemList.removeAllViews();

        colorList = new ArrayList<Integer>();
        int itemColor;
        colorArray = getResources().getStringArray(R.array.item_colors);
        int i = 0;

        File file = new File(path + "/ITEMS");
        // File.listFiles gives no guaranteed order, so item positions follow whatever order it
        // returns.
        File[] files = file.listFiles();
        for (File f : files) {

            if (f.isDirectory()) {
                // The colour index counts directories only, so colorArray needs at least as many
                // entries as there are item directories.
                itemColor = Color.parseColor(colorArray[i]);
                colorList.add(itemColor);

                expItem = createItem(f.getName(), itemColor);
                File[] subItemsName = f.listFiles();
                // Sub-items are sorted by file name, which fixes their positions within an item.
                Arrays.sort(subItemsName);
                for (File s : subItemsName) {
                    String name = s.getName();

                    if (name.endsWith(".txt")) {
                        createSubItem(expItem, name.substring(0, name.length() - 4));

                    }

                }
                i++;


            }

        }


        FragmentCalendar.updateItemCorrelation = false;

    }

    private ExpandingItem createItem(String title, int color) {

        ExpandingItem item = itemList.createNewItem(R.layout.expanding_layout);

        TextView tv = (TextView) item.findViewById(R.id.title);
        tv.setText(title);
        item.setIndicatorColor(color);
        return item;
    }

    /**
     * Appends one sub-item and hides its edit controls. Its position data is stored in hidden
     * TextViews that highLightSubItem reads back later.
     */
    private void createSubItem(ExpandingItem item, String title) {

        // Must run after the item is in itemList. The colour lookup uses this position.
        int pos = findItemNumber(item);
        item.createSubItems(1);
        View subItem = item.getSubItemView(item.getSubItemsCount() - 1);
        TextView tv = (TextView) subItem.findViewById(R.id.sub_title);
        tv.setText(title);

        subItem.setOnClickListener(subItemOCL);

        TextView tvMeta = (TextView) subItem.findViewById(R.id.metadata_tv);
        // The sub-item's own index is the count after appending, minus one.
        tvMeta.setText(Integer.toString(item.getSubItemsCount() - 1));
        TextView tvMetaColor = (TextView) subItem.findViewById(R.id.father_metadata_tv);
        // The parent TextView carries the item colour, and highlighting copies that colour to the
        // title and tag.
        tvMetaColor.setTextColor(colorList.get(pos));
        tvMetaColor.setText(Integer.toString(pos));

        ImageButton tvDel = (ImageButton) subItem.findViewById(R.id.delete_button);
        tvDel.setVisibility(View.GONE);

        ImageButton tvEdit = (ImageButton) subItem.findViewById(R.id.edit_button);
        tvEdit.setVisibility(View.GONE);

        ImageButton tvAdd = (ImageButton) subItem.findViewById(R.id.add_button);
        tvAdd.setVisibility(View.GONE);
    }

    /**
     * Linear search by equals over the list. Returns -1 when the item is not present.
     */
    private int findItemNumber(ExpandingItem item) {
        for (int i = 0; i < itemList.getItemsCount(); i++) {
            if (itemList.getItemByIndex(i).equals(item))
                return i;
        }
        return (-1);

    }

    public View.OnClickListener subItemOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            highLightSubItem(v);

        }
    };


    /**
     * Fills the first empty slot with the tapped sub-item and loads its days. When this fills the
     * pair, it validates the span and shows the correlation or the reason for no result.
     */
    private void highLightSubItem(View v) {

        // Integer.decode parses the item and sub-item positions that createSubItem wrote as
        // decimal text.
        int parent = Integer.decode(((TextView) v.findViewById(R.id.father_metadata_tv)).getText().toString());
        int child = Integer.decode(((TextView) v.findViewById(R.id.metadata_tv)).getText().toString());
        TextView tv = (TextView) v.findViewById(R.id.sub_title);
        TextView parentTV = ((TextView) v.findViewById(R.id.father_metadata_tv));
        tv.setTextColor(parentTV.getCurrentTextColor());
        tv.setTypeface(null, Typeface.BOLD);
        Drawable background = null;

        // A tap when both slots are full clears them, so it starts a new pair in slot 1.
        if (isSelected1 & isSelected2) {
            setEmpty(1);
            setEmpty(2);
        }

        if (!isSelected1) {
            itemIndex1 = parent;
            subItemIndex1 = child;
            tagTextView1.setText(tv.getText());
            background = tagTextView1.getBackground();
            isSelected1 = true;
            currentSubItemPath = path + "/ITEMS/" + getItemName(itemList.getItemByIndex(parent));
            currentSubItemName = getSubItemName(v) + ".txt";
            days1 = loadDays(currentSubItemPath, currentSubItemName);
            clearButton1.setVisibility(View.VISIBLE);
        } else {
            // With both slots filled at this point, nothing is assigned and background stays null.
            if (!isSelected2) {
                itemIndex2 = parent;
                subItemIndex2 = child;
                tagTextView2.setText(tv.getText());
                background = tagTextView2.getBackground();
                isSelected2 = true;
                currentSubItemPath = path + "/ITEMS/" + getItemName(itemList.getItemByIndex(parent));
                currentSubItemName = getSubItemName(v) + ".txt";
                days2 = loadDays(currentSubItemPath, currentSubItemName);
                clearButton2.setVisibility(View.VISIBLE);
            }


        }

        if (background != null) {
            if (background instanceof ShapeDrawable) (
                    (ShapeDrawable) background).getPaint().setColor(parentTV.getCurrentTextColor());
            else if (background instanceof GradientDrawable) (
                    (GradientDrawable) background).setColor(parentTV.getCurrentTextColor());
            else if (background instanceof ColorDrawable) (
                    (ColorDrawable) background).setColor(parentTV.getCurrentTextColor());
        }

        ((TextView) v.findViewById(R.id.selected_metadata)).setText("true");

        // background is non-null only if this call filled a slot, so repeated clicks on a full pair
        // do not recompute.
        if (isSelected1 & isSelected2 & background != null) {
            if (days1.isEmpty() | days2.isEmpty()) {

                periodStart = 0;
                periodEnd = 0;

            } else {
                // Starts the window at the later first day, so both series cover it.
                periodStart = Math.max(days1.get(0), days2.get(0)) + additionalSpanDays;
                Calendar calendar = Calendar.getInstance();
                Date date = calendar.getTime();
                periodEnd = getSerialNumber(date);
            }

            // Valid when today ≥ periodStart + minimumSpan and each list has at least minimumSize
            // days. For example, first days 45000 and 45005 with today 45020 pass, since 45020 ≥
            // 45015.
            if (!((periodEnd < periodStart - additionalSpanDays + minimumSpan) | (days1.size() < minimumSize) | (days2.size() < minimumSize))) {

                corrIndex = computeCorrelation();
                updateCircle(corrIndex);
                updateCorrelationDescription(true);
                Bundle bundle = new Bundle();
                bundle.putString("subitem_name_1",tagTextView1.getText().toString());
                bundle.putString("subitem_name_2",tagTextView2.getText().toString());
                bundle.putInt("correlation", Math.round(corrIndex));
                FragmentCalendar.mFirebaseAnalytics.logEvent("compute_correlation_ok", bundle);

            } else {
                updateCircle(0);
                updateCorrelationDescription(false);
                Bundle bundle = new Bundle();
                bundle.putString("subitem_name_1",tagTextView1.getText().toString());
                bundle.putString("subitem_name_2",tagTextView2.getText().toString());
                FragmentCalendar.mFirebaseAnalytics.logEvent("compute_correlation_ko", bundle);

            }

        }

        // Keeps the highlight only on titles that match either tag.
        clearSubItemsStyle();


    }

    /**
     * Runs the same span and size check as highLightSubItem for the pair (i1,j1) and (i2,j2). It
     * also leaves days1, days2, periodStart and periodEnd set for a following computeCorrelation.
     * Empty lists give 0 < 10, so the check fails.
     */
    public Boolean dataSpanOK(int i1, int j1, int i2, int j2) {
        String pathF = path + "/ITEMS/" + getItemName(itemList.getItemByIndex(i1));
        String nameF = getSubItemName(itemList.getItemByIndex(i1).getSubItemView(j1)) + ".txt";

        String pathF2 = path + "/ITEMS/" + getItemName(itemList.getItemByIndex(i2));
        String nameF2 = getSubItemName(itemList.getItemByIndex(i2).getSubItemView(j2)) + ".txt";
        days1 = loadDays(pathF, nameF);
        days2 = loadDays(pathF2, nameF2);

        if (days1.isEmpty() | days2.isEmpty()) {

            periodStart = 0;
            periodEnd = 0;

        } else {
            periodStart = Math.max(days1.get(0), days2.get(0)) + additionalSpanDays;
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            periodEnd = getSerialNumber(date);

        }
        if (!((periodEnd < periodStart - additionalSpanDays + minimumSpan) | (days1.size() < minimumSize) | (days2.size() < minimumSize))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds smoothed daily series for both lists over the shared window. It takes the Pearson
     * correlation at shifts -1, 0 and +1 and keeps the one with the largest magnitude, with ties
     * going to the earlier shift.
     */
    public Float computeCorrelation() {
        PearsonsCorrelation pC = new PearsonsCorrelation();
        Double correlatIndex = 0.0;
        Double loopIndex;
        bestShift = -1;


        avg1 = createAvgEntries(days1, correlationAvgPeriod, periodStart, periodEnd);
        avg2 = createAvgEntries(days2, correlationAvgPeriod, periodStart, periodEnd);

        // Shift i pairs avg1 moved by i with avg2 moved by -i. For i = -1, avg1[0..n-3] is
        // compared with avg2[2..n-1], a two-day offset.
        for (int i = -maxShift; i <= maxShift; i++) {
            loopIndex = pC.correlation(getShifted(avg1, i), getShifted(avg2, -i));

            if (Math.abs(loopIndex) > Math.abs(correlatIndex)) {
                // Starting bestShift at -1 means it ends at 1 only when shift +1 wins, and at -1
                // otherwise.
                if (i != 0)
                    bestShift = i;

                correlatIndex = loopIndex;
            }
        }

        // Cubing keeps the sign and shrinks weak links: r = 0.8 gives 51.2, and r = 0.5 gives
        // 12.5.
        correlatIndex = correlatIndex * correlatIndex * correlatIndex * 100;

        double variab1, variab2;

        variab1 = computeVariability(avg1);
        variab2 = computeVariability(avg2);


        if (variab1 > minimumVariability && variab2 > minimumVariability) {
            return correlatIndex.floatValue();

        } else {
            // A flat series scales the result down by the smaller variability. For example, 51.2
            // with variability 0.05 gives 2.56.
            return (float) (correlatIndex.floatValue() * Math.min(variab1, variab2));
        }
    }

    /**
     * Returns n-2 values starting at index 1+i. For i in -1..1 this stays inside the array. A
     * window of at least 11 days leaves 9 values, enough for Pearson.
     */
    private double[] getShifted(double[] dataSet, int i) {
        double[] shiftedDataSet = new double[dataSet.length - 2];
        for (int j = 0; j < shiftedDataSet.length; j = j + 1) {
            shiftedDataSet[j] = dataSet[j + 1 + i];
        }
        return (shiftedDataSet);
    }

    /**
     * Returns the square root of the sum of squared deviations over n-1, computed in float. A
     * single element gives 0/0, which is NaN.
     */
    private double computeVariance(double[] x) {
        float sum = 0;
        float variance = 0;
        float mean;

        for (int i = 0; i < x.length; i++) {
            sum = sum + (float) x[i];
        }
        mean = sum / x.length;

        for (int i = 0; i < x.length; i++) {
            variance = variance + ((float) x[i] - mean) * ((float) x[i] - mean);
        }

        return (Math.sqrt(variance / (x.length - 1)));
    }

    /**
     * Largest absolute distance from the mean, divided by 3.5.
     */
    private double computeVariability(double[] x) {
        float sum = 0;
        float mean;
        float maxDeviation = 0;
        float dev;

        for (int i = 0; i < x.length; i++) {
            sum = sum + (float) x[i];
        }
        mean = sum / x.length;

        for (int i = 0; i < x.length; i++) {
            dev = Math.abs((float) x[i] - mean);
            if (dev > maxDeviation)
                maxDeviation = dev;
        }

        // For values 0, 1 and 2 the mean is 1, the largest deviation is 1, and the result is about
        // 0.286.
        return (maxDeviation / 3.5f);
    }

    /**
     * Maps each day from startDay to lastDay inclusive to 1 if it appears in list, otherwise 0.
     * Duplicates count once, and startDay > lastDay gives an empty list.
     */
    private ArrayList<Integer> getFilledDays(ArrayList<Integer> list, int startDay, int lastDay) {

        Boolean itemFound;
        ArrayList<Integer> filledList = new ArrayList<Integer>();

        for (int i = startDay; i <= lastDay; i++) {
            itemFound = false;
            for (int j = 0; j < list.size(); j++) {

                if (list.get(j) == i) itemFound = true;
            }
            filledList.add((itemFound) ? 1 : 0);

        }
        return (filledList);

    }

    /**
     * Turns recorded days into a 0/1 series from the first recorded day to corrLastDay and smooths
     * it into decayed window counts. It then cuts out the correlation window and applies filter.
     */
    private double[] createAvgEntries(ArrayList<Integer> list, int period, int corrStartDay, int corrLastDay) {

        // list.get(0) is taken as the earliest day, so an empty list throws. The span check
        // prevents that for callers.
        ArrayList<Integer> filledList = getFilledDays(list, list.get(0), corrLastDay);

        double[] dataSet = new double[filledList.size()];

        int localPeriod = Math.min(period, filledList.size());
        float localAvg = 0, min = localPeriod;

        // min becomes the smallest running mean of the first i+1 days, times period. For period 7
        // with only day 0 set, i = 0 gives 7, and i = 6 gives 1, so min is 1.
        for (int i = 0; i < localPeriod; i++) {

            for (int j = 0; j <= i; j++) {
                localAvg = localAvg + (float) filledList.get(j) / (i + 1) * period;

            }

            if (localAvg < min) min = localAvg;
            localAvg = 0;
        }


        for (int i = 0; i < filledList.size(); i++) {

            dataSet[i] = 0;

            float oldWeight = 1f;
            float allWeights = 0f;

            float totSum = 0;


            // From day `period` on, the value is a weighted average of the period-day counts
            // ending at j. There are up to 31 windows, each weighted 0.9 times the next newer one.
            if (i >= period) {

                // weighted sum over up to 30 previous windows, each weight 0.9 times the previous one
                for (int j = i; j >= i - 30 & j >= period - 1; j--) {

                    for (int q = 0; q < period; q++) {
                        totSum = totSum + (float) filledList.get(j - q) * oldWeight;


                    }
                    allWeights = allWeights + oldWeight;
                    oldWeight = oldWeight * 0.9f;


                }
                // For i = 7 and period 7, two windows are summed: days 1–7 with weight 1 and days
                // 0–6 with weight 0.9, then divided by 1.9.
                dataSet[i] = totSum / allWeights;
            } else {
                localAvg = 1f / localPeriod;

                for (int j = 0; j <= i; j++) {
                    totSum = totSum + (float) filledList.get(j);

                }
                // Warm-up formula for the first days, with localAvg = 1/localPeriod. For
                // localPeriod 7, min 1, i = 0 and totSum 1, this gives 1 + 1/49 − 7/49 + 6/49 = 1,
                // the same as min.
                dataSet[i] = min * (1 + localAvg / localPeriod) - localAvg + localAvg * (-min * ((float) (i + 1) / localPeriod) + totSum);


            }

        }


        // The series ends at corrLastDay, so taking its tail aligns both lists to the same
        // calendar days.
        dataSet = getSubSet(dataSet, corrStartDay, corrLastDay);

        return (filter(dataSet, 1.3f));

    }


    /**
     * Takes the last endDay-startDay+1 values. The input must be at least that long, which holds
     * because its first day is not after startDay.
     */
    private double[] getSubSet(double[] dataSet, int startDay, int endDay) {

        double[] subSet = new double[endDay - startDay + 1];
        for (int i = 0; i < subSet.length; i++) {
            subSet[i] = dataSet[dataSet.length - (endDay - startDay + 1) + i];
        }
        return (subSet);
    }


    /**
     * Two smoothing passes, one forward and one backward. Each step moves 1/weight of the way
     * toward the next input, so about 0.77 with weight 1.3. Input must not be empty.
     */
    public double[] filter(double[] X, float weight) {

        // FIRST pass

        // Y stores the result of the filter
        double[] Y = new double[X.length];

        // seed the first output value with the first input value
        Double y = X[0];
        Y[0] = y;

        // iterate through each point
        for (int i = 1; i < X.length; i++) {
            // current input value
            Double x = X[i];
            // modify the current output value
            y = y + ((x - y) / weight);
            Y[i] = y;
        }

        // SECOND pass, backwards over the first pass result

        double[] Z = new double[Y.length];

        // seed with the last output value of the first pass
        y = Y[Y.length - 1];

        for (int i = Y.length - 2; i >= 0; i--) {
            // current input value
            Double x = Y[i];
            // modify the current output value
            y = y + ((x - y) / weight);
            // Each Y[i] is read just above before it is replaced, so the backward pass still sees
            // first-pass values.
            Y[i] = y;
        }
        // The first output is set back to the raw first input.
        Y[0] = X[0];

        return Y;
    }


    /**
     * Reads one MM-dd-yyyy date per line and converts it to a serial day. A missing file gives an
     * empty list.
     */
    private ArrayList<Integer> loadDays(String path, String name) {
        ArrayList<Integer> days = new ArrayList<Integer>();
        String line;

        File file = new File(path, name);

        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try (BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
                line = "";
                while (line != null) {
                    // Reading stops at the first line that fails to parse, including the null at
                    // end of file. The exception leaves the loop and the days gathered so far are
                    // returned.
                    line = br.readLine();

                    days.add(getSerialNumber(mySimpleDateFormat.parse(line)));

                }
                }

            }
        } catch (Exception e) {
        }


        return (days);

    }

    /**
     * With b true and a strong enough corrIndex, shows the strength and direction. With b true
     * otherwise, it says there is no correlation. With b false, it names the first unmet data
     * requirement.
     */
    private void updateCorrelationDescription(boolean b) {

        if (b && Math.abs(corrIndex) > minimumCorrelation) {
            Spanned corrDesc;
            String tempName1;
            String tempName2;
            String more1=getString(R.string.more1);
            String more2=getString(R.string.more2);

            // A negative link swaps the second wording to "less".
            if (corrIndex < (-minimumCorrelation)) {
                more2 = getString(R.string.less);
            }


            // When shift +1 won, the slot 2 name is shown first, and the colours below are swapped
            // to match.
            if (bestShift <= 0) {
                tempName1 = tagTextView1.getText().toString();
                tempName2 = tagTextView2.getText().toString();
            } else {
                tempName2 = tagTextView1.getText().toString();
                tempName1 = tagTextView2.getText().toString();
            }
            corrDesc = Html.fromHtml("");
            String strength=getString(R.string.weak_correlation);
            if (Math.abs(corrIndex) > strongCorrelation)
                strength=getString(R.string.strong_correlation);

            if (bestShift <= 0)
                corrDesc = Html.fromHtml("<b>" + strength + "</b><br />"+more1+" <b><font color=\"" + colorArray[itemIndex1] + "\">" + tempName1 + "</b></font>, "+more2+" <b><font color=\"" + colorArray[itemIndex2] + "\">" + tempName2 + "</b></font>");
            else
                corrDesc = Html.fromHtml("<b>" + strength + "</b><br />"+more1+" <b><font color=\"" + colorArray[itemIndex2] + "\">" + tempName1 + "</b></font>, "+more2+" <b><font color=\"" + colorArray[itemIndex1] + "\">" + tempName2 + "</b></font>");

            TextView descView = (TextView) correlationsView.findViewById(R.id.correlation_description);
            descView.setText(corrDesc);
        } else if (b) {
            String tempName1 = tagTextView1.getText().toString();
            String tempName2 = tagTextView2.getText().toString();
            Spanned corrDesc = Html.fromHtml(getString(R.string.no_correlations_between)+" <b><font color=\"" + colorArray[itemIndex1] + "\">" + tempName1 + "</b></font> "+getString(R.string.and)+" <b><font color=\"" + colorArray[itemIndex2] + "\">" + tempName2 + "</b></font>");
            TextView descView = (TextView) correlationsView.findViewById(R.id.correlation_description);
            descView.setText(corrDesc);

        } else {
            String tempName1 = tagTextView1.getText().toString();
            String tempName2 = tagTextView2.getText().toString();
            Spanned corrDesc = Html.fromHtml("");

            // Reasons are checked in a fixed order. The shared window runs to today, so a list whose
            // first day lies less than minimumSpan days back is named.
            if (days1.size() < minimumSize) {
                corrDesc = Html.fromHtml(getString(R.string.need_more_data)+" <b><font color=\"" + colorArray[itemIndex1] + "\">" + tempName1 + "</b></font> (" + getString(R.string.minimum) + " " + minimumSize + " "+getString(R.string.events)+")");

            } else if (periodEnd - days1.get(0) < minimumSpan) {
                corrDesc = Html.fromHtml(getString(R.string.need_more_data)+" <b><font color=\"" + colorArray[itemIndex1] + "\">" + tempName1 + "</b></font> (" + getString(R.string.minimum) + " " + minimumSpan + " "+getString(R.string.days)+")");

            } else if (days2.size() < minimumSize) {
                corrDesc = Html.fromHtml(getString(R.string.need_more_data)+" <b><font color=\"" + colorArray[itemIndex2] + "\">" + tempName2 + "</b></font> (" + getString(R.string.minimum) + " " + minimumSize + " "+getString(R.string.events)+")");

            } else if (periodEnd - days2.get(0) < minimumSpan) {
                corrDesc = Html.fromHtml(getString(R.string.need_more_data)+" <b><font color=\"" + colorArray[itemIndex2] + "\">" + tempName2 + "</b></font> (" + getString(R.string.minimum) + " " + minimumSpan + " "+getString(R.string.days)+")");

            } else {
                corrDesc = Html.fromHtml("<b><font color=\"" + colorArray[itemIndex1] + "\">" + tempName1 + "</b></font> "+getString(R.string.and)+" <b><font color=\"" + colorArray[itemIndex2] + "\">" + tempName2 + "</b></font>: "+getString(R.string.no_data_same_period));

            }


            TextView descView = (TextView) correlationsView.findViewById(R.id.correlation_description);
            descView.setText(corrDesc);
        }
    }

    /**
     * Stores the chosen positions in the default preferences, where loadCurrentItem reads them
     * back.
     */
    private void setCurrentItem(int i, int j) {
        currentItem = i;
        currentSubItem = j;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("current_item", currentItem);
        editor.putInt("current_sub_item", currentSubItem);
        editor.commit();

    }

    /**
     * Reselects the stored sub-item, with 0,0 as default.
     */
    private void loadCurrentItem() {
        currentItem = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_item", 0);
        currentSubItem = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_sub_item", 0);
        // Positions that no longer exist, such as on an empty list, throw, and the exception is
        // swallowed, so no slot is filled.
        try {
            highLightSubItem(itemList.getItemByIndex(currentItem).getSubItemView(currentSubItem));
        } catch (Exception e) {
        }
    }

    public String getItemName(ExpandingItem v) {
        return ((TextView) v.findViewById(R.id.title)).getText().toString();
    }

    public String getSubItemName(View v) {
        return ((TextView) v.findViewById(R.id.sub_title)).getText().toString();
    }


    /**
     * Resets colour, weight and selected flag on every sub-item whose title equals neither tag
     * text. Same-named sub-items under different items therefore keep their highlight together.
     */
    private void clearSubItemsStyle() {

        ExpandingItem item;
        View subItemCleared;

        for (int i = 0; i < itemList.getItemsCount(); i++) {
            item = itemList.getItemByIndex(i);

            for (int j = 0; j < item.getSubItemsCount(); j++) {
                subItemCleared = item.getSubItemView(j);
                TextView subTVDiff = ((TextView) subItemCleared.findViewById(R.id.sub_title));
                TextView check = (TextView) subItemCleared.findViewById(R.id.selected_metadata);
                if (!subTVDiff.getText().toString().equals(tagTextView1.getText().toString()) && !subTVDiff.getText().toString().equals(tagTextView2.getText().toString())) {
                    check.setText("false");
                    subTVDiff.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
                    subTVDiff.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Gregorian day-number formula minus 2415019, with integer division throughout. 1 Jan 1900
     * gives 2, and each later day adds one.
     */
    public int getSerialNumber(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        /* month starts with 0 in Java, so it is add to be compatible with algorithm */
        month += 1;
        // 29 Feb 1900 is mapped directly to 60.
        if (day == 29 && month == 2 && year == 1900) {
            return 60;
        } else {
            return (day - 32075 + 1461 * (year + 4800 + (month - 14) / 12) / 4 + 367 * (month - 2 - ((month - 14) / 12) * 12) / 12 - 3 * ((year + 4900 + (month - 14) / 12) / 100) / 4) - 2415019;
        }
    }


    /**
     * Scales the red, green and blue channels by factor, capped at 255, and keeps alpha. Red 230
     * with factor 1.2 becomes 255.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    /**
     * Sets the flag that allows askForFeedback to build its prompt.
     */
    public void setAskForFeedbackOK(Boolean OK) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("go_ask_rate", OK);
        editor.commit();
    }

    public void askForFeedback() {

        // Builds the prompt only when asking is allowed and the app is not yet marked as rated.
        // Both preferences are read because & does not short-circuit.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("go_ask_rate", false) & !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("rated", false)) {
            FragmentCalendar.mFirebaseAnalytics.logEvent("ask_for_feedback", null);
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

                            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                            // Opens the store page without keeping it in the back stack, in its
                            // own document task.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                // Falls back to the web store page when no app handles the market
                                // scheme.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                            }

                            // Marks the app as rated, so later askForFeedback calls skip the
                            // prompt.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                            editor.putBoolean("rated", true);
                            editor.commit();
                            FragmentCalendar.mFirebaseAnalytics.logEvent("rate_app", null);
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            FragmentCalendar.mFirebaseAnalytics.logEvent("refuse_to_rate", null);
                        }
                    })

                    .build();
            // Clears permission once the prompt is built, so another prompt needs
            // setAskForFeedbackOK(true) again.
            setAskForFeedbackOK(false);

        }


    }


}
