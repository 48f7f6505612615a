/*
 * Paints an opaque raised frame around a Swing component. paintBorder first fills a flat band,
 * borderWidth pixels thick, in outsideColor along all four edges. It then overlays gradient strips
 * on each side and curved corner pieces, lighter toward the top and left and darker toward the
 * bottom and right. Each side strip leaves 10 pixels at either end for the corners. Each corner is
 * a filled path bounded by an outer arc in a 20x20 box and an inner arc in a box shrunk by
 * borderWidth.
 */
package AltaTo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

import javax.swing.border.AbstractBorder;

public class RaisedBorder extends AbstractBorder
{
	protected Color outsideColor = new Color(94, 101, 147);
	protected Color raisedColor = new Color(76, 82, 119);
	/**
	 * The corner arcs are sized 20 - borderWidth, so a value of 20 or more gives the inner arcs a
	 * zero or negative size.
	 */
	protected int borderWidth = 7;

	public RaisedBorder()
	{
	}
	
	public RaisedBorder(int borderWidth)
	{
		this.borderWidth = borderWidth;
	}

	public RaisedBorder(Color outsideColor, Color raisedColor)
	{
		this.outsideColor = outsideColor;
		this.raisedColor = raisedColor;
	}

	public RaisedBorder(Color outsideColor, Color raisedColor, int borderWidth)
	{
        this.outsideColor = outsideColor;
        this.raisedColor = raisedColor;
        this.borderWidth = borderWidth;
    }

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// Everything is drawn in the border's own coordinates; the matching translate at the end
		// restores the shared Graphics for later painting.
		g.translate(x, y);
		
		Graphics2D g2d = (Graphics2D)g;

		g.setColor(outsideColor);
		//Left border
		g.fillRect(0, 0, borderWidth, height);
		//Top border
		g.fillRect(0, 0, width, borderWidth);
		//Bottom border
		g.fillRect(0, height - borderWidth, width, borderWidth);
		//Right border
		g.fillRect(width - borderWidth, 0, borderWidth, height);

		g.setColor(raisedColor.brighter());

		//Bottom left corner
		GeneralPath path = new GeneralPath();
		// For the bottom-left piece with borderWidth 7, the outer arc lies in the 20x20 corner box
		// and the inner arc in a 13x13 box starting 7 pixels in. closePath joins the two arcs into
		// a curved wedge.
		path.moveTo(0, height - 10);
		path.append(new Arc2D.Float(0l, height - 20, 20, 20, 180, 90, Arc2D.OPEN), true);
		path.lineTo(10, height - borderWidth);
		path.append(new Arc2D.Float(borderWidth, height - 20, 20 - borderWidth, 20 - borderWidth, -90, -90, Arc2D.OPEN), true);
		path.closePath();

		// Antialiasing is switched on only while the curved piece is filled, then reset so the
		// hint does not carry over to the following fills or later painting.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(new GradientPaint(0, height - 10, raisedColor.brighter(), 10, height - 5, raisedColor.darker()));
		g2d.fill(path);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		//Top side
		g2d.setPaint(new GradientPaint(width / 2, 0, raisedColor.brighter(), width / 2, borderWidth, raisedColor));
		// For width 100 the top strip covers x 10 to 90, leaving 10 pixels at each end under the
		// corner pieces.
		g2d.fillRect(10, 0, width - 20, borderWidth);

		//Left side
		g2d.setPaint(new GradientPaint(0, height / 2, raisedColor.brighter(), borderWidth, height / 2, raisedColor));
		g2d.fillRect(0, 10, borderWidth, height - 20);

		//Top left corner
		path = new GeneralPath();
		path.moveTo(10, 0);
		path.append(new Arc2D.Float(0, 0, 20, 20, 90, 90, Arc2D.OPEN), true);
		path.lineTo(borderWidth, 10);
		path.append(new Arc2D.Float(borderWidth, borderWidth, 20 - borderWidth, 20 - borderWidth, 180, -90, Arc2D.OPEN), true);
		path.closePath();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(new GradientPaint(3, 3, raisedColor.brighter(), 10, 10, raisedColor));
		g2d.fill(path);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		//Bottom side
		g2d.setPaint(new GradientPaint(width / 2, height - borderWidth, raisedColor, width / 2, height, raisedColor.darker()));
		// The bottom and right strips shade from raisedColor to darker, the reverse of the top and
		// left strips, which gives the raised look.
		g2d.fillRect(10, height - borderWidth, width - 20, borderWidth);
		//Right side
		g2d.setPaint(new GradientPaint(width - borderWidth, height / 2, raisedColor, width, height / 2, raisedColor.darker()));
		g2d.fillRect(width - borderWidth, 10, borderWidth, height - 20);

		//Bottom right corner
		path = new GeneralPath();
		path.moveTo(width - 10, height);
		path.append(new Arc2D.Float(width - 20, height - 20, 20, 20, -90, 90, Arc2D.OPEN), true);
		path.lineTo(width - borderWidth, height - 10);
		path.append(new Arc2D.Float(width - 20, height - 20, 20 - borderWidth, 20 - borderWidth, 0, -90, Arc2D.OPEN), true);
		path.closePath();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(new GradientPaint(width - 10, height - 10, raisedColor, width - 2, height - 2, raisedColor.darker()));
		g2d.fill(path);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		//Top right corner
		path = new GeneralPath();
		path.moveTo(width - 10, 0);
		path.append(new Arc2D.Float(width - 20, 0, 20, 20, 90, -90, Arc2D.OPEN), true);
		path.lineTo(width - borderWidth, 10);
		path.append(new Arc2D.Float(width - 20, borderWidth, 20 - borderWidth, 20 - borderWidth, 0, 90, Arc2D.OPEN), true);
		path.closePath();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(new GradientPaint(width - 10, 0, raisedColor.brighter(), width - 10, 10, raisedColor.darker()));
		g2d.fill(path);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		g.translate(-x, -y);
	}

	/**
	 * The insets are a fixed 2 pixels per side, whatever borderWidth is.
	 */
	public Insets getBorderInsets(Component c)
	{
		return new Insets(2, 2, 2, 2);
	}

	/**
	 * Fills in and returns the caller's Insets object instead of allocating a new one.
	 */
	public Insets getBorderInsets(Component c, Insets newInsets)
	{
		newInsets.bottom = 2;
		newInsets.right = 2;
		newInsets.top = 2;
		newInsets.left = 2;
		return newInsets;
	}

	public boolean isBorderOpaque()
	{
		// Returns true because the outside band is filled edge to edge before anything is drawn
		// over it.
		return true;
	}

	/**
	 * The Component argument is ignored; every component using this border instance shares the
	 * same colours.
	 */
	public Color getOutsideColor(Component c)
	{
		return outsideColor;
	}

	public Color getRaisedColor(Component c)
	{
		return raisedColor;
	}

	/**
	 * The new colour is used on the next repaint of any component that uses this instance.
	 */
	public void setOutsideColor(Component c, Color outsideColor)
	{
		this.outsideColor = outsideColor;
	}

	public void setRaisedColor(Component c, Color raisedColor)
	{
		this.raisedColor = raisedColor;
	}
}
