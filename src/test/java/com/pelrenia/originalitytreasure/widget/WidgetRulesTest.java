/*
 * Plain unit checks under Robolectric's runner, with no server: each test builds its object
 * directly and calls it.
 */
package com.pelrenia.originalitytreasure.widget;

import com.pelrenia.originalitytreasure.widget.SortedLetterList.CharacterParser;
import com.pelrenia.originalitytreasure.widget.calendar.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * Rules of the shared widgets the screens rest on: the letter a name sorts under (employee
 * selection), the first-day column of the report calendar, and the list paging requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    @Test
    public void chineseNamesSortUnderTheirPinyinInitial() {
        CharacterParser parser = CharacterParser.getInstance();
        // Each Chinese character becomes one lowercase initial, and the initials are joined in
        // order; Latin letters keep their case, as Tom shows.
        assertEquals("zs", parser.getSelling("张三"));
        assertEquals("l", parser.getSelling("李"));
        assertEquals("w", parser.getSelling("王"));
        assertEquals("a", parser.getSelling("阿"));
        assertEquals("Tom", parser.getSelling("Tom"));
        // A digit stays a digit, and SelectEmployeesAct files it under "#".
        assertEquals("1z", parser.getSelling("1张"));
    }

    @Test
    public void firstDayOfMonthGivesItsWeekdayColumn() {
        // 2024-02-01 is a Thursday; 2026-03-01 a Sunday (first column).
        assertEquals(Calendar.THURSDAY, CalendarUtils.getFirstDayWeek(2024, Calendar.FEBRUARY));
        assertEquals(Calendar.SUNDAY, CalendarUtils.getFirstDayWeek(2026, Calendar.MARCH));
    }

    @Test
    public void listAsksForOneNextPageAtATime() {
        // calls[0] counts refreshes and calls[1] counts next-page requests. An array lets the
        // anonymous listener change them.
        final int[] calls = new int[2];
        PullRefreshListView listView = new PullRefreshListView(RuntimeEnvironment.getApplication());
        listView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                calls[0]++;
            }

            @Override
            public void onListViewLoadMore() {
                calls[1]++;
            }
        });
        // Header, 10 rows and footer, all in view.
        listView.onScroll(listView, 0, 12, 12);
        assertEquals("no next page while load-more is off", 0, calls[1]);

        listView.setCanLoadMore(true);
        // triggerRefresh(true) calls the listener's refresh at once, so the count is already 1
        // with no settling.
        listView.triggerRefresh(true);
        assertEquals(1, calls[0]);
        listView.onScroll(listView, 0, 12, 12);
        assertEquals("no next page while refreshing", 0, calls[1]);

        listView.onRefreshComplete(null);
        listView.onScroll(listView, 0, 12, 12);
        // The second scroll to the end is ignored while the first load-more is still pending.
        listView.onScroll(listView, 0, 12, 12);
        assertEquals("one request until the page arrives", 1, calls[1]);

        // onLoadMoreComplete lets a later scroll ask for a page again.
        listView.onLoadMoreComplete();
        // Rows 0 to 4 of 12 are in view, so the footer at index 11 is not.
        listView.onScroll(listView, 0, 5, 12);
        assertEquals("footer out of view", 1, calls[1]);
        // Rows 7 to 11 reach the end, so the second request goes out.
        listView.onScroll(listView, 7, 5, 12);
        assertEquals(2, calls[1]);
    }
}
