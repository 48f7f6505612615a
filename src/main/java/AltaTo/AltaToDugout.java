/*
 * A Swing panel shows one team dugout as a grid of two columns by fifteen rows of 30-pixel
 * squares, with a sprite for each player in it. Callers place and move players through
 * setHumanLocation, setOrcLocation and movePlayerLocation, which keep two per-team record tables
 * and the square-to-player map in step. Mouse motion turns pixels into a cursor square, highlights
 * it and reports the hovered player. Left-button releases become property-change events whose kind
 * depends on the phase and the clicked row. Painting reads the same tables, so any change to them
 * is shown after the next repaint.
 */
package AltaTo;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Listeners reach this panel only through property changes: MOUSE_OVER_PLAYER,
 * PLAYER_SELECTED_SETUP, PLAYER_SELECTED_TELEPORT, PLAYER_SELECTED_SPONGE and
 * SELECTED_ACTION_SQUARE.
 */
public class AltaToDugout extends JPanel implements AltaToResources, MouseMotionListener, MouseListener{
  BorderLayout borderLayout1 = new BorderLayout();

  private ImageIcon dugoutIcon = null;
  /**
   * The sprites are static, so every dugout instance shares them. They load once from paths
   * relative to the working directory, and a red and a blue variant exist for each sprite group.
   */
  private static final ImageIcon redRlIcon = new ImageIcon("./pics/rl2.gif");
  private static final ImageIcon redRbIcon = new ImageIcon("./pics/rb2.gif");
  private static final ImageIcon redRtIcon = new ImageIcon("./pics/rt2.gif");
  private static final ImageIcon redRcIcon = new ImageIcon("./pics/rc2.gif");
  private static final ImageIcon redRboIcon = new ImageIcon("./pics/rbo2.gif");
  private static final ImageIcon redRmIcon = new ImageIcon("./pics/rm2.gif");
  private static final ImageIcon redRvIcon = new ImageIcon("./pics/rv2.gif");
  private static final ImageIcon redRrIcon = new ImageIcon("./pics/rr2.gif");
  private static final ImageIcon redRzIcon = new ImageIcon("./pics/rz2.gif");
  private static final ImageIcon redRsIcon = new ImageIcon("./pics/rs2.gif");
  private static final ImageIcon redRwIcon = new ImageIcon("./pics/rw2.gif");
  private static final ImageIcon blueBlIcon = new ImageIcon("./pics/bl2.gif");
  private static final ImageIcon blueBboIcon = new ImageIcon("./pics/bbo2.gif");
  private static final ImageIcon blueBtIcon = new ImageIcon("./pics/bt2.gif");
  private static final ImageIcon blueBbIcon = new ImageIcon("./pics/bb2.gif");
  private static final ImageIcon blueBcIcon = new ImageIcon("./pics/bc2.gif");
  private static final ImageIcon blueBmIcon = new ImageIcon("./pics/bm2.gif");
  private static final ImageIcon blueBvIcon = new ImageIcon("./pics/bv2.gif");
  private static final ImageIcon blueBrIcon = new ImageIcon("./pics/br2.gif");
  private static final ImageIcon blueBzIcon = new ImageIcon("./pics/bz2.gif");
  private static final ImageIcon blueBsIcon = new ImageIcon("./pics/bs2.gif");
  private static final ImageIcon blueBwIcon = new ImageIcon("./pics/bw2.gif");
  private static final ImageIcon selectedIcon = new ImageIcon("./pics/sel2.gif");
  private static final ImageIcon proneIcon = new ImageIcon("./pics/prone.gif");
  private static final ImageIcon stunnedIcon = new ImageIcon("./pics/stunned.gif");

  /**
   * This is the last mouse pixel position, set to (-1,-1) while the mouse is outside the panel.
   */
  private Point mousePoint = new Point(-1, -1);
  /**
   * This is the square under the mouse, or (-1,-1) when there is none; clicks and highlighting act
   * on it.
   */
  private Point cursorSquare = new Point(-1, -1);

