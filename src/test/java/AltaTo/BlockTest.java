package AltaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Blocks and fouls in team 1's setup piece of map 4 (open from (0,2) to (11,7) but for walls at
 * (2,3), (2,4), (9,3) and (9,4); the endzone rows 0-1 are open too).
 */
public class BlockTest extends GameHarness
{
	/** The player at attacker takes the action key's action against the target square. */
	private void act(Point attacker, int key, Point target, int... dice) throws Exception
	{
		// Order matters: select the attacker, choose the action, seed the dice, then click the
		// target. That last click makes the rolls, so dice seeded after it would not apply.
		click(attacker.x, attacker.y);
		key(key);
		d6(dice);
		click(target.x, target.y);
	}

	/** A click on a die of the dice panel. */
	private void pickDie(int die) throws Exception
	{
		// Dice are hit 37 pixels apart from x 10: die 0 at x 10, die 1 at x 47.
		int x = die * 37 + 10;
		edt(() -> {
			// Move before release, as a real mouse gives them; the paint afterwards matches what
			// click does.
			frame.m_dice.mouseMoved(new MouseEvent(frame.m_dice, MouseEvent.MOUSE_MOVED, 0, 0, x, 10, 0, false));
			frame.m_dice.mouseReleased(new MouseEvent(frame.m_dice, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, x, 10, 1, false, MouseEvent.BUTTON1));
		});
		flush();
		paint();
	}

	@Test
	public void pushFollowUpAndKnockOut() throws Exception
	{
		start(4);
		put(6, 5, 5);
		put(112, 6, 5);
		put(7, 5, 7);
		put(111, 6, 7);
		play(1);
		// pushed: the coach pushes #12 to (7,4) and #6 follows up
		act(new Point(5, 5), KeyEvent.VK_B, new Point(6, 5), 4);
		assertEquals(11, frame.m_field.getMode());
		click(7, 4);
		assertEquals(new Point(7, 4), at(112));
		assertEquals(14, frame.m_field.getMode());
		click(6, 5);
		assertEquals(new Point(6, 5), at(6));
		assertEquals(0, status(112));
		assertTrue(frame.m_field.getPlayerMoved(6));

		// defender down: pushed to (7,7), no follow-up, armour 5+5 breaks AV 9, injury 4+4 knocks out
		act(new Point(5, 7), KeyEvent.VK_B, new Point(6, 7), 1, 5, 5, 4, 4);
		click(7, 7);
		click(5, 7);
		assertEquals(new Point(5, 7), at(7));
		// An x of -1 is off the field; the knocked-out player must sit in a dugout row of 8 or
		// more.
		assertEquals(-1, at(111).x);
		assertEquals(7, frame.m_dugout2.getPlayerStatus(111));
		assertTrue(frame.m_dugout2.getPlayerSquare(111).y >= 8);
		assertEquals(1, frame.m_field.getActiveTeam());
	}

	@Test
	public void bothDownSparesBlockAndAttackerDownIsATurnover() throws Exception
	{
		start(4);
		put(1, 5, 5);
		put(112, 6, 5);
		put(6, 5, 7);
		put(111, 6, 7);
		play(1);
		// both down: #1 has Block and stays up, #12 falls (armour 1+1 holds)
		act(new Point(5, 5), KeyEvent.VK_B, new Point(6, 5), 3, 1, 1);
		assertEquals(0, status(1));
		assertEquals(1, status(112));
		assertEquals(1, frame.m_field.getActiveTeam());
		// attacker down, the team re-roll gives attacker down again: armour 1+1 holds, turnover
		frame.answers.add(Integer.valueOf(JOptionPane.YES_OPTION));
		act(new Point(5, 7), KeyEvent.VK_B, new Point(6, 7), 6, 6, 1, 1);
		assertTrue(said("Team re-roll."));
		assertEquals(2, frame.m_rerollsLeft[1]);
		assertEquals(1, status(6));
		assertEquals(2, frame.m_field.getActiveTeam());
	}

	@Test
	public void dodgeTurnsAStumbleIntoAPushUnlessTheAttackerTackles() throws Exception
	{
		start(4);
		put(4, 6, 5);
		put(112, 5, 5);
		put(5, 6, 7);
		put(111, 5, 7);
		play(2);
		// ST 3 against the catchers' 2: two dice, the attacker picks "defender stumbles"
		act(new Point(5, 5), KeyEvent.VK_B, new Point(6, 5), 2, 2);
		// Both dice show 2, so die 0 is the stumble; it must be picked before the push square is
		// clicked.
		pickDie(0);
		click(7, 5);
		click(5, 5);
		assertEquals(new Point(7, 5), at(4));
		assertEquals(0, status(4));
		// Tackle goes only to the second attacker, after the first block. The first stumble stays
		// a plain push and the second knocks #5 down.
		frame.getPlayer(111).skills.add("Tackle");
		act(new Point(5, 7), KeyEvent.VK_B, new Point(6, 7), 2, 2, 1, 1);
		pickDie(0);
		click(7, 7);
		click(5, 7);
		assertEquals(new Point(7, 7), at(5));
		assertEquals(1, status(5));
	}

