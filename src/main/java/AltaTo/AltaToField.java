/*
 * Builds and shows a dungeon game board as a Swing panel: setDungeonSetup sizes the panel, and
 * initField lays pieces 1 to 6 into an offscreen image and into the squares grid, in random order
 * and each randomly turned, mirrored and flipped, plus a setup piece at each end. The squares grid
 * maps each cell to a player id or a terrain code. Player rows for two teams of 20, the loose ball
 * and the current selection live in fields that the mouse handlers and public setters change.
 * paint draws these over the image as discs or icons, with range, push and pass highlights.
 * Results reach listeners as property change events such as SELECTED_PLAYER,
 * SELECTED_ACTION_SQUARE and BALL_MOVED_TO_SQUARE, some fired later through
 * SwingUtilities.invokeLater. Any method that touches the grid or the team arrays needs
 * setDungeonSetup to have run first, and painting itself refills highlightSquares, which later
 * clicks are checked against.
 */
package AltaTo;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Registers itself as its own mouse and motion listener in initField; most drawing goes through
 * paint, but move and ball animations are drawn straight onto getGraphics.
 */
public class AltaToField extends JPanel implements AltaToResources,MouseMotionListener,MouseListener {
	
	BorderLayout borderLayout1 = new BorderLayout();
	
	/**
	 * Seven floor tile variants that placePiece picks among at random; once the board is built
	 * only index 0 is kept, for removeChest to cover an opened chest.
	 */
	private ImageIcon[] openSquareIcons;
	/**
	 * Wall tile images for piece codes 1 and 5 to 14: code 1 uses index 0, and each code n from 5
	 * up uses index n-4, so 14 uses index 10.
	 */
	private ImageIcon[] wallIcons;
	/**
	 * Tiles for piece codes 2, 3 and 4; like the other tile images they are released at the end of
	 * initField.
	 */
	private ImageIcon endzoneIcon;
	private ImageIcon teleportIcon;
	private ImageIcon chestIcon;
	/**
	 * It picks the panel size and name anchors in setDungeonSetup and the piece positions in
	 * initField.
	 */
	private int dungeonSetup = 1;		// current dungeon layout (1-8)
	
	/**
	 * Null until setDungeonSetup; every bounds test divides its width and height by 30 pixels per
	 * square, so no grid method can run before then. Layout 1's 1562 by 482 gives 52 by 16 used
	 * squares, since 52*30+2 = 1562.
	 */
	private Dimension fieldSize = null;
	
	/**
	 * Offscreen background holding every drawn tile, sized to fit the widest and tallest layouts;
	 * paint copies it to the panel before drawing players over it. fieldGraphics draws into it, so
	 * later tile changes such as explodeChest last across repaints.
	 */
	private BufferedImage fieldImage = new BufferedImage(1600,1250,BufferedImage.TYPE_INT_RGB);
	private Graphics2D fieldGraphics = fieldImage.createGraphics();
	
	/**
	 * Shared images read once from ./pics relative to the working directory, for the trail marker,
	 * the ball, the status badges and the chest explosion.
	 */
	private static final ImageIcon markerIcon = new ImageIcon("./pics/rl2.gif");
	
	private static final ImageIcon ballIcon = new ImageIcon("./pics/sball.gif");
	private static final ImageIcon throwBallIcon = new ImageIcon("./pics/tball.gif");
	private static final ImageIcon holdBallIcon = new ImageIcon("./pics/holdball2.gif");
	private static final ImageIcon selBallIcon = new ImageIcon("./pics/selball2.gif");
	private static final ImageIcon selectIcon = new ImageIcon("./pics/sel2.gif");
	private static final ImageIcon proneIcon = new ImageIcon("./pics/prone.gif");
	private static final ImageIcon stunnedIcon = new ImageIcon("./pics/stunned.gif");
	private static final ImageIcon smallBlockIcon = new ImageIcon("./pics/smBlock.gif");
	private static final ImageIcon explodeIcon = new ImageIcon("./pics/explode.gif");
	
	/**
	 * Team colours and fonts; setColor and getColor index them 0 to 2 for team 1 and 3 to 5 for
	 * team 2.
	 */
	private Color team1Color = Color.red;
	private Color team1BackColor = Color.lightGray;
	private Color team1TextColor = Color.black;
	private String team1FontName = AltaToResources.m_Font.getName();
	private int team1FontStyle = Font.BOLD;

	private Color team2Color = Color.blue;
	private Color team2BackColor = Color.lightGray;
	private Color team2TextColor = Color.black;
	private String team2FontName = AltaToResources.m_Font.getName();
	private int team2FontStyle = Font.BOLD;
	
	/**
	 * Two-pixel pen for the outline of the player disc and its status ring.
	 */
	private Stroke outlineStroke = new BasicStroke(2.0f);
		
	/**
	 * Per-team label font caches. The keys "font" and "style" hold the font name and style as
	 * text, and every other key is a label text mapped to a Holder with the fitted font. setFont
	 * clears both maps, and team 2 may read team 1's map (see drawPlayer).
	 */
	private HashMap team1Fonts = new HashMap();
	private HashMap team2Fonts = new HashMap();
		
	/**
	 * Maps an icon file name to its loaded ImageIcon; the selected-state "an" variants are never
	 * stored here.
	 */
	private HashMap iconCache = new HashMap();
	/**
	 * When true, players are drawn from their icon files after the action overlays; otherwise they
	 * are drawn as lettered discs before them.
	 */
	private boolean useIcons = false;
	
	// sound variables
	AudioFormat m_format = null;				// common sound format
	/**
	 * All clips are written to this one line, which is opened with the format of kick.wav.
	 */
	SourceDataLine m_sdl = null;				// audio output line
	/**
	 * Kept only so that a second beep (id 7) straight after another is skipped.
	 */
	int m_lastSound = -1;						// last sound played
	byte m_soundKick[] = null;						// .pcm data
	byte m_soundBounce[] = null;						// .pcm data
	byte m_soundPickup[] = null;						// .pcm data
	byte m_soundCatch[] = null;						// .pcm data
	byte m_soundPass[] = null;						// .pcm data
	byte m_soundStep[] = null;						// .pcm data
	byte m_soundWhistle[] = null;					// .pcm data
	byte m_soundBeep[] = null;						// .pcm data
	byte m_soundBlock[] = null;						// .pcm data
	byte m_soundSel[] = null;						// .pcm data
	byte m_soundFall[] = null;						// .pcm data
	byte m_soundInjury[] = null;					// .pcm data
	byte m_soundDodge[] = null;						// .pcm data
	
	// board variables
	private Point cursorPixel = new Point(-1,-1);	// pixel coords of mouse cursor
	/**
	 * Square under the pointer, or (-1,-1) when the pointer is off the panel; click handling reads
	 * this rather than the event's position.
	 */
	private Point cursorSquare = new Point(-1,-1);	// square coords of mouse cursor
	/**
	 * Square of the ball, on or off the grid; throwInBall tests the off-grid values to learn which
	 * side the ball left by.
	 */
	private Point ballSquare = new Point(-1,-1);	// square coords of ball
	/**
	 * Square from which setBallLocation clears the ball marker on the next placement.
	 */
	private Point previousBallSquare = new Point(-1,-1);
	/**
	 * Id of the player holding the ball, or -1 while the ball is loose.
	 */
	private int playerWithBall = -1;				// player with ball
	
	// players are stored in arrays of these dimensions
	// 
	// team 1 ids 0-19
	// team 2 ids 100-119
	// 
	// index 0:		role, or -1 if slot not used
	// index 1:		status:
	// 				0 = normal
	// 				1 = prone
	//				2 = stunned
	//				3 = holding ball
	//				4 = selected
	//				5 = holding ball and selected
	//				6 = prone and selected
	// index 2:		square x location
	// index 3:		square y location
	// index 4:		moved (-1 = not moved, 1 = moved)
	// index 5:		value of the square under the player
	// index 6:		assists even when marked (1 = yes)
	// index 7:		has no tackle zone (1 = yes)
	// index 8:		has been blocked (1 = yes)
	private int[][] team1Players;
	/**
	 * Row i of team2Players belongs to id i+100, so every lookup subtracts 100 for ids of 100 and
	 * above; clearTeams sets every cell of both arrays to -1.
	 */
	private int[][] team2Players;
	
	/**
	 * Scratch list that paintPlayersInOrder fills with the ids found in the grid, in row order.
	 */
	private int[] visiblePlayers;
	/**
	 * Optional label drawn on the disc in place of the role letter; null keeps the letter.
	 */
	private String[] team1Labels;
	private String[] team2Labels;
	/**
	 * Icon file names under ./pics/icons, used while useIcons is on; null draws the plain disc.
	 */
	private String[] team1IconNames;
	private String[] team2IconNames;
	
	/**
	 * Cells that no piece writes keep 98 from clearMap, so wall tiles need no value of their own.
	 */
	private int[][] squares;	// square array (with players);
								// array index is squares[x][y]
								// values:
								//
								//	-1		empty
								//	0-19	team 1 players
								//	100-119	team 2 players
								//	95		endzone
								//	96		chest
								//	97		teleport
								//	98		wall
								//	99		ball
			
	private int mode = 0;
	/**
	 * phase decides how the mouse is read: 0 and 5 pick up and drag players, 1 places the ball on
	 * the released square, and 2 treats a left release as an action click in handleSquareClick.
	 * Phase 0 also limits picks to the setup team.
	 */
	private int phase = 0;
	/**
	 * Id of the selected player, or -1; while it is set, that player's status holds the selected
	 * form (see normalizeStatus).
	 */
	private int selectedPlayer = -1;
	/**
	 * Square the selected player stood on when picked; a rejected setup drag puts the player back
	 * here.
	 */
	private Point selectedPlayerSquare = new Point(-1,-1);
	private int activeTeam = 1;		// team with the current turn
	/**
	 * Squares added through addTackleZone; the Point objects are the callers' own, not copies.
	 */
	private Vector tackleZoneSquares = new Vector();
	/**
	 * Squares highlighted by the most recent paint, rebuilt while painting. handleSquareClick and
	 * simulateMovementSquareClick accept only squares listed here, so a click only works on a
	 * square the last paint showed.
	 */
	private Vector highlightSquares = new Vector();
	/**
	 * Player and start square of the last movePlayer call, kept so undoMovePlayer can take back
	 * one move.
	 */
	private int movedPlayer = -1;
	private Point movedFromSquare = new Point(-1,-1);
	/**
	 * Team, 1 or 2, whose players may be picked and dragged during setup.
	 */
	private int setupTeam = -1;
	private int ballMoveCondition = 0;		// ball move condition when moving for scatter and throw ins
	private boolean blockStarted = false;
	/**
	 * Side, 1 to 8, from which the push comes; paintPushSquares turns it into three candidate
	 * squares.
	 */
	private int pushFromDirection = 0;
	private Point pushSquare = new Point(-1,-1);
	/**
	 * Set by paintPushSquares when every non-wall push square holds a player.
	 */
	private boolean chainPush = false;
	/**
	 * Square held for fireSelectEvent until it runs on the event thread; both are -1 again once it
	 * has fired.
	 */
	private int pendingX = -1;
	private int pendingY = -1;
	/**
	 * Player and negated tackle zone count handed to fireDodgeEvent; both go back to -1 after it
	 * fires.
	 */
	private int dodgingPlayer = -1;
	private int dodgeValue = -1;
	/**
	 * Square the last dodging player left; one shared Point updated in place.
	 */
	private Point dodgedFromSquare = new Point(-1,-1);
	/**
	 * Player that stepped onto the loose ball, held for firePlayerEnteredBallSquareEvent.
	 */
	private int ballEnteredBy = -1;
	/**
	 * True only after a paint that found an opponent on a pass line; setMode, moveBall and a click
	 * on the selected player's square clear it.
	 */
	private boolean interceptionPossible = false;
	
	/**
	 * Ends of the pass line used by the ruler and the interception check; in mode 17 the origin
	 * also stands in for the player's square when range is measured.
	 */
	private Point passOrigin = new Point(-1,-1);
	private Point passDestination = new Point(-1,-1);
	
	private String team1Name = "";
	private String team2Name = "";
	/**
	 * Half the pixel width of each upper-cased team name, worked out on the first paint and then
	 * kept, so drawString can centre the name on its anchor.
	 */
	private int team1NameWidth = -1;
	private int team2NameWidth = -1;
	/**
	 * Name anchors in the rotated drawing space. For layout 1, team 1 is turned by -90 degrees,
	 * which maps (x,y) to device (y,-x): the anchor (-241,23) lands at x 23, y 241, half of the
	 * 482-pixel height, and the text runs upward from there.
	 */
	private int team1NameX = 0;
	private int team1NameY = 0;
	private int team2NameX = 0;
	private int team2NameY = 0;
	private int team1NameAngle = 0;
	private int team2NameAngle = 0;
	
	/**
	 * While false, presses do nothing, and player and ball moves fire no dodge or ball events;
	 * mode 13 still accepts a left release.
	 */
	private boolean enabled = true;
	/**
	 * Set only once every clip has loaded and the line is open; until then playSound does nothing.
	 */
	private boolean soundReady = false;				// loaded sounds ready?
	
	// value of the square before the ball was placed on it
	private int squareUnderBall = -1;
	
	/**
	 * Endzone squares of each team, recorded by placePiece from the two setup pieces.
	 */
	private Vector endzone1Squares = new Vector(24,1);
	private Vector endzone2Squares = new Vector(24,1);
	
	/**
	 * Slot 0 of both arrays stays empty; each of the six random pieces adds one teleport and one
	 * chest, filling slots 1 to 6.
	 */
	private Point[] teleportSquares = new Point[7];	// teleport squares, indexed from 1
	int m_numTeleportSquares = 0;
	private Point[] chestSquares = new Point[7];	// chest squares, indexed from 1
	int m_numChestSquares = 0;
	/**
	 * Chest holding the ball, drawn at the end of initField as round(random*5)+1, so 1 to 6.
	 * Rounding gives 0 only below 0.1 and 5 only from 0.9, so chests 1 and 6 come up half as often
	 * as the others.
	 */
	int m_chestWithBall = 0;
		
	/**
	 * Pass range limits: limitQuick keeps only the quick range, limitPass drops the long and bomb
	 * ranges, and limitBomb caps clicks at long range. setMode turns off the bomb and quick limits
	 * when a pass mode ends; limitPass stays as set.
	 */
	private boolean limitPass = true;
	private boolean limitBomb = false;
	private boolean limitQuick = false;
	/**
	 * Whether the range ruler is drawn and the right-button ruler drag is allowed.
	 */
	private boolean showRangeRuler = true;
	/**
	 * paint only clears the panel until this is set, so nothing is drawn from a half-built board.
	 */
	private boolean readyToPaint = false;
	/**
	 * Lets pass clicks skip every range limit in handleSquareClick.
	 */
	private boolean hailMaryPass = false;
	private boolean showPlayerNumbers = false;
	private int specialDragTeam = 1;
	private int unusedDragTeam = 1;
	private Vector specialDragSquares = null;
	private Point dragAnchor = new Point();
	private String logText = "";
	/**
	 * True while the right-button ruler drag runs; mouse moves, presses and entries are ignored
	 * meanwhile.
	 */
	private boolean dragging = false;
	/**
	 * Pixel centres of the ruler's first and current squares; null when no ruler is shown.
	 */
	private Point dragFrom = null;
	private Point dragTo = null;
	
	/**
	 * Pixel rectangles of the movement path; paint draws element 0 as a dot and numbers the rest
	 * by index.
	 */
	private Vector moveSquareRects = new Vector();
	
	/**
	 * On macOS, presses and releases with a click count above 1 are ignored.
	 */
	private boolean macOS = false;

	// constructors
	public AltaToField() {
		// Only loads tile images; the grid, the size and the listeners come later from
		// setDungeonSetup.
		setBackground(Color.black);
		
		// initialize images
		
		openSquareIcons = new ImageIcon[7];
		
		openSquareIcons[0] = new ImageIcon("./pics/open3.gif");
		openSquareIcons[1] = new ImageIcon("./pics/open4.gif");
		openSquareIcons[2] = new ImageIcon("./pics/open7.gif");
		openSquareIcons[3] = new ImageIcon("./pics/open5.gif");
		openSquareIcons[4] = new ImageIcon("./pics/open6.gif");
		openSquareIcons[5] = new ImageIcon("./pics/open8.gif");
		openSquareIcons[6] = new ImageIcon("./pics/open9.gif");

		
		wallIcons = new ImageIcon[11];
		
		wallIcons[0] = new ImageIcon("./pics/wall2.gif");
		wallIcons[1] = new ImageIcon("./pics/wall3.gif");
		wallIcons[2] = new ImageIcon("./pics/wall4.gif");
		wallIcons[3] = new ImageIcon("./pics/wall5.gif");
		wallIcons[4] = new ImageIcon("./pics/wall6.gif");
		wallIcons[5] = new ImageIcon("./pics/wall7.gif");
		wallIcons[6] = new ImageIcon("./pics/wall8.gif");
		wallIcons[7] = new ImageIcon("./pics/wall9.gif");
		wallIcons[8] = new ImageIcon("./pics/wall10.gif");
		wallIcons[9] = new ImageIcon("./pics/wall11.gif");
		wallIcons[10] = new ImageIcon("./pics/wall12.gif");
		
		endzoneIcon = new ImageIcon("./pics/td2.gif");
		teleportIcon = new ImageIcon("./pics/teleport2.gif");
		chestIcon = new ImageIcon("./pics/chest.gif");
	}
	
	// method for controlling painting of field
	public void setReadyToPaint(boolean ready) {
		readyToPaint = ready;
	}
	
	/**
	 * Sets the size and name anchors for the chosen layout, then builds the board; values outside
	 * 1 to 8 leave size and anchors as they were.
	 */
	public void setDungeonSetup(int setup) {
		
		dungeonSetup = setup;
		// Each size is 30 pixels per square plus 2, so 1562 = 52*30+2 and 482 = 16*30+2 give
		// layout 1 its 52 by 16 squares. Layouts 1 and 2 stand the names upright along the left
		// and right edges; the others draw them level near the top and bottom.
		switch (setup) {
		   case 1 :
		      fieldSize = new Dimension(1562,482);
			  team1NameX = -241;
			  team1NameY = 23;
			  team2NameX = 241;
			  team2NameY = -1540;
			  team1NameAngle = -90;
			  team2NameAngle = 90;
		      break;	
		   case 2 :
		    fieldSize = new Dimension(1202,722);
    		team1NameX = -362;
    		team1NameY = 23;
    		team2NameX = 362;
    		team2NameY = -1180;
    		team1NameAngle = -90;
    		team2NameAngle = 90;
		      break;	
		   case 3 :
		      fieldSize = new Dimension(1442,482);
			  team1NameX = 181;
			  team1NameY = 473;
			  team2NameX = 1262;
			  team2NameY = 23;
			  team1NameAngle = 0;
			  team2NameAngle = 0;
		      break;
		   case 4 :
		      fieldSize = new Dimension(1442,842);
			  team1NameX = 181;
			  team1NameY = 23;
			  team2NameX = 1262;
			  team2NameY = 832;
			  team1NameAngle = 0;
			  team2NameAngle = 0;
		      break;	
		   case 5 :
		      fieldSize = new Dimension(1442,1202);
			  team1NameX = 181;
			  team1NameY = 23;
			  team2NameX = 1262;
			  team2NameY = 1192;
			  team1NameAngle = 0;
			  team2NameAngle = 0;
		      break;
		   case 6 :
		      fieldSize = new Dimension(1202,1202);
			  team1NameX = 181;
			  team1NameY = 23;
			  team2NameX = 1022;
			  team2NameY = 1192;
			  team1NameAngle = 0;
			  team2NameAngle = 0;
		      break;
		   case 7 :
			      fieldSize = new Dimension(1442,962);
				  team1NameX = 181;
				  team1NameY = 23;
				  team2NameX = 1262;
				  team2NameY = 952;
				  team1NameAngle = 0;
				  team2NameAngle = 0;
			      break;
		   case 8 :
			      fieldSize = new Dimension(962,1202);
				  team1NameX = 181;
				  team1NameY = 23;
				  team2NameX = 782;
				  team2NameY = 1192;
				  team1NameAngle = 0;
				  team2NameAngle = 0;
			      break;	
		   default : 
				  break;   
		}
		
		initField();

	}
	
