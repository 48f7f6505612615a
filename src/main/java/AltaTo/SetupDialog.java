package AltaTo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;

/**
 * Modal dialog that saves the current player layout to, or loads one from, a "./setups/<name>.set"
 * properties file. The bSave flag picks the mode, and the OK button's text ("Save" or "Load") is
 * what later tells the handlers which mode is active.
 */
public class SetupDialog extends JDialog implements ListSelectionListener, MouseInputListener, AltaToResources
{
    JPanel panel1 = new JPanel();
    JList lstSetups = new JList();
    JTextField txtSetupName = new JTextField();
    JButton btnOk = new JButton();
    JButton btnCancel = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    
    AltaToFrame m_owner = null;
    AltaToField m_field = null;
    Toolkit tk;

    public SetupDialog(AltaToFrame owner, String title, AltaToField field, boolean bSave)
    {
        super(owner, title, true /* modal */);
        m_owner = owner;
        m_field = field;
        init();
        
        // The size is set before centring so that getWidth and getHeight below give the real
        // dialog size rather than zero.
        setSize(246, 300);
        setResizable(false);
                
        tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
		int frameWidth = this.getWidth();
		int frameHeight = this.getHeight();
		setBounds((d.width - frameWidth) / 2,
			(d.height - frameHeight) / 2,
			frameWidth, frameHeight);
			
		if(bSave == false)
		{
			// setup for loading existing setups
			txtSetupName.setEditable(false);
			txtSetupName.setEnabled(false);
			btnOk.setText("Load");
		}
		else
		{
			// Set the button properly (save vs. load)
			btnOk.setText("Save");
		}
		
        // list all of the available setups to load
        File d_setup = new File("./setups");
        if(!d_setup.exists())
        	d_setup.mkdir();
        // mkdir can fail silently, so the directory is checked again before it is listed.
        if(d_setup.isDirectory())
        {
            File setup_list[] = null;
        	// The filter drops directories, and the loop below keeps only ".set" files; for
        	// example "blitz.set" is listed as "blitz".
        	setup_list = d_setup.listFiles(new MyFileFilter());
        	
        	// Create a vector to hold the setup names
        	Vector v = new Vector();
        	for(int i = 0; i < setup_list.length; i++)
        	{
        		String f = setup_list[i].getName();
        		String ext = ".set";
        		
        		// Make sure we only take files with the ".set" extension
        		if(f.endsWith(ext))
        		{
        			v.add(f.substring(0, f.length() - ext.length()));
        		}
        	}
        	
        	// Tell the listbox to show the setups
        	lstSetups.setListData(v);
        }
	}

