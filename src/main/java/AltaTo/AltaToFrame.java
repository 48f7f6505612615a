/*
 * Runs a two-coach, single-machine dungeon game on Swing: main shows the modal BbowlDialog, then
 * startGame reads both HTML rosters, places every player off the field and in his dugout, and
 * opens team 1's setup. The field, dugouts, dice and player card report clicks as property change
 * events to propertyChange, and keys reach keyPressed; both dispatch to the setup, action, block,
 * pass and skill handlers. Those handlers share the frame's fields: per-turn flags in m_turnInfo
 * and m_usedSkills, the acting-player group that resetAction clears, and the block group kept
 * between startBlock and endBlock. An action ends through finishAction, which marks the actor as
 * moved, or through turnover, which starts the other team's turn. A touchdown, or a team about to
 * start its 17th turn, calls gameOver, which writes both rosters back to disk.
 */
package AltaTo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The main window and the game. It shows the setup dialog, reads the two rosters, builds the
 * dungeon and then runs the hot-seat game: setup, turns, actions and the end of the game. Every
 * panel reports to it through property change events.
 */
public class AltaToFrame extends JFrame implements PropertyChangeListener
{
	// settings copied in by BbowlDialog
	int m_GameMode = BbowlDialog.DL_MODE_STAND_ALONE;
	/**
	 * Roster paths read by startGame; relative paths resolve against the working directory, and
	 * exportTeam writes the played roster beside each (see playedFile).
	 */
	String m_team1File = "./teams/reikland.html";
	String m_team2File = "./teams/gouged.html";
	String m_host = "";
	int m_port = 8080;
	int m_specPort = 8085;
	String m_LoadFile = "";
	boolean m_bGameControl = true;
	String m_osversion = "";
	String m_version = "Version 1.0";
	/**
	 * Map number passed to the field in startGame and shown in the window title.
	 */
	int m_dungeonSetup = 1;
	/**
	 * Multiplies the winnings in gameOver by (1 + this value): a roll of 4 for a drawn final gives
	 * 4 * 3 = 12.
	 */
	int m_iGameType = 0;		// 0 normal, 1 semi-final, 2 final

	// options
	boolean m_bUseProxy = false;
	/**
	 * Each option below is read where its rule applies; changing one after startGame only matters
	 * for those read later, while range ruler, resize, icons and sound are applied once by
	 * applyOptions.
	 */
	boolean m_bUseWeather = false;
	boolean m_bUseKickoffTable = false;
	boolean m_bAutoCatch = false;
	/**
	 * The skill flags from here to Take Root gate the variant rule of the named skill in the
	 * handler that checks them (armourRoll, foul, pushSquareChosen and finishBlock, playerDodged,
	 * goForIt, skillSelected, startAction); with a flag off, that handler ignores the skill.
	 */
	boolean m_bMightyBlow2k1 = false;
	boolean m_bDirtyPlayer2k1 = false;
	boolean m_bFrenzy2k1 = false;
	boolean m_bBreakTackle2k1 = false;
	boolean m_bSureFeet2k1 = false;
	boolean m_bLeap2k1 = false;
	boolean m_bTakeRoot2k1 = false;
	/**
	 * When set, gameOver rolls a d6 of winnings for each team, +1 for the winner.
	 */
	boolean m_bWinnings2k1 = false;
	/**
	 * Adds a 6 on either foul armour die to doubles as a reason to send the fouler off.
	 */
	boolean m_bUseIGMEOY = false;
	boolean m_bSoundOn = true;
	/**
	 * turnover plays its beep through the field directly, so it sounds even when m_bSoundOn is
	 * off.
	 */
	boolean m_bBeepOnTurnOver = true;
	boolean m_bRangeRuler = true;
	boolean m_bResizeWindow = false;
	/**
	 * Gates writeLog; when off, messages reach only the text pane.
	 */
	boolean m_bLog = false;
	boolean m_bOvertime = false;
	/**
	 * When off and the team ratings differ, gameOver gives the lower-rated team a second MVP.
	 */
	boolean m_bHandicap2k1 = false;
	boolean m_bAllowSpectators = false;
	boolean m_bVerboseDiceSync = false;
	/**
	 * When on, a failed go-for-it knocks the player down without an armour roll.
	 */
	boolean m_bNoGFIAVRoll = false;
	boolean m_bUseGifIcons = false;

	/**
	 * Shared by every information and yes/no dialog of the frame; loaded once, from a path
	 * relative to the working directory.
	 */
	static ImageIcon m_refImage = new ImageIcon("./pics/ref.gif");

	/**
	 * Template that exportTeam fills through HTMLExport together with the original roster.
	 */
	static final String TEMPLATE_FILE = "./rostertemplate.html";
	/**
	 * Opened in append mode by writeLog, so lines accumulate across games.
	 */
	static final String LOG_FILE = "./messages.log";

	// actions a player can take
	static final int ACT_MOVE = 0;
	/**
	 * The ACT_ values index the mode table in chooseAction, so their order must match it: ACT_FOUL
	 * (5) selects field mode 9.
	 */
	static final int ACT_BLOCK = 1;
	static final int ACT_BLITZ = 2;
	static final int ACT_PASS = 3;
	static final int ACT_HANDOFF = 4;
	static final int ACT_FOUL = 5;

	// kinds of d6 test, for the luck calculators
	static final int TEST_DODGE = 0;
	/**
	 * rollOnce passes each kind to its own LuckCalculator method; TEST_AGILITY and any unknown
	 * value go to addD6.
	 */
	static final int TEST_GFI = 1;
	static final int TEST_PICKUP = 2;
	static final int TEST_CATCH = 3;
	static final int TEST_AGILITY = 4;

	// injury codes, as MultipleInjuryDialog reads them
	static final String[] INJURY_CODES = {"BH", "SI", "RIP"};

	// scatter directions 1-8, clockwise from up-left (as AltaToField.scatterBall)
	static final int[] SCATTER_X = {0, -1, 0, 1, 1, 1, 0, -1, -1};
	/**
	 * Index 0 is a zero step; scatterThree indexes both arrays by the d8 result, so direction 3
	 * moves one square right and one up (x + 1, y - 1).
	 */
	static final int[] SCATTER_Y = {0, -1, -1, -1, 0, 1, 1, 1, 0};

	/**
	 * Built with the frame; initLayout places these panels and registers the frame as their
	 * listener.
	 */
	AltaToField m_field = new AltaToField();
	/**
	 * Dugout 1 holds team 1 (ids below 100) and dugout 2 team 2; getDugout picks between them by
	 * id.
	 */
	AltaToDugout m_dugout1 = new AltaToDugout(0);
	AltaToDugout m_dugout2 = new AltaToDugout(1);
	BbowlPlayerView m_playerView = new BbowlPlayerView(true);
	BbowlDice m_dice = new BbowlDice(this);
	BbowlTextPane m_textPane = new BbowlTextPane(this);
	/**
	 * Set only by gameOver; once true, many handlers return at once and Enter no longer ends
	 * turns.
	 */
	boolean m_bGameOver = false;

	// teams
	TeamInfo m_team1 = new TeamInfo();
	TeamInfo m_team2 = new TeamInfo();
	LuckCalculator m_luck1 = new LuckCalculator();
	LuckCalculator m_luck2 = new LuckCalculator();
	/**
	 * Indexed by team number 1 or 2, slot 0 unused; filled from the rosters in startGame and
	 * lowered by each team re-roll.
	 */
	int[] m_rerollsLeft = new int[3];
	/**
	 * Indexed by team number; spongeSelected sets it and startTurn does not clear it, so each team
	 * gets one sponge a game.
	 */
	boolean[] m_bSpongeUsed = new boolean[3];

	// turn
	TurnInfo m_turnInfo = new TurnInfo();
	/**
	 * Index 0 unused; startTurn raises the count before checking it against 16.
	 */
	int[] m_turn = new int[3];				// turns started, per team
	Vector m_stunned = new Vector();		// the active team's players stunned when its turn began
	Vector m_usedSkills = new Vector();		// "pid:skill" used this turn
	/**
	 * These two vectors stay parallel: casualty appends to both and offerApothecary removes the
	 * same index from both.
	 */
	Vector m_casualties = new Vector();		// PlayerInfo of this turn's casualties
	Vector m_casualtyTypes = new Vector();	// their codes (BH, SI, RIP)

	// the acting player
	int m_actor = -1;
	/**
	 * m_actor is -1 between actions; resetAction clears every field of this group from m_actor
	 * through m_entering, plus m_pilingVictim, but not m_passTarget or m_catchBonus.
	 */
	int m_action = ACT_MOVE;
	/**
	 * Squares spent this action: standing up costs 3 and a leap 2; from MA on each step is a
	 * go-for-it, and MA + 2 stops movement.
	 */
	int m_moveUsed = 0;
	/**
	 * markMoved marks only an actor with this set, so selecting and dropping a player who did
	 * nothing leaves him free to act later.
	 */
	boolean m_bActed = false;
	boolean m_bBlocked = false;
	/**
	 * True only right after a plain step with no dodge and no go-for-it; every d6 roll clears it,
	 * so a step followed by a roll cannot be taken back.
	 */
	boolean m_bUndoable = false;
	boolean m_bProArmed = false;
	boolean m_bHailMary = false;
	/**
	 * Squares the actor left, in order; undoStep rebuilds the move trail from it.
	 */
	Vector m_path = new Vector();
	/**
	 * Team-mate picked for Throw Team-Mate; playerEnteredBallSquare also accepts a pick-up by him
	 * while the actor throws.
	 */
	int m_thrown = -1;
	/**
	 * Reserve waiting in mode 12 for his coach to click the teleport he enters by.
	 */
	int m_entering = -1;
	/**
	 * Kept so the pass can still go to its target after an interceptor fails or Escape skips the
	 * interception.
	 */
	Point m_passTarget = null;
	/**
	 * +1 for an accurate pass or a hand-off; ballArrived consumes and resets it, and bounceBall
	 * zeroes it so a bounced ball carries no bonus.
	 */
	int m_catchBonus = 0;

	// block in progress
	int m_attacker = -1;
	/**
	 * Attacker and defender stay set from startBlock through the dice pick, the push and the
	 * follow-up, which arrive as separate events.
	 */
	int m_defender = -1;
	/**
	 * 1 to 3, worked out in startBlock from the two strengths.
	 */
	int m_blockDice = 1;
	/**
	 * True when the defender is stronger, in which case his coach picks the die.
	 */
	boolean m_bDefenderPicks = false;
	/**
	 * Set by resolveBlock from the chosen face; finishBlock knocks the defender down after the
	 * push when it is true.
	 */
	boolean m_bPushDown = false;
	/**
	 * True during a Frenzy second block, letting startBlock skip the already-blocked check and the
	 * blitz movement cost; endBlock clears it.
	 */
	boolean m_bSecondBlock = false;
	/**
	 * pushSquareChosen applies these in reverse order, so the farthest player moves first.
	 */
	Vector m_pushMoves = new Vector();		// pairs {Integer pid, Point target}
	/**
	 * The defender's square before the push: the only square a follow-up may take.
	 */
	Point m_followSquare = null;
	/**
	 * Opponent a Piling On may still hit; while set, endBlock leaves the action open so the skill
	 * can be chosen on the card.
	 */
	int m_pilingVictim = -1;
	/**
	 * True to re-roll the armour (it held), false to re-roll the injury (the victim was stunned).
	 */
	boolean m_bPilingArmour = false;
	/**
	 * knockDown resets it to 0 and armourRoll and injuryRoll overwrite it, so finishBlock can read
	 * the result of the last knock-down.
	 */
	int m_lastKnockResult = 0;				// 0 armour held, 1 stunned, 2 KO, 3 casualty

	/**
	 * The dialog is modal, so startGame runs only once it has closed with Start; until then the
	 * frame stays hidden.
	 */
	public static void main(String[] args)
	{
		AltaToFrame frame = new AltaToFrame();
		BbowlDialog dialog = new BbowlDialog(frame);
		dialog.setVisible(true);	// modal; closing it ends the program
		frame.startGame();
	}

	/**
	 * Builds the window without showing it; startGame packs and shows it once the players are
	 * placed.
	 */
	public AltaToFrame()
	{
		super("AltaTo");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		initLayout();
	}

