/*
 * Plays short games on map 4 through the harness and checks the outcome of each rule. Each test
 * places players with put, hands the turn to a team with play, then sends clicks and keys while d6
 * or seed fixes the dice, and asserts on positions, status codes, field mode, the log and the
 * game-over flag. Two helpers search the field grid: emptyNeighbour finds a free, non-teleport
 * square beside a given one, and chestSquare finds a chest that has such a square, so the chest
 * and teleport tests always have somewhere to put their player.
 */
package AltaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * Map 4: team 1's setup piece lies at (0,0), open from row 2 to 7 but for walls at (2,3), (2,4),
 * (9,3) and (9,4); team 2's endzone is rows 26-27 from column 36.
 */
public class MoveTest extends GameHarness
{
	/**
	 * Scans the 3x3 block round sq column by column, centre included, and returns the first square
	 * that is empty and not a teleport (isTeleportSquare gives -1 for those); null if none.
	 * Callers read .x straight away, so the map must offer such a square.
	 */
	private Point emptyNeighbour(Point sq)
	{
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
			{
				Point p = new Point(sq.x + dx, sq.y + dy);
				if (frame.m_field.isSquareEmpty(p) && frame.m_field.isTeleportSquare(p) == -1)
					return p;
			}
		return null;
	}

	/**
	 * Counts chests in column order over a 50x30 grid, 1-based, skipping chests with no free
	 * neighbour; index 2 gives the second usable chest, and an index of 0 or less never matches
	 * and yields null.
	 */
	private Point chestSquare(int index)
	{
		int found = 0;
		for (int x = 0; x < 50; x++)
			for (int y = 0; y < 30; y++)
			{
				Point p = new Point(x, y);
				// Thanks to short-circuit evaluation, found only grows for chests that have an
				// empty neighbour.
				if (frame.m_field.isChestSquare(p) != -1 && emptyNeighbour(p) != null && ++found == index)
					return p;
			}
		return null;
	}

	@Test
	public void dodgesPassAndFail() throws Exception
	{
		start(4);
		put(6, 5, 5);
		// Ids above 100 are team 2's, so this #12 stands beside #6 and makes his first step a
		// dodge.
		put(112, 6, 5);
		play(1);
		click(5, 5);
		assertEquals(3, frame.m_field.getMode());
		// dodge 3+1 passes, dodge 2+1 fails, armour 1+1 holds
		d6(3, 2, 1, 1);
		click(4, 5);
		assertEquals(new Point(4, 5), at(6));
		assertTrue(said("Dodge by Reikland Rams #6 Hans Keller (4+, +1): rolled 3 - success."));
		// The step to (5,6) takes no roll: the next die, the 2, is the failed dodge on leaving for
		// (4,7).
		click(5, 6);
		click(4, 7);
		assertEquals(new Point(4, 7), at(6));
		// Status 1 is prone, the value a stunned player turns into in the next test.
		assertEquals(1, status(6));
		assertTrue(said("Turnover: Reikland Rams #6 Hans Keller failed to dodge."));
		assertEquals(2, frame.m_field.getActiveTeam());
	}

	@Test
	public void goForItsKeysAndUndo() throws Exception
	{
		start(4);
		put(6, 0, 2);
		play(1);
		click(0, 2);
		// Numpad 6 steps one square right, and backspace takes back a step that needed no roll.
		key(KeyEvent.VK_NUMPAD6);
		assertEquals(new Point(1, 2), at(6));
		key(KeyEvent.VK_BACK_SPACE);
		assertEquals(new Point(0, 2), at(6));
		for (int x = 1; x <= 6; x++)
			key(KeyEvent.VK_6);
		assertEquals(new Point(6, 2), at(6));
		// first go-for-it 2 passes, second 1 fails, armour 6+6 breaks, injury 1+1 stunned
		d6(2, 1, 6, 6, 1, 1);
		key(KeyEvent.VK_6);
		assertEquals(new Point(7, 2), at(6));
		key(KeyEvent.VK_BACK_SPACE);
		// A step that needed a go-for-it roll cannot be undone, so he stays on (7,2).
		assertEquals(new Point(7, 2), at(6));
		key(KeyEvent.VK_6);
		assertEquals(new Point(8, 2), at(6));
		assertEquals(2, status(6));
		assertTrue(said("Turnover: Reikland Rams #6 Hans Keller fell going for it."));
		// stunned in his own turn, he turns prone at the end of his team's next turn
		key(KeyEvent.VK_ENTER);
		assertEquals(2, status(6));
		key(KeyEvent.VK_ENTER);
		assertEquals(1, status(6));
	}

