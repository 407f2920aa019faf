/*
 * Runs a Swing window for a Fanorona game: the frame holds an inner Board panel that draws the
 * grid and pieces and turns mouse presses into moves on one shared Fanorona model. Board observes
 * that model, and each notification sets the side on turn from the last history entry, resizes the
 * panel and repaints. Menu dialogs have apply buttons that change board size, turn time limit, AI
 * difficulty, play mode and network role, and each ends by resetting or replacing the model state.
 * Two Swing timers tick every 200 ms, one counting down the turn clock and one playing AI-vs-AI
 * turns, and gameOver() reports a result and then starts a fresh state.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Game extends JFrame{

	private final Board board;
	/**
	 * The one model instance read and changed by Board, both timers and every dialog; being final,
	 * a new game goes through reset() or replaceState() rather than a new object.
	 */
	private final Fanorona fanorona = new Fanorona();

	///////////////////////////////
	public String port = "8192";
	public String host = "localhost";
	public Boolean isServer = false;
	public Boolean isLocal =true;
	ClientServerController connection;  
	////////////////////////////

	
	public int numturn =  fanorona.getRows()*10 - fanorona.moveHistory.size();
	JLabel blackScore = new JLabel();
	JLabel whiteScore = new JLabel();
	JLabel numTurn = new JLabel();
	JLabel timer =new JLabel(); 
	JLabel player = new JLabel(); 
	//////////////////////////////////////////////////////////
	 static int  timeleft;
	/**
	 * Configured turn limit in milliseconds; 0 means no limit. It is set by the time dialog, or by
	 * the server's limit when joining as a client.
	 */
	int time =0;
    /**
     * AI search level, 1 to 3, passed to every Minimax built here.
     */
    int difficult =1;
	/**
	 * Play mode: 0 human vs human, 1 human vs AI, 2 AI vs AI.
	 */
	int who_play =0;
	Boolean  timerOn= false;
	static final int  TIME_INTERVAL = 200; //milliseconds
	/**
	 * The clock only counts while a positive limit is configured, so with time at 0 the timer may
	 * run and nothing changes.
	 */
	Timer turnTimer = new Timer(TIME_INTERVAL,(ActionEvent e) -> {
	if (time >0){
		printtime();
	}
	});
	// While AI vs AI is applied, the AI plays one whole turn for the side on turn each tick.
	Timer aiTimer = new Timer(TIME_INTERVAL,(ActionEvent e) -> {
	if (fanorona.getGameStatus() == Fanorona.GameStatus.Playing){
		// A new search tree is built from the current state on each tick. The state it returns
		// replaces the model for the side now on turn, and the result is then checked for a
		// finished game.
		Minimax tree = new Minimax(fanorona, difficult);
		fanorona.replaceState(tree.bestMove(tree.tree, fanorona.getTurn(), time));
		gameOver();
	}
	});

	////////////////////////////////////////////////////

	public Game(){
		// The Board constructor already calls updateBoardInfo(), which packs this frame, so the
		// model must exist before this line. The observer is registered only after the board is
		// built.
		board = new Board();
		fanorona.addObserver(board);
	    // time is still 0 here, so the clock starts empty until a limit is applied.
	    timeleft= time;

		setTitle("Fanorona Game"); 
		//setLayoutManager 
		setLayout(new FlowLayout()); 


		add(board);

		// The background image is read relative to the working directory. If it cannot be read,
		// the error is printed and the label below is built with no icon, so it shows nothing.
		BufferedImage image = null;
		try {
			image = ImageIO.read(new File("wood-background.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		JLabel picLabel = new JLabel(image == null ? null : new ImageIcon(image));



		setDefaultCloseOperation(EXIT_ON_CLOSE);  
		setVisible(true); 


		JMenuBar menubar = new JMenuBar();
		
		JMenu exit = new JMenu("Exit");
		// Top-level JMenus are used as buttons: each one gets a mouse listener, and only
		// mouseClicked does anything.
		exit.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			  

            @Override
			public void mouseClicked(MouseEvent e) {
				if(e.getSource()!= null){
					// Ends the whole process with exit status 1.
					System.exit(1);

				}
				
                
            }                

		});

		JMenu newgame = new JMenu("New Game");
		JMenu instruction = new JMenu("Instruction");
		JMenu client = new JMenu("Server Client");
		// The instruction and settings panels are built once here and reused each time their
		// dialog opens.
		JPanel instPanel = addintro();
		
		newgame.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}

            @Override
			public void mouseClicked(MouseEvent e) {
				if(e.getSource()!= null){

					JOptionPane.showMessageDialog(Game.this,
						    "Starting a new game",
						    "New Game",
						    JOptionPane.PLAIN_MESSAGE,
						    null);
					// After a reset the clock is refilled and stopped, so it does not run until
					// the next press on the board.
					fanorona.reset();
					timeleft=time;
					turnTimer.stop();
					repaint();

				}
				
	   
            }                

		});

		JPanel rulesPanel =addingtext();
		
		instruction.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}

            @Override
			public void mouseClicked(MouseEvent e) {
				if(e.getSource()!= null){
		           JTabbedPane tabbedPane = new JTabbedPane();
        		   tabbedPane.addTab("Rules", null, rulesPanel, "instruction");
				   tabbedPane.addTab("Instructions", null, instPanel,"instruction");
				   JOptionPane.showMessageDialog(Game.this, tabbedPane, "instruction",JOptionPane.PLAIN_MESSAGE);

				}
				
	   
            }                

		});

		menubar.add(newgame);
		menubar.add(instruction);

		// Done ends the current player's turn after at least one move, for example to stop a
		// capture chain.
		JButton done = new JButton("Done");
		done.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			

            @Override
			public void mouseClicked(MouseEvent e) {

				if(e.getSource()!= null){

					// Does nothing unless the side on turn made the latest recorded move, which
					// means that player has already moved this turn.
					if (fanorona.moveHistory.isEmpty()||fanorona.moveHistory.getLast().color!=fanorona.turn) {
						return;
					}
					if (fanorona.turn == Fanorona.Color.Black){
						fanorona.turn = Fanorona.Color.White;
					}else{
						fanorona.turn = Fanorona.Color.Black;
					}

					// In human-vs-AI mode the AI answers at once, always as Black, and then the
					// turn is handed back to White.
					if (who_play ==1 ){
					Minimax tree = new Minimax(fanorona, difficult);
					fanorona.replaceState(tree.bestMove(tree.tree, Fanorona.Color.Black,time));
					gameOver();
					fanorona.turn = Fanorona.Color.White;
					}

					// java.util.Observable only calls Board.update() if the model was marked
					// changed since its last notification.
					fanorona.notifyObservers(); 


					
				}
				
	   
            }                

		});

		JMenu about = new JMenu("About");
		menubar.add(about);

		about.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}

            @Override
			public void mouseClicked(MouseEvent e) {
				if(e.getSource()!= null){
					JOptionPane.showMessageDialog(Game.this,
						    "Fanorona v0.1\n by Alex Rowe, Dana Fisk, and Jordan Vale ",
						    "About",
						    JOptionPane.PLAIN_MESSAGE,
						    null);

				}
				
	   
            }                

		});
		JMenu set = new JMenu("Setting");
		
		// who_play is still 0 during construction, so only the first label applies now; createVs()
		// updates the text later.
		if ( who_play ==0){player.setText("Human vs Human");}
        if ( who_play ==1){player.setText("Human vs ai");}
		if ( who_play ==2){player.setText("ai vs ai");}
		// Board keeps JPanel's default FlowLayout, so the layout, not this location, decides where
		// the label goes.
		player.setLocation(400,400);
		board.add(player);



		
		// The same helper builds both size tabs; true sets the row count and false sets the column
		// count.
		JPanel rowsPanel = createcolsbox(true); // rows
		JPanel colsPanel = createcolsbox(false); //cols
		JPanel vsPanel =createVs();
		JPanel timePanel =createtime();
		JPanel clientPanel =addclient();
		JPanel difPanel = addAilevel();

		set.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}

            @Override
			public void mouseClicked(MouseEvent e) {
				if(e.getSource()!= null){
				// A new tabbed pane is made on each click, and the same four panels are placed
				// into it.
				JTabbedPane tabbedPane = new JTabbedPane();
				tabbedPane.addTab("Rows", null, rowsPanel,"Setting");
				tabbedPane.addTab("Columns", null, colsPanel,"Settings");
				tabbedPane.addTab("Time Settings", null, timePanel,"Setting");
				tabbedPane.addTab("AI Settings", null, difPanel,"Setting");
				JOptionPane.showMessageDialog(Game.this, tabbedPane, "Setting",JOptionPane.PLAIN_MESSAGE);

				}
				
	   
            }                

		});
		client.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}

            @Override
			public void mouseClicked(MouseEvent e) {
				if(e.getSource()!= null){
				// This dialog holds the play-mode and network tabs, kept apart from the board-size
				// and timer tabs.
				JTabbedPane tabbedPane = new JTabbedPane();
				tabbedPane.addTab("Vs Settings", null, vsPanel,"Setting");
				tabbedPane.addTab("Client Settings", null, clientPanel,"Setting");
				JOptionPane.showMessageDialog(Game.this, tabbedPane, "Client setting",JOptionPane.PLAIN_MESSAGE);			}				
	   
            }                

		});
		menubar.add(set);
		menubar.add(client);
		menubar.add(exit);

		numTurn.setForeground(Color.black);
		whiteScore.setForeground(Color.RED);
		blackScore.setForeground(Color.RED);
		board.setForeground(Color.darkGray);
		setForeground(Color.white);
		timer.setForeground(Color.BLACK);

		
		// timeleft is 0 at this point, because no limit has been applied yet.
		timer.setText("Time left in ms:"+timeleft);
		
		numTurn.setText("Number of Turns left: "+numturn);

		whiteScore.setLocation(50,20);

		// The menu bar is attached after the frame was already made visible.
		setJMenuBar(menubar); 
		board.add(whiteScore);
		board.add(numTurn); 
		board.add(blackScore);
		board.add(timer);
		board.add(done);
		board.add(picLabel);
	}
	
	/**
	 * Builds the difficulty tab. Each radio button carries "1", "2" or "3" as its action command,
	 * and apply turns that into difficult and then starts a fresh game state.
	 */
	private JPanel addAilevel() {
        JRadioButton[] radioButtons = new JRadioButton[3];
		JPanel	 box =new JPanel();
		box.add(new JLabel("AI Difficultly  \n "));
        
        JButton okButton = new JButton("apply");
        ButtonGroup group = new ButtonGroup();
        radioButtons[0] = new JRadioButton("Easy");
        radioButtons[1] = new JRadioButton("Med");
		radioButtons[2] = new JRadioButton("Hard");

        radioButtons[0].setActionCommand("1");
        radioButtons[1].setActionCommand("2");
		radioButtons[2].setActionCommand("3");
        for (int i = 0; i < 3; i++) {
            group.add(radioButtons[i]);
			box.add(radioButtons[i]);
        }
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent  event ) 
            {
				String command = group.getSelection().getActionCommand();
				if(command == "1"){
					System.out.print("Easy");
					difficult=1;
				}
				if(command == "2"){
					System.out.print("med\n");
					difficult=2;

				}
				if(command == "3"){
					System.out.print("hard\n");
					difficult=3;

				}
                // A new Fanorona replaces the state, so changing difficulty always restarts the
                // game.
                fanorona.replaceState(new Fanorona());
            }
        });
        okButton.setLocation(20, 100);
		box.add(okButton);
		// pack() is called on the frame while the panel is being built, not on the panel.
		pack();
		return box;
	}

	/**
	 * Builds the network tab in a 5 by 2 grid: text fields for host and port, a Local/LAN group
	 * and a Server/Client group.
	 */
	private JPanel addclient() {
		JRadioButton[] radioButtons = new JRadioButton[4];
		JPanel	 box =new JPanel();
		JTextField hostinput = new JTextField(10);
		box.setLayout(new GridLayout(5,2));
		box.add(hostinput);
		JLabel hostlab = new JLabel("Host  \n ");
		box.add(hostlab);

		JTextField portinput = new JTextField(10);
		box.add(portinput);
		JLabel portlab = new JLabel("Port \n");
		box.add(portlab);

        JButton okButton = new JButton("apply");
        ButtonGroup group = new ButtonGroup();
		ButtonGroup local = new ButtonGroup();
        radioButtons[0] = new JRadioButton("Server");
        radioButtons[1] = new JRadioButton("Client");
		radioButtons[0].setActionCommand("Server");
		radioButtons[1].setActionCommand("Client");

		radioButtons[2] = new JRadioButton("Local");
		radioButtons[3] = new JRadioButton("LAN");
		radioButtons[2].setActionCommand("Local");
		radioButtons[3].setActionCommand("LAN");
		

		box.add(radioButtons[2]);
		box.add(radioButtons[3]);

		local.add(radioButtons[2]);
		local.add(radioButtons[3]);

		group.add(radioButtons[0]);
		group.add(radioButtons[1]);
		box.add(radioButtons[0]);
		 box.add(radioButtons[1]);
        
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent  event ) 
            {
				// The Server/Client group is read when apply is pressed. Without a Local/LAN
				// selection isLocal stays as it was.
				String lanselect = local.getSelection() == null ? null : local.getSelection().getActionCommand();
				String command = group.getSelection().getActionCommand();
				// Any earlier connection is closed before a new one is made. An IOException from
				// closing is printed and otherwise ignored.
				if(connection != null){
					try {
						connection.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(command == "Server"){
					System.out.print("Server");
					port = portinput.getText();
					isServer=true;
					System.err.println("Creating server with timeout " + time);
					// The server is given the current turn limit, so both ends share one limit.
					connection = ClientServerController.createServer(fanorona, Integer.parseInt(port), time);
				}
				if(command == "Client"){
					System.out.print("Client\n");
					port = portinput.getText();
					host = hostinput.getText();
					isServer=false;

					connection = ClientServerController.createClient(fanorona,
							host, Integer.parseInt(port));
					// A client takes its turn limit from the connection and turns the clock on
					// only when that limit is positive.
					time = connection.timeLimit;
					if(time>0){
						timerOn = true;
					}

					
				}

				if(lanselect == "LAN"){
					System.out.print("Lan\n");
					isLocal=false;
				}
				if(lanselect == "Local"){
					System.out.print("Local\n");
					isLocal=true;
				}

				// The clock is stopped and a fresh state installed whichever role was chosen.
				turnTimer.stop();
                fanorona.replaceState(new Fanorona());
            }
        });
        okButton.setLocation(20, 1000);
		box.add(okButton);
		pack();
		return box;
	}

	/**
	 * Builds the usage-help tab. Because the text starts with <html>, JLabel renders it as HTML,
	 * and the <br> tags break the lines.
	 */
	private JPanel addintro() {
		JPanel jplPanel = new JPanel();
        String html = "<html>To start a new game click in the menu 'New Game'\n "
		+"<br>To change move a piece. Click on a piece, it will be highlighted in red and \n "
		+"<br>  any movable spots will be highlighted green. \n "
		+"<br>Click a green spot to move that piece any blue spots show a choice bewteen pieces being eatten.\n "
		+"<br>To change the size of the board click setting and chose a size. No changes will be applied until applied is hit \n "
		+"<br>Timer will start decreasing on the first click on of a move and will reset on moving a piece. \n "
		+"<br>Click done to move the AI  or enable human vs ai in setttings"
		+"<br>The AI will always play black";

		
        JLabel rules = new JLabel(html);
        rules.setHorizontalAlignment(JLabel.CENTER);
		rules.setSize(400, 1000);
        jplPanel.add(rules);
		
		
        
        return(jplPanel);
	}

	/**
	 * Builds the rules tab in the same way as addintro(): one centred HTML label inside a plain
	 * panel.
	 */
	private JPanel addingtext() {
		JPanel jplPanel = new JPanel();
        String html = "<html>The object of Fanorona is to eat or immorbilze all yout opponent's pieces.<br><br>"
+"Fanorona pieces move by sliding onto adjacent empty positions; to move a piece, click on the 'from' position, then click on the 'to' position.<br><br>"
+"There are two wats to eat, forwards and backwards. When your piece moves on a line containing a contiguous group of opposing pieces, that are next to<br>"
+"the empty position you are moving to, you may eat the whole group. You may also eat a contiguous group next to the one of the pieces, by moving away <br>"
+"from it. However, you may not eat both ways with the same move; if you move away from some pieces and towards others, you may eat only one group. Choose <br>"
+"which by clicking on the side.<br><br>"
+"On any turn, you can move one piece several times, as long as each move is in a different direction from the previous one, eats more pieves, and does not<br>"
+"return to prebiously occupied positions.<br><br>"
+"If you are able to eat some pieces on your move, you must do so. But once you have eaten you do not have to keep eating; you may pass and give up the turn<br>"
+"to your opponent. If you can't eat on your turn, you must instead move one of your pieces to an adjacent square without eating. If it's impossible, you lose.<br><br>";
        JLabel rules = new JLabel(html);
        rules.setHorizontalAlignment(JLabel.CENTER);
		rules.setSize(400, 1000);
        jplPanel.add(rules);
		
		
        
        return(jplPanel);
	}

	/**
	 * Builds the time-limit tab. A positive value sets time, turns the clock on and refills
	 * timeleft. Zero or a negative value only clears timerOn, which leaves time unchanged.
	 */
	private JPanel createtime() {
		JPanel box =new JPanel();
		box.setLayout(new BoxLayout(box,BoxLayout.PAGE_AXIS));
        JTextField text = new JTextField(10);
		box.add(text);
		JLabel timesettings = new JLabel("max time in ms per turn. Enter 0 for unlimited time \n ");
		box.add(timesettings);
		
        JButton okButton = new JButton("apply");
        
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent  event ) 
            {

				String command =text.getText();
                // The text must be a whole number of milliseconds, for example "5000" for a
                // five-second turn.
                int timeset = Integer.parseInt(command);
				if(timeset>0 ){

					time = timeset;
					timerOn = true;
					timeleft= timeset;
					timer.setText(Integer.toString(time));


					repaint();
				
				}else{

					// With timerOn cleared, printtime() still counts down while time is positive,
					// but it no longer ends the game.
					timerOn = false;
					
					repaint();
				}
				System.out.print("Timer is out");	
    
                // Every apply resets the game, whichever branch ran above.
                fanorona.reset();

			}
	
        });
		okButton.setLocation(20, 100);
		box.add(okButton);
		pack();
		return box;
	}
	
	/**
	 * Builds the play-mode tab. The sizes array is used only for its length, three.
	 */
	private JPanel createVs() {
		int[] sizes = { 1, 2, 3 };
        JRadioButton[] radioButtons = new JRadioButton[sizes.length];
        ButtonGroup group = new ButtonGroup();
        radioButtons[0] = new JRadioButton("Human vs Human");
        radioButtons[1] = new JRadioButton("Human vs AI");
		radioButtons[2] = new JRadioButton("AI vs AI");
		radioButtons[0].setActionCommand("Human vs Human");
        radioButtons[1].setActionCommand("Human vs AI");
		radioButtons[2].setActionCommand("AI vs AI");
        for (int i = 0; i < sizes.length; i++) {
            group.add(radioButtons[i]);
        }
        JButton okButton = new JButton("apply");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent  event ) 
            {
				String command = group.getSelection().getActionCommand();
				if(command == "Human vs Human"){
					System.out.print("Human vs Human");
					who_play=0;
					player.setText("Human vs Human");
				}
				if(command == "Human vs AI"){
					who_play=1;

					player.setText("Human vs AI");
					System.out.print("Human vs AI");
					
				}
				if(command == "AI vs AI"){
					who_play=2;
					player.setText("AI vs AI");
					System.out.print("AI vs AI");
					
				}
				// The AI timer runs only in AI-vs-AI mode; choosing either other mode stops it.
				if(who_play==2){aiTimer.start();}else{aiTimer.stop();}
			
                fanorona.reset();
            }
        });
        return createPane(radioButtons, okButton);
	}

	/**
	 * Builds a board-size tab offering the odd sizes 3 to 13. One method serves both rows and
	 * columns, chosen by setrow.
	 */
	private JPanel createcolsbox(boolean setrow) {
        int[] sizes = { 3, 5, 7, 9, 11, 13 };
        JRadioButton[] radioButtons = new JRadioButton[sizes.length];
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < sizes.length; i++) {
            String label = Integer.toString(sizes[i]);
            radioButtons[i] = new JRadioButton(label);
            radioButtons[i].setActionCommand(label);
            group.add(radioButtons[i]);
        }
        JButton okButton = new JButton("apply");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent  event ) 
            {
				String command = group.getSelection().getActionCommand();
                int size = Integer.parseInt(command);
				if (setrow){
					// setRows and setCols are static on Fanorona, and they run before the new
					// Fanorona below replaces the state.
					Fanorona.setRows(size);
					System.out.println("changing row to " + size);
				}else{
					Fanorona.setCols(size);
					System.out.println("changing col to " + size);
				}
			
                fanorona.replaceState(new Fanorona());
            }
        });
        return createPane(radioButtons, okButton);
	}


	/**
	 * Stacks the radio buttons vertically at the top of a BorderLayout pane and puts the apply
	 * button at the bottom.
	 */
	private JPanel createPane(JRadioButton[] radioButtons, JButton okButton) {
		int numChoices = radioButtons.length;
		JPanel box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.PAGE_AXIS));
		for (int i = 0; i < numChoices; i++) {
			box.add(radioButtons[i]);
		}
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(box, BorderLayout.PAGE_START);
		pane.add(okButton, BorderLayout.PAGE_END);
		return pane;
	}




	public static void main(String[] args) {
		// The frame is built on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new Game(); 

			}
		});
	}
 
	/**
	 * Draws the board and pieces and turns presses into moves. It keeps a small selection state: a
	 * chosen source, its legal moves, and, when a move could capture in either direction, the two
	 * candidate groups waiting for the player's pick.
	 */
	class Board extends JPanel implements MouseListener, Observer{
		//fields
		static final int colWidth = 75;
		/**
		 * Cell pitch in pixels: columns 75 apart and rows 100 apart. xOffset and yOffset give the
		 * top-left corner of a piece's bounding box.
		 */
		static final int rowHeight = 100;
		static final int pieceSize = 45;
		static final int highlightBorder = 4;
		static final int xOffset = 30;
		static final int yOffset = 50;
		static final int xstart = 125;
		static final int ystart = 75; 

		Fanorona.Coord highlighted = null; //for the little red ring
		/**
		 * Set to the move's destination while the player must still pick which side to capture; a
		 * non-null value puts mousePressed() into choice mode.
		 */
		Fanorona.Coord blueHighlighted = null;
		ArrayList <Fanorona.Move> validMoves= null; //for the big green ring
		ArrayList <Fanorona.Coord> rightChoiceList = new ArrayList<>();
		ArrayList <Fanorona.Coord> leftChoiceList = new ArrayList<>();
		/**
		 * Set when a press lands on one of the blue-ringed candidates; cleared at the end of every
		 * press.
		 */
		boolean chose = false;
		/**
		 * The move being built, kept between presses so its capture choice can be filled in later.
		 */
		Fanorona.Move move = null;



		//constructor
		public Board(){
			updateBoardInfo();


			setBackground(Color.white);
			addMouseListener(this);
			repaint();

		}



		private void updateBoardInfo(){
			// The turn count is refreshed from rows alone here, and paint() later subtracts the
			// moves made.
			numturn =  fanorona.getRows()*10;
			int rows = fanorona.getRows(); 
			int cols = fanorona.getCols(); 

			// Size follows the board: 5 rows by 9 columns gives 20 + 80*9 = 740 by 100 + 100*5 =
			// 600 pixels. The frame is then packed to fit.
			setPreferredSize(new Dimension(20 + 80 * cols, 100 + rowHeight * rows));
			Game.this.pack();
			// Every model notification refills the clock, which is how a turn change resets it.
			timeleft =time;
			

			// In network mode the clock runs only when a limit is set, at least one move has been
			// made, and the side on turn is the local one; otherwise it is stopped.
			if(Game.this.connection !=null){ //client connected network mode
				if(time>0 && fanorona.moveHistory.size()>0){
				if (connection.color.equals(fanorona.getTurn())){
					turnTimer.start(); 
				}else{

					turnTimer.stop();
				}
			}

			}
		}


		//draw
		public void draw(Graphics g)
		{
			// highlight mouse click in red
			
			if(highlighted != null) 
			{
				g.setColor(Color.RED);
				// The ring is 4 px outside the piece on each side. For row 1, col 2 its box starts
				// at x = 150 + 30 - 4 = 176, y = 100 + 50 - 4 = 146, and is 45 + 8 = 53 px wide.
				g.drawOval(highlighted.col * colWidth + xOffset - highlightBorder, highlighted.row * rowHeight + yOffset - highlightBorder, pieceSize + highlightBorder*2, pieceSize + highlightBorder*2);
				// highlight the valid moves in green
				if(validMoves != null){
					for (int i = 0; i < validMoves.size(); i++){
						g.setColor(Color.GREEN);
						g.drawOval(validMoves.get(i).to.col * colWidth + xOffset - highlightBorder, validMoves.get(i).to.row * rowHeight + yOffset - highlightBorder, pieceSize + highlightBorder*2, pieceSize + highlightBorder*2);
					}
				}

			}

			if(blueHighlighted != null){
				for(int i=0; i < rightChoiceList.size(); i++)
				{
					g.setColor(Color.BLUE);
					// Blue rings grow by highlightBorder + 2, so they are 51 px across, slightly
					// smaller than the red and green rings.
					g.drawOval(rightChoiceList.get(i).col * colWidth + xOffset - highlightBorder, rightChoiceList.get(i).row * rowHeight + yOffset - highlightBorder, pieceSize + highlightBorder + 2, pieceSize + highlightBorder + 2);
				}

				for(int i=0; i < leftChoiceList.size(); i++)
				{
					g.setColor(Color.BLUE);
					g.drawOval(leftChoiceList.get(i).col * colWidth + xOffset - highlightBorder, leftChoiceList.get(i).row * rowHeight + yOffset - highlightBorder, pieceSize + highlightBorder + 2, pieceSize + highlightBorder + 2);
				}
			}
			
			for (int i = 0; i < fanorona.getRows(); i++)
				for(int j = 0; j < fanorona.getCols(); j++) {
					// Coord is an inner class of Fanorona, so each one is built through the model
					// instance.
					Fanorona.Coord point = fanorona.new Coord(i, j);
					Fanorona.Color color = fanorona.getPiece(point);
					switch (color){
						case Black: g.setColor(Color.BLACK); break;
						case White: g.setColor(Color.WHITE); break;
						// Both sacrifice states are drawn in gray, so the colour does not show
						// which side they belong to.
						case BlackSacrifice: g.setColor(Color.GRAY); break;//sacrifice
						case WhiteSacrifice: g.setColor(Color.GRAY); break;	
						default: break; 
						} // end switch
						
					// Empty cells get no disc. Filled cells get a fill and then a black outline,
					// so white pieces stay visible on the white background.
					if (color != Fanorona.Color.Empty)
					{
						g.fillOval(j * colWidth + xOffset, i * rowHeight + yOffset, pieceSize, pieceSize);
						g.setColor(Color.BLACK);
						g.drawOval(j * colWidth + xOffset, i * rowHeight + yOffset, pieceSize, pieceSize);
					} 
				} // end for




		}




		public void paint(Graphics g)
		{   
	
			// super.paint clears the panel first. The grid is then drawn before the pieces, so
			// pieces cover the lines.
			super.paint(g); 
			int numrow = fanorona.getRows() ;
			int numcol =	fanorona.getCols();
			// the board on the actual GUI
			g.setColor(Color.black);

			//draw vertical lines
			for(int i=0; i < numcol; i++)
			{
				g.setColor(Color.gray);
				// Vertical lines run from the first row line to the last one, 100 px apart.
				g.drawLine(50 + i * colWidth, ystart, 50 + i * colWidth, ystart + rowHeight * (numrow-1));

			}

			//draw horizontal lines
			for(int i=0; i < numrow; i++)
			{
				g.setColor(Color.gray);
				g.drawLine(50, ystart + rowHeight * i, numcol*colWidth - 30 , ystart + rowHeight * i);

			}


			//draw diagonal lines
			for(int j = 0; j < (numrow-1)/2; j++ )
			{
				// Diagonals are drawn for each 2 by 2 block of cells, two crossing lines per
				// block. A 5 by 9 board has (5-1)/2 = 2 block rows and (9-1)/2 = 4 block columns.
				for(int i = 0; i < (numcol-1)/2; i++ )
				{
					g.setColor(Color.gray);
					g.drawLine(50 + i * 2 * colWidth, ystart + j * rowHeight * 2, 50 + 2 * colWidth + i * 2 * colWidth, ystart + 2 * rowHeight + j * rowHeight * 2); // diagonal down 
					g.setColor(Color.gray);
					g.drawLine(50 + i * 2 * colWidth, ystart  + 2 * rowHeight + j * rowHeight * 2, 50 + 2 * colWidth + i * 2 * colWidth, ystart + j * rowHeight * 2); // diagonal up
				}
			}
			
			//draw GUI information text
			whiteScore.setText("White Pieces left: " + fanorona.whiteLeft);
			blackScore.setText("Black Pieces left: " + fanorona.blackLeft);
			// The labels are refreshed on every repaint, so they follow the model without any
			// separate update path.
			numturn =  Fanorona.getRows()*10 - fanorona.moveHistory.size();
			timer.setText("Time left in ms: "+timeleft);
			
			numTurn.setText("Number of Turns left: "+numturn);

			draw(g);

		}


		@Override
		public void mouseClicked(MouseEvent e) {
		}
		@Override
		public void mouseEntered(MouseEvent e) {
		}
		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// A pixel becomes a cell by integer division: (x, y) = (200, 260) gives c = 170/75 = 2
			// and r = 210/100 = 2. Java truncates toward zero, so y = 20 gives -30/100 = 0, and
			// presses just above or left of the offset still land in row or column 0.
			java.awt.Point mouse_loc = e.getPoint();
			int r = (mouse_loc.y - yOffset)/rowHeight;
			int c = (mouse_loc.x - xOffset)/colWidth;
			Fanorona.Coord coord = fanorona.new Coord(r, c);

			// The clock starts on any press while time remains, even one outside the board,
			// because this check comes before the bounds check.
			if(timeleft>0 && timerOn)
				{	
					turnTimer.start();

				}
			if(!coord.isInBounds())
			{
				return;
			}
			if (e.getButton() == MouseEvent.BUTTON1) {
				// With a source selected and no capture choice pending, the press is taken as the
				// target. With a choice pending, it is taken as the pick of a side. With nothing
				// selected, it may select a piece.
				if(highlighted != null) {
				if(blueHighlighted == null && highlighted != null) {

				  // This path relies on validMoves having been filled when the piece was selected.
				  for(int i=0; i < validMoves.size(); i++)
				  {
					  if(!validMoves.get(i).to.equals(coord))
						  continue;
					  move = validMoves.get(i);

					  // Index 0 holds the group treated as "right" and index 1 the group treated
					  // as "left". Only when both are non-empty must the player choose; otherwise
					  // the move goes ahead with no choice set here.
					  ArrayList<ArrayList<Fanorona.Coord>> eatables = fanorona.getEatables(move.from, move.to);
				  	  ArrayList <Fanorona.Coord> Right = eatables.get(0);
					  ArrayList <Fanorona.Coord> Left = eatables.get(1);
					  // both sides can be eaten: let the player choose one
					  if(!Right.isEmpty() && !Left.isEmpty()) {
						  blueHighlighted = coord;
						  for(int j=0; j < Right.size(); j++)
						  {
							rightChoiceList.add(Right.get(j));
						  }

						  for(int j=0; j < Left.size(); j++)
						  {
							leftChoiceList.add(Left.get(j));
						  }
						  board.repaint();
					  }
					  break;
				  }

				  // The move waits until the player presses one of the blue-ringed pieces.
				  if(blueHighlighted != null)
					  return;

			  	  // On an accepted move the turn count and clock are refreshed and the result
			  	  // checked. Pressing the selected piece again, or a move that was not accepted,
			  	  // only clears the selection when the press was on that piece.
			  	  if (move != null && fanorona.move(move)) {
					  numturn =  fanorona.getRows()*10 - fanorona.moveHistory.size();
					  timeleft = time;
					  timer.setText("Time left in ms: "+timeleft);
					  gameOver();
					  move = null;
					  highlighted = null;
					  repaint();
				  }
				  else
					if(coord.equals(highlighted))
					{
						move = null;
						  highlighted = null;

					}
				} else {
				  
				  for(int i=0; i < rightChoiceList.size(); i++)
				  {
					  if(rightChoiceList.get(i).equals(coord))
					  {
						  // Choice 0 picks the right-hand group and 1 picks the left-hand group,
						  // matching the eatables indexes above.
						  move.choice = 0;
						  chose = true;
					  }
				  }
			  
				  for (int i = 0; i < leftChoiceList.size(); i++) {
					  if(leftChoiceList.get(i).equals(coord))
					  {
						  move.choice = 1;
						  chose = true;
					  }
				  }
			  
				  // A press that hits neither group leaves the choice pending, and both lists are
				  // kept.
				  if(!chose)
					  return;
					
				  if (move != null && fanorona.move(move)) {
					  numturn =  fanorona.getRows()*10 - fanorona.moveHistory.size();
					  timer.setText("Time left in ms: "+timeleft);
					  timeleft = time;
					  board.repaint();
					  gameOver();
					  highlighted = null;
					  blueHighlighted = null;
					  board.repaint();
				  }
				  else
					if(coord.equals(highlighted))
					{
						  highlighted = null;
						  blueHighlighted = null;
						  board.repaint();

					}

				  // Candidate lists are cleared after every attempt, accepted or not, so stale
				  // rings do not build up.
				  rightChoiceList.clear();
				  leftChoiceList.clear();
				
				System.out.print(who_play+"is playing \n");				
			  }
			  }
			  else if(fanorona.getPiece(coord) == fanorona.getTurn() && (connection==null|| connection.side() == fanorona.getTurn())) {
					// find all moves from source
					highlighted = coord;
					// Only the side on turn can select, and in network mode only when the
					// connection's side is on turn.
					validMoves = fanorona.validMovesFromCoord(coord);

			  }
			} // end button1
			else if (e.getButton() == MouseEvent.BUTTON3) {
				// The right button asks the model for a sacrifice at the pressed cell; whether it
				// is accepted is ignored.
				fanorona.move(Fanorona.Move.sacrifice(coord));
			}
			
			chose = false;
			repaint();	
		}


		@Override
		public void mouseReleased(MouseEvent e) {
		}


		@Override
		public void update(Observable object, Object arg) {
			// Only notifications from the shared model count. The turn is set to the opposite of
			// whoever made the last recorded move, and with an empty history the turn is left as
			// it is.
			if (object == fanorona) {
				if (fanorona.moveHistory.size() > 0) {
					Fanorona.Color last = fanorona.moveHistory.getLast().color;
					if (last == Fanorona.Color.Black) {
						fanorona.turn = Fanorona.Color.White;
					} else {
						fanorona.turn = Fanorona.Color.Black;
					}
				}	
				updateBoardInfo();
				repaint();
			}
				
		}


	}
	/**
	 * Checks the model's status after a move. On a win or draw it shows the margin in pieces and
	 * then installs a fresh state, and while play goes on it does nothing.
	 */
	public void gameOver() {

		int winPieces;
		boolean gameIsOver = false;
	
		if(fanorona.getGameStatus() == Fanorona.GameStatus.BlackWon)
		{
			// The margin is the piece difference: Black 7 and White 3 gives "Black Won by 4".
			winPieces = fanorona.blackLeft - fanorona.whiteLeft;
			JOptionPane.showMessageDialog(Game.this, "Black Won by " + winPieces + " pieces!", "", JOptionPane.PLAIN_MESSAGE);
			gameIsOver = true;
		}
		else if(fanorona.getGameStatus() == Fanorona.GameStatus.WhiteWon)
		{
			winPieces = fanorona.whiteLeft - fanorona.blackLeft;
			JOptionPane.showMessageDialog(Game.this, "White Won by " + winPieces + " pieces!", "", JOptionPane.PLAIN_MESSAGE);
			gameIsOver = true;
		}
			else if(fanorona.getGameStatus() == Fanorona.GameStatus.Draw)
			{
				gameIsOver = true;
				// When the turns run out, the piece difference still names a winner. White 2 and
				// Black 5 gives -3, shown as "Black Won by 3"; equal counts are shown as a draw.
				winPieces = fanorona.whiteLeft - fanorona.blackLeft;
				if(winPieces != 0)
				{
					if(winPieces > 0)
						JOptionPane.showMessageDialog(Game.this, "No more turns. White Won by " + winPieces + " pieces!", "", JOptionPane.PLAIN_MESSAGE);
					else
						JOptionPane.showMessageDialog(Game.this, "No more turns. Black Won by " + (-winPieces) + " pieces!", "", JOptionPane.PLAIN_MESSAGE);
				}
				else
					JOptionPane.showMessageDialog(Game.this, "No more turns. The game is a draw.", "", JOptionPane.PLAIN_MESSAGE);
			}


		if(gameIsOver) {
			JOptionPane.showMessageDialog(Game.this, "A new game is initialized.", "", JOptionPane.PLAIN_MESSAGE);
			fanorona.replaceState(new Fanorona());
		}
	}

	/**
	 * Returns the milliseconds left in the current turn.
	 */
	public int gettime(){
		return timeleft;

	}

	public void printtime(){
		// Each tick takes off TIME_INTERVAL, so a 1000 ms limit runs out after 5 ticks.
		timeleft =timeleft-TIME_INTERVAL;
		timer.setText(Integer.toString(timeleft));
		if(timerOn &&  timeleft <=0){
			// The side on turn when the clock runs out is reported as the loser. The clock is then
			// stopped and refilled, and the game reset.
			if(fanorona.getTurn() == Fanorona.Color.Black){
				JOptionPane.showMessageDialog(Game.this, "You are out of time!! Black loses."+"\n Starting new game", " ", JOptionPane.PLAIN_MESSAGE);
			}else if (fanorona.getTurn() == Fanorona.Color.White){
				JOptionPane.showMessageDialog(Game.this, "You are out of time!! White loses."+"\n Starting new game", " ", JOptionPane.PLAIN_MESSAGE);
			}
			timeleft=0;
				turnTimer.stop();

				timeleft= time;
			
			fanorona.reset();				
			
		}


	}
	
}
