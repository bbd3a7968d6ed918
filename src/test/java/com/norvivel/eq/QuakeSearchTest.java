/*
 * Drives the quake search page in Robolectric and checks what it shows against what the test
 * server returns for the same filters. Each test calls openSearch first, because it stores the
 * page that every view helper reads from. pickDate works the date dialog through the picker's
 * child layout: a month bar first, then week rows of day cells. Expected results come from
 * serverIds with the same query parameters, and waitFor polls until the list matches them.
 */
package com.norvivel.eq;

import static com.norvivel.eq.QuakeListTest.ids;
import static com.norvivel.eq.QuakeListTest.rows;
import static com.norvivel.eq.QuakeListTest.scrollToEnd;
import static com.norvivel.eq.QuakeListTest.serverIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eqpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import cn.aigestudio.datepicker.views.DatePicker;

/**
 * The quake search page (issue 8), opened from the drawer: magnitude, region and dates, search,
 * paging, clear and the empty state.
 */
public class QuakeSearchTest extends AppTestCase {

    /**
     * Set by openSearch; view(), list(), state() and message() all look controls up on it, so none
     * of them work before a page is opened.
     */
    private SimpleBackActivity page;

    /** Opens the search page from the main screen's drawer. */
    private SimpleBackActivity openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_item_search).performClick();
        // The opened page is kept in the field so the other helpers can reach its controls.
        page = follow(main, SimpleBackActivity.class);
        settle();
        return page;
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.listview);
    }

    private EmptyLayout state() {
        return (EmptyLayout) view(R.id.error_layout);
    }

    private String message() {
        // The prompt and error texts live inside the EmptyLayout, so tests tell its states apart
        // by comparing this text with string resources.
        return ((TextView) state().findViewById(R.id.error_message)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    /**
     * Taps a date row, steps the month picker by the given months and taps the day; returns the
     * date the row then shows.
     */
    private String pickDate(int rowId, int textId, int months, int day) {
        // Child 0 of the picker is the month bar, whose child 0 steps back and child 2 steps
        // forward. For example, months -1 and day 1 press back once and then tap the first cell
        // reading "1". Day cells are searched row by row from child 2 on, and the first cell whose
        // text matches wins. If no cell matches, an AssertionError is thrown rather than returning
        // an empty date.
        click(rowId);
        DatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        ViewGroup bar = (ViewGroup) picker.getChildAt(0);
        for (int i = 0; i < Math.abs(months); i++) {
            bar.getChildAt(months < 0 ? 0 : 2).performClick();
        }
        for (int r = 2; r < picker.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) picker.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                if (((TextView) week.getChildAt(c)).getText().toString().equals(String.valueOf(day))) {
                    week.getChildAt(c).performClick();
                    settle();
                    return ((TextView) view(textId)).getText().toString();
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    /**
     * Depth-first, in child order: returns the first view of the type, the view itself included,
     * or null when none is found below it.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Calendar months start at 0, hence the +1. Nothing is zero-padded: MONTH 2 with DAY_OF_MONTH
     * 5 gives "…-3-5", the form the server query and the date rows use.
     */
    private static String date(Calendar cal) {
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void searchListsExactlyTheServersMatchesAndOpensTheDetail() throws IOException {
        openSearch();
        // Before any search, the empty layout shows the choose-parameters prompt instead of a
        // list.
        assertEquals(page.getString(R.string.choose_param), message());

        ((Spinner) view(R.id.sp_mg)).setSelection(2);
        ((Spinner) view(R.id.sp_region)).setSelection(3);
        // The first day of last month, which is the date pickDate(-1, 1) should produce.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar today = Calendar.getInstance();
        assertEquals(date(start), pickDate(R.id.ll_sdate, R.id.tv_sdate, -1, 1));
        assertEquals(date(today), pickDate(R.id.ll_edate, R.id.tv_edate, 0, today.get(Calendar.DAY_OF_MONTH)));
        click(R.id.search_btn);

        // Spinner positions 2 and 3 are expected to send minDisMag 3 and region Asia; the server's
        // own answer to that query is the expected list, in order.
        List<Long> expected = serverIds(server, "eq/search.action", "minDisMag", "3", "region", "Asia",
                "startDate", date(start), "endDate", date(today));
        assertTrue(expected.size() > 0);
        // The filters must cut the Asia-only result down, so an ignored filter would fail here.
        assertTrue(expected.size() < serverIds(server, "eq/search.action", "region", "Asia").size());
        waitFor(() -> ids(rows(list())).equals(expected));
        for (EarthQuake quake : rows(list())) {
            // Each row is rechecked against the filters themselves, not only against the server's
            // ids.
            assertTrue(quake.getMg() >= 3 && !quake.getDateTime().before(start.getTime()));
        }

        EarthQuake third = rows(list()).get(2);
        // A freshly built row view is passed for position 2 with id 2, as a real tap on the third
        // row would give.
        list().performItemClick(list().getAdapter().getView(2, null, list()), 2, 2);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(SimpleBackPage.EQ_DETAIL.getValue(), detail.getIntExtra("BUNDLE_KEY_PAGE", 0));
        // The detail page receives the quake as a Serializable inside the args bundle, so the ids
        // must match.
        EarthQuake opened = (EarthQuake) detail.getBundleExtra("BUNDLE_KEY_ARGS").getSerializable("earthQuake");
        assertEquals(third.getId(), opened.getId());
    }

    @Test
    public void clearResetsTheFormAndThePrompt() {
        openSearch();
        ((Spinner) view(R.id.sp_mg)).setSelection(3);
        ((Spinner) view(R.id.sp_region)).setSelection(3);
        pickDate(R.id.ll_sdate, R.id.tv_sdate, -2, 1);
        click(R.id.search_btn);
        // Clear is only tried after the list has rows, so it has something to reset.
        waitFor(() -> !rows(list()).isEmpty());

        click(R.id.clear_btn);
        assertEquals(0, ((Spinner) view(R.id.sp_mg)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) view(R.id.sp_region)).getSelectedItemPosition());
        assertEquals("", ((TextView) view(R.id.tv_sdate)).getText().toString());
        assertEquals("", ((TextView) view(R.id.tv_edate)).getText().toString());
        assertEquals(View.VISIBLE, state().getVisibility());
        assertEquals(page.getString(R.string.choose_param), message());
    }

    @Test
    public void aSearchMatchingNothingShowsTheEmptyState() {
        openSearch();
        // A start date in next month leaves nothing to match.
        pickDate(R.id.ll_sdate, R.id.tv_sdate, 1, 1);
        click(R.id.search_btn);
        // The same layout shows the initial prompt, so the wait also requires the message to have
        // changed from it.
        waitFor(() -> state().getErrorState() == EmptyLayout.TYPE_DATA_ERROR && state().isShown()
                && !message().equals(page.getString(R.string.choose_param)));
        assertTrue(rows(list()).isEmpty());
        assertEquals(page.getString(R.string.no_data), message());
    }

    /** Mended slip: a new search starts again at page 1, even after paging through the last one. */
    @Test
    public void aNewSearchAfterPagingStartsAtTheFirstPage() throws IOException {
        openSearch();
        click(R.id.search_btn);
        // A search with the default form fills one page of 20 rows, and scrolling to the end loads
        // a second page.
        waitFor(() -> rows(list()).size() == 20);
        scrollToEnd(list());
        waitFor(() -> rows(list()).size() == 40);
        assertEquals(serverIds(server, "eq/search.action").subList(0, 40), ids(rows(list())));

        ((Spinner) view(R.id.sp_region)).setSelection(2);
        // After a filter change the list must equal Japan's result exactly, so rows appended at
        // the old page number or offset would fail.
        click(R.id.search_btn);
        List<Long> japan = serverIds(server, "eq/search.action", "region", "Japan");
        waitFor(() -> ids(rows(list())).equals(japan));
    }
}