  // per player: type, status, x, y, moved flag
  private int[][] humanTeams;
  private int[][] orcTeams;

  // player number per square; orc players are stored offset by 100
  private int[][] map;

  /**
   * Mode and phase are set from outside and drive click handling. Phase 0 handles setup clicks,
   * phase 3 handles play clicks and phase 2 suppresses the cursor highlight; mode 13 lets releases
   * through while disabled.
   */
  private int mode = 0;
  private int phase = 0;

  private int lastPlayer = -1;
  private Point lastSquare = new Point(-1,-1);
  private int moveStep = 1;

  private Vector highlightedSquares = new Vector();

  /**
   * The action and the target are reported together by fireSelectEvent, which then resets both to
   * -1.
   */
  private int selectedAction = -1;
  private int selectedTarget = -1;

  /**
   * This value identifies which dugout sent a selection event: 200 for the left one, 201 for the
   * right one. It travels as the event's new value.
   */
  private int selectKind = 200;

  /**
   * This counter is only stored, set and incremented for callers; nothing else in the class reads
   * it.
   */
  private int numSetup = 0;

  /**
   * When false, left releases are ignored unless mode is 13.
   */
  private boolean enabled = true;

  /**
   * Side 1 picks the right-hand background and the 201 selection kind. Any other value keeps the
   * left background and 200.
   */
  public AltaToDugout(int side) {
    switch(side){
      case 1:
        dugoutIcon = new ImageIcon("./pics/rightDO.gif");
        selectKind = 201;
        break;
      default:
        dugoutIcon = new ImageIcon("./pics/leftDO.gif");
    }

    init();
  }

  /**
   * Each team gets 20 record slots, and the map gets 2 columns by 15 rows. Both are filled with -1
   * so every slot and square starts empty.
   */
  private void init() {
    this.addMouseMotionListener(this);
    this.addMouseListener(this);

    humanTeams = new int[20][5];
    orcTeams = new int[20][5];
    map = new int[2][15];

    clearTeams();
    clearMap();

    this.setBorder(new LineBorder(Color.black, 1));
    this.setSize(new Dimension(61, 100));
    this.setPreferredSize(new Dimension(61, 100));
  }

  /**
   * A type of -1 marks a free slot. setHumanLocation and setOrcLocation accept only free slots,
   * and paintPlayers skips them.
   */
  public void clearTeams() {
    for (int loop1=0; loop1 < 20; loop1++) {
      humanTeams[loop1][0] = -1;
      humanTeams[loop1][1] = -1;
      humanTeams[loop1][2] = -1;
      humanTeams[loop1][3] = -1;
      humanTeams[loop1][4] = -1;

      orcTeams[loop1][0] = -1;
      orcTeams[loop1][1] = -1;
      orcTeams[loop1][2] = -1;
      orcTeams[loop1][3] = -1;
      orcTeams[loop1][4] = -1;
    }
  }
  /**
   * Only the moved flag is reset, so positions and statuses survive between turns.
   */
  public void clearPlayersMoved() {
    for (int loop1=0; loop1<20; loop1++) {
      humanTeams[loop1][4] = -1;
      orcTeams[loop1][4] = -1;
    }
  }

  /**
   * Numbers of 100 or more address orc slot number-100. A flag of 1 makes paintPlayers draw the
   * player at half opacity.
   */
  public void setPlayerMoved(int num){
    if (num >= 100) {
      orcTeams[num-100][4] = 1;
    } else {
      humanTeams[num][4] = 1;
    }
  }

  public void setMode(int aMode){
    mode = aMode;
    this.repaint();
  }

  public void setPhase(int aPhase){
    phase = aPhase;
    this.repaint();
  }

  public int getMode(){
    return mode;
  }
  public int getPhase(){
    return phase;
  }

  public void makeEnabled(boolean state) {
    enabled = state;
  }

  public void clearMap() {
    for(int loop1=0; loop1<map.length; loop1++){
      for (int loop2=0; loop2<map[0].length; loop2++) {
        map[loop1][loop2] = -1;
      }
    }
  }


  public void mouseClicked(MouseEvent e) {
  }

