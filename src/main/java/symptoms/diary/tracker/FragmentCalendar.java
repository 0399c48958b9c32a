/*
 * Keeps a calendar diary in which each tracked entry is a text file of dates, stored under an
 * ITEMS folder in the app's files directory with one subfolder per category. onCreateView seeds
 * the default files once, builds the expanding list from those folders and wires the calendar.
 * onResume then restores the last highlighted entry, whose dates are loaded into the calendar
 * after a short delay. Every calendar selection change rewrites the current file from the full
 * selection, while clearSelection suppresses that write during resets. Each list row carries its
 * item and sub-item indices as text in small views, which the click handlers decode to find their
 * targets. The pro flag, usage counters, tutorial flag and saved selection all live in the default
 * shared preferences.
 */
package symptoms.diary.tracker;

import android.annotation.SuppressLint;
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
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.SimpleTarget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Every item's sub-item list ends with a "+" entry, so real sub-items occupy indices 0 to count-2.
 * Several count checks below add or subtract one for that reason.
 */
public class FragmentCalendar extends Fragment{

    // Declare in and outs
    private View fragmentView;
    public CalendarView cv;
    /**
     * Snapshot of the calendar's selected dates, taken in daySelected and written out by
     * writeFile. It is only assigned there, so a write needs a selection event to have happened
     * first.
     */
    private List<Calendar> selectedDays;
    private TextView tabTextView;
    /**
     * Rebuilt from scratch on every file load and handed to the calendar in a single addDays call.
     */
    private Set<Day> daysToSelect;
    /**
     * Root of the app's private files directory; category folders live under path plus /ITEMS.
     */
    private String path;

    // saved highlighted sub item settings
    public int currentItem;
    /**
     * Index of the highlighted sub-item within item currentItem. setCurrentItem persists both
     * indices and loadCurrentItem reads them back.
     */
    public int currentSubItem;

    /**
     * The same format both writes and parses date lines: month, day and four-digit year joined by
     * hyphens. Changing it would make existing files stop parsing.
     */
    private SimpleDateFormat mySimpleDateFormat;

    /**
     * While true, writeFile returns without touching disk; only clearSelection raises it, around
     * the calendar reset.
     */
    private boolean dontWriteFile;
    /**
     * File name of the highlighted sub-item including .txt. Together with currentSubItemPath, the
     * item folder, it names the file that writeFile rewrites. Both stay null until a sub-item is
     * highlighted, and writeFile refuses null parts.
     */
    private String currentSubItemName;
    private String currentSubItemPath;
    private File currentFile;
    private SharedPreferences preferences;
    /**
     * Day queued by a row's add button. highlightSubItem adds it to the calendar after the row's
     * file has loaded, then resets it to null.
     */
    private Day dayToAdd;
    /**
     * Per-item sub-item counts, each including the trailing "+" entry, rebuilt by updateItems on
     * every visible resume.
     */
    public static int[] itemCheck;

    // calendar settings
    private int colorToSet;

    // add item stuff
    private EditText myEditText;
    /**
     * Built once by setupInputFilter and attached to the edit field every time that field is
     * shown, so typed names stay usable as file names.
     */
    private InputFilter fileNameInputFilter;
    /**
     * Item index and name of a sub-item just added. They are kept so highlightNewSubItem can find
     * the row again after loadItems has replaced every row view.
     */
    private int newItemNumber;
    private String newName;

    // tutorial stuff
    private int height;
    private int width;
    private boolean tutorial_showed;

    // item delete stuff
    private int fatherNumberToDelete;
    /**
     * Captured when the delete dialog opens, because the dialog's confirm callback runs later and
     * reads them from here.
     */
    private int subItemNumberToDelete;

    // item edit stuff
    private int fatherNumberToEdit;
    /**
     * Captured when editing starts, because the editor action callback runs later and reads them
     * from here.
     */
    private int subItemNumberToEdit;
    /**
     * Title hidden while an edit field is shown; the keyboard listener makes it visible again when
     * the keyboard closes.
     */
    private TextView myTextViewBeingEdited;
    /**
     * First-launch time in milliseconds from preferences, read only by checkProVersion. It is zero
     * until computeUsage stores it.
     */
    private long first_time_open;

    // analytics
    public static FirebaseAnalytics mFirebaseAnalytics;

    // expandable list
    private ExpandingList itemList;
    /**
     * Indices decoded from the row last passed to highlightSubItem. The delayed task there saves
     * them as the current selection.
     */
    private int fatherNumber;
    private int subItemNumber;
    // color list
    private ArrayList<Integer> colorList;
    /**
     * Color strings from resources. Entry j colors the j-th item folder listed, and the same entry
     * colors the dialog buttons shown for that item.
     */
    private String[] colorArray;

    /**
     * Raised after a successful rename. Within this class these flags are only set, never read or
     * cleared.
     */
    public static Boolean updateItemStats = false;
    public static Boolean updateItemCorrelation = false;
    public static Boolean updateItemExport = false;

    // flags
    public static boolean pro_version;

