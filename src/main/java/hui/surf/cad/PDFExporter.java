/*
 * Exports a board's geometry as vector drawings into one or more PDF documents, using the intarsys
 * PDF library. Colours, line weights and grid settings are converted to points once, in the
 * constructor. After that, each drawPage call picks a view, starts a fresh page through
 * createNewPage and strokes the board curves through one shared CSCreator. Page layout fields
 * (margins, centre, scale) are recomputed on every page, and each drawing method reads them. The
 * caller must call export last, which closes the open content stream and writes the final
 * document.
 */
package hui.surf.cad;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.common.CSCreator;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.tools.locator.FileLocator;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.cad.pdf.PDFColors;
import hui.surf.cad.pdf.PDFGrid;
import hui.surf.cad.pdf.PDFPage;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class PDFExporter 
{
	/**
	 * The model is read on every page, so its slices and curves must not change while an export is
	 * running.
	 */
	private BoardShape board;
	private File file;
	/**
	 * When true, each page goes into its own file, named after the page title, instead of all
	 * pages going into one document.
	 */
	private boolean asFiles = false;
	private float pageWidth;
	private float pageHeight;
	private float gridSize = 6;
	private boolean gridOriginFromTail;
	
	/**
	 * The document, page and content creator for the page currently being written; createNewPage
	 * replaces them as each new page starts.
	 */
	private PDDocument doc;
	private PDPage page;
	private CSCreator creator;
	
	private float marginTop;
	private float marginRight;
	private float marginBottom;
	private float marginLeft;
	
	/**
	 * Centre of the printable area in points; every view translates its geometry here last, so the
	 * board is centred between the margins.
	 */
	private float cx;
	private float cy;
	private float printWidth;
	private float printHeight;
	/**
	 * True when the printable area is wider than tall; the views rotate the board so its length
	 * runs along the longer side.
	 */
	private boolean horizontal;
	
	private float outlineWeight;
	private float slicesWeight;
	private float gridWeight;
	
	private Color outlineColor;
	private Color slicesColor;
	private Color gridColor;
	
	/**
	 * Scale that fits the board length into the printable area, or 1 when scale-to-fit is off;
	 * grid spacing is multiplied by it too.
	 */
	private float scalingFactor;
	
	/**
	 * Tworzy instancje finalizera PDF. 
	 * 
	 * @param board referencja do modelu
	 * @param file plik na wynikowe PDF-y
	 * @param asFiles jesli true ustaw model do zapisywania widokow do osobnych plikow
	 * @param colors odcienie linii
	 * @param grid ustawienia siatki 
	 */
	public PDFExporter(BoardShape board, File file, boolean asFiles,
			PDFColors colors, PDFGrid grid) 
	{
		this.board = board;
		this.file = file;
		this.asFiles = asFiles;
		
		setColors(colors);
		setGrid(grid);
	}

	private void setColors(PDFColors colors) 
	{
		outlineColor = colors.getOutlineColor();
		slicesColor = colors.getSlicesColor();

		outlineWeight = convertToPoints
		(
				colors.getOutlineWeight().getValue(), 
				colors.getOutlineWeight().getSelectedUnit()
		);
		
		slicesWeight = convertToPoints
		(
				colors.getSlicesWeight().getValue(), 
				colors.getSlicesWeight().getSelectedUnit()
		);
	}

	private void setGrid(PDFGrid grid) 
	{
		gridColor = grid.getColor();
		
		gridWeight = convertToPoints
		(
				grid.getWeight().getValue(), 
				grid.getWeight().getSelectedUnit()
		);
		
		gridSize = convertToPoints(grid.getSize(), grid.getUnits());
		gridOriginFromTail = grid.getOriginFromTail();
	}

	private void createNewDoc(String subject)
	{
		doc = PDDocument.createNew();
		
		doc.setAuthor(board.getAuthor() == null 
				? "AkuShaper" : board.getAuthor());
		doc.setTitle(board.getModelName());
		doc.setCreator("AkuShader's PDF lib");
		doc.setSubject(subject);
	}
	
	/**
	 * Converts through inches at 72 points per inch; for a unit whose factor to inches is 0.5, a
	 * value of 2 gives 2 * 0.5 * 72 = 72 points.
	 */
	private float convertToPoints(float value, ExportUnit unit)
	{
		return value * (float) unit.getConversionFactor(ExportUnit.IN) * 72;
	}

	/**
	 * Tworzy nowa strone zgodnie z widokiem podanym w pdfPage
	 * 
	 * @param pdfPage
	 * @throws Exception
	 */
	public void drawPage(PDFPage pdfPage)
		throws Exception
	{

		// Each view starts its own page or pages, so every call adds at least one page, except for
		// views that draw nothing.
		switch (pdfPage.getView()) 
		{
			case OUTLINE:
				drawOutline(pdfPage);
				
				break;
				
			case PROFILE:
				drawProfile(pdfPage);
				break;
				
			case SLICES: 
				drawSlices(pdfPage);
				break;

			case INDV_SLICES:
				drawIndividualSlices(pdfPage);
				break;
				
			case SAMPLER:
				drawSampler(pdfPage);
				break;
		}
	}
	
	/**
	 * In per-file mode the name comes from the base file plus the document subject; for example,
	 * "/x/board.pdf" with subject "OUTLINE" becomes "/x/board-OUTLINE.pdf". lastIndexOf finds the
	 * last ".pdf" anywhere in the path, not only at its end. The document is closed after saving,
	 * so a new one must be created before drawing again.
	 */
	private void saveDoc() throws IOException
	{
		File _file;
		
		if (asFiles)
		{
			String path = file.getAbsolutePath();
			int pos = path.lastIndexOf(".pdf");
			if (pos != -1)
				path = path.substring(0, pos);
			
			path += "-";
			path += doc.getSubject();
			path += ".pdf";
			
			_file = new File(path);
		}
		else
		{
			_file = file;
		}
		
		doc.save(new FileLocator(_file), null);
		doc.close();
	}
	
	private void createNewPage(PDFPage pdfPage)
		throws Exception
	{
		createNewPage(pdfPage, null);
	}
	
	/**
	 * A null title falls back to the view name; in per-file mode this title also names the output
	 * file through the document subject.
	 */
	private void createNewPage(PDFPage pdfPage, String title) 
		throws Exception
	{
		if (title == null)
			title = pdfPage.getView().toString();
		
		float factor = convertToPoints(1, pdfPage.getSize().getUnits());
		float _pageWidth = factor * pdfPage.getSize().getWidth();
		float _pageHeight = factor * pdfPage.getSize().getHeight();
		
		//page margins
		factor = convertToPoints(1, pdfPage.getMarginUnits());
		this.marginTop = factor * pdfPage.getMargin().getTop();
		this.marginRight = factor * pdfPage.getMargin().getRight();
		this.marginBottom = factor * pdfPage.getMargin().getBottom();
		this.marginLeft = factor * pdfPage.getMargin().getLeft();
		
		pageWidth = _pageWidth;
		pageHeight = _pageHeight;
		// Example: a 612 pt wide page with 36 pt left and right margins gives printWidth 540 and
		// cx = 270 + 36 = 306.
		printWidth = pageWidth - marginRight - marginLeft;
		printHeight = pageHeight - marginTop - marginBottom;
		
		cx = printWidth * 0.5f + marginLeft;
		cy = printHeight * 0.5f + marginBottom;
		
		horizontal = printWidth > printHeight;
		
		if (pdfPage.getScaleToFit())
		{
			// The board length, converted from centimetres to points, is fitted into the long side
			// minus 72 points (one inch) of slack; with 540 pt available and a 936 pt board, the
			// factor is 468 / 936 = 0.5.
			float len = convertToPoints((float) board.getLength(), ExportUnit.CM);
			float blSpace = printWidth - 72;
			float slSpace = printHeight - 72;

			scalingFactor = horizontal ? blSpace / len : slSpace / len;
		}
		else
		{
			scalingFactor = 1;
		}
		
		// The previous page's content stream is closed before the document may be saved below, so
		// its drawing is written out first.
		if (creator != null) 
			creator.close();		
		
		if (doc == null)
			createNewDoc(title);
		else
		if (asFiles)
		{
			saveDoc();
			createNewDoc(title);
		}
		
		// page object
		page  = (PDPage) PDPage.META.createNew();
		page.setMediaBox(new CDSRectangle(0f, 0f, _pageWidth, _pageHeight));
		doc.addPageNode(page);
		
		// common settings; line cap and join 1 = round
		creator = CSCreator.createNew(page);
		creator.setNonStrokeColorRGB(1, 1, 1);
		creator.setLineCap(1);
		creator.setLineJoin(1);
		
		// The grid is drawn before the logo and the view's curves, so they are painted on top of
		// it; both need the new creator.
		drawGrid();
		drawLogo();
	}
	
	/**
	 * Wykonuje finalny zapis danych
	 * @throws IOException
	 */
	public void export() throws IOException
	{
		if (creator != null) creator.close();
		
		saveDoc();
	}
	
	private void drawOutline(PDFPage pdfPage) 
		throws Exception
	{
		createNewPage(pdfPage);
		
		float factor = convertToPoints(1f, ExportUnit.CM);
		// The outline runs along the long side of the page, while slice markers are turned by a
		// further -90 degrees so they cross it.
		AffineTransform rotate = AffineTransform
				.getRotateInstance(Math.toRadians(horizontal ? 0 : 90));
		AffineTransform slRotate = AffineTransform
				.getRotateInstance(Math.toRadians(horizontal ? -90 : 0));

		setLineStyle(slicesColor, this.slicesWeight);
		
		int maxr = board.getSlices().size();
		
		for (int i = 0; i < maxr; i++)
		{
	    	Slice slice = board.getSlices().get(i);
	    	double x = slice.getX();

	    	// preConcatenate applies each step after the earlier ones: shift to the slice's
	    	// station relative to mid-length, convert cm to points, fit to page, rotate, then move
	    	// to the page centre. In horizontal mode the -90 degree turn maps (len, x - L/2) to (x
	    	// - L/2, -len), so each slice becomes a segment across the board at its station.
	    	AffineTransform shift = new AffineTransform();
	    	shift.preConcatenate(AffineTransform.getTranslateInstance(0,  x 
	    			- (float) board.getLength() * 0.5f));
	    	shift.preConcatenate(AffineTransform.getScaleInstance(factor, factor));
	    	shift.preConcatenate(AffineTransform.getScaleInstance(scalingFactor, scalingFactor));
	    	shift.preConcatenate(slRotate);
	    	shift.preConcatenate(AffineTransform.getTranslateInstance(cx, cy));
	    	
	    	double len = slice.getLength();
			Point2D.Double a = new Point2D.Double(-len, 0);
			Point2D.Double b = new Point2D.Double(len, 0);
			shift.transform(a, a);
			shift.transform(b, b);
			
			creator.penMoveTo((float) a.x, (float) a.y);
			creator.penLineTo((float) b.x, (float) b.y);
			creator.pathStroke();
		}

		// outline
		setLineStyle(outlineColor, outlineWeight);
		
		// Shifting by half the length centres the outline on the page; the X-axis mirror in
		// drawCurve supplies the other half of the outline.
		AffineTransform shift = new AffineTransform();
    	shift.preConcatenate
    	(
    			AffineTransform.getTranslateInstance(-(float) board.getLength() * 0.5, 0)
    	);
    	shift.preConcatenate(AffineTransform.getScaleInstance(factor, factor));
    	shift.preConcatenate(AffineTransform.getScaleInstance(scalingFactor, scalingFactor));
    	shift.preConcatenate(rotate);
    	shift.preConcatenate(AffineTransform.getTranslateInstance(cx, cy));
		
		drawCurve(board.getOutline(), creator, CADExporter.Axis.X, shift);
	}
	
	private void setLineStyle(Color color, float weight)
	{
		creator.setStrokeColorRGB
		(
				color.getRed() / 255f, 
				color.getGreen() / 255f, 
				color.getBlue() / 255f
		);
		// The stroke width is set to half the configured weight.
		creator.setLineWidth(weight * 0.5f);
	}
	
	private void drawProfile(PDFPage pdfPage) 
		throws Exception
	{
		createNewPage(pdfPage);
		
		float factor = convertToPoints(1f, ExportUnit.CM);
		AffineTransform rotate = AffineTransform
				.getRotateInstance(Math.toRadians(horizontal ? 0 : 90));
		AffineTransform slRotate = AffineTransform
				.getRotateInstance(Math.toRadians(horizontal ? -90 : 0));
		
		setLineStyle(slicesColor, this.slicesWeight);
		
		int maxr = board.getSlices().size();
		
		for (int i = 0; i < maxr; i++)
		{
	    	Slice slice = board.getSlices().get(i);
	    	double x = slice.getX();

	    	AffineTransform shift = new AffineTransform();
	    	shift.preConcatenate(AffineTransform.getTranslateInstance(0,  x 
	    			- (float) board.getLength() * 0.5f));
	    	shift.preConcatenate(AffineTransform.getScaleInstance(factor, factor));
	    	shift.preConcatenate(AffineTransform.getScaleInstance(scalingFactor, scalingFactor));
	    	shift.preConcatenate(slRotate);
	    	shift.preConcatenate(AffineTransform.getTranslateInstance(cx, cy));
	    	
	    	// Each station marker spans from the negated height to the negated rocker at x, in the
	    	// same slice-local axis used for the outline markers.
	    	double ah = -board.height(x);
	    	double bh = -board.rocker(x);
	    	
			Point2D.Double a = new Point2D.Double(ah, 0);
			Point2D.Double b = new Point2D.Double(bh, 0);
			shift.transform(a, a);
			shift.transform(b, b);
			
			creator.penMoveTo((float) a.x, (float) a.y);
			creator.penLineTo((float) b.x, (float) b.y);
			creator.pathStroke();
		}

		setLineStyle(outlineColor, outlineWeight);
		
		AffineTransform shift = new AffineTransform();
    	shift.preConcatenate
    	(
    			AffineTransform.getTranslateInstance(-(float) board.getLength() * 0.5, 0)
    	);
    	shift.preConcatenate(AffineTransform.getScaleInstance(factor, factor));
    	shift.preConcatenate(AffineTransform.getScaleInstance(scalingFactor, scalingFactor));
    	shift.preConcatenate(rotate);
    	shift.preConcatenate(AffineTransform.getTranslateInstance(cx, cy));
		
		// Both profiles use the same transform and no mirroring, so deck and bottom keep their
		// relative position.
		drawCurve
		(
				board.getTopProfile(), creator, CADExporter.Axis.NONE, shift
		);
		drawCurve
		(
				board.getBottomProfile(), creator, CADExporter.Axis.NONE, shift
		);
	}
	
	private void drawSlices(PDFPage pdfPage) throws Exception
	{
		createNewPage(pdfPage);
		
		float factor = convertToPoints(1f, ExportUnit.CM);
		AffineTransform rotate = AffineTransform
				.getRotateInstance(Math.toRadians(horizontal ? -90 : 0));

		// All slices are overlaid, each moved to its own station along the length and turned so
		// the stack lines up with the page orientation.
		setLineStyle(outlineColor, this.slicesWeight);
		
		int maxr = board.getSlices().size();
		
		for (int i = 0; i < maxr; i++)
		{
	    	Slice slice = board.getSlices().get(i);
	    	float x = (float) slice.getX();

	    	AffineTransform shift = new AffineTransform();
	    	shift.preConcatenate(AffineTransform.getTranslateInstance(0,  x 
	    			- (float) board.getLength() * 0.5f));
	    	shift.preConcatenate(AffineTransform.getScaleInstance(factor, factor));
	    	shift.preConcatenate(AffineTransform.getScaleInstance(scalingFactor, scalingFactor));
	    	shift.preConcatenate(rotate);
	    	shift.preConcatenate(AffineTransform.getTranslateInstance(cx, cy));
	    	
	    	drawCurve(slice, creator, CADExporter.Axis.Y, shift);
		}
	}
	
	/**
	 * Slices are visited from last to first, and those whose maximum Z is 0 are skipped. Each
	 * remaining slice gets a page titled with the view name plus a running count, starting at 0.
	 * The grid's tail origin is turned off while these pages are drawn and then restored, so their
	 * grids centre on the slice. No length translation is applied, so each slice sits at the page
	 * centre.
	 */
	private void drawIndividualSlices(PDFPage pdfPage) throws Exception
	{
		boolean tmp = gridOriginFromTail;
		gridOriginFromTail = false;
		
		int ec = 0;
		float factor = convertToPoints(1f, ExportUnit.CM);
		AffineTransform rotate = AffineTransform
				.getRotateInstance(Math.toRadians(horizontal ? 0 : 90));
		
		for (int i = board.getSlices().size() - 1; i > -1; i--)
		{
	    	Slice slice = board.getSlices().get(i);

	    	if (slice.getMaxZ() == 0)
	    		continue;
	    	
			createNewPage(pdfPage, pdfPage.getView().toString() + ec++);
			rotate = AffineTransform
					.getRotateInstance(Math.toRadians(horizontal ? 0 : 90));
			
			setLineStyle(outlineColor, this.outlineWeight);
			
			AffineTransform shift = new AffineTransform();
	    	shift.preConcatenate(AffineTransform.getScaleInstance(factor, factor));
	    	
	    	shift.preConcatenate(AffineTransform
	    			.getScaleInstance
	    			(
	    					scalingFactor, 
	    					scalingFactor
	    			));
	    	shift.preConcatenate(rotate);
	    	shift.preConcatenate(AffineTransform.getTranslateInstance(cx, cy));
			
			drawCurve(slice, creator, CADExporter.Axis.Y, shift);
		}
		
		gridOriginFromTail = tmp;
	}
	
	private void drawSampler(PDFPage pdfPage) throws Exception
	{
	}

	private void drawGrid()
	{
		// A zero size turns the grid off entirely.
		if (this.gridSize == 0)
			return;
		
		setLineStyle(gridColor, this.gridWeight);
		
		float bottom = marginBottom;
		float top = pageHeight - marginTop;
		float left = marginLeft;
		float right = pageWidth - marginRight;
		float step = gridSize * scalingFactor;
		
		float hpos = cx;
		float vpos = cy;
		
		// Moving the origin by half the scaled board length puts a grid line on the tail end of
		// the board instead of at the page centre.
		if (gridOriginFromTail)
		{
			float shift = convertToPoints((float) board.getLength() * 0.5f, ExportUnit.CM) 
					* scalingFactor;
			
			if (horizontal)
				hpos -= shift;
			else
				vpos -= shift;
		}
		
		// Lines are laid outward from the origin in both directions, so one line always passes
		// through it; for example, with origin 306, step 36 and bounds 36 to 576, verticals fall
		// at 306, 342 … 558 and 270 … 54.
		for (float h = hpos; h <= right; h += step)
		{
			creator.penMoveTo(h, bottom);
			creator.penLineTo(h, top);
			creator.pathStroke();
		}

		for (float h = hpos - step; h >= left; h -= step)
		{
			creator.penMoveTo(h, bottom);
			creator.penLineTo(h, top);
			creator.pathStroke();
		}
		
		for (float v = vpos; v <= top; v += step)
		{
			creator.penMoveTo(left, v);
			creator.penLineTo(right, v);
			creator.pathStroke();
		}

		for (float v = vpos - step; v >= bottom; v -= step)
		{
			creator.penMoveTo(left, v);
			creator.penLineTo(right, v);
			creator.pathStroke();
		}
	}

	
	private
	void drawCurveNoMirror
	(
			ICurve c, 
			CSCreator cr, 
			CADExporter.Axis sym, 
			AffineTransform st
	)
	{
		// The mirror is applied in model coordinates before the page transform, so the curve
		// reflects about the board's own axis, not the page's.
		if (sym == CADExporter.Axis.X)
		{
			AffineTransform flip = AffineTransform.getScaleInstance(1, -1);
			flip.preConcatenate(st);
			st = flip;
		}
		else
		if (sym == CADExporter.Axis.Y)
		{
			AffineTransform flip = AffineTransform.getScaleInstance(-1, 1);
			flip.preConcatenate(st);
			st = flip;
		}
		
		List<CurvePoint> picks = c.getPoints();
		Point2D.Double a = new Point2D.Double();
		Point2D.Double b = new Point2D.Double();
		Point2D.Double d = new Point2D.Double();
		
		// An empty point list fails here, because get(0) throws before anything is drawn.
		st.transform(picks.get(0).getMain(), a);
		cr.penMoveTo((float) a.x, (float) a.y);

		// Each span is one cubic Bézier from the current point, using the outgoing handle of p1,
		// the incoming handle of p2 and ending at p2's main point.
		for (int i = 0; i < picks.size() - 1; i ++)
		{
			CurvePoint p1 = picks.get(i);
			CurvePoint p2 = picks.get(i + 1);
			
			a = new Point2D.Double();
			b = new Point2D.Double();
			d = new Point2D.Double();
			
			st.transform(p1.getControl2(), a);
			st.transform(p2.getControl1(), b);
			st.transform(p2.getMain(), d);

			cr.penCurveToC((float) a.x, (float) a.y, (float) b.x, (float) b.y, 
					(float) d.x, (float) d.y);
		}
		
		cr.pathStroke();
		
	}
	
	private 
	void drawCurve(ICurve c, CSCreator cr, CADExporter.Axis sym, AffineTransform st)
	{
		// The unmirrored curve is always drawn; a second, mirrored copy is added for X or Y, which
		// turns half-shapes into full ones.
		drawCurveNoMirror(c, cr, CADExporter.Axis.NONE, st);

		if (sym != CADExporter.Axis.NONE)	
			drawCurveNoMirror(c, cr, sym, st);
	}
	
	private void drawLogo()
	{
		// The mark is anchored one inch above the bottom margin at the left margin; its
		// coordinates are fixed offsets from that anchor.
		float x, y;
		
		x = this.marginLeft;
		y = this.marginBottom + 72;

		creator.setNonStrokeColorRGB(0.45f, 0.45f, 0.45f);
		creator.penMoveTo(x + 0.444f,y + -29.000f);
		creator.penCurveToC(x + 0.444f,y + -29.000f,x + 25.708f,y + -31.112f,x + 36.453f,y + -21.239f);
		creator.penCurveToC(x + 36.453f,y + -21.239f,x + 44.577f,y + -16.436f,x + 35.929f,y + -10.832f);
		creator.penLineTo(x + 25.589f,y + -4.000f);
		creator.penCurveToC(x + 25.589f,y + -4.000f,x + 52.702f,y + -9.498f,x + 57.420f,y + -18.037f);
		creator.penCurveToC(x + 57.420f,y + -18.037f,x + 58.992f,y + -20.438f,x + 55.586f,y + -21.506f);
		creator.penCurveToC(x + 55.586f,y + -21.506f,x + 49.565f,y + -23.207f,x + 50.790f,y + -26.269f);
		creator.penCurveToC(x + 50.790f,y + -26.269f,x + 52.684f,y + -29.331f,x + 60.591f,y + -31.373f);
		creator.penCurveToC(x + 60.591f,y + -31.373f,x + 64.044f,y + -32.620f,x + 65.603f,y + -35.569f);
		creator.penCurveToC(x + 65.603f,y + -35.569f,x + 70.745f,y + -39.394f,x + 71.292f,y + -39.693f);
		creator.penCurveToC(x + 71.292f,y + -39.693f,x + 64.043f,y + -37.497f,x + 61.815f,y + -38.064f);
		creator.penCurveToC(x + 61.815f,y + -38.064f,x + 56.135f,y + -38.404f,x + 53.127f,y + -40.560f);
		creator.penCurveToC(x + 53.127f,y + -40.560f,x + 60.924f,y + -48.499f,x + 47.224f,y + -55.757f);
		creator.penCurveToC(x + 33.525f,y + -63.015f,x + 23.055f,y + -65.737f,x + 19.491f,y + -66.191f);
		creator.penCurveToC(x + 19.491f,y + -66.191f,x + 36.977f,y + -53.262f,x + 39.873f,y + -47.024f);
		creator.penCurveToC(x + 39.873f,y + -47.024f,x + 45.776f,y + -41.013f,x + 29.737f,y + -35.683f);
		creator.penCurveToC(x + 29.737f,y + -35.683f,x + 16.037f,y + -32.961f,x + -0.001f,y + -31.146f);
		creator.penLineTo(x + 1.331f,y + -29.904f);
		creator.penLineTo(x + 0.444f,y + -29.000f);
		creator.pathClose();
		
		// Fills the closed path with the even-odd rule in grey, then restores white as the fill
		// colour set up in createNewPage.
		creator.pathFillEvenOdd();
		creator.setNonStrokeColorRGB(1, 1, 1);
	}


	/**
	 * Current pen position shared by the cmd_ helpers, so relative commands can be made absolute;
	 * main must issue cmd_M first.
	 */
	static double gx, gy;

	private static void cmd_M(double x, double y)
	{
		System.out.println("creator.penMoveTo(" + x + "f + left, -" + y + "f + bot);");
		gx = x;
		gy = y;
	}

	/**
	 * Every coordinate is relative to the previous end point; the result is printed as a Java
	 * statement with y negated, and the new end becomes the next base.
	 */
	private static void cmd_c(double x1, double y1, double x2, double y2, double x, double y)
	{
		x1 += gx;
		y1 += gy;
		x2 += gx;
		y2 += gy;
		x += gx;
		y += gy;
		
		System.out.println("creator.penCurveToC(" + x1 + "f + left, -" + y1 + "f + bot, " 
				+ x2 + "f + left, -" + y2 + "f + bot, " + x + "f + left, -" + y + "f + bot);");
		
		gx = x;
		gy = y;
	}

	private static void cmd_l(double x, double y)
	{
		x += gx;
		y += gy;
		
		System.out.println("creator.penLineTo(" + x + "f + left, -" + y + "f + bot);");
		
		gx = x;
		gy = y;
	}

	private static void cmd_s(double x1, double y1, double x, double y)
	{
		x1 += gx;
		y1 += gy;

		x += gx;
		y += gy;
		
		System.out.println("creator.penCurveToV(" + x1 + "f + left, -" + y1 + "f + bot, " 
				+ x + "f + left, -" + y + "f + bot);");
		
		gx = x;
		gy = y;
	}

	private static void cmd_L(double x, double y)
	{
		System.out.println("creator.penLineTo(" + x + "f + left, -" + y + "f + bot);");
		
		gx = x;
		gy = y;
	}
	
	/**
	 * Feeds a fixed command sequence through the helpers and prints the statements; it does not
	 * touch any PDF state.
	 */
	public static void main(String[] args)
	{
		cmd_M(0.444,29.000);
		cmd_c(0.000,0.000,25.264,2.112,36.009,-7.761);
		cmd_c(0.000,0.000,8.124,-4.803,-0.524,-10.407);
		cmd_L(25.589,4.000);
		cmd_c(0.000,0.000,27.113,5.498,31.831,14.037);
		cmd_c(0.000,0.000,1.572,2.401,-1.834,3.469);
		cmd_c(0.000,0.000,-6.021,1.701,-4.796,4.763);
		cmd_c(0.000,0.000,1.894,3.062,9.801,5.104);
		cmd_c(0.000,0.000,3.453,1.247,5.012,4.196);
		cmd_c(0.000,0.000,5.142,3.825,5.689,4.124);
		cmd_c(0.000,0.000,-7.249,-2.196,-9.477,-1.629);
		cmd_c(0.000,0.000,-5.680,0.340,-8.688,2.496);
		cmd_c(0.000,0.000,7.797,7.939,-5.903,15.197);
		cmd_c(-13.699,7.258,-24.169,9.980,-27.733,10.434);
		cmd_c(0.000,0.000,17.486,-12.929,20.382,-19.167);
		cmd_c(0.000,0.000,5.903,-6.011,-10.136,-11.341);
		cmd_c(0.000,0.000,-13.700,-2.722,-29.738,-4.537);
		cmd_l(1.332,-1.242);
		cmd_L(0.444,29.000);
	}
}