	@Test
	public void pushAgainstTheWallsAndChainPush() throws Exception
	{
		start(4);
		put(1, 1, 1);
		put(112, 0, 0);
		put(6, 4, 5);
		put(111, 5, 5);
		put(110, 6, 4);
		put(109, 6, 5);
		put(108, 6, 6);
		play(1);
		// walls all round: #12 stays in the corner and falls there (armour 1+1)
		act(new Point(1, 1), KeyEvent.VK_B, new Point(0, 0), 1, 1, 1);
		assertTrue(said("Pushed against the wall."));
		assertEquals(new Point(0, 0), at(112));
		assertEquals(1, status(112));
		// chain push: #11 into #9's square, #9 on to (7,5)
		act(new Point(4, 5), KeyEvent.VK_B, new Point(5, 5), 4);
		click(6, 5);
		click(7, 5);
		assertEquals(new Point(7, 5), at(109));
		assertEquals(new Point(6, 5), at(111));
	}

	@Test
	public void aBallDroppedAgainstTheWallsBouncesOffThePlayer() throws Exception
	{
		start(4);
		put(1, 1, 1);
		put(112, 0, 0);
		play(1);
		edt(() -> frame.m_field.setPlayerWithBall(112));
		// #12 falls in the corner; the bounce up hits the wall, the next goes down (armour 1+1)
		seed(new int[] {6, 8, 8, 6, 6}, new int[] {1, 2, 6, 1, 1});
		click(1, 1);
		key(KeyEvent.VK_B);
		click(0, 0);
		assertEquals(new Point(0, 1), frame.m_field.getBallLocation());
		key(KeyEvent.VK_ENTER);
		click(0, 0);
		assertEquals(112, frame.m_field.getSelectedPlayer());
	}

	@Test
	public void casualtyAndTheApothecary() throws Exception
	{
		start(4);
		put(6, 5, 5);
		put(112, 6, 5);
		put(7, 5, 7);
		put(111, 6, 7);
		play(1);
		// defender down, armour 6+6, injury 6+6, casualty 6: dead; the apothecary saves him
		frame.choices.add(Integer.valueOf(112));
		act(new Point(5, 5), KeyEvent.VK_B, new Point(6, 5), 1, 6, 6, 6, 6, 6);
		click(7, 5);
		click(5, 5);
		assertEquals("RIP", frame.choiceTypes.elementAt(0));
		assertEquals(0, frame.m_dugout2.getPlayerStatus(112));
		assertTrue(frame.m_dugout2.getPlayerSquare(112).y < 8);
		assertEquals(0, frame.m_team2.numRIP);
		assertEquals(1, frame.getPlayer(6).numCasualties);
		// the apothecary is used: a second casualty (4: seriously injured, 3: -1 MA) stays
		act(new Point(5, 7), KeyEvent.VK_B, new Point(6, 7), 1, 6, 6, 6, 6, 4, 3);
		click(7, 7);
		click(5, 7);
		assertEquals(9, frame.m_dugout2.getPlayerStatus(111));
		assertTrue(frame.m_dugout2.getPlayerSquare(111).y >= 11);
		assertEquals("(-1 MA)", frame.getPlayer(111).playerInjury);
		assertEquals(1, frame.m_team2.numSI);
	}

	@Test
	public void foulsSendOffOnDoublesAndWithIgmeoyOnASix() throws Exception
	{
		start(4);
		put(6, 5, 5);
		put(112, 6, 5);
		put(7, 5, 7);
		put(111, 6, 7);
		play(1);
		// Both targets get status 1, the status a fallen player has in these tests, so they can be
		// fouled.
		edt(() -> {
			frame.m_field.setPlayerStatus(112, 1);
			frame.m_field.setPlayerStatus(111, 1);
		});
		// armour 4+4 holds against AV 9, but doubles send #6 off
		act(new Point(5, 5), KeyEvent.VK_F, new Point(6, 5), 4, 4);
		assertEquals(-1, at(6).x);
		assertTrue(frame.m_dugout1.getPlayerSquare(6).y >= 11);
		assertTrue(said("The referee sends Reikland Rams #6 Hans Keller off!"));
		key(KeyEvent.VK_ENTER);
		key(KeyEvent.VK_ENTER);
		// next turn, IGMEOY: a 6 on one die sends #7 off too (armour 6+1 holds)
		frame.m_bUseIGMEOY = true;
		act(new Point(5, 7), KeyEvent.VK_F, new Point(6, 7), 6, 1);
		assertEquals(-1, at(7).x);
	}

