// Stand-in for the CosmoCalendar library (com.applikeysolutions.cosmocalendar): a month grid where days are selected by tapping.
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.model.Day;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The selection here is a plain set that every tap toggles, with no selection type, unlike
 * CosmoCalendar, whose CalendarView lets the app choose single, multiple or range selection.
 */
public class CalendarView extends LinearLayout {

    public interface DateSelectionListener {
        // Called after every change of the selection.
        void daySelected();
        // Called after daySelected when a tap selects a day.
        void daySelectedByUser();
        // Called after daySelected when a tap unselects a day.
        void dayUnselectedByUser();
    }

    private final Set<Day> selectedDays = new HashSet<>();
    private Set<Integer> weekendDays = new HashSet<>();
    private DateSelectionListener listener;
    // first day of the shown month
    private final Calendar month = Calendar.getInstance();

    private final TextView previousButton;
    private final TextView monthTitle;
    private final TextView nextButton;
    private final LinearLayout daysOfWeekTitle;
    private final LinearLayout grid;

    private int monthTextColor = Color.BLACK;
    private int dayTextColor = Color.BLACK;
    private int otherDayTextColor = Color.GRAY;
    private int selectedDayBackgroundColor = Color.GRAY;
    private int weekendDayTextColor = Color.RED;

    private final OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Day day = (Day) v.getTag();
            boolean selected = selectedDays.add(day);
            if (!selected) {
                selectedDays.remove(day);
            }
            selectionChanged();
            if (listener != null) {
                if (selected) {
                    listener.daySelectedByUser();
                } else {
                    listener.dayUnselectedByUser();
                }
            }
        }
    };

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        // header: previous button, month title, next button
        LinearLayout header = new LinearLayout(context);
        previousButton = newCell("<");
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                displayMonth();
            }
        });
        monthTitle = newCell("");
        nextButton = newCell(">");
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                displayMonth();
            }
        });
        header.addView(previousButton);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(nextButton);
        addView(header);

        daysOfWeekTitle = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            daysOfWeekTitle.addView(newCell(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(daysOfWeekTitle);

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);

        displayMonth();
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    // Rebuilds the title and the six weeks shown. Only the days of the shown month are clickable
    // and carry their Day as tag.
    private void displayMonth() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        monthTitle.setTextColor(monthTextColor);
        previousButton.setTextColor(monthTextColor);
        nextButton.setTextColor(monthTextColor);
        for (int i = 0; i < daysOfWeekTitle.getChildCount(); i++) {
            ((TextView) daysOfWeekTitle.getChildAt(i)).setTextColor(monthTextColor);
        }

        grid.removeAllViews();
        Calendar cal = (Calendar) month.clone();
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                TextView cell = newCell(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
                if (cal.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                    cell.setTextColor(otherDayTextColor);
                } else {
                    Day day = new Day(cal);
                    cell.setTag(day);
                    cell.setOnClickListener(dayClickListener);
                    if (selectedDays.contains(day)) {
                        cell.setBackgroundColor(selectedDayBackgroundColor);
                        cell.setTextColor(Color.WHITE);
                    } else if (weekendDays.contains(cal.get(Calendar.DAY_OF_WEEK))) {
                        cell.setTextColor(weekendDayTextColor);
                    } else {
                        cell.setTextColor(dayTextColor);
                    }
                }
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(row);
        }
    }

    private void selectionChanged() {
        displayMonth();
        if (listener != null) {
            listener.daySelected();
        }
    }

    // The selected days in ascending date order.
    public List<Calendar> getSelectedDates() {
        List<Calendar> dates = new ArrayList<>();
        for (Day day : selectedDays) {
            dates.add(day.getCalendar());
        }
        Collections.sort(dates);
        return dates;
    }

    public void addDay(Day day) {
        selectedDays.add(day);
        selectionChanged();
    }

    public void addDays(Set<Day> days) {
        selectedDays.addAll(days);
        selectionChanged();
    }

    public void clearSelections() {
        selectedDays.clear();
        selectionChanged();
    }

    public void myDisplaySelectedDays() {
        displayMonth();
    }

    public void setDateSelectionListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    public void setShowDaysOfWeekTitle(boolean show) {
        daysOfWeekTitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setWeekendDays(Set<Integer> weekendDays) {
        this.weekendDays = weekendDays;
        displayMonth();
    }

    public void setCalendarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setMonthTextColor(int color) {
        monthTextColor = color;
        displayMonth();
    }

    public void setDayTextColor(int color) {
        dayTextColor = color;
        displayMonth();
    }

    // No day is disabled in this stand-in, so this colour is never shown.
    public void setDisabledDayTextColor(int color) {
    }

    public void setOtherDayTextColor(int color) {
        otherDayTextColor = color;
        displayMonth();
    }

    public void setSelectedDayBackgroundColor(int color) {
        selectedDayBackgroundColor = color;
        displayMonth();
    }

    public void setWeekendDayTextColor(int color) {
        weekendDayTextColor = color;
        displayMonth();
    }
}
