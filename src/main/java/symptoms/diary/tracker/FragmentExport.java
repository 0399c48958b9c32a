/*
 * Builds an export screen that lists every item folder under the app's files directory as an
 * expandable entry, with one selectable sub-item per ".txt" file inside it. Tapping a sub-item
 * toggles it in exportList, and the chip list in the RecyclerView shows that same list, so
 * selections and chip removals stay in step. On export, a background thread reads the dates stored
 * in each selected file and writes one CSV row per date. A Handler then shows a result dialog from
 * which the file can be shared. Static fields on FragmentCalendar decide whether the list is
 * rebuilt on resume and whether export is unlocked.
 */
package symptoms.diary.tracker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.beloo.widget.chipslayoutmanager.layouter.breaker.IRowBreaker;
import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;
import com.github.mikephil.charting.charts.BarChart;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FragmentExport extends Fragment {

    private View exportView;
    private ExpandingList itemList;
    private RecyclerView mRecyclerView;
    private myTagsAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private ChipsLayoutManager chipsLayoutManager;
    private BarChart mChart;
    /**
     * Root of internal storage, with item folders under path + "/ITEMS"; set once in onCreateView.
     */
    private String path;

    /**
     * Indices read from default SharedPreferences in loadCurrentItem and written back by
     * setCurrentItem.
     */
    private int currentItem;
    private int currentSubItem;
    private SharedPreferences preferences;
    private String currSubItemKey;
    private String currItemKey;

    private TextView exportTextView;
    private TextView selectAllTextView;

    private ArrayList<Integer> colorList;
    /**
     * Each entry has the form "<path>/ITEMS/<item>/<sub-item>.txt,<item index>", for example
     * ".../ITEMS/Sleep/Headache.txt,2". The adapter holds this same list, so every add or remove
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> exportList;

    private SimpleDateFormat mySimpleDateFormat;
    private SimpleDateFormat mySimpleDateFormatFileName;

    /**
     * Scratch list refilled by loadSelectedDaysFromFile for each exported entry; the export thread
     * reads it right after each fill.
     */
    private ArrayList<Date> selectedDates;

    /**
     * Set by exportFile and read later by showExportDialog and shareFile, so the dialog shows and
     * shares the file most recently written.
     */
    private File folder;
    private String folderPath;
    private String filename;

    /**
     * Filled by loadItems from a resource array; the go-pro dialog uses entry 0, so loadItems must
     * have run before exportFile.
     */
    private String[] colorArray;

    /**
     * While true, highLightSubItem always takes the select branch instead of toggling.
     */
    private boolean selectAllMode = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        exportView = inflater.inflate(R.layout.fragment_export, container, false);

        // Same pattern for parsing the date lines in item files and for writing the CSV Day
        // column.
        mySimpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        // Gives names such as "yyyyMMdd - HHmmss Export.csv", so exports made in different seconds
        // do not overwrite each other.
        mySimpleDateFormatFileName = new SimpleDateFormat("yyyyMMdd - HHmmss");
        selectedDates = new ArrayList<Date>();

        path = getContext().getFilesDir().getPath();

        preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        currSubItemKey = getContext().getPackageName() + ".currsubitem";
        currItemKey = getContext().getPackageName() + ".curritem";

        // Must exist before setUpRecyclerView, which hands this exact list to the adapter.
        exportList = new ArrayList<>();

        // Order matters: the RecyclerView needs chipsLayoutManager, and loadItems builds the views
        // that highLightSubItem later reads.
        setUpLayoutManager();
        setUpRecyclerView();

        loadItems();
        setUpExport();

        return exportView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) //Only manually call onResume if fragment is already visible
        {
            //Otherwise, onResume is automatically called
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh for pages that are resumed but not visible.
        if (!getUserVisibleHint()) {
            return;
        }

        // Rebuilds only on first display (nothing selected yet) or when the calendar screen has
        // set the update flag; loadCurrentItem then toggles the stored current sub-item.
        if (exportList.isEmpty() || FragmentCalendar.updateItemExport)
        {
            updateItems();
            loadCurrentItem();
        }
    }

    /**
     * Makes a signature of the list, with each item counted as its sub-items plus one. For
     * example, items with 3 and 0 sub-items give [4, 1]. The views are rebuilt when this differs
     * from FragmentCalendar.itemCheck or the update flag is set.
     */
    private void updateItems()
    {
        int[] temp= new int[itemList.getItemsCount()];
        for (int i=0; i<temp.length; i++)
        {
            temp[i] = itemList.getItemByIndex(i).getSubItemsCount()+1;
        }

        if (!Arrays.equals(temp, FragmentCalendar.itemCheck) || FragmentCalendar.updateItemExport)
        {
            loadItems();
            FragmentCalendar.updateItemExport = false;

        }
    }


    /**
     * Wires the Export and Select-all chips. Export first asks for storage permission, and the
     * result comes back through onRequestPermissionsResult with request code 0.
     */
    private void setUpExport()
    {
        exportTextView = (TextView) exportView.findViewById(R.id.export_tag);
        exportTextView.setText(getString(R.string.export));

        // Backgrounds may be any of three drawable types, each of which sets its color in a
        // different way; a background of any other type keeps its own color.
        Drawable mDrawable = exportTextView.getBackground();

        if(mDrawable instanceof ShapeDrawable) {
            ((ShapeDrawable)mDrawable).getPaint().setColor(ContextCompat.getColor(getContext(), R.color.noCorr1));
        } else if(mDrawable instanceof GradientDrawable) {
            ((GradientDrawable)mDrawable).setColor(ContextCompat.getColor(getContext(), R.color.noCorr1));
        } else if(mDrawable instanceof ColorDrawable) {
            ((ColorDrawable)mDrawable).setColor(ContextCompat.getColor(getContext(), R.color.noCorr1));
        }

        exportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Writing to external storage needs this runtime permission. Without it, the
                    // request is sent, and exportFile runs later from the permission callback.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        exportFile();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        selectAllTextView = (TextView) exportView.findViewById(R.id.select_all_tag);
        selectAllTextView.setText(getString(R.string.select_all));

        Drawable mDrawable2 = selectAllTextView.getBackground();

        if(mDrawable2 instanceof ShapeDrawable) {
            ((ShapeDrawable)mDrawable2).getPaint().setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
        } else if(mDrawable2 instanceof GradientDrawable) {
            ((GradientDrawable)mDrawable2).setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
        } else if(mDrawable2 instanceof ColorDrawable) {
            ((ColorDrawable)mDrawable2).setColor(ContextCompat.getColor(getContext(), R.color.noCorr2));
        }

        selectAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });

    }

    /**
     * Calls highLightSubItem on every sub-item of every item with selectAllMode set, so
     * already-selected entries stay selected; the contains check there keeps paths from being
     * added twice.
     */
    public void selectAll()
    {
        selectAllMode = true;
        for (int i = 0; i<itemList.getItemsCount(); i++) {
            ExpandingItem currItem = itemList.getItemByIndex(i);
            for (int j = 0; j<currItem.getSubItemsCount(); j++) {
                View currSubItem = currItem.getSubItemView(j);
                highLightSubItem(currSubItem);
            }

        }

        selectAllMode = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:{
                // An empty results array, as when the request is interrupted, counts as denied and
                // shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        exportFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.missing_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * Runs only when FragmentCalendar.pro_version is set; otherwise it shows an upgrade dialog
     * whose positive button asks MainActivity to start a purchase.
     */
    public void exportFile() throws IOException{

        if (FragmentCalendar.pro_version)
        {
            // Creates the export folder at the root of external storage if it is missing; mkdir
            // makes only this one level.
            folder = new File(Environment.getExternalStorageDirectory() + "/Correlate Export");

            boolean folderCreated = false;
            if (!folder.exists())
                folderCreated = folder.mkdir();

            System.out.println("" + folderCreated);

            folderPath = folder.getCanonicalPath();

            filename = folder.toString() + "/" + mySimpleDateFormatFileName.format(Calendar.getInstance().getTime()) + " Export.csv";

            final String appName = getString(R.string.app_name);
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
                    appName, getString(R.string.export_in_progress), true);

            // Made on the thread that calls exportFile (the UI thread for a click), so
            // handleMessage runs the dialog and analytics code there and not on the worker.
            final Handler handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg) {
                    showExportDialog();

                    Bundle bundle = new Bundle();
                    bundle.putInt("exported_subitems", exportList.size());
                    FragmentCalendar.mFirebaseAnalytics.logEvent("export", bundle);
                }
            };

            new Thread() {
                @Override
                public void run() {

                    try
                    {
                        // Writes a header "Item,Day," and then one row per stored date; every line
                        // ends with a trailing comma.
                        FileWriter fileWriter = new FileWriter(filename);

                        fileWriter.append("Item" + ",");
                        fileWriter.append("Day" + ",");
                        fileWriter.append('\n');

                        for (int i = 0; i < exportList.size(); i++)
                        {
                            // For ".../ITEMS/Sleep/Headache.txt,2" this gives directory
                            // ".../ITEMS/Sleep", and the next line gives file "Headache.txt"; the
                            // ",2" item index is dropped.
                            String myDirectory = exportList.get(i).substring(0,exportList.get(i).lastIndexOf("/"));

                            String myFile = exportList.get(i).substring(exportList.get(i).lastIndexOf("/")+1, exportList.get(i).lastIndexOf(","));

                            loadSelectedDaysFromFile(myDirectory, myFile);

                            for (int j = 0; j <selectedDates.size(); j++)
                            {
                                // Strips the four-character ".txt" suffix, so the row reads
                                // "Headache,<date>," with the date in MM-dd-yyyy.
                                fileWriter.append(myFile.substring(0, myFile.length() - 4) + "," + mySimpleDateFormat.format(selectedDates.get(j)) + ",");
                                fileWriter.append('\n');
                            }

                        }

                        fileWriter.close();

                        // The result dialog appears only once the file is written.
                        handler.sendEmptyMessage(0);
                    }
                    catch(Exception e)
                    {
                        e.toString();
                    }

                    // Dismissed whether the write succeeded or not, so the spinner never stays up
                    // after a failure.
                    progressDialog.dismiss();

                }
            }.start();
        }

        else
        {

            // Shows the upgrade prompt with the first item color as the positive button
            // background.
            new FancyGifDialog.Builder(getActivity())
                    .setTitle(getString(R.string.go_pro))
                    .setMessage(getString(R.string.go_pro_desc))
                    .setNegativeBtnText(getString(R.string.cancel))
                    .setPositiveBtnBackground(colorArray[0])
                    .setPositiveBtnText(getString(R.string.yes_sure))
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.go_pro)
                    .isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener()
                    {
                        @Override
                        public void OnClick() {
                            ((MainActivity) getActivity()).askForPurchase();
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener()
                    {
                        @Override
                        public void OnClick() {
                        }
                    })
                    .build();
        }
    }

    /**
     * Shows the folder path in the message; the share button sends the file named in the filename
     * field.
     */
    private void showExportDialog()
    {
        new FancyGifDialog.Builder(getActivity())
                .setTitle(getString(R.string.export_title))
                .setMessage(getString(R.string.export_desc) + "\n" + folderPath)
                .setNegativeBtnText(getString(R.string.yes_sure))
                .setPositiveBtnBackground("#FF4081")
                .setPositiveBtnText(getString(R.string.share_file))
                .setNegativeBtnBackground("#FFA9A7A8")
                .setGifResource(R.drawable.export_gif)   //Pass your Gif here
                .isCancellable(true)
                .OnPositiveClicked(new FancyGifDialogListener()
                {
                    @Override
                    public void OnClick() {
                        shareFile(filename);
                    }
                })
                .OnNegativeClicked(new FancyGifDialogListener()
                {
                    @Override
                    public void OnClick() {

                    }
                })
                .build();
    }


    /**
     * Does nothing if the file is missing. Otherwise it shares the file as text/csv through a
     * FileProvider content URI whose authority must match the provider declared for the app.
     */
    public void shareFile(String stringurl)  {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        File myFile = new File(stringurl);

        if (myFile.exists())
        {
            sharingIntent.setType("text/csv");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "symptoms.diary.tracker", myFile));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Correlate export - " + mySimpleDateFormatFileName.format(Calendar.getInstance().getTime()));
            startActivity(Intent.createChooser(sharingIntent, "Share File"));
        }

    }

    /**
     * Clicking a chip calls removeItemFromList with the clicked view, which undoes the selection
     * in the expanding list as well.
     */
    private void setUpRecyclerView(){
        mRecyclerView = (RecyclerView) exportView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(chipsLayoutManager);

        RecyclerViewClickListener listener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view) {
                removeItemFromList(view);
            }
        };

        mAdapter = new myTagsAdapter(exportList, getContext(), listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Parses the chip text, which is an exportList entry. For ".../Sleep/Headache.txt,2" it gets
     * name "Headache" and item index 2, then unselects each sub-item of item 2 whose title equals
     * the name.
     */
    public void removeItemFromList(View view)
    {
        TextView myView = (TextView) view.findViewById(R.id.data_tv);
        String content = myView.getText().toString();
        String itemName = content.substring(content.lastIndexOf("/")+1, content.lastIndexOf(".txt"));
        // The index was written by Integer.toString, so decode sees a plain decimal with no
        // leading zeros.
        int itemNumber = Integer.decode(content.substring(content.lastIndexOf(",")+1));

        // Only entries still in the list are handled; a stale chip text leaves the views
        // unchanged.
        if (exportList.contains(content))
        {
            ExpandingItem currItem = itemList.getItemByIndex(itemNumber);
            for (int i = 0; i<currItem.getSubItemsCount(); i++)
            {
                TextView subItemTitle = ((TextView) currItem.getSubItemView(i).findViewById(R.id.sub_title));
                TextView subItemHL = ((TextView) currItem.getSubItemView(i).findViewById(R.id.selected_metadata));

                if (subItemTitle.getText().toString().equals(itemName))
                {
                    subItemHL.setText("false");
                    subItemTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
                    subItemTitle.setTypeface(null, Typeface.NORMAL);

                }
            }


            exportList.remove(content);
            mAdapter.notifyDataSetChanged();
        }

    }



    /**
     * Lays chips out left-aligned, at most ten per row, with no forced row breaks, so rows wrap
     * only by width.
     */
    public void setUpLayoutManager() {
        chipsLayoutManager = ChipsLayoutManager.newBuilder(getContext())
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(10)
                .setGravityResolver(new IChildGravityResolver() {
                    @Override
                    public int getItemGravity(int position) {
                        return Gravity.LEFT;
                    }
                })
                .setRowBreaker(new IRowBreaker() {
                    @Override
                    public boolean isItemBreakRow(@IntRange(from = 0) int position) {
                        return false;
                    }
                })
                .setOrientation(1)
                .setRowStrategy(1)
                .withLastRow(true)
                .build();

    }


    /**
     * Rebuilds the whole list from disk. Each subdirectory of ITEMS becomes an item colored by the
     * next entry of colorArray, and each ".txt" file in it becomes a sub-item titled without the
     * extension. Sub-items are name-sorted, but items keep listFiles order.
     */
    private void loadItems()
    {
        itemList = (ExpandingList) exportView.findViewById(R.id.expanding_list_main);
        // Clears existing views first so that a rebuild does not append duplicates.
        itemList.removeAllViews();
        colorList = new ArrayList<>();

        colorArray = getResources().getStringArray(R.array.item_colors);

        File itemFolder = new File(path + "/ITEMS");
        File innerFile[] = itemFolder.listFiles();


        int colorCounter=0;
        for (File file : innerFile) {
            if(file.isDirectory()) {
                int color = Color.parseColor(colorArray[colorCounter++]);
                // colorList is indexed in step with item positions, and createSubItem relies on
                // that to look up the parent's color.
                colorList.add(color);
                ExpandingItem createdItem = createItem(file.getName(), color);

                File itemFiles[] = file.listFiles();

                Arrays.sort(itemFiles);

                for (File subfile : itemFiles) {
                    String fileTemp = subfile.getName();
                    if (fileTemp.endsWith(".txt")) {
                        String subItemTitle = fileTemp.substring(0, fileTemp.length() - 4);
                        createSubItem(createdItem, subItemTitle);
                    }
                }
            }
        }


        // Clears the calendar's rebuild request once the list reflects the files on disk.
        FragmentCalendar.updateItemExport = false;
    }

    private ExpandingItem createItem(String itemTitle, int bgColor) {
        ExpandingItem expandingItem = itemList.createNewItem(R.layout.expanding_layout);
        TextView titleTV = (TextView) expandingItem.findViewById(R.id.title);
        titleTV.setText(itemTitle);
        expandingItem.setIndicatorColor(bgColor);
        return expandingItem;
    }


    public View.OnClickListener subItemOCL = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            highLightSubItem(v);
        }
    };


    /**
     * Appends one sub-view and stores hidden metadata in it: its own index in metadata_tv, and in
     * father_metadata_tv the parent index, drawn in the parent's color. highLightSubItem later
     * reads both to rebuild the file path and choose the highlight color.
     */
    private void createSubItem(ExpandingItem expandingItem, String subItemTitle) {
        int current = findItemNumber(expandingItem);

        // The new view is the last one, so its index is the count minus one; for the third file of
        // an item that is 2.
        expandingItem.createSubItems(1);
        View subItem = expandingItem.getSubItemView(expandingItem.getSubItemsCount()-1);

        TextView subTitleTV = (TextView) subItem.findViewById(R.id.sub_title);
        subTitleTV.setText(subItemTitle);

        subItem.setOnClickListener(subItemOCL);

        TextView subItemNumber = (TextView) subItem.findViewById(R.id.metadata_tv);
        subItemNumber.setText(Integer.toString(expandingItem.getSubItemsCount()-1));

        TextView itemColor = (TextView) subItem.findViewById(R.id.father_metadata_tv);
        itemColor.setTextColor(colorList.get(current));
        itemColor.setText(Integer.toString(current));

        ((ImageButton) subItem.findViewById(R.id.delete_button)).setVisibility(View.GONE);
        ((ImageButton) subItem.findViewById(R.id.edit_button)).setVisibility(View.GONE);
        ((ImageButton) subItem.findViewById(R.id.add_button)).setVisibility(View.GONE);

    }

    /**
     * Linear scan by equals; it returns -1 when the item is not in the list.
     */
    private int findItemNumber(ExpandingItem item)
    {
        for (int i=0; i<itemList.getItemsCount(); i++)
        {
            if (itemList.getItemByIndex(i).equals(item))
            {
                return i;
            }
        }

        return -1;
    }



    /**
     * Toggles a sub-item using the "true"/"false" flag text in selected_metadata. Selecting makes
     * the title bold, colors it like its parent, and adds its path to exportList; unselecting
     * restores the normal style and removes the path.
     */
    private void highLightSubItem(View v)
    {
        TextView textView = (TextView) v.findViewById(R.id.father_metadata_tv);
        String colorNumber = textView.getText().toString();
        int intColorNumber = Integer.decode(colorNumber);

        TextView subItemNumberTV = (TextView) v.findViewById(R.id.metadata_tv);
        int subItemNumber = Integer.decode(subItemNumberTV.getText().toString());

        TextView subItemSelected = (TextView) v.findViewById(R.id.selected_metadata);
        String isSelected = subItemSelected.getText().toString();

        TextView subItemTitleTV = (TextView) v.findViewById(R.id.sub_title);

        // Builds the same entry format that the export thread and removeItemFromList parse, for
        // example ".../ITEMS/Sleep/Headache.txt,2".
        String filePath = path + "/ITEMS" + "/" + getItemName(itemList.getItemByIndex(intColorNumber)) + "/" + getSubItemName(itemList.getItemByIndex(intColorNumber).getSubItemView(subItemNumber)) + ".txt," + intColorNumber;

        if (isSelected.contains("false") || selectAllMode) {

            subItemSelected.setText("true");
            // Copies the parent color from the hidden index TextView, which createSubItem colored
            // with the item's color.
            subItemTitleTV.setTextColor(textView.getCurrentTextColor());
            subItemTitleTV.setTypeface(null, Typeface.BOLD);

            if (!exportList.contains(filePath))
            {
                exportList.add(filePath);
                mAdapter.notifyDataSetChanged();
            }

        }
        else
        {

            subItemSelected.setText("false");
            subItemTitleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
            subItemTitleTV.setTypeface(null, Typeface.NORMAL);


            if (exportList.contains(filePath))
            {
                exportList.remove(filePath);
                mAdapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(getContext(),"Error",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Stores the indices with commit, so they are written before the method returns.
     */
    private void setCurrentItem(int item, int subItem)
    {
        currentItem = item;
        currentSubItem = subItem;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("current_item", currentItem);
        editor.putInt("current_sub_item", currentSubItem);
        editor.commit();
    }


    /**
     * Missing keys default to item 0, sub-item 0; highLightSubItem then toggles that sub-item, so
     * one that is already selected becomes unselected.
     */
    private void loadCurrentItem()
    {
        currentItem = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_item", 0);
        currentSubItem = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_sub_item", 0);

        View newItem = itemList.getItemByIndex(currentItem).getSubItemView(currentSubItem);

        highLightSubItem(newItem);

    }

    public String getItemName(ExpandingItem item)
    {
        TextView myText = (TextView) item.findViewById(R.id.title);
        return myText.getText().toString();
    }
    public String getSubItemName(View v)
   {
        TextView subTitleTV = (TextView) v.findViewById(R.id.sub_title);
        return subTitleTV.getText().toString();
    }

    /**
     * Resets only the text style; it leaves the selection flag and exportList as they are.
     */
    private void clearSubItemsStyle(ExpandingItem item)
    {
        for (int i = 0; i< item.getSubItemsCount(); i++)
        {
            TextView subItemTitleTV = (TextView) item.getSubItemView(i).findViewById(R.id.sub_title);
            subItemTitleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
            subItemTitleTV.setTypeface(null, Typeface.NORMAL);
        }
    }


    /**
     * Reads the date lines of one item file into selectedDates, parsing each as MM-dd-yyyy. The
     * list is cleared first, so a missing file leaves it empty. Any exception is logged, and dates
     * already added stay in the list.
     */
    private void loadSelectedDaysFromFile(String myDirectory, String myFile)
    {
        selectedDates.clear();

        File myFileTemp = new File(myDirectory, myFile);

        try {
            if (myFileTemp.exists()) {
                // Reading data from file_items
                FileInputStream fis = new FileInputStream(myFileTemp);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(fis))) {

                String content="";

                while (content != null) {
                    content = in.readLine();
                    Date dateTemp = mySimpleDateFormat.parse(content);

                    selectedDates.add(dateTemp);
                }
                }
            }
            else {
                Log.d("log", "file does not exist");
            }
        } catch (Exception e) {
            Log.d("log", e.toString());

        }
    }


    /**
     * The flag that askForFeedback checks before showing the rating prompt.
     */
    public void setAskForFeedbackOK(Boolean b)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("go_ask_rate", b);
        editor.commit();
    }


    /**
     * Prompts for a rating only when go_ask_rate is set and the app has not been rated, then
     * clears go_ask_rate; the prompt is shown once each time the flag is set again.
     */
    public void askForFeedback()
    {
        boolean go_ask_rate = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("go_ask_rate", false);
        boolean has_been_rated = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("rated", false);

        if (go_ask_rate && !has_been_rated)
        {
            FragmentCalendar.mFirebaseAnalytics.logEvent("ask_for_feedback", null);
            new FancyGifDialog.Builder(getActivity())
                    .setTitle(getString(R.string.rate_title))
                    .setMessage(getString(R.string.rate_desc))
                    .setNegativeBtnText(getString(R.string.cancel))
                    .setPositiveBtnBackground("#FF4081")
                    .setPositiveBtnText(getString(R.string.yes_sure))
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.rate)   //Pass your Gif here
                    .isCancellable(false)
                    .OnPositiveClicked(new FancyGifDialogListener()
                    {
                        @Override
                        public void OnClick() {
                            // Tries the store app's URI scheme first and falls back to the web
                            // page when no activity handles it.
                            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                            }

                            // Marks the app as rated after the store opens, so the prompt is not
                            // shown again.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                            editor.putBoolean("rated", true);
                            editor.commit();

                            FragmentCalendar.mFirebaseAnalytics.logEvent("rate_app", null);
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener()
                    {
                        @Override
                        public void OnClick() {
                            FragmentCalendar.mFirebaseAnalytics.logEvent("refuse_to_rate", null);
                        }
                    })
                    .build();

            setAskForFeedbackOK(false);
        }
    }
}
