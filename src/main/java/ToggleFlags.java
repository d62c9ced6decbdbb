public final class ToggleFlags {
	private boolean firstFlag = false;
	private boolean secondFlag = false;

	
	public final void toggleSecond() {
		secondFlag=!secondFlag;
	}

	public final boolean isSecond() {
		return secondFlag;
	}
	
	public final void toggleFirst() {
		firstFlag=!firstFlag;
	}

	public final boolean isFirst() {
		return firstFlag;
	}
}