	/**
	 * Allocates the grid and player arrays for the current fieldSize, lays the six random pieces
	 * and the two setup pieces into the image and grid, then releases the tile images.
	 */
	private void initField() {
		
		addMouseMotionListener(this);
		addMouseListener(this);
		
		// Twenty slots per team, with the nine values listed at team1Players.
		team1Players = new int[20][9];
		team2Players = new int[20][9];
		
		// Thirty-four slots for the ids that paintPlayersInOrder collects.
		visiblePlayers = new int[34];
		team1Labels = new String[20];
		team2Labels = new String[20];
		team1IconNames = new String[20];
		team2IconNames = new String[20];
		
		// initialize field squares
		squares = new int[(fieldSize.width/30)+1][(fieldSize.height/30)+1];
		
		// The grid has one more column and row than the layout uses. clearMap fills every cell
		// with 98, the wall value, before the pieces write floor, endzone, teleport and chest
		// cells.
		clearTeams();
		clearMap();
		
		setBorder(new LineBorder(Color.black,1));
		setSize(fieldSize);
		setPreferredSize(fieldSize);
		
		// One 8-row by 12-column buffer reused for every piece; loadPiece overwrites it each time.
		int[][] arena = new int[8][12];
		
		// Digits of the pieces already used; it starts with 9 so the loop below always draws at
		// least once.
		String previousPieces = String.valueOf(9);

		for (int i=0; i < 6; i++) {
		
			int next = 9;
			int rotation = 0;
			boolean mirror = false;
			boolean flip = false;
			
			// select piece -- no repeats
			
			while (previousPieces.indexOf(String.valueOf(next)) !=  -1) {
				// round(random*5)+1 gives 1 to 6, and drawing repeats until an unused digit comes
				// up, so the six passes use pieces 1 to 6 once each in random order.
				next = ((int) Math.round(Math.random()*5))+1;
			}
			previousPieces += String.valueOf(next);
			
			loadPiece(next,arena);
			
			// Math.round(Math.random()) is 0 or 1, so a half turn, a mirror and a flip are each
			// chosen with even odds.
			if (((int) Math.round(Math.random()))+1 == 2)
				rotation = 2;
			if (((int) Math.round(Math.random()))+1 == 2)
				mirror = true;
			if (((int) Math.round(Math.random()))+1 == 2)
				flip = true;
			
			// Positions are in squares from the top-left. Unturned pieces cover 12 columns by 8
			// rows; layouts 2, 4, 6 and 8 add a quarter turn (rotation 1 or 3), giving 8 columns
			// by 12 rows. Layout 1 puts three pieces at columns 8, 20 and 32 in rows 0 to 7 and
			// three more in rows 8 to 15.
			switch (dungeonSetup) {
			   case 1 :
					if (i < 3)
					   placePiece(arena,rotation,mirror,flip,new Point(i*12+8,0));
					else
					   placePiece(arena,rotation,mirror,flip,new Point((i-3)*12+8,8));
					break;
			   case 2 :
					rotation++;
					if (i < 3)
					   placePiece(arena,rotation,mirror,flip,new Point(i*8+8,0));
					else
					   placePiece(arena,rotation,mirror,flip,new Point((i-3)*8+8,12));
					break;
				case 3 :
					if (i < 3)
					   placePiece(arena,rotation,mirror,flip,new Point(i*12,0));
					else
					   placePiece(arena,rotation,mirror,flip,new Point((i-3)*12+12,8));
					break;
				case 4 :
					   rotation++;
					   placePiece(arena,rotation,mirror,flip,new Point(i*8,8));
				break;
				   
				// Layout 5 puts one piece at column 0, rows 8 to 15, then four side by side in
				// rows 16 to 23, and the last at column 36, rows 24 to 31.
				case 5 :
					if (i == 0)
						 placePiece(arena,rotation,mirror,flip,new Point(0,8));
					else if (i < 5)
						 placePiece(arena,rotation,mirror,flip,new Point((i-1)*12,16));
					else
						 placePiece(arena,rotation,mirror,flip,new Point(36,24));
					break;
				case 6 :
					rotation++;
					if (i < 3)
					   placePiece(arena,rotation,mirror,flip,new Point(i*8,8));
					else
					   placePiece(arena,rotation,mirror,flip,new Point((i-3)*8+16,20));
					break;
				case 7 :
					if (i < 3)
					   placePiece(arena,rotation,mirror,flip,new Point(i*12,8));
					else
					   placePiece(arena,rotation,mirror,flip,new Point((i-3)*12+12,16));
					break;
				case 8 :
					rotation++;
					if (i < 3)
					   placePiece(arena,rotation,mirror,flip,new Point(i*8,8));
					else
					   placePiece(arena,rotation,mirror,flip,new Point((i-3)*8+8,20));
					break;
			default : 
					break;
			}
		
	
		}
		
		// Piece 7 carries the endzone tiles; passing a team number makes placePiece record them in
		// that team's endzone list.
		loadPiece(7,arena);	// setup piece (no teleports or chests)
		
		// Team 1's setup piece goes at one end and team 2's at the other. In layout 1 rotations 3
		// and 1 stand the piece upright at 8 columns by 12 rows, so team 1 fills columns 0 to 7
		// and team 2 columns 44 to 51, rows 2 to 13.
		switch (dungeonSetup) {
			   case 1 :
				    // place team 1 setup piece
					placePiece(arena,3,false,false,new Point(0,2),1);
					
					// place team 2 setup piece
					placePiece(arena,1,false,false,new Point(44,2),2);
					break;
				case 2 :
				    // place team 1 setup piece
					placePiece(arena,3,false,false,new Point(0,6),1);
					
					// place team 2 setup piece
					placePiece(arena,1,false,false,new Point(32,6),2);
					break;
				case 3 :
				    // place team 1 setup piece
					placePiece(arena,0,false,true,new Point(0,8),1);
					
					// place team 2 setup piece
					placePiece(arena,0,false,false,new Point(36,0),2);
					break;		   
				   case 4 :
					// place team 1 setup piece
					placePiece(arena,0,false,false,new Point(0,0),1);
					
					// place team 2 setup piece
					placePiece(arena,0,false,true,new Point(36,20),2);
					break;
				
				case 5 :
					// place team 1 setup piece
					placePiece(arena,0,false,false,new Point(0,0),1);
					
					// place team 2 setup piece
					placePiece(arena,0,false,true,new Point(36,32),2);
					break;
				case 6 :
					// place team 1 setup piece
					placePiece(arena,0,false,false,new Point(0,0),1);
					
					// place team 2 setup piece
					placePiece(arena,0,false,true,new Point(28,32),2);
					break;
				case 7 :
					// place team 1 setup piece
					placePiece(arena,0,false,false,new Point(0,0),1);
										
					// place team 2 setup piece
					placePiece(arena,0,false,true,new Point(36,24),2);
					break;
				case 8 :
					// place team 1 setup piece
					placePiece(arena,0,false,false,new Point(0,0),1);
					
					// place team 2 setup piece
					placePiece(arena,0,false,true,new Point(20,32),2);
					break;
			default: 
					break;
		}
		
		// Tile images are only needed while pieces are drawn into fieldImage; from here on only
		// openSquareIcons[0] is kept, for removeChest.
		arena = null;
		
		// flush icon images
		endzoneIcon.getImage().flush();
		endzoneIcon = null;
		teleportIcon.getImage().flush();
		teleportIcon = null;
		chestIcon.getImage().flush();
		chestIcon = null;
		
		// the first open square icon is kept for removing chests
		for (int i = 1; i < openSquareIcons.length; i++) {
			openSquareIcons[i].getImage().flush();
			openSquareIcons[i] = null;
		}
		
		for (int i = 0; i < wallIcons.length; i++) {
			wallIcons[i].getImage().flush();
			wallIcons[i] = null;
		}
		
		// select chest with ball
		m_chestWithBall = ((int) Math.round(Math.random()*5))+1;
		
	}
	
	// loads an 8x12 piece layout and, except for the setup piece (7),
	// adds one teleport square and one chest on random open squares
	private void loadPiece(int pieceNum, int[][] arena) {
		// Reads piece<n>.dat from the working directory: eight lines of twelve
		// whitespace-separated integers, one tile code each. A missing file makes the method
		// return at once.
		String file = "piece" + pieceNum + ".dat";
		
		BufferedReader reader = null;
		String line = "";
		String token = "";
		StringTokenizer tokens = null;
		
		try {
			reader = new InFile(file);
		}
		catch(FileNotFoundException fnf) {
			return;
		}
		
		try {
			int i = 0;
			for (; i < 8; i++) {
				line = reader.readLine();
				if (line == null)
					break;
				tokens = new StringTokenizer(line);
				for (int j = 0; j < 12; j++) {
					token = tokens.nextToken();
					arena[i][j] = Integer.parseInt(token);
				}
			}
			reader.close();
		}
		catch (IOException ioe) {}
		
		// One teleport (code 3) and then one chest (code 4) go on random cells still holding 0,
		// open floor; the chest is placed second, so it never replaces the teleport.
		if (pieceNum != 7) {	// no teleports or chests in setup piece
			
			// insert teleport square into arena piece
			boolean done = false;
			while (!done) {
				// round(random*7) and round(random*11) cover rows 0 to 7 and columns 0 to 11, with
				// the edge rows and columns drawn half as often; draws repeat until an open cell
				// is hit.
				int tRow = (int) Math.round((Math.random()*7));
				int tCol = (int) Math.round((Math.random()*11));
				if (arena[tRow][tCol] == 0) {
					arena[tRow][tCol] = 3;
					done = true;
				}
			}
			
			// insert chest into arena piece
			done = false;
			while (!done) {
				int cRow = (int) Math.round((Math.random()*7));
				int cCol = (int) Math.round((Math.random()*11));
				if (arena[cRow][cCol] == 0) {
					arena[cRow][cCol] = 4;
					done = true;
				}
			}
		}
	}
	
