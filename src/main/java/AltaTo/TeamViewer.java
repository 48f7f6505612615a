/*
 * Opens a modeless 800 by 600 window that shows a team file read-only, loading it as a file: URL
 * into an editor pane.
 */
package AltaTo;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class TeamViewer extends JDialog
{
    JEditorPane pane = new JEditorPane();
    JScrollPane scroll = new JScrollPane(pane);
    
    public TeamViewer(Frame owner, String title, String teamfile)
    {
        super(owner, title, false /* modeless */);
        setSize(800,600); // viewer window will be 800 x 600
        getContentPane().add(scroll);
        pane.setEditable(false);
        pane.setEnabled(false);
        
        try
        {
	        String prefix = "file:";
	        URL url = new URL(prefix + teamfile);
            pane.setPage(url);
        }
        catch(Exception e)
        {
            // A bad path or a page that fails to load is ignored, leaving the window with an empty
            // pane.
            ;
        }
    }
    
    protected void processWindowEvent(WindowEvent e) 
	{
	    super.processWindowEvent(e);
	    
	    // Hiding and disposing on close frees the window's resources instead of only hiding it.
	    if(e.getID() == WindowEvent.WINDOW_CLOSING)
	    {
	        // force closing
    		setVisible(false); 
    		dispose();
	    }
    }
}
