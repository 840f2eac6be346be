/*
 * Prints a board's outline or its deck and bottom profile at full size. The curves come from Brd
 * (centimetres) and are drawn at 72/2.54 points per centimetre, cut into page-sized tiles: page n
 * shows column n % columns and row n / columns of the drawing. The user is told how many pages it
 * takes (MessageBox) before the printer dialog opens.
 */
package ext.print;

import hui.surf.board.BoardShape;
import hui.surf.core.Aku;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;

public class PrintBrd
{
	/** Full scale: points per centimetre. */
	static final double SCALE = 72 / 2.54;

	/** Space left round the curves, in points (1 cm). */
	static final double MARGIN = SCALE;

	Brd mBrd;

	public
	PrintBrd( BoardShape pBoardShape )
	{
		mBrd = new Brd( pBoardShape );
	}


	public void
	printOutline()
	{
		print( "Print outline full sized", "outline", new BrdPages( true ) );
	}


	public void
	printProfile()
	{
		print( "Print profile full sized", "profile", new BrdPages( false ) );
	}


	private void
	print( String pTitle, String pWhat, BrdPages pPages )
	{
		PrinterJob job = getPrinterJob();
		PageFormat pf = job.defaultPage();
		int pages = pPages.getPageCount( pf );

		MessageBox box = new MessageBox();
		int action = box.doOkCancelDialog( pTitle, "The " + pWhat + " will be printed full size ("
				+ Math.round( pPages.getWidth() / SCALE ) + " x " + Math.round( pPages.getHeight() / SCALE )
				+ " cm with margins) on " + pages + " pages, " + pPages.getColumns( pf ) + " across and "
				+ pPages.getRows( pf ) + " down.\nContinue?" );
		box.dispose();
		if( action != MessageBox.OK_ACTION )
		{
			return;
		}

		Book book = new Book();
		book.append( pPages, pf, pages );
		job.setPageable( book );
		job.setJobName( pTitle );
		if( job.printDialog() )
		{
			try
			{
				job.print();
			}
			catch( PrinterException e )
			{
				Aku.trace( e, "Unable to print the " + pWhat );
			}
		}
	}


	PrinterJob
	getPrinterJob()
	{
		return PrinterJob.getPrinterJob();
	}


	/**
	 * The whole drawing, in points from its top left corner, cut into tiles of the page's
	 * imageable size.
	 */
	class BrdPages implements Printable
	{
		boolean mOutline;
		double mMinX = Double.MAX_VALUE, mMaxX = -Double.MAX_VALUE;
		double mMinY = Double.MAX_VALUE, mMaxY = -Double.MAX_VALUE;

		BrdPages( boolean pOutline )
		{
			mOutline = pOutline;
			// Bounds over main and control points: each Bezier segment lies inside them.
			if( mOutline )
			{
				addBounds( mBrd.mOutlinePoints );
				// the outline is drawn mirrored about y = 0
				mMaxY = Math.max( Math.abs( mMinY ), Math.abs( mMaxY ) );
				mMinY = -mMaxY;
			}
			else
			{
				addBounds( mBrd.mDeckPoints );
				addBounds( mBrd.mBottomPoints );
			}
		}

		private void
		addBounds( List pPoints )
		{
			for( int i = 0; i + 1 < pPoints.size(); i += 2 )
			{
				double x = ( (Float) pPoints.get( i ) ).doubleValue();
				double y = ( (Float) pPoints.get( i + 1 ) ).doubleValue();
				mMinX = Math.min( mMinX, x );
				mMaxX = Math.max( mMaxX, x );
				mMinY = Math.min( mMinY, y );
				mMaxY = Math.max( mMaxY, y );
			}
		}

		double
		getWidth()
		{
			return Math.max( 0, mMaxX - mMinX ) * SCALE + 2 * MARGIN;
		}

		double
		getHeight()
		{
			return Math.max( 0, mMaxY - mMinY ) * SCALE + 2 * MARGIN;
		}

		int
		getColumns( PageFormat pf )
		{
			return (int) Math.ceil( getWidth() / pf.getImageableWidth() );
		}

		int
		getRows( PageFormat pf )
		{
			return (int) Math.ceil( getHeight() / pf.getImageableHeight() );
		}

		int
		getPageCount( PageFormat pf )
		{
			return getColumns( pf ) * getRows( pf );
		}

		public int
		print( Graphics g, PageFormat pf, int pageIndex ) throws PrinterException
		{
			if( pageIndex >= getPageCount( pf ) )
			{
				return NO_SUCH_PAGE;
			}
			int column = pageIndex % getColumns( pf );
			int row = pageIndex / getColumns( pf );

			Graphics2D g2d = (Graphics2D) g.create();
			g2d.clip( new Rectangle2D.Double( pf.getImageableX(), pf.getImageableY(), pf.getImageableWidth(), pf.getImageableHeight() ) );
			// move this page's tile of the drawing onto the imageable area
			g2d.translate( pf.getImageableX() - column * pf.getImageableWidth(), pf.getImageableY() - row * pf.getImageableHeight() );

			if( mOutline )
			{
				mBrd.paintOutline( g2d, MARGIN - mMinX * SCALE, MARGIN + mMaxY * SCALE, SCALE );
			}
			else
			{
				// rocker goes up: flip y so that mMaxY lands on the top margin
				g2d.translate( 0, MARGIN + mMaxY * SCALE );
				g2d.scale( 1, -1 );
				mBrd.paintProfile( g2d, MARGIN - mMinX * SCALE, 0, SCALE );
			}
			g2d.dispose();
			return PAGE_EXISTS;
		}
	}
}
