package syvilor.flea;

/** Outcome of a flea action, with a message for the UI and an optional code. */
public record FleaResult(boolean success, String message, String code) {
	public static final String CODE_SLOT_LIMIT = "FLEA_SLOT_LIMIT_REACHED";

	/**
	 * The two-argument form, and so ok and fail, leaves code as an empty string rather than null.
	 */
	public FleaResult(boolean success, String message) {
		this(success, message, "");
	}

	public static FleaResult ok(String message) {
		return new FleaResult(true, message);
	}

	public static FleaResult fail(String message) {
		return new FleaResult(false, message);
	}
}
