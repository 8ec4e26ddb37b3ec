package com.torrobex.seg;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.DicBigram;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.mockito.MockedStatic;

/**
 * Test helper: DicCore's constructor ends the JVM once the trial is over. Each method here builds
 * DicCore while Calendar.getInstance() is stubbed to a date inside the trial, then closes the stub.
 * Every test that reaches DicCore calls load() first.
 */
public final class InsideTrial {

	private InsideTrial() {
	}

	/** Loads DicCore (and DicBigram after it), if not yet loaded, inside the trial. */
	public static void load() {
		inside(() -> {
			Class.forName(DicCore.class.getName());
			Class.forName(DicBigram.class.getName());
		});
	}

	/** DicCore.reLoad() inside the trial, then DicBigram.reLoad(), the order the README gives. */
	public static void reLoad() {
		inside(() -> {
			DicCore.reLoad();
			DicBigram.reLoad();
		});
	}

	interface Step {
		void run() throws Exception;
	}

	private static void inside(Step step) {
		try (MockedStatic<Calendar> calendar = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
			calendar.when(Calendar::getInstance).thenReturn(new GregorianCalendar(2008, Calendar.MARCH, 1));
			step.run();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
