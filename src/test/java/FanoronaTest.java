/*
 * Holds unit tests of the Fanorona rules plus helpers that the other test classes share: a string
 * form of boards, building moves, finding Swing components, sending mouse events and polling a
 * condition on the Swing thread. The rule tests write a position straight into the model's fields,
 * call move or validMovesFromCoord, and compare the board as a string. The window tests open the
 * real Game and read its private fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FanoronaTest {

	/**
	 * The characters follow Color's ordinal order, so a character's index and a piece's ordinal
	 * convert both ways; for example, 'B' is index 2, which is Black.
	 */
	static final String PIECES = ".WBwb"; // Empty, White, Black, WhiteSacrifice, BlackSacrifice

	// Lays out a position of the default size, one string a row, with White on turn.
	static Fanorona lay(Fanorona f, String... rows) {
		// Only the cells given by the strings are overwritten, and only 'W' and 'B' are counted,
		// so sacrificed pieces never count. Turn and history are left alone, and a new model
		// already has White on turn.
		f.whiteLeft = f.blackLeft = 0;
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length(); c++) {
				f.grid[r][c] = Fanorona.Color.values()[PIECES.indexOf(rows[r].charAt(c))];
				f.whiteLeft += rows[r].charAt(c) == 'W' ? 1 : 0;
				f.blackLeft += rows[r].charAt(c) == 'B' ? 1 : 0;
			}
		return f;
	}

	static String board(Fanorona f) {
		StringBuilder s = new StringBuilder();
		for (Fanorona.Color[] row : f.grid) {
			for (Fanorona.Color piece : row)
				s.append(PIECES.charAt(piece.ordinal()));
			// A '|' closes each row, so boards whose rows split differently never give the same
			// string.
			s.append('|');
		}
		return s.toString();
	}

	static Fanorona.Move slide(Fanorona f, int row, int col, int toRow, int toCol, int choice) {
		// Coord is an inner class, so it must be created on a model. Its equals compares only row
		// and column, so coords from different models still match.
		return new Fanorona.Move(f.new Coord(row, col), f.new Coord(toRow, toCol), choice);
	}

	static List<Fanorona.Coord> targets(Fanorona f, int row, int col) {
		List<Fanorona.Coord> targets = new ArrayList<>();
		for (Fanorona.Move move : f.validMovesFromCoord(f.new Coord(row, col)))
			targets.add(move.to);
		return targets;
	}

	// Ends the turn as the Done button does.
	static void done(Fanorona f) {
		// Flips the turn without touching the history.
		f.turn = f.turn == Fanorona.Color.White ? Fanorona.Color.Black : Fanorona.Color.White;
		f.notifyObservers();
	}

	// Opens the window as the program starts.
	static Game open() throws Exception {
		Game.main(new String[0]);
		// The empty invokeAndWait lets any window work already queued on the Swing thread finish
		// before the frames are read. The last Game in the frames array is returned.
		SwingUtilities.invokeAndWait(() -> {});
		Frame[] frames = Frame.getFrames();
		for (int i = frames.length - 1; ; i--)
			if (frames[i] instanceof Game)
				return (Game) frames[i];
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the owner's own class. setAccessible lets
		// a private field be read.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Depth first, in component order, it returns the first match or null. `in` itself is never
	 * tested.
	 */
	static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
		for (Component child : in.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void press(Component board, int row, int col) {
		// Point (r, c) is pressed at pixel (75c + 52, 100r + 72); for example, (3,4) is pressed at
		// (352, 372).
		board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_PRESSED, 0, 0, col * 75 + 52, row * 100 + 72, 1, false, MouseEvent.BUTTON1));
	}

	static void click(Component component) {
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}

	// Plays White's move (3,4) to (2,4) on the window's board and presses Done.
	static void playOpening(Game game) throws Exception {
		JPanel board = field(game, "board");
		SwingUtilities.invokeAndWait(() -> {
			press(board, 3, 4);
			press(board, 2, 4);
			click(find(board, JButton.class, b -> b.getText().equals("Done")));
		});
	}

	// Waits up to 5 s for the condition, read on the Swing thread.
	static void until(BooleanSupplier condition) throws Exception {
		// An array holds the result because a lambda cannot assign a local variable. 100 tries, 50
		// ms apart, give the 5 s.
		boolean[] met = new boolean[1];
		for (int i = 0; i < 100; i++) {
			SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
			if (met[0])
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	@Test
	public void startLayoutAndCounts() {
		Fanorona f = new Fanorona();
		// 45 points minus the empty centre leave (45 - 1) / 2 = 22 pieces a side.
		assertEquals("BBBBBBBBB|BBBBBBBBB|WBWB.WBWB|WWWWWWWWW|WWWWWWWWW|", board(f));
		assertEquals(22, f.whiteLeft);
		assertEquals(22, f.blackLeft);
		assertEquals(Fanorona.Color.White, f.getTurn());
		assertEquals(Fanorona.GameStatus.Playing, f.getGameStatus());
	}

	@Test
	public void captureIsCompulsoryAndAPaikaEndsTheTurn() {
		Fanorona f = lay(new Fanorona(), ".........", "...B.....", ".........", "...W.....", "W........");
		// (3,3) can eat (1,3) by approach, so the first move of the turn must capture, and the
		// corner piece at (4,0) has no move.
		assertTrue(targets(f, 4, 0).isEmpty());
		assertEquals(List.of(f.new Coord(2, 3)), targets(f, 3, 3));
		String before = board(f);
		assertFalse(f.move(slide(f, 4, 0, 4, 1, 0)));
		assertEquals(before, board(f));
		assertTrue(f.moveHistory.isEmpty());

		f = lay(new Fanorona(), ".........", ".........", ".........", "...B.....", "W........");
		// 4 + 0 is even, so (4,0) also has its diagonal to (3,1). None of the three slides eats,
		// so all of them count as paika.
		assertEquals(3, targets(f, 4, 0).size());
		assertTrue(f.move(slide(f, 4, 0, 3, 1, 0)));
		assertEquals(Fanorona.MoveType.Paika, f.moveHistory.getLast().type);
		// (3,1) to (3,2) would eat (3,3), but the turn is over
		assertTrue(targets(f, 3, 1).isEmpty());
	}

	@Test
	public void approachAndWithdrawal() {
		Fanorona f = new Fanorona();
		// On the middle row, W B W B _ W B W B, the slide from (2,5) to (2,4) would approach (2,3)
		// or withdraw from (2,6). Each line stops at the next White piece.
		ArrayList<ArrayList<Fanorona.Coord>> eatables = f.getEatables(f.new Coord(2, 5), f.new Coord(2, 4));
		assertEquals(List.of(f.new Coord(2, 3)), eatables.get(0));
		assertEquals(List.of(f.new Coord(2, 6)), eatables.get(1));
		assertTrue(f.move(slide(f, 2, 5, 2, 4, 1)));
		assertEquals("BBBBBBBBB|BBBBBBBBB|WBWBW..WB|WWWWWWWWW|WWWWWWWWW|", board(f));
		assertEquals(1, f.moveHistory.getLast().choice);
		assertEquals(1, f.moveHistory.getLast().numEaten);
		assertEquals(21, f.blackLeft);

		// with one group only, that group is eaten whatever the choice says
		f = new Fanorona();
		// Sliding (3,4) up approaches the line (1,4), (0,4). Behind it, (4,4) is White, so the
		// withdrawal group is empty and choice 0 is forced.
		assertTrue(f.move(slide(f, 3, 4, 2, 4, 1)));
		assertEquals("BBBB.BBBB|BBBB.BBBB|WBWBWWBWB|WWWW.WWWW|WWWWWWWWW|", board(f));
		assertEquals(0, f.moveHistory.getLast().choice);
		assertEquals(2, f.moveHistory.getLast().numEaten);
	}

	@Test
	public void chainChangesDirectionAndNeverComesBack() {
		Fanorona f = lay(new Fanorona(), "...B.....", ".........", ".BW..B...", ".B.......", ".........");
		// Withdrawing from (2,1), then approaching (0,3) from (1,3), leaves the 2 pieces (2,5) and
		// (3,1).
		assertTrue(f.move(slide(f, 2, 2, 2, 3, 0)));
		// going on to (2,4) would eat (2,5), but in the same direction
		assertEquals(List.of(f.new Coord(1, 3)), targets(f, 2, 3));
		assertFalse(f.move(slide(f, 2, 3, 2, 4, 0)));
		assertTrue(f.move(slide(f, 2, 3, 1, 3, 0)));
		// going back to (2,2) would eat (3,1), but the piece stood there
		assertTrue(targets(f, 1, 3).isEmpty());
		assertEquals(2, f.blackLeft);
	}

	@Test
	public void sacrifice() {
		Fanorona f = new Fanorona();
		assertTrue(f.move(Fanorona.Move.sacrifice(f.new Coord(3, 4))));
		assertEquals(Fanorona.Color.WhiteSacrifice, f.getPiece(f.new Coord(3, 4)));
		assertEquals(21, f.whiteLeft);
		assertEquals(Fanorona.MoveType.Sacrifice, f.moveHistory.getLast().type);
		assertEquals(f.new Coord(3, 4), f.moveHistory.getLast().from);
		// A Sacrifice is not a Capture, so the turn allows no further move, not even another
		// sacrifice.
		assertTrue(targets(f, 3, 3).isEmpty());
		assertFalse(f.move(Fanorona.Move.sacrifice(f.new Coord(3, 3))));
		done(f);
		// Black is on turn now, so a White piece cannot be sacrificed.
		assertFalse(f.move(Fanorona.Move.sacrifice(f.new Coord(4, 0))));
		// it cannot be eaten and shields (4,4) behind it
		assertTrue(f.getEatables(f.new Coord(1, 4), f.new Coord(2, 4)).get(0).isEmpty());
		// Both groups are non-empty, and choice 0 eats (2,5) by approach. The White sacrifice
		// survives, because move() clears only the mover's own sacrificed pieces.
		assertTrue(f.move(slide(f, 2, 3, 2, 4, 0)));
		done(f);
		assertEquals(Fanorona.Color.WhiteSacrifice, f.getPiece(f.new Coord(3, 4)));
		assertTrue(f.move(slide(f, 3, 3, 2, 3, 0)));
		assertEquals(Fanorona.Color.Empty, f.getPiece(f.new Coord(3, 4)));
	}

	@Test
	public void winAndDrawEndTheGameAndTellTheObservers() {
		List<Object> told = new ArrayList<>();
		Fanorona f = lay(new Fanorona(), ".........", "...B.....", ".........", "...W.....", ".........");
		f.addObserver((o, arg) -> told.add(o));
		assertTrue(f.move(slide(f, 3, 3, 2, 3, 0)));
		assertEquals(Fanorona.GameStatus.WhiteWon, f.getGameStatus());
		assertEquals(1, told.size());

		f = new Fanorona();
		for (int i = 0; i < 49; i++)
			f.moveHistory.add(new Fanorona.MoveInfo(Fanorona.Color.Black, Fanorona.MoveType.Paika, null, null, 0, 0));
		assertTrue(f.move(slide(f, 3, 4, 2, 4, 0)));
		assertEquals(Fanorona.GameStatus.Draw, f.getGameStatus());
	}

	@Test
	public void windowOpensWithoutTheBackgroundPicture() throws Exception {
		File picture = new File("wood-background.png");
		File away = new File("target/wood-background.png");
		// The picture is looked up relative to the working directory. It is moved aside and always
		// restored in finally.
		assertTrue(picture.renameTo(away));
		try {
			Game game = open();
			assertTrue(game.isShowing());
			game.dispose();
		} finally {
			away.renameTo(picture);
		}
	}

	@Test
	public void playerMovesOnTheBoardAndPassesWithDone() throws Exception {
		Game game = open();
		Fanorona f = field(game, "fanorona");
		playOpening(game);
		assertEquals(Fanorona.Color.White, f.getPiece(f.new Coord(2, 4)));
		// The opening approaches (1,4) and (0,4), so 22 - 2 = 20.
		assertEquals(20, f.blackLeft);
		assertEquals(Fanorona.Color.Black, f.getTurn());
		game.dispose();
	}
}
