package com.norvinor.website.util;

import static org.junit.Assert.assertEquals;

import com.norvinor.website.data.entity.AppEntity;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * The relative times the lists show for server dates (DateUtils.formatRelativeDate), a game's
 * among them (AppEntity.getDate).
 */
public class DateUtilsTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void relativeDateCountsMinutesHoursAndDays() {
        long now = at(2024, 5, 20, 12, 0);
        assertEquals("刚刚", DateUtils.formatRelativeDate(new Date(now - 30 * 1000L), now));
        assertEquals("5分钟前", DateUtils.formatRelativeDate(new Date(at(2024, 5, 20, 11, 55)), now));
        assertEquals("3小时前", DateUtils.formatRelativeDate(new Date(at(2024, 5, 20, 9, 0)), now));
        assertEquals("昨天", DateUtils.formatRelativeDate(new Date(at(2024, 5, 19, 10, 0)), now));
        assertEquals("4天前", DateUtils.formatRelativeDate(new Date(at(2024, 5, 16, 12, 0)), now));
        assertEquals("03-01", DateUtils.formatRelativeDate(new Date(at(2024, 3, 1, 8, 0)), now));
        assertEquals("2023-12-31", DateUtils.formatRelativeDate(new Date(at(2023, 12, 31, 8, 0)), now));
    }

    @Test
    public void relativeDateLeavesNonDatesAlone() {
        assertEquals("", DateUtils.formatRelativeDate((String) null));
        assertEquals("5分钟前", DateUtils.formatRelativeDate("5分钟前"));
        assertEquals("abc", DateUtils.formatRelativeDate("abc"));
    }

    // A game's date is worked out from its server date each time a row shows it, so it moves on
    // with the clock: 刚刚, then 1分钟前.
    @Test
    public void aGamesShownDateMovesOnWithTheClock() throws InterruptedException {
        long posted = System.currentTimeMillis() / 1000 * 1000 - 58 * 1000L;
        AppEntity game = new AppEntity();
        game.setDate(DateUtils.formatTime(posted, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("刚刚", game.getDate());
        Thread.sleep(Math.max(0, posted + 60_500 - System.currentTimeMillis()));
        assertEquals("1分钟前", game.getDate());
    }
}
