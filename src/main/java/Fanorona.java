import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;

/**
 * The game model: the board, the side on turn, the rules of moving and capturing and the
 * history of the moves made. The turn is handed over by the caller (the Done button or the
 * network peer), never by move().
 */
public class Fanorona extends Observable{

	enum Color { Empty, White, Black, WhiteSacrifice, BlackSacrifice }
	enum GameStatus { Playing, BlackWon, WhiteWon, Draw, NoValidMoveDraw }
	enum MoveType { Paika, Capture, Sacrifice }

	// The size of every new game: 5 rows and 9 columns unless set otherwise.
	private static int rows = 5;
	private static int cols = 9;

	Color[][] grid;
	Color turn;
	int whiteLeft;
	int blackLeft;
	LinkedList<MoveInfo> moveHistory;
	private GameStatus status;

	public Fanorona(){
		start();
	}

	public static int getRows(){ return rows; }
	public static int getCols(){ return cols; }
	public static void setRows(int size){ rows = size; }
	public static void setCols(int size){ cols = size; }

	/**
	 * A point of this board.
	 */
	class Coord {
		int row;
		int col;

		public Coord(int row, int col){
			this.row = row;
			this.col = col;
		}

		public boolean isInBounds(){
			return row >= 0 && row < grid.length && col >= 0 && col < grid[0].length;
		}

		@Override
		public boolean equals(Object other){
			return other instanceof Coord && ((Coord) other).row == row && ((Coord) other).col == col;
		}

		@Override
		public int hashCode(){
			return row * 31 + col;
		}
	}

	/**
	 * A move asked for: a slide from `from` to `to`, where `choice` picks the group eaten when
	 * both can be (0 approach, 1 withdrawal), or a sacrifice.
	 */
	static class Move {
		Coord from;
		Coord to;
		int choice;

		public Move(Coord from, Coord to, int choice){
			this.from = from;
			this.to = to;
			this.choice = choice;
		}

		// A sacrifice is marked by the choice -1.
		static Move sacrifice(Coord coord){
			return new Move(coord, coord, -1);
		}
	}

	/**
	 * A move made: `choice` is the group actually eaten and `numEaten` its size.
	 */
	static class MoveInfo {
		Color color;
		MoveType type;
		Coord from;
		Coord to;
		int choice;
		int numEaten;

		MoveInfo(Color color, MoveType type, Coord from, Coord to, int choice, int numEaten){
			this.color = color;
			this.type = type;
			this.from = from;
			this.to = to;
			this.choice = choice;
			this.numEaten = numEaten;
		}
	}

