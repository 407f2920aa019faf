/*
 * Links two copies of a Fanorona game over one TCP connection, with one side as server and one as
 * client, and keeps their boards in step. createServer or createClient opens the connection and
 * runs the line handshake (WELCOME, INFO, READY, BEGIN). It then starts a reader thread that
 * passes each incoming line to processLine on the Swing event thread. Moves from the peer are
 * applied to the shared board, while update, called because this object observes the board, sends
 * the local side's turn. Result messages and the optional move timer lead to won, lost or draw,
 * which set the board status.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Class for managing the client-server connection and keeping the
 * remote peer and the local board in sync
 */
public class ClientServerController implements Observer{

	Fanorona board;
	Fanorona.Color color;
	int timeLimit;
	
	/**
	 * Blocks in accept until one client connects, runs the handshake, and only then starts the
	 * reader thread. On any failure it closes whatever sockets it opened and returns null. The
	 * server always takes Black and tells the client it is White.
	 */
	public static ClientServerController createServer(Fanorona board, int port, int timeLimit) {
		
		// Create the server
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            System.err.println("Could not listen on port " + port + ": " + e);
            return null;
        }
        
        // Wait for a connection
        Socket clientSocket = null;
        ClientServerController controller = null;
        try {
        	// Wait for a client to connect
            clientSocket = serverSocket.accept();
            
            // Create the controller
            controller = new ClientServerController(board, clientSocket);
            // Both fields must be set before sendGameInfo: the INFO line carries timeLimit, and a
            // non-null serverSocket is what marks this side as the server in processLine, won,
            // lost and draw.
            controller.serverSocket = serverSocket;
            controller.timeLimit = timeLimit;
            controller.sendGameInfo();
        } catch (IOException e) {
            System.err.println("Accept failed: " + e);
            try {
            	serverSocket.close();
            	if (clientSocket != null) {
            		clientSocket.close();
            	}
            } catch (IOException e2) {
            	e2.printStackTrace();
            }
            return null;
        }

