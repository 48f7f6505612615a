/*
 * Shows one player's card: name and type, four stat values, a skill list, and a picture with the
 * player number. paint also draws a remaining-move counter and one red dot per niggling injury on
 * top. setPlayer copies a PlayerInfo into the labels and the list, and paint draws its pictures at
 * fixed positions over the laid-out components. When built as a selection list, skill choices are
 * filtered and reported as "SKILL_SELECTED"; setSkillUsed marks used skills with " *". Calling
 * setPlayer(true, ...) locks the view, so later setPlayer and clearPlayer calls do nothing until
 * setPlayer(false, ...) is called.
 */
package AltaTo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BbowlPlayerView
	extends JPanel
	implements ListSelectionListener
{

	// General variables
	public static final Color MAIN_BACKGROUND_COLOR = new Color(91,98,150);
	public static final Color BODY_COLOR = new Color(21,26,219);
	/**
	 * Derived from the panel's font when the view is built; used only for the move counter.
	 */
	private Font boldFont = new Font(this.getFont().getName(), Font.BOLD, 12);
	public static final int BORDER_WIDTH = 8;
	private int padding = 9;

	// Player Info
	private ImageIcon pictureIcon;
	/**
	 * An empty path means no player. paint draws the picture only when the path is not empty, and
	 * setPlayer compares it to avoid reloading an unchanged image.
	 */
	private String picPath = "";
	private String numberText = "";

	private static final Color YELLOW = new Color(255,255,0);
	private static final Color CYAN = new Color(0,255,255);
	private static final int PIC_X = 11;
	private static final int PIC_Y = 75;
	/**
	 * Clip area for the picture and number; its 114 by 169 size matches the centring arithmetic in
	 * paint.
	 */
	private static final Rectangle picBounds = new Rectangle(PIC_X, PIC_Y, 114, 169);

	private PlayerInfo defaultInfo = new PlayerInfo();
	/**
	 * -1 hides the red move counter.
	 */
	private int moveRemaining = -1;

	// GUI Components
	private JPanel contentPanel = new JPanel();

	private JLabel nameLabel        = new JLabel("");
	private JLabel typeLabel        = new JLabel("");
	private JLabel moveLabel        = new JLabel("Move");
	private JLabel strengthLabel    = new JLabel("Strength");
	private JLabel agilityLabel     = new JLabel("Agility");
	private JLabel armorLabel       = new JLabel("Armor");
	private JLabel skillsLabel      = new JLabel("  Skills");

	private JLabel moveValue    = new JLabel("");
	private JLabel strValue     = new JLabel("");
	private JLabel agValue      = new JLabel("");
	private JLabel avValue      = new JLabel("");

	private JList skillList             = new JList();
	private JScrollPane skillScroll     = new JScrollPane(skillList);

	private JPanel picPanel;

	private PlayerInfo currentPlayer;

	/**
	 * When true, valueChanged clears any skill the user selects.
	 */
	private boolean skillSelectionBlocked = false;

	/**
	 * Cleared by setPlayer(true, ...); while false, setPlayer and clearPlayer return without
	 * changing anything.
	 */
	private boolean playerUpdatesAllowed = true;

	/**
	 * Holds plain skill names from currentPlayer.skills; emptied whenever a player is set or
	 * cleared.
	 */
	private Vector usedSkills = new Vector(3); // skills marked as used on the current player


	public BbowlPlayerView()                        {this.init();}
	/**
	 * Only a view built with true listens to its own list, so valueChanged and SKILL_SELECTED
	 * happen only then.
	 */
	public BbowlPlayerView(boolean isSelectionList) {
		this.init();
		if (isSelectionList) skillList.addListSelectionListener(this);
	}

	/**
	 * Builds a header with a name and type row above a two by four grid of captions and values.
	 * Below it, a body is split evenly between a white picture area and the skill list. The
	 * picture itself is not placed in picPanel; paint draws it at fixed coordinates.
	 */
	private void init()
	{

		this.setPreferredSize(new Dimension(255,255));
		this.setBackground(BODY_COLOR);
		this.setBorder(new RaisedBorder(MAIN_BACKGROUND_COLOR, BODY_COLOR, BORDER_WIDTH));

		// layout this
		this.setLayout(new BorderLayout());

		// layout content area
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setOpaque(false);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(0, padding, padding, padding));

		this.add(contentPanel, "Center");

		// fonts
		Font originalFont = nameLabel.getFont();
		Font largeFont = new Font(originalFont.getName(),
						Font.BOLD, originalFont.getSize() + 1);
		// Same size as the original font, only bold; largeFont is one point bigger for the name.
		Font smallFont = new Font(originalFont.getName(),
						Font.BOLD, originalFont.getSize());

		nameLabel.setFont(largeFont);
		skillList.setFont(smallFont);

		// Single selection, so valueChanged only ever sees one skill.
		skillList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		skillScroll.setBorder(new EmptyBorder(0,0,0,0));

		// colors
		// dark
		nameLabel.setForeground(Color.white);
		typeLabel.setForeground(Color.white);
		skillsLabel.setForeground(Color.white);
		moveLabel.setForeground(Color.white);
		strengthLabel.setForeground(Color.white);
		agilityLabel.setForeground(Color.white);
		armorLabel.setForeground(Color.white);

		// light
		moveValue.setForeground(Color.black);
		strValue.setForeground(Color.black);
		agValue.setForeground(Color.black);
		avValue.setForeground(Color.black);

		// background
		skillsLabel.setBackground(Color.gray);
		moveLabel.setBackground(Color.gray);
		strengthLabel.setBackground(Color.gray);
		agilityLabel.setBackground(Color.gray);
		armorLabel.setBackground(Color.gray);

		moveValue.setBackground(Color.white);
		strValue.setBackground(Color.white);
		agValue.setBackground(Color.white);
		avValue.setBackground(Color.white);

		// opaques
		skillsLabel.setOpaque(true);
		moveLabel.setOpaque(true);
		strengthLabel.setOpaque(true);
		agilityLabel.setOpaque(true);
		armorLabel.setOpaque(true);

		moveValue.setOpaque(true);
		strValue.setOpaque(true);
		agValue.setOpaque(true);
		avValue.setOpaque(true);

		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		skillsLabel.setHorizontalAlignment(SwingConstants.LEFT);

		moveLabel.setHorizontalAlignment(SwingConstants.CENTER);
		strengthLabel.setHorizontalAlignment(SwingConstants.CENTER);
		agilityLabel.setHorizontalAlignment(SwingConstants.CENTER);
		armorLabel.setHorizontalAlignment(SwingConstants.CENTER);

		moveValue.setHorizontalAlignment(SwingConstants.CENTER);
		strValue.setHorizontalAlignment(SwingConstants.CENTER);
		agValue.setHorizontalAlignment(SwingConstants.CENTER);
		avValue.setHorizontalAlignment(SwingConstants.CENTER);

		// main panels
		// header panel
		JPanel headerPanel = new JPanel();
		headerPanel.setOpaque(false);
		headerPanel.setLayout(new GridLayout(2,1));

		// name / type panel
		JPanel namePanel = new JPanel();
		namePanel.setOpaque(false);
		namePanel.setLayout(new GridLayout(1,2));

		namePanel.add(nameLabel);
		namePanel.add(typeLabel);

		// move / str / ag / av panel
		JPanel statsPanel = new JPanel();
		statsPanel.setOpaque(false);
		statsPanel.setLayout(new GridLayout(2,4));
		statsPanel.add(moveLabel);
		statsPanel.add(strengthLabel);
		statsPanel.add(agilityLabel);
		statsPanel.add(armorLabel);

		statsPanel.add(moveValue);
		statsPanel.add(strValue);
		statsPanel.add(agValue);
		statsPanel.add(avValue);

		headerPanel.add(namePanel);
		headerPanel.add(statsPanel);

		contentPanel.add(headerPanel, "North");

		// body panel
		JPanel bodyPanel = new JPanel();
		bodyPanel.setOpaque(false);
		bodyPanel.setLayout(new GridLayout(1,2,5,0));

		// pic panel
		picPanel = new JPanel();
		picPanel.setOpaque(true);
		picPanel.setBackground(Color.white);

		// skills panel
		JPanel skillsPanel = new JPanel();
		skillsPanel.setOpaque(false);
		skillsPanel.setLayout(new BorderLayout());

		skillsPanel.add(skillsLabel, "North");
		skillsPanel.add(skillScroll, "Center");

		bodyPanel.add(picPanel);
		bodyPanel.add(skillsPanel);

		bodyPanel.setBorder(new EmptyBorder(5,0,0,0));

		contentPanel.add(bodyPanel, "Center");

	}

	/**
	 * Requires currentPlayer to be set; names it does not have are ignored. The list is rebuilt
	 * from a copy of the skills with every used name given " *". For example, with used {Block}
	 * and skills [Dodge, Block], it shows [Dodge, Block *].
	 */
	public void setSkillUsed(String skillName)
	{

		// Don't blindly edit the list, first determine if this can even be marked with *
		if (!currentPlayer.skills.contains(skillName)) return;

		// mark the set skillName
		if (!usedSkills.contains(skillName)) usedSkills.add(skillName);

		// copy the skill vector from the player info
		Vector acceptableSkills = (Vector)currentPlayer.skills.clone();

		// store the currently selected skill
		int selIndex = skillList.getSelectedIndex();

		// go through the used skills list and mark them with *
		int skillIndex = -1;
		Object currentUsedSkill = null;
		String displayName = "";
		for (int i = 0; i < usedSkills.size(); i++)
		{
			currentUsedSkill = usedSkills.elementAt(i);
			// Looks the name up in the player's unmodified vector, where it has no " *" suffix.
			skillIndex = currentPlayer.skills.indexOf(currentUsedSkill);
			displayName = currentUsedSkill + " *";
			acceptableSkills.setElementAt(displayName, skillIndex);
		}

		// re-set the list of skills
		skillList.setListData(acceptableSkills);

		// reselect the selected skill
		skillList.setSelectedIndex(selIndex);

	}

	/**
	 * Compares the chosen skill in lower case. It clears the selection if skills are blocked or
	 * the skill is not in the allowed set, then fires SKILL_SELECTED with the name, or "" if
	 * cleared, and "-1". clearSelection raises its own selection event, so listeners also receive
	 * an empty-string notification.
	 */
	public void valueChanged(ListSelectionEvent e)
	{

		String selectedSkill = (String)skillList.getSelectedValue();
		if (selectedSkill == null)      selectedSkill = "";
		else                            selectedSkill = selectedSkill.toLowerCase();

		// if skill selection is blocked, no skill can be selected
		if (!selectedSkill.equals("") && skillSelectionBlocked)
		{
			skillList.clearSelection();
			selectedSkill = "";
		}

		// only some skills allow you to change the behavior of the currently active player
		if (!selectedSkill.equals("") &&
			!selectedSkill.equals("leap") &&
			!selectedSkill.equals("hypnotic gaze") &&
			!selectedSkill.equals("hail mary pass") &&
			!selectedSkill.equals("hail mary") &&
			!selectedSkill.equals("piling on") &&
			!selectedSkill.equals("pro") &&
			!selectedSkill.equals("throw team-mate") &&
			!selectedSkill.equals("throw team mate") &&
			!selectedSkill.equals("hypnotic gaze"))
		{
			skillList.clearSelection();
			selectedSkill = "";
		}

		this.firePropertyChange("SKILL_SELECTED", selectedSkill, "-1");

	}

	public PlayerInfo getPlayer()
	{

		return currentPlayer;

	}

	/**
	 * Only sets the blocking flag, and clears any current selection when blocking.
	 */
	public void setSkillSelectionBlocked(boolean skillsBlocked)
	{

		// clear any skill selections if skills are blocked
		skillSelectionBlocked = skillsBlocked;
		if (skillsBlocked)
		{
			skillList.clearSelection();
		}

	}

	/**
	 * Unlocking happens before the update and locking after it. So setPlayer(true, p) both shows p
	 * and locks, and setPlayer(false, q) can replace a locked player.
	 */
	public void setPlayer(boolean locked, PlayerInfo player)
	{

		if (!locked) playerUpdatesAllowed = true;
		setPlayer(player);
		if (locked) playerUpdatesAllowed = false;

	}

	public void setPlayer(PlayerInfo player)
	{

		// A null player, or a locked view, leaves the current display unchanged.
		if (player == null || !playerUpdatesAllowed) return;

		// clear the used-skill marks
		usedSkills.clear();

		currentPlayer = player;

		// The image is reloaded only when the path differs from the one already shown.
		if (picPath.equals("") || !picPath.equals(player.pic))
		{
			pictureIcon = new ImageIcon(player.pic);
		}
		picPath = player.pic;

		// Numbers of 100 or more are shown minus 100; for example 107 is shown as "#7".
		if      (player.playerNum >= 100) numberText = Integer.toString(player.playerNum-100) ;
		else                              numberText = Integer.toString(player.playerNum) ;

		// set skill Vector and scrollbar
		skillList.setListData((Vector)player.origSkills.clone());

		nameLabel.setText(player.name);
		typeLabel.setText(player.type);
		moveValue.setText(Integer.toString(player.mv));
		strValue.setText(Integer.toString(player.st));
		agValue.setText(Integer.toString(player.ag));
		avValue.setText(Integer.toString(player.av));

		skillsLabel.setText("  Skills     " + player.spp + " spp");

		// repaint
		this.repaint();

	}

	/**
	 * Same as setPlayer(player), with different spacing in the skills caption, and it also enables
	 * or disables the skill list according to selectable.
	 */
	public void setPlayer(PlayerInfo player, boolean selectable)
	{

		if (player == null || !playerUpdatesAllowed) return;

		// clear the used-skill marks
		usedSkills.clear();

		currentPlayer = player;

		if (picPath.equals("") || !picPath.equals(player.pic))
		{
			pictureIcon = new ImageIcon(player.pic);
		}
		picPath = player.pic;

		if      (player.playerNum >= 100) numberText = Integer.toString(player.playerNum-100) ;
		else                            numberText = Integer.toString(player.playerNum) ;

		// set skill Vector and scrollbar
		skillList.setListData((Vector)player.origSkills.clone());

		nameLabel.setText(player.name);
		typeLabel.setText(player.type);
		moveValue.setText(Integer.toString(player.mv));
		strValue.setText(Integer.toString(player.st));
		agValue.setText(Integer.toString(player.ag));
		avValue.setText(Integer.toString(player.av));

		skillsLabel.setText("  Skills      " + player.spp + " spp");

		if      (!selectable)   skillList.setEnabled(false);
		else                    skillList.setEnabled(true);

		// repaint
		this.repaint();

	}

	/**
	 * An empty picPath stops paint from drawing the picture, and a null currentPlayer stops the
	 * niggling dots; pictureIcon itself is kept.
	 */
	public void clearPlayer()
	{

		if (!playerUpdatesAllowed) return;

		picPath = "";
		numberText = "";

		skillList.setListData(new Vector(1));

		nameLabel.setText("");
		typeLabel.setText("");
		moveValue.setText("");
		strValue.setText("");
		agValue.setText("");
		avValue.setText("");

		skillsLabel.setText("  Skills");

		currentPlayer = null;

		// clear the used-skill marks
		usedSkills.clear();

		this.repaint();

	}

	public void paint(Graphics g)
	{

		super.paint(g);

		// Centres smaller images in the 114 by 169 area. For example, an image 100 wide gets
		// offset (114 - 100) / 2 = 7 and is drawn at x 18. Larger images start at PIC_X and are
		// cut off by the clip.
		if (!picPath.equals(""))
		{
			int iconWidth = 0;
			int iconHeight = 0;
			if (pictureIcon.getIconWidth() < 114)
				iconWidth = (114-pictureIcon.getIconWidth()) / 2;

			if (pictureIcon.getIconHeight() < 169)
				iconHeight = (169-pictureIcon.getIconHeight()) / 2;

			// Restoring the clip afterwards lets the move counter and niggling dots draw outside
			// the picture area.
			Rectangle originalBounds = g.getClipBounds();
			g.setClip(picBounds);

			pictureIcon.paintIcon(this, g, PIC_X + iconWidth, PIC_Y + iconHeight);
			g.drawString("#"+numberText, 15, 88);

			g.setClip(originalBounds);

			if (moveRemaining != -1)
			{
				Color originalColor = g.getColor();
				Font originalFont = g.getFont();

				g.setColor(Color.red);
				g.setFont(boldFont);

				g.drawString("["+Integer.toString(moveRemaining)+"]", 50, 65);

				g.setColor(originalColor);
				g.setFont(originalFont);

			}

		}

		if (currentPlayer != null)
		{

			paintNiggling(g, currentPlayer.numNiggling);

		}

	}

	/**
	 * Draws numNig dots 6 pixels wide, 9 pixels apart, starting at x 11 on y 3; for example 3 dots
	 * sit at x 11, 20 and 29. Antialiasing is switched off afterwards.
	 */
	private void paintNiggling(Graphics g, int numNig)
	{

		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Color originalColor = g2.getColor();

		int offsetFromLeft = 11; // offset from left of player view.
		int horzSpace = 9;      // space between indicators horizontally

		for (int i = 0; i < numNig; i++)
		{
			g2.setColor(Color.red);
			g2.fillOval(offsetFromLeft+(horzSpace*i), 3, 6, 6);
			g2.setColor(Color.black);
			g2.drawOval(offsetFromLeft+(horzSpace*i), 3, 6, 6);

		}

		g2.setColor(originalColor);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

	}

	/**
	 * The counter is drawn only while a picture path is set; -1 hides it.
	 */
	public void setMoveRemaining(int squaresLeft)
	{

		moveRemaining = squaresLeft;
		this.repaint();

	}

}
