import java.util.ArrayList;

/**
 * The AI: a minimax search (with alpha-beta pruning) over whole turns, as many turns deep as the
 * difficulty, scored by the piece difference with a win above everything.
 */
public class Minimax {

	static final int WIN = 10000;

	Fanorona tree; // the root of the search: a copy of the position to move from
	int depth;
	long deadline;

	public Minimax(Fanorona fanorona, int depth){
		tree = copy(fanorona);
		this.depth = depth;
	}

	/**
	 * The position after the best whole turn for `color`, or `root` unchanged when it has none.
	 * With a time limit above 0 (ms) the search scores what is left by the pieces once it is up.
	 */
	public Fanorona bestMove(Fanorona root, Fanorona.Color color, int timeLimit){
		deadline = timeLimit > 0 ? System.currentTimeMillis() + timeLimit : Long.MAX_VALUE;
		root.turn = color;
		Fanorona best = root;
		int bestScore = -WIN - 1;
		for (Fanorona next : turns(root)){
			int score = -search(next, depth - 1, other(color), -WIN - 1, -bestScore);
			if (score > bestScore){
				best = next;
				bestScore = score;
			}
		}
		return best;
	}

	// The value for `color`, on turn in `position`, looking `depth` whole turns ahead.
	private int search(Fanorona position, int depth, Fanorona.Color color, int alpha, int beta){
		if (depth <= 0 || position.getGameStatus() != Fanorona.GameStatus.Playing
				|| System.currentTimeMillis() > deadline){
			return score(position, color);
		}
		position.turn = color;
		ArrayList<Fanorona> turns = turns(position);
		if (turns.isEmpty()){
			return score(position, color);
		}
		for (Fanorona next : turns){
			alpha = Math.max(alpha, -search(next, depth - 1, other(color), -beta, -alpha));
			if (alpha >= beta){
				break;
			}
		}
		return alpha;
	}

	private static int score(Fanorona position, Fanorona.Color color){
		Fanorona.GameStatus status = position.getGameStatus();
		if (status == Fanorona.GameStatus.WhiteWon || status == Fanorona.GameStatus.BlackWon){
			return (status == Fanorona.GameStatus.WhiteWon) == (color == Fanorona.Color.White) ? WIN : -WIN;
		}
		int difference = position.whiteLeft - position.blackLeft;
		return color == Fanorona.Color.White ? difference : -difference;
	}

	// Every position after one whole turn of the side on turn.
	private static ArrayList<Fanorona> turns(Fanorona position){
		ArrayList<Fanorona> turns = new ArrayList<>();
		for (int r = 0; r < position.grid.length; r++)
			for (int c = 0; c < position.grid[r].length; c++)
				for (Fanorona.Move move : position.validMovesFromCoord(position.new Coord(r, c))){
					play(position, move, turns);
				}
		return turns;
	}

	// Adds the positions after `move` and after each further capture the piece may go on with:
	// a turn may stop after any capture. Where both groups can be eaten each choice is a turn.
	private static void play(Fanorona position, Fanorona.Move move, ArrayList<Fanorona> turns){
		ArrayList<ArrayList<Fanorona.Coord>> eatables = position.getEatables(move.from, move.to);
		int choices = eatables.get(0).isEmpty() || eatables.get(1).isEmpty() ? 1 : 2;
		for (int choice = 0; choice < choices; choice++){
			Fanorona next = copy(position);
			next.move(new Fanorona.Move(move.from, move.to, choice));
			turns.add(next);
			for (Fanorona.Move further : next.validMovesFromCoord(move.to)){
				play(next, further, turns);
			}
		}
	}

	private static Fanorona copy(Fanorona fanorona){
		Fanorona copy = new Fanorona();
		copy.replaceState(fanorona);
		return copy;
	}

	private static Fanorona.Color other(Fanorona.Color color){
		return color == Fanorona.Color.White ? Fanorona.Color.Black : Fanorona.Color.White;
	}
}