	@Test
	public void aFoulCountsOnlyUnmarkedTeamMates() throws Exception
	{
		start(4);
		put(6, 5, 5);
		put(112, 6, 5);
		put(7, 6, 6);
		put(8, 6, 4);
		put(111, 7, 3);
		put(110, 5, 3);
		play(1);
		edt(() -> frame.m_field.setPlayerStatus(112, 1));
		// #7 assists, #8 is marked by #10 and #11: 4+5 +1 breaks AV 9, injury 1+2 stuns
		act(new Point(5, 5), KeyEvent.VK_F, new Point(6, 5), 4, 5, 1, 2);
		assertTrue(said("armour 4+5 +1 - broken."));
		assertEquals(2, status(112));
	}

	@Test
	public void dauntlessEvensTheStrength() throws Exception
	{
		start(4);
		put(2, 5, 5);
		put(104, 6, 5);
		play(1);
		// Dauntless 2 + ST 3 beats ST 4: one die instead of the defender's two
		act(new Point(5, 5), KeyEvent.VK_B, new Point(6, 5), 2, 4);
		assertTrue(said("strength 4 against 4, 1 die."));
		assertEquals(11, frame.m_field.getMode());
	}

	@Test
	public void mightyBlowWithTheOption() throws Exception
	{
		start(4);
		put(104, 5, 5);
		put(6, 6, 5);
		put(7, 4, 5);
		play(2);
		// without the option 4+4 holds against AV 8
		act(new Point(5, 5), KeyEvent.VK_B, new Point(6, 5), 1, 1, 4, 4);
		pickDie(0);
		click(7, 5);
		click(5, 5);
		assertEquals(1, status(6));
		key(KeyEvent.VK_ENTER);
		key(KeyEvent.VK_ENTER);
		// with it the same roll breaks the armour (injury 1+1: stunned)
		frame.m_bMightyBlow2k1 = true;
		act(new Point(5, 5), KeyEvent.VK_B, new Point(4, 5), 1, 1, 4, 4, 1, 1);
		pickDie(0);
		click(3, 5);
		click(5, 5);
		assertTrue(said("Mighty Blow +1 armour."));
		assertEquals(2, status(7));
	}

	@Test
	public void blitzWithFrenzyFollowsUpAndBlocksAgain() throws Exception
	{
		start(4);
		put(102, 3, 5);
		put(6, 5, 5);
		play(2);
		// With the option Frenzy follows up by itself. After the target only the push squares
		// (6,5) and (7,5) are clicked, one 4 per block.
		frame.m_bFrenzy2k1 = true;
		click(3, 5);
		key(KeyEvent.VK_Z);
		click(4, 5);
		d6(4, 4);
		click(5, 5);
		click(6, 5);
		click(7, 5);
		assertTrue(said("Frenzy: Gouged Grunts #2 Murg blocks again."));
		assertEquals(new Point(7, 5), at(6));
		assertEquals(new Point(6, 5), at(102));
		assertEquals(3, frame.m_field.getMode());
		assertTrue(frame.m_turnInfo.bUsedBlitz);
	}

	@Test
	public void dirtyPlayerAndPilingOn() throws Exception
	{
		start(4);
		put(107, 5, 5);
		put(6, 6, 5);
		put(105, 5, 7);
		put(7, 6, 7);
		play(2);
		edt(() -> frame.m_field.setPlayerStatus(6, 1));
		// with the option Dirty Player turns armour 5+3 into 9 against AV 8; injury 1+1 stuns
		frame.m_bDirtyPlayer2k1 = true;
		act(new Point(5, 5), KeyEvent.VK_F, new Point(6, 5), 5, 3, 1, 1);
		assertEquals(2, status(6));
		// Piling On: the armour 1+1 held, #5 goes prone to re-roll it: 6+6, injury 1+1
		act(new Point(5, 7), KeyEvent.VK_B, new Point(6, 7), 1, 1, 1, 1, 6, 6, 1, 1);
		pickDie(0);
		click(7, 7);
		click(5, 7);
		assertEquals(1, status(7));
		// The skill choice reaches the frame as a property change from the player view, with these
		// two values.
		fire(frame.m_playerView, "SKILL_SELECTED", "piling on", "-1");
		assertEquals(1, status(105));
		assertEquals(2, status(7));
		assertEquals(2, frame.m_field.getActiveTeam());
	}
}
