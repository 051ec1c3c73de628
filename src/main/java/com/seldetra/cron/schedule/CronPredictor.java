package com.seldetra.cron.schedule;

import it.sauronsoftware.cron4j.InvalidPatternException;
import it.sauronsoftware.cron4j.Predictor;

import java.util.Date;

/**
 * Gives the times that match a cron rule, one after the other, starting from now.
 */
public class CronPredictor extends Predictor {
	public CronPredictor(String rule) throws InvalidPatternException {
		super(rule);
	}

	/** The next matching time after the one returned before. */
	public Date nextDate() {
		return nextMatchingDate();
	}
}
