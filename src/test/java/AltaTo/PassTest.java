package AltaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Passing and the selectable skills in team 1's setup piece of map 4 (open from (0,2) to (11,7)
 * but for walls at (2,3), (2,4), (9,3) and (9,4)).
 */
public class PassTest extends GameHarness
{
	private void giveBall(int pid) throws Exception
	{
		// Runs on the event thread, like every other change to the field here.
		edt(() -> frame.m_field.setPlayerWithBall(pid));
	}

	private void skill(String name) throws Exception
	{
		// Fires the same event the player view sends when a skill is picked, then repaints so the
		// new mode is in place before the next click.
		fire(frame.m_playerView, "SKILL_SELECTED", name, "-1");
		paint();
	}

	/**
	 * The dice must be queued before calling this, because the target click rolls at once.
	 */
	private void pass(Point thrower, Point target) throws Exception
	{
		click(thrower.x, thrower.y);
		key(KeyEvent.VK_P);
		click(target.x, target.y);
	}

	@Test
	public void accuratePassCaughtAndHandOff() throws Exception
	{
		start(4);
		put(3, 1, 6);
		put(4, 4, 6);
		put(6, 5, 6);
		play(1);
		giveBall(3);
		// quick pass: 3+1 is accurate, catch 3+1
		d6(3, 3);
		pass(new Point(1, 6), new Point(4, 6));
		assertEquals(4, frame.m_field.getPlayerWithBall());
		assertEquals(1, frame.getPlayer(3).numCompletions);
		assertEquals(1, frame.m_team1.numCompletions);
		// A completed pass is no turnover, so team 1 stays active.
		assertEquals(1, frame.m_field.getActiveTeam());
		// hand-off to the next team-mate, catch 3+1
		d6(3);
		click(4, 6);
		key(KeyEvent.VK_H);
		click(5, 6);
		assertEquals(6, frame.m_field.getPlayerWithBall());
		assertTrue(frame.m_turnInfo.bUsedHandoff);
		assertEquals(1, frame.m_field.getActiveTeam());
	}

	@Test
	public void fumbleAndFailedCatchAreTurnovers() throws Exception
	{
		start(4);
		put(3, 1, 6);
		put(4, 4, 6);
		play(1);
		giveBall(3);
		// The 1 fumbles, and the ball ends up one square right of the thrower, at (2,6).
		seed(new int[] {6, 8}, new int[] {1, 4});
		pass(new Point(1, 6), new Point(4, 6));
		assertTrue(said("fumbled."));
		assertEquals(new Point(2, 6), frame.m_field.getBallLocation());
		assertEquals(2, frame.m_field.getActiveTeam());
		// Ends team 2's turn so team 1 can throw again.
		key(KeyEvent.VK_ENTER);
		// accurate pass, the catch fails (1) and the ball bounces off to (5,6)
		giveBall(3);
		seed(new int[] {6, 6, 8}, new int[] {4, 1, 4});
		pass(new Point(1, 6), new Point(4, 6));
		assertEquals(-1, frame.m_field.getPlayerWithBall());
		assertEquals(new Point(5, 6), frame.m_field.getBallLocation());
		assertTrue(said("Turnover: the ball was not caught."));
	}

	@Test
	public void inaccuratePassScattersAndProRerolls() throws Exception
	{
		start(4);
		put(3, 1, 6);
		put(4, 4, 6);
		play(1);
		giveBall(3);
		// 2+1 misses: scatters right, left, down from (4,6) to (4,7)
		seed(new int[] {6, 8, 8, 8}, new int[] {2, 4, 8, 6});
		pass(new Point(1, 6), new Point(4, 6));
		// Right to (5,6), left back to (4,6), then down to (4,7).
		assertEquals(new Point(4, 7), frame.m_field.getBallLocation());
		assertEquals(2, frame.m_field.getActiveTeam());
		key(KeyEvent.VK_ENTER);
		// Pro: 2+1 misses, Pro 4 re-rolls, 3+1 is accurate, catch 3+1
		giveBall(3);
		click(1, 6);
		skill("pro");
		d6(2, 4, 3, 3);
		key(KeyEvent.VK_P);
		click(4, 6);
		assertEquals(4, frame.m_field.getPlayerWithBall());
		assertTrue(frame.skillUsed(3, "Pro"));
	}

	@Test
	public void interception() throws Exception
	{
		start(4);
		put(3, 1, 6);
		put(4, 5, 6);
		put(112, 3, 6);
		play(1);
		giveBall(3);
		// Answers the yes/no dialog raised by this pass with Yes. Mode 13 then waits for the
		// interceptor to be clicked.
		frame.answers.add(Integer.valueOf(JOptionPane.YES_OPTION));
		pass(new Point(1, 6), new Point(5, 6));
		assertEquals(13, frame.m_field.getMode());
		// AG 3 with -2 needs a 6
		d6(6);
		click(3, 6);
		assertEquals(112, frame.m_field.getPlayerWithBall());
		assertEquals(1, frame.getPlayer(112).numInterceptions);
		// An interception is a turnover.
		assertEquals(2, frame.m_field.getActiveTeam());
	}

