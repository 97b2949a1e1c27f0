/*
 * Holds a Spring CronExpression, parsed once at construction, and computes the next matching time
 * after a given moment. The Date overload reads the instant in the JVM's default time zone before
 * asking the expression, so its result depends on that zone.
 */
package com.obtetro.cron;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import org.springframework.scheduling.support.CronExpression;

public class CronExpressionHandler implements CronExpressionHandlerApi {

  private final CronExpression generator;

  public CronExpressionHandler(String cronExpression) {
    // CronExpression.parse throws IllegalArgumentException for an invalid expression, so a bad
    // string fails at construction rather than at next().
    generator = CronExpression.parse(cronExpression);
  }

  public static CronExpressionHandler parse(String cronExpression) {
    return new CronExpressionHandler(cronExpression);
  }

  public Date next(Date date) {
    ZonedDateTime dateTime = ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    return Date.from(generator.next(dateTime).toInstant());
  }

  public ZonedDateTime next(ZonedDateTime zonedDateTime) {
    return generator.next(zonedDateTime);
  }

}