  /**
   * Only a change of square is reported, and only when a player stands there. -3 is treated the
   * same as no player.
   */
  public void mouseEntered(MouseEvent e) {

    Point oldPoint;

    Point tmpLoc = new Point(e.getX(), e.getY());

    setMousePoint(tmpLoc);

    oldPoint = cursorSquare;
    updateCursorSquare(tmpLoc);

    if (!oldPoint.equals(cursorSquare)){

      int squarePlayer = getPlayerAtLocation(cursorSquare);
      if (squarePlayer == -3) squarePlayer = -1;
      if (squarePlayer != -1) {
        // The player goes in the old-value slot and -99 in the new-value slot. Because the two
        // never match, Component.firePropertyChange never suppresses the event.
        this.firePropertyChange("MOUSE_OVER_PLAYER", squarePlayer, -99);
      }

      this.repaint();
    }
  }

  public void mouseExited(MouseEvent e){

    // Resetting to (-1,-1) makes updateCursorSquare choose the off-board square, which turns off
    // the highlight. Firing -1 tells listeners that no player is hovered.
    setMousePoint(new Point(-1, -1));

    updateCursorSquare(mousePoint);

    this.firePropertyChange("MOUSE_OVER_PLAYER", -1, -99);

    this.repaint();
  }

  public void mouseMoved(MouseEvent e) {
    Point oldPoint;

    Point tmpLoc = new Point(e.getX(), e.getY());

    setMousePoint(tmpLoc);

    oldPoint = cursorSquare;
    updateCursorSquare(tmpLoc);

    // Unlike mouseEntered, this event also fires for empty squares (-1), so listeners can clear a
    // stale hover.
    if (!oldPoint.equals(cursorSquare)){

      int squarePlayer = getPlayerAtLocation(cursorSquare);
      if (squarePlayer == -3) squarePlayer = -1;

      this.firePropertyChange("MOUSE_OVER_PLAYER", squarePlayer, -99);

      this.repaint();
    }
  }