	// Black fills the rows above the middle one and White those below it. The middle row
	// alternates with its centre empty, its right half the left one turned round with the colours
	// swapped (on 9 columns: W B W B _ W B W B).
	private void start(){
		grid = new Color[rows][cols];
		int middle = rows / 2;
		int centre = cols / 2;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++){
				if (r != middle){
					grid[r][c] = r < middle ? Color.Black : Color.White;
				}else if (c == centre){
					grid[r][c] = Color.Empty;
				}else{
					grid[r][c] = (c < centre ? c : 2 * centre - c + 1) % 2 == 0 ? Color.White : Color.Black;
				}
			}
		turn = Color.White;
		whiteLeft = (rows * cols - 1) / 2;
		blackLeft = whiteLeft;
		moveHistory = new LinkedList<>();
		status = GameStatus.Playing;
	}

	public void reset(){
		start();
		setChanged();
		notifyObservers();
	}

	public void replaceState(Fanorona other){
		grid = new Color[other.grid.length][];
		for (int r = 0; r < grid.length; r++){
			grid[r] = other.grid[r].clone();
		}
		turn = other.turn;
		whiteLeft = other.whiteLeft;
		blackLeft = other.blackLeft;
		moveHistory = new LinkedList<>(other.moveHistory);
		status = other.status;
		setChanged();
		notifyObservers();
	}

	public Color getTurn(){
		return turn;
	}

	public Color getPiece(Coord coord){
		return grid[coord.row][coord.col];
	}

	public GameStatus getGameStatus(){
		return status;
	}

	public void setGameStatus(GameStatus status){
		this.status = status;
	}

	// The trailing moves of the history made by `color`: the current turn when `color` is on turn.
	public LinkedList<MoveInfo> currentTurn(Color color){
		LinkedList<MoveInfo> moves = new LinkedList<>();
		for (Iterator<MoveInfo> it = moveHistory.descendingIterator(); it.hasNext();){
			MoveInfo info = it.next();
			if (info.color != color){
				break;
			}
			moves.addFirst(info);
		}
		return moves;
	}

	/**
	 * The groups the piece at `from` eats by sliding to `to`: index 0 by approach (the line beyond
	 * `to`), index 1 by withdrawal (the line behind `from`).
	 */
	public ArrayList<ArrayList<Coord>> getEatables(Coord from, Coord to){
		int dr = to.row - from.row;
		int dc = to.col - from.col;
		Color enemy = getPiece(from) == Color.White ? Color.Black : Color.White;
		ArrayList<ArrayList<Coord>> eatables = new ArrayList<>();
		eatables.add(line(to, dr, dc, enemy));
		eatables.add(line(from, -dr, -dc, enemy));
		return eatables;
	}

	// The unbroken line of `enemy` pieces next to `start` in the direction (dr, dc).
	private ArrayList<Coord> line(Coord start, int dr, int dc, Color enemy){
		ArrayList<Coord> line = new ArrayList<>();
		Coord next = new Coord(start.row + dr, start.col + dc);
		while (next.isInBounds() && getPiece(next) == enemy){
			line.add(next);
			next = new Coord(next.row + dr, next.col + dc);
		}
		return line;
	}

	private boolean eats(Move move){
		ArrayList<ArrayList<Coord>> eatables = getEatables(move.from, move.to);
		return !eatables.get(0).isEmpty() || !eatables.get(1).isEmpty();
	}

	// Every slide from `from` to an empty neighbour along a line. Diagonals join only the points
	// whose row + column is even.
	private ArrayList<Move> slides(Coord from){
		ArrayList<Move> slides = new ArrayList<>();
		for (int dr = -1; dr <= 1; dr++)
			for (int dc = -1; dc <= 1; dc++){
				if ((dr == 0 && dc == 0) || (dr != 0 && dc != 0 && (from.row + from.col) % 2 != 0)){
					continue;
				}
				Coord to = new Coord(from.row + dr, from.col + dc);
				if (to.isInBounds() && getPiece(to) == Color.Empty){
					slides.add(new Move(from, to, 0));
				}
			}
		return slides;
	}

	private boolean turnCanEat(){
		for (int r = 0; r < grid.length; r++)
			for (int c = 0; c < grid[r].length; c++)
				if (grid[r][c] == turn){
					for (Move move : slides(new Coord(r, c))){
						if (eats(move)){
							return true;
						}
					}
				}
		return false;
	}

	/**
	 * The moves valid now from `coord` for the side on turn. The first move of a turn must eat
	 * when any piece can. After an eating move the same piece may only go on eating, in another
	 * direction and to a point it has not stood on in this turn.
	 */
	public ArrayList<Move> validMovesFromCoord(Coord coord){
		ArrayList<Move> valid = new ArrayList<>();
		if (status != GameStatus.Playing || getPiece(coord) != turn){
			return valid;
		}
		LinkedList<MoveInfo> thisTurn = currentTurn(turn);
		if (thisTurn.isEmpty()){
			boolean mustEat = turnCanEat();
			for (Move move : slides(coord)){
				if (!mustEat || eats(move)){
					valid.add(move);
				}
			}
			return valid;
		}
		MoveInfo last = thisTurn.getLast();
		if (last.type != MoveType.Capture || !coord.equals(last.to)){
			return valid;
		}
		for (Move move : slides(coord)){
			boolean visited = false;
			for (MoveInfo info : thisTurn){
				visited |= info.from.equals(move.to);
			}
			boolean sameDirection = move.to.row - coord.row == last.to.row - last.from.row
					&& move.to.col - coord.col == last.to.col - last.from.col;
			if (!visited && !sameDirection && eats(move)){
				valid.add(move);
			}
		}
		return valid;
	}

	/**
	 * Plays a valid move, or a sacrifice as the first move of a turn, for the side on turn and
	 * records it. Anything else returns false and changes nothing. The observers are told only
	 * when the move ends the game.
	 */
	public boolean move(Move move){
		MoveInfo info;
		Color sacrificed = turn == Color.White ? Color.WhiteSacrifice : Color.BlackSacrifice;
		if (move.choice < 0){
			if (status != GameStatus.Playing || getPiece(move.from) != turn || !currentTurn(turn).isEmpty()){
				return false;
			}
			removeAll(sacrificed);
			grid[move.from.row][move.from.col] = sacrificed;
			info = new MoveInfo(turn, MoveType.Sacrifice, move.from, move.to, 0, 0);
			if (turn == Color.White){
				whiteLeft--;
			}else{
				blackLeft--;
			}
		}else{
			boolean valid = false;
			for (Move each : validMovesFromCoord(move.from)){
				valid |= each.to.equals(move.to);
			}
			if (!valid){
				return false;
			}
			// Where both groups can be eaten the choice picks one, otherwise the one there is.
			ArrayList<ArrayList<Coord>> eatables = getEatables(move.from, move.to);
			int choice = eatables.get(0).isEmpty() ? 1 : eatables.get(1).isEmpty() ? 0 : move.choice;
			ArrayList<Coord> eaten = eatables.get(choice);
			// A sacrificed piece leaves the board when its side next moves.
			removeAll(sacrificed);
			for (Coord coord : eaten){
				grid[coord.row][coord.col] = Color.Empty;
			}
			grid[move.to.row][move.to.col] = turn;
			grid[move.from.row][move.from.col] = Color.Empty;
			info = new MoveInfo(turn, eaten.isEmpty() ? MoveType.Paika : MoveType.Capture, move.from, move.to, choice, eaten.size());
			if (turn == Color.White){
				blackLeft -= eaten.size();
			}else{
				whiteLeft -= eaten.size();
			}
		}
		moveHistory.add(info);
		if (whiteLeft == 0){
			status = GameStatus.BlackWon;
		}else if (blackLeft == 0){
			status = GameStatus.WhiteWon;
		}else if (moveHistory.size() >= rows * 10){
			status = GameStatus.Draw;
		}
		setChanged();
		if (status != GameStatus.Playing){
			notifyObservers();
		}
		return true;
	}

	private void removeAll(Color color){
		for (Color[] row : grid)
			for (int c = 0; c < row.length; c++)
				if (row[c] == color){
					row[c] = Color.Empty;
				}
	}
}
