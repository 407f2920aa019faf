/*
 * Runs ClientServerController end to end over real localhost sockets. A pair of models is joined
 * through a free port, a move is made on one of them, and the test then polls on the Swing thread
 * until the other model's history, turn or status catches up. Every controller that is made is
 * collected in `ends` and closed after each test. The board size is also set back to 5 by 9 after
 * each test, because rows and cols are static and a changed size would carry into later tests. One
 * test speaks the text protocol by hand to see how the server answers a move it refuses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ClientServerControllerTest {

	/**
	 * Filled from the test thread, and in illegalMoveEndsTheGameForTheServer from a server thread,
	 * which is joined before the test goes on.
	 */
	final List<ClientServerController> ends = new ArrayList<>();

	@After
	public void close() throws IOException {
		for (ClientServerController end : ends)
			end.close();
		// Needed because handshakeGivesTheClientTheServersGame sets a 7 by 5 size, and every later
		// new Fanorona would start at that size.
		Fanorona.setRows(5);
		Fanorona.setCols(9);
	}

	static int freePort() throws IOException {
		// Port 0 lets the system pick any free port. The socket closes before the number is
		// returned, so the port is only likely, not certain, to be free when the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	// A server on a free port of localhost, as the Client Settings tab starts one, and a client
	// that joins it: returns them in that order.
	ClientServerController[] connect(Fanorona server, Fanorona client, int timeLimit) throws Exception {
		int port = freePort();
		ClientServerController[] pair = new ClientServerController[2];
		// The server is made on its own thread so that this thread can connect a client meanwhile.
		Thread thread = new Thread(() -> pair[0] = ClientServerController.createServer(server, port, timeLimit));
		thread.start();
		// The client is retried every 50 ms while createClient returns null, since the server may
		// not be listening yet.
		while ((pair[1] = ClientServerController.createClient(client, "localhost", port)) == null)
			Thread.sleep(50);
		// join makes pair[0], written on the server thread, visible here before it is returned.
		thread.join();
		ends.addAll(List.of(pair));
		return pair;
	}

	@Test
	public void handshakeGivesTheClientTheServersGame() throws Exception {
		Fanorona client = new Fanorona();
		// The client model is built at 5 by 9 before the size changes, so matching counts and
		// boards show that the handshake hands the server's game over: a 7 by 5 start has (35 - 1)
		// / 2 = 17 pieces each, where 5 by 9 has 22.
		Fanorona.setRows(7);
		Fanorona.setCols(5);
		Fanorona server = new Fanorona();
		ClientServerController[] pair = connect(server, client, 3000);
		assertEquals(Fanorona.Color.Black, pair[0].side());
		assertEquals(Fanorona.Color.White, pair[1].side());
		assertEquals(3000, pair[1].timeLimit);
		assertEquals(17, client.whiteLeft);
		assertEquals(FanoronaTest.board(server), FanoronaTest.board(client));
	}

	@Test
	public void chainAndPaikaReachTheServer() throws Exception {
		// In chain, White withdraws from (2,1) by sliding (2,2) to (2,3), then approaches (0,3) by
		// going up to (1,3), all in one turn. In quiet, nothing can be eaten and a single paika is
		// played. Each position gets a fresh connection.
		String[] chain = { "...B.....", ".........", ".BW..B...", ".B.......", "........." };
		String[] quiet = { ".........", ".........", ".........", "...B.....", "W........" };
		for (String[] position : List.of(chain, quiet)) {
			Fanorona server = new Fanorona();
			Fanorona client = new Fanorona();
			connect(server, client, 0);
			// The layout is put on both ends after the handshake, so the boards agree before the
			// client moves.
			FanoronaTest.lay(server, position);
			FanoronaTest.lay(client, position);
			if (position == chain) {
				client.move(FanoronaTest.slide(client, 2, 2, 2, 3, 0));
				client.move(FanoronaTest.slide(client, 2, 3, 1, 3, 0));
			} else {
				client.move(FanoronaTest.slide(client, 4, 0, 3, 1, 0));
			}
			// done's notifyObservers reaches the observers only because move() left the model
			// marked as changed.
			FanoronaTest.done(client);
			int moves = client.moveHistory.size();
			FanoronaTest.until(() -> server.moveHistory.size() == moves);
			assertEquals(FanoronaTest.board(client), FanoronaTest.board(server));
		}
	}

	@Test
	public void clientSettingsStartAServerWithoutLocalOrLan() throws Exception {
		Game game = FanoronaTest.open();
		JDialog dialog = MinimaxTest.serverClient(game);
		int port = freePort();
		SwingUtilities.invokeAndWait(() -> {
			FanoronaTest.find(dialog, JRadioButton.class, b -> b.getText().equals("Server")).setSelected(true);
			JTextField host = FanoronaTest.find(dialog, JTextField.class, t -> true);
			// The first text field found is taken as the host field and any other one as the port
			// field. Apply is the first button in the host field's container.
			FanoronaTest.find(dialog, JTextField.class, t -> t != host).setText("" + port);
			JButton apply = FanoronaTest.find(host.getParent(), JButton.class, b -> true);
			dialog.dispose();
			// The click is queued with invokeLater instead of being run inside invokeAndWait, so
			// this thread stays free to connect a client below even if the click's work holds the
			// Swing thread.
			SwingUtilities.invokeLater(apply::doClick);
		});
		ClientServerController client = null;
		// Up to 40 tries, 50 ms apart, give the server about 2 s to start listening.
		for (int i = 0; i < 40 && client == null; i++) {
			Thread.sleep(50);
			client = ClientServerController.createClient(new Fanorona(), "localhost", port);
		}
		assertNotNull(client);
		ends.add(client);
		FanoronaTest.until(() -> game.connection != null);
		ends.add(game.connection);
		assertEquals(Fanorona.Color.Black, game.connection.side());
		game.dispose();
	}

	@Test
	public void sacrificeCrossesAndTheTurnComesBack() throws Exception {
		Game game = FanoronaTest.open();
		// The window's own model becomes the server end, so the client's sacrifice lands in the
		// model the window shows.
		Fanorona server = FanoronaTest.field(game, "fanorona");
		Fanorona client = new Fanorona();
		connect(server, client, 0);
		client.move(Fanorona.Move.sacrifice(client.new Coord(3, 4)));
		FanoronaTest.done(client);
		// The turn reaching Black shows that the server took both the sacrifice and the end of
		// White's turn. The sacrificed piece stays on the board as WhiteSacrifice until White
		// moves again.
		FanoronaTest.until(() -> server.getTurn() == Fanorona.Color.Black);
		assertEquals(Fanorona.Color.WhiteSacrifice, server.getPiece(server.new Coord(3, 4)));
		game.dispose();
	}

	@Test
	public void illegalMoveEndsTheGameForTheServer() throws Exception {
		Fanorona server = new Fanorona();
		int port = freePort();
		Thread thread = new Thread(() -> ends.add(ClientServerController.createServer(server, port, 0)));
		thread.start();
		// A raw socket stands in for the client, so the test can send a line that the server must
		// refuse.
		Socket socket = null;
		while (socket == null) {
			try {
				socket = new Socket("localhost", port);
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		assertEquals("WELCOME", in.readLine());
		// The line after WELCOME is read and skipped. The test then answers READY and waits for
		// BEGIN.
		in.readLine();
		out.println("READY");
		assertEquals("BEGIN", in.readLine());
		thread.join();
		// White moving Black's corner piece
		out.println("P 1 1 1 2");
		// The server first acknowledges the line, then refuses the move and tells the sender that
		// it lost. Its own model then records a win for Black.
		assertEquals("OK", in.readLine());
		assertEquals("ILLEGAL", in.readLine());
		assertEquals("LOSER", in.readLine());
		FanoronaTest.until(() -> server.getGameStatus() == Fanorona.GameStatus.BlackWon);
		socket.close();
	}

	@Test
	public void silentPeerGetsTime() throws Exception {
		Fanorona server = new Fanorona();
		Fanorona client = new Fanorona();
		// Nobody plays Black on the server end, so with a 300 ms limit the wait ends only when the
		// server's model records a win for White.
		connect(server, client, 300);
		client.move(FanoronaTest.slide(client, 3, 4, 2, 4, 0));
		FanoronaTest.done(client);
		FanoronaTest.until(() -> server.getGameStatus() == Fanorona.GameStatus.WhiteWon);
	}
}
