/*
 * Rolls or shows up to three block dice as icons, each in its own 37-pixel square slot. The user
 * can hover over a die and click to choose one, and the choice is reported as a "SELECTED_DIE"
 * property change. Every roll comes from one Random that can be reseeded, and each result is also
 * passed to the owning frame's sendDieRoll along with a side value. paint reads numRolled,
 * dieValues, selectedDie and selectionState. A separate pending mode (num2bRolled) replaces the
 * dice with a coloured bar showing how many dice will be rolled; rollBlockDice and
 * displayBlockDice leave that mode before they show dice.
 */
package AltaTo;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BbowlDice
	extends JPanel
	implements MouseMotionListener, MouseListener
{

	BorderLayout borderLayout1 = new BorderLayout();

	private AltaToFrame frame = null;

	private static final ImageIcon aFallIcon = new ImageIcon("./pics/aFall.gif");
	private static final ImageIcon dFallIcon = new ImageIcon("./pics/dFall.gif");
	private static final ImageIcon dDodgeIcon = new ImageIcon("./pics/dDodge.gif");
	private static final ImageIcon pushIcon = new ImageIcon("./pics/push.gif");
	private static final ImageIcon bFallIcon = new ImageIcon("./pics/bFall.gif");


	private static final Color CYAN = new Color(0,255,255);
	private static final Color RED = Color.red;

	private int dieType = 0;

	public static final int BLOCK = 0;
	public static final int NORMAL = 1;

	private static final int unusedA                 = 0;
	private static final int unusedB                 = 1;
	/**
	 * Result codes are the raw faces 1 to 6 produced by rollAndSend, so faces 4 and 5 both mean a
	 * push; paint chooses an icon from the code.
	 */
	public static final int RESULT_DEFENDER_FALL    = 1;
	public static final int RESULT_DODGE_OR_FALL    = 2;
	public static final int RESULT_PUSHED1          = 4;
	public static final int RESULT_PUSHED2          = 5;
	public static final int RESULT_BOTH_FALL        = 3;
	public static final int RESULT_ATTACKER_FALL    = 6;

	private static final int unusedC                = 0;
	/**
	 * Returned instead of 0 when an argument is out of range, and used as the new value in the
	 * property change fired by displaySelectedDie.
	 */
	private static final int ERROR_RESULT           = -2;

	/**
	 * Indices into dieValues and slot positions, from left to right.
	 */
	public static final int DIE_1                   = 0;
	public static final int DIE_2                   = 1;
	public static final int DIE_3                   = 2;

	private static final int unusedD                = 0;

	private static final int SLOT_WIDTH = 37;
	private static final int SLOT_OFFSET_2 = SLOT_WIDTH * 2;
	/**
	 * Holds face codes 1 to 6, or -1 after clearResults; only the first numRolled entries are
	 * painted.
	 */
	private int[] dieValues = new int[3];
	private int numRolled = 0;
	/**
	 * While selectionState is 0 this is the die under the mouse; once it is 1 it is the chosen
	 * die. -1 means none.
	 */
	private int selectedDie = -1;
	/**
	 * Any value other than -1 makes paint draw only the pending bar, num2bRolled slots wide.
	 */
	private int num2bRolled = -1;
	/**
	 * 1 paints the pending bar in cyan; any other value paints it red.
	 */
	private int num2bHighlight = 1;
	private int selectionState = 0; // 0=none, 1=selected

	private Random random = new Random();

	private boolean selectionDisabled = false;

	public BbowlDice(AltaToFrame theFrame)
	{

		frame = theFrame;
		init();

	}

	public BbowlDice(AltaToFrame theFrame, int newDieType)
	{

		frame = theFrame;
		dieType = newDieType;
		init();

	}

	private void init()
	{

		setBackground(Color.white);
		this.addMouseMotionListener(this);
		this.addMouseListener(this);

	}

	/**
	 * Reseeding with the same value makes the following rolls repeat the same sequence.
	 */
	public void seedRandom(long seed)
	{

		random.setSeed(seed);

	}

	/**
	 * Passing false makes every mouse handler and selectDie return early; displaySelectedDie still
	 * selects, because it never checks this flag.
	 */
	public void EnabledSelection(boolean select)
	{

		selectionDisabled = !select;

	}

	public void setDieType(int newDieType)
	{

		dieType = newDieType;

	}

	public void clearResults()
	{

		numRolled = 0;
		dieValues[0] = -1;
		dieValues[1] = -1;
		dieValues[2] = -1;

		selectedDie = -1;
		selectionState = 0;

		this.repaint();

	}

	/**
	 * Accepts 1 to 3 dice and fills dieValues from index 0. For example, 2 fills indices 0 and 1
	 * and leaves index 2 as it was. An earlier selection is reset only if clearNum2bRolled finds a
	 * pending bar, since that is the only path to clearResults here.
	 */
	public int rollBlockDice(int numberToRoll)
	{

		if      (numberToRoll >= 1 && numberToRoll <= 3) {;}
		else    return ERROR_RESULT;

		clearNum2bRolled();

		numRolled = numberToRoll;

		for (int i = 0; i < numberToRoll; i++)
		{
		    // block and special are both true, so each face is sent to the frame with side value
		    // 99 instead of 6.
		    dieValues[i] = rollAndSend(true, true);
		}

		this.repaint();

		return 0;

	}

	/**
	 * Shows given faces without rolling or notifying the frame. Pass -1 to leave a die out; for
	 * example (3, 6, -1) gives numRolled 2. A negative first die is rejected.
	 */
	public int displayBlockDice(int die1Value, int die2Value, int die3Value)
	{

		if      (die1Value < 0)                                 return ERROR_RESULT;

		clearNum2bRolled();

		numRolled = 0;

		if (die1Value > -1)
		{
			dieValues[0] = die1Value;
			numRolled++;
		}

		if (die2Value > -1)
		{
			dieValues[1] = die2Value;
			numRolled++;
		}

		if (die3Value > -1)
		{
			dieValues[2] = die3Value;
			numRolled++;
		}

		this.repaint();


		return 0;
	}

	/**
	 * Marks a die as chosen, as a click would. The old value is the die's face and the new value
	 * is -2, while a click sends -1. The two values are never equal, so the change is always
	 * fired.
	 */
	public int displaySelectedDie(int selDie)
	{

		if (selDie < DIE_1 || selDie > DIE_3) return ERROR_RESULT;

		selectionState = 1;
		selectedDie = selDie;
		this.repaint();

		firePropertyChange("SELECTED_DIE", dieValues[selectedDie], ERROR_RESULT);

		return 0;

	}

	private int rollAndSend()
	{

		return rollAndSend(true, false);

	}

	/**
	 * Draws a face from 1 to 6; only block together with special reports side value 99, and every
	 * other combination reports 6.
	 */
	private int rollAndSend(boolean block, boolean special)
	{

		int result = random.nextInt(6) + 1;

		if (block && special)
		{
			frame.sendDieRoll(99, result);
		}
		else
		{
			frame.sendDieRoll(6, result);
		}
		return result;

	}

	public int rollScatterDie()
	{

		return rollScatterDie(true);

	}

	/**
	 * Returns 1 to 8; with send false the frame is not told about the roll.
	 */
	public int rollScatterDie(boolean send)
	{

		int result = random.nextInt(8) + 1;

		if (send)       frame.sendDieRoll(8, result);
		return result;

	}

	public int rollThrowInDie()
	{

		return rollThrowInDie(true);

	}

	public int rollThrowInDie(boolean send)
	{

		int result = random.nextInt(6) + 1;

		if (send)       frame.sendDieRoll(6, result);
		return result;

	}

	public int rollDie(int numSides)
	{

		return rollDie(numSides, true);

	}

	/**
	 * numSides must be positive, because Random.nextInt rejects a zero or negative bound; the
	 * result runs from 1 to numSides.
	 */
	public int rollDie(int numSides, boolean send)
	{

		int result = random.nextInt(numSides) + 1;

		if (send)       frame.sendDieRoll(numSides, result);
		return result;

	}

	public void paint( Graphics g )
	{

		super.paint(g);

		// Pending mode takes priority, so dice values stay hidden while the bar is shown.
		if (num2bRolled != -1)
		{
			paintNum2bRolled(g);
			return;
		}

		if (numRolled < 1) return;

		Graphics2D g2 = (Graphics2D)g;
		Composite originalComposite = g2.getComposite();
		// 40 percent opacity, used to dim every die except the selected one.
		AlphaComposite ac =
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.4F);

		for (int i = 0; i < numRolled; i++)
		{
			// draw alpha'd out icons if there is a selected die that isn't this die
			if (selectionState == 1 && i != selectedDie)
			{
				g2.setComposite(ac);
			}

			// Codes outside 1 to 6, such as -1, draw nothing and leave the slot blank.
			switch (dieValues[i])
			{
				case RESULT_DEFENDER_FALL: dFallIcon.paintIcon(this, g, i * SLOT_WIDTH, 0);
					break;
				case RESULT_DODGE_OR_FALL: dDodgeIcon.paintIcon(this, g, i * SLOT_WIDTH, 0);
					break;
				case RESULT_BOTH_FALL: bFallIcon.paintIcon(this, g, i * SLOT_WIDTH, 0);
					break;
				case RESULT_PUSHED1: // same as RESULT_PUSHED2
				case RESULT_PUSHED2: pushIcon.paintIcon(this, g, i * SLOT_WIDTH, 0);
					break;
				case RESULT_ATTACKER_FALL: aFallIcon.paintIcon(this, g, i * SLOT_WIDTH, 0);
					break;
				default: break;
			}

			// return composite
			if (selectionState == 1 && i != selectedDie)
			{
				g2.setComposite(originalComposite);
			}
		}

		// Drawn after the icons so the highlight or outline sits on top of them.
		paintSelection(g);

	}

	/**
	 * Only y is ignored. x picks a slot, but only among the dice that were rolled: x = 50 returns
	 * DIE_2 when two or more dice are shown, and -1 when only one is.
	 */
	private int dieAt(Point pt)
	{

		if      (pt.x < SLOT_WIDTH && numRolled >= 1)           return DIE_1;
		else if (pt.x < SLOT_OFFSET_2 && numRolled >= 2)        return DIE_2;
		else if (pt.x < 113 && numRolled >= 3)                  return DIE_3;
		else                                                    return -1;

	}

	/**
	 * Any index other than DIE_1 to DIE_3 falls back to the first slot, at x 0.
	 */
	private Rectangle slotRect(int dieNum)
	{

		Rectangle result = new Rectangle(0,0,SLOT_WIDTH,SLOT_WIDTH);
		switch (dieNum)
		{
			case DIE_1: result.x = 0;               break;
			case DIE_2: result.x = SLOT_WIDTH;      break;
			case DIE_3: result.x = SLOT_OFFSET_2;   break;
			default: break;
		}

		return result;

	}

	private void paintSelection(Graphics g)
	{

		if (selectedDie == -1) return; // there is not a selected die

		Color originalColor = g.getColor();

		Graphics2D g2 = (Graphics2D)g;
		Rectangle sel = slotRect(selectedDie);

		// While hovering (state 0), selectedDie is only the die under the mouse, so it gets a soft
		// cyan fill instead of the black outline.
		if (selectionState == 1)        // if a die is selected, stamp the spot with an outline
		{
			Stroke os = g2.getStroke();
			Stroke thick = new BasicStroke( 2.0f );

			g2.setStroke(thick);
			g.setColor(Color.black);
			g2.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON );
			g.drawRoundRect(sel.x+1, sel.y+1,
					sel.width-2, sel.height-3, 10,10);
			g2.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF );
			g2.setStroke(os);

		}
		else                            // else highlight the moused over die in cyan
		{
			g.setColor(CYAN);
			g2.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER,0.5F));
			g.fillRect(sel.x, sel.y,
					sel.width, sel.height);
		}

		g.setColor(originalColor);

	}

	/**
	 * The bar spans num2bRolled slots; for example 2 gives a bar 74 pixels wide over the first two
	 * slots.
	 */
	private void paintNum2bRolled(Graphics g)
	{

		if (num2bRolled == -1) return;

		Color originalColor = g.getColor();

		Graphics2D g2 = (Graphics2D)g;

		if (num2bHighlight == 1)
		{
			g.setColor(CYAN);
		}
		else
		{
			g.setColor(RED);
		}

		g2.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER,0.5F));

		Rectangle sel = new Rectangle(0, 0, num2bRolled * SLOT_WIDTH, SLOT_WIDTH);
		g.fillRect(sel.x, sel.y,
				sel.width, sel.height);

		g.setColor(originalColor);

	}

	/**
	 * Clears the dice and any selection first, so old results never show next to the new pending
	 * bar.
	 */
	public void setNum2bRolled(int highlightType, int numToRoll)
	{

		clearResults();
		num2bRolled = numToRoll;
		num2bHighlight = highlightType;
		this.repaint();

	}

	/**
	 * Resets only when a bar is pending and its highlight is not -1; otherwise it just repaints
	 * and the current dice stay. A bar set with highlight -1 therefore survives this call.
	 */
	public void clearNum2bRolled()
	{

		if (num2bRolled != -1 && num2bHighlight != -1)
		{
			clearResults();
			num2bRolled = -1;
			num2bHighlight = 1;
		}

		this.repaint();

	}

	/**
	 * Hover tracking applies only while no die is chosen and selection is enabled.
	 */
	public void mouseEntered(MouseEvent e)
	{

		if (selectionState == 1 || selectionDisabled) return;
		selectedDie = dieAt(new Point(e.getX(), e.getY()));
		this.repaint();

	}

	public void mouseExited(MouseEvent e)
	{

		if (selectionState == 1 || selectionDisabled) return;
		selectedDie = -1;
		this.repaint();

	}

	public void mouseMoved(MouseEvent e)
	{

		if (selectionState == 1 || selectionDisabled) return;
		Point pnt = new Point(e.getX(), e.getY());

		int lastDie = selectedDie;
		selectedDie = dieAt(pnt);

		// Repaints only when the die under the mouse changes, not on every movement.
		if (selectedDie != lastDie)     this.repaint();

	}

	public void mouseReleased(MouseEvent e)
	{

		if (selectionState == 1 || selectionDisabled) return;

		// The modifiers must equal exactly the left-button mask, so a click with a modifier key
		// held is ignored.
		if (!(e.getModifiers() == MouseEvent.BUTTON1_MASK)) return;

		selectDie();

	}

	/**
	 * Locks the hovered die as the choice; the mouse handlers then ignore input until clearResults
	 * sets selectionState back to 0.
	 */
	private void selectDie()
	{

		if (selectedDie == -1 || selectionDisabled) return;
		selectionState = 1;
		this.repaint();

		// Fires with the chosen face as the old value and -1 as the new value.
		firePropertyChange("SELECTED_DIE", dieValues[selectedDie], -1);

	}

	public int getSelectedDieNum()
	{

		return selectedDie;

	}

	public int getNumDiceRolled()
	{

		return numRolled;

	}

	/**
	 * Returns the stored value even for a die past numRolled, which is -1 after clearResults.
	 */
	public int getRolledDie(int dieNum)
	{

		if      (dieNum < DIE_1 || dieNum > DIE_3) return ERROR_RESULT;
		return dieValues[dieNum];

	}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseClicked(MouseEvent e)
	{}

	public void mouseDragged(MouseEvent e)
	{}

}
