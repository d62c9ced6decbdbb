import java.util.TimerTask;

/**
 * Timer task that GameScreen schedules every 70 ms. Each run asks the canvas to repaint, and
 * paint drives the whole game.
 */
public final class RefreshTask extends TimerTask {
	private GameScreen screen;

	public RefreshTask(GameScreen canvas) {
		screen = canvas;
	}

	public final void run() {
		screen.repaint();
	}
}
