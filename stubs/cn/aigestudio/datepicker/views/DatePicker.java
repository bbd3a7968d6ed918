// Stand-in for AigeStudio DatePicker's DatePicker: a month view built in code, with a title bar
// to step between months; tapping a day hands the listener the date as "yyyy-M-d".
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {

    private final TextView title;
    private final TextView[] days = new TextView[42];
    private int year;
    private int month;
    private DPMode mode;
    private OnDatePickedListener onDatePickedListener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        LinearLayout bar = new LinearLayout(context);
        TextView prev = cell(bar, "<");
        title = cell(bar, "");
        TextView next = cell(bar, ">");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        addView(bar);

        LinearLayout week = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            cell(week, names[i]).setTextColor(Color.GRAY);
        }
        addView(week);

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final TextView day = cell(row, "");
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In this stub a tap reports a date only after setMode(DPMode.SINGLE);
                        // mode starts null, so with no setMode call, or with any other mode, taps
                        // do nothing.
                        if (mode == DPMode.SINGLE && onDatePickedListener != null) {
                            onDatePickedListener.onDatePicked(year + "-" + month + "-" + day.getText());
                        }
                    }
                });
                days[r * 7 + c] = day;
            }
            addView(row);
        }
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    private TextView cell(LinearLayout row, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private void step(int months) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Calendar is lenient by default, so month index -1 or 12 rolls into the year before or
        // after: stepping back from 2020-1 lands on 2019-12.
        cal.set(year, month - 1 + months, 1);
        setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }

    /** Shows the given month; month runs 1..12. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        title.setText(year + "-" + month);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        // Worked number: a month that starts on a Wednesday gives first = 3, so cells 0 to 2 stay
        // blank and cell 3 shows 1; cells after the last day are hidden but keep their space.
        int first = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < days.length; i++) {
            int d = i - first + 1;
            boolean inMonth = d >= 1 && d <= count;
            days[i].setText(inMonth ? String.valueOf(d) : "");
            days[i].setVisibility(inMonth ? VISIBLE : INVISIBLE);
        }
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    /** This month view draws no festival names, so there is nothing to show or hide. */
    public void setFestivalDisplay(boolean display) {
    }

    /** This month view marks no holidays, so there is nothing to show or hide. */
    public void setHolidayDisplay(boolean display) {
    }

    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        this.onDatePickedListener = onDatePickedListener;
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
