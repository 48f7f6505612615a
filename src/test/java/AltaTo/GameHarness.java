package AltaTo;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Builds the game as main does once the setup dialog has closed, with the dialogs answered by the
 * test, and drives it through the panels' own mouse handling and events.
 */
public abstract class GameHarness
{
	TestFrame frame;

	static class TestFrame extends AltaToFrame
	{
		Vector infos = new Vector();
		Vector answers = new Vector();		// Integer answers for showYesNoDialog
		Vector choices = new Vector();		// pids to pick in choosePlayer, -1 for No
		Vector choiceTitles = new Vector();
		Vector choiceTypes = new Vector();
		StringBuffer lines = new StringBuffer();

		public void addStringMessage(String message, boolean bSend)
		{
			super.addStringMessage(message, bSend);
			lines.append(message).append('\n');
		}

		public void showInformationDialog(String title, String message)
		{
			infos.addElement(message);
		}

		public int showYesNoDialog(String title, String message)
		{
			// With no answer queued, every yes/no question gets No.
			return answers.isEmpty() ? JOptionPane.NO_OPTION : ((Integer) answers.remove(0)).intValue();
		}

		PlayerInfo choosePlayer(String title, Vector players, int playerNum, String injuryTypes)
		{
			choiceTitles.addElement(title);
			choiceTypes.addElement(injuryTypes == null ? "" : injuryTypes);
			// A pid of -1, or one not in players, finds nothing and returns null, which stands for
			// No.
			int pid = choices.isEmpty() ? -1 : ((Integer) choices.remove(0)).intValue();
			for (int i = 0; i < players.size(); i++)
				if (((PlayerInfo) players.elementAt(i)).playerNum == pid)
					return (PlayerInfo) players.elementAt(i);
			return null;
		}
	}

	interface Step
	{
		void run() throws Exception;
	}