	// draws a piece onto the field image at the destination square and
	// sets the square values of the field
	private void placePiece(int[][] piece, int rotation, boolean mirror, boolean flip, Point destination) {
		placePiece(piece,rotation,mirror,flip,destination,0);
	}
	/**
	 * teamNum is 0 for the random pieces and 1 or 2 for a setup piece, whose endzone cells are
	 * then stored for that team.
	 */
	private void placePiece(int[][] piece, int rotation, boolean mirror, boolean flip, Point destination, int teamNum) {
		// initial dimensions of the pieces
		int sizeX = piece[0].length;
		// sizeX counts columns and sizeY rows; quarter turns swap them, so the 12-column, 8-row
		// piece becomes 8 columns by 12 rows.
		int sizeY = piece.length;
		
		// apply transformation (rotation clockwise)
		switch (rotation) {
		    // Rotation 1 is one clockwise quarter turn, 2 a half turn and 3 three quarter turns,
		    // each built from rotateLayout.
		    case 1 : 
		    	piece = rotateLayout(piece);
		    	int sizeTemp = sizeX;
		    	sizeX = sizeY;
		    	sizeY = sizeTemp;
		    	break;
		    case 2 : 
		    	piece = rotateLayout(rotateLayout(piece));
		    	break;
		    case 3 : 
		    	piece = rotateLayout(rotateLayout(rotateLayout(piece)));
		    	sizeTemp = sizeX;
		    	sizeX = sizeY;
		    	sizeY = sizeTemp;
		    	break;
		default : break;
		    	
		}
	    
		// Mirroring and flipping come after the turn, so they act on the already rotated layout.
		if (mirror)
		  piece = mirrorLayout(piece);
		
		if (flip)
		  piece = flipLayout(piece);
		
		// decrement the destination coords for the walls
		Rectangle borderRect = getSquareRect(destination);
		// getSquareRect puts a square's 28-pixel interior at 30*n+2; stepping back one pixel makes
		// each 30-pixel tile start at 30*n+1. For destination (8,0) the tiles start at pixel
		// (241,1).
		borderRect.x--;
		borderRect.y--;
		
		// keep a list of the last open square icons used, so that none
		// of these is repeated next
		int[] lastUsedSquares = new int[] {0,0,0,0,0,0,0};
		// lastUsedSquares is a ring of the last seven floor variants, written at iconsUsed, and
		// usedBefore checks only the first iconsUsed entries. After picks 2 and 5, the next pick
		// retries until it is neither; once the seventh pick wraps iconsUsed to 0, the next pick
		// is free. With seven variants and at most six excluded, a pick always exists.
		int iconsUsed = 0;
		
		for (int y=0; y < sizeY; y++) {
			for (int x=0; x < sizeX; x++) {
				int currentX = destination.x+x;
				int currentY = destination.y+y;
				
				// Codes: 0 open floor (grid -1), 1 and 5 to 14 wall tiles (grid keeps 98), 2
				// endzone (95), 3 teleport (97), 4 chest (96); any other code draws nothing.
				switch (piece[y][x]) {
				   case 0 : 
				   {
					   // select a random open square not among the recently used ones
						int nextSquare = -1;
						do {
							nextSquare = (int) Math.round(Math.random()*6);
						}
						while (usedBefore(lastUsedSquares,nextSquare,iconsUsed));
						
						// draw the open square tile
						fieldGraphics.drawImage(openSquareIcons[nextSquare].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
						lastUsedSquares[iconsUsed] = nextSquare;
						iconsUsed++; if (iconsUsed > 6) iconsUsed = 0;
						
						// set the square value for open square
						squares[currentX][currentY] = -1;

						break;
					}
					case 1 : // draw the wall tile
					{
						fieldGraphics.drawImage(wallIcons[0].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
						break;
					}
					case 2 : // draw the endzone tile
					{
						fieldGraphics.drawImage(endzoneIcon.getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
						
						// set the square value for endzone
						squares[currentX][currentY] = 95;
						
						// record endzone square for this team
						if (teamNum == 1) {
							// With teamNum 0, endzone cells are marked 95 but go into neither
							// list.
							endzone1Squares.addElement(new Point(currentX,currentY));
						}
						else if (teamNum == 2) {
							endzone2Squares.addElement(new Point(currentX,currentY));
						}
						break;
					}
					case 3 : // draw the teleport tile
					{
						fieldGraphics.drawImage(teleportIcon.getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
						
						// set the square value for teleport
						squares[currentX][currentY] = 97;
						
						// add square as teleport
						m_numTeleportSquares++;
						// The count goes up before storing, so the first teleport lands in slot 1.
						teleportSquares[m_numTeleportSquares] = new Point(currentX,currentY);
						
						break;
					}
					case 4 : // draw the chest tile
					{
						fieldGraphics.drawImage(chestIcon.getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
						
						// set the square value for chest
						squares[currentX][currentY] = 96;
						
						// add square as chest
						m_numChestSquares++;
						chestSquares[m_numChestSquares] = new Point(currentX,currentY);
						
						break;
					}
					case 5 : 		
					{
						fieldGraphics.drawImage(wallIcons[1].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);	
						break;
					}
					case 6 : 		
					{
						fieldGraphics.drawImage(wallIcons[2].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);	
						break;
					}
					case 7 : 		
					{
						fieldGraphics.drawImage(wallIcons[3].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);	
						break;
					}
					case 8 : 		
					{
						fieldGraphics.drawImage(wallIcons[4].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);	
					break;
					}
					case 9 : 		
					{
					fieldGraphics.drawImage(wallIcons[5].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);	
					break;
					}
					case 10 : 		
					{
					fieldGraphics.drawImage(wallIcons[6].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);	
					break;
					}
					case 11 : 		
					{
					fieldGraphics.drawImage(wallIcons[7].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
					break;
					}
					case 12 : 		
					{
					fieldGraphics.drawImage(wallIcons[8].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
					break;
					}
					case 13 : 		
					{
					fieldGraphics.drawImage(wallIcons[9].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
					break;
					}
					case 14 : 		
					{
					fieldGraphics.drawImage(wallIcons[10].getImage(), borderRect.x + x*30, borderRect.y + y*30,null,null);
					break;
					}		
					default : 
						break;
					
				}
			}
		}
	}
	
	/**
	 * Linear search over the first count entries only.
	 */
	private boolean usedBefore(int[] list, int test, int count) {
		boolean found = false;
		for (int i=0; i < count; i++) {
			// compare test with element in list
			if (test == list[i]) {
				found = true;
				break;
			}
		}
			
		return found;
	}
	
	// rotates the layout clockwise; rows of the source become columns of the result.
	// wall tile values are changed to match the rotation
	private int[][] rotateLayout(int[][] orig) {
				
		// Turns the layout a quarter turn clockwise: cell (row oy, column ox) moves to row ox,
		// column ySize-1-oy, so the top-left cell of an 8 by 12 layout ends at row 0, column 7 of
		// a 12 by 8 result.
		int xSize = orig[0].length;
		int ySize = orig.length;
		
		int[][] rotated = new int[xSize][ySize];
		
		for (int oy = 0; oy < ySize; oy++) {
			for (int ox = 0; ox < xSize; ox++) {
				
				// wall value replacement (to match rotation)
				// reads orig without changing it, so a piece can be placed again
				int value = orig[oy][ox];
				// Codes 5, 8, 7 and 6 cycle into one another, as do 11, 14, 13 and 12, while 9 and
				// 10 swap; four turns therefore bring every code back to itself.
				switch (value) {
				   case 5 : { value = 8; break; }
				   case 6 : { value = 5; break; }
				   case 7 : { value = 6; break; }	 
				   case 8 : { value = 7; break; }
				   case 9 : { value = 10; break; }
				   case 10 : { value = 9; break; }
				   case 11 : { value = 14; break; }
				   case 12 : { value = 11; break; }
				   case 13 : { value = 12; break; }
				   case 14 : { value = 13; break; }
				default : break;
				}
				
				rotated[ox][ySize - (oy+1)] = value;
			}
		}
		
		return rotated;
	}
	
	// mirrors the layout left to right
	private int[][] mirrorLayout(int[][] orig) {
		
		// Cell (oy, ox) moves to (oy, xSize-1-ox). Codes 6 and 8, 11 and 12, and 13 and 14 swap,
		// while 5, 7, 9 and 10 stay, so mirroring twice restores the layout.
		int xSize = orig[0].length;
		int ySize = orig.length;
		
		int[][] mirrored = new int[ySize][xSize];
		
		for (int oy = 0; oy < ySize; oy++) {
			for (int ox = 0; ox < xSize; ox++) {
				
				// wall value replacement (to match mirroring)
				// reads orig without changing it, so a piece can be placed again
				int value = orig[oy][ox];
				switch (value) {
				   case 6 : { value = 8; break; }
				   case 8 : { value = 6; break; }
				   case 11 : { value = 12; break; }
				   case 12 : { value = 11; break; }
				   case 13 : { value = 14; break; }
				   case 14 : { value = 13; break; }
				   
				default : break;
				}
				
				mirrored[oy][xSize - (ox+1)] = value;
				
			}
		}
		
		return mirrored;
	}
	
	// flips the layout top to bottom
	private int[][] flipLayout(int[][] orig) {

		// Cell (oy, ox) moves to (ySize-1-oy, ox); codes 5 and 7, 11 and 14, and 12 and 13 swap.
		int xSize = orig[0].length;
		int ySize = orig.length;
		
		int[][] flipped = new int[ySize][xSize];
		
		for (int oy = 0; oy < ySize; oy++) {
			for (int ox = 0; ox < xSize; ox++) {
				
				// wall value replacement (to match flipping)
				// reads orig without changing it, so a piece can be placed again
				int value = orig[oy][ox];
				switch (value) {
				   case 5 : { value = 7; break; }
				   case 7 : { value = 5; break; }	 
				   case 11 : { value = 14; break; }
				   case 12 : { value = 13; break; }
				   case 13 : { value = 12; break; }
				   case 14 : { value = 11; break; }
				   
				default : break;
				}
				
				flipped[ySize - (oy+1)][ox] = value;
				
			}
		}

		return flipped;
	}
	
	/**
	 * Returns the first square of the team's endzone list that isSquareEmpty accepts (value -1 or
	 * 95). If none is empty, the last square checked comes back; (-1,-1) is returned only when the
	 * list is empty. Any team number but 1 reads team 2's list.
	 */
	public Point getEmptyEndzoneSquare(int teamNum) {
		
		Point p = new Point(-1,-1);
		Enumeration e = null;
		
		if (teamNum == 1)
			e = endzone1Squares.elements();
		else
			e = endzone2Squares.elements();
		
		while (e.hasMoreElements()) {
			p = (Point) e.nextElement();
			if (isSquareEmpty(p))
				break;
		}
		
		return p;
	}
	
	/**
	 * Chest index runs 1 to 6. The image is drawn one pixel up and left to cover the whole
	 * 30-pixel tile in the background image, so it stays after later repaints.
	 */
	public void explodeChest(int chestIndex) {
		
		Rectangle rect = getSquareRect(chestSquares[chestIndex]);
		fieldGraphics.drawImage(explodeIcon.getImage(), rect.x - 1, rect.y -1,null,null);
		
		repaint();		
	}
	
	/**
	 * Covers the chest with the kept floor tile and then releases that tile image.
	 */
	public void removeChest(int chestIndex) {
		
		Rectangle rect = getSquareRect(chestSquares[chestIndex]);
		fieldGraphics.drawImage(openSquareIcons[0].getImage(), rect.x - 1, rect.y -1,null,null);
		openSquareIcons[0].getImage().flush();
		openSquareIcons[0] = null;
		
		repaint();		
	}
	
	/**
	 * Returns the teleport's index, 1 to m_numTeleportSquares, or -1; Point.equals compares
	 * coordinates, so any Point with the same x and y matches.
	 */
	public int isTeleportSquare(Point sq) {
		int index = -1;
		for (int i=1; i <= m_numTeleportSquares; i++) {
			if (teleportSquares[i].equals(sq)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Only indexes 1 to 6 are accepted; any other index gives null.
	 */
	public Point getTeleportSquare(int teleport) {
		if (teleport > 0 && teleport < 7)
			return teleportSquares[teleport];
		else
			return null;
	}
	
	/**
	 * markChestOpened moves opened chests to (-1,-1), so they stop matching board squares.
	 */
	public int isChestSquare(Point sq) {
		int index = -1;
		for (int i=1; i <= m_numChestSquares; i++) {
			if (chestSquares[i].equals(sq)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public boolean isChestWithBall(int chestIndex) {
		if (m_chestWithBall == chestIndex)
			return true;
		else
			return false;
	}
	
	/**
	 * The grid cell is cleared to open floor before the Point moves off the board, because the
	 * cell is found through that Point.
	 */
	public void markChestOpened(int chestIndex) {
		
		// square value
		squares[chestSquares[chestIndex].x][chestSquares[chestIndex].y] = -1;
		
		// off field
		chestSquares[chestIndex].setLocation(-1, -1);
		
	}
	
	/**
	 * Loads every clip whole into memory and opens one audio line. Any failure is swallowed and
	 * leaves soundReady false, so playSound stays silent even if earlier clips loaded.
	 */
	public void initSound() {
		AudioInputStream audioInputStream = null;
		
		try {
			
			// kick
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/kick.wav"));
			// The kick clip's format becomes the format of the shared line.
			m_format = audioInputStream.getFormat();
			// The buffer size is frames times bytes per frame; for example, 22050 frames of 2
			// bytes each need 44100 bytes.
			m_soundKick = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundKick);
			audioInputStream.close();
				
			// bounce
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/bounce.wav"));
			m_soundBounce = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundBounce);
			audioInputStream.close();
			
			// pickup
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/pickup.wav"));
			m_soundPickup = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundPickup);
			audioInputStream.close();
			
			// catch
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/catch.wav"));
			m_soundCatch = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundCatch);
			audioInputStream.close();
			
			// pass
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/throw.wav"));
			m_soundPass = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundPass);
			audioInputStream.close();
			
			// step
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/step.wav"));
			m_soundStep = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundStep);
			audioInputStream.close();	
			
			// whistle
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/whistle.wav"));
			m_soundWhistle = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundWhistle);
			audioInputStream.close();	
			
			// beep
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/ding.wav"));
			m_soundBeep = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundBeep);
			audioInputStream.close();	
			
			// block
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/block.wav"));
			m_soundBlock = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundBlock);
			audioInputStream.close();	
			
			// sel
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/click.wav"));
			m_soundSel = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundSel);
			audioInputStream.close();	
			
			// fall
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/fall.wav"));
			m_soundFall = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundFall);
			audioInputStream.close();	
			
			// injury
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/injury.wav"));
			m_soundInjury = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundInjury);
			audioInputStream.close();	
			
			// dodge
			audioInputStream =  AudioSystem.getAudioInputStream(new File("./sound/dodge.wav"));
			m_soundDodge = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(m_soundDodge);
			audioInputStream.close();	
			
			// The line is opened and started once here; playSound only writes to it.
			m_sdl = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, m_format));
			m_sdl.open();
			m_sdl.start();
			soundReady = true;
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Ids 0 to 12 pick a clip, and other ids do nothing. SourceDataLine.write blocks until the
	 * line's buffer has taken the whole clip, so the caller can wait while queued sound plays.
	 */
	public void playSound(int id) {
		
		// don't play the beep twice in a row
		if (m_lastSound == 7 && id == 7)
			return;
		
		if (!soundReady)
			return;
		
		// The beep test above runs before the readiness check, and m_lastSound changes only once
		// the line is ready.
		m_lastSound = id;
		
		switch (id) {
		   case 0 : { m_sdl.write(m_soundKick,0,m_soundKick.length); break; } 
		   case 1 : { m_sdl.write(m_soundBounce,0,m_soundBounce.length); break; }
		   case 2 : { m_sdl.write(m_soundPickup,0,m_soundPickup.length); break; }
		   case 3 : { m_sdl.write(m_soundCatch,0,m_soundCatch.length); break; }
		   case 4 : { m_sdl.write(m_soundPass,0,m_soundPass.length); break; }
		   case 5 : { m_sdl.write(m_soundStep,0,m_soundStep.length); break; }
		   case 6 : { m_sdl.write(m_soundWhistle,0,m_soundWhistle.length); break; }
		   case 7 : { 
				// The beep waits 50 ms before it is queued.
				try { Thread.sleep(50); } catch (Exception ex) {}
				m_sdl.write(m_soundBeep,0,m_soundBeep.length); 
			break; 
			}
		   case 8 : { m_sdl.write(m_soundBlock,0,m_soundBlock.length); break; }
		   case 9 : { m_sdl.write(m_soundSel,0,m_soundSel.length); break; }
		   case 10 : { m_sdl.write(m_soundFall,0,m_soundFall.length); break; }
		   case 11 : { m_sdl.write(m_soundInjury,0,m_soundInjury.length); break; }
		   case 12 : { m_sdl.write(m_soundDodge,0,m_soundDodge.length); break; }
		   default : break;
		}
	}
	
	/**
	 * Marks every slot of both teams as unused by setting all nine values to -1; the grid is not
	 * touched.
	 */
	public void clearTeams() { 
		for (int i = 0; i < 20; i++) {
			team1Players[i][0] = -1; team1Players[i][1] = -1;
			team1Players[i][2] = -1; team1Players[i][3] = -1; team1Players[i][4] = -1; team1Players[i][5] = -1;
			team1Players[i][6] = -1; team1Players[i][7] = -1; team1Players[i][8] = -1;
			
			team2Players[i][0] = -1; team2Players[i][1] = -1; 
			team2Players[i][2] = -1; team2Players[i][3] = -1; team2Players[i][4] = -1; team2Players[i][5] = -1;
			team2Players[i][6] = -1; team2Players[i][7] = -1; team2Players[i][8] = -1;
		}
		
	}
	
	/**
	 * Resets index 4 for every player, so all are painted at full opacity again.
	 */
	public void clearPlayersMoved() { 
		for (int i = 0; i < 20; i++) {
			team1Players[i][4] = -1; team2Players[i][4] = -1;
		}
		
	}
	
	/**
	 * Unknown colour types are ignored but still cause a repaint.
	 */
	public void setColor(int colorType, Color value) {
		switch (colorType) {
		case 0:
			team1Color = value;
			break;
		case 1:
			team1BackColor = value;
			break;
		case 2:
			team1TextColor = value;
			break;
		case 3:
			team2Color = value;
			break;
		case 4:
			team2BackColor = value;
			break;
		case 5:
			team2TextColor = value;
			break;
		default: 
			break;
		}
		
		repaint();
	}
	
	public Color getColor(int colorType) {
		switch (colorType) {
		case 0:
			return team1Color;
		case 1:
			return team1BackColor;
		case 2:
			return team1TextColor;
		case 3:
			return team2Color;
		case 4:
			return team2BackColor;
		case 5:
			return team2TextColor;
		default: 
			return null;
		}
	}
	
	/**
	 * Both caches are cleared because team 2 can share team 1's cache when their fonts match; a
	 * kept cache would hold label sizes fitted for the old font.
	 */
	public void setFont(int team, String fontName, int fontStyle) {
		
		switch (team) {
		   case 1 :
			   team1FontName = fontName;
			   team1FontStyle = fontStyle;
		       break;
		   case 2 :		   
			   team2FontName = fontName;
			   team2FontStyle = fontStyle;
		       break;
		   default : break;
		}

		// reset font caches
	    if (team1Fonts != null)
			team1Fonts.clear();
		if (team2Fonts != null)
			team2Fonts.clear();

		repaint();
	}
	
	public String getFont(int team) {
		
		switch (team) {
		   case 1 :
		      return team1FontName;
		   case 2 :		   
		      return team2FontName;
		   default : break;
		}
		
		return null;
	}
	
	public void setUseIcons(boolean value) {
		useIcons = value;
	}
	
	public void setMacOS(boolean value) {
		 macOS = value;
	}
	
	/**
	 * Ids of 100 and above belong to team 2, lower ids to team 1; the flag shows the small block
	 * badge on the player.
	 */
	public void setPlayerBlocked(int pid) {
		if (pid >= 100) {
			team2Players[pid-100][8] = 1;
		}
		else
			team1Players[pid][8] = 1;
		
		this.repaint();
	}
	
	public void clearPlayersBlocked() { 
		for (int i = 0; i < 20; i++) {
			team1Players[i][8] = -1;
			team2Players[i][8] = -1;
		}
		
		this.repaint();
	}
	
	/**
	 * A value of 1 makes paint draw the player translucent.
	 */
	public void setPlayerMoved(int pid) {
		if (pid >= 100)
			team2Players[pid-100][4] = 1;
		else
			team1Players[pid][4] = 1;
	}
	
	public boolean getPlayerMoved(int pid) {
		if (pid >= 100)
			return (team2Players[pid-100][4] == 1);
		else
			return (team1Players[pid][4] == 1);
	}
	
	public void clearPlayersWithoutTackleZones() {
		for (int i = 0; i < 20; i++) {
			team1Players[i][7] = -1; team2Players[i][7] = -1;
		}
	}
	
	// marks whether a player has a tackle zone
	public void setPlayerTackleZone(int pid,boolean hasZone) {
		// Index 7 holds 1 for no tackle zone and -1 for having one; getNumTeamTackleZonesAtLoc
		// skips players holding 1, and paint marks them with a yellow dot.
		if (pid >= 100)
			if (hasZone)
				team2Players[pid-100][7] = -1;
			else
				team2Players[pid-100][7] = 1;		
		else
			if (hasZone)
				team1Players[pid][7] = -1;
			else
				team1Players[pid][7] = 1;
		
	}
	
	public boolean isPlayerWithoutTackleZone(int pid) {
		// Ids below 1, -1 for no player included, report true without reading the arrays.
		if (pid < 1)
			return true;
		
		if (pid >= 100)
			return (team2Players[pid-100][7] == 1);
		else
			return (team1Players[pid][7] == 1);
	}
		
	
	/**
	 * Mode values used in this panel: 0 picks a player, 1 drags one during setup, and 6, 15 and 17
	 * are pass modes checked against range. Mode 3 accepts only empty squares, 4 and 16 only
	 * squares with players, 11 picks push squares, 12 and 14 show stored highlights, 13 highlights
	 * possible interceptors, and 8 highlights open squares two away and draws a trail on moves.
	 */
	public void setMode (int value) {
		
		// Cleared on every call, so only a paint in the new mode can set it again.
		interceptionPossible = false;
		
		// on leaving a pass mode, turn limits off
		if (mode != value) {
			
			// Leaving pass mode 6, 15 or 17 drops the bomb and quick limits; limitPass is left as
			// it was.
			if (mode == 6 || mode == 15 || mode == 17) {
				setLimitBomb(false);
				setLimitQuick(false);
			}
		}
		
		mode = value;
		
		repaint();
	}
	
	public void setPhase(int value) {
		phase = value;
		repaint();
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getPhase() {
		return phase;
	}
	
	public void setLimitPass(boolean value) { limitPass = value; } 
	
	public void setLimitBomb(boolean value) {
		limitBomb = value;
	}
	
	public void setLimitQuick(boolean value) {
		limitQuick = value;
	}
	
	public void setShowRangeRuler(boolean value) {
		showRangeRuler = value;
	}
	
	public boolean getShowPlayerNums() { return showPlayerNumbers; }
	
	public void showPlayerNums(boolean value) {
		showPlayerNumbers = value;
		repaint();
	}
	
	public void setHailMaryPass(boolean value) {
		hailMaryPass = value;
		repaint();
	}

	/**
	 * Only clears the list; the path disappears at the next repaint.
	 */
	public void clearMoveSquares() {
		moveSquareRects.clear();
	}
	
	/**
	 * Squares off the field are ignored. Element 0 is drawn as a dot and the others as their step
	 * number.
	 */
	public void addMoveSquare(Point p) {
		
		if (!isSquareOnField(p))
			return;

		// Stored in pixels, so the path keeps its place even if the player moves.
		Rectangle r = getSquareRect(p);
		moveSquareRects.add(r);
				
	}
	
	
	public void setSpecialDragTeam(int teamNum) {
		
		specialDragTeam = teamNum;
		
		if (specialDragSquares == null)
			specialDragSquares = new Vector(20);
		
		if (!specialDragSquares.isEmpty())
				specialDragSquares.clear();
	}
	
	
	public void setTeamName(int teamNum, String teamName)
	{
		// Any number other than 1 sets team 2's name; paintTeamNames draws nothing until both
		// names are non-empty.
		if (teamNum == 1)
			team1Name = teamName;
		else
			team2Name = teamName;
	}
	
	public int getBallMoveCondition() { return ballMoveCondition; }
	public void setBallMoveCondition(int value) { ballMoveCondition = value; }
	public int getPushFromDirection() { return pushFromDirection; }
	public void setPushFromDirection(int value) { pushFromDirection = value; }
	public Point getPushSquare() { return pushSquare; }
	public void setPushSquare(Point value) { pushSquare = value; }
	public void setChainPush(boolean value) { chainPush = value; }
	public boolean isChainPush() { return chainPush; }
	public Point getDodgedFromSquare() { return dodgedFromSquare; }
	public boolean isInterceptionPossible() { return interceptionPossible; }
	public Point getPassOrigination() { return passOrigin; }
	public void setPassOrigination(Point value) { passOrigin = value; }
	public Point getPassDestination() { return passDestination; }
	public void setPassDestination(Point value) { passDestination = value; }
	
	public void makeEnabled(boolean value) {
		enabled = value;
	}
	
	public int getSetupTeam() { return setupTeam; }
	public void setBlockStarted(boolean value) { blockStarted = value; }
	public boolean getBlockStarted() { return blockStarted; }
	public void setSetupTeam(int value) { setupTeam = value; }
	public void setActiveTeam(int value) { activeTeam = value; }
	public int getActiveTeam() { return activeTeam; }
	
	/**
	 * Returns 2 only for ids above 100.
	 */
	public int getPlayerTeam(int pid) {
		if (pid >100)
			return 2;
		else 
			return 1;
	}
	
	/**
	 * Returns 1 only for ids above 100.
	 */
	public int getPlayerOpponentTeam(int pid) {
		if (pid >100)
			return 1;
		else 
			return 2;
	}
	
	public int getSelectedPlayer() {
		return selectedPlayer;
	}
	
	/**
	 * Every cell becomes 98, the wall value; placePiece then opens the cells that pieces cover.
	 */
	public void clearMap() {
		for (int i=0; i < squares.length; i++) {
			for (int j=0; j < squares[0].length; j++) {
				squares[i][j] = 98;
			}
		}
	}
	
	/**
	 * Cells holding 0 to 20 become empty; team 2 ids, the ball and terrain are left as they are.
	 */
	public void clearField() {
		for (int i = 0; i < squares.length; i++) {
			for (int j = 0; j < squares[0].length; j++) {
				if (squares[i][j] >= 0 && squares[i][j] <= 20)
					squares[i][j] = -1;
			}
		}
	}
	
	// capture mouse events
	public void mouseClicked(MouseEvent e) {

	}
	
	/**
	 * Fires MOUSE_OVER_PLAYER only when the square changed and a player is under the pointer. The
	 * id goes in the old-value slot and -99 in the new one, so the two values always differ and
	 * the event is delivered.
	 */
	public void mouseEntered(MouseEvent me) {
		
		if (dragging)
			return;
		
		Point p = new Point(me.getX(),me.getY());
		
		setCursorPixel(p);
		
		Point prevCursorSquare = cursorSquare;
		updateCursorSquare(p);
		
		if (!prevCursorSquare.equals(cursorSquare)) {
			int pid = getPlayerAtLocation(cursorSquare);
			if (pid == -3)
				pid = -1;
			if (pid != -1)
				firePropertyChange("MOUSE_OVER_PLAYER",pid,-99);
			
			repaint();
		}
	}
	
	/**
	 * Puts the cursor at (-1,-1) and reports that no player is under it.
	 */
	public void mouseExited(MouseEvent me) {
		
		if (dragging)
			return;
		
		// move cursor off the field
		setCursorPixel(new Point(-1,-1));
		updateCursorSquare(cursorPixel);
		
		firePropertyChange("MOUSE_OVER_PLAYER",-1,-99);
		
		repaint();
	}
	
	/**
	 * Repaints and fires only when the pointer crosses into another square, not on every pixel of
	 * movement.
	 */
	public void mouseMoved(MouseEvent me) {
		
		if (dragging)
			return;
		
		Point p = new Point(me.getX(),me.getY());
		
		setCursorPixel(p);
		
		Point prevCursorSquare = cursorSquare;
		updateCursorSquare(p);
				
		if (!prevCursorSquare.equals(cursorSquare)) {
			// fire event -- player under cursor, or -1
			
			int pid = getPlayerAtLocation(cursorSquare);
			if (pid == -3)
				pid = -1;
			
			// Fired with -1 as well when the square holds no player.
			firePropertyChange("MOUSE_OVER_PLAYER",pid,-99);
			repaint();
		}
	}
	
	public void mousePressed(MouseEvent me) {
		
		if (macOS && me.getClickCount() > 1)
			return;

		if (dragging)
			return;
		
		// getModifiers is compared as a whole, so a left press with a modifier key held counts as
		// another button and starts the ruler.
		int selectedButton = me.getModifiers();
		
		// any other button starts the range ruler
		if (selectedButton != InputEvent.BUTTON1_MASK && enabled && showRangeRuler) {			
			dragging = true;
			Rectangle squareRect = getSquareRect(cursorSquare);
			// Adding 14 to the corner of the 28-pixel square gives its centre.
			dragFrom = new Point(squareRect.x + 14, squareRect.y + 14);
		}
		
		// left button is used for selection
		if (selectedButton == InputEvent.BUTTON1_MASK && enabled) {
			// Only phases 0 and 5 pick up players on a left press; the other phases act on
			// release.
			switch (phase) {
			   case 0:
			   case 5:
				   {
						handleSelectPress();
					break;

				   }
			   
			   default: break;
			}
		}
	}
	
	/**
	 * Finishes the gestures started in mousePressed and carries out the click actions of phases 1
	 * and 2.
	 */
	public void mouseReleased(MouseEvent me) {
		
		if (macOS && me.getClickCount() > 1)
			return;
		
		int selectedButton = me.getModifiers();
		
		// During setup, a non-left release over a status-0 player of the setup team fires
		// PLAYER_UNSELECTED_SETUP, with the id as old value and -1 as new.
		if (selectedButton != InputEvent.BUTTON1_MASK && phase == 0) {
			
			int pid = getPlayerAtLocation(cursorSquare);
			
			// check if player selection and illegal player for setup team
			if (getSetupTeam() == 1 && pid > 100 && pid < 120)
				return;
			if (getSetupTeam() == 2 && pid > 0 && pid < 20)
				return;
			
			if (pid != -1 && getPlayerStatus(pid) == 0) {
				firePropertyChange("PLAYER_UNSELECTED_SETUP",pid,-1);
			}
			
		}
		
		// Ends the ruler drag and clears its pixel points before the repaint.
		if (selectedButton != InputEvent.BUTTON1_MASK && enabled && showRangeRuler) {
			dragging = false;
			dragFrom = null;
			dragTo = null;
			repaint();
		}
				
		// Mode 13 accepts left releases even while the panel is disabled.
		if (selectedButton == InputEvent.BUTTON1_MASK && (enabled || mode == 13)) {
			switch (phase) {
				   case 0: 
				   case 5: {
				   		// A drop only counts in mode 1, which handleSelectPress sets when a
				   		// pick-up succeeds.
				   		if (getMode() == 1)
				   			finishPlayerDrag();
						break;
					}
				   
				   case 1: 
				   {
						setBallLocation(cursorSquare);
						break;
					}
				   case 2: 
				   {
					   handleSquareClick();
					   break;
				   }
				   default: break;
			}
		}
		
	}
	
	private void selectPlayerAtCursor() {
		
		if (!isSquareOnField(cursorSquare))
			return;
		
		// get player at cursor position
		int pid = getPlayerAtLocation(cursorSquare);
		if (pid > 0) {
			if ((setupTeam == 1 && pid < 100) ||
				(setupTeam == 2 && pid >= 100)) {
				firePropertyChange("SELECTED_PLAYER",-1,pid);
			}
		}
		else {
			// if no player of the setup team is on the field, select the team's first player
			Point p = new Point(-1,-1);
			int firstPlayer = -1;
			boolean skipPlayerEvent = true;
	
			if (setupTeam == 1) {
				
				firstPlayer = 1;
				
				for (int i = 0; i < 20; i++) {
					p.x = team1Players[i][2];
					p.y = team1Players[i][3];
					if (isSquareOnField(p))
						skipPlayerEvent = false;
				}
			}
			else {
				
				firstPlayer = 100;
				
				for (int i = 0; i < 20; i++) {
					p.x = team2Players[i][2];
					p.y = team2Players[i][3];
					if (isSquareOnField(p))
						skipPlayerEvent = false;
				}
			}
			
			if (skipPlayerEvent)
				firePropertyChange("SELECTED_PLAYER",-1,firstPlayer);

		}
	}
	
	/**
	 * Turns a left release in phase 2 into a selection or an action square; clicks are ignored off
	 * the board or while a block is in progress.
	 */
	private void handleSquareClick() {
		
		// no click events while a block is in progress
		if (getBlockStarted())
			return;
		

		if (isSquareOnField(cursorSquare)) {
		switch (mode) {
		    // Mode 0 only selects, and a player of the team not on turn is refused.
		    case 0: {

		    	// ignore players of the other team
		    	if (getActiveTeam() == 1 && getPlayerAtLocation(cursorSquare) > 0 &&
	    				getPlayerAtLocation(cursorSquare) >= 100)
	    			return;
		    	else if (getActiveTeam() == 2 && getPlayerAtLocation(cursorSquare) > 0 &&
		    				getPlayerAtLocation(cursorSquare) < 100)
		    		return;
		    	
		    	selectSquareUnderCursor();   
		    	
		    	break;
		    }
	    	// In action modes, a click on the selected player's own square toggles the selection,
	    	// except in modes 11, 13 and 14.
	    	default:
	    	{
	    		// if clicking on selected player's square, select/unselect the player
			    if (selectedPlayer != -1 && selectedPlayerSquare.equals(cursorSquare)
				   && mode != 11 && mode != 14 && mode != 13) {
		    		
			    	if (getActiveTeam() == 1 && getPlayerAtLocation(cursorSquare) > 0 &&
		    				getPlayerAtLocation(cursorSquare) >= 100)
		    			return;
			    	else if (getActiveTeam() == 2 && getPlayerAtLocation(cursorSquare) > 0 &&
		    					getPlayerAtLocation(cursorSquare) < 100)
		    			return;
		    		
			    	interceptionPossible = false;
			    	
			    	selectSquareUnderCursor();
		    		return;
		    	}
			    
			    // Outside pass modes, only a square highlighted by the last paint is accepted;
			    // pass modes check range instead.
			    if (!highlightSquares.contains(cursorSquare) && mode != 6 && mode != 15 && mode != 17)
			    	break;
					
				// passes in mode 17 are measured from the pass origin
				Point p = null;
				
				// Mode 17 measures range from passOrigin, so selectedPlayerSquare is swapped for
				// it here and restored on both ways out.
				if (mode == 17) {
					p = selectedPlayerSquare;
					selectedPlayerSquare = passOrigin;
				}
				
				// pass modes only select squares within the allowed range
				if ((mode != 6 && mode != 15 && mode != 17) || hailMaryPass ||
					(squareDistance(selectedPlayerSquare,cursorSquare) < 420 &&
					 (!limitPass || squareDistance(selectedPlayerSquare,cursorSquare) < 224) &&
					 (!limitBomb || squareDistance(selectedPlayerSquare,cursorSquare) < 329) &&
					 (!limitQuick || squareDistance(selectedPlayerSquare,cursorSquare) < 119))) {
					
					// Reaching here in a pass mode means the distance between the two square
					// corners passed every active limit: under 420 pixels in all, under 224 with
					// limitPass, 329 with limitBomb and 119 with limitQuick, unless hailMaryPass
					// is on. Seven squares straight is 210 pixels and passes limitPass; eight
					// squares is 240 and does not.
					if (mode == 17) {
				    	selectedPlayerSquare = p;
					}
					
					// Mode 3 needs a square with no player; modes 4 and 16 need a square with a
					// player.
					if (mode == 3 && getPlayerAtLocation(cursorSquare) != -1)
						return;
					
					if (mode == 4 && getPlayerAtLocation(cursorSquare) < 0)
						return;
					
					if (mode == 16 && getPlayerAtLocation(cursorSquare) < 0)
						return;
					
					// Pass modes also record both ends of the pass line; mode 17 keeps its
					// existing origin.
					int x = cursorSquare.x;
					int y = cursorSquare.y;
					
					// track squares for ruler while passing
					if (mode == 6 || mode == 15 || mode == 17) {
						if (mode != 17)
							passOrigin.setLocation(selectedPlayerSquare.x,selectedPlayerSquare.y);
						passDestination.setLocation(x,y);
					}
					
					// old and new values must differ for the event to fire
					if (x == y)
						y = -1;
					
					// A click at (5,5) is reported as (5,-1), so listeners read a y of -1 as equal
					// to x.
					firePropertyChange("SELECTED_ACTION_SQUARE",x,y);
					break;
    			}
				
				if (mode == 17) {
			    	selectedPlayerSquare = p;
				}
				return;
			}
		}
		}
	}
	
	/**
	 * While the ruler is active, its end snaps to the centre of the square under the pointer; in
	 * mode 1 the dragged player follows the pointer too.
	 */
	public void mouseDragged(MouseEvent me) {
		
		if (dragging) {
			Point p = new Point(me.getX(),me.getY());

			Point oldEnd = dragTo;
			// dragTo holds a pixel centre, and turning the old centre back into a square lets the
			// new square be compared. The end moves only when the pointer enters a different
			// in-bounds square; otherwise the old end is kept.
			dragTo = getSquareFromCursor(p);
			
			if (oldEnd == null || (dragTo != null && !getSquareFromCursor(oldEnd).equals(dragTo) && isInBounds(dragTo))) {
				Rectangle squareRect = getSquareRect(dragTo);
				dragTo = new Point(squareRect.x + 14, squareRect.y + 14);
				repaint();
			}
			else
				dragTo = oldEnd;
		}
		
		switch (mode) {
		    case 1: {

		      dragPlayer(me);

		      break;
		    }
		    default: break;
		}
	}
	
	/**
	 * Picks up the player under the cursor and enters drag mode 1 if the pick succeeds; empty
	 * squares, the ball and wall, teleport and chest cells are ignored.
	 */
	private void handleSelectPress() {
		
		// ignore empty squares, the ball, walls, teleports and chests
		if (isSquareEmpty(cursorSquare) || (cursorSquare.equals(ballSquare))
			|| 	squares[cursorSquare.x][cursorSquare.y] == 98
			|| 	squares[cursorSquare.x][cursorSquare.y] == 97
			|| 	squares[cursorSquare.x][cursorSquare.y] == 96)			
			return;
		
		// check if player selection and illegal player for setup team
		if (phase == 0) {
			
			// During setup, only players of the setup team with status 0 may be picked up.
			if (setupTeam == 1 && getPlayerAtLocation(cursorSquare) > 0 &&
					getPlayerAtLocation(cursorSquare) >= 100)
				return;
			else if (setupTeam == 2 && getPlayerAtLocation(cursorSquare) > 0 &&
					getPlayerAtLocation(cursorSquare) < 100)
				return;
			
			// only normal players can be dragged during setup
			if (getPlayerStatus(getPlayerAtLocation(cursorSquare)) != 0)
				return;
		}
		
		// A successful pick enters drag mode 1.
		if (selectSquareUnderCursor()) {
			setMode(1);
		}
	}
	
	private boolean isOnSidelines(int pid) {
		boolean onSidelines = false;
		Point playerSquare = getPlayerSquare(pid);
		
		if (playerSquare.x < 2 || playerSquare.x > 27) {
			if (playerSquare.y < 15 && playerSquare.y > 7)
				onSidelines = true;
		}
		
		return onSidelines;
	}
	
	/**
	 * Selects the player on the cursor square, or unselects that player if already selected. It
	 * returns false and keeps the old selection for squares without a player, for stunned players,
	 * and for the ball square while nobody holds the ball. Only ids 1 to 19 and 101 to 119 are
	 * taken.
	 */
	private boolean selectSquareUnderCursor() {
		
		// the ball square can only be selected while a player holds the ball
		if (isSquareEmpty(cursorSquare) || (cursorSquare.equals(ballSquare) && playerWithBall == -1))
			return false;
		
		int prevSelectedPlayer = selectedPlayer;
		
		// The cell value is taken on trial; values that are not player ids are undone below.
		selectedPlayer = squares[cursorSquare.x][cursorSquare.y];
				
		if (selectedPlayer > 0 && selectedPlayer < 20 ||
		    selectedPlayer > 100 && selectedPlayer < 120) {
			
			if (prevSelectedPlayer == selectedPlayer) {
				unselectPlayer();
				return true;
			}
			else {
			
				// stunned players can't be selected
				if (selectedPlayer >= 100) {
					if (team2Players[selectedPlayer-100][1] == 2) {
						selectedPlayer = prevSelectedPlayer;
						return false;
					}
					
				}
				else {
					if (team1Players[selectedPlayer][1] == 2) {
						selectedPlayer = prevSelectedPlayer;
						return false;
					}
				}
			
				selectedPlayerSquare.setLocation(cursorSquare);
			}
		}
		else {
			selectedPlayer = prevSelectedPlayer;
			return false;
		}
		
		// normalize status of previous selected and selected players
		normalizeStatus(prevSelectedPlayer);
		// normalizeStatus toggles each status: the previous player leaves its selected form and
		// the new one enters it, for example 4 back to 0 and 3 to 5.
		normalizeStatus(selectedPlayer);
		repaint(); // paints highlight square
		
		// Old and new ids differ here, so the event is always delivered.
		firePropertyChange("SELECTED_PLAYER",prevSelectedPlayer,selectedPlayer);
				
		return true;
		
	}
	
	private boolean selectSquare(Point p) {
		
		if (isSquareEmpty(p) || cursorSquare.equals(p))
			return false;
		
		int prevSelectedPlayer = selectedPlayer;
		
		selectedPlayer = squares[p.x][p.y];
		
		// if selected player is previous selected player, unselect player
		if (prevSelectedPlayer == selectedPlayer) {
			unselectPlayer();
			return true;
		}
		else {
	
			// stunned players can't be selected
			if (selectedPlayer >= 100) {
				if (team2Players[selectedPlayer-100][1] == 2) {
					selectedPlayer = -1;
					return false;
				}
			}
			else if (team1Players[selectedPlayer][1] == 2) {
				selectedPlayer = -1;
				return false;
			}
			
			selectedPlayerSquare.setLocation(p);
		}
		
		// normalize status of previous selected and selected players
		normalizeStatus(prevSelectedPlayer);
		normalizeStatus(selectedPlayer);
		repaint(); // paints highlight square
		
		firePropertyChange("SELECTED_PLAYER",prevSelectedPlayer,selectedPlayer);
					
		return true;
		
	}
	
	/**
	 * Selects a player by id without firing SELECTED_PLAYER. It returns -1 for ids outside 0 to
	 * 119 or for stunned players, which also leaves selectedPlayer at -1, and 0 otherwise.
	 * Choosing the id that is already selected goes through unselectPlayer, which does fire the
	 * event.
	 */
	public int setSelectedPlayerNoEvent(int pid) {
		
		// ignore invalid values
		if (pid < 0 || pid > 119) {
			return -1;
		}
		
		int prevSelectedPlayer = selectedPlayer;
		
		// if selected player is previous selected player, unselect player
		if (prevSelectedPlayer == pid) {
			unselectPlayer();
			return 0;
		}
		else {
			
			selectedPlayer = pid;
			
			// stunned players can't be selected
			if (selectedPlayer >= 100) {
				if (team2Players[selectedPlayer-100][1] == 2) {
					selectedPlayer = -1;
					return -1;
				}
			}
			else if (team1Players[selectedPlayer][1] == 2) {
				selectedPlayer = -1;
				return -1;
			}
			
			// The selection square comes from the player's stored row, not from the cursor.
			selectedPlayerSquare.setLocation(getPlayerSquare(selectedPlayer));
		}
		
		// normalize status of previous selected and selected players
		normalizeStatus(prevSelectedPlayer);
		normalizeStatus(selectedPlayer);
		repaint(); // paints highlight square
					
		return 0;
		
	}
	
	/**
	 * Fires SELECTED_PLAYER from the old id to -1; with nothing selected the two values match and
	 * no event is delivered.
	 */
	public void unselectPlayer() {
		
		int prevSelectedPlayer = selectedPlayer;
		
		selectedPlayer = -1;
		selectedPlayerSquare.setLocation(new Point(-1,-1));	
		
		normalizeStatus(prevSelectedPlayer);
		highlightSquares.clear();
		repaint();
		
		
		firePropertyChange("SELECTED_PLAYER",prevSelectedPlayer,selectedPlayer);
	}
	
	/**
	 * Same steps as unselectPlayer, without the event.
	 */
	public void unselectPlayerNoEvent() {
		
		int prevSelectedPlayer = selectedPlayer;
		
		selectedPlayer = -1;
		selectedPlayerSquare.setLocation(new Point(-1,-1));	
		
		normalizeStatus(prevSelectedPlayer);
		highlightSquares.clear();
		repaint();		
	}
	
	/**
	 * Moves only the dragged player's stored coordinates. The grid keeps the player in the old
	 * cell until finishPlayerDrag, while paint draws from the coordinates, so the disc follows the
	 * pointer.
	 */
	private void dragPlayer(MouseEvent me) {

		Point p = new Point(me.getX(),me.getY());

		setCursorPixel(p);
		
		Point prevSquare = cursorSquare;
		
		updateCursorSquare(p);
		
		// Squares outside the grid are ignored, so the player stays at the last in-bounds square.
		if (!isInBounds(cursorSquare)) {
			return;
		}

		if (selectedPlayer >= 100) {
			  team2Players[selectedPlayer-100][2] = cursorSquare.x;
			  team2Players[selectedPlayer-100][3] = cursorSquare.y;
		} 
		else if (selectedPlayer >= 0 && selectedPlayer <= 19) { 
			  team1Players[selectedPlayer][2] = cursorSquare.x;
			  team1Players[selectedPlayer][3] = cursorSquare.y;
		} else {
			  return;
		}
	  
		// repaint if the square changed
		if (!prevSquare.equals(cursorSquare)) repaint();		  
	}

	/**
	 * Turns the square half a turn about the field's centre, which takes one endzone onto the
	 * other on every layout, e.g. (0,2) -> (51,13) on the 52 by 16 squares of layout 1. p itself
	 * is changed and returned.
	 */
	public Point mirrorSquare(Point p) {
		
		// invalid point -- do not modify
		
		if (p.x == -1 && p.y == -1)
				return p;
		
		p.x = fieldSize.width/30 - 1 - p.x;
		p.y = fieldSize.height/30 - 1 - p.y;
		
		return p;
	}
	
	/**
	 * Ends a setup drag and always unselects the player afterwards.
	 */
	private void finishPlayerDrag() {
				
		// change mode
		setMode(0);
		
		// isSquareInOpponentEndZone(3 - setupTeam, ...) reads the setup team's own list: for team
		// 1 it asks about team 2, whose opponent endzone is endzone1Squares. Requiring value 95
		// also refuses a cell another player has already taken.
		if (!isInBounds(cursorSquare) || squares[cursorSquare.x][cursorSquare.y] != 95
				|| !isSquareInOpponentEndZone(3 - setupTeam, cursorSquare)) {
			
			// return player to previous position if dropped outside his own endzone, and don't fire events
			
			if (selectedPlayer >= 100) {
				
				team2Players[selectedPlayer-100][2] = selectedPlayerSquare.x;
				team2Players[selectedPlayer-100][3] = selectedPlayerSquare.y;
			}
			else{
				  team1Players[selectedPlayer][2] = selectedPlayerSquare.x;
				  team1Players[selectedPlayer][3] = selectedPlayerSquare.y;
			}
		
			repaint();
		}
		else {
			
			// remove player from original square and set new one

			if (selectedPlayer >= 100) {
				
				// The old cell gets back the value saved under the player, and the new cell's
				// value is saved before the id overwrites it.
				squares[selectedPlayerSquare.x][selectedPlayerSquare.y] = team2Players[selectedPlayer-100][5];
				team2Players[selectedPlayer-100][2] = cursorSquare.x;
				team2Players[selectedPlayer-100][3] = cursorSquare.y;
				team2Players[selectedPlayer-100][5] = squares[cursorSquare.x][cursorSquare.y];
				squares[cursorSquare.x][cursorSquare.y] = selectedPlayer;
			}
			else{
				
				squares[selectedPlayerSquare.x][selectedPlayerSquare.y] = team1Players[selectedPlayer][5];
				team1Players[selectedPlayer][2] = cursorSquare.x;
				team1Players[selectedPlayer][3] = cursorSquare.y;
				team1Players[selectedPlayer][5] = squares[cursorSquare.x][cursorSquare.y];
				squares[cursorSquare.x][cursorSquare.y] = selectedPlayer;
			}
			
			Point nextPoint = (Point) cursorSquare.clone();
			// The value is the id plus 100, then the square: player 3 dropped on (2,5) gives
			// "103:2:5", and team 2's player 105 gives "205:2:5". The old value "1" always differs
			// from it.
			String playerText = (getSelectedPlayer()+100)+":";
			String squareText = nextPoint.x+":"+nextPoint.y;
			firePropertyChange("PLAYER_SET_AT_SQUARE","1",playerText+squareText);

		}
		
		// remove selected player
		unselectPlayer(); 
		
	}

	/**
	 * Paints straight over the old content without clearing first.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Draws in layers: background image, team names, path markers, disc players and ball, action
	 * overlays, icon players and ball, the ruler, the cursor position text and the cursor
	 * highlight. Overlay painting also refills highlightSquares and sets interceptionPossible,
	 * both of which later clicks read.
	 */
	public void paint(Graphics g) {
		super.paint(g);
				
		// Until readyToPaint is set, only the cleared background shows.
		if (!readyToPaint)
			return;
		
		Graphics2D g2 = (Graphics2D) g;

		// paint background image
		g2.drawImage(fieldImage,null,0,0);
		
		// paint team names
        paintTeamNames(g);
		
		if (!moveSquareRects.isEmpty()) {
			for (int i = 0; i < moveSquareRects.size(); i++)
				paintMoveRect(g,(Rectangle) moveSquareRects.elementAt(i),i);
		}
		
        // Discs are drawn before the overlays, so the XOR highlights show on top of them; icons
        // come after the overlays, so the highlights do not change them.
        if (!useIcons) {
	        paintPlayers(g);
	        
	        // draw ball on top of field (but under square highlight)
	        if (!getPlayerSquare(getPlayerWithBall()).equals(ballSquare))
			   drawBall(g,ballSquare,0);
        }
		
		// draw squares for current player's action
		if (mode == 17 && phase == 2)
			paintSquareOverlay(g,passOrigin,mode);
		else if ((mode == 11 || selectedPlayer != -1 || mode == 12
						 || mode == 14 || mode == 13) && phase == 2)
			paintSquareOverlay(g,selectedPlayerSquare,mode);

		
		// The ball is drawn only when it is not on its holder's square. getPlayerSquare(-1) is
		// (-1,-1), so a loose ball is drawn unless ballSquare is (-1,-1) too.
		if (useIcons) {
			// draw players/ball with icons
			paintPlayersInOrder(g);
	        if (!getPlayerSquare(getPlayerWithBall()).equals(ballSquare))
			   drawBall(g,ballSquare,0);
		}
		
		// draw pass range lines
		if (dragging && dragFrom != null && dragTo != null)
			paintPassLines(g,dragFrom,dragTo);
	
		// The cursor square is shown as the text "( x, y )" at pixel (60,15).
		g.setColor(Color.white);
		g.setFont(AltaToResources.m_Font);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawString(getCursorPos(), 60, 15);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);
		
		paintCursorSquare(g);
		
	}
	
	public String getCursorPos() {
		
		return ""+"( "+Integer.toString(cursorSquare.x)+", "+Integer.toString(cursorSquare.y)+" )";
		
	}
	
	/**
	 * Highlights the square under the cursor with XOR. With a player selected, outside pass modes
	 * only highlighted squares get it; in modes 6 and 17 the interception lines to the cursor are
	 * drawn first.
	 */
	private void paintCursorSquare(Graphics g) {
		
		if (selectedPlayer != -1) {
			
			if (!highlightSquares.contains(cursorSquare) && mode != 6 && mode != 15 && mode != 17)
				return;
			
			if (mode == 6) {
				paintBlockRange(g,selectedPlayerSquare,cursorSquare,false);
			}

		}
		
		if (mode == 17) {
			paintBlockRange(g,passOrigin,cursorSquare,false);
		}
		
		// if during game phase, and not on field, return
		if (phase == 2 && !isSquareOnField(cursorSquare))
			return;
		
		// don't paint square if out of bounds
		if (!isInBounds(cursorSquare))
			return;
		
		// In XOR mode the fill swaps the foreground and background colours, so drawing the same
		// square twice restores it.
		Color typeBackColor = m_HLbackColor;
		Color origColor = g.getColor();
	
		// paint it
		g.setColor(m_HLforeColor);
		
		g.setXORMode(typeBackColor);
		
		Rectangle squareRect = getSquareRect(cursorSquare);
				
		g.fillRect(squareRect.x,squareRect.y,squareRect.width,squareRect.height);
		
		g.setColor(origColor);
		g.setPaintMode();	
	}
	
	private void xorHighlight(Graphics g, Point p) {
		
		Color typeBackColor = m_HLbackColor;
		Color origColor = g.getColor();
		
		// paint it
		g.setColor(m_HLforeColor);
		
		g.setXORMode(typeBackColor);
		
		Rectangle squareRect = getSquareRect(p);
				
		g.fillRect(squareRect.x,squareRect.y,squareRect.width,squareRect.height);
		
		g.setColor(origColor);
		g.setPaintMode();
				
	}
	
	/**
	 * Fills a square half transparent in the colour of a range band: 0 quick, 1 short, 2 long, 3
	 * bomb, 4 interception. Range squares, but not interception squares, also go into
	 * highlightSquares.
	 */
	private void paintPassRange(Graphics g, Point playerSquare, int saveType) {
		
		Color passFillColor = Color.black;
				
		switch (saveType) {
	    case 0: 
			   {
			     // Quick Pass
			     passFillColor = m_QpassColor;
			     break;
			   }
	    case 1:
			   {
			     // Short Pass
			     passFillColor = m_SpassColor;
			     break;
			   }
	    case 2:
			   {
			     // Long Pass
			     passFillColor = m_LpassColor;
			     break;
			   }
	    case 3:
			   {
			     // Bomb
			     passFillColor = m_BpassColor;
			     break;
			   }
		case 4:
			   {
			     // interception
			     passFillColor = m_InteceptionColor;
			     break;
			   }
		   default:
		      break;
		}
		
		Graphics2D g2 = (Graphics2D) g;

		Color origColor = g.getColor();
		  
		g.setColor(passFillColor);
		  
		// save composite
		Composite savedComp = g2.getComposite();
		  
		// SRC_OVER at 0.5 lets the floor tile show through the fill.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
		  
		Rectangle squareRect = getSquareRect(playerSquare);
						
		g.fillRect(squareRect.x,squareRect.y,squareRect.width,squareRect.height);
		  
		if (!highlightSquares.contains(playerSquare) && saveType != 4) {
	    	highlightSquares.addElement(playerSquare.clone());
	    }
		  
		// restore composite
		g2.setComposite(savedComp);

		g.setColor(origColor);
		
	}
	
	// marks opponents who could intercept a pass from player to sq; when dragCursor
	// is set, the squares are highlighted instead and no ruler is drawn
	private void paintBlockRange(Graphics g, Point player, Point sq, boolean dragCursor) {
	 
		// Nothing is drawn for a target off the grid.
		if (!isSquareOnField(sq))
			return;
		
		// With dragCursor set, the possible interceptors become the only highlighted squares, so a
		// click can pick one of them.
		if (dragCursor) {
			highlightSquares.clear();
		}
		
		Rectangle passFromSquare = getSquareRect(player);
		Rectangle passToSquare = getSquareRect(sq);
		// The team on the origin square decides who can intercept; an empty origin counts as team
		// 1.
		int pid = getPlayerAtLocation(player);
		
		// pass line is from middle of square to middle of square
		Point fromPoint = new Point();
		Point toPoint = new Point();

		Point blockLine1Point1 = new Point();
		Point blockLine1Point2 = new Point();
		
		Point blockLine2Point1 = new Point();
		Point blockLine2Point2 = new Point();
		
		fromPoint.x = passFromSquare.x + 14;
		fromPoint.y = passFromSquare.y + 14;
		
		toPoint.x = passToSquare.x + 14;
		toPoint.y = passToSquare.y + 14;
		
		// Two side lines run parallel to the centre line, offset about 24 pixels across it for
		// straight passes and 15 pixels on both axes for diagonals. Every integer angle falls into
		// exactly one of the eight bands below.
		int angle = squareAngle(fromPoint,toPoint);
		
		// two side lines parallel to the pass line, offset depending on its angle
		if (angle > 157.5 && angle < 202.5) {	// angle 180
			
			blockLine1Point1.x = fromPoint.x - 28; 
			blockLine1Point1.y = fromPoint.y + 24;
			
			blockLine1Point2.x = toPoint.x + 28;
			blockLine1Point2.y = toPoint.y + 24;
			
			blockLine2Point1.x = fromPoint.x - 28; 
			blockLine2Point1.y = fromPoint.y - 24;
			
			blockLine2Point2.x = toPoint.x + 28;
			blockLine2Point2.y = toPoint.y - 24;
			
		}
		else if (angle > 67.5 && angle < 112.5) {	// angle 90
			
            blockLine1Point1.x = fromPoint.x + 24;
            blockLine1Point1.y = fromPoint.y - 28;
			
			blockLine1Point2.x = toPoint.x + 24;
			blockLine1Point2.y = toPoint.y + 28;
			
            blockLine2Point1.x = fromPoint.x - 24;
            blockLine2Point1.y = fromPoint.y - 28;
			
			blockLine2Point2.x = toPoint.x - 24;
			blockLine2Point2.y = toPoint.y + 28;
		}
		else if (angle > 247.5 && angle < 292.5) {	// angle 270
			
            blockLine1Point1.x = fromPoint.x + 24;
            blockLine1Point1.y = fromPoint.y + 28;
			
			blockLine1Point2.x = toPoint.x + 24;
			blockLine1Point2.y = toPoint.y - 28;
			
            blockLine2Point1.x = fromPoint.x - 24;
            blockLine2Point1.y = fromPoint.y + 28;
			
			blockLine2Point2.x = toPoint.x - 24;
			blockLine2Point2.y = toPoint.y - 28;
		}
		else if ((angle > 22.5 && angle < 67.5) || (angle > 202.5 && angle < 247.5)) {	// 45, 225
			
			blockLine1Point1.x = fromPoint.x - 15;
			blockLine1Point1.y = fromPoint.y - 15;
			
			blockLine1Point2.x = toPoint.x - 15;
			blockLine1Point2.y = toPoint.y - 15;
			
			blockLine2Point1.x = fromPoint.x + 14;
            blockLine2Point1.y = fromPoint.y + 14;
			
			blockLine2Point2.x = toPoint.x + 14;
			blockLine2Point2.y = toPoint.y + 14;
		}
		else if ((angle > 292.5 && angle < 337.5) || (angle > 112.5 && angle < 157.5)) {	// 315, 135
			
			blockLine1Point1.x = fromPoint.x + 14;
			blockLine1Point1.y = fromPoint.y - 15;
			
			blockLine1Point2.x = toPoint.x + 14;
			blockLine1Point2.y = toPoint.y - 15;
			
			blockLine2Point1.x = fromPoint.x - 15;
            blockLine2Point1.y = fromPoint.y + 14;
			
			blockLine2Point2.x = toPoint.x - 15;
			blockLine2Point2.y = toPoint.y + 14;
            
		}
		else if (angle < 22.5 || angle > 337.5) {	// angle 0, 360
			
			// A pass straight to the right has angle 360. Its side lines run 24 pixels above and
			// below the centre line, starting 28 pixels past the thrower and ending 28 pixels
			// short of the target.
			blockLine1Point1.x = fromPoint.x + 28;
			blockLine1Point1.y = fromPoint.y + 24;
			
			blockLine1Point2.x = toPoint.x - 28;
			blockLine1Point2.y = toPoint.y + 24;
			
			blockLine2Point1.x = fromPoint.x + 28;
            blockLine2Point1.y = fromPoint.y - 24;
			
			blockLine2Point2.x = toPoint.x - 28;
			blockLine2Point2.y = toPoint.y - 24;
		}
				
		// get team of player in square
		int teamNum = 1;
		if (pid >= 100)
			teamNum = 2;
		
		Point opPlayerSquare = new Point();
		
		// Reset before the loop, so it reports only this paint's check.
		interceptionPossible = false;
		
		// interceptor must be on the other team
		for (int i=0; i < 20; i++) {
		
			// Prone, stunned and prone-selected players (status 1, 2 or 6) and unused slots cannot
			// intercept.
			if (teamNum == 2) {
				if (team1Players[i][0] == -1 || team1Players[i][1] == 1 || team1Players[i][1] == 2
				  || team1Players[i][1] == 6)
					continue;
				else {
					opPlayerSquare.x = team1Players[i][2];
					opPlayerSquare.y = team1Players[i][3];
				}
			}
			else {
				if (team2Players[i][0] == -1 || team2Players[i][1] == 1 || team2Players[i][1] == 2
						|| team2Players[i][1] == 6)
							continue;	
				else { 
					opPlayerSquare.x = team2Players[i][2];
					opPlayerSquare.y = team2Players[i][3];
				}
			}
			
			if (isSquareOnField(opPlayerSquare)) {
			  // check if square falls on one of the three lines
				Rectangle2D opRect = getSquareRect(opPlayerSquare);
				
				// An opponent counts when his 28-pixel square crosses the centre line or either
				// side line.
				if (opRect.intersectsLine(fromPoint.x,fromPoint.y,toPoint.x,toPoint.y) || 
					opRect.intersectsLine(blockLine1Point1.x,blockLine1Point1.y,blockLine1Point2.x,blockLine1Point2.y) ||
					opRect.intersectsLine(blockLine2Point1.x,blockLine2Point1.y,blockLine2Point2.x,blockLine2Point2.y) ) {
					// Without dragCursor, the square gets the interception colour and the flag is
					// set; with it, the square is highlighted and the flag stays false.
					if (!dragCursor) {
						paintPassRange(g,opPlayerSquare,4);
						interceptionPossible = true;
					}
					else
						addHighlight(g,opPlayerSquare,m_zoneForeColor,m_zoneBackColor);
				}
			}
		}
		
		// draw ruler
		if (!dragCursor && showRangeRuler)
		   paintPassLines(g,fromPoint,toPoint);
	}
	
	/**
	 * Draws the action highlight around sq for overlayMode. By default this is the 3x3
	 * block around sq. Some modes hand off to another painter and return.
	 */
	private void paintSquareOverlay(Graphics g, Point sq, int overlayMode) {
		
		// range of neighbouring squares to check
		int adjMax = 2;
		// The default offsets -1 to 1 cover the eight neighbours.
		int adjMin = -1;

		// pass modes highlight teammates in range
		if (overlayMode == 6 || overlayMode == 17) {
			// Pass modes show teammates by range instead of neighbours.
			paintPassTargets(g,sq);
			return;
		}
		
		// Mode 15 draws the ruler from passOrigin to the cursor while the cursor is within columns
		// 2 to 27 and rows below 15.
		if (overlayMode == 15 && showRangeRuler && cursorSquare.x > 1 && cursorSquare.y < 15 && cursorSquare.x < 28) {
			// draw line to cursor square				
			Rectangle bombFromSquare = getSquareRect(passOrigin);
			Rectangle bombToSquare = getSquareRect(cursorSquare);
			
			Point bombFromPoint = new Point();
			Point bombToPoint = new Point();

			bombFromPoint.x = bombFromSquare.x + 14;
			bombFromPoint.y = bombFromSquare.y + 14;
			
			bombToPoint.x = bombToSquare.x + 14;
			bombToPoint.y = bombToSquare.y + 14;
			
			paintPassLines(g,bombFromPoint,bombToPoint);
		}
		
		// This test reads the field mode rather than overlayMode.
		if (mode == 13) {
			paintBlockRange(g,passOrigin,passDestination,true);
			return;
		}
		
		if (overlayMode == 11) {
			paintPushSquares(g,pushSquare,pushFromDirection);
			return;
		}
		
		if (overlayMode == 12 || overlayMode == 14)
			{ paintHighlightSquares(g); return; }
		
		// The player on the centre square decides whose teammates and opponents squareCategory
		// reports; an empty centre counts as team 1.
		int playerOnSquare = getPlayerAtLocation(sq);

		// mode 8 checks the outer ring of squares
		if (overlayMode == 8) {
			// Mode 8 widens the offsets to -2 to 2 and skips every square whose truncated distance
			// is under 2. (1,1) is 1.41, truncates to 1 and is skipped, while (2,0) and (1,2) are
			// kept, leaving the 16-square outer ring.
			adjMax = 3;
			adjMin = -2;
		}
		
		Point nextSquare = new Point(-1,-1);
		
		for (int i=adjMin; i < adjMax; i++) {
			for (int j=adjMin; j < adjMax; j++) {
				nextSquare.x = sq.x + i;
				nextSquare.y = sq.y + j;
				
				if (overlayMode == 8 && getSquareDist(sq,nextSquare) < 2)
					continue;
				
				if (nextSquare.equals(sq))
					continue;

				// The grid has one spare column and row, so this is the same limit as isInBounds.
				if (nextSquare.x < 0 || nextSquare.x >= (fieldSize.width/30)+1
					|| nextSquare.y < 0 || nextSquare.y >= (fieldSize.height/30)+1)
					continue;

				int category = squareCategory(playerOnSquare,nextSquare);
			
				switch (overlayMode) {
					case 3: 
						{
						// any empty square, ball, teleport, endzone or chest
						if (category == -1 || category == 99 || category == 97 || category == 95 
							|| category == 96)
							addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						break;
					}
					case 4:
					case 16:
						{
						// standing opponents only
						if (category == 1) {
							int nextPlayerStatus = getPlayerStatus(getPlayerAtLocation(nextSquare));
							if (nextPlayerStatus != 1 && nextPlayerStatus != 2)
								addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						}
						break;
					}
					// Mode 5 combines free squares, chests excluded, with standing opponents.
					case 5: 
						{
						if (category == -1 || category == 99 || category == 97 || category == 95)
							addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						else if (category == 1) {
							// standing opponents only
							int nextPlayerStatus = getPlayerStatus(getPlayerAtLocation(nextSquare));
							if (nextPlayerStatus != 1 && nextPlayerStatus != 2)
								addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						}
						
						break;
					}
					case 7:
						{
						// teammates only
						if (category == 0)
							addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						break;
					}
					// Mode 8 keeps only the free squares of the outer ring.
					case 8:
						{
						if (category == -1 || category == 99 || category == 97 || category == 95)
							addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						break;
					}
					// Mode 9 combines free squares with prone or stunned opponents.
					case 9: 
						{
						if (category == -1 || category == 99 || category == 97 || category == 95)
							addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						else if (category == 1) {
							// prone or stunned opponents only
							int nextPlayerStatus = getPlayerStatus(getPlayerAtLocation(nextSquare));
							if (nextPlayerStatus == 1 || nextPlayerStatus == 2)
								addHighlight(g,nextSquare,m_zoneForeColor,m_zoneBackColor);
						}
						break;
					}
					default:
						break;
				}
			}
		}
	}
	
	// highlights the squares a player can be pushed to, or selects the only possible one
	private void paintPushSquares(Graphics g,Point sq,int direction) {
		
		// Each side value from 1 to 8 picks three squares around sq; side 4, for example, gives
		// the column to its left, (x-1, y-1) to (x-1, y+1). The squares come from the
		// pushFromDirection field.
		Point p1 = new Point(-1,-1);
		Point p2 = new Point(-1,-1);
		Point p3 = new Point(-1,-1);
		
		switch (pushFromDirection) {
		  case 1: {
			 p1.setLocation(sq.x+1,sq.y);
			 p2.setLocation(sq.x+1,sq.y+1);
			 p3.setLocation(sq.x,sq.y+1);
			  break;
		  }
		case 2: {
				p1.setLocation(sq.x-1,sq.y+1);
				p2.setLocation(sq.x,sq.y+1);
				p3.setLocation(sq.x+1,sq.y+1);
				   break;
		}
		case 3: {
			p1.setLocation(sq.x-1,sq.y);
			p2.setLocation(sq.x-1,sq.y+1);
			p3.setLocation(sq.x,sq.y+1);
			break;
		}
		case 4: {
			p1.setLocation(sq.x-1,sq.y-1);
			p2.setLocation(sq.x-1,sq.y);
			p3.setLocation(sq.x-1,sq.y+1);
			break;
		   }
		case 5: {
			p1.setLocation(sq.x-1,sq.y);
			p2.setLocation(sq.x-1,sq.y-1);
		    p3.setLocation(sq.x,sq.y-1);
			break;
		}
		case 6: {
			p1.setLocation(sq.x-1,sq.y-1);
			p2.setLocation(sq.x,sq.y-1);
		    p3.setLocation(sq.x+1,sq.y-1);
			  break;
		  }
		case 7: {
			p1.setLocation(sq.x,sq.y-1);
			p2.setLocation(sq.x+1,sq.y-1);
		    p3.setLocation(sq.x+1,sq.y);
			  break;
		  }
		case 8: {
			p1.setLocation(sq.x+1,sq.y-1);
			p2.setLocation(sq.x+1,sq.y);
		    p3.setLocation(sq.x+1,sq.y+1);
			  break;
		  }
		default: break;
		}
		
		// isSquareWall counts off-grid squares as walls, so the board edge blocks pushes too;
		// chests do not count as walls.
		boolean wall1 = isSquareWall(p1);
		boolean wall2 = isSquareWall(p2);
		boolean wall3 = isSquareWall(p3);
		
		boolean sq1open = !wall1;
		boolean sq2open = !wall2;
		boolean sq3open = !wall3;
		
		// if pushing against walls on all sides, select the square itself
		if (wall1 && wall2 && wall3) {
			// With every square walled, the pushed player's own square is chosen.
			int x = sq.x;
			int y = sq.y;
			
			// old and new values must differ for the event to fire
			if (x == y) y = -1;
			
			pendingX = x; // set coords to select later
			pendingY = y;
			
			// The choice is fired later on the event thread through invokeLater, not from inside
			// paint; pendingX and pendingY carry it there.
			SwingUtilities.invokeLater(new fireSelectEvent());
			return;
		}
		
		// check for player on square
		if (!wall1 && getPlayerAtLocation(p1) > 0)
			sq1open = false;
		if (!wall2 && getPlayerAtLocation(p2) > 0)
			sq2open = false;
		if (!wall3 && getPlayerAtLocation(p3) > 0)
			sq3open = false;
		
		
		// if exactly one square is open, then select it
		if ((sq1open && !sq2open && !sq3open) || (!sq1open && sq2open && !sq3open) ||
			(!sq1open && !sq2open && sq3open)) {
			
			// A square is open when it is not a wall and holds no player, and exactly one open
			// square is chosen automatically. With p1 a wall, p2 holding a player and p3 free, p3
			// is selected.
			Point finalSquare = null;
			
			if (sq1open)
				finalSquare = p1;
			else if (sq2open)
				finalSquare = p2;
			else
				finalSquare = p3;
			
			int x = finalSquare.x;
			int y = finalSquare.y;
			
			if (x == y) y = -1;
			
			pendingX = x; // set coords to select later
			pendingY = y;
			
			SwingUtilities.invokeLater(new fireSelectEvent());
			
			return;
				
		}	
		
		// Two or three open squares are highlighted for the user to pick from, with chainPush
		// false.
		chainPush = false;
		
		// all squares occupied -- chain push, any square can be chosen
		if ( (sq1open == false && sq2open == false && sq3open == false) ) {

			// When no square is open because players fill the non-wall ones, every non-wall square
			// is offered and chainPush is set. With p1 a wall and players on p2 and p3, p2 and p3
			// are highlighted.
			chainPush = true;
			sq1open = true;
			sq2open = true;
			sq3open = true;

		}
				
		if (sq1open && !wall1)
			addHighlight(g,p1,m_zoneForeColor,m_zoneBackColor);
		if (sq2open && !wall2)
			addHighlight(g,p2,m_zoneForeColor,m_zoneBackColor);
		if (sq3open && !wall3)
			addHighlight(g,p3,m_zoneForeColor,m_zoneBackColor);
	}
	
	/**
	 * Draws the stored highlight squares again; addHighlight does not add them a second time.
	 */
	private void paintHighlightSquares(Graphics g) {
	 
		Enumeration e = null;
		Point p = null;

		if (highlightSquares != null && !highlightSquares.isEmpty()) {
			e = highlightSquares.elements();
			while (e.hasMoreElements()) {
				p = (Point) e.nextElement();
			
				addHighlight(g,p,m_zoneForeColor,m_zoneBackColor);
			}
		}
		
		return;
		
	}
	
	/**
	 * XOR-fills a square and records a copy in highlightSquares, which makes it a clickable
	 * target.
	 */
	private void addHighlight(Graphics g, Point p, Color fg, Color bg) {
	 
		Color origColor = g.getColor();
		
		g.setColor(fg);
				
		g.setXORMode(bg);
		
		Rectangle squareRect = getSquareRect(p);
				
		g.fillRect(squareRect.x,squareRect.y,squareRect.width,squareRect.height);
		
		if (!highlightSquares.contains(p)) {
			highlightSquares.addElement(p.clone());
		}
		
		g.setColor(origColor);
		g.setPaintMode();

	}
	
	// returns degrees
	private int squareAngle(Point p1, Point p2) {
		
		// Returns the direction from p1 to p2 in whole degrees, counterclockwise from straight
		// right, with screen y treated as pointing up. (100,100) to (200,50), up and right, gives
		// 26; to (200,150), down and right, gives 334; straight left gives 180 and straight right
		// 360.
		int quadrant = 0;
		boolean posX = true;
		boolean posY = true;
		
		double deltaY = (p2.y - p1.y);
		
		if (deltaY < 0) {
			deltaY = -deltaY;
			posY = false;
		}
		
		double deltaX = (p2.x - p1.x);
		
		if (deltaX < 0) {
			deltaX = -deltaX;
			posX = false;
		}
		
		if (posX) 
		  if (posY)
		    quadrant = 2;
		  else
			quadrant = 1;
		else 
		  if (posY)
		    quadrant = 3;
		  else 
		    quadrant = 4;
		
		// atan of |dy|/|dx| gives 0 to 90 degrees; equal points give NaN, which the cast turns
		// into 0.
		int angle = (int) (Math.atan(deltaY/deltaX) * (180/Math.PI));
		
		// Quadrant 1 is up-right, 2 down-right, 3 down-left and 4 up-left on screen; the switch
		// folds the base angle into 0 to 360.
		switch (quadrant) {
		   case 2 : angle = 360 - angle; break;
		   case 3 : angle = 180 + angle; break;
		   case 4 : angle = 180 - angle; break;
		   default : break;
		}
		
		return angle;
	}
	
	/**
	 * Accepts only squares holding a player within columns 2 to 27, and stores the caller's Point
	 * itself, once.
	 */
	public boolean addTackleZone(Point sq) {
		
		if (getPlayerAtLocation(sq) < 0)
			return false;
		
		if (sq.x < 2 || sq.x > 27)
			return false;
		
	    if (!tackleZoneSquares.contains(sq))
		  tackleZoneSquares.addElement(sq);
	    
	    return true;
		
	}
	
	public boolean removeTackleZone(Point sq) {
	  return tackleZoneSquares.removeElement(sq);
	}
	
	private void paintTackleZones(Graphics g) {
	
		Enumeration e = null;
		Point p = null;

	  // highlight tackle zone for all marked squares

		e = tackleZoneSquares.elements();
		
		while (e.hasMoreElements()) {
			p = (Point) e.nextElement();
			paintSquareOverlay(g,p,5);
	    }
	}
	
	/**
	 * Colours each standing teammate of the player on the given square by pass range, measured
	 * between square corners: under 119 pixels quick, under 224 short, under 329 long, under 420
	 * bomb. Four squares straight is 120 pixels, which is short; three squares diagonally is 127,
	 * also short.
	 */
	private void paintPassTargets(Graphics g, Point player) {
		
		int playerCode = getPlayerAtLocation(player);

		if (playerCode < 0 )
	      return;

		Rectangle playerRect = getSquareRect(player);
		
		Point playerPoint = new Point(playerRect.x,playerRect.y);
	    	    
	    Point teammatePoint = new Point(-1,-1);
	    
	    boolean orcPlayer = false;
	    
	    if (playerCode >= 100)
	    	orcPlayer = true;
	    
	    Point teammateSquare = new Point(-1,-1);
				    
		for (int i=0; i < 20; i++) {
			// loop through standing teammates
			if (orcPlayer) {
				if (team2Players[i][0] == -1 || team2Players[i][1] == 1 ||
					team2Players[i][1] == 2)
							continue;
				teammateSquare.setLocation(team2Players[i][2],team2Players[i][3]);
			}
		    else {
		    	if (team1Players[i][0] == -1 || team1Players[i][1] == 1 ||
						team1Players[i][1] == 2)
									continue;		    	
		    	teammateSquare.setLocation(team1Players[i][2],team1Players[i][3]);
		    }
			
			// skip the passing player
			if (player.equals(teammateSquare) || !isSquareOnField(teammateSquare))
				continue;
			
			Rectangle teammateRect = getSquareRect(teammateSquare);
			teammatePoint.setLocation(teammateRect.x, teammateRect.y);					
			
			int teammateDistance = pixelDistance(playerPoint, teammatePoint);
			
			// limitQuick leaves only the quick band, and limitPass drops long and bomb; limitBomb
			// does not change which targets are shown.
			if (teammateDistance < 119)
				paintPassRange(g,teammateSquare, 0);
			else if (teammateDistance < 224 && !limitQuick)
				paintPassRange(g,teammateSquare, 1);
			else if (teammateDistance < 329 && !limitQuick && !limitPass)
				paintPassRange(g,teammateSquare, 2);
			else if (teammateDistance < 420 && !limitQuick && !limitPass)
				paintPassRange(g,teammateSquare, 3);
				
		}
	}
	
			
	/**
	 * The distance is truncated to a whole number, so all eight neighbours, diagonals included,
	 * are at distance 1: (0,0) to (1,1) is 1.41 and gives 1, while (0,0) to (1,2) gives 2. Callers
	 * use == 1 to mean adjacent.
	 */
	public int getSquareDist(Point p1, Point p2) {
	
		// calculate distance
		double a = p1.x - p2.x;
		double b = p1.y - p2.y;
		
		return (int) Math.sqrt((a*a) + (b*b));
	}
	
	/**
	 * Applies the same formula to pixel points.
	 */
	private int pixelDistance(Point p1, Point p2) {
		
		return getSquareDist(p1,p2);
		
	}
	
	// pixel distance between the corners of two squares
	private int squareDistance(Point p1, Point p2) {
		// Squares off the grid map to the corner (-1,-1), so their distance is measured from
		// there.
		Rectangle playerRect = getSquareRect(p1);
		Rectangle teammateRect = getSquareRect(p2);
		
		Point playerPoint = new Point(playerRect.x,playerRect.y);
		Point teammatePoint = new Point(teammateRect.x,teammateRect.y);
		
		return getSquareDist(playerPoint,teammatePoint);
	}
	
/**
 * Maps the corner distance onto the drawing bands: 0 quick, 1 short, 2 long, 3 bomb, -3 beyond
 * bomb. Ten squares straight is 300 pixels, band 2.
 */
public int getPassRange(Point p1, Point p2) {
	
	int distance = squareDistance(p1, p2);
	
	if (distance < 119)
		return 0;
	else if (distance < 224)
		return 1;
	else if (distance < 329)
		return 2;
	else if (distance < 420)
		return 3;
	else
		return -3;
	
	}
	
	
	/**
	 * Endzone, teleport and chest cells and squares with players are not counted.
	 */
	public int getNumMoveSquares(Point sq) {
		int numMoves = 0;

		// count empty or ball squares around sq (columns 2-27, rows 0-14)
		Point nextSquare = new Point(-1,-1);
		for (int i = -1; i < 2; i++) {
		  for (int j = -1; j < 2; j++) {
		    nextSquare.x = sq.x + i;
		    nextSquare.y = sq.y + j;
		    if (nextSquare.equals(sq) || nextSquare.x <= 1 || nextSquare.x >= 28 || nextSquare.y <= -1 || nextSquare.y >= 15) continue;
		    // Team 1 is passed only to fill the argument; the count looks only at -1 and 99, which
		    // do not depend on it.
		    int category = squareCategory(1,nextSquare);
		    if (category == -1 || category == 99) 
		      numMoves++;
		    }
		  }
		
		return numMoves;
	}
	
	// returns the square value for empty, endzone, chest, teleport, wall and ball squares;
	// otherwise 0 for a teammate of whichTeam and 1 for an opponent
	private int squareCategory(int whichTeam, Point p) {
		
		int category = 0;
		int squareValue = squares[p.x][p.y];
		
		switch (squareValue) {
		   case -1 :
		   case 95 :
		   case 96 :
		   case 97 :
		   case 98 :
		   case 99 :
			  category = squareValue; break;
		   default : 
		   {
			   // Ids of 100 and above are team 2 and ids below 50 are team 1; with whichTeam 105,
			   // a square holding 3 is an opponent and gives 1.
			   if ((squareValue >= 100 && whichTeam >= 100) ||
					(squareValue < 50 && whichTeam < 50))
			   category = 0;
		       else
		        category = 1; 
		       break;
		   }
		}		
		
		return category;
	}
	
	/**
	 * Off-grid squares keep x and y at -1, which drawing code tests in order to skip them. Square
	 * (3,1) gives (92,32).
	 */
	public Rectangle getSquareRect(Point sq) {
		// returns the pixel rectangular area that corresponds to the square location
		// at position sq
		
		Rectangle r = new Rectangle(-1,-1,28,28);
		
		if (isInBounds(sq)) {
				
			r.x = (sq.x * 30) + 2;
			r.y = (sq.y * 30) + 2;
			
		}
		
		return r;
	}
	
	// getBallRect() is used for ball movement off the field
	private Rectangle getBallRect(Point sq) {
		
		// Used for off-grid squares, where getSquareRect gives -1. For (-1,5), x is
		// -30+round(-1/15+0.5) = -30 and y is 150+1+round(1.0) = 152.
		Rectangle r = new Rectangle(-1,-1,28,28);
		
		r.x = (sq.x * 30) + (int) Math.round((double) sq.x/15 + .5);
		r.y = (sq.y * 30) + 1 +	(int) Math.round((double) sq.y/10 + .5);		
		
		return r;
	}
	
	
	/**
	 * Grid bounds are columns 0 to width/30 and rows 0 to height/30, spare column and row
	 * included.
	 */
	private boolean isInBounds(Point sq) {
		
		if (sq.x >= 0 && sq.x < (fieldSize.width/30)+1
			&& sq.y >= 0 && sq.y < (fieldSize.height/30)+1)
				return true;
		
		return false;
	}
	
	
	/**
	 * The same test as isInBounds.
	 */
	public boolean isSquareOnField(Point sq) {

		if (sq.x >= 0 && sq.x < (fieldSize.width/30)+1
				&& sq.y >= 0 && sq.y < (fieldSize.height/30)+1)
					return true;
			
		return false;
	}
	
	/**
	 * Inside the grid only walls (98) and chests (96) refuse the ball; squares with players accept
	 * it.
	 */
	public boolean isSquareValidForBall(Point sq) {

		if (sq.x >= 0 && sq.x < (fieldSize.width/30)+1
				&& sq.y >= 0 && sq.y < (fieldSize.height/30)+1) {
				
			if (squares[sq.x][sq.y] == 98 || squares[sq.x][sq.y] == 96)
				return false;
			else
				return true;
			
			}
			
			return false;
	}
	
	/**
	 * Same rule as isSquareValidForBall: only walls and chests refuse a push.
	 */
	public boolean isSquareValidForPush(Point sq) {
		
		if (!isInBounds(sq))
			return false;
		
		int squareValue = squares[sq.x][sq.y];
		
		if (squareValue != 98 && squareValue != 96)
			return true;
		else
			return false;
		
	}

	
	/**
	 * Chests are not walls here, so paintPushSquares may offer a chest square.
	 */
	public boolean isSquareWall(Point sq) {
		// any point not on the field is a wall
		
		if (!isInBounds(sq))
			return true;
		
		if (squares[sq.x][sq.y] == 98)
			return true;
		
		return false;
		}
	
	/**
	 * Team 1's opponent endzone is team 2's list, and any other number gives team 1's list;
	 * Point.equals compares coordinates.
	 */
	public boolean isSquareInOpponentEndZone(int teamNum, Point sq) {
		
		if (!isSquareOnField(sq)) return false;
		
		if (teamNum == 1)
			return endzone2Squares.contains(sq);
		else
			return endzone1Squares.contains(sq);
	}
	
	/**
	 * Squares off the grid are never empty, and endzone cells count as empty.
	 */
	public boolean isSquareEmpty(Point sq) {
		
		int category = -8;
		
		if (sq.x >= 0 && sq.x < (fieldSize.width/30)+1
				&& sq.y >= 0 && sq.y < (fieldSize.height/30)+1)
		  category = squares[sq.x][sq.y];
		else return false;
		
		if (category == -1 || category == 95)
			return true;
		else
			return false;
	}
	
	/**
	 * Converts pixels to a square by dividing by 30, with no bounds check. An x below 31 or a y
	 * below 32 maps to 0, so pixel (30,31) gives (0,0) and (95,61) gives (3,2).
	 */
	public Point getSquareFromCursor(Point p) {
		
		Point square = new Point(-1,-1);
		
	    if (p.x < 31)
		     square.x = 0;
		else
		  square.x = p.x / 30;
	    
		if (p.y < 32)
		      square.y = 0;
		else
		  square.y = p.y / 30;
			
		return square;
	}
	/**
	 * Same conversion as getSquareFromCursor, except that a pixel outside 0 to the panel size
	 * gives (-1,-1). The limits are inclusive, so pixel 1562 on layout 1 maps to column 52, the
	 * spare column.
	 */
	private void updateCursorSquare(Point p) {
		// sets cursorSquare position to match the pixel position p 
		Point square = new Point(-1,-1);
		
		if (p.x < 0 || p.x > fieldSize.width || p.y < 0 || p.y > fieldSize.height) {
	      // off field 
		  setCursorSquare(square);
		}
		else {
		
		if (p.x < 31)
	      square.x = 0;
	    else
		  square.x = p.x / 30;
		
		if (p.y < 32)
	      square.y = 0;
	    else
		  square.y = p.y / 30;
	    
	    setCursorSquare(square);
		}
	}
	
	/**
	 * A new Point is always installed rather than the old one changed, which lets mouseMoved
	 * compare the previous square against the new one.
	 */
	private void setCursorSquare(Point p) {
		cursorSquare = p;
		}
	
	private void setCursorPixel(Point p) {
		cursorPixel = p;
	}
	
	// methods for setting player locations
	public int setHumanLocation(Point p,int position,int role,int status,boolean alwaysAssists,String altLabel,String iconName) {
		
		// Places the team 1 player in slot position with his role and status. Returns -1 for a
		// slot outside 0 to 19, -2 when the in-grid target holds anything but empty or endzone, -4
		// when the slot is already in use, and 0 on success; the target check comes first.
		if (position < 0 || position > 19)
			return -1;
		
		// target square must be empty or endzone
		if (isInBounds(p)) {
			if (squares[p.x][p.y] != -1 && squares[p.x][p.y] != 95)
				return -2;
		}
				
		if (team1Players[position][0] == -1) {
			
			team1Players[position][0] = role; team1Players[position][1] = status;
			team1Players[position][2] = p.x; team1Players[position][3] = p.y; 
			
			if (alwaysAssists)
				team1Players[position][6] = 1;
			
			// only store and swap squares if player position is in a valid square
			
			if (isInBounds(p)) {
				// The cell's old value is saved in index 5, so moving the player away restores it,
				// for example 95 for an endzone. Off-grid targets such as (-1,-1) store only the
				// coordinates and leave the grid alone.
				team1Players[position][5] = squares[p.x][p.y];
				// mark square as occupied
				squares[p.x][p.y] = position;
			}
		}
		else 
			return -4;
		
		// Label and icon name are stored only after a successful placement.
		team1Labels[position] = altLabel;
		team1IconNames[position] = iconName;
		
		return 0;
	}
	
	/**
	 * Team 2 version of setHumanLocation; the grid gets position+100, so slot 5 shows as 105.
	 */
	public int setOrcLocation(Point p,int position,int role,int status,boolean alwaysAssists,String altLabel,String iconName) {
			
		if (position < 0 || position > 19)
			return -1;
				
		// target square must be empty or endzone
		if (isInBounds(p)) {
			if (squares[p.x][p.y] != -1 && squares[p.x][p.y] != 95)
				return -2;
		}
		
		if (team2Players[position][0] == -1) {
			
			team2Players[position][0] = role; team2Players[position][1] = status;
			team2Players[position][2] = p.x; team2Players[position][3] = p.y; 
			
			if (alwaysAssists)
				team2Players[position][6] = 1;
			
			// only store and swap squares if player position is in a valid square
			
			if (isInBounds(p)) {
				team2Players[position][5] = squares[p.x][p.y];
				// mark square as occupied
				squares[p.x][p.y] = position+100;
			}
		}
		else 
			return -4;
		
		team2Labels[position] = altLabel;
		team2IconNames[position] = iconName;

		return 0;
	}
	
	// toggles between a status and its selected variant
	private void normalizeStatus(int pid) {
		// -1 if no current selection
		if (pid < 0)
			return;
		
		// Statuses 0, 1 and 3 take their selected forms 4, 6 and 5, and those forms go back again;
		// leaving a selected form also clears highlightSquares. Calling twice restores the status,
		// and stunned (2) or other values stay as they are.
		boolean orc = false;
		
		if (pid >= 100)
			orc = true;
		
		int status = 0;
		
		if (orc)	
			status = team2Players[pid-100][1];
		else
			status = team1Players[pid][1];
		
		switch (status) {
		   case 0 : { status = 4; break; }
		   case 1 : { status = 6; break; }
		   case 3 : { status = 5; break; }
		   case 4 : { status = 0; highlightSquares.clear(); break; }
		   case 5 : { status = 3; highlightSquares.clear(); break; }
		   case 6 : { status = 1; highlightSquares.clear(); break; }
		   
		   // other statuses are unchanged
		   default : break;
		}
		
		if (orc)	
			team2Players[pid-100][1] = status;
		else
			team1Players[pid][1] = status;
		
		return;
	}
	
	public int getPlayerAtLocation(Point p) {
		
		if (!isInBounds(p)) return -1;
		
		int pid = squares[p.x][p.y];
		
		// Terrain and ball values read as -1, so only player ids come through; a player standing
		// on the ball's cell is returned, since his id replaced 99 there.
		if (pid == 99 || pid == -1 || pid == 95 || pid == 98 ||
			pid == 97 || pid == 96)
			pid = -1;
		
		return pid;
	}
	
	// methods for getting ball locations

	public int setBallLocation(Point p) {
		
		// Puts the loose ball on p and marks the grid. Returns -3 for an off-grid square in phase
		// 1, -2 for a wall or a cell already marked as ball, and 0 otherwise; p itself becomes
		// ballSquare, not a copy.
		boolean outsideField = false;
		
		if (!isInBounds(p))
			outsideField = true;
		
		if (outsideField && phase == 1)
			return -3;
		
		// verify that ball can be placed here
		if (!outsideField && (squares[p.x][p.y] == 99 || squares[p.x][p.y] == 98))
			return -2;
		
		// For an off-grid square, the last square is remembered and the grid is left alone.
		if (outsideField)
			previousBallSquare = ballSquare;
		
		ballSquare = p;
		
		// clear previous ball square
		if (!outsideField && isInBounds(previousBallSquare) && squares[previousBallSquare.x][previousBallSquare.y] == 99)
			squares[previousBallSquare.x][previousBallSquare.y] = squareUnderBall;
		
		// The 99 marker goes only on empty, endzone or teleport cells, and the value under it is
		// saved; on a player's cell the id stays and only ballSquare tracks the ball. In phase 1,
		// placing at (10,5) and then at (12,5) sets (10,5) back to -1 and (12,5) to 99.
		if (!outsideField && (squares[p.x][p.y] == -1 || squares[p.x][p.y] == 95 ||
				squares[p.x][p.y] == 97 ) ) {
			squareUnderBall = squares[p.x][p.y];
			squares[p.x][p.y] = 99;
		}
			
		// In phase 1 the new square becomes the one the next placement clears.
		if (phase == 1)
			previousBallSquare = ballSquare;
		
		repaint();
		
		return 0;
	}
	
	public Point getBallLocation() {
		return ballSquare;
	}
	
	/**
	 * Stores the status as given; ids outside 0 to 119 return -1.
	 */
	public int setPlayerStatus(int pid,int status) {
		
		if (pid < 0 || pid > 119) return -1;
		
		boolean orc = false;
		
		if (pid >= 100)
			orc = true;
		
		if (orc)	
			team2Players[pid-100][1] = status;
		else
			team1Players[pid][1] = status;
		
		repaint();
		
		return 0;
	}
	
	/**
	 * Ids outside 0 to 119 give -1, the same value a cleared slot holds.
	 */
	public int getPlayerStatus(int pid) {
		
		if (pid < 0 || pid > 119) return -1;
		
		boolean orc = false;
		
		if (pid >= 100)
			orc = true;
		
		int status = 0;
		
		if (orc)	
			status = team2Players[pid-100][1];
		else
			status = team1Players[pid][1];
		
		return status;
	}
	
	/**
	 * Hands the ball to a player on the grid. Returns -3 for a player off the grid; -1 for no
	 * player, for status 1, 2 or 6, or for statuses 7 to 10; 0 when he already holds the ball or
	 * the hand-off succeeds.
	 */
	public int setPlayerWithBall(int pid) {
		
		if (pid == -1) return -1;
		
		boolean orc = false;
		
		if (pid >= 100)
			orc = true;
		
		int status = 0;
		Point location = new Point();
		
		if (orc) {
			status = team2Players[pid-100][1];
			location.x = team2Players[pid-100][2];
			location.y = team2Players[pid-100][3];
		}
		else {
			status = team1Players[pid][1];
			location.x = team1Players[pid][2];
			location.y = team1Players[pid][3];
		}
			
		if (!isSquareOnField(location))
			return -3;
		
		// prone or stunned players can't hold the ball
		if (status == 1 || status == 2 || status == 6)
			return -1;
		
		int handedBallStatus = 0;
		
		// Status 0 becomes 3 and 4 becomes 5, the ball-holding forms; any other status falls to 0.
		switch (status) {
		   case 0 : { handedBallStatus = 3; break; }
		   case 7 :
		   case 8 :
		   case 9 :
		   case 10 :
			   return -1;
		   case 3 :
		   case 5 : 
			{
			// player already has the ball
			return 0;
		}
		   case 4 : { handedBallStatus = 5; break; }
		    default: break;
		}
		
		// The new holder's status changes before the old holder loses the ball; a player who
		// already held it returned earlier.
		if (orc)	
			team2Players[pid-100][1] = handedBallStatus;
		else
			team1Players[pid][1] = handedBallStatus;
		
		// remove ball from previous player's hands
		if (playerWithBall != -1)
			removeBallFromPlayer(playerWithBall);

		previousBallSquare = ballSquare;
		
		// ballSquare becomes a new Point at the holder's square; the grid's 99 marker is not
		// touched here.
		ballSquare = location;

		playerWithBall = pid;
		
		repaint();
		
		return 0;
	}
	
	/**
	 * Turns 3 back into 0 and 5 into 4, and leaves other statuses alone. playerWithBall becomes -1
	 * whatever id is passed, -1 included.
	 */
	public void removeBallFromPlayer(int pid) {
		
		int unhandedBallStatus = 0;
		
		if (pid != -1) {

		boolean orc = false;
		
		if (pid >= 100)
			orc = true;
		
		int status = 0;
		
		if (orc)	
			status = team2Players[pid-100][1];
		else
			status = team1Players[pid][1];
		
		switch (status) {
		   case 0 :
		   case 1 :
		   case 2 :
		   case 4 :
		   case 6 :
		   case 7 :
		   case 8 :
		   case 9 :
		   case 10 :
			   unhandedBallStatus = status; break;
		   case 3 : { unhandedBallStatus = 0; break; }
		   case 5 : { unhandedBallStatus = 4; break; }
		   default: break;
		}
		
		if (orc)	
			team2Players[pid-100][1] = unhandedBallStatus;
		else
			team1Players[pid][1] = unhandedBallStatus;
		}
		
		playerWithBall = -1;

		return;
	}
	
	public int getPlayerWithBall() {
		return playerWithBall;
	}
	

	/**
	 * Draws both team names in white at 75% opacity, each turned by its angle about the panel
	 * origin; nothing is drawn unless both names are set. The graphics state is saved first and
	 * restored at the end.
	 */
	private void paintTeamNames(Graphics g) {
		
		if (team1Name.equals("") || team2Name.equals(""))
				return;
		
		Graphics2D g2 = (Graphics2D) g;
		
		// save graphics state
		Color origColor = g2.getColor();
		Font origFont = g2.getFont();
		AffineTransform origTransform = g2.getTransform();
		AlphaComposite origComposite = (AlphaComposite) g2.getComposite();
		
		
		g2.setColor(Color.white);
		g2.setFont(AltaToResources.m_Font);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));
		
		// draw team names centered on their positions
		if (team1NameWidth == -1) {
			Rectangle2D r1 = g2.getFontMetrics().getStringBounds(team1Name.toUpperCase(),g2);
			team1NameWidth = (int) (r1.getBounds().getWidth() / 2);
		}
		
		// The rotation turns the whole coordinate space, so the anchors are given in the turned
		// space (see team1NameX).
		g2.transform(AffineTransform.getRotateInstance(Math.toRadians(team1NameAngle)));
		
		g2.drawString(team1Name.toUpperCase(),team1NameX - team1NameWidth,team1NameY);
				
		if (team2NameWidth == -1) {
			Rectangle2D r2 = g2.getFontMetrics().getStringBounds(team2Name.toUpperCase(),g2);
			team2NameWidth = (int) (r2.getBounds().getWidth() / 2);
		}
		
		// Team 2's rotation starts again from the saved transform, not from team 1's.
		g2.setTransform(origTransform);
		g2.transform(AffineTransform.getRotateInstance(Math.toRadians(team2NameAngle)));
		
		g2.drawString(team2Name.toUpperCase(),team2NameX - team2NameWidth,team2NameY);
				
		g2.setTransform(origTransform);
		
		g2.setComposite(origComposite);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(origColor);
		g2.setFont(origFont);
	}
	
