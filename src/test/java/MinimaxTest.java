/*
 * Tests the AI in two ways. Direct tests call bestMove on the search's own copy at a fixed depth
 * or time limit. Window tests pick a mode in the Server Client dialog and wait on the Swing thread
 * for the AI's moves to appear in the window's model. The direct tests also check that searching
 * leaves the given model untouched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MinimaxTest {

	// Opens the dialog of the Server Client menu.
	static JDialog serverClient(Game game) throws Exception {
		JMenu menu = FanoronaTest.find(game.getJMenuBar(), JMenu.class, m -> m.getText().equals("Server Client"));
		// The menu click is queued with invokeLater so this thread is never held by the dialog.
		// The poll keeps the last showing JDialog that it sees.
		SwingUtilities.invokeLater(() -> FanoronaTest.click(menu));
		JDialog[] dialog = new JDialog[1];
		FanoronaTest.until(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					dialog[0] = (JDialog) window;
			return dialog[0] != null;
		});
		return dialog[0];
	}

	// Picks a mode in the Vs Settings tab of the Server Client menu and applies it.
	static void applyVs(Game game, String mode) throws Exception {
		JDialog dialog = serverClient(game);
		SwingUtilities.invokeAndWait(() -> {
			JRadioButton radio = FanoronaTest.find(dialog, JRadioButton.class, b -> b.getText().equals(mode));
			radio.setSelected(true);
			// The mode's Apply button is taken as the first button inside the radio button's
			// grandparent.
			FanoronaTest.find(radio.getParent().getParent(), JButton.class, b -> true).doClick();
			dialog.dispose();
		});
	}

	@Test
	public void bestMoveTakesTheLargerCaptureAndLeavesTheModelAlone() {
		// (4,4) up to (3,4) approaches the line (2,4), (1,4) and eats both, leaving 1 of 3. Every
		// other turn eats at most one piece.
		Fanorona f = FanoronaTest.lay(new Fanorona(), ".........", "....B....", "B.W.B....", ".........", "....W....");
		String before = FanoronaTest.board(f);
		Minimax ai = new Minimax(f, 1);
		Fanorona after = ai.bestMove(ai.tree, Fanorona.Color.White, 0);
		assertEquals(1, after.blackLeft);
		assertEquals(Fanorona.Color.White, after.moveHistory.getLast().color);
		// The search plays only on ai.tree, a copy, so f keeps its board and its empty history.
		assertEquals(before, FanoronaTest.board(f));
		assertTrue(f.moveHistory.isEmpty());
	}

	@Test
	public void deeperSearchSeesTheAnswerToAGreedyCapture() {
		Fanorona f = FanoronaTest.lay(new Fanorona(), "...B.....", ".....W...", ".WB.B...W", "......W..", "..B.....B");
		Minimax easy = new Minimax(f, 1);
		// Depth 1 takes the turn that leaves Black 3 pieces. Depth 2 also scores Black's reply and
		// picks a turn that leaves 4.
		assertEquals(3, easy.bestMove(easy.tree, Fanorona.Color.White, 0).blackLeft);
		Minimax med = new Minimax(f, 2);
		assertEquals(4, med.bestMove(med.tree, Fanorona.Color.White, 0).blackLeft);
	}

	@Test(timeout = 10000)
	public void bestMoveStopsSearchingWhenTheTimeIsUp() {
		// A depth of 100 could not finish. After 300 ms, search scores each remaining position by
		// its pieces, and a turn is still chosen.
		Minimax ai = new Minimax(new Fanorona(), 100);
		Fanorona after = ai.bestMove(ai.tree, Fanorona.Color.White, 300);
		assertFalse(after.moveHistory.isEmpty());
	}

	@Test
	public void aiAnswersForBlackAfterDone() throws Exception {
		Game game = FanoronaTest.open();
		Fanorona f = FanoronaTest.field(game, "fanorona");
		applyVs(game, "Human vs AI");
		FanoronaTest.playOpening(game);
		assertEquals(Fanorona.Color.White, f.moveHistory.getFirst().color);
		assertEquals(Fanorona.Color.Black, f.moveHistory.getLast().color);
		assertEquals(Fanorona.Color.White, f.getTurn());
		game.dispose();
	}

	@Test
	public void aiPlaysBothSidesUntilAnotherModeIsApplied() throws Exception {
		Game game = FanoronaTest.open();
		Fanorona f = FanoronaTest.field(game, "fanorona");
		applyVs(game, "AI vs AI");
		// Waits until the AI has played for both sides and White is on turn again.
		FanoronaTest.until(() -> f.moveHistory.size() > 1 && f.moveHistory.getLast().color == Fanorona.Color.Black
				&& f.getTurn() == Fanorona.Color.White);
		applyVs(game, "Human vs Human");
		Thread.sleep(600);
		// Read after 600 ms, the history must still be empty. That shows the game started over and
		// no AI move came after it.
		SwingUtilities.invokeAndWait(() -> assertTrue(f.moveHistory.isEmpty()));
		game.dispose();
	}
}
