/*
 * Checks that a weekday-only cron expression skips from a Friday afternoon to Monday 12:30,
 * through both the ZonedDateTime and the Date overloads.
 */
package com.obtetro.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import org.junit.jupiter.api.Test;

class CronExpressionHandlerTest {

  @Test
  void givesTheNextMatchingTime() {
    // Fields: second 0, minute 30, hour 12, any day and month, Monday to Friday only.
    CronExpressionHandlerApi handler = CronExpressionHandler.parse("0 30 12 * * MON-FRI");
    ZonedDateTime friday = ZonedDateTime.of(2026, 12, 11, 13, 0, 0, 0, ZoneId.systemDefault());
    ZonedDateTime monday = ZonedDateTime.of(2026, 12, 14, 12, 30, 0, 0, ZoneId.systemDefault());

    // The Friday start is past 12:30 and weekend days fail MON-FRI, so the next match is Monday
    // 12:30.
    assertEquals(monday, handler.next(friday));
    // The Date overload must give the same instant as the ZonedDateTime one.
    assertEquals(Date.from(monday.toInstant()), handler.next(Date.from(friday.toInstant())));
  }
}