  public void mousePressed(MouseEvent e) {

    // The modifiers must equal BUTTON1_MASK exactly, so a left press with a modifier key held is
    // ignored. Every phase falls to the empty default, so all selection happens on release.
    if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
      if (enabled) {
        switch (phase) {
          default: break;
        }
      }
    }
  }

  public void mouseReleased(MouseEvent e) {

    // This applies the same exact-left-button test as mousePressed. Mode 13 bypasses the enabled
    // flag.
    if ((e.getModifiers() == InputEvent.BUTTON1_MASK) && (enabled || mode == 13)) {
      switch (phase) {
        case 0:
          handleSetupClick();
          break;
        case 3:
          handlePlayClick();
          break;
        default: break;
      }
    }
  }

  public void setNumSetup(int num){
    numSetup = num;
  }

  public int getNumSetup(){
    return numSetup;
  }

  public void incrementNumSetup(int num){
    numSetup += num;
  }

  /**
   * Selection during setup is offered only for players whose status is 0. Players with any other
   * status, such as 1 or 2, which draw the prone or stunned overlays, cannot be picked.
   */
  private void handleSetupClick(){

    int squarePlayer = getPlayerAtLocation(cursorSquare);
    if (squarePlayer != -1) {
      if (getPlayerStatus(squarePlayer) == 0){
        this.firePropertyChange("PLAYER_SELECTED_SETUP", squarePlayer, selectKind);
      }
    }
  }

  /**
   * Rows above 10 ignore clicks. Rows 0 to 7 fire a teleport selection and rows 8 to 10 fire a
   * sponge selection. For example, a click on square (1,9) holding player 3 fires
   * PLAYER_SELECTED_SPONGE with 3 as the old value and selectKind as the new value.
   */
  private void handlePlayClick() {

    if (cursorSquare.y > 10) {
      return;
    }

    int squarePlayer = getPlayerAtLocation(cursorSquare);
    if (squarePlayer == -1) {
      return;
    }

    if (cursorSquare.y < 8) {
      firePropertyChange("PLAYER_SELECTED_TELEPORT", squarePlayer, selectKind);
    } else {
      firePropertyChange("PLAYER_SELECTED_SPONGE", squarePlayer, selectKind);
    }
  }

  public void mouseDragged(MouseEvent e) {
  }

  /**
   * This returns true for rows 8 to 14. A player with no position has row -1 and gets false.
   */
  private boolean isInCenterRows(int player) {
    boolean centerRow = false;
    Point temp = getPlayerSquare(player);

    if((temp.y < 15) && (temp.y > 7)){
      centerRow = true;
    }

    return centerRow;
  }

  /**
   * The argument Point is changed in place and returned. Columns 0 to 14 are reflected onto 15 to
   * 29 and the reverse: x=3 becomes 26, and x=20 becomes 9.
   */
  public Point mirrorSquare(Point location) {
    if (location.x <= 14) {
      location.x = 15 + (14 - location.x);
    } else {
      location.x = 14 - (location.x - 15);
    }
    return location;
  }


  /**
   * The order matters. The background is drawn first, then the sprites, then the coordinate text,
   * and the XOR cursor fill comes last so that it inverts whatever is already drawn in that
   * square.
   */
  public void paint(Graphics g){
    super.paint(g);
    dugoutIcon.paintIcon(this, g, 0, 0);
    paintPlayers(g);

    g.setColor(Color.white);
    g.setFont(AltaToResources.m_Font);
    g.drawString(getCursorPos(), 60, 15);

    paintCursorHighlight(g);
  }

  /**
   * This produces text such as "( 1, 4 )", or "( -1, -1 )" when the mouse is off the grid.
   */
  public String getCursorPos(){
    String temp = "";
    temp += "( ";
    temp += Integer.toString(cursorSquare.x) + ", ";
    temp += Integer.toString(cursorSquare.y) + " )";

    return temp;
  }

  /**
   * XOR mode fills the square with a colour that depends on the pixels underneath, so the sprite
   * stays visible through it. The original colour is restored afterwards.
   */
  private void paintCursorHighlight(Graphics g){

    if (phase == 2) {
      return;
    }

    if (!isOnBoard(cursorSquare)){
      return;
    }

    Color backColor = AltaToResources.m_HLbackColor;
    Color paintColor = g.getColor();

    g.setColor(AltaToResources.m_HLforeColor);
    g.setXORMode(backColor);
    Rectangle paintRect = getSquareRect(cursorSquare);
    g.fillRect(paintRect.x, paintRect.y, paintRect.width, paintRect.height);

    g.setColor(paintColor);
  }

  private void highlightSquare(Graphics g, Point square){

    Color backColor = AltaToResources.m_HLbackColor;
    Color paintColor = g.getColor();

    g.setColor(AltaToResources.m_HLforeColor);
    g.setXORMode(backColor);
    Rectangle paintRect = getSquareRect(square);
    g.fillRect(paintRect.x, paintRect.y, paintRect.width, paintRect.height);
    g.setColor(paintColor);
  }

  /**
   * A clone is recorded rather than the caller's Point, so later changes to that Point leave the
   * list unchanged. Because Point.equals compares coordinates, the same square is listed only
   * once.
   */
  private void highlightSquare(Graphics g, Point square, Color foreColor, Color backColor){

    Color paintColor = g.getColor();

    g.setColor(foreColor);
    g.setXORMode(backColor);
    Rectangle paintRect = getSquareRect(square);
    g.fillRect(paintRect.x, paintRect.y, paintRect.width, paintRect.height);

    if (!highlightedSquares.contains(square)) {
      highlightedSquares.addElement(square.clone());
    }
    g.setColor(paintColor);
  }


  /**
   * This is the Euclidean distance truncated to an int. For example, (0,0) to (1,1) gives sqrt(2)
   * ≈ 1.41, which becomes 1.
   */
  private int squareDistance(Point start, Point end){
    double xDist = start.x - end.x;
    double yDist = start.y - end.y;
    return (int)Math.sqrt(xDist*xDist+yDist*yDist);
  }

  private int distanceBetween(Point square1, Point square2) {
    return squareDistance(square1, square2);
  }

  /**
   * The result is -1 for an empty square, 0 when the occupant is on the same team as the given
   * number, and 1 otherwise. Teams are split by number: 100 or more on one side, below 50 on the
   * other.
   */
  private int getSquareStatus(int team, Point checkSquare) {
    int status = map[checkSquare.x][checkSquare.y];

    switch (status) {
      case -1: return status;
      default:
        if (status >= 100 && team >= 100) {
          return 0;
        } else if (status < 50 && team < 50) {
          return 0;
        } else {
          return 1;
        }
    }
  }


  /**
   * Squares are 28 pixels wide on a 30-pixel pitch. Rows get one extra pixel from row 10 on: row 9
   * gives y = 270 + round(1.4) = 271, and row 10 gives y = 300 + round(1.5) = 302. Off-board
   * squares return x and y of -1, which paintPlayer uses to skip drawing.
   */
  public Rectangle getSquareRect(Point square){
    Rectangle rect = new Rectangle(-1, -1, 28, 28);
    if (isOnBoard(square)) {
      rect.x = square.x * 30 + 1;
      rect.y = square.y * 30 + (int)Math.round(square.y/10.0+.5);
    }
      return rect;
  }

  /**
   * This matches getSquareRect but sits one pixel lower and has no bounds check, so row 0 gives
   * y=2.
   */
  private Rectangle getSquareRectOffset(Point square){
    Rectangle rect = new Rectangle(-1, -1, 28, 28);
    rect.x = square.x * 30 + 1;
    rect.y = square.y * 30 + 1 + (int)Math.round(square.y/10.0+.5);
      return rect;
  }


  private boolean isOnBoard(Point checkSquare) {

  if ((checkSquare.x >= 0) && (checkSquare.x < 2)) {
    if ((checkSquare.y >= 0) && (checkSquare.y < 15)) {
      return true;
      }
    }
    return false;
  }

  /**
   * Off-board squares count as not empty, so callers cannot place anything there.
   */
  public boolean isSquareEmpty(Point checkSquare) {

    if ((checkSquare.x < 0) || (checkSquare.x >= 2)) return false;
    if ((checkSquare.y < 0) || (checkSquare.y >= 15)) return false;

    if (map[checkSquare.x][checkSquare.y] == -1) return true;

    return false;
  }

  /**
   * Pixels are divided by the 30-pixel pitch; x=45 gives column 1 and y=40 gives row 1. Pixels up
   * to 150 wide pass the range check, so x=120 yields column 4, which isOnBoard then rejects.
   */
  private void updateCursorSquare(Point realPoint){

    Point newPoint = new Point(-1, -1);

    if ((realPoint.x < 0) || (realPoint.x > 150)) {
      setCursorSquare(newPoint);
      return;
    }
    if ((realPoint.y < 0) || (realPoint.y > 450)){
      setCursorSquare(newPoint);
      return;
    }

    if (realPoint.x < 31){
      newPoint.x = 0;
    } else {
      newPoint.x = realPoint.x / 30;
    }

    if (realPoint.y < 32){
      newPoint.y = 0;
    } else {
      newPoint.y = realPoint.y / 30;
    }

    setCursorSquare(newPoint);
  }

  private void setCursorSquare(Point newPoint){
    cursorSquare = newPoint;
  }

  private void setMousePoint(Point newPoint){
    mousePoint = newPoint;
  }

  /**
   * The checks run in a fixed order, and the first failure wins: -1 for a bad slot number, -3 for
   * off board, -2 for an occupied square, -4 for a slot already in use. On success the call
   * returns 0 and writes the record and the map entry together. The moved flag is left as it was.
   */
  public int setHumanLocation(Point newLocation, int number, int type, int status){

    if ((number < 0) || (number > 19)) return -1;

    if (!isOnBoard(newLocation)) return -3;

    if (map[newLocation.x][newLocation.y] != -1 ) return -2;

    if (humanTeams[number][0] != -1) return -4;

    humanTeams[number][0] = type;
    humanTeams[number][1] = status;
    humanTeams[number][2] = newLocation.x;
    humanTeams[number][3] = newLocation.y;
    map[newLocation.x][newLocation.y] = number;
    return 0;
  }

  /**
   * The checks and return codes match setHumanLocation, but the map stores 100+number so that team
   * membership can be read from the square.
   */
  public int setOrcLocation(Point newLocation, int number, int type, int status){
    if ((number < 0) || (number > 19)) return -1;
    if (!isOnBoard(newLocation)) return -3;
    if (map[newLocation.x][newLocation.y] != -1 ) return -2;
    if (orcTeams[number][0] != -1) return -4;

    orcTeams[number][0] = type;
    orcTeams[number][1] = status;
    orcTeams[number][2] = newLocation.x;
    orcTeams[number][3] = newLocation.y;

    map[newLocation.x][newLocation.y] = 100 + number;
    return 0;
  }
  /**
   * The raw map value is returned only when it falls within 1–19 or 101–119; any other value gives
   * -1.
   */
  public int getPlayerAtLocation(Point checkPoint){
    if (!isOnBoard(checkPoint)) return -1;

    int squarePlayer = map[checkPoint.x][checkPoint.y];
    if (squarePlayer > 0 && squarePlayer < 20) {
      return squarePlayer;
    } else {
      if (squarePlayer > 100 && squarePlayer < 120) {
        return squarePlayer;
      }
    }
    return -1;
  }


  /**
   * Numbers of 100 or more address orc slot number-100. The panel repaints at once so the status
   * overlay updates.
   */
  public int setPlayerStatus(int player, int status){
    if (player < 0 || player > 119) return -1;
    int team = 0;
    if (player >= 100) team = 1;

    if (team != 0) orcTeams[player - 100][1] = status;
    else humanTeams[player][1] = status;
    this.repaint();
    return 0;
  }

  public int getPlayerStatus(int player){
    if (player < 0 || player > 119) return -1;
    int team = 0;
    if (player >= 100) team = 1;

    if (team != 0) return orcTeams[player - 100][1];
    else return humanTeams[player][1];
  }

  /**
   * Human records are drawn with team 1 (the red sprites) and orc records with team 2 (the blue
   * sprites). A moved flag of 1 draws the player half transparent.
   */
  private void paintPlayers(Graphics g){
    for (int loop1=0; loop1<20; loop1++) {

      boolean alpha = false;

      if (humanTeams[loop1][0] != -1) {
        Point tempPoint = new Point(humanTeams[loop1][2], humanTeams[loop1][3]);
        if (humanTeams[loop1][4] == 1) alpha = true;
        paintPlayer(g, tempPoint, humanTeams[loop1][0], humanTeams[loop1][1], 1, alpha);
      }
      alpha = false;
      if (orcTeams[loop1][0] != -1) {
        Point tempPoint = new Point(orcTeams[loop1][2], orcTeams[loop1][3]);
        if (orcTeams[loop1][4] == 1) alpha = true;
        paintPlayer(g, tempPoint, orcTeams[loop1][0], orcTeams[loop1][1], 2, alpha);
      }
    }
  }

  /**
   * The type code selects a sprite group and the team selects its colour. Unlisted types draw no
   * body, and the status then adds at most one overlay. The previous composite is restored
   * afterwards so that later drawing stays opaque.
   */
  private void paintPlayer(Graphics g, Point pos, int type, int status, int team, boolean alpha) {

    Rectangle paintRect = getSquareRect(pos);
    if (paintRect.x < 0 || paintRect.y < 0) {
      return;
    }

    Graphics2D g2d = null;
    AlphaComposite oldComps = null;
    if (alpha) {
      g2d = (Graphics2D) g;
      oldComps = (AlphaComposite) g2d.getComposite();
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
    }

    switch(type) {
      case 0:
      case 5:
      case 9:
      case 13:
      case 17:
      case 21:
      case 25:
      case 34:
      case 41:
      case 42:
      case 43:
      case 47:
      case 48:
      case 199:
        if (team == 1) {
          redRlIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBlIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 1:
      case 8:
      case 10:
      case 16:
      case 23:
      case 27:
      case 35:
      case 38:
      case 40:
      case 46:
        if (team == 1) {
          redRbIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBbIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 2:
      case 7:
      case 11:
      case 15:
      case 19:
      case 28:
      case 36:
      case 44:
        if (team == 1) {
          redRtIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBtIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 3:
      case 12:
      case 14:
      case 31:
      case 37:
      case 45:
        if (team == 1) {
          redRcIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBcIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 6:
        if (team == 1) {
          redRboIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBboIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 18:
      case 22:
      case 29:
      case 49:
        if (team == 1) {
          redRsIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBsIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 20:
      case 24:
        if (team == 1) {
          redRrIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBrIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 26:
      case 32:
      case 39:
        if (team == 1) {
          redRwIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBwIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 30:
        if (team == 1) {
          redRzIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBzIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 33:
        if (team == 1) {
          redRmIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBmIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      case 53:
        if (team == 1) {
          redRvIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        } else {
          blueBvIcon.paintIcon(this, g, paintRect.x, paintRect.y);
        }
        break;
      default: break;
    }

    // Status 1 draws the prone overlay, 2 the stunned overlay and 4 the selection marker. Other
    // statuses add nothing.
    switch(status) {
      case 1: proneIcon.paintIcon(this, g, paintRect.x, paintRect.y);
              break;
      case 2: stunnedIcon.paintIcon(this, g, paintRect.x, paintRect.y);
              break;
      case 4: selectedIcon.paintIcon(this, g, paintRect.x, paintRect.y);
              break;
      default: break;
    }

    if (alpha) {
      g2d.setComposite(oldComps);
    }
  }


  /**
   * A new Point is returned each time, so callers may change it. A player with no position gives
   * (-1,-1).
   */
  public Point getPlayerSquare(int player){
    if (player < 0) return new Point(-1,-1);
    int x = -1;
    int y = -1;
    if (player >= 100) {
      x = orcTeams[player - 100][2];
      y = orcTeams[player - 100][3];
    } else {
      x = humanTeams[player][2];
      y = humanTeams[player][3];
    }
    return new Point(x, y);
  }

  /**
   * IDs below 1, from 20 to 100, and 120 or above are rejected with -1. The old square is cleared
   * before the new one is written, so moving a player onto its own square keeps it there. A
   * location that is off the board, such as (-1,-1), removes the player from the map, and
   * paintPlayer then skips it.
   */
  public int movePlayerLocation(int playerID, Point newLocation){

    if ((playerID < 1) || ((playerID >= 20) && (playerID <= 100)) || (playerID >= 120)) {
      return -1;
    }
    int team = 0;
    if (playerID >= 100) team = 1;

    Point oldLocation = new Point(-1, -1);

    if (team != 0) {
      oldLocation.x = orcTeams[playerID - 100][2];
      oldLocation.y = orcTeams[playerID - 100][3];
      orcTeams[playerID - 100][2] = newLocation.x;
      orcTeams[playerID - 100][3] = newLocation.y;
    } else {
      oldLocation.x  = humanTeams[playerID][2];
      oldLocation.y  = humanTeams[playerID][3];
      humanTeams[playerID][2] = newLocation.x;
      humanTeams[playerID][3] = newLocation.y;
    }

    if (isOnBoard(oldLocation)) map[oldLocation.x][oldLocation.y] = -1;
    // playerID already carries the orc offset of 100, so it is stored in the map unchanged, just
    // as setOrcLocation stores it.
    if (isOnBoard(newLocation)) map[newLocation.x][newLocation.y] = playerID;
    this.repaint();
    return 0;
  }


  /**
   * When run, this fires the current action and target as one event and then resets both to -1, so
   * the next selection starts from no choice.
   */
  private class fireSelectEvent implements Runnable{
    public void run() {
      firePropertyChange("SELECTED_ACTION_SQUARE", selectedAction, selectedTarget);
      selectedAction = -1;
      selectedTarget = -1;
    }
  }
}
