/*
 * A Swing chat panel with a read-only, styled message area in a scroll pane and a one-line input
 * field beneath it. Incoming lines go through addString, which keeps a bounded Vector of messages,
 * drops the oldest line's text from the document once the cap is passed, and appends the new line
 * in a style picked from its prefix. Pressing Enter in the field runs handleChatKey. It echoes the
 * text locally and forwards it to the frame as a player message, or sends it as a spectator
 * message prefixed with specString when that is set. Once the frame's game is over, player lines
 * beginning with "/" are also read as "/NdM" dice rolls, whose results are posted through the
 * frame.
 */
package AltaTo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class BbowlTextPane extends JPanel
{
    /**
     * Mirrors the document line by line and is used only to know how many characters the oldest
     * line occupies when it is trimmed.
     */
    private Vector messages = new Vector();

    /**
     * Adding a 50th message pushes the size to 50, which is over this cap, so the oldest one is
     * removed and at most 49 stay.
     */
    private int maxMessages = 49;

    private JTextPane textPane = new JTextPane();

    private JScrollPane scrollPane = new JScrollPane(this.textPane);

    private JTextField chatField = new JTextField();

    private AltaToFrame frame = null;

    private Document document = null;

    /**
     * When non-null, Enter sends a spectator message with this prefix and skips the local echo and
     * the dice commands.
     */
    private String specString = null;

    public BbowlTextPane()
    {
        this.init();
    }

    public BbowlTextPane(AltaToFrame frame)
    {
        this.frame = frame;
        this.init();
    }

    private void init()
    {
        int intWidth = 276;
        int intHeight = 177;
        Dimension panelDim = new Dimension(intWidth, intHeight);
        this.textPane.setEditable(false);
        this.scrollPane.setSize(panelDim);
        this.scrollPane.setPreferredSize(panelDim);
        this.scrollPane.setMinimumSize(this.scrollPane.getPreferredSize());
        // The style names registered here are looked up again by insertMessage through getStyle,
        // so they must match the names passed from addString.
        Style def = StyleContext.getDefaultStyleContext().getStyle("default");
        Style s = this.textPane.addStyle("normal", def);
        StyleConstants.setFontFamily(s, "Arial");
        Style red = this.textPane.addStyle("red", def);
        StyleConstants.setFontFamily(red, "Arial");
        StyleConstants.setForeground(red, Color.red);
        Style blue = this.textPane.addStyle("blue", def);
        StyleConstants.setFontFamily(blue, "Arial");
        StyleConstants.setForeground(blue, Color.blue);

        Style spec = this.textPane.addStyle("spec", def);
        StyleConstants.setFontFamily(spec, "Arial");
        StyleConstants.setForeground(spec, new Color(51,88,14));

        // Every insertion and trim goes through this cached document of the text pane.
        this.document = this.textPane.getDocument();

        this.chatField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                handleChatKey(e);
            }
        });
        this.scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.setLayout(new BorderLayout());
        this.add(this.scrollPane, BorderLayout.CENTER);
        JPanel p = new JPanel();
        p.setBorder(new EmptyBorder(3, 0, 0, 0));
        p.setLayout(new BorderLayout());
        p.setBackground(BbowlPlayerView.MAIN_BACKGROUND_COLOR);
        p.add(this.chatField, BorderLayout.CENTER);
        this.add(p, BorderLayout.SOUTH);
    }

    public JTextField getJTextField()
    {
        return this.chatField;
    }

    public void setSpecString(String str)
    {
        this.specString = str;
    }

    public void addString(String p_String)
    {
        this.messages.addElement(p_String);
        if (this.messages.size() > this.maxMessages)
        {
            String temp = (String) this.messages.elementAt(0);
            this.messages.removeElementAt(0);
            try
            {
                // Each message was appended as "\n" plus its text, so the oldest line spans its
                // length plus one character from offset 0; for example "<red> hi" (8 characters)
                // removes 9. A failed removal is ignored, and the Vector entry is gone either way.
                this.document.remove(0, temp.length() + 1);
            }
            catch (BadLocationException e)
            {
            }
        }
        // The prefix only selects the style and stays in the displayed text; any line starting
        // with "<sp" gets the green spec style.
        if (p_String.startsWith("<blu>"))
        {
            this.insertMessage("blue", p_String);
        }
        else if (p_String.startsWith("<red>"))
        {
            this.insertMessage("red", p_String);
        }
        else if (p_String.startsWith("<sp"))
        {
            this.insertMessage("spec", p_String);
        }
        else
        {
            this.insertMessage("normal", p_String);
        }
    }

    private void insertMessage(String p_Style, String p_Message)
    {
        try
        {
            // The newline goes before the message, so the document starts with an empty line and
            // no trailing newline follows the last message.
            this.document.insertString(this.document.getLength(), "\n" + p_Message, this.textPane.getStyle(p_Style));
        }
        catch (BadLocationException e)
        {
        }
        // Moving the caret to the end makes the pane scroll to the newest message.
        this.textPane.setCaretPosition(this.document.getLength());
    }

    public void scrollToBottom()
    {
        this.textPane.setCaretPosition(this.document.getLength());
    }

    public void setChatFocus()
    {
        this.chatField.requestFocus();
    }

    public boolean checkFocus()
    {
        return this.chatField.hasFocus();
    }

    /**
     * Background colour shows whether typing is allowed, alongside the editable flag.
     */
    public void setEnableChat(boolean p_Chat)
    {
        this.chatField.setEditable(p_Chat);
        if (p_Chat)
        {
            this.chatField.setBackground(Color.white);
        }
        else
        {
            this.chatField.setBackground(Color.gray);
        }
    }

    private void handleChatKey(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            String str = this.chatField.getText();
            // The field is cleared before the text is processed, and blank input sends nothing.
            this.chatField.setText("");
            if (str != null && !str.equals(""))
            {
                if (this.specString == null)
                {
                    // Local echo uses the red style; nothing is sent when no frame was given.
                    this.addString("<red> " + str);

                    if (this.frame != null)
                    {
                        this.frame.sendChatMessage(str);

                        if (this.frame.m_bGameOver) // commandos in post game
                        {
                            if (str.startsWith("/"))
                            {
                                // Lowercasing lets "/2D6" parse like "/2d6". middle is the first
                                // 'd' in the whole string, and a command with no 'd' is dropped.
                                str = str.toLowerCase();
                                int start = str.indexOf('/') + 1;
                                int middle = str.indexOf('d');
                                int end = -1;
                                int rolls = 1, sides = 6;
                                if (middle == -1) return;
                                // The count is parsed only when something lies between the slash
                                // and the 'd'. Otherwise, or when parsing fails, it stays 1. For
                                // "/3d8 x": start 1, middle 2, rolls 3.
                                if (middle - start >= 1)
                                {
                                    try
                                    {
                                        rolls = Integer.parseInt(str.substring(start, middle));
                                    }
                                    catch (Exception E)
                                    {
                                    }
                                }
                                // Sides run from after the 'd' to the next space or to the end of
                                // the string. "/3d8 x" gives end 4 and sides 8, while "/d" parses
                                // an empty string and keeps the default of 6.
                                end = str.indexOf(' ', middle + 1);
                                String results = "";
                                if (end != -1)
                                {
                                    try
                                    {
                                        sides = Integer.parseInt(str.substring(middle + 1, end));
                                    }
                                    catch (Exception E)
                                    {
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        sides = Integer.parseInt(str.substring(middle + 1));
                                    }
                                    catch (Exception E)
                                    {
                                    }
                                }
                                // More than 100 dice is not a valid roll, and nothing is rolled.
                                if (rolls > 100)
                                    rolls = 0;
                                else
                                    results += this.frame.m_dice.rollDie(sides, true);
                                // Otherwise at least one die is rolled. A rolls value of 1 or
                                // less adds nothing more here.
                                for (int i = 1; i < rolls; i++)
                                {
                                    // Each further die uses the same number of sides, so "/3d8"
                                    // yields three comma-separated results such as "4, 1, 7".
                                    results += ", " + this.frame.m_dice.rollDie(sides, true);
                                }
                                // Results are empty only when more than 100 dice were asked for,
                                // since rolls was then set to 0 and no die was rolled.
                                if (results.equals(""))
                                {
                                    this.frame.addStringMessage("Not a Valid Dice Roll.", true);
                                }
                                else
                                {
                                    // Reported as, for example, "Rolls (3d8)= 4, 1, 7".
                                    this.frame.addStringMessage("Rolls (" + rolls + "d" + sides + ")= " + results, true);
                                }
                            }
                        }
                    }
                }
                else
                {
                    if (this.frame != null)
                    {
                        // In spectator mode the text is not echoed locally and is never read as a
                        // dice command.
                        this.frame.sendSpecChatMessage(this.specString + str);
                    }
                }
            }
        }
    }
}