	//Component initialization
	void init()
	{
		panel1.setLayout(gridBagLayout1);
		
		// Font fixing
		Font f = lstSetups.getFont();
		f = new Font(f.getName(), Font.BOLD, f.getSize());
		lstSetups.setFont(f);
		
		// Properties for the list
		lstSetups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstSetups.addListSelectionListener(this);
		lstSetups.addMouseListener(this);
		JScrollPane scroll = new JScrollPane(lstSetups);
		
		btnOk.setFont(f);
		btnOk.setMaximumSize(new Dimension(65, 27));
		btnOk.setMinimumSize(new Dimension(65, 27));
		btnOk.setPreferredSize(new Dimension(65, 27));
		btnOk.setText("Save");
		btnOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					btnOk_actionPerformed(e);
				}
			}
		);
		
		btnCancel.setFont(f);
		btnCancel.setMaximumSize(new Dimension(73, 27));
		btnCancel.setMinimumSize(new Dimension(73, 27));
		btnCancel.setPreferredSize(new Dimension(73, 27));
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
					dispose();
				}
			}
		);			
		
		getContentPane().add(panel1, BorderLayout.CENTER);
		panel1.add(scroll, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(9, 10, 0, 10), 226, 219));
		panel1.add(btnCancel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 24, 18, 42), 0, 0));
		panel1.add(btnOk, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 34, 18, 0), 0, 0));
		panel1.add(txtSetupName, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 9, 6, 10), 222, -1));
	}

    void btnOk_actionPerformed(ActionEvent e)
    {
        // Mode is read from the button text set in the constructor, so renaming that label changes
        // the behaviour.
        if(btnOk.getText().equalsIgnoreCase("save"))
        {
        	// Save layout
        	String sSetupName = txtSetupName.getText();
        	
        	// Validate name
        	if((sSetupName != null) && !sSetupName.equals(""))
        	{
	            String sSetupFile = "./setups/" + sSetupName + ".set";
	            File test = new File(sSetupFile);
	            if(!test.exists() || m_owner.showYesNoDialog("Overwrite?", "This will overwrite an existing setup.\nContinue?") == JOptionPane.OK_OPTION)
	            {
	            	// if user said this was okay, then proceed with saving
	            				
	            	// close this window
	            	setVisible(false);
	            	
	            	// Save the players in the proper positions
	            	Properties p = new Properties();
	            	int setup_team = m_field.getSetupTeam();
	            	boolean bOpposing = false;
	            	int OpposingOffset = 0;
	            	// Team 2 players are indexed 101 to 119, so 100 is subtracted and each file
	            	// stores player numbers 1 to 19 whatever the team.
	            	if(setup_team == 2)
	            	{
	            	    // saving for opposing team
	            	    OpposingOffset = 100;
	            	    bOpposing = true;
	            	}
	            	
	            	// put the players' squares into a properties set
	            	for(int i = 1 + OpposingOffset; i <= 19 + OpposingOffset; i++)
	            	{
	            	    // if the location is on the field
	            	    if(m_field.isSquareOnField(m_field.getPlayerSquare(i)))
	            	    {
	            	        // The square is cloned so that mirroring it never changes the player's
	            	        // live position.
	            	        Point pt = (Point)m_field.getPlayerSquare(i).clone();
	            	        if(bOpposing == true)
	            	        {
	            	            // if this is opposing players, then we need to "mirror" the position so it makes sense
	            	            pt = m_field.mirrorSquare(pt);
	            	        }
	            	        
	            	        // Players off the field are left out of the file entirely; loading
	            	        // never moves them.
	            	        p.setProperty(Integer.toString(i - OpposingOffset), Integer.toString(pt.x) + "," + Integer.toString(pt.y));
	            	    }
	            	}
	            	
	            	// write the properties to a file
	            	try (FileOutputStream fos = new FileOutputStream(sSetupFile, false /* overwrite existing */))
	            	{
	            	    p.store(fos, "");
	            	    fos.flush();
	            	}
	            	catch(Exception e2)
	            	{
	            	    m_owner.showInformationDialog("Save Setup", "The setup could not be saved.\n" + e2.toString());
	            	}
	            	
	            }
	            else
	            {
	                // user said "don't overwrite" - keep the dialog open
	                return;
	            }
	        }
	        else
	        {
	        	m_owner.showInformationDialog("Save Setup", "You must enter a file name.");
	        	return;
	        }
        }
        else
        {
            // load layout
        	String sSetupName = (String)lstSetups.getSelectedValue();
        	if((sSetupName != null) && !sSetupName.equals(""))
	        {
            	// close this window
            	setVisible(false);
        		
        		String sSetupFile = "./setups/" + sSetupName + ".set";
        		Properties p = loadProperties(sSetupFile);
        		
        		// An empty result covers both a missing or unreadable file and one with no
        		// players; in either case nothing moves.
        		if(!p.isEmpty())
        		{
        		    // ---- succesfully loaded some properties
        		    int setup_team = m_field.getSetupTeam();
	            	boolean bOpposing = false;
	            	int OpposingOffset = 0;
	            	if(setup_team == 2)
                    {
	            	    // loading to opposing team
	            	    OpposingOffset = 100;
	            	    bOpposing = true;
	            	}
	            	
	            	// itterate through properties and match player numbers
	            	Enumeration keys = p.keys();
	            	String key = "";
	            	String val = "";
	            	Point pt = new Point();
	            	while(keys.hasMoreElements())
	            	{
	            	    int iValue;
	            	    try
	            	    {
		            	    key = (String)keys.nextElement();
		            	    val = p.getProperty(key);
		            	    iValue = Integer.parseInt(key);
		            	    
		            	    // adjust number for opponents (So that player index is absolute, besides in the roster)
		            	    iValue += OpposingOffset;
		            	
		                    // first, check the player's status - only move players with status 0 or 4
		            	    int pstatus = m_field.getPlayerStatus(iValue);
		            	    // Only players with status 0 or 4 are moved; all others keep their
		            	    // place.
		            	    if(pstatus != 0 && pstatus != 4)
		            	        continue;
		                    
		                    // so now we should have player info and the saved square. It's time to find the new location
			            	int iComma = val.indexOf(',');
			            	// Values without a comma are skipped; a non-numeric key or coordinate
			            	// throws and is skipped by the catch below.
			            	if(iComma == -1)
			            	    continue;
			            	pt.x = Integer.parseInt(val.substring(0, iComma));
			            	pt.y = Integer.parseInt(val.substring(iComma + 1));
			            	
			            	// mirror the square if needed, then check that the player's square is on the field
			            	if(bOpposing)
			            	    pt = m_field.mirrorSquare(pt);
			            	
			            	if(!m_field.isSquareOnField(pt))
			            	    continue;
			            	
			            	// well if it made it here, the point is a valid square
			            	// now the only thing that's a problem would be an already occupied
			            	// square - in that case, we'll force the player there into the dugout.
			            	if(!m_field.isSquareEmpty(pt))
			            	{
			            	    // okay, we gotta move someone first before we can move the next player!
			            	    int plyr = m_field.getPlayerAtLocation(pt);
			            	    // Whoever holds the target square is sent to the dugout first, so
			            	    // the move never lands two players on one square.
			            	    m_owner.movePlayerToDugout(plyr);
			            	}
			            	// if we made it here, we can just move the player.
			            	m_owner.movePlayerLocation(iValue, pt);
	            	    }
	            	    catch(Exception e2)
	            	    {
	            	        ;
	            	    }
	            	}
        		}
	    	}
	    	else
	    	{
	    		m_owner.showInformationDialog("Load Setup", "You must select a setup to load first.");
	    		return;
	    	}
        }
        // Cases that return early above skip this, so the dialog stays open for another try.
        dispose();
    }

    /**
     * Always returns a Properties object, which is empty if the file cannot be read, so callers
     * can test isEmpty instead of handling null.
     */
    private Properties loadProperties(String sFNAME)
    {
        Properties p = new Properties();
        try (FileInputStream fis = new FileInputStream(sFNAME))
        {
            p.load(fis);
        }
        catch(Exception e)
		{
		    System.out.println(e.toString());
		}
        
        return p;
    }
    
    /**
     * Taken from the List
     */
	public void valueChanged(ListSelectionEvent e)
	{
		// Acts only on the final selection event, not the intermediate ones fired while the
		// selection is still adjusting.
		if(!e.getValueIsAdjusting())
		{
		    // In save mode, picking an existing name copies it into the text field so it can be
		    // overwritten.
		    if(btnOk.getText().equalsIgnoreCase("Save"))
		    	txtSetupName.setText((String)lstSetups.getSelectedValue());
		}
	}

	/**
	* Clicked List button - chex for doubleclicks
	*/
	public void mouseClicked(MouseEvent e)
	{
	    if(e.getClickCount() == 2)
	    {
	        // A double-click acts as the OK button in either mode; the null event is never read.
	        btnOk_actionPerformed(null);
	    }
	}
	/**Invoked when a mouse button has been pressed on a component.*/
    public void mousePressed(MouseEvent e)
    {
        ;
    }
    /**Invoked when a mouse button has been released on a component.*/
    public void mouseReleased(MouseEvent e)
    {
        ;
    }
    /**Invoked when the mouse enters a component.*/
    public void mouseEntered(MouseEvent e)
    {
        ;
    }
    /**Invoked when the mouse exits a component.*/
    public void mouseExited(MouseEvent e)
    {
        ;
    }
    /**Invoked when a mouse button is pressed on a component and then 
    dragged.*/
    public void mouseDragged(MouseEvent e)
    {
        ;
    }
    /**Invoked when the mouse has been moved on a component
    (with no buttons down).*/
    public void mouseMoved(MouseEvent e)
    {
        ;
    }    
    
    /**
     * Window-close events are swallowed, so the title-bar close does nothing and only Cancel, Load
     * or Save closes the dialog.
     */
    protected void processWindowEvent(WindowEvent e) 
	{
	    if(e.getID() != WindowEvent.WINDOW_CLOSING)
    		super.processWindowEvent(e);
    }
    
	private class MyFileFilter implements FileFilter
	{
		public MyFileFilter()
		{
			;
		}
		
		public boolean accept(File f)
		{
			if(f.isDirectory() == true)
				return false;
			else
				return true;
		}
	}
	
	interface Placeholder
	{
		;
	}
}