	static void edt(final Step step) throws Exception
	{
		// invokeAndWait would wrap a thrown exception; keeping it here lets the original be
		// rethrown. Assertion failures are Errors, so they need their own catch.
		final Exception[] failure = new Exception[1];
		final Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				step.run();
			}
			catch (Exception e)
			{
				failure[0] = e;
			}
			catch (Error e)
			{
				error[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	/** Lets the events the panels post with invokeLater run. */
	static void flush() throws Exception
	{
		// Each round runs what the round before queued, so chains up to three invokeLater calls
		// deep finish.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> {});
	}

	/** A game of the two default teams, read from copies so that the rosters it writes stay in target/. */
	TestFrame start(int map) throws Exception
	{
		// REPLACE_EXISTING lets each test start from fresh copies over the ones an earlier game
		// wrote.
		java.nio.file.Files.copy(new File("teams/reikland.html").toPath(), new File("target/reikland.html").toPath(), StandardCopyOption.REPLACE_EXISTING);
		java.nio.file.Files.copy(new File("teams/gouged.html").toPath(), new File("target/gouged.html").toPath(), StandardCopyOption.REPLACE_EXISTING);
		return start(map, "target/reikland.html", "target/gouged.html");
	}

	TestFrame start(final int map, final String team1, final String team2) throws Exception
	{
		edt(() -> {
			frame = new TestFrame();
			// Set before startGame so the game starts with these options.
			frame.m_bSoundOn = false;
			frame.m_bBeepOnTurnOver = false;
			frame.m_bAutoCatch = true;
			frame.m_dungeonSetup = map;
			frame.m_team1File = team1;
			frame.m_team2File = team2;
			frame.startGame();
			// keys are sent to the frame directly, whichever component the display focuses
			frame.m_textPane.getJTextField().setFocusable(false);
		});
		return frame;
	}

	@After
	public void close() throws Exception
	{
		// frame is null when a test never started a game or cleared it after closing.
		if (frame != null)
			edt(() -> frame.dispose());
	}

	/**
	 * Seeds the dice so that the next rolls come out as given; sides[i] is the die of roll i.
	 */
	void seed(int[] sides, int[] values)
	{
		// Tries seeds 0, 1, 2, ... until a Random's first rolls equal values. This relies on the
		// dice drawing nextInt(sides) + 1 from a Random seeded with s, in the same order. n d6
		// rolls take about 6^n tries, 7776 for five; a value out of range loops for ever.
		for (long s = 0;; s++)
		{
			Random r = new Random(s);
			boolean ok = true;
			for (int i = 0; i < values.length && ok; i++)
				ok = r.nextInt(sides[i]) + 1 == values[i];
			if (ok)
			{
				frame.m_dice.seedRandom(s);
				return;
			}
		}
	}

	void d6(int... values)
	{
		int[] sides = new int[values.length];
		java.util.Arrays.fill(sides, 6);
		seed(sides, values);
	}

	void fire(Object source, String name, Object oldValue, Object newValue) throws Exception
	{
		edt(() -> frame.propertyChange(new PropertyChangeEvent(source, name, oldValue, newValue)));
		flush();
	}

	/** Puts a player from his dugout on a field square. */
	void put(int pid, int x, int y) throws Exception
	{
		edt(() -> frame.movePlayerLocation(pid, new Point(x, y)));
	}

	/** Ends both setups; the roll-off gives team 1 a 6 and team 2 a 1 (or the reverse). */
	void play(int first) throws Exception
	{
		edt(() -> frame.endSetup());
		// The second endSetup makes the roll-off, so the dice are seeded between the two calls.
		d6(first == 1 ? 6 : 1, first == 1 ? 1 : 6);
		edt(() -> frame.endSetup());
	}

	/** Paints the field, which works out the squares the current mode can pick. */
	void paint() throws Exception
	{
		edt(() -> paintField());
		flush();
	}

	private void paintField()
	{
		BufferedImage image = new BufferedImage(1600, 1250, BufferedImage.TYPE_INT_RGB);
		frame.m_field.paint(image.getGraphics());
	}

	/**
	 * A left click on a field square, as the mouse gives it: move, paint and release in one event,
	 * so that the real pointer of the display cannot move the cursor in between.
	 */
	void click(int x, int y) throws Exception
	{
		edt(() -> {
			frame.m_field.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, x, y));
			paintField();
			frame.m_field.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y));
		});
		flush();
		paint();
	}

	MouseEvent mouse(int id, int x, int y)
	{
		// Squares are 30 pixels and +15 hits the centre, so square (2,3) is pixel (75,105).
		return new MouseEvent(frame.m_field, id, 0, InputEvent.BUTTON1_MASK, x * 30 + 15, y * 30 + 15, 1, false, MouseEvent.BUTTON1);
	}

	void key(int code) throws Exception
	{
		edt(() -> frame.keyPressed(new KeyEvent(frame.m_field, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
		flush();
		paint();
	}

	/** Saves or loads a setup through the setup dialog's OK button. */
	void setupFile(boolean bSave, String name) throws Exception
	{
		edt(() -> {
			SetupDialog dialog = new SetupDialog(frame, "Setup", frame.m_field, bSave);
			if (bSave)
				dialog.txtSetupName.setText(name);
			else
				dialog.lstSetups.setSelectedValue(name, false);
			dialog.btnOk_actionPerformed(null);
		});
	}

	/** A left click on a dugout slot. */
	void dugoutClick(AltaToDugout dugout, Point slot) throws Exception
	{
		int x = slot.x * 30 + 15;
		int y = slot.y * 30 + 15;
		edt(() -> {
			dugout.mouseMoved(new MouseEvent(dugout, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
			dugout.mouseReleased(new MouseEvent(dugout, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		});
		flush();
		paint();
	}

	Point at(int pid)
	{
		return frame.m_field.getPlayerSquare(pid);
	}

	int status(int pid)
	{
		return frame.m_field.getPlayerStatus(pid);
	}

	boolean said(String text)
	{
		// Matches anywhere in every message so far, so text said earlier in the game still passes.
		return frame.lines.indexOf(text) != -1;
	}
}