    /**
     * Builds the view in a fixed order. The date format and analytics come first, then the pro
     * check, the filter and the calendar. Next comes path, because createFiles and loadItems build
     * file paths from it. loadItems must follow createFiles so that on first launch the seeded
     * folders exist when they are listed. Restoring the highlighted entry is left to onResume,
     * which runs after the list exists.
     */
    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_calendar, container, false);
        tabTextView = (TextView) fragmentView.findViewById(R.id.export_tag);

        mySimpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");

        // firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // check if pro version already unlocked
        if(!MainActivity.correlatePRO){
            checkProVersion();
        }else{
            unlockProVersion();
        }

        // avoid saving anything but letters and numbers
        setupInputFilter();

        setupCalendar();

        // get path to text file
        path = getContext().getFilesDir().getPath();

        // get preferences
        preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        // init all sub files
        createFiles();
        loadItems();

        setUpKeyboardListener();

        return fragmentView;
    }

    /**
     * Reads the saved pro flag and the first-launch time, and asks the activity to offer a
     * purchase only for a user who is not pro and whose first launch precedes a fixed cutoff. The
     * cutoff is built from the current time with year, month and day overwritten, so its time of
     * day follows the clock. A zero first_time_open fails the first test. A fresh install is
     * therefore never prompted here, because computeUsage stores that time only later, in
     * onResume.
     */
    private void checkProVersion(){
        pro_version = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pro_version", false);

        first_time_open = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("first_time_open", 0);
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.YEAR, 2018);
        cal.set(Calendar.MONTH, 12);
        cal.set(Calendar.DAY_OF_MONTH, 2);

        // if not yet paid and first opened before the cutoff date, then ask for purchase
        if(first_time_open > 0 && first_time_open < cal.getTimeInMillis() && !pro_version){
            ((MainActivity)getActivity()).askForPurchase();;
        }
    }

    /**
     * When the tab becomes visible on a fragment that is already resumed, onResume is invoked by
     * hand. This way the counts, saved selection and feedback check refresh on every tab switch,
     * not only on a lifecycle resume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            // on resume is already being called
            onResume();
        }
    }

    /**
     * The visibility guard means a resumed but hidden tab does no work. The order matters:
     * updateItems and loadCurrentItem need itemList built, and showTutorial reads the currentItem
     * and currentSubItem that loadCurrentItem has just restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        updateItems();
        loadCurrentItem();

        // computes if need to ask for feedback
        computeUsage();

        // show tutorial
        showTutorial();
    }

    /**
     * Shows a two-step spotlight once, the first time this runs. Centers and radii are fractions
     * of the screen size. On a 1080 by 1920 display the first circle sits at (540, 1280) and the
     * second at (540, 384), both with radius 720. Both descriptions name the row at currentItem
     * and currentSubItem, so those indices must point at an existing row.
     */
    public void showTutorial(){
        tutorial_showed = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showed_tutorial", false);
        // Get the screen dimensions
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        if(!tutorial_showed){

            SimpleTarget target1 = new SimpleTarget.Builder(getActivity())
                    .setPoint(width/2, height*2/3)// position of the spotlight around the target view
                    .setShape(new Circle(width / 1.5f)) // the spotlight shape
                    .setTitle(getString(R.string.tutorial_title_items))// the text title on spotlight
                    .setDescription(getString(R.string.tutorial_desc_items) + " " + getSubItemName(itemList.getItemByIndex(currentItem).getSubItemView(currentSubItem)))// the text description on spotlight
                    .setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>() {
                        @Override
                        public void onStarted(SimpleTarget target) {
                        }

                        @Override
                        public void onEnded(SimpleTarget target) {

                        }
                    })
                    .build();

            SimpleTarget target2 = new SimpleTarget.Builder(getActivity())
                    .setPoint(width/2, height/5)// position of the spotlight around the target view
                    .setShape(new Circle(width / 1.5f)) // the spotlight shape
                    .setTitle(getString(R.string.tutorial_title_calendar))// the text title on spotlight
                    .setDescription(getString(R.string.tutorial_desc_calendar) + " " + getSubItemName(itemList.getItemByIndex(currentItem).getSubItemView(currentSubItem)))// the text description on spotlight
                    .setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>() {
                        @Override
                        public void onStarted(SimpleTarget target) {
                        }

                        @Override
                        public void onEnded(SimpleTarget target) {

                        }
                    })
                    .build();

            Spotlight.with(getActivity())
                    .setOverlayColor(R.color.background)
                    .setDuration(1000L)
                    .setAnimation(new DecelerateInterpolator(2f))
                    .setTargets(target1,target2)
                    .setClosedOnTouchedOutside(true)
                    .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onEnded() {
                        }
                    })
                    .start();

            // The flag is written right after the spotlight starts rather than when it ends, so
            // leaving mid-tutorial still counts as shown.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putBoolean("showed_tutorial", true);
            editor.commit();
        }

    }

    /**
     * Wires the calendar and sets Saturday and Sunday as weekend days. daySelected copies the
     * calendar's whole selection and rewrites the current file, so the file mirrors the calendar
     * rather than logging changes. The two user-only callbacks just log a day_added event with
     * data_size +1 or -1, tagged with the name shown in the tab.
     */
    public void setupCalendar(){
        // setup calendar view
        cv = (CalendarView) fragmentView.findViewById(R.id.calendar_view);
        cv.setShowDaysOfWeekTitle(false);
        final Set<Integer> weekends = new HashSet<Integer>() {{
            add(Calendar.SATURDAY);
            add(Calendar.SUNDAY);
        }};
        cv.setWeekendDays(weekends);

        cv.setDateSelectionListener(new CalendarView.DateSelectionListener() {

            @Override
            public void daySelected() {
                // put all dates in array list
                selectedDays = cv.getSelectedDates();
                // write the file
                writeFile(currentSubItemPath, currentSubItemName);
            }

            @Override
            public void daySelectedByUser() {
                Bundle bundle = new Bundle();
                bundle.putString("subitem_name", tabTextView.getText().toString());
                bundle.putInt("data_size", 1);
                mFirebaseAnalytics.logEvent("day_added", bundle);
            }

            @Override
            public void dayUnselectedByUser() {
                Bundle bundle = new Bundle();
                bundle.putString("subitem_name", tabTextView.getText().toString());
                bundle.putInt("data_size", -1);
                mFirebaseAnalytics.logEvent("day_added", bundle);
            }
        });

        // set colors to calendar
        cv.setCalendarBackgroundColor(Color.TRANSPARENT);
        cv.setMonthTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        cv.setDayTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
        cv.setDisabledDayTextColor(ContextCompat.getColor(getContext(), R.color.gradientDark));
        cv.setOtherDayTextColor(Color.TRANSPARENT);

    }

    /**
     * Rebuilds itemCheck from the current list. Each count includes the "+" entry, so an item with
     * three sub-items stores 4.
     */
    private void updateItems(){
        itemCheck = new int[itemList.getItemsCount()];
        for(int i = 0; i<itemCheck.length; i++){
            itemCheck[i] = itemList.getItemByIndex(i).getSubItemsCount();
        }
    }

    // create expandable list from folders and files
    private void loadItems(){
        // expandable list
        itemList = (ExpandingList) fragmentView.findViewById(R.id.expanding_list_main);
        // Existing views are removed first because this also runs after adds. Without the removal,
        // rebuilt items would stack under the old ones.
        itemList.removeAllViews();

        // get color list
        colorList = new ArrayList<>();
        colorArray = getResources().getStringArray(R.array.item_colors);
        // j counts only directories, so plain files in ITEMS do not consume colors. colorList
        // index k therefore matches the k-th created item, which createSubItem looks up through
        // findItemNumber.
        int j = 0;
        // get ITEMS folders
        File[] itemsArray = (new File(path + "/ITEMS")).listFiles();
        for(File f : itemsArray){
            // each folder will be an item
            if(f.isDirectory()){
                // get the color
                int color = Color.parseColor(colorArray[j]);
                j++;
                colorList.add(color);

                // create item
                ExpandingItem item = createItem(f.getName(), color);

                // sort files
                File[] children = f.listFiles();
                // Sorting by path gives a stable lexicographic order within an item. The sub-item
                // indices stored in the rows, and the saved current_sub_item, depend on this
                // order.
                Arrays.sort(children);
                // get sub files
                for(File file : children){
                    String subItemName = file.getName();
                    // Only .txt files become sub-items. Removing the four characters of ".txt"
                    // gives the display name, and elsewhere the file name is rebuilt from that
                    // name by appending ".txt" again.
                    if(subItemName.endsWith(".txt")){
                        // get name without extension
                        subItemName = subItemName.substring(0, subItemName.length()-4);
                        // create sub item
                        createSubItem(item, subItemName);
                    }

                }

                // add plus button sub item
                addPlusSubItem(item);
            }
        }

    }

    /**
     * Seeds the default categories and entries only on the first run, guarded by files_created.
     * Names come from string resources, so folder and file names follow the device language at
     * that moment. createSubItemFile leaves existing files alone, so a repeated run would not
     * erase recorded days.
     */
    private void createFiles(){

        boolean files_created = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("files_created", false);
        if(!files_created) {
            // activities
            createSubItemFile(getString(R.string.activities), getString(R.string.meditation));
            createSubItemFile(getString(R.string.activities), getString(R.string.reading));
            createSubItemFile(getString(R.string.activities), getString(R.string.smoking));
            createSubItemFile(getString(R.string.activities), getString(R.string.studying));
            createSubItemFile(getString(R.string.activities), getString(R.string.training));
            createSubItemFile(getString(R.string.activities), getString(R.string.walking));
            createSubItemFile(getString(R.string.activities), getString(R.string.working));
            // symptoms
            createSubItemFile(getString(R.string.symptoms), getString(R.string.abdominal_pain));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.anxiety));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.chest_pain));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.chills));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.diarrhea));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.fever));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.flu));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.headache));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.itch));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.menstruation));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.muscolar_pain));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.nausea));
            createSubItemFile(getString(R.string.symptoms), getString(R.string.stuffy_nose));
            // food
            createSubItemFile(getString(R.string.food), getString(R.string.alcohol));
            createSubItemFile(getString(R.string.food), getString(R.string.bread));
            createSubItemFile(getString(R.string.food), getString(R.string.cereals));
            createSubItemFile(getString(R.string.food), getString(R.string.coffee));
            createSubItemFile(getString(R.string.food), getString(R.string.dairy_products));
            createSubItemFile(getString(R.string.food), getString(R.string.eggs));
            createSubItemFile(getString(R.string.food), getString(R.string.fish));
            createSubItemFile(getString(R.string.food), getString(R.string.fruits));
            createSubItemFile(getString(R.string.food), getString(R.string.nuts));
            createSubItemFile(getString(R.string.food), getString(R.string.pasta));
            createSubItemFile(getString(R.string.food), getString(R.string.shellfish));
            createSubItemFile(getString(R.string.food), getString(R.string.soy));
            createSubItemFile(getString(R.string.food), getString(R.string.tea));
            createSubItemFile(getString(R.string.food), getString(R.string.vegetables));
            // medicines
            createSubItemFile(getString(R.string.medicines), getString(R.string.antacids));
            createSubItemFile(getString(R.string.medicines), getString(R.string.anti_inflammatory));
            createSubItemFile(getString(R.string.medicines), getString(R.string.antibiotic));
            createSubItemFile(getString(R.string.medicines), getString(R.string.antihistamines));
            createSubItemFile(getString(R.string.medicines), getString(R.string.antiseptic));
            createSubItemFile(getString(R.string.medicines), getString(R.string.aspirin));
            createSubItemFile(getString(R.string.medicines), getString(R.string.cortisone));
            createSubItemFile(getString(R.string.medicines), getString(R.string.ibuprofen));
            createSubItemFile(getString(R.string.medicines), getString(R.string.paracetamol));
            // mood
            createSubItemFile(getString(R.string.mood), getString(R.string.feel_great));
            createSubItemFile(getString(R.string.mood), getString(R.string.feel_nervous));
            createSubItemFile(getString(R.string.mood), getString(R.string.feel_ok));
            createSubItemFile(getString(R.string.mood), getString(R.string.feel_sad));
            createSubItemFile(getString(R.string.mood), getString(R.string.feel_stressed));
            createSubItemFile(getString(R.string.mood), getString(R.string.feel_tired));
            // other
            createSubItemFile(getString(R.string.other), getString(R.string.bad_sleeping));
            createSubItemFile(getString(R.string.other), getString(R.string.staying_up_late));
            createSubItemFile(getString(R.string.other), getString(R.string.wake_up_early));

            // The flag is stored only after every default file has been created.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putBoolean("files_created", true);
            editor.commit();
        }
    }

    /**
     * Makes the item folder with mkdirs, which does nothing when it already exists; a null
     * fileName creates only the folder. A new file gets the init line, while an existing file is
     * not opened, so its dates survive.
     */
    private void createSubItemFile(String dirName, String fileName){
        // create directory
        String ITEMS = path + "/ITEMS/";
        (new File(ITEMS + dirName)).mkdirs();
        if(fileName != null){
            // create the file
            File f = new File(ITEMS + dirName,
                    fileName + ".txt");

            // check if it exists already
            if(!f.exists()){
                initFile(f);
            }
        }

    }

    /**
     * A file holding only the init line stands for an entry with no days. loadSelectedDaysFromFile
     * fails to parse that line as a date and ends up with an empty set.
     */
    public void initFile(File f){
        // write a first line to identify if it is a new one
        writeToFile("init", f);
    }

    /**
     * Persists the highlighted position so the next onResume can restore it. commit writes
     * synchronously before returning.
     */
    private void setCurrentItem(int currentItemNumber, int currentSubItemNumber){
        currentItem = currentItemNumber;
        currentSubItem = currentSubItemNumber;

        // save shared values
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("current_item", currentItem);
        editor.putInt("current_sub_item", currentSubItem);
        editor.commit();
    }

    /**
     * Restores the saved position, defaulting to the first sub-item of the first item. The count
     * test excludes the trailing "+" entry. With three sub-items plus "+" the count is 4, so saved
     * index 2 passes (4 > 3) while index 3, the "+" row, fails and nothing is highlighted.
     */
    private void loadCurrentItem(){
        // get shared values
        currentItem = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_item", 0);
        currentSubItem = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_sub_item", 0);

        // check existence (if was deleted folder)
        if (itemList.getItemByIndex(currentItem).getSubItemsCount() > currentSubItem+1) {
            highlightSubItem(itemList.getItemByIndex(currentItem).getSubItemView(currentSubItem));
        }
    }

    public String getItemName(ExpandingItem item){
        TextView tv = (TextView) item.findViewById(R.id.title);
        String txt = tv.getText().toString();

        return txt;
    }

    /**
     * A row's display name, which is also its file name without the .txt suffix.
     */
    public String getSubItemName(View subItemView){
        TextView tv = (TextView) subItemView.findViewById(R.id.sub_title);
        String txt = tv.getText().toString();
        return txt;
    }

    /**
     * Rebuilds the file path from the item title and the row title. File.delete reports a missing
     * file by returning false rather than throwing, so the toast only appears for exceptions such
     * as security errors.
     */
    private void removeFile(ExpandingItem father, View child){
        File filename = new File(path + "/ITEMS/" +
                getItemName(father) + "/" +
                getSubItemName(child) + ".txt");

        // delete
        try {
            filename.delete();
        }catch(Exception e){
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Main-thread handler that delays the calendar reload and the queued day addition in
     * highlightSubItem.
     */
    private final Handler handler = new Handler();
    /**
     * Central selection routine used by row clicks, restore, add and delete flows. It decodes the
     * row's item and sub-item indices, clears styling on every item, then marks this row bold in
     * its item's color. That color is read from the text color createSubItem gave
     * father_metadata_tv. The name and color are also copied to the tab and the calendar, the
     * current file location is set, and the calendar is cleared before the reload. A null view
     * does nothing.
     */
    private void highlightSubItem(View subItemView){
        if(subItemView != null) {
            // restore old subItemCOlor
            TextView fatherColorTV = ((TextView) subItemView.findViewById(R.id.father_metadata_tv));
            fatherNumber = Integer.decode(fatherColorTV.getText().toString());
            subItemNumber = Integer.decode(((TextView) subItemView.findViewById(R.id.metadata_tv)).getText().toString());

            for (int i = 0; i < itemList.getItemsCount(); i++) {
                clearSubItemsStyle(itemList.getItemByIndex(i));
            }

            // set new
            TextView tv = (TextView) subItemView.findViewById(R.id.sub_title);
            // set color
            int parentColor = fatherColorTV.getCurrentTextColor();
            tv.setTextColor(parentColor);
            // set bold font
            tv.setTypeface(null, Typeface.BOLD);

            tabTextView.setText(tv.getText());
            //set color of tab
            Drawable tabTextViewBackground = tabTextView.getBackground();
            if (tabTextViewBackground instanceof ShapeDrawable)
                ((ShapeDrawable)tabTextViewBackground).getPaint().setColor(fatherColorTV.getCurrentTextColor());
            else if (tabTextViewBackground instanceof GradientDrawable)
                ((GradientDrawable)tabTextViewBackground).setColor(fatherColorTV.getCurrentTextColor());
            else if (tabTextViewBackground instanceof ColorDrawable)
                ((ColorDrawable)tabTextViewBackground).setColor(fatherColorTV.getCurrentTextColor());

            // The folder comes from the item title and the file from the row title plus .txt.
            // writeFile and the delayed load both use these fields.
            currentSubItemPath = path + "/ITEMS/" +
                    getItemName(itemList.getItemByIndex(fatherNumber));
            currentSubItemName = getSubItemName(subItemView) + ".txt";

            colorToSet = fatherColorTV.getCurrentTextColor();
            // set calendar
            cv.setSelectedDayBackgroundColor(colorToSet);
            cv.setWeekendDayTextColor(colorToSet);

            // clear selected days and load new ones
            clearSelection();
            // Clearing above runs with writes suppressed, so the previous entry's file keeps its
            // dates while the calendar empties. The load runs 30 ms later and reads the path
            // fields as they are at that moment. Only then is the position saved.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSelectedDaysFromFile(currentSubItemPath, currentSubItemName);
                    setCurrentItem(fatherNumber, subItemNumber);
                }
            }, 30);

            // A day queued by the add button is added at 300 ms, after the 30 ms file load, so it
            // lands on top of the loaded days rather than being wiped with the old selection. The
            // toast names the row at the decoded indices.
            if(dayToAdd != null) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        cv.addDay(dayToAdd);
                        cv.myDisplaySelectedDays();
                        dayToAdd = null;

                        Toast.makeText(getContext(), getString(R.string.day_added_feedback) + " " + getSubItemName(itemList.getItemByIndex(fatherNumber).getSubItemView(subItemNumber)), Toast.LENGTH_SHORT).show();
                    }
                }, 300);
                handler.postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 600);
            }

        }
    }

    //ONCLICK SUBITEM
    public View.OnClickListener subItemOCL = new View.OnClickListener()
    {
        // Clicking a row makes it the current entry and loads its days.
        @Override
        public void onClick(View v)
        {
            // set current sub item
            highlightSubItem(v);

        }

    };

    /**
     * Handler for the "+" row. It shows the row's edit field with the file-name filter and opens
     * the keyboard, and hides the "+" title until the keyboard listener restores it. On the editor
     * action, the "+" row is removed first and added back at the end, so a "+" row is re-added at
     * the end of the item on every path.
     */
    public View.OnClickListener addSubItemOCL = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            myEditText = (EditText) v.findViewById(R.id.sub_item_edittext);
            myEditText.setVisibility(View.VISIBLE);
            myEditText.requestFocus();
            myEditText.setFilters(new InputFilter[] { fileNameInputFilter });
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(myEditText, InputMethodManager.SHOW_IMPLICIT);


            myEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The edit field's grandparent is the row view, whose father_metadata_tv gives
                    // the item index; the "+" row stores no sub-item index.
                    final String subItemName = v.getText().toString();
                    // get father
                    View vv = (View) v.getParent().getParent();
                    // get item and sub item number
                    TextView father_metadata_tv = (TextView) vv.findViewById(R.id.father_metadata_tv);
                    int fatherNumber = Integer.decode(father_metadata_tv.getText().toString());
                    // get item
                    final ExpandingItem item = itemList.getItemByIndex(fatherNumber);
                    // remove plus sub item
                    item.removeSubItemAt(item.getSubItemsCount()-1);

                    // save file if not void
                    if(!v.getText().toString().isEmpty()) {

                        // Users without the pro flag get the upgrade dialog instead, and the typed
                        // name is not saved.
                        if(pro_version) {

                            // add sub item and create it
                            createSubItem(item, subItemName);
                            createSubItemFile(getItemName(item), subItemName);

                            // Name and item index are kept before loadItems, because the rebuild
                            // replaces every row view. highlightNewSubItem then searches the new
                            // rows by name.
                            newName = subItemName;
                            newItemNumber = fatherNumber;

                            // reload items in expandable list
                            loadItems();

                            highlightNewSubItem();

                            Bundle bundle = new Bundle();
                            bundle.putString("subitem_name", newName);
                            mFirebaseAnalytics.logEvent("add_subitem", bundle);
                        }else{
                            new FancyGifDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.go_pro))
                                    .setMessage(getString(R.string.go_pro_desc))
                                    .setNegativeBtnText(getString(R.string.cancel))
                                    .setPositiveBtnBackground(colorArray[fatherNumber])
                                    .setPositiveBtnText(getString(R.string.yes_sure))
                                    .setNegativeBtnBackground("#FFA9A7A8")
                                    .setGifResource(R.drawable.go_pro)   //Pass your Gif here
                                    .isCancellable(true)
                                    .OnPositiveClicked(new FancyGifDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            ((MainActivity)getActivity()).askForPurchase();

                                        }
                                    })
                                    .OnNegativeClicked(new FancyGifDialogListener() {
                                        @Override
                                        public void OnClick() {

                                        }
                                    })
                                    .build();
                        }
                    }

                    // Runs for empty names and refused adds as well, putting the "+" entry back
                    // after it was removed above.
                    addPlusSubItem(item);

                    hideKeyboard(getContext(), fragmentView);

                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
            });



            // hide name
            myTextViewBeingEdited = (TextView) v.findViewById(R.id.sub_title);
            myTextViewBeingEdited.setVisibility(View.GONE);
        }

    };

    /**
     * Delete button on a row. On confirm, the file is deleted, the row removed, and the calendar
     * cleared with writes suppressed. The list is then rebuilt from disk and a remaining row is
     * highlighted through findAvailableSubItem, using the indices from before the rebuild.
     */
    public View.OnClickListener deleteOCL = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            View father = (View) v.getParent().getParent();
            // get item number and sub item number
            TextView father_metadata_tv = (TextView) father.findViewById(R.id.father_metadata_tv);
            int itemNumber = Integer.decode(father_metadata_tv.getText().toString());
            TextView metadata_tv = (TextView) father.findViewById(R.id.metadata_tv);
            int subItemNumber = Integer.decode(metadata_tv.getText().toString());

            // Stored in fields because the dialog callbacks run after this method has returned.
            fatherNumberToDelete = itemNumber;
            subItemNumberToDelete = subItemNumber;

            new FancyGifDialog.Builder(getActivity())
                    .setTitle(getSubItemName(itemList.getItemByIndex(itemNumber).getSubItemView(subItemNumber)))
                    .setMessage(getString(R.string.delete_item_question) + " " + getSubItemName(itemList.getItemByIndex(itemNumber).getSubItemView(subItemNumber)) + "?")
                    .setNegativeBtnText(getString(R.string.cancel))
                    .setPositiveBtnBackground(colorArray[fatherNumberToDelete])
                    .setPositiveBtnText(getString(R.string.delete))
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.recycle)   //Pass your Gif here
                    .isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            // Read before removal, while the row still exists, for the analytics
                            // event.
                            String deletedName = getSubItemName(itemList.getItemByIndex(fatherNumberToDelete).getSubItemView(subItemNumberToDelete));

                            // remove file
                            removeFile(itemList.getItemByIndex(fatherNumberToDelete), itemList.getItemByIndex(fatherNumberToDelete).getSubItemView(subItemNumberToDelete));

                            // remove sub item view
                            itemList.getItemByIndex(fatherNumberToDelete).removeSubItemAt(subItemNumberToDelete);
                            // remove selections
                            clearSelection();

                            // reload items
                            loadItems();

                            // highlight a sub item that is still available
                            highlightSubItem(findAvailableSubItem(fatherNumberToDelete, subItemNumberToDelete));

                            Bundle bundle = new Bundle();
                            bundle.putString("subitem_name", deletedName);
                            mFirebaseAnalytics.logEvent("delete_subitem", bundle);
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {

                        }


                    })
                    .build();

        }
    };

    /**
     * Edit button on a row. It prefills the row's edit field with the current name and places the
     * cursor at its end. The editor action renames the file inside the same item folder and
     * updates the row title in place, without a rebuild. Indices and order therefore stay as they
     * were until the next loadItems re-sorts the list.
     */
    public View.OnClickListener editOCL = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            View father = (View) v.getParent().getParent();
            // get item number and sub item number
            TextView father_metadata_tv = (TextView) father.findViewById(R.id.father_metadata_tv);
            int fatherNumber = Integer.decode(father_metadata_tv.getText().toString());

            TextView metadata_tv = (TextView) father.findViewById(R.id.metadata_tv);
            int subItemNumber = Integer.decode(metadata_tv.getText().toString());

            fatherNumberToEdit = fatherNumber;
            subItemNumberToEdit = subItemNumber;

            myEditText = (EditText)father.findViewById(R.id.sub_item_edittext);
            myEditText.setVisibility(View.VISIBLE);
            myEditText.requestFocus();
            myEditText.setFilters(new InputFilter[] { fileNameInputFilter });
            myEditText.setText(((TextView)((View) myEditText.getParent()).findViewById(R.id.sub_title)).getText().toString());
            myEditText.setSelection(myEditText.getText().length());

            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(myEditText, InputMethodManager.SHOW_IMPLICIT);

            myEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if(!v.getText().toString().isEmpty()) {

                        final String newSubItemName = v.getText().toString();

                        // Makes sure the item folder exists before the two file paths are built in
                        // it.
                        new File(path + "/ITEMS/" + getItemName(itemList.getItemByIndex(fatherNumberToEdit))).mkdirs();
                        File oldFile = new File(path + "/ITEMS/" + getItemName(itemList.getItemByIndex(fatherNumberToEdit)),
                                getSubItemName(itemList.getItemByIndex(fatherNumberToEdit).getSubItemView(subItemNumberToEdit)) + ".txt");
                        File newFile = new File(path + "/ITEMS/" + getItemName(itemList.getItemByIndex(fatherNumberToEdit)),
                                newSubItemName + ".txt");

                        // A name that another sub item of this item already has is refused, so its file stays.
                        if(oldFile.exists() && !newFile.exists()) {
                            // rename file
                            oldFile.renameTo(newFile);

                            // When the renamed row is the one shown in the tab, currentSubItemName
                            // switches to the new file. Later calendar writes then go to the
                            // renamed file instead of recreating the old name.
                            if(tabTextView.getText().toString().equals(getSubItemName(itemList.getItemByIndex(fatherNumberToEdit).getSubItemView(subItemNumberToEdit)))){
                                tabTextView.setText(newSubItemName);
                                currentSubItemName = newSubItemName + ".txt";
                            }

                            // then change textView
                            TextView currentTextView = (TextView) itemList.getItemByIndex(fatherNumberToEdit).getSubItemView(subItemNumberToEdit).findViewById(R.id.sub_title);
                            currentTextView.setText(newSubItemName);

                            // Set only when a file was actually renamed.
                            updateItemStats = true;
                            updateItemCorrelation = true;
                            updateItemExport = true;
                        }
                    }



                    // An empty name renames nothing but still closes the keyboard, which lets the
                    // listener restore the title.
                    hideKeyboard(getContext(), fragmentView);

                    return false;
                }
            });

            // hide name
            myTextViewBeingEdited = (TextView) father.findViewById(R.id.sub_title);
            myTextViewBeingEdited.setVisibility(View.GONE);
        }
    };

    /**
     * Per-row add button. It queues today as a Day and highlights that row, so highlightSubItem
     * adds the day once the row's file has loaded.
     */
    public View.OnClickListener addOCL = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            View father = (View) v.getParent().getParent();
            // get item number and sub item number
            TextView father_metadata_tv = (TextView) father.findViewById(R.id.father_metadata_tv);
            int itemNumber = Integer.decode(father_metadata_tv.getText().toString());

            TextView metadata_tv = (TextView) father.findViewById(R.id.metadata_tv);
            int subItemNumber = Integer.decode(metadata_tv.getText().toString());

            // current highlighted day
            Calendar cal = Calendar.getInstance();

            // puts everything to zero
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Time fields are zeroed to local midnight, matching the zeroed days loaded from file.
            dayToAdd = new Day(cal);
            // go to item
            highlightSubItem(itemList.getItemByIndex(itemNumber).getSubItemView(subItemNumber));
        }
    };

    /**
     * Picks the row to show after a delete. Counts include the "+" entry. If an item had A, B, C,
     * D and deleting B at index 1 leaves A, C, D, "+" (count 4 > 2), index 1 gives C. Deleting D
     * at index 3 instead leaves count 4, which fails 4 > 4, so index 2, C, the last real row, is
     * used. An item left with only "+" falls back to the first row of the first item that has one.
     * null results when no item has any, and highlightSubItem ignores null.
     */
    private View findAvailableSubItem(int i, int j){
        // first try the same position in the same item
        if(itemList.getItemByIndex(i).getSubItemsCount() > j+1){
            return itemList.getItemByIndex(i).getSubItemView(j);

        }
        // alternatively the last sub item of the same item
        else if(itemList.getItemByIndex(i).getSubItemsCount() > 1){
            return itemList.getItemByIndex(i).getSubItemView(itemList.getItemByIndex(i).getSubItemsCount()-2);

        }
        // otherwise the first of the items
        else{
            for(int k = 0; k < itemList.getItemsCount(); k++){
                if(itemList.getItemByIndex(k).getSubItemsCount() > 1){
                    return itemList.getItemByIndex(k).getSubItemView(0);
                }

            }
        }

        return null;
    }

    /**
     * While the flag is up, writeFile skips any write, so resetting the calendar leaves the
     * current file's dates on disk.
     */
    public void clearSelection(){
        dontWriteFile = true;
        cv.clearSelections();
        dontWriteFile = false;
    }

    /**
     * Rewrites the whole file from selectedDays, provided both path parts are set and writes are
     * not suppressed. The old file is deleted and recreated through appends, one formatted date
     * per line in the order the calendar returned them. The parameters shadow the path field.
     */
    public void writeFile(String path, String fileName){


        boolean canWrite = (path != null) & (fileName != null);

        if(canWrite & !dontWriteFile) {


            // overwrite the file
            (new File(path)).mkdirs();
            File f = new File(path, fileName);
            try{
                f.delete();
            }catch(Exception e){
            }
            f = new File(path, fileName);


            // An empty selection writes the init line, so the file still exists and its entry
            // keeps its row after the next loadItems.
            if(selectedDays.isEmpty()){
                initFile(f);
            }else{
                // write dates
                for(int i = 0; i<selectedDays.size(); i++){
                    Date date = selectedDays.get(i).getTime();
                    String dataToWrite = mySimpleDateFormat.format(date);

                    // write to file
                    writeToFile(dataToWrite, f);
                }
            }

        }
    }

    /**
     * Appends data and a newline, opening and closing the stream on every call; getBytes uses the
     * platform default charset. Failures are only logged, so an interrupted rewrite keeps the
     * lines written before it.
     */
    private void writeToFile(String data, File f) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f, true);

            fos.write(data.getBytes());
            fos.write("\n".getBytes());

            fos.close();

        } catch (Exception e) {
            Log.d("log", e.toString());
        }
    }

    /**
     * Reads the file line by line and parses each line with the shared format. It zeros the time
     * fields and builds one Day per line. A missing file yields an empty set. The collected days
     * are then added and displayed whatever happened, and their count is logged as show_calendar.
     */
    private void loadSelectedDaysFromFile(String path, String fileName){

        daysToSelect = new HashSet<>();
        daysToSelect.clear();
        // open the file and parse dates
        File fileEvents = new File(path, fileName);
        FileInputStream fis;

        try {
            // init read
            if(fileEvents.exists()){
                fis = new FileInputStream(fileEvents);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                String line = "";

                // read all events
                while (line != null) {
                    line = reader.readLine();

                    if(line != null) {

                        // parse date
                        Date date = null;
                        // A line that does not match the format, such as init, throws here; the
                        // outer catch then ends the whole read, keeping only days parsed before
                        // it.
                        date = mySimpleDateFormat.parse(line);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);

                        //puts everything to zero
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.MINUTE,0);
                        cal.set(Calendar.SECOND,0);
                        cal.set(Calendar.MILLISECOND,0);

                        // add to the list of dates
                        Day dayToAdd = new Day(cal);
                        daysToSelect.add(dayToAdd);

                    }

                }
                }


            }
            else{
                Log.d("log","file does not exist");
            }

        }catch (Exception e){
            Log.d("log", e.toString());
        }

        // Runs even after an exception, so days parsed before the failure still appear.
        cv.addDays(daysToSelect);
        cv.myDisplaySelectedDays();

        Bundle bundle = new Bundle();
        bundle.putString("subitem_name", tabTextView.getText().toString());
        bundle.putInt("data_size", daysToSelect.size());
        mFirebaseAnalytics.logEvent("show_calendar", bundle);

    }

    // create new expandable item
    private ExpandingItem createItem(String title, int color) {
        // Creates a new item from the expanding layout. Its title view is what getItemName reads
        // back and uses as the folder name.
        final ExpandingItem item = itemList.createNewItem(R.layout.expanding_layout);

        //Set main item title
        ((TextView) item.findViewById(R.id.title)).setText(title);

        item.setIndicatorColor(color);

        return item;
    }

    // create sub item
    private void createSubItem(final ExpandingItem item, String subItemName){

        // The item must already be in itemList, because its index selects the color from
        // colorList; a -1 from findItemNumber would make that lookup throw. The row stores its own
        // index and the item index as text, which every handler decodes. It must be called before
        // addPlusSubItem so the "+" row ends up last.
        int fatherNumber = findItemNumber(item);

        item.createSubItems(1);
        View subItemView = item.getSubItemView(item.getSubItemsCount()-1);
        TextView subTitle = (TextView) subItemView.findViewById(R.id.sub_title);
        subTitle.setText(subItemName);
        subItemView.setOnClickListener(subItemOCL);

        // set item number
        TextView metadata_tv = (TextView) subItemView.findViewById(R.id.metadata_tv);
        // The new row is the last one, so its index is count-1, as in item 0 with two rows gets
        // "1".
        metadata_tv.setText(Integer.toString(item.getSubItemsCount()-1));

        // set father color number
        TextView father_metadata_tv = (TextView) subItemView.findViewById(R.id.father_metadata_tv);
        // set father text color
        father_metadata_tv.setTextColor(colorList.get(fatherNumber));
        father_metadata_tv.setText(Integer.toString(fatherNumber));

        ImageButton delete_button = (ImageButton) subItemView.findViewById(R.id.delete_button);
        delete_button.setOnClickListener(deleteOCL);

        ImageButton edit_button = (ImageButton) subItemView.findViewById(R.id.edit_button);
        edit_button.setOnClickListener(editOCL);

        ImageButton add_button = (ImageButton) subItemView.findViewById(R.id.add_button);
        add_button.setOnClickListener(addOCL);

    }

    /**
     * Linear scan comparing with equals, returning -1 when the item is not in the list.
     */
    private int findItemNumber(ExpandingItem item){
        int fatherNumber = -1;
        for(int i = 0; i<itemList.getItemsCount(); i++){
            ExpandingItem itemToCompare = itemList.getItemByIndex(i);
            if(itemToCompare.equals(item)){
                fatherNumber = i;
                break;
            }
        }
        return fatherNumber;
    }

    /**
     * Appends the "+" row. Its click opens the add flow, the per-row buttons are hidden, and only
     * the item index is stored, because the add handler needs nothing else.
     */
    private void addPlusSubItem(ExpandingItem item){

        int fatherNumber = findItemNumber(item);

        item.createSubItems(1);
        View subItemView = item.getSubItemView(item.getSubItemsCount()-1);
        TextView subTitle = (TextView) subItemView.findViewById(R.id.sub_title);
        subTitle.setText("+");
        subItemView.setOnClickListener(addSubItemOCL);

        // hide buttons
        ImageButton delete_button = (ImageButton) subItemView.findViewById(R.id.delete_button);
        delete_button.setVisibility(View.GONE);

        ImageButton edit_button = (ImageButton) subItemView.findViewById(R.id.edit_button);
        edit_button.setVisibility(View.GONE);

        ImageButton add_button = (ImageButton) subItemView.findViewById(R.id.add_button);
        add_button.setVisibility(View.GONE);

        // get father
        TextView father_metadata_tv = (TextView) subItemView.findViewById(R.id.father_metadata_tv);
        father_metadata_tv.setText(Integer.toString(fatherNumber));

    }

    /**
     * Resets every row, the "+" one included, to the default text color and normal weight before a
     * new highlight.
     */
    private void clearSubItemsStyle(ExpandingItem item){
        // restore old version
        for(int i = 0; i<item.getSubItemsCount(); i++){
            TextView tv = (TextView) item.getSubItemView(i).findViewById(R.id.sub_title);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));
            tv.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Sets the static flag and persists it so checkProVersion reads it on later launches.
     */
    public void unlockProVersion(){
        pro_version = true;
        // update shared pref
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("pro_version", true);
        editor.commit();

    }

    /**
     * Highlights each row of item newItemNumber whose title equals newName exactly.
     */
    private void highlightNewSubItem(){
        // highlight the new added sub-item and refresh
        ExpandingItem currentItem = itemList.getItemByIndex(newItemNumber);
        for(int i = 0; i<currentItem.getSubItemsCount(); i++){
            if(((TextView)currentItem.getSubItemView(i).findViewById(R.id.sub_title)).getText().toString().equals(newName)){
                highlightSubItem(itemList.getItemByIndex(newItemNumber).getSubItemView(i));

            }
        }
    }

    /**
     * Hides the soft keyboard using the window token of any view in the window; being static, it
     * needs no fragment instance.
     */
    public static void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Registered once per view creation. When the keyboard closes, the edit field is hidden and
     * the title shown again, which is how both the add and edit flows end. It needs an add or edit
     * click to have set myEditText and myTextViewBeingEdited first.
     */
    private void setUpKeyboardListener(){

        KeyboardVisibilityEvent.setEventListener(
                getActivity(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // when the keyboard closes, hide the edit field and show the name again
                        if(!isOpen){
                            myEditText.setVisibility(View.GONE);
                            myTextViewBeingEdited.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

    /**
     * Days since first launch at which a feedback prompt becomes due.
     */
    int askForFeedbackDays[] = {0,1,3,7,12,20,30,50,100};
    /**
     * Stores the first-launch time when none exists and computes whole days since then. It then
     * finds the next due threshold and, when that threshold has been reached, flags a feedback
     * prompt and records the current day count. Nothing is shown here; it only sets go_ask_rate
     * through setAskForFeedbackOK.
     */
    private void computeUsage(){
        // get last day in which the rate has been asked
        float lastFeedbackDay = -1;
        float daysFromFirstOpen = 0;
        int feedbackDay = 0;
        lastFeedbackDay = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("last_feedback_day", -1);
        long firstTimeOpen = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("first_time_open", 0);

        // if the app has been installed now
        if(firstTimeOpen == 0 ){
            // get now
            firstTimeOpen = Calendar.getInstance().getTimeInMillis();
            // update shared pref
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putLong("first_time_open", Calendar.getInstance().getTimeInMillis());
            editor.commit();

        }

        // get number of days from first open
        Calendar cal = Calendar.getInstance();
        Long now = cal.getTimeInMillis();
        Long diffPassed = now - firstTimeOpen;
        // Integer division on longs before the float conversion: 200,000,000 ms gives 200,000 s,
        // then 55 h, then 2 whole days.
        daysFromFirstOpen = (diffPassed/1000)/3600/24;

        // Takes the first threshold above the last asked day; after asking on day 7 it picks 12.
        // Once the last asked day is 100 or more, no entry matches and feedbackDay stays 0, so no
        // further prompts are flagged.
        for(int i = 0; i<askForFeedbackDays.length; i++){
            if(lastFeedbackDay < askForFeedbackDays[i]){
                feedbackDay = askForFeedbackDays[i];
                break;
            }

        }
        // if it is time to ask rate AND have not been alredy asked in this time slot
        if( lastFeedbackDay < feedbackDay && feedbackDay <= daysFromFirstOpen ){

            // set if to go ask for rate
            setAskForFeedbackOK(true);
            // Stores the actual day count, not the threshold. Asked on day 15 for threshold 12,
            // the next due threshold is 20. On first launch the last day is -1, the threshold 0
            // and the elapsed days 0, so a prompt is flagged at once.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putFloat("last_feedback_day", daysFromFirstOpen);
            editor.commit();
        }


    }

    /**
     * Stores go_ask_rate; this class only writes it.
     */
    public void setAskForFeedbackOK(Boolean okay){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("go_ask_rate", okay);
        editor.commit();
    }

    /**
     * Logs the request and shows a rating dialog that cannot be dismissed by tapping outside. The
     * positive choice opens the app's store listing and records rated; the negative choice only
     * logs a refusal.
     */
    public void askForFeedback(){

        mFirebaseAnalytics.logEvent("ask_for_feedback", null);

        new FancyGifDialog.Builder(getActivity())
                .setTitle(getString(R.string.rate_title))
                .setMessage(getString(R.string.rate_desc))
                .setNegativeBtnText(getString(R.string.cancel))
                .setPositiveBtnBackground("#FF4081")
                .setPositiveBtnText(getString(R.string.yes_sure))
                .setNegativeBtnBackground("#FFA9A7A8")
                .setGifResource(R.drawable.rate)   //Pass your Gif here
                .isCancellable(false)
                .OnPositiveClicked(new FancyGifDialogListener() {
                    @Override
                    public void OnClick() {
                        //Play store
                        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // The store app's URI scheme is tried first; the web page is used only
                        // when no activity can handle it.
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                        }



                        // update shared pref
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        editor.putBoolean("rated", true);
                        editor.commit();


                        mFirebaseAnalytics.logEvent("rate_app", null);
                    }
                })
                .OnNegativeClicked(new FancyGifDialogListener() {
                    @Override
                    public void OnClick() {
                        mFirebaseAnalytics.logEvent("refuse_to_rate", null);
                    }
                })
                .build();

        // Cleared right after the dialog is built, so the flag is reset whichever button is
        // chosen.
        setAskForFeedbackOK(false);
    }

    /**
     * Builds the filter that keeps only letters, digits and space characters, so typed names work
     * as file names: typing "Head/ache!" keeps "Headache".
     */
    public void setupInputFilter(){
        fileNameInputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Editable sources are edited in place from the end, so each deletion does not
                // shift indices still to be visited. Other sources are copied into a new string
                // that replaces the input.
                if (source instanceof SpannableStringBuilder) {
                    SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                    for (int i = end - 1; i >= start; i--) {
                        char currentChar = source.charAt(i);
                        if (!Character.isLetterOrDigit(currentChar) && !Character.isSpaceChar(currentChar)) {
                            sourceAsSpannableBuilder.delete(i, i+1);
                        }
                    }
                    return source;
                } else {
                    StringBuilder filteredStringBuilder = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char currentChar = source.charAt(i);
                        if (Character.isLetterOrDigit(currentChar) || Character.isSpaceChar(currentChar)) {
                            filteredStringBuilder.append(currentChar);
                        }
                    }
                    return filteredStringBuilder.toString();
                }
            }
        };
    }
}