	/**
	 * Draws every used slot of both teams as discs; slots at (-1,-1) get no square rectangle and
	 * drawPlayer skips them.
	 */
	private void paintPlayers(Graphics g) {
		
		for (int j = 0; j < 20; j++) {
			
		  boolean moved = false;
			
		if (team1Players[j][0] != -1) {
			  
		  Point p1 = new Point(team1Players[j][2],team1Players[j][3]);
		  
		  if (team1Players[j][4] == 1)
			moved = true;
		  
		  // The slot index is passed as position, so the numbers shown run 0 to 19 for both teams.
		  drawPlayer(g,p1,team1Players[j][0],team1Players[j][1],1,moved,j,team1Players[j][7] == 1,team1Players[j][8] == 1);
		}

		moved = false;
		
		if (team2Players[j][0] != -1) {

		  Point p2 = new Point(team2Players[j][2],team2Players[j][3]);
		  
		  if (team2Players[j][4] == 1)
			  moved = true;
		  
		  drawPlayer(g,p2,team2Players[j][0],team2Players[j][1],2,moved,j,team2Players[j][7] == 1,team2Players[j][8] == 1);	      
		}
		
		}		
	}
	
	// draws players row by row so that larger icons overlap correctly
	private void paintPlayersInOrder(Graphics g) {
				
		// Ids are collected by scanning rows from the top, left to right within each row, so lower
		// players are drawn later and overlap the ones above; players off the grid are not drawn.
		Point p = new Point();
	    
		int count = 0, pnum = 0;
			
		for (int j=0; j < squares[0].length; j++) {
		  for (int i=0; i < squares.length; i++) {
		    p.setLocation(i,j);
		    pnum = getPlayerAtLocation(p);
		    if (pnum != -1) {
		      visiblePlayers[count] = pnum;
		      count++;
		    }
		  }	  
		}
		
		for (int i=0; i < count; i++) {
		  boolean moved = false;
		  int pid = visiblePlayers[i];
		  
		  if (pid < 100 && team1Players[pid][0] != -1) {		  
			Point p1 = new Point(team1Players[pid][2],team1Players[pid][3]);	
			
			if (team1Players[pid][4] == 1)
			  moved = true;
			
			drawPlayerIcon(g,p1,team1Players[pid][0],team1Players[pid][1],1,moved,pid,team1Players[pid][7] == 1,team1Players[pid][8] == 1);
		  }
		  else 
			if (team2Players[pid-100][0] != -1) {
				
				// Team 2 ids are turned into slot numbers before the row is read.
				pid = pid - 100;
			
		    Point p2 = new Point(team2Players[pid][2],team2Players[pid][3]);

		    if (team2Players[pid][4] == 1)
		      moved = true;
		  
		    drawPlayerIcon(g,p2,team2Players[pid][0],team2Players[pid][1],2,moved,pid,team2Players[pid][7] == 1,team2Players[pid][8] == 1);	      
		  }
		}
		
	}
		
