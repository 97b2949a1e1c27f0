package com.obtetro.cron;

import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Gives the next time that matches a cron expression.
 */
public interface CronExpressionHandlerApi {

  /**
   * Same rule as the ZonedDateTime overload; the test expects both to give the same instant.
   */
  Date next(Date date);

  ZonedDateTime next(ZonedDateTime zonedDateTime);
}
