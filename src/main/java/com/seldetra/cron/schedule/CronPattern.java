package com.seldetra.cron.schedule;

import it.sauronsoftware.cron4j.InvalidPatternException;
import it.sauronsoftware.cron4j.SchedulingPattern;

/**
 * A cron rule: five fields (minute, hour, day of month, month, day of week), several rules joined
 * with "|". The constructor throws, with a readable message, when the rule is not valid.
 */
public class CronPattern extends SchedulingPattern {
	public CronPattern(String rule) throws InvalidPatternException {
		super(rule);
	}
}