	/**
	 * Shortcut with the tackle zone and block flags off; movePlayerGraphics uses it for the end of
	 * the trail.
	 */
	private void drawPlayer(Graphics g, Point p, int role, int status, int teamNum, boolean moved, int position) {
		drawPlayer(g,p,role,status,teamNum,moved,position,false,false);
	}
	
	private void drawPlayer(Graphics g, Point p, int role, int status, int teamNum, boolean moved, int position,boolean noTackleZone) {
		drawPlayer(g, p, role, status, teamNum, moved, position, noTackleZone, false);
	}
	
								
	/**
	 * Draws the disc with a role letter or altLabel, then the ring and icon for the status. Moved
	 * players are drawn at 60% alpha and the composite is restored at the end.
	 */
	private void drawPlayer(Graphics g, Point p, int role, int status, int teamNum, boolean moved, int position,boolean noTackleZone, boolean blocked) {
		
		// A square rectangle at (-1,-1) means the player is off the grid, so nothing is drawn.
		Rectangle squareRect = getSquareRect(p);
	    
	    if (squareRect.x < 0 || squareRect.y < 0)
	    	 return;
		
		AlphaComposite origComposite = null;
		Graphics2D g2 = null;
		
		// moved players are drawn translucent
		if (moved) {
			// The composite is saved so it can be restored at the end.
			g2 = (Graphics2D) g;
			origComposite = (AlphaComposite) g2.getComposite();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f));
		}
	    				
		Ellipse2D ellipse2d = null;
		Color typeForeColor = null;
		Color typeBackColor = null;
		Color typeTextColor = null;
		String altLabel = null;
		HashMap teamFonts = null;
				
		if (teamNum == 1) {
			typeForeColor = team1Color;
			typeBackColor = team1BackColor;
			typeTextColor = team1TextColor;
			altLabel = team1Labels[position];
			teamFonts = team1Fonts;
			// The cache records the font it was built for on first use.
			if (!teamFonts.containsKey("font")) {
				teamFonts.put("font",team1FontName);
				teamFonts.put("style",Integer.toString(team1FontStyle));
			}
		}
		else {
			typeForeColor = team2Color;
			typeBackColor = team2BackColor;
			typeTextColor = team2TextColor;
			altLabel = team2Labels[position];
			
		    // use team 1's font cache if both teams use the same font and style
			String f1 = (String) team1Fonts.get("font");
			// When team 2 uses the same font name, ignoring case, and the same style, it reads
			// team 1's cache, so each label is fitted only once.
			if (f1 != null && f1.equalsIgnoreCase(team2FontName) && team1FontStyle == team2FontStyle) {
				teamFonts = team1Fonts;
			}
			else {
				teamFonts = team2Fonts;
				if (!teamFonts.containsKey("font")) {
					teamFonts.put("font",team2FontName);
					teamFonts.put("style", Integer.toString(team2FontStyle));
				}
			}
		}
		  		  
		  // A stored label replaces the role letter.
		  if (altLabel != null) {
			  ellipse2d = drawLabel(g,p,altLabel,typeForeColor,typeBackColor,typeTextColor,teamFonts);
		  }
		  else {
		    
		  // Each role number maps to a one- or two-letter label.
		  switch(role) {
	      
	      case 0 :
	      case 5 :
	      case 9 :
	      case 13 :
	      case 17 :
	      case 21 :
	      case 25 :
	      case 34 :
	      case 41 :
	      case 43 :
	      case 47 :
	      case 48 :
	      case 199 :
	      { ellipse2d = drawLabel(g,p,"L",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 1 :
	      case 8 :
	      case 10 :
	      case 16 :
	      case 23 :
	      case 27 :
	      case 35 :
	      case 38 :
	      case 40 :
	      case 46 :
	      { ellipse2d = drawLabel(g,p,"B",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 2 :
	      case 7 :
	      case 11 :
	      case 15 :
	      case 19 :
	      case 28 :
	      case 36 :
	      case 44 :
	      { ellipse2d = drawLabel(g,p,"T",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 3 :
	      case 12 :
	      case 14 :
	      case 37 :
	      case 45 :
	      { ellipse2d = drawLabel(g,p,"C",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 6 : { ellipse2d = drawLabel(g,p,"Bo",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 18 :
	      case 22 :
	      case 29 :
	      case 49 :
	      case 52 :
	      { ellipse2d = drawLabel(g,p,"S",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 20 :
	      case 24 :
	      { ellipse2d = drawLabel(g,p,"R",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 26 :
	      case 32 :
	      case 39 :
	      { ellipse2d = drawLabel(g,p,"W",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 30 : { ellipse2d = drawLabel(g,p,"Z",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 31 :
	      case 42 :
	      case 50 :
	      { ellipse2d = drawLabel(g,p,"G",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 33 :
	      case 51 :
	      { ellipse2d = drawLabel(g,p,"M",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 53 : { ellipse2d = drawLabel(g,p,"V",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      case 54 :
	      case 55 :
	      case 56 :
	      case 57 :
	      case 58 :
	      case 59 :
	      case 60 :
	      case 61 :
	      { ellipse2d = drawLabel(g,p,"Bg",typeForeColor,typeBackColor,typeTextColor,teamFonts); break; }
	      default : break;
		  }
		  }
		  		  
		  // The ring colour shows the status: magenta for the selected forms 4, 5 and 6, yellow
		  // for holding the ball (3), black otherwise. Prone, stunned and ball badges sit at the
		  // top-left corner of the square.
		  switch (status) {
			  case 1: 
			  {
				  	drawRing(g,p,Color.black,ellipse2d);
				  	proneIcon.paintIcon(this, g, squareRect.x, squareRect.y);
				  	break; 
				  }
			  case 4: 
			  { 
				  	drawRing(g,p,Color.magenta,ellipse2d);
				  	break; 
				  }
		      case 3: 
		      { 
		    	  	drawRing(g,p,Color.yellow,ellipse2d);
		    	  	holdBallIcon.paintIcon(this, g, squareRect.x, squareRect.y);
		    	  	break; 
		    	  	}
		      case 5: 
		      { 
		    	  	drawRing(g,p,Color.magenta,ellipse2d);
		    	  	selBallIcon.paintIcon(this, g, squareRect.x, squareRect.y);
		    	  	break; 
		    	  	}
		      case 6: 
		      { 
		    	  	drawRing(g,p,Color.magenta,ellipse2d);
		    	  	proneIcon.paintIcon(this, g, squareRect.x, squareRect.y);
		    	  	break; 
		    	  	}
		      case 2: 
		      { 
		    	  	drawRing(g,p,Color.black,ellipse2d);
		    	  	stunnedIcon.paintIcon(this, g, squareRect.x, squareRect.y);
		      } 
		      default:
		      {
		    	  	drawRing(g,p,Color.black,ellipse2d);
		    	  	break;
		      }
		  }

		  // Numbers sit in a 17 by 14 box at the top-left with a team-coloured border; single
		  // digits get a leading space so they line up with two-digit numbers.
		  if (showPlayerNumbers) {
			  Color origColor = g.getColor();
			  g.setColor(Color.lightGray);
			  g.fillRect(squareRect.x-1,squareRect.y-1,17,14);
			  if (teamNum == 1)
				  g.setColor(Color.red);
			  else
				  g.setColor(Color.blue);
			  g.drawRect(squareRect.x-1,squareRect.y-1,17,14);
			  g.setColor(origColor);
			  String sPosition = Integer.toString(position);
			  if (sPosition.length() == 1)
				  sPosition = " "+sPosition;
			  g.drawString(sPosition,squareRect.x+2,squareRect.y+12);
		  }
		  
		  // The yellow dot marks a player without a tackle zone.
		  if (noTackleZone) {
			  drawBallDot(g,squareRect);
		  }
		  
		  // The block badge sits at the right edge, centred vertically.
		  if (blocked) {
			  smallBlockIcon.paintIcon(this, g, squareRect.x + (squareRect.width-10), squareRect.y + (squareRect.width/2)-6);
		  }
		  
		  // g2 is set only when moved is true, the same test used here.
		  if (moved)
			  g2.setComposite(origComposite);
	}
	
	/**
	 * Draws a player from his icon file, falling back to drawPlayer when no icon name is stored,
	 * the file is missing, or the cache holds no image.
	 */
	private void drawPlayerIcon(Graphics g, Point p, int role, int status, int teamNum, boolean moved, int position,boolean noTackleZone, boolean blocked) {
			
		Rectangle squareRect = getSquareRect(p);
	    
	    if (squareRect.x < 0 || squareRect.y < 0)
	    	 return;
		
		AlphaComposite origComposite = null;
		Graphics2D g2 = null;
		
		// Moved players are drawn at 50% opacity here, against 60% for discs.
		if (moved) {
			g2 = (Graphics2D) g;
			origComposite = (AlphaComposite) g2.getComposite();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
		}
		
		String iconName = null;
		
		ImageIcon icon = null;
		int yOffset = 4;
		int xOffset = 0;
		
		if (teamNum == 1)
			iconName = team1IconNames[position];
		else
			iconName = team2IconNames[position];
		
		if (iconName == null) {
			// no icon -- draw a basic player
			if (moved)
				g2.setComposite(origComposite);
			// The composite is put back before the fallback, because drawPlayer sets and restores
			// its own.
			drawPlayer(g,p,role,status,teamNum,moved,position,noTackleZone, blocked);
			return;
		}
			
		// selected players use the "an" variant of their icon
		switch(status) {
		// Selected forms load the variant with "an" before the extension, so p.gif becomes
		// pan.gif.
		case 4:
		case 5:		
		case 6:
		{
			iconName = iconName.substring(0,iconName.lastIndexOf('.')) + "an.gif";
			break;
		}
		default : break;
		}
					
		// A file found on disk is loaded, but only base names are cached, so "an" variants are
		// checked and loaded again on every paint.
		if (!iconCache.containsKey(iconName)) {
			
			File checkFile = new File("./pics/icons/"+iconName);
			
			// if not found, draw a basic player
			
			if (!checkFile.exists()) {
				if (moved) 
					g2.setComposite(origComposite);
				
				drawPlayer(g,p,role,status,teamNum,moved,position,noTackleZone, blocked);

				return;
			}
			icon = new ImageIcon("./pics/icons/"+iconName);
			// "an" variants are not cached
			if (!iconName.endsWith("an.gif"))
				iconCache.put(iconName,icon);
		}
		else {
			icon = (ImageIcon) iconCache.get(iconName);
					
			if (icon == null) {
				if (moved) g2.setComposite(origComposite);
				drawPlayer(g,p,role,status,teamNum,moved,position,noTackleZone, blocked);
				return;
			}
		}
		
		// position the icon depending on its size
		if (icon.getIconWidth() >= 50) {
		   // Icons 50 pixels wide or more start 10 pixels up and left, and icons 40 or more start
		   // 4 left and 8 up. Smaller icons are centred in the 28-pixel square, so a 20 by 24 icon
		   // is offset by (4,2).
		   yOffset = -10;
		   xOffset = -10;
		}
		else if(icon.getIconWidth() >= 40) {
		   yOffset = -8;
		   xOffset = -4;
		}
		else {
		   xOffset = (28-icon.getIconWidth()) / 2;
		   yOffset = (28-icon.getIconHeight()) / 2;
		}
		
		icon.paintIcon(this, g, squareRect.x+xOffset, squareRect.y+yOffset);
		
		// draw status icon
		switch (status) {
		  // Status badges only; icon players get no ring.
		  case 1: 
		  {
			  proneIcon.paintIcon(this, g, squareRect.x, squareRect.y);
			  break; 
		  }
		  case 2: 
		  {
			  stunnedIcon.paintIcon(this, g, squareRect.x, squareRect.y);
			  break; 
		  }
	      case 3: 
	      { 
	    	  holdBallIcon.paintIcon(this, g, squareRect.x, squareRect.y);
	    	  break; 
	    	  }
	      case 5: 
	      { 
	    	  selBallIcon.paintIcon(this, g, squareRect.x, squareRect.y);
	    	  break; 
	    	  }
	      case 6: 
	      { 
	    	  proneIcon.paintIcon(this, g, squareRect.x, squareRect.y);
	    	  break; 
	    	  }
	      default : break;
		}

		if (showPlayerNumbers) {
			Color origColor = g.getColor();
			g.setColor(Color.lightGray);
			g.fillRect(squareRect.x-1,squareRect.y-1,17,14);
			if (teamNum == 1)
				g.setColor(Color.red);
			else
				g.setColor(Color.blue);
			g.drawRect(squareRect.x-1,squareRect.y-1,17,14);
			g.setColor(origColor);
			String sPosition = Integer.toString(position);
			if (sPosition.length() == 1)
				sPosition = " "+sPosition;
			g.drawString(sPosition,squareRect.x+2,squareRect.y+12);
		}
		  
		if (noTackleZone) {
			drawBallDot(g,squareRect);
		}
		  
		if (blocked) {
			smallBlockIcon.paintIcon(this, g, squareRect.x + (squareRect.width-10), squareRect.y + (squareRect.width/2)-6);
		}

		if (moved)
			g2.setComposite(origComposite);
		  
	}
	
	/**
	 * Draws a 6-pixel yellow dot with a black edge at the top-right corner of the square.
	 */
	private void drawBallDot(Graphics g, Rectangle sq) {
		
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
		
		Color origColor = g2.getColor();
		g2.setColor(Color.yellow);
		g2.fillOval(sq.x+sq.width-8,sq.y+2,6,6);
		g2.setColor(Color.black);
		g2.drawOval(sq.x+sq.width-8,sq.y+2,6,6);
		g2.setColor(origColor);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);
		
	}
	
	/**
	 * Path markers: the first rectangle gets a cyan dot at its centre, and the others their index
	 * in cyan with a black shadow one pixel down and right.
	 */
	private void paintMoveRect(Graphics g, Rectangle sq, int number) {
		
		Graphics2D g2 = (Graphics2D) g;
		
		Composite comp = g2.getComposite();
		
		// Full opacity, so a translucent composite left on g does not fade the markers.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f));
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
		
		Color origColor = g2.getColor();
		
		if (number == 0) {
			g2.setColor(Color.cyan);
			g2.fillOval(sq.x+((sq.width/2)-4),sq.y+((sq.height/2)-4), 8,8);
			g2.setColor(Color.black);
			g2.drawOval(sq.x+((sq.width/2)-4),sq.y+((sq.height/2)-4), 8,8);
		}
		else {
			Font oldFont = g2.getFont();
			g2.setFont(AltaToResources.m_Font2);
			g2.setColor(Color.black);
			g2.drawString(Integer.toString(number),sq.x+10,sq.y+20);
			g2.setColor(Color.cyan);
			g2.drawString(Integer.toString(number),sq.x+9,sq.y+19);
			g2.setFont(oldFont);
		}
		
		g2.setColor(origColor);
		
		g2.setComposite(comp);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);
		
	}
	
	// draws the quick/short/long/bomb range segments along the line from start to end
	private synchronized void paintPassLines(Graphics g, Point start, Point end) {
	 
		// Draws the ruler as up to four 50-pixel-wide, half-transparent bands along the line from
		// start to end, one per range. Band ends are found by bisection at about 105, 226, 315 and
		// 406 pixels from start, and the last band stops at the end point.
		Graphics2D g2 = (Graphics2D) g;
		
	    Color origColor = g2.getColor();
	    
	    Stroke origStroke = g2.getStroke();
			
	    Composite origComposite = g2.getComposite();
	    
	    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
	    
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
	    
	    // Butt caps keep each band from running past its end points.
	    Stroke penLine = new BasicStroke(50,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL);

	    g2.setStroke(penLine);
	    
	    int pixelDist = 0;    
	    boolean found = false;
	    boolean drawQ = true;
	    Point passQ = new Point(start);
	    
	    Point passS1 = new Point(), passS2 = new Point();
	    boolean drawS = true;
	    
	    Point passL1 = new Point(), passL2 = new Point();
	    boolean drawL = true;
	    
	    Point passB1 = new Point(), passB2 = new Point();
	    boolean drawB = true;
	    
	    Point midPoint = new Point();
	    Point leftPoint = new Point(start);
	    Point rightPoint = new Point(end);
	    
	    int counter = 0;
	    int newX = 0;
	    int newY = 0;

	    // found is still false here, so this block always runs.
	    if (!found) {
	    	
	    	// full length of the line
	    	int totalDist = pixelDistance(start, end);
	    	// Lines shorter than 105 pixels get only the quick band, running to the end point.
	    	if (totalDist < 105) {
				passQ.setLocation(end);
				drawS = false;
				drawL = false;
				drawB = false;
			}
	        else {
	          // bisect the line for the end of the quick pass range
	    	  while (!found) {
	    		
	    		// Each search stops after 500 rounds, even if no midpoint fell inside its window.
	    		counter++;
	    		if (counter > 500) {
	    			found = true;
	    			break;
	    		}
	    		
	    		newX = Math.round((leftPoint.x+rightPoint.x) / 2);
	    		newY = Math.round((leftPoint.y+rightPoint.y) / 2);
	    		
	    		midPoint.x = newX;
	    		midPoint.y = newY;
	    		
	    		pixelDist = pixelDistance(start, midPoint);
	    						
	    		if (pixelDist > 103 && pixelDist < 107 ) {
	    			// found right point
	    			passQ.setLocation(midPoint);
	    			passS1.setLocation(passQ);
	    			found = true;
	    		}
	    		else if (pixelDist > 105) {
	    		  // too far -- move right end in
	    		  rightPoint.x = newX;
		    	  rightPoint.y = newY;
	    		}
	    		else if (pixelDist < 105) {
	    			// too near -- move left end out
	    			leftPoint.x = newX;
		    	    leftPoint.y = newY;
	    		}
	    				
	    	  }
	    	}
	    		
	    	// line ends within short pass range
	    	if (totalDist < 226 && totalDist > 105) {
	    		passS1.setLocation(passQ);
	    		passS2.setLocation(end);
	    		drawL = false;
	    		drawB = false;
	    	}
	    	else if (drawS) {
		    	found = false;
		    	leftPoint.setLocation(start);
		    	rightPoint.setLocation(end);
		    	
		    	counter = 0;
		    	
		    	while (!found) {
		    		
		    		counter++;
		    		if (counter > 500) {
		    			found = true;
		    			break;
		    		}
		    		
		    		newX = Math.round((leftPoint.x+rightPoint.x) / 2);
		    		newY = Math.round((leftPoint.y+rightPoint.y) / 2);
		    		
		    		midPoint.x = newX;
		    		midPoint.y = newY;
		    		
		    		pixelDist = pixelDistance(start, midPoint);
		    						
		    		if (pixelDist > 224 && pixelDist < 228 ) {
		    			// found right point
		    			passS2.setLocation(midPoint);
		    			passL1.setLocation(passS2);
		    			found = true;
		    		}
		    		else if (pixelDist > 226) {
		    		  rightPoint.x = newX;
			    	  rightPoint.y = newY;
		    		}
		    		else if (pixelDist < 226) {
		    			leftPoint.x = newX;
			    	    leftPoint.y = newY;
		    		}
		    				
		    	  }
	    	}
	    	
	    	// line ends within long pass range
	    	if (totalDist < 315 && totalDist > 226) {
	    		passB1.setLocation(passS2);
	    		passL2.setLocation(end);
	    		drawB = false;
	    	}
	    	else if (drawL){
		    	found = false;
		    	leftPoint.setLocation(start);
		    	rightPoint.setLocation(end);
		    	
		    	counter = 0;
		    	
		    	while (!found) {
		    		
		    		counter++;
		    		if (counter > 500) {
		    			found = true;
		    			break;
		    		}
		    		
		    		newX = Math.round((leftPoint.x+rightPoint.x) / 2);
		    		newY = Math.round((leftPoint.y+rightPoint.y) / 2);
		    		
		    		midPoint.x = newX;
		    		midPoint.y = newY;
		    		
		    		pixelDist = pixelDistance(start, midPoint);
		    						
		    		if (pixelDist > 313 && pixelDist < 317 ) {
		    			// found right point
		    			passL2.setLocation(midPoint);
		    			passB1.setLocation(passL2);
		    			found = true;
		    		}
		    		else if (pixelDist > 315) {
		    		  rightPoint.x = newX;
			    	  rightPoint.y = newY;
		    		}
		    		else if (pixelDist < 315) {
		    			leftPoint.x = newX;
			    	    leftPoint.y = newY;
		    		}
		    				
		    	  }
	    	}

	    	// line ends within bomb range
	    	if (totalDist < 406 && totalDist > 315) {
	    		passB1.setLocation(passL2);
	    		passB2.setLocation(end);
	    	}
	    	else if (drawB) {
		    	found = false;
		    	leftPoint.setLocation(start);
		    	rightPoint.setLocation(end);
		    	
		    	counter = 0;
		    	
		    	while (!found) {
		    		
		    		counter++;
		    		if (counter > 500) {
		    			found = true;
		    			break;
		    		}
		    		
		    		newX = Math.round((leftPoint.x+rightPoint.x) / 2);
		    		newY = Math.round((leftPoint.y+rightPoint.y) / 2);
		    		
		    		midPoint.x = newX;
		    		midPoint.y = newY;
		    		
		    		pixelDist = pixelDistance(start, midPoint);
		    						
		    		if (pixelDist > 404 && pixelDist < 408 ) {
		    			// found right point
		    			passB2.setLocation(midPoint);		    			
		    			found = true;
		    		}
		    		else if (pixelDist > 406) {
		    		  rightPoint.x = newX;
			    	  rightPoint.y = newY;
		    		}
		    		else if (pixelDist < 406) {
		    			leftPoint.x = newX;
			    	    leftPoint.y = newY;
		    		}
		    				
		    	  }
	    	}
	    }
	    
	    // draw quick pass line
	    if (drawQ) {
	    g2.setColor(m_QpassColor);
	    g2.drawLine(start.x,start.y,passQ.x,passQ.y);
	    }
	    
	    // draw short pass line
	    if (drawS && !limitQuick) {
	    g2.setColor(m_SpassColor);
	    g2.drawLine(passS1.x, passS1.y, passS2.x, passS2.y);
	    }
	    
	    // draw long pass line
	    if (drawL && !limitQuick && !limitPass) {
	    g2.setColor(m_LpassColor);
	    g2.drawLine(passL1.x, passL1.y, passL2.x, passL2.y);
	    }
	    
	    // draw bomb line
	    if (drawB && !limitQuick && !limitPass) {
	    g2.setColor(m_BpassColor);
	    g2.drawLine(passB1.x, passB1.y, passB2.x, passB2.y);
	    }
	    
	    g2.setComposite(origComposite);
	    
	    g2.setColor(origColor);
	    
	    g2.setStroke(origStroke);
		 
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);	    

	}
	

	private Ellipse2D drawLabel(Graphics g, Point p, String text, Color foreColor, Color backColor, Color textColor, HashMap fonts) { 

		Rectangle squareRect = getSquareRect(p);
		
		Font origFont = g.getFont();
		Graphics2D g2 = (Graphics2D) g;
		Color origColor = g2.getColor();
		
		Stroke oldStroke = g2.getStroke();
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);		
		g2.setStroke(outlineStroke);
		
		g2.setColor(backColor);
		Ellipse2D.Double ellipse2d = new Ellipse2D.Double(squareRect.x,squareRect.y,26,26);
		g2.setStroke(outlineStroke);
	    g2.fill(ellipse2d);
	    
	    Rectangle labelRect = new Rectangle(squareRect.x+1,squareRect.y+2,24,23);
	    
	    float currentSize = 5.0031886f;
	   
	    if (text.length() > 1) {
	    	labelRect.setBounds(squareRect.x+3,squareRect.y+3,20,22);
	    	currentSize = 1.0f;
	    }
	    
	    // check if font size is cached for this label
	    Holder holder = (Holder) fonts.get(text);
	    
	    Font drawFont = null;
	    Rectangle2D textRect = null;
	    int xAdj = 0;
	    
	    if (holder != null) {
	    	drawFont = holder.font;
	    	textRect = holder.rect;
	    	xAdj = holder.xAdj;
	    }
	    
	    FontRenderContext frc = g2.getFontRenderContext();
	    
	    if (drawFont == null) {
	    
	    	String fn = (String) fonts.get("font");
	    	int fs = Integer.parseInt((String) fonts.get("style"));
	    	
	    	Font initialFont  = new Font(fn,fs,5);
	    	
	    	drawFont = initialFont.deriveFont(currentSize); // set initial size
	    	
		    float size = drawFont.getSize();
		    
		    currentSize = size;
		    
		    // grow the font until the text no longer fits the label area
		    do {
		    	currentSize = currentSize * 1.05f;
		    	size = currentSize;
		    	drawFont = initialFont.deriveFont(size);
		    	textRect = drawFont.getStringBounds(text,frc);
		    } while (textRect.getWidth() < labelRect.getWidth() && textRect.getHeight() < labelRect.getHeight());
		    
		    holder = new Holder();
		    holder.font = drawFont;
		    holder.rect = textRect;
		    
		    // nudge some SansSerif letters to the right
		    if (drawFont.getName().equals("SansSerif") && (text.equals("G") || text.equals("S") || text.equals("O"))) {
		    	xAdj = 1;
		    	holder.xAdj = 1;
		    }
		    
		    fonts.put(text,holder);

	    }
	    
		g2.setFont(drawFont);	    	    
	    
	    LineMetrics lm = drawFont.getLineMetrics(text,frc);
            
	    // shadow for single letters
        if (text.length() <= 1) {
			g.setColor(textColor);
	        g2.drawString(text,(float) (squareRect.x+13.5f+xAdj - (textRect.getWidth()/2.0f)) + 1,
	        				squareRect.y + 12 + lm.getAscent()/2-lm.getLeading() + 1);        
		}
		g.setColor(foreColor);
        g2.drawString(text,(float) (squareRect.x+13.5f+xAdj - (textRect.getWidth()/2.0f)),squareRect.y + 12 + lm.getAscent()/2-lm.getLeading() );         
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);	    
		
		g2.setColor(origColor);
		g2.setStroke(oldStroke);
		g.setFont(origFont);

		return ellipse2d;
	}
	
	private class Holder {
		
		public Font font = null;
		public Rectangle2D rect = null;
		public int xAdj = 0;
		
	}
	
	private void drawRing(Graphics g, Point p, Color foreColor, Ellipse2D ellipse2d) { 

		Graphics2D g2 = (Graphics2D) g;
		Color origColor = g2.getColor();
		
		Stroke oldStroke = g2.getStroke();
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(foreColor);
		g2.setStroke(outlineStroke);
	    g2.draw(ellipse2d);
	    
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);

		g2.setColor(origColor);
		g2.setStroke(oldStroke);

		return;
	}
	
	
	private void drawMarker(Graphics g, int x, int y, int teamNum) {
		
		Rectangle markerRect = new Rectangle(x,y,28,28);

		markerIcon.paintIcon(this, g, markerRect.x+0, markerRect.y+0);

	}
	
	public Point getPlayerSquare(int pid) {
		
		if (pid < 0)
			return new Point(-1,-1);
		
		int x = -1;
		int y = -1;
		
		if (pid >= 100) {
			x = team2Players[pid-100][2];
			y = team2Players[pid-100][3];
		}
		else {
			x = team1Players[pid][2];
			y = team1Players[pid][3];
		}
		
		Point p = new Point(x,y);
			
		return p;
	}
	
public int undoMovePlayer() {
        
        // return unable to move if not moved
        if (movedPlayer == -1 || movedFromSquare.x == -1)
            return -1;
        
        Graphics g = this.getGraphics();
        
        movePlayerGraphics(g,movedPlayer,movedFromSquare);
        
         // dispose of graphics and return
        g.dispose();
        
        movedPlayer = -1;
        movedFromSquare.setLocation(-1,-1);
        
        return 0;
    }

	public int movePlayer(int pid, Point p) {
		
		if (!isSquareOnField(p))
			return -3;
		
		boolean hasBall = false;
		if (pid == playerWithBall) hasBall = true;
				
		// save original player position (for undo)
		Point origPlayerSquare = getPlayerSquare(pid);
		
		// return if square is occupied
		if ((squares[p.x][p.y] == 99 ||
			squares[p.x][p.y] == -1 ||
			squares[p.x][p.y] == 97 ||
			squares[p.x][p.y] == 95) == false)
			return -2;
		
		Graphics g = this.getGraphics();
		
		movePlayerGraphics(g,pid,p);
		
		// dispose of graphics
		g.dispose();
		
		movedPlayer = pid;
		movedFromSquare.setLocation(origPlayerSquare);
		
		// opposing team
		int pTeam = 2;
		
		if (pid >= 100)
			pTeam = 1;
		
		if (getNumTeamTackleZonesAtLoc(origPlayerSquare,pTeam) > 0 &&
            pid == selectedPlayer && enabled && mode != 8 && mode != 15) {
            // player left a tackle zone -- fire dodge event with the tackle zones at the new square
                	int dodgeStatus = getNumTeamTackleZonesAtLoc(p,pTeam);
                	dodgingPlayer = pid;
                	dodgeValue = 0 - dodgeStatus;
                	dodgedFromSquare.setLocation(origPlayerSquare);
                	SwingUtilities.invokeLater(new fireDodgeEvent());
                }
                else if (ballSquare.equals(p) && !hasBall && enabled) {
        
                	// set ball entered by
                	ballEnteredBy = pid;
                	
                	// fire player/ball square event
                    SwingUtilities.invokeLater(new firePlayerEnteredBallSquareEvent());
        }
		
		return 0;
	}
	
private void movePlayerGraphics(Graphics g, int pid, Point p) {
        
        Point currentPoint = new Point();
                
        Rectangle squareRect = getSquareRect(p);
        
        int squareValue = 0;
        
        int teamNum = 1;
        boolean hasBall = false;
        boolean selectedPlayerMoved = false;
        
        if (pid >= 100) {
            teamNum = 2;
        }
        
        if (pid == playerWithBall) hasBall = true;
        if (pid == getSelectedPlayer()) selectedPlayerMoved = true;
        
        // status variables
        int role = -1;
        int status = -1;
        boolean orcPlayer = false;
        
        if (pid >= 100) {
           orcPlayer = true;
           role = team2Players[pid-100][0]; status = team2Players[pid-100][1];
           currentPoint.x = team2Players[pid-100][2]; currentPoint.y = team2Players[pid-100][3]; squareValue = team2Players[pid-100][5];
           
           // set player's position to offscreen values
           team2Players[pid-100][2] = -1; team2Players[pid-100][3] = -1;
        }
        else {
           role = team1Players[pid][0]; status = team1Players[pid][1];
           currentPoint.x = team1Players[pid][2]; currentPoint.y = team1Players[pid][3]; squareValue = team1Players[pid][5];
           
           // set player's position to offscreen values
           team1Players[pid][2] = -1; team1Players[pid][3] = -1;
        }
        
        Rectangle oldSquareRect = getSquareRect(currentPoint);
        
        if (!highlightSquares.isEmpty()) highlightSquares.clear();
        
        // draw a trail of markers from the old to the new square
        if (mode == 8 || mode == 15)  {
        	
    		int xd = oldSquareRect.x - squareRect.x;
	        int yd = oldSquareRect.y - squareRect.y;
	        
	        int xDirection = 0; int yDirection = 0;
	        
	        if (xd > 0) xDirection = -1;
	        else if (xd < 0) xDirection = 1;
	        
	        if (yd > 0) yDirection = -1;
	        else if (yd < 0) yDirection = 1;
	            	         	        
	        while (!(oldSquareRect.x == squareRect.x && oldSquareRect.y == squareRect.y)) {
	        	
	            if (oldSquareRect.x != squareRect.x) {
	            	oldSquareRect.x += xDirection;
	            }
	            
	            if (oldSquareRect.y != squareRect.y) {
	            	oldSquareRect.y += yDirection;
	            }
	    		            
	            drawMarker(g,oldSquareRect.x,oldSquareRect.y,teamNum);
	        }
	        
	        drawPlayer(g,new Point(oldSquareRect.x,oldSquareRect.y),role,status,teamNum,false,pid);
        }
        
        int newSquareValue = terrainAt(p);
        if (orcPlayer) {
           team2Players[pid-100][2] = p.x; team2Players[pid-100][3] = p.y; team2Players[pid-100][5] = newSquareValue;
        }
        else {
           team1Players[pid][2] = p.x; team1Players[pid][3] = p.y;	team1Players[pid][5] = newSquareValue;
        }
                
        // restore the old square and occupy the new one
        squares[currentPoint.x][currentPoint.y] = squareValue;
        squares[p.x][p.y] = pid;
        
        // set selected player square to match
        if (selectedPlayerMoved)
        	selectedPlayerSquare.setLocation(p);
        
        if (hasBall)
            ballSquare.setLocation(p);
        
        repaint();

	}
	
	/**
	 * The value a player keeps for the square he stands on; a loose ball keeps the value of the
	 * square under it.
	 */
	private int terrainAt(Point p) {
		return squares[p.x][p.y] == 99 ? squareUnderBall : squares[p.x][p.y];
	}
	
	public int movePlayerLocation(int pid, Point p) {
		
		if ((pid > 0 && pid < 20) || (pid > 100 && pid < 120)) {
			
			if (getPlayerWithBall() == pid)
				ballSquare.setLocation(p);
			
			boolean orc = false;
					
			if (pid >= 100) orc = true;
			
			Point currentPoint = new Point(-1,-1);
			int currentSquareValue = 0;
			
			if (orc) {
				
				// get current position of the player
				currentPoint.x = team2Players[pid-100][2];
				currentPoint.y = team2Players[pid-100][3];
			    currentSquareValue = team2Players[pid-100][5];
					  
				// set new position
				team2Players[pid-100][2] = p.x;
				team2Players[pid-100][3] = p.y;
				
				if (isInBounds(p))
					team2Players[pid-100][5] = terrainAt(p);
					  					  					
			}
			
			else {
				
				// get current position of the player
				 currentPoint.x = team1Players[pid][2];
				 currentPoint.y = team1Players[pid][3];
				 currentSquareValue = team1Players[pid][5];
				 
				// set new position
				team1Players[pid][2] = p.x;
				team1Players[pid][3] = p.y;
				
				if (isInBounds(p))
					team1Players[pid][5] = terrainAt(p);
				
			}
						
			// restore the old square and occupy the new one
			if (isInBounds(currentPoint))
				squares[currentPoint.x][currentPoint.y] = currentSquareValue;
			
			if (isInBounds(p))
				squares[p.x][p.y] = pid;
			
		}
		else return -1;
		
		repaint();
		return 0;	}

	public int scatterBall(int scatterDirection) {
		
		// don't scatter if ball offscreen
		if (!isSquareOnField(ballSquare))
			return -3;
		
		Point moveToPoint = (Point) ballSquare.clone();
		
		switch (scatterDirection) {
		   case 1 : 
		   {
		      moveToPoint.x--;
			  moveToPoint.y--;
		      break;
			}
		   
		   case 2: 
		   {
		      moveToPoint.y--;
		      break;	
		   }
			
		   case 3: 
		   {
		      moveToPoint.x++;
			  moveToPoint.y--;
		      break;
		   }
		   
		   case 4: 
		   {
		      moveToPoint.x++;
		      break;	
		   }
			
		   case 5: 
		   {
		      moveToPoint.x++;
			  moveToPoint.y++;
		      break;
		   }
		   
		   case 6: 
		   {
		      moveToPoint.y++;
		      break;	
		   }
			
		   case 7: 
		   {
		      moveToPoint.x--;
			  moveToPoint.y++;
		      break;	
		   }
		   
		   case 8: 
		   {
		      moveToPoint.x--;
		      break;	
		   }
		   default: break;
		}
		
		ballMoveCondition = 0;
		
		return moveScatterThrowInBall(moveToPoint);
	}

	
	public int throwInBall(Point endZoneToThrowTo, int throwDirection, int distanceFromField) {
		
		// if ball is not actually offscreen -- do nothing
		if (isSquareOnField(ballSquare))
			return -5;
		
		Point origPoint = (Point) endZoneToThrowTo.clone();
		
		distanceFromField = distanceFromField - 1;
		
		int offscreenToDirection = 0;
		
		if (ballSquare.x < 2) {
			offscreenToDirection = 4;
			endZoneToThrowTo.x += distanceFromField;
		}
		else if (ballSquare.x > 27) {
			offscreenToDirection = 8;
			endZoneToThrowTo.x -= distanceFromField;
		}
		else if (ballSquare.y < 0) {
			offscreenToDirection = 6;
			endZoneToThrowTo.y += distanceFromField;
		}
		else if (ballSquare.y > 14) {
			offscreenToDirection = 2; 
			endZoneToThrowTo.y -= distanceFromField;
		}
		
		switch (throwDirection) {
		    case 1 :
		    case 2 : 
			   {
		    	  if (offscreenToDirection != 2 && offscreenToDirection != 6)
		    		  endZoneToThrowTo.y -= distanceFromField;
		    	  else {
		    		  endZoneToThrowTo.x -= distanceFromField;
		    	  }
			      break;
				}
		    case 5 : 
		    case 6 : 
			   {
			      if (offscreenToDirection != 2 && offscreenToDirection != 6)
			    	  endZoneToThrowTo.y += distanceFromField;
			      else {
			    	  endZoneToThrowTo.x += distanceFromField;
			      }
			      break;
				}
		    default : break;
		}
		
		ballMoveCondition = 3;
		
		int returnCode = moveScatterThrowInBall(endZoneToThrowTo);
		
		// if ball is out of bounds, find the last field square along the throw (and fire message)
		if (returnCode == -3 && enabled) {
			
			Point newPoint = (Point) origPoint.clone();
			
			int xIncrement = 0;
			int yIncrement = 0;
			
			// determine direction to step along the throw
			
			switch (offscreenToDirection) {
			
		    case 2  : { yIncrement = -1; break; }
		   
		    case 4  : { xIncrement = 1; break; }
		 
		    case 6  : { yIncrement = 1; break; }
		   
		    case 8  : { xIncrement = -1; break; }
		    
		    default : break;
			}
			
			switch (throwDirection) {
			
		    case 1 : 
		    case 2 : { if (offscreenToDirection != 2 && offscreenToDirection != 6) yIncrement = -1; else xIncrement = -1; break; }
		    case 5 : 
		    case 6 : { if (offscreenToDirection != 2 && offscreenToDirection != 6) yIncrement = 1; else xIncrement = 1; break; }
		    default : break;
			}
						
			while (isSquareOnField(newPoint) && !origPoint.equals(endZoneToThrowTo)) {
				origPoint.setLocation(newPoint);
				newPoint.setLocation(newPoint.x+xIncrement,newPoint.y+yIncrement);		
			}
			
			// old and new values must differ for the event to fire
			if (origPoint.x == origPoint.y)
				origPoint.y = -1;
			
			firePropertyChange("BALL_EXITED_AT_SQUARE",origPoint.x,origPoint.y);
			
		}
		
		return returnCode;
	}	
	
	public int moveBall(Point p) {

		interceptionPossible = false;
		
        Graphics g = this.getGraphics();
        
        moveBallGraphics(g,p);
        
        // dispose of graphics
        g.dispose();
        
        // clamp the point to the field edge if it left the field
        if (!isSquareOnField(p) && enabled) {
        	
        	if (p.x < 2) 
        		p.x = 2;
        	else if (p.x > 27)
        		p.x = 27;
        	
        	if (p.y > 14)
        		p.y = 14;
        	else if (p.y < 0)
        		p.y = 0;
        	
			if (p.x == p.y)
				p.y = -1;
        	
        	return -3;
        }
        
        return 0;
	
	}
	
	public int moveScatterThrowInBall(Point p) {
		
        if (!isSquareValidForBall(p))
        	return -3;

		Graphics g = this.getGraphics();
        
        moveBallGraphics(g,p);
        
        // dispose of graphics and return
        g.dispose();
        
        return 0;
	}
	
	    private void moveBallGraphics(Graphics g, Point p) {
		
        Rectangle origRect = getSquareRect(ballSquare);
        Rectangle newRect = getSquareRect(p);
        
        // special calculations if offscreen
        if (origRect.x == -1 && origRect.y == -1) {
        	origRect = getBallRect(ballSquare);
        }
        
        if (newRect.x == -1 && newRect.y == -1) {
        	newRect = getBallRect(p);
        }
                
        if (!highlightSquares.isEmpty()) highlightSquares.clear();
        
        int xd = origRect.x - newRect.x;
        int yd = origRect.y - newRect.y;
        
        int xDirection = 0; int yDirection = 0;
        
        if (xd > 0) xDirection = -1;
        else if (xd < 0) xDirection = 1;
        
        if (yd > 0) yDirection = -1;
        else if (yd < 0) yDirection = 1;
        
        // get square moves
        int xSquareMoves = Math.abs(ballSquare.x - p.x);
        int ySquareMoves = Math.abs(ballSquare.y - p.y);
        
        // set up direction of movement
        int xMajor = 0;
        int yMajor = 0;
        
        int numberMoves = Math.max(xSquareMoves,ySquareMoves);
        int moveMajor = Math.abs(xSquareMoves - ySquareMoves);
        
        if (xSquareMoves > ySquareMoves)
        	xMajor = 1;
        else if (ySquareMoves > xSquareMoves)
        	yMajor = 1;
                
        // animate the ball one pixel step at a time
        while (!(origRect.x == newRect.x && origRect.y == newRect.y)) {
        	        	        	        	
        	int majorCount = moveMajor;
        	        		           
            for (int i=0; i < numberMoves; i++) {
            
            if (xMajor == 1 && majorCount > 0) {
            	if (origRect.x != newRect.x) {
            		origRect.x += xDirection;
            	}
            	
            	majorCount--;
            }
            else if (yMajor == 1 && majorCount > 0) {
            	if (origRect.y != newRect.y) {
            		origRect.y += yDirection;
            	}
            	
            	majorCount--;
            }
            else {
            	if (origRect.x != newRect.x) {
            		origRect.x += xDirection;
            	}
            	
            	if (origRect.y != newRect.y) {
            	origRect.y += yDirection;
            	}
            }
            	
            try {
	            drawBall(g,origRect.x,origRect.y,1);
	            }
            catch (Exception e) {}
        }}
        
        // restore the square under the old ball position
        if (isSquareOnField(ballSquare) && squares[ballSquare.x][ballSquare.y] == 99) {
        	squares[ballSquare.x][ballSquare.y] = squareUnderBall;
        }
        
        if (isSquareOnField(p) && (squares[p.x][p.y] == -1 ||
        		squares[p.x][p.y] == 95 || squares[p.x][p.y] == 97)) {
        	squareUnderBall = squares[p.x][p.y];
        	squares[p.x][p.y] = 99;
        }
        
        previousBallSquare = (Point) ballSquare.clone();

        ballSquare = (Point) p.clone();
        
        if (playerWithBall != -1)
        	removeBallFromPlayer(playerWithBall);
        
        repaint();

        if (isSquareOnField(p) && enabled) {
        	
        	int x = p.x;
			int y = p.y;
        	
			// old and new values must differ for the event to fire
        	if (x == y)
        		y = -1;
        	
			firePropertyChange("BALL_MOVED_TO_SQUARE",x,y);
        }

	}
	
		
	private void drawBall(Graphics g, Point p, int ballType) {
		
		Rectangle squareRect = getSquareRect(p);
		
		// do not draw ball if no longer on field
		if (squareRect.x == -1)
			return;
		
		switch (ballType)
		{
		   case 0: { ballIcon.paintIcon(this, g, squareRect.x+0, squareRect.y+0); break; }
		   case 1: { throwBallIcon.paintIcon(this, g, squareRect.x+0, squareRect.y+0); break; }
		   default: break;
		}

	}
	
	private void drawBall(Graphics g, int x, int y, int ballType) {
		
		Rectangle p = new Rectangle(x,y,28,28);
		
		if (p.x == -1)
			return;
		
		switch (ballType)
		{
		   case 0: { ballIcon.paintIcon(this, g, p.x+0, p.y+0); break; }
		   case 1: { throwBallIcon.paintIcon(this, g, p.x+0, p.y+0); break; }
		   default: break;
		}
		
	}
	
	public int getNumTeamTackleZonesAtLoc(Point sq, int targetTeamNum) {
		
		int numTackleZones = 0;
		
		Point adjPlayerSquare = new Point();
		
		boolean isOrc = false;
		
		// check that square is on field
		if (!isSquareOnField(sq))
			return -3;
		
		if (targetTeamNum == 2)
			isOrc = true;
		else if (targetTeamNum == 1)
			isOrc = false;
					
		for (int i=0; i < 20; i++) {
		
			if (isOrc) {
				if (team2Players[i][0] == -1 ||	team2Players[i][1] == 1 ||
					team2Players[i][1] == 2 || team2Players[i][7] == 1 || team2Players[i][1] == 6)
					continue;
				else
					adjPlayerSquare.setLocation(team2Players[i][2],team2Players[i][3]);
			}
			else {
				if (team1Players[i][0] == -1 || team1Players[i][1] == 1 ||
					team1Players[i][1] == 2 || team1Players[i][7] == 1 || team1Players[i][1] == 6)
					continue;
				else 
					adjPlayerSquare.setLocation(team1Players[i][2],team1Players[i][3]);
			}
		
			if (getSquareDist(sq,adjPlayerSquare) == 1 && isSquareOnField(adjPlayerSquare)) {
				numTackleZones++;
				}
			}
		
		return numTackleZones;
	}
	
	public int getNumAssistZonesAtLoc(Point sq, int targetTeam, int playerNum) {
		return getNumAssistZonesAtLoc(sq,targetTeam,playerNum,false);
	}
	
	public int getNumAssistZonesAtLoc(Point sq, int targetTeam, int playerNum, boolean subtractZones) {
		return getNumAssistZonesAtLoc(sq,targetTeam,playerNum,subtractZones,-99);
	}
	
	public int getNumAssistZonesAtLoc(Point sq, int targetTeam, int playerNum, boolean subtractZones, int canceledDefender) {
		
		int numAssistZones = 0;
		
		Point playerSquare = new Point();
		Point adjPlayerSquare = new Point();
		
		boolean orcTeam = false;
		
		// check that square is on field
		if (!isSquareOnField(sq))
			return -3;
		
		// trim canceled player and player number
		if (playerNum >= 100)
			playerNum -= 100;
		if (canceledDefender >= 100)
			canceledDefender -= 100;
		
		if (targetTeam == 1)
			orcTeam = false;
		else if (targetTeam == 2)
			orcTeam = true;
		
		for (int i=0; i < 20; i++) {
		
			if (i == playerNum)
				continue;
			
			boolean alwaysAssists = false;
			
			if (orcTeam) {
				if (team2Players[i][0] == -1 || team2Players[i][1] == 1 ||
					team2Players[i][1] == 2 || team2Players[i][1] == 6)
					continue;
				else {
					playerSquare.setLocation(team2Players[i][2],team2Players[i][3]);
					if (team2Players[i][6] == 1)
						alwaysAssists = true;
				}
			}
			else {
				if (team1Players[i][0] == -1 || team1Players[i][1] == 1 ||
					team1Players[i][1] == 2 || team1Players[i][1] == 6)
					continue;
				else { 
					playerSquare.setLocation(team1Players[i][2],team1Players[i][3]);
					if (team1Players[i][6] == 1)
						alwaysAssists = true;
				}
			}
			
			int ignoreTackleZone = 0;
			
			if (getSquareDist(sq,playerSquare) != 1 || !isSquareOnField(playerSquare))
				continue;
			
			int adjOpponents = 0;
			
			// count opponents next to the assisting player
			for (int j=0; j < 20; j++) {
			
				if (!orcTeam) {
					if (team2Players[j][0] == -1 || team2Players[j][1] == 1 ||
						team2Players[j][1] == 2 || team2Players[j][1] == 6)
						continue;
					else
						adjPlayerSquare.setLocation(team2Players[j][2],team2Players[j][3]);
				}
				else {
					if (team1Players[j][0] == -1 || team1Players[j][1] == 1 ||
						team1Players[j][1] == 2 || team1Players[j][1] == 6)
						continue;
					else 
						adjPlayerSquare.setLocation(team1Players[j][2],team1Players[j][3]);
				}
				
				if (getSquareDist(playerSquare,adjPlayerSquare) == 1 && isSquareOnField(adjPlayerSquare)) {
					// opponents without tackle zones don't mark the player
					if (canceledDefender != j) {
						if (orcTeam) {
							if (team1Players[j][7] == 1)
								ignoreTackleZone++;
						}
						else if (team2Players[j][7] == 1)
							ignoreTackleZone++;
					}
					adjOpponents++;
				}
				
			}
			
			if (!subtractZones && ignoreTackleZone > 0 && ignoreTackleZone >= (adjOpponents - 1)) {
				adjOpponents = 1;
			} else if (subtractZones) {
				adjOpponents -= ignoreTackleZone;
				if (adjOpponents < 0) adjOpponents = 0;
			}
			
			if (adjOpponents == 1 && !subtractZones || (alwaysAssists && !subtractZones) || (adjOpponents == 0 && subtractZones))
				numAssistZones++;
					
			}

		return numAssistZones;
	}
	
	public void addHighlightSquare(Point p) {
		
		if (!highlightSquares.contains(p)) {
			highlightSquares.addElement(p);
			repaint();
		}
	
	}
	
	public void removeHighlightSquare(Point p) {
		
		if (highlightSquares.contains(p)) {
			highlightSquares.removeElement(p);
			repaint();
			}
	
	}
	
	// selects the highlighted square next to the player in the given (numeric keypad) direction
	public void simulateMovementSquareClick(int direction) {
		
		if (mode == 0 || mode == 2 || mode == 1)
			return;
		
		int x = 0, y = 0;
		
		Point sourceSquare = null;
		
		if (mode != 11 && mode != 14) {
			int pid = getSelectedPlayer();

			if (pid < 0) return;
			
			sourceSquare = getPlayerSquare(pid);
		}
		else
			sourceSquare = pushSquare;
		
		Point p = (Point) sourceSquare.clone();
		
        switch (direction) {
           case 1 : 
           {
              p.x = sourceSquare.x - 1;
              p.y = sourceSquare.y + 1;
              break;
            }
           case 2 : 
           {	   
              p.y = sourceSquare.y + 1;
              break;
            }
           case 3 : 
           {
              p.x = sourceSquare.x + 1;
              p.y = sourceSquare.y + 1;
              break;
            }
           case 4 : 
           {
              p.x = sourceSquare.x - 1;
              break;
            }	  			
           case 6 : 
           {	   
              p.x = sourceSquare.x + 1;
              break;
           }	   
           case 7 : 
           {	   
              p.x = sourceSquare.x - 1;
              p.y = sourceSquare.y - 1;
              break;
            }
           case 8 : 
           {	   
              p.y = sourceSquare.y - 1;
              break;
           }	   
           case 9 : 
           {	   
              p.x = sourceSquare.x + 1;
              p.y = sourceSquare.y - 1;
              break;
           } 
           default : break;
        }
        
        if (!isSquareOnField(p))
        	return;
        
        // ensure this is a highlight square
        if (highlightSquares.contains(p)) {
        	x = p.x;
        	y = p.y;
                
            if (x == y) y = -1;
            
        	firePropertyChange("SELECTED_ACTION_SQUARE",x,y);

        }
	  }

	private class fireDodgeEvent implements Runnable {
		
		public void run() {
			
			firePropertyChange("PLAYER_DODGED",dodgingPlayer,dodgeValue);
			
			dodgingPlayer = -1;
			dodgeValue = -1;
		}
	}
	
	private class firePlayerEnteredBallSquareEvent implements Runnable {
		
		public void run() {
			
			firePropertyChange("PLAYER_ENTERED_BALL_SQUARE",ballEnteredBy,-1);
			
			ballEnteredBy = -1;
		}
	}
	
	private class fireSelectEvent implements Runnable {
		
		public void run() {
			
			firePropertyChange("SELECTED_ACTION_SQUARE",pendingX,pendingY);
			
			pendingX = -1;
			pendingY = -1;
		}
	}

	private class fireLogEvent implements Runnable {
		
		public void run() {
			
			firePropertyChange("LOG_ENTRY", "...", logText);
			logText = "";
		}
	}
	
	 public class OutFile extends BufferedWriter {
	     public OutFile (String s) throws FileNotFoundException {
	        super(new OutputStreamWriter(new FileOutputStream(s, false)));
	     }
	     public OutFile (File f) throws FileNotFoundException {
	        this(f.getPath());
	     }
	 }
	 
	 public class InFile extends BufferedReader {
         public InFile (String s) throws FileNotFoundException {
            super(new InputStreamReader(new FileInputStream(s)));
         }
         public InFile (File f) throws FileNotFoundException {
            this(f.getPath());
         }
	 }
	 
}
