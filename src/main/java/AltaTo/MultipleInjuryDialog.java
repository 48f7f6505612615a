/*
 * Presents a modal dialog that lists the given players so the user can pick one or decline with
 * No. The constructor builds one display line per player, optionally appending the next
 * comma-separated entry of injuryTypes. The caller's setVisible(true) blocks until Yes (with a
 * selection) or No hides the dialog. Afterwards getAction, getSelectedPlayer and getInjuryType
 * report the outcome. The list index maps straight back into players, so the display order and the
 * vector order must stay the same.
 */
package AltaTo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class MultipleInjuryDialog extends JDialog
{
	Toolkit tk;
	JPanel pnlMain = new JPanel(new BorderLayout());
	JPanel pnlBottom = new JPanel(new GridLayout(1, 2, 5, 0));
	JLabel label = new JLabel("Use Apothecary?");
	JList m_list = new JList();
	JScrollPane m_listScroll = new JScrollPane(m_list);
	JButton butYes = new JButton();
	JButton butNo = new JButton();
	/**
	 * Set only by Yes with a selection; it stays false after No, which is how getAction tells the
	 * two apart.
	 */
	boolean bUse = false;
	PlayerInfo m_player = null;
	String m_injType = "";
	/**
	 * Kept so handleYes can map the selected list index back to the PlayerInfo at the same
	 * position.
	 */
	Vector m_players = null;
	
	public MultipleInjuryDialog(Frame frame, String title, Vector players)
	{
		this(frame, title, players, 0, null);
	}
	
	public MultipleInjuryDialog(Frame frame, String title, Vector players, String injuryTypes)
	{
		this(frame, title, players, 0, injuryTypes);
	}
	
	public MultipleInjuryDialog(Frame frame, String title, Vector players, int playerNum)
	{
		this(frame, title, players, playerNum, null);
	}
	
	/**
	 * The title text picks the prompt; a title matching none keeps "Use Apothecary?". The checks
	 * run in order, so a title containing both SHADOWING and Throw gets the shadowing prompt.
	 */
	public MultipleInjuryDialog(Frame frame, String title, Vector players, int playerNum, String injuryTypes)
	{
		super(frame, title, true);
		
		this.setSize(250, 200);
		
		initLayout();
		
		if (title.indexOf("SHADOWING") != -1)
		{
			// Numbers of 100 and above are shown less 100, so 105 is displayed as #5; each list
			// entry below follows the same rule.
			if (playerNum >= 100)
				playerNum = playerNum - 100;
			
			label.setText("Shadow the dodger #" + playerNum + " with...");
		}
		else if (title.indexOf("Throw") != -1)
		{
			if (playerNum >= 100)
				playerNum = playerNum - 100;
			
			label.setText("#" + playerNum + " will throw team-mate...");			
		}
		else if (title.indexOf("DIVING TACKLE") != -1)
		{
			if (playerNum >= 100)
				playerNum = playerNum - 100;
			
			label.setText("TACKLE the dodger #" + playerNum + " with...");			
		}
		else if (title.indexOf("TENTACLES") != -1)
		{
			if (playerNum >= 100)
				playerNum = playerNum - 100;
			
			label.setText("TENTACLE the dodger #" + playerNum + " with...");			
		}
		
		Vector vec = new Vector(3,1);
		PlayerInfo curPlayer = null;
		m_players = players;
		Enumeration enumer = players.elements();
		StringTokenizer tokens = null;

		// One token is consumed per player in list order, so the n-th injury type labels the n-th
		// player.
		if (injuryTypes != null && !injuryTypes.equals(""))
			tokens = new StringTokenizer(injuryTypes, ",");
			
		while (enumer.hasMoreElements())
		{
			curPlayer = (PlayerInfo)enumer.nextElement();
			
			int tmpNum = curPlayer.playerNum;
			
			if (tmpNum >= 100)
				tmpNum = tmpNum - 100;
				
			if (tokens == null)
				vec.add("#" + tmpNum + "  " + curPlayer.name);
			else
			{
				vec.add("#" + tmpNum + "  " + curPlayer.name + " - " + tokens.nextToken());
			}
		}
		
		m_list.setListData(vec);
		
		// A lone entry is preselected so Yes works without a click.
		if (vec.size() == 1)
		{
			m_list.setSelectedIndex(0);
		}
		
		tk = Toolkit.getDefaultToolkit();

		Dimension dim = tk.getScreenSize();

		int dialogWidth = this.getWidth();
		int dialogHeight = this.getHeight();

		// Centres the dialog on the screen: a 250x200 dialog on a 1024x768 screen gets left 387
		// and top 284.
		int left = (dim.width - dialogWidth) / 2;
		int top = (dim.height - dialogHeight) / 2;

		this.setBounds(left, top, dialogWidth, dialogHeight);

		this.setResizable(false);
		butYes.requestFocus();
	}
	
	private void initLayout()
	{
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		
		pnlMain.setBorder(new EmptyBorder(5,5,5,5));
		
		Font font = m_list.getFont();
		Font fontBold = new Font(font.getName(), Font.BOLD, font.getSize());
		
		label.setFont(fontBold);
		
		m_list.setFont(fontBold);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		butYes.setFont(fontBold);
		butYes.setText("Yes");
		butYes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				handleYes(e);
			}
		});
		
		butNo.setFont(fontBold);
		butNo.setText("No");
		butNo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// No hides and disposes the dialog without touching bUse, m_player or m_injType,
				// so the getters return their defaults.
				setVisible(false);
				dispose();				
			}
		});
		
		pnlBottom.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
		pnlBottom.add(butYes);
		pnlBottom.add(butNo);
		
		pnlMain.add(label, BorderLayout.NORTH);
		pnlMain.add(m_listScroll, BorderLayout.CENTER);
		pnlMain.add(pnlBottom, BorderLayout.SOUTH);
	}

	private void handleYes(ActionEvent e)
	{
		int sel = m_list.getSelectedIndex();
		
		// With nothing selected, a notice is shown and the dialog stays open.
		if (sel < 0)
		{
			JOptionPane.showMessageDialog(m_list, "You must select a player first.", "Multiple Select", JOptionPane.INFORMATION_MESSAGE, AltaToFrame.m_refImage);
		}
		else
		{
			bUse = true;
			
			m_player = (PlayerInfo)m_players.elementAt(sel);
			
			// For "#5  Name - SI" the last three characters " SI" trim to "SI". Without injury
			// types, the last three characters are taken from the end of the name instead.
			String line = (String)m_list.getSelectedValue();
			
			// the injury type is the last token on the line (BH, SI or RIP)
			m_injType = line.substring(line.length() - 3).trim();
			
			// Hiding ends the caller's modal wait; the dialog is not disposed here, so its getters
			// can still be read.
			this.setVisible(false);
		}
	}
	
	public boolean getAction()
	{
		return bUse;
	}
	
	public PlayerInfo getSelectedPlayer()
	{
		return m_player;
	}
	
	/**
	 * Maps BH, SI and RIP (case-insensitively) to 8, 9 and 10. Anything else, including the empty
	 * default after No, gives -1.
	 */
	public int getInjuryType()
	{
		if (m_injType == null)
			return -1;
		else if (m_injType.equalsIgnoreCase("BH"))
			return 8;
		else if (m_injType.equalsIgnoreCase("SI"))
			return 9;
		else if (m_injType.equalsIgnoreCase("RIP"))
			return 10;
		else
			return -1;
	}
	
	protected void processWindowEvent(WindowEvent e)
	{
		// Dropping WINDOW_CLOSING makes the title-bar close button do nothing, leaving Yes and No
		// as the only exits. All other window events reach JDialog as usual.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			return;
			
		super.processWindowEvent(e);		
	}
}