	/**
	 * Field in a scroll pane between the two dugouts, with the player card, dice and messages at
	 * the right.
	 */
	private void initLayout()
	{
		JScrollPane scroll = new JScrollPane(m_field);
		// The scroll increments below move 30 pixels per click, against Swing's default of one.
		scroll.setPreferredSize(new Dimension(760, 470));
		scroll.getVerticalScrollBar().setUnitIncrement(30);
		scroll.getHorizontalScrollBar().setUnitIncrement(30);

		Dimension dugoutSize = new Dimension(61, 452);
		m_dugout1.setPreferredSize(dugoutSize);
		m_dugout2.setPreferredSize(dugoutSize);

		JPanel side = new JPanel();
		side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
		side.setBackground(BbowlPlayerView.MAIN_BACKGROUND_COLOR);
		m_dice.setPreferredSize(new Dimension(276, 37));
		m_dice.setMaximumSize(new Dimension(276, 37));
		side.add(m_playerView);
		side.add(m_dice);
		side.add(m_textPane);

		JPanel right = new JPanel(new BorderLayout());
		right.add(m_dugout2, BorderLayout.WEST);
		right.add(side, BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_dugout1, BorderLayout.WEST);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(right, BorderLayout.EAST);

		// Registering the frame on each panel routes all their events into propertyChange.
		m_field.addPropertyChangeListener(this);
		m_dugout1.addPropertyChangeListener(this);
		m_dugout2.addPropertyChangeListener(this);
		m_dice.addPropertyChangeListener(this);
		m_playerView.addPropertyChangeListener(this);
		// The dice start unselectable; rollBlock enables them and dieSelected disables them again.
		m_dice.EnabledSelection(false);

		// One listener is added to the frame and to each panel, so keys are heard whichever of
		// these components holds focus.
		MyKeyListener keys = new MyKeyListener(this);
		addKeyListener(keys);
		m_field.addKeyListener(keys);
		m_dugout1.addKeyListener(keys);
		m_dugout2.addKeyListener(keys);
		m_dice.addKeyListener(keys);
		m_playerView.addKeyListener(keys);
		m_field.setFocusable(true);
		// A press on the field gives it keyboard focus, so keys work again after a click.
		m_field.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				m_field.requestFocusInWindow();
			}
		});

		// Each item sends a command string that menuCommand matches.
		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("Game");
		addMenuItem(menu, "Save Setup", "save");
		addMenuItem(menu, "Load Setup", "load");
		menu.addSeparator();
		addMenuItem(menu, "View Team 1", "team1");
		addMenuItem(menu, "View Team 2", "team2");
		menu.addSeparator();
		addMenuItem(menu, "End Setup / End Turn", "end");
		addMenuItem(menu, "Quit", "quit");
		bar.add(menu);
		setJMenuBar(bar);
	}

	/**
	 * command is final so the anonymous listener can capture it.
	 */
	private void addMenuItem(JMenu menu, String text, final String command)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuCommand(command);
			}
		});
		menu.add(item);
	}

	void menuCommand(String command)
	{
		if (command.equals("save") || command.equals("load"))
		{
			// Phase 0 is the setup phase that startSetup sets; saving or loading is refused at any
			// other time.
			if (m_field.getPhase() != 0)
			{
				showInformationDialog("Setup", "Setups can only be saved or loaded while a team sets up.");
				return;
			}
			boolean bSave = command.equals("save");
			SetupDialog dialog = new SetupDialog(this, bSave ? "Save Setup" : "Load Setup", m_field, bSave);
			dialog.setVisible(true);
		}
		else if (command.equals("team1"))
			new TeamViewer(this, m_team1.name, m_team1File).setVisible(true);
		else if (command.equals("team2"))
			new TeamViewer(this, m_team2.name, m_team2File).setVisible(true);
		else if (command.equals("end"))
			endPressed();
		else if (command.equals("quit"))
			System.exit(0);
	}

	/**
	 * Everything main does once the setup dialog has closed with Start.
	 */
	void startGame()
	{
		// Team 2's ids are offset by 100, which teamOf, getDugout and placeTeam use to tell the
		// teams apart.
		readTeam(m_team1File, m_team1, 0);
		readTeam(m_team2File, m_team2, 100);
		// Re-rolls are copied per team number so rollBlock and offerReroll can count them down.
		m_rerollsLeft[1] = m_team1.rerolls;
		m_rerollsLeft[2] = m_team2.rerolls;

		m_field.setDungeonSetup(m_dungeonSetup);
		m_field.setReadyToPaint(true);
		placeTeam(m_team1, m_dugout1);
		placeTeam(m_team2, m_dugout2);
		m_field.setTeamName(1, m_team1.name);
		m_field.setTeamName(2, m_team2.name);
		setTitle("AltaTo - " + m_team1.name + " vs " + m_team2.name + " - map " + m_dungeonSetup);

		applyOptions();
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		m_field.requestFocusInWindow();

		// Team 1 sets up first; endSetup hands over to team 2.
		startSetup(1);
	}

	/**
	 * Puts the options that act through the panels into force.
	 */
	void applyOptions()
	{
		m_field.setShowRangeRuler(m_bRangeRuler);
		setResize(m_bResizeWindow);
		m_field.setUseIcons(m_bUseGifIcons);
		// Sound is set up once when either sound option is on, as turnover beeps bypass
		// m_bSoundOn.
		if (m_bSoundOn || m_bBeepOnTurnOver)
			m_field.initSound();
	}

	public void setResize(boolean bResize)
	{
		setResizable(bResize);
	}

	public void showInformationDialog(String title, String message)
	{
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE, m_refImage);
	}

	/**
	 * Answers JOptionPane.YES_OPTION (equal to OK_OPTION) or NO_OPTION.
	 */
	public int showYesNoDialog(String title, String message)
	{
		return JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, m_refImage);
	}

	boolean askYes(String title, String message)
	{
		// A dialog closed with its window button returns CLOSED_OPTION, which counts as No here.
		return showYesNoDialog(title, message) == JOptionPane.OK_OPTION;
	}

	/**
	 * Lets a coach pick one of players in a MultipleInjuryDialog; null when he answers No.
	 */
	PlayerInfo choosePlayer(String title, Vector players, int playerNum, String injuryTypes)
	{
		// The answer is read once setVisible returns; if getAction is false (No), null is returned
		// and the caller skips the choice.
		MultipleInjuryDialog dialog = new MultipleInjuryDialog(this, title, players, playerNum, injuryTypes);
		dialog.setVisible(true);
		PlayerInfo chosen = dialog.getAction() ? dialog.getSelectedPlayer() : null;
		dialog.dispose();
		return chosen;
	}

	// ---------------------------------------------------------------- messages and the log

	public void addStringMessage(String message, boolean bSend)
	{
		// Every message goes to the pane and, when logging is on, to the log file; bSend does not
		// change that.
		m_textPane.addString(message);
		writeLog(message);
	}

	void message(String text)
	{
		addStringMessage(text, true);
	}

	/**
	 * Stand-alone there is no peer: chat lines, die rolls and spectator chat go to the log.
	 */
	public void sendChatMessage(String message)
	{
		writeLog("chat: " + message);
	}

	public void sendSpecChatMessage(String message)
	{
		writeLog("spectator: " + message);
	}

	public void sendDieRoll(int sides, int result)
	{
		// A sides value of 99 writes "block die"; any other value writes dN, e.g. "d6 = 4".
		writeLog((sides == 99 ? "block die" : "d" + sides) + " = " + result);
	}

	private void writeLog(String line)
	{
		if (!m_bLog)
			return;
		try
		{
			// The file is opened in append mode for each line and closed again, so nothing stays
			// open between messages; a failed write is dropped without a message.
			BufferedWriter out = new BufferedWriter(new FileWriter(LOG_FILE, true));
			out.write(line);
			out.newLine();
			out.close();
		}
		catch (IOException e)
		{
			;
		}
	}

	void playSound(int id)
	{
		// Effects go through this gate; the turnover beep does not.
		if (m_bSoundOn)
			m_field.playSound(id);
	}

	// ---------------------------------------------------------------- rosters

	/**
	 * Reads a roster in the format HTMLExport.exportRoster writes from the template. Team 2 ids are
	 * 100 + the roster number.
	 */
	boolean readTeam(String file, TeamInfo team, int idOffset)
	{
		// The team is emptied first, so reading again replaces rather than adds to it.
		team.clear();
		Vector lines = new Vector();
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			// All lines are read before parsing; a read failure shows a dialog and returns false
			// with the team left empty.
			while ((line = in.readLine()) != null)
				lines.addElement(line);
			in.close();
		}
		catch (IOException e)
		{
			showInformationDialog("Team File", "Cannot read the team file " + file);
			return false;
		}

		// getParent is null for a bare file name, so pictures are then looked for in the current
		// directory.
		String dir = new File(file).getParent();
		if (dir == null)
			dir = ".";

		// the TEAM PICTURES table: one picture per position, named by its ALT text
		Vector picPositions = new Vector();
		Vector picFiles = new Vector();
		boolean bPictures = false;
		for (Enumeration e = lines.elements(); e.hasMoreElements();)
		{
			String line = (String) e.nextElement();
			String upper = line.toUpperCase();
			// The first line holding both TEAM and PICTURES switches to picture mode for the rest
			// of the file: later lines are never read as players or team values, so that table
			// must come last.
			if (!bPictures && upper.indexOf("TEAM") != -1 && upper.indexOf("PICTURES") != -1)
				bPictures = true;
			else if (bPictures)
			{
				String src = attribute(line, "SRC");
				if (src != null)
				{
					// picFiles and picPositions stay parallel, one entry per line with a SRC
					// attribute.
					picFiles.addElement(pictureFile(dir, src));
					String alt = attribute(line, "ALT");
					picPositions.addElement(alt == null ? "" : alt);
				}
			}
			else if (line.indexOf("<TR class=\"player\">") != -1)
				readPlayer(line, team, idOffset);
			else
				readTeamValue(line, team);
		}

		// Each player gets the first picture, then the last one whose ALT text matches his
		// position case-insensitively; with pictures (Lineman, Blitzer) a Blitzer gets the second
		// and a Thrower keeps the first.
		for (Enumeration e = team.players.elements(); e.hasMoreElements();)
		{
			PlayerInfo p = (PlayerInfo) e.nextElement();
			for (int i = 0; i < picPositions.size(); i++)
			{
				if (i == 0 || ((String) picPositions.elementAt(i)).equalsIgnoreCase(p.type))
					p.pic = (String) picFiles.elementAt(i);
			}
		}
		return true;
	}

	/**
	 * A downloaded team keeps its pictures beside the team file, under their own names.
	 */
	private String pictureFile(String dir, String src)
	{
		// Tries the SRC path under the team's directory, then only its file name there; the second
		// path is returned even when it does not exist either.
		File f = new File(dir, src);
		if (!f.exists())
			f = new File(dir, new File(src).getName());
		return f.getPath();
	}

	private String attribute(String line, String name)
	{
		// Searches the upper-cased line for NAME=" so the attribute's case does not matter, which
		// means name must be given upper-case; the value is cut from the original line to keep its
		// case.
		int start = line.toUpperCase().indexOf(name + "=\"");
		if (start == -1)
			return null;
		start += name.length() + 2;
		int end = line.indexOf('"', start);
		// Null when the attribute is missing or its closing quote is.
		return end == -1 ? null : line.substring(start, end);
	}

	private void readTeamValue(String line, TeamInfo team)
	{
		// Expects a cell like <TD id="rerolls">3</TD>: the key is the id text and the value the
		// cell text after the next '>'; lines without id=" and unknown keys are ignored.
		int start = line.indexOf(" id=\"");
		if (start == -1)
			return;
		int end = line.indexOf('"', start + 5);
		String key = line.substring(start + 5, end);
		// Numeric values go through number, so an empty or non-numeric cell stores 0.
		String value = cellText(line.substring(line.indexOf('>', end) + 1));
		if (key.equals("name"))
			team.name = value;
		else if (key.equals("race"))
		{
			// origRace keeps the race as read, next to race.
			team.race = value;
			team.origRace = value;
		}
		else if (key.equals("coach"))
			team.coach = value;
		else if (key.equals("rerolls"))
			team.rerolls = number(value);
		else if (key.equals("fanfactor"))
			team.fanfactor = number(value);
		else if (key.equals("rating"))
			team.teamrating = number(value);
		else if (key.equals("apothecary"))
			team.apothecary = value.equalsIgnoreCase("Yes") ? 1 : 0;
		else if (key.equals("coaches"))
			team.assistantcoaches = number(value);
		else if (key.equals("cheerleaders"))
			team.cheerleaders = number(value);
		else if (key.equals("treasury"))
			team.treasury = number(value);
	}

	/**
	 * One roster row: number, name, position, MA, ST, AG, AV, skills, injuries, completions,
	 * touchdowns, interceptions, casualties, MVPs, SPP and cost. Dead players ("d") are left out.
	 */
	private void readPlayer(String line, TeamInfo team, int idOffset)
	{
		// Cells are read in row order, and the indexes below depend on it; a row with fewer than
		// 16 cells or an empty name is skipped.
		Vector cells = new Vector();
		int start;
		int from = 0;
		// Tags must be upper-case <TD> and </TD>; from moves to each close tag so the next search
		// starts after it.
		while ((start = line.indexOf("<TD>", from)) != -1)
		{
			int end = line.indexOf("</TD>", start);
			cells.addElement(cellText(line.substring(start + 4, end)));
			from = end;
		}
		if (cells.size() < 16 || cells.elementAt(1).equals(""))
			return;

		PlayerInfo p = new PlayerInfo();
		// The roster number plus the offset: number 7 of team 2 becomes 107.
		p.playerNum = number((String) cells.elementAt(0)) + idOffset;
		p.name = (String) cells.elementAt(1);
		p.type = (String) cells.elementAt(2);
		p.htmlPos = p.type;
		p.playerType = roleOf(p.type);
		p.playerStatus = 0;
		p.mv = number((String) cells.elementAt(3));
		p.st = number((String) cells.elementAt(4));
		p.ag = number((String) cells.elementAt(5));
		p.av = number((String) cells.elementAt(6));

		// Skills are comma-separated; each goes through cellText to drop markup and is stored both
		// as the current skills and as origSkills.
		StringTokenizer tokens = new StringTokenizer((String) cells.elementAt(7), ",");
		while (tokens.hasMoreTokens())
		{
			String skill = cellText(tokens.nextToken());
			if (!skill.equals(""))
			{
				p.skills.addElement(skill);
				p.origSkills.addElement(skill);
			}
		}

		// A "d" anywhere in the injury list returns before the player is added; other codes add
		// up, so "n, n" gives two niggling injuries.
		tokens = new StringTokenizer((String) cells.elementAt(8), ",");
		while (tokens.hasMoreTokens())
		{
			String injury = tokens.nextToken().trim();
			if (injury.equals("d"))
				return;
			else if (injury.equals("n"))
				p.numNiggling++;
			else if (injury.equals("-ma"))
				p.numMinusMV++;
			else if (injury.equals("-st"))
				p.numMinusST++;
			else if (injury.equals("-ag"))
				p.numMinusAG++;
			else if (injury.equals("-av"))
				p.numMinusAV++;
		}

		// Career totals from the roster go into the orig fields.
		p.origNumCompletions = number((String) cells.elementAt(9));
		p.origNumTouchdowns = number((String) cells.elementAt(10));
		p.origNumInterceptions = number((String) cells.elementAt(11));
		p.origNumCasualties = number((String) cells.elementAt(12));
		p.origNumMVP = number((String) cells.elementAt(13));
		p.spp = number((String) cells.elementAt(14));
		p.cost = number((String) cells.elementAt(15));
		team.players.addElement(p);
	}

	private String cellText(String text)
	{
		// Keeps the text before the first '<', trimmed; a bare non-breaking-space entity counts as
		// empty.
		int end = text.indexOf('<');
		if (end != -1)
			text = text.substring(0, end);
		text = text.trim();
		return text.equals("&nbsp") || text.equals("&nbsp;") ? "" : text;
	}

	private int number(String text)
	{
		// Unparsable text, such as an empty cell, reads as 0.
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Role code of a roster position; the dugouts and the field draw by it.
	 */
	static int roleOf(String position)
	{
		// Matching ignores case; any other position gets 0.
		if (position.equalsIgnoreCase("Blitzer"))
			return 1;
		else if (position.equalsIgnoreCase("Thrower"))
			return 2;
		else if (position.equalsIgnoreCase("Catcher"))
			return 3;
		else if (position.equalsIgnoreCase("Black Orc Blocker"))
			return 6;
		return 0;
	}

	/**
	 * Puts every player of the team in the dugout's reserve rows and in the field's arrays, off
	 * the field, with the icon of the team's race (e.g. "orc.gif").
	 */
	private void placeTeam(TeamInfo team, AltaToDugout dugout)
	{
		String icon = team.race.toLowerCase() + ".gif";
		for (Enumeration e = team.players.elements(); e.hasMoreElements();)
		{
			PlayerInfo p = (PlayerInfo) e.nextElement();
			// freeSlot tries reserve rows 0-7 and then all rows 0-14; when even those are full,
			// this and the remaining players are not placed.
			Point slot = freeSlot(dugout, 0, 7);
			if (slot == null)
				break;
			// Team 1 ids go in as they are, team 2 ids without the 100 offset, through the
			// dugout's and field's second set of location methods.
			if (p.playerNum < 100)
			{
				dugout.setHumanLocation(slot, p.playerNum, p.playerType, 0);
				// (-1, -1) is the off-field location used throughout this class.
				m_field.setHumanLocation(new Point(-1, -1), p.playerNum, p.playerType, 0, false, null, icon);
			}
			else
			{
				dugout.setOrcLocation(slot, p.playerNum - 100, p.playerType, 0);
				m_field.setOrcLocation(new Point(-1, -1), p.playerNum - 100, p.playerType, 0, false, null, icon);
			}
		}
	}

	private Point freeSlot(AltaToDugout dugout, int firstRow, int lastRow)
	{
		// Scans row by row, two columns a row: with (0,0) and (1,0) taken it returns (0,1).
		for (int y = firstRow; y <= lastRow; y++)
		{
			for (int x = 0; x < 2; x++)
			{
				Point p = new Point(x, y);
				if (dugout.isSquareEmpty(p))
					return p;
			}
		}
		// A full range retries once with rows 0-14; only a full 0-14 range returns null, so the
		// recursion stops after one level.
		return firstRow == 0 && lastRow == 14 ? null : freeSlot(dugout, 0, 14);
	}

	// ---------------------------------------------------------------- lookups

	PlayerInfo getPlayer(int pid)
	{
		// Searches only the roster of the id's team; a player not in it, such as one left out as
		// dead, gives null.
		for (Enumeration e = getTeam(teamOf(pid)).players.elements(); e.hasMoreElements();)
		{
			PlayerInfo p = (PlayerInfo) e.nextElement();
			if (p.playerNum == pid)
				return p;
		}
		return null;
	}

	static int teamOf(int pid)
	{
		// Ids from 100 up belong to team 2, all others to team 1.
		return pid >= 100 ? 2 : 1;
	}

	TeamInfo getTeam(int team)
	{
		return team == 1 ? m_team1 : m_team2;
	}

	LuckCalculator getLuck(int team)
	{
		return team == 1 ? m_luck1 : m_luck2;
	}

	AltaToDugout getDugout(int pid)
	{
		return pid >= 100 ? m_dugout2 : m_dugout1;
	}

	String who(int pid)
	{
		PlayerInfo p = getPlayer(pid);
		// Id 107 shows as team 2's name, "#7" and the player's name; the name part is dropped when
		// the roster has no such player.
		return getTeam(teamOf(pid)).name + " #" + (pid % 100) + (p == null ? "" : " " + p.name);
	}

	boolean hasSkill(int pid, String skill)
	{
		// Skill names match case-insensitively.
		return skillName(pid, skill) != null;
	}

	private String skillName(int pid, String skill)
	{
		// Returns the roster's own spelling, which the player card needs to mark the skill.
		PlayerInfo p = getPlayer(pid);
		if (p != null)
		{
			for (Enumeration e = p.skills.elements(); e.hasMoreElements();)
			{
				String s = (String) e.nextElement();
				if (s.equalsIgnoreCase(skill))
					return s;
			}
		}
		return null;
	}

	boolean skillUsed(int pid, String skill)
	{
		// Keys are lower-cased: Pro used by 107 is stored as "107:pro"; startTurn clears the list,
		// so these skills work once a turn.
		return m_usedSkills.contains(pid + ":" + skill.toLowerCase());
	}

	void useSkill(int pid, String skill)
	{
		m_usedSkills.addElement(pid + ":" + skill.toLowerCase());
		PlayerInfo viewed = m_playerView.getPlayer();
		// The card marks the skill only when it shows the player who used it.
		if (viewed != null && viewed.playerNum == pid && skillName(pid, skill) != null)
			m_playerView.setSkillUsed(skillName(pid, skill));
	}

	boolean isStanding(int pid)
	{
		int status = m_field.getPlayerStatus(pid);
		// Statuses 0, 3, 4 and 5 count as standing; 1 (set by knockDown), 2 (set by injuryRoll)
		// and any player off the field do not.
		return m_field.isSquareOnField(m_field.getPlayerSquare(pid)) && (status == 0 || status == 3 || status == 4 || status == 5);
	}

	boolean ballLiesAt(Point sq)
	{
		// True only for a ball nobody holds lying on sq.
		return m_field.getPlayerWithBall() == -1 && m_field.getBallLocation().equals(sq);
	}

	int opponentZones(int pid, Point sq)
	{
		// 3 - team turns 1 into 2 and 2 into 1.
		return m_field.getNumTeamTackleZonesAtLoc(sq, 3 - teamOf(pid));
	}

	/**
	 * Standing opponents of pid next to sq that have the skill and a tackle zone.
	 */
	Vector adjacentOpponents(int pid, Point sq, String skill)
	{
		Vector result = new Vector();
		for (Enumeration e = getTeam(3 - teamOf(pid)).players.elements(); e.hasMoreElements();)
		{
			PlayerInfo p = (PlayerInfo) e.nextElement();
			// Counts only standing opponents with a tackle zone at distance 1 from sq, so a
			// hypnotised player cannot use the skill.
			if (isStanding(p.playerNum) && !m_field.isPlayerWithoutTackleZone(p.playerNum)
				&& m_field.getSquareDist(sq, m_field.getPlayerSquare(p.playerNum)) == 1
				&& hasSkill(p.playerNum, skill))
				result.addElement(p);
		}
		return result;
	}

	// ---------------------------------------------------------------- moving players between panels

	/**
	 * Sends a player to a free reserve slot of his dugout.
	 */
	public void movePlayerToDugout(int pid)
	{
		// Rows 0-7 with status 0 are the reserves that reserveSelected accepts.
		movePlayerToDugout(pid, 0, 7, 0);
	}

	/**
	 * Takes pid off the field (if he is on it) into a free slot of the given dugout rows with the
	 * given status, keeping field, dugout and the on-field count in step.
	 */
	void movePlayerToDugout(int pid, int firstRow, int lastRow, int status)
	{
		// bOnField is read before the move, since the player is off the field afterwards; only a
		// player who leaves the field lowers the dugout's on-field count.
		AltaToDugout dugout = getDugout(pid);
		boolean bOnField = m_field.isSquareOnField(m_field.getPlayerSquare(pid));
		// The selection is dropped first, so the field does not keep a selected player who is no
		// longer on it.
		if (m_field.getSelectedPlayer() == pid)
			m_field.unselectPlayerNoEvent();
		m_field.movePlayerLocation(pid, new Point(-1, -1));
		m_field.setPlayerStatus(pid, status);
		// Clearing the dugout entry first frees the player's old slot, so freeSlot may hand it
		// back to him.
		dugout.movePlayerLocation(pid, new Point(-1, -1));
		dugout.movePlayerLocation(pid, freeSlot(dugout, firstRow, lastRow));
		dugout.setPlayerStatus(pid, status);
		// Keeps the count that caps setup and reserve entry at 11 in step with the field.
		if (bOnField)
			dugout.incrementNumSetup(-1);
		PlayerInfo p = getPlayer(pid);
		if (p != null)
			p.playerStatus = status;
	}

	/**
	 * Puts pid on square p of the field, taking him out of his dugout.
	 */
	public void movePlayerLocation(int pid, Point p)
	{
		// Counted in only when the player came from off the field, so moving one already on the
		// field leaves the count unchanged.
		AltaToDugout dugout = getDugout(pid);
		boolean bOnField = m_field.isSquareOnField(m_field.getPlayerSquare(pid));
		dugout.movePlayerLocation(pid, new Point(-1, -1));
		// The field gets a copy, so the caller's Point stays its own.
		m_field.movePlayerLocation(pid, (Point) p.clone());
		if (!bOnField)
			dugout.incrementNumSetup(1);
	}

	// ---------------------------------------------------------------- events

	public void propertyChange(PropertyChangeEvent e)
	{
		// Panels pass ids and coordinates as Integers in the old and new values; intValue turns
		// anything else into -1.
		String name = e.getPropertyName();
		Object source = e.getSource();
		if (name.equals("MOUSE_OVER_PLAYER"))
			showPlayer(intValue(e.getOldValue()));
		else if (name.equals("SELECTED_PLAYER"))
			playerSelected(intValue(e.getOldValue()), intValue(e.getNewValue()));
		else if (name.equals("SELECTED_ACTION_SQUARE") && source == m_field)
		{
			// A square arrives as x in the old value and y in the new one.
			int x = intValue(e.getOldValue());
			int y = intValue(e.getNewValue());
			actionSquare(new Point(x, y == -1 ? x : y));
		}
		else if (name.equals("PLAYER_SET_AT_SQUARE"))
			m_field.repaint();
		else if (name.equals("PLAYER_UNSELECTED_SETUP"))
			movePlayerToDugout(intValue(e.getOldValue()));
		else if (name.equals("PLAYER_SELECTED_SETUP"))
			setupPlayerSelected(intValue(e.getOldValue()), intValue(e.getNewValue()));
		else if (name.equals("PLAYER_DODGED"))
			playerDodged(intValue(e.getOldValue()), intValue(e.getNewValue()));
		else if (name.equals("PLAYER_ENTERED_BALL_SQUARE"))
			playerEnteredBallSquare(intValue(e.getOldValue()));
		else if (name.equals("BALL_MOVED_TO_SQUARE"))
		{
			int x = intValue(e.getOldValue());
			int y = intValue(e.getNewValue());
			ballArrived(new Point(x, y == -1 ? x : y));
		}
		else if (name.equals("PLAYER_SELECTED_TELEPORT"))
			reserveSelected(intValue(e.getOldValue()));
		else if (name.equals("PLAYER_SELECTED_SPONGE"))
			spongeSelected(intValue(e.getOldValue()));
		else if (name.equals("SELECTED_DIE"))
			dieSelected(intValue(e.getOldValue()));
		else if (name.equals("SKILL_SELECTED"))
			skillSelected((String) e.getOldValue());
	}

	private int intValue(Object value)
	{
		// null or any non-Integer gives -1, which the handlers treat as no player.
		return value instanceof Integer ? ((Integer) value).intValue() : -1;
	}

	void showPlayer(int pid)
	{
		// A negative id clears the card.
		PlayerInfo p = pid < 0 ? null : getPlayer(pid);
		if (p == null)
			m_playerView.clearPlayer();
		else
			m_playerView.setPlayer(p);
	}

	// ---------------------------------------------------------------- setup

	void startSetup(int team)
	{
		// Phase 0 with mode 0 is what setupPlayerSelected and menuCommand check for.
		m_field.setPhase(0);
		m_field.setMode(0);
		m_field.setSetupTeam(team);
		m_dugout1.setPhase(0);
		m_dugout2.setPhase(0);
		message(getTeam(team).name + ": set up to 11 players in your endzone, then press Enter.");
	}

	/**
	 * A click on a reserve of the team that sets up puts him on a free square of its endzone.
	 */
	void setupPlayerSelected(int pid, int dugoutKind)
	{
		// A dugout kind of 201 means team 2's dugout; any other value means team 1's.
		int team = dugoutKind == 201 ? 2 : 1;
		// Ignores clicks outside setup, from the dugout of the team not setting up, or on a player
		// of the other team.
		if (m_field.getPhase() != 0 || team != m_field.getSetupTeam() || teamOf(pid) != team)
			return;
		// The dugout's on-field count caps setup at 11.
		if (getDugout(pid).getNumSetup() >= 11)
		{
			message("No more than 11 players can be set up.");
			return;
		}
		// The endzone square is checked again, so when none is free the player stays in the
		// dugout.
		Point p = m_field.getEmptyEndzoneSquare(team);
		if (m_field.isSquareEmpty(p))
			movePlayerLocation(pid, p);
	}

	/**
	 * Enter (or the menu): ends team 1's setup, then team 2's; a roll-off then picks who starts.
	 */
	void endSetup()
	{
		// The first Enter ends team 1's setup; the second starts play.
		if (m_field.getSetupTeam() == 1)
		{
			startSetup(2);
			return;
		}
		int first = 0;
		// Ties roll again: 4 against 4 repeats, 5 against 2 lets team 1 start.
		while (first == 0)
		{
			int roll1 = m_dice.rollDie(6);
			int roll2 = m_dice.rollDie(6);
			message("Roll-off: " + m_team1.name + " " + roll1 + ", " + m_team2.name + " " + roll2 + ".");
			if (roll1 > roll2)
				first = 1;
			else if (roll2 > roll1)
				first = 2;
		}
		// Setup team -1 ends setup; field phase 2 is the play phase that playerSelected and
		// keyPressed require.
		m_field.setSetupTeam(-1);
		m_field.setPhase(2);
		m_dugout1.setPhase(3);
		m_dugout2.setPhase(3);
		playSound(6);
		message(getTeam(first).name + " start.");
		startTurn(first);
	}

	void endPressed()
	{
		// A turn cannot be ended mid-block, as the dice pick, push or follow-up would be left half
		// done.
		if (m_field.getPhase() == 0)
			endSetup();
		else if (!m_bGameOver && !blockInProgress())
			endTurn();
	}

	boolean blockInProgress()
	{
		int mode = m_field.getMode();
		// Modes 11, 13 and 14 wait for a push square, an interceptor and a follow-up, as
		// actionSquare dispatches them.
		return m_field.getBlockStarted() || mode == 11 || mode == 13 || mode == 14;
	}

	// ---------------------------------------------------------------- turns

	void startTurn(int team)
	{
		// The count rises before the check, so each team plays turns 1 to 16 and the game ends
		// when a team would start turn 17.
		m_turn[team]++;
		if (m_turn[team] > 16)
		{
			gameOver();
			return;
		}
		// Turn flags, used skills and casualty lists are per turn, so the team re-roll,
		// once-a-turn actions and skills become available again.
		m_turnInfo.clearTurn();
		m_usedSkills.clear();
		m_casualties.clear();
		m_casualtyTypes.clear();
		clearAction();
		m_field.setActiveTeam(team);
		m_field.clearPlayersMoved();
		m_field.clearPlayersBlocked();
		m_dugout1.clearPlayersMoved();
		m_dugout2.clearPlayersMoved();
		m_dugout1.repaint();
		m_dugout2.repaint();
		// a team's hypnotised players get their tackle zones back
		m_stunned.clear();
		for (Enumeration e = getTeam(team).players.elements(); e.hasMoreElements();)
		{
			int pid = ((PlayerInfo) e.nextElement()).playerNum;
			m_field.setPlayerTackleZone(pid, true);
			if (m_field.getPlayerStatus(pid) == 2)
				m_stunned.addElement(Integer.valueOf(pid));
		}
		m_dice.clearResults();
		message("--- " + getTeam(team).name + ", turn " + m_turn[team] + " of 16 ---");
	}

	void endTurn()
	{
		if (m_bGameOver)
			return;
		finishAction();
		int team = m_field.getActiveTeam();
		// Only listed players still stunned and on the field change; players stunned during this
		// turn stay stunned through the next.
		for (Enumeration e = m_stunned.elements(); e.hasMoreElements();)
		{
			int pid = ((Integer) e.nextElement()).intValue();
			if (m_field.getPlayerStatus(pid) == 2 && m_field.isSquareOnField(m_field.getPlayerSquare(pid)))
				m_field.setPlayerStatus(pid, 1);
		}
		// Passes play to the other team, which may end the game in startTurn.
		startTurn(3 - team);
	}

	void turnover(String reason)
	{
		if (m_bGameOver)
			return;
		message("Turnover: " + reason + ".");
		// Plays through the field directly, so the beep does not depend on m_bSoundOn.
		if (m_bBeepOnTurnOver)
			m_field.playSound(7);
		endTurn();
	}

	// ---------------------------------------------------------------- actions

	void playerSelected(int previous, int pid)
	{
		// Ignored outside play and after the game.
		if (m_field.getPhase() != 2 || m_bGameOver)
			return;
		// Deselecting the acting player finishes his action.
		if (pid == -1)
		{
			if (previous == m_actor)
				finishAction();
			return;
		}
		// Picking another player ends the current actor's action, marking him moved only if he did
		// something.
		if (m_actor != -1 && m_actor != pid)
		{
			markMoved();
			resetAction();
		}
		// The other team's players and players already marked moved are refused and deselected.
		if (teamOf(pid) != m_field.getActiveTeam() || m_field.getPlayerMoved(pid))
		{
			message(who(pid) + " has already taken an action this turn.");
			m_field.unselectPlayerNoEvent();
			return;
		}
		startAction(pid);
	}

	void startAction(int pid)
	{
		resetAction();
		m_actor = pid;
		PlayerInfo p = getPlayer(pid);
		m_playerView.setPlayer(true, p);
		int status = m_field.getPlayerStatus(pid);
		// Statuses 1 and 6 stand up: that costs 3 squares and counts as acting, so an MA 6 player
		// has 3 left.
		if (status == 1 || status == 6)
		{
			m_field.setPlayerStatus(pid, 4);
			m_moveUsed = 3;
			m_bActed = true;
			message(who(pid) + " stands up.");
		}
		// Rolled at the start of each action until a 1 roots the player; once rooted the roll is
		// no longer made and moveStep refuses every step.
		if (m_bTakeRoot2k1 && hasSkill(pid, "Take Root") && !p.bTakeRoot)
		{
			int roll = d6();
			message("Take Root: " + roll + (roll == 1 ? " - " + who(pid) + " has taken root." : "."));
			p.bTakeRoot = roll == 1;
		}
		// Mode 3 is plain movement.
		m_field.setMode(3);
		showMoveLeft();
		playSound(9);
	}

	/**
	 * Ends the acting player's action; he is marked as moved once he has done anything.
	 */
	void finishAction()
	{
		markMoved();
		clearAction();
	}

	private void markMoved()
	{
		// A player is marked on both the field and his dugout only once he has acted.
		if (m_actor != -1 && m_bActed)
		{
			m_field.setPlayerMoved(m_actor);
			getDugout(m_actor).setPlayerMoved(m_actor);
		}
	}

	private void clearAction()
	{
		// The action fields are reset before the field is cleared, so no handler sees an actor
		// without a selection.
		resetAction();
		m_field.setHailMaryPass(false);
		m_field.setBlockStarted(false);
		m_field.setMode(0);
		m_field.unselectPlayerNoEvent();
		m_field.clearMoveSquares();
		m_field.repaint();
		m_playerView.setMoveRemaining(-1);
		// The card keeps its player but leaves the acting view.
		m_playerView.setPlayer(false, m_playerView.getPlayer());
	}

	private void resetAction()
	{
		m_actor = -1;
		m_action = ACT_MOVE;
		m_moveUsed = 0;
		m_bActed = false;
		m_bBlocked = false;
		m_bUndoable = false;
		m_bProArmed = false;
		m_bHailMary = false;
		m_thrown = -1;
		m_entering = -1;
		m_pilingVictim = -1;
		m_path.clear();
	}

	void showMoveLeft()
	{
		// Shows MA minus squares used, never below 0: during go-for-its it reads 0.
		if (m_actor != -1)
			m_playerView.setMoveRemaining(Math.max(0, getPlayer(m_actor).mv - m_moveUsed));
	}

	/**
	 * M, B, Z, P, H and F: what a click on the field does for the acting player.
	 */
	void chooseAction(int action)
	{
		if (m_actor == -1)
		{
			message("Select a player first.");
			return;
		}
		if (action == ACT_MOVE)
		{
			m_field.setMode(3);
			return;
		}
		// A plain block is refused after any movement, standing up included, since that sets
		// m_moveUsed to 3.
		if (action == ACT_BLOCK && m_moveUsed > 0)
		{
			message("A player who has moved cannot block; blitz (Z) instead.");
			return;
		}
		// The turn flags are set when an action is carried out, not when chosen, so a coach may
		// pick pass and switch before throwing.
		if ((action == ACT_BLITZ && m_turnInfo.bUsedBlitz) || (action == ACT_PASS && m_turnInfo.bUsedPass)
			|| (action == ACT_HANDOFF && m_turnInfo.bUsedHandoff) || (action == ACT_FOUL && m_turnInfo.bUsedFoul))
		{
			message("That action has been used this turn.");
			return;
		}
		if ((action == ACT_BLITZ || action == ACT_BLOCK) && m_bBlocked)
		{
			message(who(m_actor) + " has already blocked.");
			return;
		}
		// Indexed by ACT_ value: move 3, block 4, blitz 5, pass 6, hand-off 7, foul 9;
		// actionSquare dispatches on these same modes.
		int[] modes = {3, 4, 5, 6, 7, 9};
		m_action = action;
		m_field.setMode(modes[action]);
	}

	void actionSquare(Point sq)
	{
		if (m_bGameOver)
			return;
		int mode = m_field.getMode();
		// -1 when the square is empty, which the block, blitz and foul cases use to tell a move
		// from a target.
		int target = m_field.getPlayerAtLocation(sq);
		switch (mode)
		{
			case 3:
				moveStep(sq);
				break;
			case 4:
				startBlock(m_actor, target);
				break;
			case 5:
				// In a blitz a click on a player blocks him and any other click is a step.
				if (target != -1)
					startBlock(m_actor, target);
				else
					moveStep(sq);
				break;
			case 6:
				pass(sq);
				break;
			case 7:
				handOff(sq);
				break;
			case 8:
				leap(sq);
				break;
			case 9:
				// In a foul action a click on a player fouls him and any other click is a step.
				if (target != -1)
					foul(m_actor, target);
				else
					moveStep(sq);
				break;
			case 11:
				pushSquareChosen(sq);
				break;
			case 12:
				reserveEnters(sq);
				break;
			case 13:
				interception(target);
				break;
			case 14:
				followUp(sq);
				break;
			case 17:
				throwTeamMate(sq);
				break;
			case 16:
				hypnoticGaze(target);
				break;
			default:
				break;
		}
	}

	// ---------------------------------------------------------------- dice

	int d6()
	{
		// Every d6 goes through here, so any roll ends the chance to undo the last step.
		m_bUndoable = false;
		return m_dice.rollDie(6);
	}

	/**
	 * One d6 test for pid: roll + mod must reach need; 1 always fails and 6 always succeeds.
	 */
	boolean rollOnce(int pid, int kind, String what, int need, int mod)
	{
		int roll = d6();
		// A 1 always fails and a 6 always succeeds: with need 4 and mod +1, a 3 makes 4 and
		// succeeds; with mod -4 only a 6 does.
		boolean bOk = roll != 1 && (roll == 6 || roll + mod >= need);
		LuckCalculator luck = getLuck(teamOf(pid));
		// The luck record gets need - mod as the real target: need 4 with mod +1 is logged as 3.
		if (kind == TEST_DODGE)
			luck.addDodge(need - mod, false, roll);
		else if (kind == TEST_GFI)
			luck.addGoForIt(false, roll);
		else if (kind == TEST_PICKUP)
			luck.addPickup(need - mod, roll);
		else if (kind == TEST_CATCH)
			luck.addCatch(need - mod, roll);
		else
			luck.addD6(need - mod, roll);
		message(what + " by " + who(pid) + " (" + need + "+, " + (mod >= 0 ? "+" : "") + mod + "): rolled " + roll
			+ (bOk ? " - success." : " - failed."));
		return bOk;
	}

	/**
	 * A d6 test with the re-rolls that follow a failure.
	 */
	boolean testRoll(int pid, int kind, String what, int need, int mod, String rerollSkill)
	{
		// At most one re-roll, and only after a failure.
		if (rollOnce(pid, kind, what, need, mod))
			return true;
		return offerReroll(pid, rerollSkill) && rollOnce(pid, kind, what, need, mod);
	}

	/**
	 * After a failed roll: the skill that re-rolls it (once a turn), then an armed Pro (4+), then a
	 * team re-roll (one a turn, the coach is asked).
	 */
	boolean offerReroll(int pid, String skill)
	{
		// Order: the named skill (once a turn per player), then an armed Pro for the actor only,
		// then a team re-roll.
		if (skill != null && hasSkill(pid, skill) && !skillUsed(pid, skill))
		{
			useSkill(pid, skill);
			message(skill + " re-roll.");
			return true;
		}
		if (m_bProArmed && pid == m_actor && hasSkill(pid, "Pro") && !skillUsed(pid, "Pro"))
		{
			// The arming is spent even when the Pro roll fails.
			m_bProArmed = false;
			useSkill(pid, "Pro");
			int roll = d6();
			message("Pro: rolled " + roll + (roll >= 4 ? " - re-roll." : " - no re-roll."));
			return roll >= 4;
		}
		int team = teamOf(pid);
		// Only the active team may spend its re-roll, so the defending side cannot re-roll an
		// interception or a catch.
		if (team == m_field.getActiveTeam() && !m_turnInfo.bUsedTeamReroll && m_rerollsLeft[team] > 0
			&& askYes("Team Re-roll", getTeam(team).name + ": use a team re-roll (" + m_rerollsLeft[team] + " left)?"))
		{
			m_turnInfo.bUsedTeamReroll = true;
			m_rerollsLeft[team]--;
			message("Team re-roll.");
			return true;
		}
		return false;
	}

	void confirmRoll(String what)
	{
		// With automatic catching off, a dialog pauses play before the roll.
		if (!m_bAutoCatch)
			showInformationDialog(what, "Roll for the " + what.toLowerCase() + ".");
	}

	// ---------------------------------------------------------------- movement

	void moveStep(Point sq)
	{
		int pid = m_actor;
		if (pid == -1)
			return;
		PlayerInfo p = getPlayer(pid);
		// A chest square opens the chest instead of moving, without spending movement.
		int chest = m_field.isChestSquare(sq);
		if (chest != -1)
		{
			openChest(pid, chest);
			return;
		}
		if (p.bTakeRoot)
		{
			message(who(pid) + " has taken root and cannot move.");
			return;
		}
		// With MA 6, six steps are free, the 7th and 8th are go-for-its and the 9th is refused.
		if (m_moveUsed >= p.mv + 2)
		{
			message(who(pid) + " has no movement left.");
			return;
		}
		boolean bGoForIt = m_moveUsed >= p.mv;
		Point from = m_field.getPlayerSquare(pid);
		// The dodge is decided by tackle zones on the square left, read before the move.
		boolean bDodge = opponentZones(pid, from) > 0;
		// A nonzero answer means the field refused the step; nothing is spent.
		if (m_field.movePlayer(pid, sq) != 0)
			return;
		m_moveUsed++;
		m_bActed = true;
		// The first step also marks the starting square for the move trail.
		if (m_path.isEmpty())
			m_field.addMoveSquare(from);
		m_path.addElement(from);
		m_field.addMoveSquare(sq);
		showMoveLeft();
		// Only a step without dodge or go-for-it can be undone.
		m_bUndoable = !bGoForIt && !bDodge;
		playSound(5);
		// The go-for-it is rolled after the step; a failure has already ended the turn.
		if (bGoForIt && !goForIt(pid))
			return;
		// a dodge is rolled when the field reports it, and a loose ball is picked up likewise
		if (bDodge || ballLiesAt(sq))
			return;
		// Only a plain step ends here; dodges and pick-ups reach afterStep through playerDodged or
		// playerEnteredBallSquare.
		afterStep(pid, sq);
	}

	/**
	 * Go-for-it: 2+; a fall is an armour roll unless "No GFI AV Roll" is on.
	 */
	boolean goForIt(int pid)
	{
		// Sure Feet may re-roll only when its option is on.
		String skill = m_bSureFeet2k1 ? "Sure Feet" : null;
		if (testRoll(pid, TEST_GFI, "Go for it", 2, 0, skill))
			return true;
		// The fall knocks the player down where he stands, so a ball he held bounces from there.
		knockDown(pid, -1, !m_bNoGFIAVRoll);
		turnover(who(pid) + " fell going for it");
		return false;
	}

	void undoStep()
	{
		// Needs an undoable last step and the field's agreement (0); the field moves the player
		// back itself.
		if (!m_bUndoable || m_path.isEmpty() || m_field.undoMovePlayer() != 0)
			return;
		m_bUndoable = false;
		m_moveUsed--;
		m_path.removeElementAt(m_path.size() - 1);
		m_field.clearMoveSquares();
		// The trail is redrawn from the remaining path, plus the current square when any path is
		// left.
		for (int i = 0; i < m_path.size(); i++)
			m_field.addMoveSquare((Point) m_path.elementAt(i));
		if (!m_path.isEmpty())
			m_field.addMoveSquare(m_field.getPlayerSquare(m_actor));
		// Undoing the only step leaves the player free again, unless he stood up, since that kept
		// m_moveUsed at 3.
		m_bActed = m_moveUsed > 0;
		showMoveLeft();
	}

	void playerDodged(int pid, int dodgeValue)
	{
		// Only the acting player's dodges are resolved here.
		if (pid != m_actor || m_bGameOver)
			return;
		PlayerInfo p = getPlayer(pid);
		// Copied, as the field may change the point it returns.
		Point from = (Point) m_field.getDodgedFromSquare().clone();
		Point sq = m_field.getPlayerSquare(pid);

		// A working Tentacles puts the dodger back on the square left and sets his movement to MA
		// + 2, ending his moving without a dodge roll or a turnover.
		if (opposeDodge(pid, from, "Tentacles", true) != null)
		{
			m_field.movePlayerLocation(pid, from);
			m_field.unselectPlayerNoEvent();
			m_field.setSelectedPlayerNoEvent(pid);
			m_moveUsed = p.mv + 2;
			showMoveLeft();
			return;
		}

		// With a dodge value of -1 and a diving tackler, the modifier is 1 - 1 - 2 = -2.
		int mod = 1 + dodgeValue;
		PlayerInfo diver = null;
		Vector divers = adjacentOpponents(pid, from, "Diving Tackle");
		if (!divers.isEmpty())
		{
			diver = choosePlayer("DIVING TACKLE", divers, pid, null);
			if (diver != null)
			{
				mod -= 2;
				message(who(diver.playerNum) + " dives at the dodger (-2).");
			}
		}
		// Break Tackle with its option on uses ST instead: ST 4 needs 3+ rather than 7 - AG.
		int need = 7 - p.ag;
		if (m_bBreakTackle2k1 && hasSkill(pid, "Break Tackle"))
			need = 7 - p.st;
		// The Dodge skill re-roll is offered only when no opponent next to the square left has
		// Tackle.
		String skill = adjacentOpponents(pid, from, "Tackle").isEmpty() ? "Dodge" : null;
		boolean bOk = testRoll(pid, TEST_DODGE, "Dodge", need, mod, skill);
		// The diving tackler goes down on the square left whether the dodge worked or not,
		// dropping a ball he held.
		if (diver != null)
		{
			dropBall(diver.playerNum);
			m_field.movePlayerLocation(diver.playerNum, from);
			m_field.setPlayerStatus(diver.playerNum, 1);
		}
		if (!bOk)
		{
			knockDown(pid, -1, true);
			turnover(who(pid) + " failed to dodge");
			return;
		}
		playSound(12);

		// A shadower moves in only if the square left is still empty; a diving tackler may have
		// taken it.
		PlayerInfo shadow = opposeDodge(pid, from, "Shadowing", false);
		if (shadow != null && m_field.getPlayerAtLocation(from) == -1)
			m_field.movePlayerLocation(shadow.playerNum, from);
		// A loose ball on the new square is picked up before teleports and touchdowns are checked.
		if (ballLiesAt(sq) && !pickUp(pid))
			return;
		afterStep(pid, sq);
	}

	/**
	 * The opposing coach may pick a player with the skill next to the square left: d6 + his ST (or
	 * MA) - the dodger's must reach 6. Returns that player when it does.
	 */
	PlayerInfo opposeDodge(int pid, Point from, String skill, boolean bStrength)
	{
		Vector players = adjacentOpponents(pid, from, skill);
		PlayerInfo o = players.isEmpty() ? null : choosePlayer(skill.toUpperCase(), players, pid, null);
		if (o == null)
			return null;
		PlayerInfo p = getPlayer(pid);
		int roll = d6();
		boolean bWorks = roll + (bStrength ? o.st - p.st : o.mv - p.mv) >= 6;
		message(skill + " by " + who(o.playerNum) + ": rolled " + roll + (bWorks ? " - it works." : " - no effect."));
		return bWorks ? o : null;
	}

	void playerEnteredBallSquare(int pid)
	{
		// Handles only the actor or a thrown team-mate stepping onto a loose ball.
		if ((pid != m_actor && pid != m_thrown) || m_bGameOver || !ballLiesAt(m_field.getPlayerSquare(pid)))
			return;
		if (pickUp(pid))
			afterStep(pid, m_field.getPlayerSquare(pid));
	}

	/**
	 * Pick-up: AG +1, -1 per opposing tackle zone. A failure bounces the ball and is a turnover.
	 */
	boolean pickUp(int pid)
	{
		PlayerInfo p = getPlayer(pid);
		confirmRoll("Pick-up");
		Point sq = m_field.getPlayerSquare(pid);
		// Need 7 - AG with modifier 1 - zones: AG 3 with one opposing zone is 4+ with +0.
		if (testRoll(pid, TEST_PICKUP, "Pick-up", 7 - p.ag, 1 - opponentZones(pid, sq), null))
		{
			m_field.setPlayerWithBall(pid);
			playSound(2);
			return true;
		}
		// The ball bounces before the turnover starts the next turn.
		bounceBall();
		turnover(who(pid) + " failed to pick up the ball");
		return false;
	}

	/**
	 * What follows a finished step: a teleport sends the player on, then a touchdown is checked.
	 */
	void afterStep(int pid, Point sq)
	{
		// A teleport sends the player to the teleport numbered by a d6; a missing, occupied or
		// same square means he stays.
		if (m_field.isTeleportSquare(sq) != -1)
		{
			int roll = d6();
			Point dest = m_field.getTeleportSquare(roll);
			if (dest == null || dest.equals(sq) || m_field.getPlayerAtLocation(dest) != -1)
				message("Teleport: rolled " + roll + " - nothing happens.");
			else
			{
				message("Teleport: rolled " + roll + " - " + who(pid) + " is sent to teleport " + roll + ".");
				m_field.movePlayerLocation(pid, (Point) dest.clone());
				// Reselecting keeps the field's selection on the player's new square.
				if (m_field.getSelectedPlayer() == pid)
				{
					m_field.unselectPlayerNoEvent();
					m_field.setSelectedPlayerNoEvent(pid);
				}
				// A loose ball at the destination must be picked up before the touchdown check.
				if (ballLiesAt(dest) && !pickUp(pid))
					return;
			}
		}
		checkTouchdown(pid);
	}

	/**
	 * The ball chest gives the opener the ball; any other chest explodes and knocks him down.
	 */
	void openChest(int pid, int chest)
	{
		// Opening a chest counts as acting and cannot be undone.
		m_bActed = true;
		m_bUndoable = false;
		if (m_field.isChestWithBall(chest))
		{
			m_field.removeChest(chest);
			m_field.markChestOpened(chest);
			message(who(pid) + " opens a chest and finds the ball!");
			m_field.setPlayerWithBall(pid);
			playSound(2);
			checkTouchdown(pid);
		}
		else
		{
			m_field.explodeChest(chest);
			m_field.markChestOpened(chest);
			message(who(pid) + " opens a chest - it explodes!");
			knockDown(pid, -1, true);
			turnover("the chest exploded");
		}
	}

	boolean checkTouchdown(int pid)
	{
		int team = teamOf(pid);
		// Scores only for the ball holder standing in the opponents' end zone; the first touchdown
		// ends the game.
		if (m_bGameOver || m_field.getPlayerWithBall() != pid || !m_field.isSquareInOpponentEndZone(team, m_field.getPlayerSquare(pid)))
			return false;
		getPlayer(pid).numTouchdowns++;
		getTeam(team).score++;
		message("TOUCHDOWN! " + who(pid) + " scores for " + getTeam(team).name + ".");
		playSound(6);
		gameOver();
		return true;
	}

	// ---------------------------------------------------------------- reserves and the sponge

	/**
	 * In play, a click on a reserve of the active team lets its coach pick a free teleport where
	 * he enters, while fewer than 11 of the team are on the field.
	 */
	void reserveSelected(int pid)
	{
		// Only between actions, with no block pending, for a reserve (dugout status 0) of the
		// active team who has not been marked moved.
		if (m_bGameOver || teamOf(pid) != m_field.getActiveTeam() || m_actor != -1 || blockInProgress()
			|| getDugout(pid).getPlayerStatus(pid) != 0 || m_field.getPlayerMoved(pid))
			return;
		if (getDugout(pid).getNumSetup() >= 11)
		{
			message("The team already has 11 players on the field.");
			return;
		}
		m_field.unselectPlayerNoEvent();
		boolean bFree = false;
		// Teleports are numbered from 1; only those with no player and no ball are highlighted.
		for (int i = 1; i <= m_field.m_numTeleportSquares; i++)
		{
			Point t = m_field.getTeleportSquare(i);
			if (m_field.getPlayerAtLocation(t) == -1 && !m_field.getBallLocation().equals(t))
			{
				m_field.addHighlightSquare((Point) t.clone());
				bFree = true;
			}
		}
		if (!bFree)
		{
			message("No teleport is free.");
			return;
		}
		// m_entering carries the reserve to reserveEnters, which mode 12 calls.
		m_entering = pid;
		m_field.setMode(12);
		message(who(pid) + ": pick the teleport he enters by.");
	}

	void reserveEnters(Point sq)
	{
		int pid = m_entering;
		if (pid == -1)
			return;
		m_entering = -1;
		// movePlayerLocation raises the dugout's on-field count, so the 11-player cap also covers
		// entries.
		movePlayerLocation(pid, sq);
		m_field.setPlayerStatus(pid, 0);
		// Marked moved, so the entering player cannot act this turn.
		m_field.setPlayerMoved(pid);
		getDugout(pid).setPlayerMoved(pid);
		m_field.unselectPlayerNoEvent();
		m_field.setMode(0);
		message(who(pid) + " enters the dungeon.");
	}

	void spongeSelected(int pid)
	{
		int team = teamOf(pid);
		// Only a knocked-out player of the active team qualifies; injuryRoll puts those in dugout
		// rows 8-10 with status 7.
		if (m_bGameOver || team != m_field.getActiveTeam() || getDugout(pid).getPlayerStatus(pid) != 7)
			return;
		if (m_bSpongeUsed[team])
		{
			message(getTeam(team).name + " have used their magic sponge.");
			return;
		}
		m_bSpongeUsed[team] = true;
		movePlayerToDugout(pid, 0, 7, 0);
		message("Magic sponge: " + who(pid) + " is back in the reserves.");
	}

	// ---------------------------------------------------------------- knock-downs and injuries

	/**
	 * Bounces the ball once from where it lies; a bounce into a wall or a chest leaves it there,
	 * unless a player stands on that square: then it bounces again.
	 */
	void bounceBall()
	{
		// Recurses while scatterBall reports the ball blocked and a player stands on the square
		// where it stayed; otherwise one bounce ends it.
		int direction = m_dice.rollScatterDie();
		message("The ball bounces (d8: " + direction + ").");
		m_catchBonus = 0;
		m_bUndoable = false;
		playSound(1);
		if (m_field.scatterBall(direction) != 0 && m_field.getPlayerAtLocation(m_field.getBallLocation()) != -1)
			bounceBall();
	}

	/**
	 * A holder who goes down or leaves drops the ball, which bounces.
	 */
	void dropBall(int pid)
	{
		// Does nothing unless pid holds the ball.
		if (m_field.getPlayerWithBall() != pid)
			return;
		m_field.removeBallFromPlayer(pid);
		bounceBall();
	}

	/**
	 * Puts pid down where he stands, bounces the ball he held and rolls armour (2d6 over AV) and
	 * injury. attacker is the opponent who caused it, or -1.
	 */
	void knockDown(int pid, int attacker, boolean bArmour)
	{
		if (m_field.getSelectedPlayer() == pid)
			m_field.unselectPlayerNoEvent();
		// The ball comes off the holder before he goes down and bounces after the message.
		boolean bHadBall = m_field.getPlayerWithBall() == pid;
		if (bHadBall)
			m_field.removeBallFromPlayer(pid);
		m_field.setPlayerStatus(pid, 1);
		message(who(pid) + " is knocked down.");
		playSound(10);
		if (bHadBall)
			bounceBall();
		// Reset before the armour roll, so a skipped or holding roll leaves 0 for finishBlock.
		m_lastKnockResult = 0;
		if (bArmour)
			armourRoll(pid, attacker);
	}

	/**
	 * Armour 2d6 over AV breaks (Mighty Blow adds 1 to the armour or the injury), then injury.
	 */
	void armourRoll(int pid, int attacker)
	{
		PlayerInfo p = getPlayer(pid);
		int armourMod = 0;
		int injuryMod = 0;
		int roll = d6() + d6();
		boolean bMightyBlow = attacker != -1 && m_bMightyBlow2k1 && hasSkill(attacker, "Mighty Blow");
		// Mighty Blow goes on the armour only when +1 turns a hold into a break, otherwise on the
		// injury: AV 8 rolling 8 breaks at 9, while rolling 10 gives +1 injury.
		if (bMightyBlow && roll + armourMod <= p.av && roll + armourMod + 1 > p.av)
		{
			armourMod++;
			message("Mighty Blow +1 armour.");
		}
		else if (bMightyBlow)
			injuryMod++;
		boolean bBroken = roll + armourMod > p.av;
		message("Armour of " + who(pid) + " (AV " + p.av + "): rolled " + roll + (armourMod != 0 ? " " + signed(armourMod) : "")
			+ (bBroken ? " - broken." : " - holds."));
		// The luck is credited to the victim's opponents, the side that wanted the armour broken.
		LuckCalculator luck = getLuck(3 - teamOf(pid));
		if (!bBroken)
		{
			luck.addArmour(p.av, armourMod, roll + armourMod, injuryMod, 0);
			m_lastKnockResult = 0;
			return;
		}
		int injury = injuryRoll(pid, attacker, injuryMod);
		luck.addArmour(p.av, armourMod, roll + armourMod, injuryMod, injury);
	}

	String signed(int value)
	{
		return (value >= 0 ? "+" : "") + value;
	}

	/**
	 * 2-7 stunned, 8-9 KO, 10-12 casualty. Returns the roll without modifier.
	 */
	int injuryRoll(int pid, int attacker, int injuryMod)
	{
		// 2d6 plus modifier: 7 stuns, 8-9 knocks out, 10 or more is a casualty; the raw roll is
		// returned, so a 9 raised to 10 by Mighty Blow returns 9.
		int roll = d6() + d6();
		int total = roll + injuryMod;
		playSound(11);
		if (total <= 7)
		{
			message("Injury: " + total + " - stunned.");
			m_field.setPlayerStatus(pid, 2);
			m_lastKnockResult = 1;
		}
		else if (total <= 9)
		{
			message("Injury: " + total + " - knocked out.");
			// Knocked-out players go to dugout rows 8-10 with status 7, where spongeSelected finds
			// them.
			movePlayerToDugout(pid, 8, 10, 7);
			m_lastKnockResult = 2;
		}
		else
		{
			message("Injury: " + total + " - casualty!");
			casualty(pid, attacker);
			m_lastKnockResult = 3;
		}
		return roll;
	}

	/**
	 * d6: 1-3 badly hurt, 4-5 seriously injured (d6 for the lasting injury), 6 dead.
	 */
	void casualty(int pid, int attacker)
	{
		PlayerInfo p = getPlayer(pid);
		TeamInfo team = getTeam(teamOf(pid));
		// A d6 roll of 1-3 gives status 8, 4-5 status 9, 6 status 10.
		int roll = d6();
		int status;
		if (roll <= 3)
		{
			status = 8;
			team.numBH++;
			message("Casualty roll " + roll + ": badly hurt.");
		}
		else if (roll <= 5)
		{
			status = 9;
			team.numSI++;
			int kind = d6();
			// Indexed by a d6 of 1-6; slot 0 is not used.
			String[] injuries = {"", "Niggling Injury", "Niggling Injury", "(-1 MA)", "(-1 AV)", "(-1 AG)", "(-1 ST)"};
			p.playerInjury = injuries[kind];
			p.bMissedGame = true;
			message("Casualty roll " + roll + ": seriously injured, " + kind + ": " + p.playerInjury + ".");
		}
		else
		{
			status = 10;
			team.numRIP++;
			p.bDOA = true;
			message("Casualty roll " + roll + ": dead!");
		}
		// Casualties go to dugout rows 11-14 under their casualty status.
		movePlayerToDugout(pid, 11, 14, status);
		// An opponent who caused it gains a casualty; a team-mate or no attacker gains nothing.
		if (attacker != -1 && teamOf(attacker) != teamOf(pid))
			getPlayer(attacker).numCasualties++;
		m_casualties.addElement(p);
		// status - 8 picks the code: 8 gives BH, 9 SI, 10 RIP.
		m_casualtyTypes.addElement(INJURY_CODES[status - 8]);
		// The victim's team is offered its apothecary at once, for any of its casualties this
		// turn.
		offerApothecary(teamOf(pid));
	}

	/**
	 * Once a game, the team's apothecary may bring one of this turn's casualties back to the
	 * reserves.
	 */
	void offerApothecary(int teamNum)
	{
		TeamInfo team = getTeam(teamNum);
		// No apothecary, or one already used, ends the offer.
		if (team.apothecary <= 0 || team.apothecaryUsed > 0)
			return;
		Vector players = new Vector();
		String types = "";
		// Lists this team's casualties of the turn with their codes joined by commas, such as
		// "BH,SI", for the dialog.
		for (int i = 0; i < m_casualties.size(); i++)
		{
			PlayerInfo p = (PlayerInfo) m_casualties.elementAt(i);
			if (teamOf(p.playerNum) == teamNum)
			{
				players.addElement(p);
				types += (types.equals("") ? "" : ",") + m_casualtyTypes.elementAt(i);
			}
		}
		PlayerInfo p = choosePlayer(team.name + " Apothecary", players, 0, types);
		if (p == null)
			return;
		team.apothecaryUsed++;
		// The same index is removed from both parallel lists.
		int index = m_casualties.indexOf(p);
		String code = (String) m_casualtyTypes.elementAt(index);
		if (code.equals("BH"))
			team.numBH--;
		else if (code.equals("SI"))
			team.numSI--;
		else
			team.numRIP--;
		m_casualties.removeElementAt(index);
		m_casualtyTypes.removeElementAt(index);
		// Clears the casualty's injury, missed game and death, lowers the team's casualty count
		// for its code and sends him back to the reserves with status 0.
		p.playerInjury = "";
		p.bMissedGame = false;
		p.bDOA = false;
		movePlayerToDugout(p.playerNum, 0, 7, 0);
		message("The apothecary patches up " + who(p.playerNum) + ".");
	}

	// ---------------------------------------------------------------- blocks

	/**
	 * Counts the block dice from ST and assists (and Dauntless) and rolls them.
	 */
	void startBlock(int attacker, int defender)
	{
		// The attacker and a standing opponent must both be given.
		if (attacker == -1 || defender == -1 || teamOf(defender) == teamOf(attacker) || !isStanding(defender))
			return;
		if (m_bBlocked && !m_bSecondBlock)
		{
			message(who(attacker) + " has already blocked.");
			return;
		}
		PlayerInfo a = getPlayer(attacker);
		PlayerInfo d = getPlayer(defender);
		// A blitz block costs one square, and a go-for-it once past MA; the Frenzy second block
		// skips this.
		if (m_action == ACT_BLITZ && !m_bSecondBlock)
		{
			if (m_moveUsed >= a.mv + 2)
			{
				message(who(attacker) + " has no movement left to blitz.");
				return;
			}
			m_turnInfo.bUsedBlitz = true;
			m_moveUsed++;
			showMoveLeft();
			if (m_moveUsed > a.mv && !goForIt(attacker))
				return;
		}
		m_bActed = true;
		m_bBlocked = true;
		m_bUndoable = false;
		m_attacker = attacker;
		m_defender = defender;
		m_field.setPlayerBlocked(defender);

		int stA = a.st;
		int stD = d.st;
		// Dauntless: d6 + own ST above the defender's ST makes them equal: ST 3 against 5 works on
		// a 3 (6 > 5).
		if (hasSkill(attacker, "Dauntless") && stD > stA)
		{
			int roll = d6();
			getLuck(teamOf(attacker)).addDauntless(stD, roll + stA);
			message("Dauntless: rolled " + roll + (roll + stA > stD ? " - equal strength." : " - no effect."));
			if (roll + stA > stD)
				stA = stD;
		}
		Point aSq = m_field.getPlayerSquare(attacker);
		Point dSq = m_field.getPlayerSquare(defender);
		// Assists are added after Dauntless: the attacker's team-mates marking the defender's
		// square, and the defender's marking the attacker's.
		stA += m_field.getNumAssistZonesAtLoc(dSq, teamOf(attacker), attacker);
		stD += m_field.getNumAssistZonesAtLoc(aSq, teamOf(defender), defender);
		m_bDefenderPicks = stD > stA;
		int high = Math.max(stA, stD);
		int low = Math.min(stA, stD);
		// 7 against 3 gives 3 dice (7 > 6), 4 against 3 gives 2 and 3 against 3 gives 1.
		m_blockDice = high > 2 * low ? 3 : (high > low ? 2 : 1);
		message(who(attacker) + " blocks " + who(defender) + ": strength " + stA + " against " + stD + ", " + m_blockDice
			+ (m_blockDice == 1 ? " die." : " dice."));
		rollBlock(false);
	}

	void rollBlock(boolean bRerolled)
	{
		m_dice.clearResults();
		m_dice.rollBlockDice(m_blockDice);
		String faces = "";
		boolean bBad = false;
		for (int i = 0; i < m_blockDice; i++)
		{
			int face = m_dice.getRolledDie(i);
			faces += (i > 0 ? ", " : "") + blockFace(face);
			// A face is bad when it knocks the attacker down, alone or together with the defender.
			bBad = bBad || face == BbowlDice.RESULT_ATTACKER_FALL || face == BbowlDice.RESULT_BOTH_FALL;
		}
		message("Block dice: " + faces + ".");
		LuckCalculator luck = getLuck(teamOf(m_attacker));
		boolean aBlock = hasSkill(m_attacker, "Block");
		boolean dBlock = hasSkill(m_defender, "Block");
		boolean aTackle = hasSkill(m_attacker, "Tackle");
		boolean dDodge = hasSkill(m_defender, "Dodge");
		if (bRerolled)
			luck.addRerolledBlock(m_blockDice, m_bDefenderPicks, aBlock, dBlock, aTackle, dDodge);
		else
			luck.addBlock(m_blockDice, m_bDefenderPicks, false, false, aBlock, dBlock, aTackle, dDodge);
		m_field.setBlockStarted(true);
		int team = teamOf(m_attacker);
		// A team re-roll is offered only on the first roll, only when a bad face shows and only if
		// the turn's re-roll is unused.
		if (!bRerolled && bBad && !m_turnInfo.bUsedTeamReroll && m_rerollsLeft[team] > 0
			&& askYes("Team Re-roll", getTeam(team).name + ": re-roll the block dice (" + m_rerollsLeft[team] + " left)?"))
		{
			m_turnInfo.bUsedTeamReroll = true;
			m_rerollsLeft[team]--;
			message("Team re-roll.");
			rollBlock(true);
			return;
		}
		// With a single die, it is shown as the selected one and no coach is asked to pick.
		if (m_blockDice == 1)
		{
			m_dice.EnabledSelection(true);
			m_dice.displaySelectedDie(BbowlDice.DIE_1);
			return;
		}
		message((m_bDefenderPicks ? getTeam(teamOf(m_defender)).name : getTeam(team).name) + ": pick a die.");
		m_dice.EnabledSelection(true);
	}

	static String blockFace(int face)
	{
		switch (face)
		{
			case BbowlDice.RESULT_DEFENDER_FALL:
				return "defender down";
			case BbowlDice.RESULT_DODGE_OR_FALL:
				return "defender stumbles";
			case BbowlDice.RESULT_BOTH_FALL:
				return "both down";
			case BbowlDice.RESULT_ATTACKER_FALL:
				return "attacker down";
			default:
				return "pushed";
		}
	}

	void dieSelected(int face)
	{
		// Ignored when no block is waiting for a die or the face is invalid.
		if (!m_field.getBlockStarted() || face < 1)
			return;
		m_dice.EnabledSelection(false);
		m_field.setBlockStarted(false);
		resolveBlock(face);
	}

	void resolveBlock(int face)
	{
		int a = m_attacker;
		int d = m_defender;
		message("Result: " + blockFace(face) + ".");
		playSound(8);
		// Attacker down: the defender counts as the cause for armour and injury, and the turn
		// ends.
		if (face == BbowlDice.RESULT_ATTACKER_FALL)
		{
			knockDown(a, d, true);
			turnover(who(a) + " went down");
			return;
		}
		if (face == BbowlDice.RESULT_BOTH_FALL)
		{
			// Both down: Block keeps each side on his feet; the turn ends only if the attacker
			// falls.
			if (!hasSkill(d, "Block"))
				knockDown(d, a, true);
			if (!hasSkill(a, "Block"))
			{
				knockDown(a, d, true);
				turnover(who(a) + " went down");
				return;
			}
			endBlock();
			return;
		}
		// The defender falls on "defender down", and on "stumbles" unless he has Dodge and the
		// attacker lacks Tackle.
		m_bPushDown = face == BbowlDice.RESULT_DEFENDER_FALL
			|| (face == BbowlDice.RESULT_DODGE_OR_FALL && !(hasSkill(d, "Dodge") && !hasSkill(a, "Tackle")));
		m_pushMoves.clear();
		// Copied before the push, as the defender is about to leave that square.
		m_followSquare = (Point) m_field.getPlayerSquare(d).clone();
		m_field.unselectPlayerNoEvent();
		startPush(m_field.getPlayerSquare(a), m_followSquare);
	}

	/**
	 * Direction code of AltaToField.setPushFromDirection for a push from one square to the next.
	 */
	static int pushDirection(Point from, Point to)
	{
		int dx = Integer.signum(to.x - from.x);
		int dy = Integer.signum(to.y - from.y);
		// Signs of the step index the table: a push straight right (dx 1, dy 0) gives codes[2][1]
		// = 8.
		int[][] codes = {{5, 4, 3}, {6, 0, 2}, {7, 8, 1}};
		return codes[dx + 1][dy + 1];
	}

	void startPush(Point from, Point pushed)
	{
		m_field.setPushSquare((Point) pushed.clone());
		m_field.setPushFromDirection(pushDirection(from, pushed));
		// Mode 11 makes the next square click go to pushSquareChosen.
		m_field.setMode(11);
		message("Pick the square the player is pushed to.");
	}

	/**
	 * Mode 11: the square the pushed player goes to; his own square when walls are all round, and
	 * an occupied one starts a chain push.
	 */
	void pushSquareChosen(Point sq)
	{
		Point pushSq = (Point) m_field.getPushSquare().clone();
		int pushed = m_field.getPlayerAtLocation(pushSq);
		// Clicking a square other than the pushed player's own records a move; an occupied target
		// starts a chain push of that player.
		if (!sq.equals(pushSq))
		{
			m_pushMoves.addElement(new Object[] {Integer.valueOf(pushed), sq});
			if (m_field.getPlayerAtLocation(sq) != -1)
			{
				startPush(pushSq, sq);
				return;
			}
		}
		else
			message("Pushed against the wall.");
		m_field.setMode(0);
		// Applied backwards, so each target square is empty when the player pushed into it
		// arrives.
		for (int i = m_pushMoves.size() - 1; i >= 0; i--)
		{
			Object[] move = (Object[]) m_pushMoves.elementAt(i);
			m_field.movePlayerLocation(((Integer) move[0]).intValue(), (Point) move[1]);
		}
		// No moves (a push against the wall) leaves no square to follow up into.
		if (m_pushMoves.isEmpty())
		{
			finishBlock();
			return;
		}
		// Frenzy follows up at once.
		if (m_bFrenzy2k1 && hasSkill(m_attacker, "Frenzy"))
		{
			followUp(m_followSquare);
			return;
		}
		m_field.unselectPlayerNoEvent();
		// Both squares are lit: clicking the attacker's own square declines the follow-up.
		m_field.addHighlightSquare(m_followSquare);
		m_field.addHighlightSquare((Point) m_field.getPlayerSquare(m_attacker).clone());
		m_field.setPushSquare(m_field.getPlayerSquare(m_attacker));
		m_field.setMode(14);
		message(getTeam(teamOf(m_attacker)).name + ": follow up? Click the square to stand on.");
	}

	void followUp(Point sq)
	{
		m_field.unselectPlayerNoEvent();
		// The attacker moves only to the defender's old square, and only while it is empty.
		if (sq.equals(m_followSquare) && m_field.getPlayerAtLocation(sq) == -1)
		{
			m_field.movePlayerLocation(m_attacker, (Point) sq.clone());
			message(who(m_attacker) + " follows up.");
		}
		finishBlock();
	}

	/**
	 * After the push: the defender falls if the die said so, a ball pushed onto bounces, and
	 * Frenzy blocks again.
	 */
	void finishBlock()
	{
		m_field.setMode(0);
		int a = m_attacker;
		int d = m_defender;
		Point dSq = m_field.getPlayerSquare(d);
		// The defender falls only after the push, on his new square.
		if (m_bPushDown)
		{
			knockDown(d, a, true);
			// Piling On applies when the armour held (0) or the victim was stunned (1); a KO or a
			// casualty takes him off the field.
			if ((m_lastKnockResult == 0 || m_lastKnockResult == 1) && hasSkill(a, "Piling On"))
			{
				m_pilingVictim = d;
				m_bPilingArmour = m_lastKnockResult == 0;
				message("Piling On: select the skill on the card to re-roll the " + (m_bPilingArmour ? "armour." : "injury."));
			}
		}
		// A loose ball on a pushed-to square bounces.
		for (int i = 0; i < m_pushMoves.size(); i++)
		{
			Point target = (Point) ((Object[]) m_pushMoves.elementAt(i))[1];
			if (ballLiesAt(target))
				bounceBall();
		}
		// Frenzy blocks again only once, with both players standing and still next to each other.
		if (!m_bGameOver && m_bFrenzy2k1 && hasSkill(a, "Frenzy") && !m_bSecondBlock && isStanding(d) && isStanding(a)
			&& m_field.getSquareDist(m_field.getPlayerSquare(a), dSq) == 1)
		{
			m_bSecondBlock = true;
			message("Frenzy: " + who(a) + " blocks again.");
			startBlock(a, d);
			return;
		}
		endBlock();
	}

	void endBlock()
	{
		m_bSecondBlock = false;
		m_field.setMode(0);
		if (m_bGameOver || m_actor == -1)
			return;
		PlayerInfo p = getPlayer(m_actor);
		// A standing blitzer with movement left goes back to moving.
		if (m_action == ACT_BLITZ && isStanding(m_actor) && m_moveUsed < p.mv + 2)
		{
			m_field.unselectPlayerNoEvent();
			m_field.setSelectedPlayerNoEvent(m_actor);
			m_field.setMode(3);
		}
		else if (m_pilingVictim == -1)
			finishAction();
	}

	void pilingOn()
	{
		int a = m_actor;
		int d = m_pilingVictim;
		// Needs a pending victim and a standing attacker.
		if (d == -1 || !isStanding(a))
			return;
		m_pilingVictim = -1;
		useSkill(a, "Piling On");
		m_field.unselectPlayerNoEvent();
		// The attacker goes down with no armour roll of his own.
		m_field.setPlayerStatus(a, 1);
		message(who(a) + " piles on.");
		if (m_bPilingArmour)
			armourRoll(d, a);
		else
		{
			m_field.setPlayerStatus(d, 1);
			injuryRoll(d, a, 0);
		}
		finishAction();
	}

	// ---------------------------------------------------------------- fouls

	/**
	 * Armour +1 per team-mate of the fouler next to the victim whom no other standing opponent
	 * marks, -1 per assist of the fouled; doubles (and with IGMEOY a 6 on either armour die) send
	 * the fouler off.
	 */
	void foul(int fouler, int victim)
	{
		// Only a down or stunned opponent, and only one foul a turn.
		int status = m_field.getPlayerStatus(victim);
		if (teamOf(victim) == teamOf(fouler) || (status != 1 && status != 2) || m_turnInfo.bUsedFoul)
			return;
		m_turnInfo.bUsedFoul = true;
		m_bActed = true;
		PlayerInfo p = getPlayer(victim);
		// Two helpers against one defending assist gives +1.
		int mod = m_field.getNumAssistZonesAtLoc(m_field.getPlayerSquare(victim), teamOf(fouler), fouler, true)
			- m_field.getNumAssistZonesAtLoc(m_field.getPlayerSquare(fouler), teamOf(victim), victim);
		int die1 = d6();
		int die2 = d6();
		boolean bDirty = m_bDirtyPlayer2k1 && hasSkill(fouler, "Dirty Player");
		int injuryMod = 0;
		// Dirty Player follows the Mighty Blow rule: armour +1 when that breaks it, otherwise
		// injury +1.
		if (bDirty && die1 + die2 + mod <= p.av && die1 + die2 + mod + 1 > p.av)
			mod++;
		else if (bDirty)
			injuryMod = 1;
		boolean bBroken = die1 + die2 + mod > p.av;
		message(who(fouler) + " fouls " + who(victim) + ": armour " + die1 + "+" + die2 + " " + signed(mod)
			+ (bBroken ? " - broken." : " - holds."));
		int injury = 0;
		if (bBroken)
			injury = injuryRoll(victim, fouler, injuryMod);
		getLuck(teamOf(fouler)).addArmour(p.av, mod, die1 + die2 + mod, injuryMod, injury);
		// Any doubles, such as 3 and 3, send the fouler off even when the armour held.
		boolean bSentOff = die1 == die2 || (m_bUseIGMEOY && (die1 == 6 || die2 == 6));
		// Only a fouler still standing is sent off, to dugout rows 11-14 with status 0.
		if (bSentOff && isStanding(fouler))
		{
			message("The referee sends " + who(fouler) + " off!");
			dropBall(fouler);
			movePlayerToDugout(fouler, 11, 14, 0);
		}
		finishAction();
	}

	// ---------------------------------------------------------------- passing

	/**
	 * The pass roll: 0 fumble, 1 inaccurate, 2 accurate. Quick +1, short 0, long -1, bomb -2, -1 per
	 * tackle zone on the thrower.
	 */
	int passRoll(int pid, Point from, Point target)
	{
		PlayerInfo p = getPlayer(pid);
		int range = m_field.getPassRange(from, target);
		// Range 0 gives +1, 1 gives 0, 2 gives -1 and a negative range -2; a range-2 pass under
		// one tackle zone has -2.
		int mod = (range < 0 ? -2 : 1 - range) - opponentZones(pid, from);
		int need = 7 - p.ag;
		int result = passOnce(pid, need, mod);
		// A fumble, or a miss outside a Hail Mary, may be re-rolled by Pro or the team re-roll; no
		// skill is named.
		if ((result == 0 || (result == 1 && !m_bHailMary)) && offerReroll(pid, null))
			result = passOnce(pid, need, mod);
		return result;
	}

	private int passOnce(int pid, int need, int mod)
	{
		int roll = d6();
		getLuck(teamOf(pid)).addPass(need, mod, roll);
		int result;
		// With need 4 and mod -1, a 5 is accurate, a 4 inaccurate and a 2 fumbles; in a Hail Mary
		// anything but a fumble is inaccurate.
		if (roll == 1 || (roll != 6 && roll + mod <= 1))
			result = 0;
		else if (!m_bHailMary && (roll == 6 || roll + mod >= need))
			result = 2;
		else
			result = 1;
		String[] words = {"fumbled", "inaccurate", "accurate"};
		message("Pass by " + who(pid) + " (" + need + "+, " + signed(mod) + "): rolled " + roll + " - " + words[result] + ".");
		return result;
	}

	/**
	 * Where a miss lands: three scatters from the target; a scatter into a wall, a chest or a
	 * player (when one is thrown) stops there.
	 */
	Point scatterThree(Point target, boolean bPlayer)
	{
		Point p = (Point) target.clone();
		// Each scatter starts from where the last one stopped; a blocked one leaves the ball in
		// place but still counts as one of the three.
		for (int i = 0; i < 3; i++)
		{
			int direction = m_dice.rollScatterDie();
			Point next = new Point(p.x + SCATTER_X[direction], p.y + SCATTER_Y[direction]);
			message("Scatter (d8: " + direction + ").");
			if (m_field.isSquareValidForBall(next) && (!bPlayer || m_field.getPlayerAtLocation(next) == -1))
				p = next;
		}
		return p;
	}

	void pass(Point target)
	{
		int pid = m_actor;
		if (pid == -1 || m_turnInfo.bUsedPass)
			return;
		if (m_field.getPlayerWithBall() != pid)
		{
			message(who(pid) + " does not have the ball.");
			return;
		}
		if (!m_field.isSquareValidForBall(target))
		{
			message("The ball cannot be thrown there.");
			return;
		}
		m_turnInfo.bUsedPass = true;
		m_bActed = true;
		m_bUndoable = false;
		Point from = (Point) m_field.getPlayerSquare(pid).clone();
		m_passTarget = (Point) target.clone();
		// The interception is offered before the pass roll and never for a Hail Mary; mode 13
		// waits for the interceptor.
		if (!m_bHailMary && m_field.isInterceptionPossible()
			&& askYes("Interception", getTeam(3 - teamOf(pid)).name + ": try to intercept the pass?"))
		{
			m_field.setPassOrigination(from);
			m_field.setPassDestination((Point) target.clone());
			m_field.unselectPlayerNoEvent();
			m_field.setMode(13);
			message(getTeam(3 - teamOf(pid)).name + ": pick the interceptor.");
			return;
		}
		throwBall(pid, from, target);
	}

	/**
	 * Mode 13: AG -2, -1 per tackle zone; a success is an interception and a turnover.
	 */
	void interception(int pid)
	{
		int thrower = m_actor;
		if (pid == -1 || thrower == -1 || teamOf(pid) == teamOf(thrower))
			return;
		m_field.setMode(0);
		PlayerInfo p = getPlayer(pid);
		Point sq = m_field.getPlayerSquare(pid);
		// AG 4 with one opposing zone needs 3+ with -3.
		if (testRoll(pid, TEST_CATCH, "Interception", 7 - p.ag, -2 - opponentZones(pid, sq), null))
		{
			m_field.setPlayerWithBall(pid);
			p.numInterceptions++;
			getTeam(teamOf(pid)).numInterceptions++;
			playSound(3);
			// An interceptor standing in the opponents' end zone scores; otherwise the turn
			// passes.
			if (!checkTouchdown(pid))
				turnover(who(pid) + " intercepted the pass");
			return;
		}
		// A failed interception lets the pass go ahead to the stored target.
		throwBall(thrower, m_field.getPlayerSquare(thrower), m_passTarget);
	}

	void throwBall(int pid, Point from, Point target)
	{
		playSound(4);
		int result = passRoll(pid, from, target);
		m_field.setMode(0);
		m_field.unselectPlayerNoEvent();
		if (result == 0)
		{
			dropBall(pid);
			turnover("fumbled pass");
			return;
		}
		// An accurate pass gives the catcher +1.
		m_catchBonus = result == 2 ? 1 : 0;
		Point land = result == 2 ? target : scatterThree(target, false);
		m_field.moveBall((Point) land.clone());
		ballSettled(pid, true);
	}

	void handOff(Point sq)
	{
		int pid = m_actor;
		int target = m_field.getPlayerAtLocation(sq);
		if (pid == -1 || target == -1 || teamOf(target) != teamOf(pid) || m_turnInfo.bUsedHandoff)
			return;
		if (m_field.getPlayerWithBall() != pid)
		{
			message(who(pid) + " does not have the ball.");
			return;
		}
		m_turnInfo.bUsedHandoff = true;
		m_bActed = true;
		message(who(pid) + " hands the ball to " + who(target) + ".");
		m_field.setMode(0);
		m_field.unselectPlayerNoEvent();
		// A hand-off always gives the catcher +1.
		m_catchBonus = 1;
		m_field.moveBall((Point) sq.clone());
		ballSettled(pid, false);
	}

	/**
	 * After a pass or hand-off: a team-mate holding the ball ends the action, anything else is a
	 * turnover.
	 */
	void ballSettled(int pid, boolean bPass)
	{
		if (m_bGameOver)
			return;
		int holder = m_field.getPlayerWithBall();
		// A loose ball, the thrower himself or an opponent holding it is a turnover.
		if (holder == -1 || holder == pid || teamOf(holder) != teamOf(pid))
		{
			turnover("the ball was not caught");
			return;
		}
		if (bPass)
		{
			getPlayer(pid).numCompletions++;
			getTeam(teamOf(pid)).numCompletions++;
		}
		finishAction();
	}

	/**
	 * BALL_MOVED_TO_SQUARE: a standing player there tries to catch (AG, +1 accurate pass or
	 * hand-off, -1 per tackle zone); a miss bounces once.
	 */
	void ballArrived(Point sq)
	{
		// The bonus is consumed here, so a later catch of the same ball gets none.
		int bonus = m_catchBonus;
		m_catchBonus = 0;
		int pid = m_field.getPlayerAtLocation(sq);
		if (pid == -1)
		{
			message("The ball lands on the floor.");
			return;
		}
		// Only a standing player with a tackle zone tries to catch; for anyone else the ball
		// bounces.
		if (isStanding(pid) && !m_field.isPlayerWithoutTackleZone(pid))
		{
			confirmRoll("Catch");
			if (testRoll(pid, TEST_CATCH, "Catch", 7 - getPlayer(pid).ag, bonus - opponentZones(pid, sq), null))
			{
				m_field.setPlayerWithBall(pid);
				playSound(3);
				checkTouchdown(pid);
				return;
			}
		}
		bounceBall();
	}

	// ---------------------------------------------------------------- selectable skills

	void skillSelected(String skill)
	{
		// Only the acting player's card, outside a block, may trigger a skill; names are compared
		// in lower case.
		if (skill == null || skill.equals("") || m_actor == -1 || m_bGameOver)
			return;
		PlayerInfo viewed = m_playerView.getPlayer();
		if (viewed == null || viewed.playerNum != m_actor || blockInProgress())
			return;
		int pid = m_actor;
		PlayerInfo p = getPlayer(pid);
		if (skill.equals("leap"))
		{
			// A leap needs 2 squares within MA: MA 6 after 5 squares is refused.
			if (!m_bLeap2k1)
				message("Leap is off in the options.");
			else if (skillUsed(pid, "Leap") || p.bTakeRoot || m_moveUsed + 2 > p.mv)
				message(who(pid) + " cannot leap now.");
			else
				m_field.setMode(8);
		}
		else if (skill.equals("hypnotic gaze"))
			m_field.setMode(16);
		else if (skill.equals("hail mary pass") || skill.equals("hail mary"))
		{
			if (m_turnInfo.bUsedPass)
				return;
			// Hail Mary turns the action into a pass in mode 6.
			m_bHailMary = true;
			m_field.setHailMaryPass(true);
			m_action = ACT_PASS;
			m_field.setMode(6);
		}
		else if (skill.equals("pro"))
		{
			if (!skillUsed(pid, "Pro"))
			{
				// Arming Pro spends nothing; offerReroll uses it on the actor's next failed roll.
				m_bProArmed = true;
				message("Pro: the next failed roll of " + who(pid) + " may be re-rolled on a 4+.");
			}
		}
		else if (skill.equals("throw team-mate") || skill.equals("throw team mate"))
			pickTeamMate(pid);
		else if (skill.equals("piling on"))
			pilingOn();
	}

	void leap(Point sq)
	{
		int pid = m_actor;
		// The leap target must be empty; Leap is marked used before the move.
		if (pid == -1 || m_field.getPlayerAtLocation(sq) != -1)
			return;
		PlayerInfo p = getPlayer(pid);
		useSkill(pid, "Leap");
		Point from = m_field.getPlayerSquare(pid);
		if (m_field.movePlayer(pid, sq) != 0)
			return;
		m_path.addElement(from);
		m_field.addMoveSquare(sq);
		// A leap costs 2 squares.
		m_moveUsed += 2;
		m_bActed = true;
		showMoveLeft();
		// The leap roll has no modifier.
		if (!testRoll(pid, TEST_AGILITY, "Leap", 7 - p.ag, 0, null))
		{
			knockDown(pid, -1, true);
			turnover(who(pid) + " fell leaping");
			return;
		}
		m_field.setMode(3);
		if (ballLiesAt(sq) && !pickUp(pid))
			return;
		afterStep(pid, sq);
	}

	/**
	 * Mode 16: AG roll, -1 per tackle zone other than the target's; the target loses its tackle
	 * zone until its team's next turn.
	 */
	void hypnoticGaze(int target)
	{
		int pid = m_actor;
		if (pid == -1 || target == -1 || teamOf(target) == teamOf(pid))
			return;
		m_bActed = true;
		// The target's own zone is not counted, and the modifier never goes above 0.
		int zones = opponentZones(pid, m_field.getPlayerSquare(pid)) - 1;
		if (testRoll(pid, TEST_AGILITY, "Hypnotic Gaze", 7 - getPlayer(pid).ag, -Math.max(0, zones), null))
		{
			m_field.setPlayerTackleZone(target, false);
			message(who(target) + " is hypnotised.");
		}
		finishAction();
	}

	/**
	 * Throw Team-Mate: the coach picks an adjacent standing team-mate, then (mode 17) the square he
	 * is thrown to.
	 */
	void pickTeamMate(int pid)
	{
		if (m_turnInfo.bUsedPass)
		{
			message("The pass of this turn has been used.");
			return;
		}
		Vector mates = new Vector();
		Point sq = m_field.getPlayerSquare(pid);
		for (Enumeration e = getTeam(teamOf(pid)).players.elements(); e.hasMoreElements();)
		{
			PlayerInfo p = (PlayerInfo) e.nextElement();
			// Only standing team-mates next to the thrower.
			if (p.playerNum != pid && isStanding(p.playerNum) && m_field.getSquareDist(sq, m_field.getPlayerSquare(p.playerNum)) == 1)
				mates.addElement(p);
		}
		if (mates.isEmpty())
		{
			message("No team-mate stands next to " + who(pid) + ".");
			return;
		}
		PlayerInfo mate = choosePlayer("Throw", mates, pid, null);
		if (mate == null)
			return;
		m_thrown = mate.playerNum;
		m_field.setPassOrigination((Point) sq.clone());
		// The thrown player is selected so the field shows who flies.
		m_field.setSelectedPlayerNoEvent(m_thrown);
		m_field.setMode(17);
		message("Pick the square " + who(m_thrown) + " is thrown to.");
	}

	void throwTeamMate(Point target)
	{
		int pid = m_actor;
		int mate = m_thrown;
		// The landing target must be valid for the ball and empty.
		if (pid == -1 || mate == -1 || !m_field.isSquareValidForBall(target) || m_field.getPlayerAtLocation(target) != -1)
			return;
		m_turnInfo.bUsedPass = true;
		m_bActed = true;
		m_field.unselectPlayerNoEvent();
		int result = passRoll(pid, m_field.getPlayerSquare(pid), target);
		if (result == 0)
		{
			// On a fumble the team-mate falls where he stands.
			knockDown(mate, -1, true);
			turnover("fumbled throw");
			return;
		}
		Point land = result == 2 ? target : scatterThree(target, true);
		// The flight is moved with the field in mode 15, then mode 0 again.
		m_field.setMode(15);
		m_field.movePlayer(mate, (Point) land.clone());
		m_field.setMode(0);
		PlayerInfo p = getPlayer(mate);
		// Landing is an AG roll with -1 per opposing zone on the landing square.
		if (!testRoll(mate, TEST_AGILITY, "Landing", 7 - p.ag, -opponentZones(mate, land), null))
		{
			knockDown(mate, -1, true);
			turnover(who(mate) + " crashed on landing");
			return;
		}
		if (ballLiesAt(land) && !pickUp(mate))
			return;
		afterStep(mate, land);
		// The action ends here only if the game goes on and no turnover has cleared the actor.
		if (!m_bGameOver && m_actor == pid)
			finishAction();
	}

	// ---------------------------------------------------------------- keys

	public void keyPressed(KeyEvent e)
	{
		// Keys typed into the chat box are left to it.
		if (m_textPane.checkFocus())
			return;
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_ENTER)
		{
			endPressed();
			return;
		}
		// Beyond Enter, keys work only in play; Escape in mode 13 declines the interception and
		// lets the throw go ahead, elsewhere it ends the action unless a block is under way.
		if (m_field.getPhase() != 2 || m_bGameOver)
			return;
		// Keys 1-9, on the number pad or the main row, pass 1 to 9 to the field as a movement
		// click.
		if (code >= KeyEvent.VK_NUMPAD1 && code <= KeyEvent.VK_NUMPAD9)
			m_field.simulateMovementSquareClick(code - KeyEvent.VK_NUMPAD0);
		else if (code >= KeyEvent.VK_1 && code <= KeyEvent.VK_9)
			m_field.simulateMovementSquareClick(code - KeyEvent.VK_0);
		else if (code == KeyEvent.VK_M)
			chooseAction(ACT_MOVE);
		else if (code == KeyEvent.VK_B)
			chooseAction(ACT_BLOCK);
		else if (code == KeyEvent.VK_Z)
			chooseAction(ACT_BLITZ);
		else if (code == KeyEvent.VK_P)
			chooseAction(ACT_PASS);
		else if (code == KeyEvent.VK_H)
			chooseAction(ACT_HANDOFF);
		else if (code == KeyEvent.VK_F)
			chooseAction(ACT_FOUL);
		else if (code == KeyEvent.VK_N)
			m_field.showPlayerNums(!m_field.getShowPlayerNums());
		else if (code == KeyEvent.VK_BACK_SPACE)
			undoStep();
		else if (code == KeyEvent.VK_ESCAPE && m_field.getMode() == 13 && m_actor != -1)
			throwBall(m_actor, m_field.getPlayerSquare(m_actor), m_passTarget);
		else if (code == KeyEvent.VK_ESCAPE && !blockInProgress())
			finishAction();
	}

	public void keyReleased(KeyEvent e)
	{
	}

	// ---------------------------------------------------------------- the end of the game

	/**
	 * Results, MVPs, winnings and fan factor go into the rosters, which are written back; both
	 * teams' luck is shown.
	 */
	void gameOver()
	{
		// Runs once: a touchdown and the turn limit may both call it.
		if (m_bGameOver)
			return;
		clearAction();
		m_bGameOver = true;
		TeamInfo winner = null;
		TeamInfo loser = null;
		// Equal scores leave no winner and no loser.
		if (m_team1.score != m_team2.score)
		{
			winner = m_team1.score > m_team2.score ? m_team1 : m_team2;
			loser = winner == m_team1 ? m_team2 : m_team1;
		}
		message("GAME OVER: " + m_team1.name + " " + m_team1.score + " - " + m_team2.score + " " + m_team2.name
			+ (winner == null ? " (a draw)." : ", " + winner.name + " win."));

		awardMVP(m_team1);
		awardMVP(m_team2);
		// The handicap MVP goes to the lower-rated team.
		if (!m_bHandicap2k1 && m_team1.teamrating != m_team2.teamrating)
			awardMVP(m_team1.teamrating < m_team2.teamrating ? m_team1 : m_team2);

		for (int team = 1; team <= 2; team++)
		{
			TeamInfo t = getTeam(team);
			if (m_bWinnings2k1)
			{
				int roll = m_dice.rollDie(6);
				// A winner rolling 4 in a normal game gets (4 + 1) * 1 = 5; the message appends
				// "0,000 gold" to that number.
				t.winnings = (roll + (t == winner ? 1 : 0)) * (1 + m_iGameType);
				message(t.name + " winnings: rolled " + roll + ", " + t.winnings + "0,000 gold.");
			}
			// The winner gains 1, a loser with fan factor above 0 loses 1, and a draw changes
			// nothing.
			t.fanFactorChange = t == winner ? 1 : (t == loser && t.fanfactor > 0 ? -1 : 0);
			message(t.name + " fan factor " + signed(t.fanFactorChange) + ".");
			LuckCalculator luck = getLuck(team);
			message(t.name + " luck: " + Math.round(luck.getLuckFactor() * 100) + "% over " + luck.getRolls() + " rolls.");
		}
		// Each roster is written back even when its team file could not be read.
		exportTeam(m_team1, m_team1File);
		exportTeam(m_team2, m_team2File);
		message("Type /NdS in the chat to roll dice, e.g. /2d6.");
	}

	void awardMVP(TeamInfo team)
	{
		Vector candidates = new Vector();
		for (Enumeration e = team.players.elements(); e.hasMoreElements();)
		{
			PlayerInfo p = (PlayerInfo) e.nextElement();
			// Status 10 (dead, set by casualty) rules a player out; movePlayerToDugout keeps
			// playerStatus current.
			if (p.playerStatus != 10)
				candidates.addElement(p);
		}
		if (candidates.isEmpty())
			return;
		// A die with as many sides as candidates picks one; the result minus one is the index.
		PlayerInfo p = (PlayerInfo) candidates.elementAt(m_dice.rollDie(candidates.size()) - 1);
		p.numMVP++;
		message("MVP of " + team.name + ": #" + (p.playerNum % 100) + " " + p.name + ".");
	}

	/**
	 * The roster after the game goes beside the team file, as NAME_played.html (a roster read from
	 * such a file is written back to it).
	 */
	static String playedFile(String teamFile)
	{
		// "./teams/reikland.html" becomes "./teams/reikland_played.html", while a file already
		// ending in "_played" is kept.
		String base = teamFile.substring(0, teamFile.lastIndexOf('.'));
		return base.endsWith("_played") ? teamFile : base + "_played.html";
	}

	void exportTeam(TeamInfo team, String teamFile)
	{
		// The roster is built in memory first, so the original file is fully read before a played
		// file is overwritten with its new version.
		String out = playedFile(teamFile);
		try
		{
			BufferedReader template = new BufferedReader(new FileReader(TEMPLATE_FILE));
			BufferedReader original = new BufferedReader(new FileReader(teamFile));
			StringWriter text = new StringWriter();
			BufferedWriter writer = new BufferedWriter(text);
			// HTMLExport fills the template from the team and the original roster.
			new HTMLExport().exportRoster(template, writer, team, original);
			writer.close();
			template.close();
			original.close();
			BufferedWriter file = new BufferedWriter(new FileWriter(out));
			file.write(text.toString());
			file.close();
			message("Roster written to " + out + ".");
		}
		catch (IOException e)
		{
			message("The roster " + out + " could not be written: " + e.getMessage());
		}
	}
}