        // Start new thread for reading and processing packets from socket
        controller.startSocketThread();
		return controller;
	}
	
	/**
	 * Reads the server's settings before the reader thread starts, so the handshake lines are
	 * never consumed by processLine.
	 */
	public static ClientServerController createClient(Fanorona board, String hostname, int port) {
		
        Socket socket = null;
        ClientServerController controller;
        try {
            socket = new Socket(hostname, port);
            controller = new ClientServerController(board, socket);
            controller.receiveGameInfo();
        } catch (UnknownHostException e) {
            System.err.println("Could not find host: " + hostname);
            return null;
        } catch (IOException e) {
            System.err.println("Error connecting to host: " + e);
            try {
            	if (socket != null) {
            		socket.close();
            	}
            } catch (IOException e2) {
            	e2.printStackTrace();
            }
            return null;
        }
        
        // Start new thread for reading and processing packets from socket
        controller.startSocketThread();
        return controller;
	}
	
	/**
	 * Closing the socket makes a blocked readLine in the reader thread throw, which ends that
	 * thread after printing the trace.
	 */
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
		if (serverSocket != null) {
			serverSocket.close();
		}
	}
	
	public Fanorona.Color side() {
		return color;
	}
	
	ServerSocket serverSocket = null;
	Socket socket = null;
	InputStream sockIn;
	OutputStream sockOut;
	BufferedReader reader;
	PrintWriter writer;
	/**
	 * Cleared by won, lost and draw so that update reports a game result at most once.
	 */
	boolean inProgress = true;
	
	/**
	 * Registers as an observer before any move is made; the writer autoflushes, so each println
	 * goes out at once.
	 */
	private ClientServerController(Fanorona board, Socket clientSocket) throws IOException {
		this.board = board;
		this.board.addObserver(this);
		socket = clientSocket;
		sockIn   = socket.getInputStream();
        reader = new BufferedReader(new InputStreamReader(sockIn));
        sockOut  = socket.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(sockOut), true);
	}
	
	private void sendGameInfo() throws IOException {
        
		// Send welcome line
        writer.println("WELCOME");
        
        // Send game info
        writer.println("INFO " + Fanorona.getCols() + " " + Fanorona.getRows() 
        		+ " " + "W" + " " + timeLimit);
        
        // Wait for reply
        color = Fanorona.Color.Black;
        // A null reply, meaning the client closed the stream, fails in expectEquals just as a
        // wrong word does.
        String line = reader.readLine();
        expectEquals("READY", line);
        
        // Send go!
        writer.println("BEGIN");
	}
	
	private void receiveGameInfo() throws IOException {
		// Wait for welcome message
		expectEquals("WELCOME", reader.readLine());
		
		// Get game info
		String line = reader.readLine();
		System.err.println(line);
		expect(line != null);
		// Expected form is "INFO cols rows colour timeLimit", for example "INFO 9 5 W 0", giving
		// five parts.
		String[] info = line.split(" ");
		expect(info.length == 5);
		expectEquals("INFO", info[0]);
		int cols = Integer.parseInt(info[1]);
		int rows = Integer.parseInt(info[2]);
		expect(cols > 0 && rows > 0);
		// Board size is static, so it is set before board.reset rebuilds the board at that size.
		Fanorona.setCols(cols);
		Fanorona.setRows(rows);
		// Any colour token other than "W" makes this side Black.
		color = info[3].equals("W") ? Fanorona.Color.White : Fanorona.Color.Black;
		timeLimit = Integer.parseInt(info[4]);
		board.reset();
		
		// Send reply
		writer.println("READY");
		expectEquals("BEGIN", reader.readLine());
	}
	
	private void startSocketThread() {
		Runnable runnable = new Runnable() {
            @Override
            public synchronized void run() {
                try {
                	String line;
                    // Runs until the peer closes the stream (readLine returns null) or the read
                    // fails.
                    while ((line = reader.readLine()) != null) {
                    	if (line.length() == 0) {
                    		// Ignore empty lines
                    		continue;
                    	}
                    	// A final copy is needed for the inner class; invokeLater keeps all board
                    	// changes on the event thread.
                    	final String line2 = line;
                    	SwingUtilities.invokeLater(new Runnable() {
                    		@Override
                    		public synchronized void run() {
                    			processLine(line2);
                    		}
                    	});
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
	}
	
	Timer moveTimer = null;
	
	private void processLine(String line) {
		String tag = (serverSocket == null) ? "Client" : "Server";
		System.out.println(tag + ": Got line: " + line);
		
		// Stop the timer
		if (moveTimer != null) {
			moveTimer.stop();
		}
		
		// Parse the line
		String[] command = line.split(" ");
		try {
			if (command[0].equals("W") ||
				command[0].equals("A") ||
				command[0].equals("P")) {
				
				// Split into the individual moves of the turn
				String[] moves = line.split("[+]");
				
				// Process each move
				boolean result = true;
				for (String move : moves) {
					// Parse the line
					command = move.trim().split(" ");
					expect(command.length == 5);
					Fanorona.Coord from = stringToCoord(command[1], command[2]);
					Fanorona.Coord to = stringToCoord(command[3], command[4]);
					expect(onBoard(from) && onBoard(to));
					// Only W (withdrawal) gives choice 1; A and P both give 0.
					int choice = command[0].equals("W") ? 1 : 0;
					
					// Perform the move
					result = board.move(new Fanorona.Move(from, to, choice));
					// Moves after the first illegal one in the chain are not applied.
					if (result == false) {
						break;
					}
				}
				// Acknowledge the turn and report it if it was illegal
				board.notifyObservers();
				// OK is sent even for an illegal turn, and ILLEGAL follows it before this side
				// claims the win.
				writer.println("OK");
				if (result == false) {
					writer.println("ILLEGAL");
					won();
				}
			} else if (command[0].equals("S")) {
				// Parse the line
				expect(command.length == 3);
				Fanorona.Coord pos = stringToCoord(command[1], command[2]);
				expect(onBoard(pos));
				
				// Acknowledge the sacrifice
				writer.println("OK");
				
				boolean result = board.move(Fanorona.Move.sacrifice(pos));
				board.notifyObservers();
				if (result == false) {
					writer.println("ILLEGAL");
					won();
				}
			} else if (command[0].equals("OK")) {
				// Process time limit
				if (this.timeLimit != 0) {
					moveTimer = new Timer(timeLimit, new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							writer.println("TIME");
							won();
						}});
					moveTimer.setRepeats(false);
					moveTimer.start();
				}
			} else if (command[0].equals("LOSER")) {
				// Game over
				lost();
			} else if (command[0].equals("WINNER")) {
				// Game over
				won();
			} else if (command[0].equals("TIME") ||
					   command[0].equals("ILLEGAL")) {
				// The other player didn't make time or made illegal move
				if (serverSocket != null) {
					// Only the server settles the game here; the client waits for WINNER or LOSER
					// from the server.
					lost();
				}
			}
		} catch (IOException e) {
			// Malformed data raised by expect or expectEquals is only printed, and the line is
			// dropped.
			e.printStackTrace();
		}
	}

	
	/**
	 * Only the server sends the result to the peer, and it sends the opposite word, LOSER.
	 */
	private void won() {
		// Notify the client
		if (serverSocket != null) {
			writer.println("LOSER");
		}
		
		// Update the board
		System.out.println("Won!");
		inProgress = false;
		if (color == Fanorona.Color.Black) {
			board.setGameStatus(Fanorona.GameStatus.BlackWon);
		} else {
			board.setGameStatus(Fanorona.GameStatus.WhiteWon);
		}
	}
	
	private void lost() {
		// Notify the client
		if (serverSocket != null) {
			writer.println("WINNER");
		}
		
		// Tell the board
		System.out.println("Lost!");
		inProgress = false;
		if (color == Fanorona.Color.White) {
			board.setGameStatus(Fanorona.GameStatus.BlackWon);
		} else {
			board.setGameStatus(Fanorona.GameStatus.WhiteWon);
		}
	}
	
	private void draw() {
		// Notify the client
		if (serverSocket != null) {
			writer.println("TIE");
		}
		
		// Update the board
		System.out.println("Draw!");
		inProgress = false;
		board.setGameStatus(Fanorona.GameStatus.Draw);
	}
	
	private void expect(boolean condition) throws IOException {
		if (!condition) {
			throw new IOException("Error: Malformed data sent by peer");
		}
	}
	
	private void expectEquals(String expected, String actual) throws IOException {
		// A null actual value means the stream ended before the expected line arrived.
		if (expected == null || actual == null) {
			throw new IOException("Stream closed");
		}
		if (!expected.equals(actual)) {
			throw new IOException("Got '" + actual + "'" +
					", expected '" + expected + "'");
		}
	}
	
	/**
	 * Runs on each board notification: it sends this side's current turn, if it has one, as a
	 * single line, then turns a finished game status into won, lost or draw.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o == board) {
			LinkedList<Fanorona.MoveInfo> move = board.currentTurn(color);
			if (move.size() > 0) {
				String line = new String();
				for (Fanorona.MoveInfo info : move) {
					if (line.length() > 0) {
						line += " + ";
					}
					if (info.type == Fanorona.MoveType.Sacrifice) {
						line += "S " + coordToString(info.from);
					} else {
						// P when nothing was captured, otherwise A for choice 0 and W for choice
						// 1, matching the parsing in processLine.
						String type = (info.numEaten == 0) ? "P" : 
							(info.choice == 0) ? "A" : "W";
						line += type + " " + coordToString(info.from) + 
								" " + coordToString(info.to);
					}
				}
				writer.println(line);
			}
			
			if (!inProgress) {
				return;
			}
			if (board.getGameStatus() == Fanorona.GameStatus.BlackWon) {
				if (color == Fanorona.Color.Black) {
					won();
				} else {
					lost();
				}
			} else if (board.getGameStatus() == Fanorona.GameStatus.WhiteWon) {
				if (color == Fanorona.Color.White) {
					won();
				} else {
					lost();
				}
			} else if (board.getGameStatus() == Fanorona.GameStatus.Draw ||
					   board.getGameStatus() == Fanorona.GameStatus.NoValidMoveDraw) {
				draw();
			}
		}
		
	}
	
	private String coordToString(Fanorona.Coord coord) {
		// Columns count from the right and rows from 1; with 9 columns, col 0 and row 0 give "9
		// 1". stringToCoord reverses this, so "9 1" gives row 0 and col 0.
		return (Fanorona.getCols() - coord.col) + " " + (coord.row+1);
	}
	
	private boolean onBoard(Fanorona.Coord coord) {
		return coord.row >= 0 && coord.row < Fanorona.getRows()
				&& coord.col >= 0 && coord.col < Fanorona.getCols();
	}
	
	private Fanorona.Coord stringToCoord(String colString, String rowString) {
		int col = Integer.parseInt(colString);
		int row = Integer.parseInt(rowString);
		// Out-of-range numbers give coordinates off the board, which processLine rejects through
		// onBoard.
		return board.new Coord(row-1, Fanorona.getCols()-col);
	}

}
