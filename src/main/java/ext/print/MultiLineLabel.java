/*
 * Canvas that draws a message as several lines, wrapping any line wider than cols widths of the
 * letter X at spaces. Font metrics are taken in measure, first when the peer is created in
 * addNotify and again on every parse. parseLabel fills lines and rows, which getPreferredSize,
 * getMinimumSize and paint all read. paint re-parses the label each time, so a change of font or
 * text shows on the next repaint.
 */
package ext.print;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

class MultiLineLabel extends Canvas
{
	//label to be shown
	String label;

	//array to hold individual lines
	String[] lines;

	//number of lines
	int rows = 1;

	//number of columns
	int cols = 40;

	//margin around text
	int margin = 6;

	//how much space between rows
	int rowHeight;

	//distance from line top to baseline
	int lineAscent;

	/**
	 * Wrap limit in pixels: cols times the width of X, so 40 columns at 7 pixels gives 280.
	 */
	int maxWidth;

	/**
	*Constructor
	*/
	public MultiLineLabel ( String l )
	{
		label = l;
	}

	/**
	*Constructor
	*/
	public MultiLineLabel( String l, int c )
	{
		if( c > 0 )
		{
			cols = c;
		}
		
		label = l;
	}

	/**
	* finds out how large the text is
	*/
	protected void measure()
	{
		FontMetrics fm = this.getFontMetrics( this.getFont() );
		// Without metrics the earlier sizes are kept, and these are zero before the first
		// successful measure.
		if( fm == null )
		{
			return;
		}
		rowHeight = fm.getHeight();
		lineAscent = fm.getAscent();
		maxWidth = fm.stringWidth( "X" ) * cols;
	}

	private int stringWidth( String pStr )
	{
		FontMetrics fm = this.getFontMetrics( this.getFont() );
		if( fm == null )
		{
			return 0;
		}
		return fm.stringWidth( pStr );
	}

	public Font getFont()
	{
		return super.getFont();
	}

	public void setFont( Font f )
	{
		super.setFont( f );
		this.repaint();
	}

	public void addNotify()
	{
		super.addNotify();
		measure();
	}

	public Dimension getPreferredSize()
	{
		//in case this happens before setText
		if( lines == null )
		{
			setText( label );
		}
		// Margin is added on both sides in each direction; with maxWidth 280, 3 rows of 15 and
		// margin 6 this is 292 by 57.
		return new Dimension( maxWidth + 2 * margin, ( rows * rowHeight ) + 2 * margin );
	}

	public Dimension getMinimumSize()
	{
		//in case this happens before setText
		if( lines == null )
		{
			setText( label );
		}
		return new Dimension( maxWidth, rows * rowHeight );
	}

	/**
	*set a new label to be shown
	*/
	public void setText( String l )
	{
		label = l;
		parseLabel();
	}

	/**
	*splits the label into words and puts them into lines
	*/
	private void parseLabel()
	{
		StringBuffer labelBuffer = new StringBuffer( "" );
		StringBuffer word = new StringBuffer( "" );
		StringBuffer line = new StringBuffer( "" );

		//make sure we have the current font & font metrics
		measure();

		StringTokenizer t;
		String s;
		
		rows = 0;

		//split label into lines
		StringTokenizer st = new StringTokenizer( label, "\n", false );
		while( st.hasMoreTokens() )
		{
			s = st.nextToken();
			// A line that already fits is kept whole; only wider ones go through the word wrap.
			if( stringWidth( s ) <= maxWidth )
			{
				rows++;
				labelBuffer.append( s + "\n" );
			}
			else
			{
				//tokenize on spaces and "glue together" words to make lines
				t = new StringTokenizer( s, " ", false );
				while( t.hasMoreTokens() )
				{
					word.setLength( 0 );
					word.append( t.nextToken() );

					// Greedy fill: a word that would push the pending line past maxWidth flushes
					// that line and starts the next one. Each word carries a trailing space, which
					// counts toward later width checks.
					if( line.length() > 0 && stringWidth( line.toString() ) + stringWidth( word.toString() ) > maxWidth )
					{
						rows++;
						labelBuffer.append( line.toString() + "\n" );
						line.setLength( 0 );
						line.append( word + " " );
					}
					else
					{
						line.append( word + " " );
					}
				}
				// Flushes the last partial line so no words are lost, and empties the buffer for
				// the next label line.
				if( line.length() > 0 )
				{
					rows++;
					labelBuffer.append( line.toString() + "\n" );
					line.setLength( 0 );
				}
			}
		}

		//split labelBuffer into lines
		t = new StringTokenizer( labelBuffer.toString(), "\n" );
		lines = new String[rows];
		for( int i = 0; i < rows; i++ )
		{
			lines[i] = t.nextToken();
		}
	}

	/**
	*paints the label
	*/
	public void paint( Graphics g )
	{
		// Re-wraps with the current font on every paint.
		setText( label );

		// The first baseline centres the block vertically: height 60, 2 rows of 15 and ascent 12
		// give y = 12 + 15 = 27, then 42.
		Dimension size = getSize();

		//find where we need to start drawing the first row
		int y = lineAscent + ( size.height - ( rows * rowHeight ) ) / 2;

		for( int r = 0; r < rows; r++, y += rowHeight )
		{
			g.drawString( lines[r], margin, y );
		}
	}
}
