/**
 * Holds two independent on/off flags, standing and flipping, each flipped by its own toggle
 * method.
 */
public final class ToggleFlags {
	private boolean standing = false;
	private boolean flipping = false;

	
	public final void toggleFlipping() {
		flipping=!flipping;
	}

	public final boolean isFlipping() {
		return flipping;
	}
	
	public final void toggleStanding() {
		standing=!standing;
	}

	public final boolean isStanding() {
		return standing;
	}
}
