/*
 * Holds one volatile instant that both getInstance methods stamp onto a fresh Calendar, so a set
 * or setParis call changes what every later call returns until it is set back to null.
 */
package com.talvara.vingttroisheuresbdunofficial.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Horloge de Calendar.getInstance pour le code de l'application hébergé par Robolectric.
 * Partagée entre le lanceur de tests et le bac à sable (la classe n'y est pas rechargée).
 * Sans heure fixée, l'heure réelle. La propriété système "clock" (heure de Paris,
 * "yyyy-MM-dd HH:mm") en donne une au démarrage.
 */
public class FakeClock {
	/**
	 * Parsed during class initialization, so a malformed clock property makes the first use of the
	 * class fail.
	 */
	private static volatile Long now = parse(System.getProperty("clock"));

	public static void set(Long millis) {
		now = millis;
	}

	/** Fixe l'horloge à une date-heure de Paris, "yyyy-MM-dd HH:mm". */
	public static void setParis(String dateTime) {
		now = parse(dateTime);
	}

	public static Calendar getInstance() {
		return at(Calendar.getInstance());
	}

	public static Calendar getInstance(TimeZone zone) {
		return at(Calendar.getInstance(zone));
	}

	private static Calendar at(Calendar calendar) {
		// Read once into a local so that a concurrent set to null cannot slip in between the check
		// and setTimeInMillis.
		Long millis = now;
		if (millis != null) {
			calendar.setTimeInMillis(millis);
		}
		return calendar;
	}

	private static Long parse(String dateTime) {
		if (dateTime == null || dateTime.isEmpty()) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		try {
			return format.parse(dateTime).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("clock: yyyy-MM-dd HH:mm attendu, reçu " + dateTime);
		}
	}
}