	@Test
	public void hailMaryAndThrowTeamMate() throws Exception
	{
		start(4);
		put(103, 1, 6);
		put(106, 7, 6);
		put(112, 8, 6);
		play(2);
		giveBall(103);
		// Hail Mary Pass: any roll but 1 scatters three times from the target
		click(1, 6);
		skill("hail mary pass");
		seed(new int[] {6, 8, 8, 8}, new int[] {6, 4, 8, 6});
		click(11, 2);
		// right into the wall stays, left, down
		assertEquals(new Point(10, 3), frame.m_field.getBallLocation());
		key(KeyEvent.VK_ENTER);
		// Throw Team-Mate: #6 (AG 2) throws #12 to (11,6): a short 5 is accurate, landing 4
		frame.choices.add(Integer.valueOf(112));
		click(7, 6);
		skill("throw team-mate");
		assertEquals("Throw", frame.choiceTitles.lastElement());
		assertEquals(17, frame.m_field.getMode());
		d6(5, 4);
		click(11, 6);
		assertEquals(new Point(11, 6), at(112));
		assertEquals(0, status(112));
	}

	@Test
	public void leapGazeAndTakeRoot() throws Exception
	{
		start(4);
		put(5, 4, 6);
		put(111, 7, 2);
		put(6, 8, 2);
		put(109, 6, 4);
		play(1);
		click(4, 6);
		skill("leap");
		assertTrue(said("Leap is off in the options."));
		// With the option on, Leap is allowed and mode 8 waits for the target square.
		frame.m_bLeap2k1 = true;
		skill("leap");
		assertEquals(8, frame.m_field.getMode());
		d6(4);
		click(6, 6);
		assertEquals(new Point(6, 6), at(5));
		key(KeyEvent.VK_ENTER);
		// Hypnotic Gaze: 4 succeeds; #6 loses his tackle zone
		click(7, 2);
		skill("hypnotic gaze");
		d6(4);
		click(8, 2);
		assertTrue(frame.m_field.isPlayerWithoutTackleZone(6));
		// Take Root: a 1 roots #9
		frame.m_bTakeRoot2k1 = true;
		d6(1);
		click(6, 4);
		click(6, 5);
		assertTrue(frame.getPlayer(109).bTakeRoot);
		assertEquals(new Point(6, 4), at(109));
	}

	@Test
	public void shadowingDivingTackleAndTentacles() throws Exception
	{
		start(4);
		put(12, 5, 3);
		put(108, 6, 4);
		put(11, 5, 7);
		put(112, 6, 6);
		put(110, 3, 5);
		put(6, 4, 5);
		play(2);
		// #8 dodges away from #12, who dives at him (-2) and lies in the square left; a 6 passes
		frame.choices.add(Integer.valueOf(12));
		click(6, 4);
		d6(6);
		click(7, 4);
		assertEquals(new Point(7, 4), at(108));
		assertEquals(new Point(6, 4), at(12));
		assertEquals(1, status(12));
		key(KeyEvent.VK_ESCAPE);
		// #12 of team 2 dodges (4+1) away from #11, who shadows him (5+6-5)
		frame.choices.add(Integer.valueOf(11));
		click(6, 6);
		d6(4, 5);
		click(7, 7);
		assertEquals(new Point(7, 7), at(112));
		assertEquals(new Point(6, 6), at(11));
		key(KeyEvent.VK_ENTER);
		// #6 tries to leave #10 of team 2, whose Tentacles hold him (6+3-3)
		frame.choices.add(Integer.valueOf(110));
		click(4, 5);
		d6(6);
		click(5, 4);
		assertEquals(new Point(4, 5), at(6));
		assertEquals("TENTACLES", frame.choiceTitles.lastElement());
	}

	@Test
	public void breakTackleSureFeetAndAutoCatchOptions() throws Exception
	{
		start(4);
		put(9, 0, 2);
		put(108, 5, 5);
		put(6, 6, 5);
		play(1);
		// Raised to ST 5 so that Break Tackle lowers his dodge target to 2+.
		frame.getPlayer(108).st = 5;
		frame.m_bSureFeet2k1 = true;
		// With auto-catch off, the pick-up is announced rather than rolled straight away.
		frame.m_bAutoCatch = false;
		// Sure Feet re-rolls the failed go-for-it
		click(0, 2);
		for (int i = 0; i < 6; i++)
			key(KeyEvent.VK_6);
		d6(1, 2);
		key(KeyEvent.VK_6);
		assertEquals(new Point(7, 2), at(9));
		assertTrue(said("Sure Feet re-roll."));
		key(KeyEvent.VK_ENTER);
		// Break Tackle: ST 5 dodges on 2+ with the option
		frame.m_bBreakTackle2k1 = true;
		click(5, 5);
		d6(1, 1, 1);
		edt(() -> frame.m_field.setBallLocation(new Point(4, 5)));
		d6(2, 5);
		click(4, 5);
		// The Break Tackle option turns the dodge into 2+, so a roll of 2 passes.
		assertTrue(said("Dodge by Gouged Grunts #8 Rakk (2+, +1): rolled 2 - success."));
		assertEquals(108, frame.m_field.getPlayerWithBall());
		assertTrue(frame.infos.contains("Roll for the pick-up."));
	}
}
