import javax.microedition.lcdui.Canvas;

/**
 * Works out how to win a board under the game's rules: which monks to order, solved over GF(2),
 * and the keys that take the selection to them, nearest monk by nearest monk.
 */
final class Monks {
	private static final int[][] STEPS = { { Canvas.UP, 0, -1 }, { Canvas.DOWN, 0, 1 }, { Canvas.LEFT, -1, 0 }, { Canvas.RIGHT, 1, 0 } };

	/** The cells {column, row} to order so that each monk flips an odd number of times. */
	static int[][] presses(Object[][] board) {
		int[][] cells = new int[25][];
		int n = 0;
		for (int r = 0; r < 5; r++)
			for (int c = 0; c < 5; c++)
				if (board[c][r] != null)
					cells[n++] = new int[] { c, r };
		long[] rows = new long[n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++)
				if (Math.abs(cells[i][0] - cells[j][0]) + Math.abs(cells[i][1] - cells[j][1]) <= 1)
					rows[i] |= 1L << j;
			rows[i] |= 1L << n;
		}
		int rank = 0;
		int[] pivot = new int[n];
		for (int col = 0; col < n; col++) {
			int p = rank;
			while (p < n && (rows[p] >> col & 1) == 0)
				p++;
			if (p == n)
				continue;
			long t = rows[p]; rows[p] = rows[rank]; rows[rank] = t;
			for (int i = 0; i < n; i++)
				if (i != rank && (rows[i] >> col & 1) != 0)
					rows[i] ^= rows[rank];
			pivot[rank++] = col;
		}
		for (int i = rank; i < n; i++)
			if ((rows[i] >> n & 1) != 0)
				throw new AssertionError("no set of orders makes every monk stand");
		int[][] press = new int[rank][];
		int k = 0;
		for (int i = 0; i < rank; i++)
			if ((rows[i] >> n & 1) != 0)
				press[k++] = cells[pivot[i]];
		int[][] out = new int[k][];
		System.arraycopy(press, 0, out, 0, k);
		return out;
	}

	/** Steps {game action, column, row} from one monk to another, or an error if none leads there. */
	static int[][] route(Object[][] board, int[] from, int[] to) {
		int[][] queue = new int[25][];
		int[][][][] steps = new int[5][5][][];
		steps[from[0]][from[1]] = new int[0][];
		queue[0] = from;
		for (int head = 0, tail = 1; head < tail; head++) {
			int[] at = queue[head];
			for (int s = 0; s < 4; s++)
				for (int d = 1; d < 5; d++) {
					int c = at[0] + STEPS[s][1] * d, r = at[1] + STEPS[s][2] * d;
					if (c < 0 || c > 4 || r < 0 || r > 4)
						break;
					if (board[c][r] == null)
						continue;
					if (steps[c][r] == null) {
						int[][] before = steps[at[0]][at[1]];
						int[][] next = new int[before.length + 1][];
						System.arraycopy(before, 0, next, 0, before.length);
						next[before.length] = new int[] { STEPS[s][0], c, r };
						steps[c][r] = next;
						queue[tail++] = new int[] { c, r };
					}
					break;
				}
		}
		if (steps[to[0]][to[1]] == null)
			throw new AssertionError("monk " + to[0] + "," + to[1] + " cannot be reached");
		return steps[to[0]][to[1]];
	}
}
