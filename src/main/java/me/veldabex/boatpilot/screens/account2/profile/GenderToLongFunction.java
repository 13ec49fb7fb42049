package me.veldabex.boatpilot.screens.account2.profile;

import me.veldabex.boatpilot.core.domain.entity.Gender;
import me.veldabex.boatpilot.core.function.ToLongFunction;

/**
 * Преобразует {@link Gender} в его порядковый номер.
 */
public final class GenderToLongFunction implements ToLongFunction {

	/**
	 * Holds no state, so a single shared instance serves every caller.
	 */
	public static final GenderToLongFunction INSTANCE = new GenderToLongFunction();

	private GenderToLongFunction() {
		// singleton, use INSTANCE
	}

	@Override
	public final long applyAsLong(Object value) {
		return ((Gender) value).ordinal();
	}

}