	@Test
	public void pickUpAndTouchdownEndTheGame() throws Exception
	{
		start(4);
		put(106, 4, 3);
		put(6, 40, 25);
		play(1);
		// Puts the ball beside #6 of team 2 directly on the event thread, skipping a kick-off.
		edt(() -> frame.m_field.setBallLocation(new Point(5, 3)));
		// team 1's turn ends; team 2's #6 (AG 2) picks the ball up (4+1) and scores in team 1's endzone
		key(KeyEvent.VK_ENTER);
		click(4, 3);
		d6(4);
		click(5, 3);
		assertEquals(106, frame.m_field.getPlayerWithBall());
		click(5, 2);
		click(5, 1);
		assertTrue(frame.m_bGameOver);
		assertEquals(1, frame.m_team2.score);
		assertEquals(1, frame.getPlayer(106).numTouchdowns);
		assertTrue(said("TOUCHDOWN! Gouged Grunts #6 Krag scores for Gouged Grunts."));
	}

	@Test
	public void chestsGiveTheBallOrExplode() throws Exception
	{
		start(4);
		Point ballChest = chestSquare(1);
		Point other = chestSquare(2);
		Point next1 = emptyNeighbour(ballChest);
		put(6, next1.x, next1.y);
		Point next2 = emptyNeighbour(other);
		put(7, next2.x, next2.y);
		play(1);
		// Assigning the chest's index to m_chestWithBall makes this chest hold the ball; once
		// opened, the square stops being a chest.
		frame.m_field.m_chestWithBall = frame.m_field.isChestSquare(ballChest);
		click(next1.x, next1.y);
		click(ballChest.x, ballChest.y);
		assertEquals(6, frame.m_field.getPlayerWithBall());
		assertEquals(-1, frame.m_field.isChestSquare(ballChest));
		key(KeyEvent.VK_ESCAPE);
		click(next2.x, next2.y);
		d6(1, 1);
		click(other.x, other.y);
		assertEquals(1, status(7));
		assertTrue(said("Turnover: the chest exploded."));
	}

	@Test
	public void teleportsReservesAndTheSponge() throws Exception
	{
		start(4);
		Point t1 = frame.m_field.getTeleportSquare(1);
		Point t3 = frame.m_field.getTeleportSquare(3);
		Point next = emptyNeighbour(t1);
		put(6, next.x, next.y);
		play(1);
		click(next.x, next.y);
		// With the roll fixed at 3, stepping onto teleport 1 lands #6 on teleport 3.
		d6(3);
		click(t1.x, t1.y);
		assertEquals(t3, at(6));
		key(KeyEvent.VK_ESCAPE);

		// a reserve enters by teleport 1
		Point slot = frame.m_dugout1.getPlayerSquare(8);
		dugoutClick(frame.m_dugout1, slot);
		assertEquals(12, frame.m_field.getMode());
		click(t1.x, t1.y);
		assertEquals(t1, at(8));
		assertTrue(frame.m_field.getPlayerMoved(8));
		// The two set-up players are #6 and the reserve #8.
		assertEquals(2, frame.m_dugout1.getNumSetup());

		// the magic sponge brings a knocked-out player back, once
		edt(() -> frame.movePlayerToDugout(9, 8, 10, 7));
		edt(() -> frame.movePlayerToDugout(10, 8, 10, 7));
		dugoutClick(frame.m_dugout1, frame.m_dugout1.getPlayerSquare(9));
		// The first sponge use returns #9 to status 0 and to a slot in the upper rows; a second
		// use leaves #10 at status 7.
		assertEquals(0, frame.m_dugout1.getPlayerStatus(9));
		assertTrue(frame.m_dugout1.getPlayerSquare(9).y < 8);
		dugoutClick(frame.m_dugout1, frame.m_dugout1.getPlayerSquare(10));
		assertEquals(7, frame.m_dugout1.getPlayerStatus(10));
	}

	@Test
	public void theGameEndsAfterSixteenTurnsATeam() throws Exception
	{
		start(4);
		put(6, 5, 5);
		play(2);
		// After play(2), 31 turn ends leave team 2 on turn 16; the 32nd ends the game and, with no
		// score, the log calls it a draw.
		for (int i = 0; i < 31; i++)
			key(KeyEvent.VK_ENTER);
		assertFalse(frame.m_bGameOver);
		assertEquals(16, frame.m_turn[1]);
		key(KeyEvent.VK_ENTER);
		assertTrue(frame.m_bGameOver);
		assertTrue(said("(a draw)"));
	}
}
