package AltaTo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 *
 * This is the Key Listener used in AltaToFrame.
 */
public class MyKeyListener extends KeyAdapter
{
    private AltaToFrame frame = null;
    
	/**
	 * frame must be non-null, because both handlers call it without checking.
	 */
	public MyKeyListener(AltaToFrame frame)
	{
        this.frame = frame;
    }
    
    /**
     * Invoked when a key has been pressed.
     */
    public void keyPressed(KeyEvent e)
    {
        frame.keyPressed(e);
    }

    /**
     * Invoked when a key has been released.
     */
    public void keyReleased(KeyEvent e)
    {
        frame.keyReleased(e);
    }
    
}// end class MyKeyListener
