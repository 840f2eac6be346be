/*
 * Lays out board measurements on printed pages and PDF files with Java2D. print dispatches by page
 * index, either to printSlices for one page per inner slice or to printSummary for a single
 * summary page, and writePdfFile renders the same summary into a PDF template. Every page method
 * reads the editor frame, board and filename captured at construction, and printSummary also
 * rewrites filename in place. Each page is laid out with a running baseline y in points that every
 * section advances. Helpers such as tabbing, drawAlignedDim, adjustedX and paintRockerAt draw
 * labelled values and return the coordinate or width the caller needs next.
 */
package hui.surf.util.ui;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import hui.surf.board.BoardShape;
import hui.surf.board.Fins;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.editor.DimensionsPanel;
import hui.surf.editor.DrawPanel;
import hui.surf.editor.EditorConstants;
import hui.surf.editor.IBoardEditor;
import hui.surf.editor.OutlinePanel;
import hui.surf.editor.SlicePanel;
import hui.surf.editor.View;
import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 A utility to print boards. This is used to make the summary pages, the slice pages and write resulting pdf files.
 */
public class PrintUtilities implements Printable {

    /** Shorthand notation for default file extension for aku board files. */
    private static String brdFileExtension = FileTypesManager.getFormatExtension(FileTypes.AKUBRD);

    /** Newline character (included here as a pattern for convenience of splitting). */
    public static final Pattern SEPARATOR = Pattern.compile("[\n]");
    /** Space character (included here as a pattern for convenience of splitting). */
    public static final Pattern SPACE = Pattern.compile("[\\s]");

    /** The number of centimeters in ONE_FOOT. */
    public static final double ONE_FOOT = 30.48;

    /** Points between lines on most pages. Points are 1/72nd of an inch. */
    public static final float lineSkip = 18;
    /**
     * Tighter line spacing in points, used for the summary's info table, fin rows and comment
     * lines; lineSkip separates the larger blocks.
     */
    public static final float smallSkip = 14;
    public static final float xOffset = 10;   // Indent distance from margins
    public static final float indent = 10;   // Indent distance for a series of lines of text

    /**
     * Alignment codes read by tabbing and adjustedX. adjustedX returns x unchanged for any other
     * value, and tabbing centers for anything that is neither RIGHT nor LEFT.
     */
    public static final int LEFT = 0;     // Used to indicate alignment or tabbing
    public static final int RIGHT = 1;
    public static final int CENTER = 2;

    /**Width of a page in Points**/
    static final double pdfPageWidth = 504.0;  // 7 inches * 72 Points/inch

    /**Height of a page in Points**/
    static final double pdfPageHeight = 720.0; // 10 inches * 72 Points/inch

    /**
     * When true, print emits one page per inner slice through printSlices instead of the single
     * summary page. Only the two-argument constructor sets it; the three-argument constructor
     * leaves it false.
     */
    boolean slicePrinter;
    /**
     * Source of the board and file name. print_old also asks it whether this is the machine
     * version, which decides whether the logo image is drawn beside the title.
     */
    IBoardEditor frame;

    /**
     * Board drawn by print; printSummary, printSlices and printSecondPage draw the board passed to
     * them instead.
     */
    BoardShape board;
    /**
     * Name shown on the pages, possibly null. printSummary replaces null with an empty string and
     * strips the board extension in place, so the field is changed by the first summary drawn.
     */
    String filename;

    /**
     * Summary printer for the editor's current board; slicePrinter is false.
     */
    public PrintUtilities(IBoardEditor editor)
    {
        this(editor, false);
    }

    /**
     * Reads the board and current file name from the editor once, here, rather than at print time.
     */
    public PrintUtilities(IBoardEditor frame, boolean slicePrinter)
    {
        this.slicePrinter = slicePrinter;
        this.frame = frame;
        board = frame.getBoard();
        filename = frame.getCurrentFileName();
    }

    /**
     * Prints a given board under a given file name instead of the editor's current ones;
     * slicePrinter stays false, so print produces the summary page.
     */
    public PrintUtilities(IBoardEditor frame, BoardShape board,
                          String filename) {
        this.frame = frame;
        this.board = board;
        this.filename = filename;
    }

    /**
     * Trims a string so that it is no longer than n characters.
     * An ellipsis is added to denote that the string was trimmed. If s.length < n, s is returned.
     * @param s The string to trim.
     * @param n The maximumn string length allowed.
     * @return String of length <= n, possibly with "..." at end.
     */
    public static String stringTrim(String s, int n) {
        // Strings shorter than n pass through unchanged. Otherwise the first n characters are kept
        // and "..." is appended, so the result can be n+3 long: with n=13, a 20-character rider
        // prints as 13 characters plus the ellipsis. A string of exactly n characters also gets
        // the ellipsis, and a null s throws.
        if (s.length() < n) {
            return s;
        } else {
            return s.substring(0, n) + "...";
        }
    }

    /**
     * Summary page with no extra image at the upper left.
     */
    public int printSummary(Graphics g, PageFormat pageFormat, BoardShape board)
            throws BadContourException
    {
        return printSummary(g, pageFormat, board, null);

    }

    /**
     * Heart of this class. Prints all the important information
     * about the board on one page. In addition to the board, the
     * optional image can be drawn at the upper left.
     *
     * @param g The printing graphics context.
     * @param pageFormat The imageable region of the page
     * @param shape The board to print
     * @param image The optional image to draw, maybe null.
     * @return PAGE_EXISTS.
     * @throws BadContourException If the board outline is bad.
     */
    public int printSummary(Graphics g, PageFormat pageFormat, BoardShape shape, Image image)
            throws BadContourException {

        // omitSecret is false here, so the full view is printed, with mm values, tail stop, file,
        // blank and designer lines.
        return printSummary(g, pageFormat, shape, image, false);
    }

    /**
     * Draws one summary page from top to bottom, keeping a running y (baseline, later baseY) that
     * each section advances: title, optional image, info tables, outline, widths, rocker profile,
     * thicknesses, three cross sections, fins and comments. omitSecret drops mm values, the tail
     * stop, the file, blank and designer lines, and the station markers and readings. A positive
     * security level hides the station readings and the cross sections. Returns PAGE_EXISTS.
     */
    public int printSummary(Graphics g, PageFormat pageFormat, BoardShape shape, Image image, boolean omitSecret)
            throws BadContourException
    {
        // Secret is independent of omitSecret. It leaves the info table intact but suppresses the
        // station lines, station widths and thicknesses, one-foot rocker values and cross
        // sections.
        boolean secret = false;
        if (shape.getSecurityLevel() > 0)
            secret=true;

        Graphics2D g2d = (Graphics2D)g;
        // The curved length drives both the printed length and the two measuring stations. tailPos
        // and nosePos are straight-line x positions reached one foot (30.48 cm) along the curve
        // from each end; for a 180 cm curved length, nosePos is the straight x matching 149.52 cm
        // along the curve.
        double curvLength = shape.getCurvLength(true);
        double tailPos = shape.curvilinearToStraight(ONE_FOOT);
        double nosePos = shape.curvilinearToStraight(curvLength-ONE_FOOT);

        // These defaults give a 7 by 10 inch area for PDF output, where pageFormat is null. A
        // printer's imageable size replaces them, and the origin is moved to the imageable corner
        // so every coordinate below is relative to it.
        double pageWidth = pdfPageWidth;
        double pageHeight = pdfPageHeight;

        if (pageFormat != null) {
            pageWidth = pageFormat.getImageableWidth();
            pageHeight = pageFormat.getImageableHeight();
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        }

        // The logo image is loaded as a classpath resource through this class's own loader.
        ClassLoader loader = getClass().getClassLoader();
        ImageIcon noio = new ImageIcon(loader.getResource("images/noio_white72.gif"));


        Font font = new Font("SansSerif", java.awt.Font.BOLD, 30);
        Font font2 = new Font("SansSerif", java.awt.Font.BOLD, 24);
        g2d.setFont(font);
        FontMetrics metrics = g2d.getFontMetrics();

        Image noioImage = noio.getImage();

        String logo = "AKU";
        // The title is centered in the page width and then shifted 20 points left. The second
        // title line uses a smaller font and sits 18 points lower, at y=48.
        g2d.drawString(logo, (int)((pageWidth - metrics.stringWidth(logo))/2 - 20), 30);
        g2d.setFont(font2);

        metrics = g2d.getFontMetrics();
        // The second title word depends on omitSecret.
        String logo2 = (omitSecret?"BIRD":"SHAPER");
        g2d.drawString(logo2, (int)((pageWidth - metrics.stringWidth(logo2))/2 - 20), 30+18);

        // The logo image is drawn at half scale with its corner at x=135, y=0. Translating there
        // and back leaves the origin unchanged for everything drawn afterwards.
        g2d.translate(135,0);
        g2d.drawImage(noioImage, new AffineTransform(.5f,0,0,.5f,0,0), null);
        g2d.translate(-135,0);

        // The optional image is fitted into a 120 by 80 point box at the origin. Images that
        // already fit are drawn at full size; when 3h > 2w it is scaled to 80 points high,
        // otherwise to 120 wide. For example, w=300 and h=150 give 450 not above 600, so the scale
        // is 120/300 = 0.4 and the image is drawn 120 by 60. An image whose size is still unknown
        // reports -1 and is drawn unscaled.
        if (image != null) {
            int h = image.getHeight(null);
            int w = image.getWidth(null);
            AffineTransform xform;
            if ((h <= 80) && (w <= 120))
                xform = new AffineTransform(1f,0f,0f,1f,0f,0f);
            else if (3*h > 2*w) {
                float scale = 80f / (float)h;
                xform = new AffineTransform(scale,0f,0f,scale,0f,0f);
            } else {
                float scale = 120f / (float)w;
                xform = new AffineTransform(scale,0f,0f,scale,0f,0f);
            }
            g2d.drawImage(image, xform, null);
        }

        // The 13-point plain font becomes current for the info tables; the others are switched in
        // by later sections.
        g2d.setColor(Color.BLACK);
        Font font13 = new Font("SansSerif", java.awt.Font.PLAIN, 12);
        font = new Font("SansSerif", java.awt.Font.PLAIN, 13);
        Font smallFont = new Font("SansSerif", java.awt.Font.PLAIN, 10);
        Font smallBold = new Font("SansSerif", java.awt.Font.BOLD, 10);
        Font smallItalic = new Font("SansSerif", java.awt.Font.ITALIC, 10);
        g2d.setFont(font);

        EditorConstants.UnitType unit1 = EditorConstants.UnitType.FT_IN;

        // Normalizes the field itself: null becomes empty, and a name ending in the board
        // extension loses its last four characters before it is printed.
        if (filename == null)
            filename = "";
        else if (filename.endsWith(brdFileExtension)) {
            filename = filename.substring(0, filename.length() - 4);
        }

        // The rider is printed as the customer and trimmed by stringTrim to 13 characters plus an
        // ellipsis when it is longer.
        String param = shape.getRider();
        if (param == null)
            param = "";
        param = stringTrim(param, 13);
        String customer = param;

        // Only the last path component of the blank file is shown, with the extension removed the
        // same way as for filename. A null blank name becomes an empty string, so the row prints
        // blank.
        param = shape.getBlankFileName();
        if (param == null)
            param = "";
        File bFile = new File(param);
        String bn = bFile.getName();
        if (bn.endsWith(brdFileExtension)) {
            bn = bn.substring(0, bn.length() - 4);
        }

        // Print customer, date and dimension data
        String[][] tableData;
        // Both tables have the same first five rows. omitSecret drops the mm values and the tail
        // stop row. The length is formatted with separate feet and inch readings, while width and
        // thickness use the combined feet-inches reading.
        if (omitSecret)
            tableData = new String[][]{
                {"Customer:", customer},
                {"Date:", DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())},
                {"Length:", lengthToString(curvLength, true, false)},
                {"Width:", lengthToString(shape.getWidth(), false, false)},
                {"Thickness:", lengthToString(shape.getThickness(), false, false)}
            };
        else
            tableData = new String[][]{
                {"Customer:", customer},
                {"Date:", DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())},
                {"Length:", lengthToString(curvLength, true, true)},
                {"Width:", lengthToString(shape.getWidth(), false, true)},
                {"Thickness:", lengthToString(shape.getThickness(), false, true)},
                {"Tail Stop:", lengthToString(shape.getBlankTailPos()[0], false, true)}
            };
        // The table is right-aligned 5 points from the page edge, starting at y=smallSkip with
        // 16-point rows. The returned y lies below the last row and becomes the baseline for
        // everything that follows: six rows from 14 end at 14 + 6*16 = 110.
        float baseline = tabbing(g2d, tableData, RIGHT,0, 5, smallSkip, 16, pageWidth);

        if (!omitSecret) {
            // The file and blank rows start a third of the way across, at the y where the first
            // table ended, and push the baseline down by another 32 points.
            baseline = tabbing(g2d, new String[][]{
                {"File:", filename},
                {"Blank:", bn},}, LEFT, (float)(pageWidth/3), 5, baseline, 16, pageWidth);
        }


        if (!omitSecret) {
            param = shape.getAuthor();
            if (param == null)
                param = "";
            param = stringTrim(param, 13);
            // Placed 16 points above the baseline, which is the y of the Blank row, but at the
            // left margin.
            g2d.drawString("Designed by: " + param, 0, baseline - 16);
        }

        double straightLength = shape.getLength();
        // The view spans the straight board length. The full-page transform only supplies the
        // vertical scale, which turns the board width into a screen height. The second transform
        // is then fitted to that strip plus 3 points, so the outline keeps the page-width scale.
        View board2Screen = new View(0, new double[] { 0, straightLength }, 0, false, 0);
        AffineTransform t = board2Screen.getBoardToScreen(pageWidth - 3, pageHeight);

        double widthScreen =  shape.getWidth() * t.getScaleY();
        AffineTransform t2 = board2Screen.getBoardToScreen(pageWidth - 3, widthScreen + 3);
        AffineTransform t3 = new AffineTransform();
        // Shifting the fitted transform down makes the outline start at the current baseline,
        // below the tables.
        t3.setToTranslation(0, baseline);
        t2.preConcatenate(t3);
        DrawPanel.paintCurveTest(shape.getOutline(), t2, g2d, false);
        // Blue lines mark the three measuring stations: one foot off the tail, one foot off the
        // nose and the straight midpoint. Their x positions are recomputed further down for the
        // labels.
        if (!omitSecret && !secret) {
            g2d.setColor(Color.BLUE);
            SlicePanel.paintSliceLineAt(g2d, tailPos, shape, t2);
            SlicePanel.paintSliceLineAt(g2d, nosePos, shape, t2);
            SlicePanel.paintSliceLineAt(g2d, shape.getLength()/2, shape, t2);
        }

        // Paint the stringer onto the image.
        g2d.setColor(Color.BLACK);
        OutlinePanel.paintStringer(g2d, shape, t2);
        if (shape.getFins() != null)
            OutlinePanel.paintFins(g2d, shape.getFins(),t2);

        // Calculate some values for later use
        Point2D p = new Point2D.Double(0,0);
        p = t2.transform(p, null);
        float baseY = (float)p.getY() - 5;
        FontMetrics fm = g2d.getFontMetrics();
        float centerX = (float)pageWidth / 2;

        // Print the dimensions in feet, inches and millimeters
        String[] distances = DimensionsPanel.cmToStrings(curvLength, false);
        String dimensions =
                distances[0] + "'  " + distances[1] + "\"   " +
                        DimensionsPanel.cmToString(shape.getWidth(), unit1) + "\"   " +
                        DimensionsPanel.cmToString(shape.getThickness(), unit1) + "\"";
        g2d.setColor(Color.BLACK);
        g2d.drawString(dimensions, centerX - fm.stringWidth(dimensions) / 2, baseY);

        g2d.setFont(smallFont);
        fm = g2d.getFontMetrics();
        // baseY advances even when omitSecret skips the mm line, so the volume line stays in the
        // same position in both modes.
        baseY += lineSkip;
        if (!omitSecret) {
            dimensions = "(" +
                    DimensionsPanel.cmToString(curvLength, EditorConstants.UnitType.MM) + " mm   " +
                    DimensionsPanel.cmToString(shape.getWidth(), EditorConstants.UnitType.MM) + " mm   " +
                    DimensionsPanel.cmToString(shape.getThickness(), EditorConstants.UnitType.MM) + " mm)";
            g2d.drawString(dimensions, centerX - fm.stringWidth(dimensions) / 2, baseY);
        }

        // Add the board's volume, if non-trivial
        if (shape.getVolume() > 0) {
            baseY += 1.5*lineSkip;
            dimensions = "Volume: "+ shape.getVolumeLiters() + " liters" +
                    " (" + shape.getVolumeBeers() + " beers)";
            g2d.drawString(dimensions, centerX - fm.stringWidth(dimensions) / 2, baseY);
        }

        // Recalculate coordinates of the two slice lines
        g2d.setColor(Color.BLUE);
        Point2D tailPoint = new Point2D.Double(tailPos, shape.getWidth()/2);
        t2.transform(tailPoint, tailPoint);
        float tailSliceX = (float)tailPoint.getX();
        float tailSliceY = (float)tailPoint.getY();
        Point2D nosePoint = new Point2D.Double(nosePos, 0);
        t2.transform(nosePoint, nosePoint);
        float noseSliceX = (float)nosePoint.getX();
        baseY = tailSliceY + lineSkip/2 + 5;

        // Draw three width dimensions.
        if (!omitSecret && !secret) {
            // Each width is centered under its station line with the mm value one font height
            // below. Zero offsets give adjustedX the limits 0 and pageWidth, so labels near an end
            // are pushed back onto the page.
            drawAlignedDim(shape.width(tailPos), false, tailSliceX, baseY, CENTER, g2d, fm, true, 0, 0, pageWidth);
            drawAlignedDim(shape.width(nosePos), false, noseSliceX, baseY, CENTER, g2d, fm, true, 0, 0, pageWidth);
            drawAlignedDim(shape.width(straightLength/2), false, centerX, baseY, CENTER, g2d, fm, true, 0, 0, pageWidth);
        }

        // Side-view transform. As for the outline, the full-page version only supplies the
        // vertical scale used to turn thickness into a screen height. The real transform is then
        // fitted to a 16-point-high strip at the page width.
        View board2ScreenRocker = new View(0, new double[] { 0, straightLength }, 0, true, 0);
        AffineTransform t1Rocker = board2ScreenRocker.getBoardToScreen(pageWidth - 3, pageHeight);
        double rockerScreen = -shape.rocker(straightLength-.1)  * t1Rocker.getScaleY();
        double thicknessScreen = -shape.getThickness()  * t1Rocker.getScaleY();
        t1Rocker = board2ScreenRocker.getBoardToScreen(pageWidth - 3, 16);
        // The profile is placed below the outline by the outline's screen height, twice the
        // thickness height, and a further 30 points plus smallSkip.
        t3.setToTranslation(0,
                baseline+ (float)widthScreen + 2*(float)thicknessScreen + 30 + smallSkip);
        t1Rocker.preConcatenate(t3);
        DrawPanel.paintCurveTest(shape.getTopProfile(), t1Rocker, g2d, false);
        DrawPanel.paintCurveTest(shape.getBottomProfile(), t1Rocker, g2d, false);
        // A straight reference line at y=0 from the tail to the board length; the rocker segments
        // painted next rise from it.
        g2d.draw(new Line2D.Double(t1Rocker.transform(new Point2D.Double(0,0), null),
                t1Rocker.transform(new Point2D.Double(shape.getLength(),0), null)));
        // Segments are painted at both ends always, and at the three stations only in the full,
        // non-secret view.
        paintRockerAt(0,g2d,t1Rocker,shape);
        paintRockerAt(shape.getLength(),g2d,t1Rocker,shape);
        if (!omitSecret && !secret) {
            // The nose station returns the page y of the board height there. That y becomes the
            // baseline for the thickness labels, drawn one lineSkip above it.
            baseY = (float)paintRockerAt(nosePos, g2d, t1Rocker, shape);
            paintRockerAt(tailPos, g2d, t1Rocker, shape);
            paintRockerAt(straightLength/2,g2d,t1Rocker,shape);
        }

        g2d.setColor(Color.RED);
        double T = shape.thickness(tailPos);

        if (!omitSecret && !secret) {
            // Thickness readings use the same station x positions and centering as the widths, in
            // red.
            drawAlignedDim(shape.thickness(tailPos), false, tailSliceX, baseY - lineSkip, CENTER, g2d, fm, true, 0, 0, pageWidth);
            drawAlignedDim(shape.thickness(nosePos), false, noseSliceX, baseY - lineSkip, CENTER, g2d, fm, true, 0, 0, pageWidth);
            drawAlignedDim(shape.thickness(straightLength/2), false, centerX, baseY - lineSkip, CENTER, g2d, fm, true, 0, 0, pageWidth);
        }


        // Paint the tail and nose rocker dimensions
        g2d.setColor(Color.BLACK);
        // The rocker labels start one lineSkip below the page position of the profile's origin.
        p = new Point2D.Double(0,0);
        p = t1Rocker.transform(p,null);
        baseY = (float)p.getY()+lineSkip;
        g2d.setColor(Color.BLUE);
        // The tail rocker is left-aligned at x=0 and the nose rocker right-aligned at the page
        // width. Their returned widths (the wider of the feet-inches and mm texts) become limits
        // that keep the one-foot labels clear of them.
        float tailEnd = drawAlignedDim(shape.getTailRocker(), false, 0, baseY, LEFT, g2d, fm, !omitSecret, 0, 0, pageWidth);
        float noseEnd = drawAlignedDim(shape.getNoseRocker(), false, (float)pageWidth, baseY, RIGHT, g2d, fm, !omitSecret, 0, 0, pageWidth);

        if (!omitSecret && !secret) {
            // The one-foot labels center on their station lines unless they are within 68 points
            // of a page edge, where they switch to LEFT or RIGHT. For example, tailSliceX = 50
            // uses LEFT, and x is raised to tailEnd + 7 when that is larger. tailEnd and noseEnd
            // give limits 7 points inside each end label.
            drawAlignedDim(shape.getTailRockerOneFoot(), false, tailSliceX, baseY, tailSliceX > 68 ? CENTER : LEFT, g2d, fm, true, tailEnd, noseEnd, pageWidth);
            drawAlignedDim(shape.getNoseRockerOneFoot(), false, noseSliceX, baseY, noseSliceX < pageWidth - 68 ? CENTER : RIGHT, g2d, fm, true, tailEnd, noseEnd, pageWidth);
        }

        g2d.setColor(Color.BLACK);


        // Find the baseline of the next set of slices
        baseY += lineSkip+2*lineSkip;
        // Paint cross-sectional views at three points along the board.
        if (!secret) {
            double halfWidth = shape.getWidth()/2;
            // The horizontal range runs from -bound to bound, with bound 1.2 times the wider of
            // the two station widths. Widths of 30 and 35 give bound 42 and a span of 84.
            double bound = 1.2*Math.max(shape.width(tailPos), shape.width(nosePos));
            View board2ScreenSlice = new View(0, new double[] { -bound, bound }, 0, true, 0);
            // The transform is fitted to the page width minus 3 and a 2-point height, then shifted
            // down to baseY.
            AffineTransform t1Slice = board2ScreenSlice.getBoardToScreen(pageWidth - 3, 2);
            t3.setToTranslation(0,baseY);
            t1Slice.preConcatenate(t3);
            // The midpoint section is drawn first, labelled at the page point of half its
            // thickness, 5 points lower.
            SlicePanel.paintInterpretedSlice(shape.makeIntermediateSlice(straightLength/2), g2d, t1Slice, Color.BLACK);
            p = new Point2D.Double(0,shape.thickness(straightLength/2)/2);
            p = t1Slice.transform(p,null);
            g2d.setFont(font13);
            String s = "Center";
            float y = (float)p.getY();
            g2d.drawString(s,(float)p.getX() - fm.stringWidth(s) / 2, y+5);
            // The page y of the center section's origin, plus two line skips, gives the top of the
            // tail and nose sections.
            p = new Point2D.Double(0,0);
            p = t1Slice.transform(p,null);

            baseY = (float)p.getY() + lineSkip+lineSkip;
            t1Slice = board2ScreenSlice.getBoardToScreen(pageWidth - 3, 2);
            // A left shift of a quarter page moves the tail section's center to one quarter of the
            // width. The extra half-page shift applied to the same transform puts the nose section
            // at three quarters.
            t3.setToTranslation(-pageWidth/4,baseY);
            t1Slice.preConcatenate(t3);
            SlicePanel.paintInterpretedSlice(shape.makeIntermediateSlice(tailPos), g2d, t1Slice, Color.BLACK);
            p = new Point2D.Double(0,0);
            p = t1Slice.transform(p,null);
            s = "1' Off Tail";
            g2d.drawString(s,(float)p.getX() - fm.stringWidth(s) / 2, (float)p.getY()-4);
            t3.setToTranslation(pageWidth/2,0);
            t1Slice.preConcatenate(t3);
            SlicePanel.paintInterpretedSlice(shape.makeIntermediateSlice(nosePos), g2d, t1Slice, Color.BLACK);
            p = new Point2D.Double(0,0);
            p = t1Slice.transform(p,null);
            s = "1' Off Nose";
            g2d.drawString(s,(float)p.getX() - fm.stringWidth(s) / 2, (float)p.getY()-4);
        }

        // p holds the last origin mapped by the section code. For a secret board no sections were
        // drawn, so p is still the rocker profile's origin, and 50 points are added to move past
        // that area.
        baseY = (float)p.getY();
        if (secret) baseY += 50;
        if (!omitSecret && !secret) {
            // Tell that the board is measured over the curve.
            baseY += 2*smallSkip;
            g2d.setFont(smallBold);
            g2d.drawString("Measurements are center, one foot in and one foot back, over curve.", 10, baseY);
        }

        // Work on the board fin data. The side fin columns start at one third
        // and two thirds of the printable width.
        float value2Second = (float)pageWidth / 3 + xOffset;
        float column2 = 2*(float)pageWidth / 3 + xOffset;
        baseY += smallSkip+smallSkip;

        Fins fins = shape.getFins();
        // The whole fin block depends on isNontrivial; the center and side parts each have their
        // own test below.
        if (fins.isNontrivial()) {
            String st = "Fins:";
            if (shape.getFinType() != null && !"".equals(shape.getFinType()))
                st = "Fins: (" + shape.getFinType() + ")";

            g2d.setFont(smallBold);
            g2d.drawString(st, xOffset, baseY);
            g2d.setFont(smallFont);
            // Saved so the side fin rows can restart at the heading's y and run beside the center
            // fin rows.
            float finsBaseY = baseY;

            // If there is a center fin, print the data about it
            if (fins.getCenterFinFront() > fins.getCenterFinBack()) {
                baseY += smallSkip;
                g2d.setFont(smallItalic);
                g2d.drawString("Center Fin:", 40, baseY);
                g2d.setFont(smallFont);
                baseY += smallSkip;

                // Values line up in a column at the label width measured with fm, which still
                // holds the small font's metrics captured at the mm line.
                float rightColumn = 20 + fm.stringWidth("x-pos front:   ");
                double value = fins.getCenterFinFront();
                g2d.drawString("x-pos front: ", 20, baseY);
                g2d.drawString(lengthToString(value,false, !omitSecret), rightColumn, baseY);
                baseY += smallSkip;
                value = fins.getCenterFinBack();
                g2d.drawString("x-pos back: ", 20, baseY);
                g2d.drawString(lengthToString(value,false,!omitSecret), rightColumn, baseY);
                baseY += smallSkip;
                value = fins.getCenterFinDepth();
                g2d.drawString("depth: ", 20, baseY);
                g2d.drawString(lengthToString(value,false,!omitSecret), rightColumn, baseY);
            }

            // If there are side fins, print the data about them
            if (fins.getSideFinFront().getX() > 0) {
                Point2D fPoint = fins.getSideFinFront();
                Point2D rPoint = fins.getSideFinBack();
                baseY = finsBaseY+smallSkip;
                g2d.setFont(smallItalic);
                g2d.drawString("Side Fins:", centerX + 30, baseY);
                g2d.setFont(smallFont);
                baseY += smallSkip;
                float rightColumn = column2 + fm.stringWidth("splay angle:   ");
                float rightColumn2 = value2Second + fm.stringWidth("splay angle:   ");

                double value = fPoint.getX();
                g2d.drawString("x-pos front: ", value2Second, baseY);
                g2d.drawString(lengthToString(value,false,!omitSecret), rightColumn2, baseY);
                value = rPoint.getX();
                g2d.drawString("x-pos back: ", column2, baseY);
                g2d.drawString(lengthToString(value,false,!omitSecret), rightColumn, baseY);

                baseY += smallSkip;
                value = fPoint.getY();
                g2d.drawString("y-pos front: ", value2Second, baseY);
                g2d.drawString(lengthToString(value,false,!omitSecret), rightColumn2, baseY);
                value = rPoint.getY();
                g2d.drawString("y-pos back: ", column2, baseY);
                g2d.drawString(lengthToString(value,false,!omitSecret), rightColumn, baseY);

                baseY += smallSkip;
                value = fins.getSplayAngle();
                g2d.drawString("splay angle: ", value2Second, baseY);
                // The splay angle is cast to int, so 4.8 prints as 4 degrees.
                g2d.drawString("" + (int)value + " degrees", rightColumn2, baseY);
                value = fins.getSideFinDepth();
                g2d.drawString("depth: ", column2, baseY);
                g2d.drawString(lengthToString(value,false,!omitSecret), rightColumn, baseY);
            }
        }

        // The comments heading is always drawn, even when the board has no comments.
        baseY += 2*smallSkip;
        // Finally, a comments section
        g2d.setFont(smallBold);
        g2d.drawString("Comments:", xOffset, baseY);
        if (shape.getComments() != null) {
            // Comments are split on newlines. A line wider than 432 points is re-wrapped by
            // splitLines and indented to xOffset + 10, advancing one smallSkip per wrapped chunk
            // on top of the per-line skip; shorter lines are drawn at x=20.
            String[] lines = SEPARATOR.split(shape.getComments());
            g2d.setFont(smallFont);
            for (int k=0; k < lines.length; k++) {
                baseY += smallSkip;
                if (fm.stringWidth(lines[k]) > 432) {
                    List<String> s = splitLines(lines[k]);
                    for (String st: s) {
                        g2d.drawString(st, xOffset+10, baseY);
                        baseY += smallSkip;
                    }
                } else
                    g2d.drawString(lines[k], 20, baseY);
            }
        }

        return PAGE_EXISTS;
    }

    /**
     * Printable entry point. In slice mode every index goes to printSlices, which decides when the
     * job ends. Otherwise only page 0 exists and holds the summary. A bad contour is traced and
     * printed, and reported as NO_SUCH_PAGE, so no page is produced for it.
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int i)
    {
        Graphics2D g2d = (Graphics2D)g;

        if (slicePrinter) {
            int res =  printSlices(g2d, pageFormat, i, board);
            return res;
        }

        if (i > 0)
            return NO_SUCH_PAGE;
        try {
            return printSummary(g2d, pageFormat, board);
        } catch (BadContourException ex) {
            Aku.trace(ex);
            ex.printStackTrace();
            return NO_SUCH_PAGE;
        }
    }

    /**
     * Two-page layout: page 0 is a summary with a different arrangement, page 1 is the slice
     * overview from printSecondPage, and later indices return NO_SUCH_PAGE. Slice mode delegates
     * as print does. The board comes from the shape parameter, while frame and filename are read
     * from the fields.
     */
    public int print_old(Graphics g, PageFormat pageFormat, int i, BoardShape shape)
    {
        Graphics2D g2d = (Graphics2D)g;
        if (slicePrinter)
            return printSlices(g2d, pageFormat, i, shape);
        if (i == 1) {
            return printSecondPage(g2d, pageFormat, shape);
        }
        if (i > 1)
            return NO_SUCH_PAGE;

        // 6.5 by 9 inches in points, used when pageFormat is null.
        double pageWidth = 468.0;
        double pageHeight = 648.0;
        if (pageFormat != null) {
            pageWidth = pageFormat.getImageableWidth();
            pageHeight = pageFormat.getImageableHeight();
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        }
        double straightLength = shape.getLength();

        // The view spans 5% beyond each end of the board, with a relative offset of -0.3. The side
        // view below uses the same span with -0.17.
        View board2Screen = new View(0, new double[] { -.05*straightLength,1.05*straightLength }, 0, false, -.3);
        AffineTransform t1 = board2Screen.getBoardToScreen(pageWidth, pageHeight);

        ClassLoader loader = getClass().getClassLoader();
        ImageIcon noio = new ImageIcon(loader.getResource("images/noio_white72.gif"));


        Font font = new Font("Lucida Bright", java.awt.Font.BOLD, 30);
        g2d.setFont(font);
        FontMetrics metrics = g2d.getFontMetrics();

        Image noioImage = noio.getImage();

        String logo = "APS3000";
        double logoWidth = metrics.stringWidth(logo);
        double x = (pageWidth - logoWidth) / 2.0;
        g2d.drawString(logo, (int)x, 36);
        // The logo image goes 36 points right of the title text, except in the machine version,
        // where it is omitted.
        if (! frame.isMachineVersion()) {
            g2d.drawImage(noioImage, new AffineTransform(1,0,0,1,x + 36 + logoWidth,0), null);
        }

        DrawPanel.paintCurveTest(shape.getOutline(), t1, g2d, false);

        // Paint the stringer onto the image.
        OutlinePanel.paintStringer(g2d, shape, t1);
        if (shape.getFins() != null)
            OutlinePanel.paintFins(g2d, shape.getFins(),t1);

        Point2D p = new Point2D.Double(0,0);
        p = t1.transform(p, null);
        float baseY = (float)p.getY() - 5;

        g2d.setColor(Color.BLACK);
        Font smallFont = new Font("Lucida Bright", java.awt.Font.PLAIN, 12);
        Font miniFont = new Font("Lucida Bright", java.awt.Font.PLAIN, 10);
        Font smallBold = new Font("Lucida Bright", java.awt.Font.BOLD, 10);
        Font smallItalic = new Font("Lucida Bright", java.awt.Font.ITALIC, 10);
        g2d.setFont(smallFont);

        FontMetrics fm = g2d.getFontMetrics();
        float centerX = (float)pageWidth / 2;
        EditorConstants.UnitType unit1 = EditorConstants.UnitType.FT_IN;
        EditorConstants.UnitType unit2 = EditorConstants.UnitType.CM;
        EditorConstants.UnitType unit3 = EditorConstants.UnitType.FT;
        EditorConstants.UnitType unit4 = EditorConstants.UnitType.IN;
        double curvLength = shape.getCurvLength(true);
        // The curved length prints as separate feet and inch readings, then width and thickness in
        // feet-inches. A cm line follows 18 points lower in the mini font.
        String dimensions = DimensionsPanel.cmToString(curvLength, unit3)+ "'  " +
                DimensionsPanel.cmToString(curvLength, unit4) + "\"   " +
                DimensionsPanel.cmToString(shape.getWidth(), unit1) + "\"   " +
                DimensionsPanel.cmToString(shape.getThickness(), unit1) + "\"";
        g2d.drawString(dimensions, centerX - fm.stringWidth(dimensions)/2, baseY);
        String dimensions2 ="(" + DimensionsPanel.cmToString(curvLength,unit2) + " cm  " +
                DimensionsPanel.cmToString(shape.getWidth(), unit2) + " cm  " +
                DimensionsPanel.cmToString(shape.getThickness(), unit2) + " cm)";
        g2d.setFont(miniFont);
        fm = g2d.getFontMetrics();
        g2d.drawString(dimensions2, centerX - fm.stringWidth(dimensions2)/2, baseY + 18);


        // The info block starts from the page y of the outline's edge, half the board width from
        // the stringer, plus three line skips.
        p = new Point2D.Double(0,shape.getWidth()/2);
        p = t1.transform(p,null);
        baseY = (float)p.getY();

        double relU = -.17;
        View sideView = new View(0, new double[] { -.05*straightLength,1.05 * straightLength },
                0, true, relU);
        t1 = sideView.getBoardToScreen(pageWidth, pageHeight);
        DrawPanel.paintCurveTest(shape.getTopProfile(), t1, g2d, false);
        DrawPanel.paintCurveTest(shape.getBottomProfile(), t1, g2d, false);

        baseY += 3*lineSkip;
        float secCol = centerX + xOffset;
        float offset1;
        dimensions = "Info:";
        g2d.setFont(smallBold);
        g2d.drawString(dimensions, xOffset, baseY);
        g2d.setFont(miniFont);
        // Left value column after the width of the "Volume:" label; right value column after the
        // "Blank:" label, both measured in the mini font.
        offset1 = 20 + fm.stringWidth("Volume:   ");
        float offset2 = secCol + fm.stringWidth("Blank:   ");
        baseY += lineSkip;
        // A file name too wide for the gap before the second column pushes the blank entry right
        // by the overflow. For example, offset1 = 60 and secCol = 244 leave 180 points, so a
        // 200-point name moves the blank entry 20 points right.
        if (filename != null) {
            String a = "File: ";
            g2d.drawString(a, 20, baseY);
            a = filename;
            double w = fm.stringWidth(a);
            float adjust = 0;
            if (w > (secCol - offset1 - 4))
                adjust = (float)w - (secCol - offset1 - 4);
            g2d.drawString(a, offset1, baseY);
            if (shape.getBlankFileName() != null) {
                a = "Blank: ";
                g2d.drawString(a, secCol+adjust, baseY);
                g2d.drawString((new File(shape.getBlankFileName())).getName(), offset2+adjust, baseY);
            }
        }

        // The rider is printed only on the author's row, so it is left out when there is no
        // author.
        if (shape.getAuthor()!=null) {
            baseY += lineSkip;
            g2d.drawString("Shaper: ", 20, baseY);
            g2d.drawString(shape.getAuthor(), offset1, baseY);
            if (shape.getRider()!=null) {
                g2d.drawString("Rider: ", secCol, baseY);
                g2d.drawString(shape.getRider(), offset2, baseY);
            }
        }

        if (shape.getVolume() > 0) {
            baseY += lineSkip;
            g2d.drawString("Volume: ", 20, baseY);
            g2d.drawString(shape.getVolumeLiters() + " liters" +
                    " (" + shape.getVolumeBeers() + " beers)", offset1, baseY);
        }


        // Write rocker information
        baseY += lineSkip;
        dimensions = "Rocker:";
        g2d.setFont(smallBold);
        g2d.drawString(dimensions, xOffset, baseY);
        g2d.setFont(miniFont);
        // Each cm column starts after the widest inch reading on its side, so the bracketed cm
        // values line up across the plain and one-foot rows.
        double maxRocker = Math.max(fm.stringWidth(DimensionsPanel.cmToString(shape.getNoseRocker(), EditorConstants.UnitType.IN)),
                fm.stringWidth(DimensionsPanel.cmToString(shape.getNoseRockerOneFoot(), EditorConstants.UnitType.IN)));
        float offsetInches1 = 20 + fm.stringWidth("Nose (1' back):   ");
        float offsetCm1 = offsetInches1 + (float)maxRocker;
        float offsetInches2 = secCol + fm.stringWidth("Tail (1' in):   ");
        float offsetCm2 = offsetInches2 + (float)Math.max(fm.stringWidth(DimensionsPanel.cmToString(shape.getTailRocker(), EditorConstants.UnitType.IN)),
                fm.stringWidth(DimensionsPanel.cmToString(shape.getTailRockerOneFoot(), EditorConstants.UnitType.IN)));

        baseY += lineSkip;
        double param = shape.getNoseRocker();
        g2d.drawString("Nose: ", 20, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches1, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm1, baseY);
        param = shape.getTailRocker();
        g2d.drawString("Tail: ", secCol, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches2, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm2, baseY);

        baseY += lineSkip;
        param = shape.getNoseRockerOneFoot();
        g2d.drawString("Nose (1' back): ", 20, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches1, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm1, baseY);
        param = shape.getTailRockerOneFoot();
        g2d.drawString("Tail (1' in): ", secCol, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches2, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm2, baseY);

        baseY += lineSkip;
        dimensions = "Width:";
        g2d.setFont(smallBold);
        g2d.drawString(dimensions, xOffset, baseY);
        g2d.setFont(miniFont);

        baseY += lineSkip;
        // Width and thickness are taken at straight distances of one foot from each end here, not
        // over the curve as in printSummary.
        param = shape.width(straightLength - ONE_FOOT);
        g2d.drawString("Nose (1' back): ", 20, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches1, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm1, baseY);
        param = shape.width(ONE_FOOT);
        g2d.drawString("Tail (1' in): ", secCol, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches2, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm2, baseY);

        baseY += lineSkip;
        dimensions = "Thickness:";
        g2d.setFont(smallBold);
        g2d.drawString(dimensions, xOffset, baseY);
        g2d.setFont(miniFont);

        baseY += lineSkip;
        param = shape.thickness(straightLength - ONE_FOOT);
        g2d.drawString("Nose (1' back): ", 20, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches1, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm1, baseY);
        param = shape.thickness(ONE_FOOT);
        g2d.drawString("Tail (1' in): ", secCol, baseY);
        g2d.drawString(DimensionsPanel.cmToString(param, EditorConstants.UnitType.IN), offsetInches2, baseY);
        g2d.drawString("  (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm2, baseY);

        baseY += lineSkip;
        Fins fins = shape.getFins();
        if (fins.isNontrivial()) {
            dimensions = "Fins:";
            g2d.drawString(dimensions, xOffset, baseY);
            dimensions = "Fins:";
            if (shape.getFinType() != null && !"".equals(shape.getFinType()))
               dimensions = "Fins: (" + shape.getFinType() + ")";
            g2d.setFont(smallBold);
            g2d.drawString(dimensions, xOffset, baseY);
            g2d.setFont(miniFont);
            float finsBaseY = baseY;
            // Same center-fin rule as the summary. The cm column starts 6 points after the widest
            // of the three feet-inch values.
            if (fins.getCenterFinFront() > fins.getCenterFinBack()) {
                baseY += lineSkip;
                g2d.setFont(smallItalic);
                g2d.drawString("Center Fin:", 40, baseY);
                g2d.setFont(miniFont);
                baseY += lineSkip;
                offset1 = 20 + fm.stringWidth("x-pos front:   ");
                float size = Math.max(fm.stringWidth(DimensionsPanel.cmToString(fins.getCenterFinFront(), unit1)),
                        fm.stringWidth(DimensionsPanel.cmToString(fins.getCenterFinBack(), unit1)));
                size = Math.max(size, fm.stringWidth(DimensionsPanel.cmToString(fins.getCenterFinDepth(), unit1)));
                float offsetCm = offset1 + size + 6;
                param = fins.getCenterFinFront();
                g2d.drawString("x-pos front: ", 20, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
                baseY += lineSkip;
                param = fins.getCenterFinBack();
                g2d.drawString("x-pos back: ", 20, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
                baseY += lineSkip;
                param = fins.getCenterFinDepth();
                g2d.drawString("depth: ", 20, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
            }
            // All side fin rows share one column at secCol. The cm column starts after the widest
            // of the five feet-inch readings, plus 6.
            if (fins.getSideFinFront().getX() > 0) {
                Point2D fPoint = fins.getSideFinFront();
                Point2D rPoint = fins.getSideFinBack();
                baseY = finsBaseY+lineSkip;
                g2d.setFont(smallItalic);
                g2d.drawString("Side Fins:", centerX + 30, baseY);
                g2d.setFont(miniFont);
                baseY += lineSkip;
                offset1 = secCol + fm.stringWidth("splay angle:   ");
                float size = Math.max(fm.stringWidth(DimensionsPanel.cmToString(fPoint.getX(), unit1)),
                        fm.stringWidth(DimensionsPanel.cmToString(fPoint.getY(), unit1)));
                size = Math.max(size, fm.stringWidth(DimensionsPanel.cmToString(rPoint.getX(), unit1)));
                size = Math.max(size, fm.stringWidth(DimensionsPanel.cmToString(rPoint.getY(), unit1)));
                size = Math.max(size, fm.stringWidth(DimensionsPanel.cmToString(fins.getSideFinDepth(), unit1)));
                float offsetCm = offset1 + size + 6;
                param = fPoint.getX();
                g2d.drawString("x-pos front: ", secCol, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
                baseY += lineSkip;
                param = fPoint.getY();
                g2d.drawString("y-pos front: ", secCol, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
                baseY += lineSkip;
                param = rPoint.getX();
                g2d.drawString("x-pos back: ", secCol, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
                baseY += lineSkip;
                param = rPoint.getY();
                g2d.drawString("y-pos back: ", secCol, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
                baseY += lineSkip;
                param = fins.getSideFinDepth();
                g2d.drawString("depth: ", secCol, baseY);
                g2d.drawString(DimensionsPanel.cmToString(param, unit1), offset1, baseY);
                g2d.drawString(" (" + DimensionsPanel.cmToString(param, EditorConstants.UnitType.CM) + " cm)", offsetCm, baseY);
                baseY += lineSkip;
                param = fins.getSplayAngle();
                g2d.drawString("splay angle: ", secCol, baseY);
                g2d.drawString(""+(int)param+" degrees", offset1, baseY);
            }
        }

        // Unlike printSummary, the comments heading appears only when comments exist, and lines
        // are wrapped above 360 points.
        if (shape.getComments() != null) {
            String[] lines = SEPARATOR.split(shape.getComments());
            baseY += lineSkip;
            g2d.setFont(smallBold);
            g2d.drawString("Comments:", xOffset, baseY);
            g2d.setFont(miniFont);
            for (int k=0; k < lines.length; k++) {
                baseY += lineSkip;
                if (fm.stringWidth(lines[k]) > 360) {
                    List<String> st = splitLines(lines[k]);
                    for (String s: st) {
                        g2d.drawString(s, xOffset+10, baseY);
                        baseY += lineSkip;
                    }
                } else
                    g2d.drawString(lines[k], 20, baseY);
            }
        }

        return PAGE_EXISTS;
    }


    /**
     * Draws the outline with its slice lines under a "Slices" title, then stacks every slice
     * except the first and last. Each slice gets a relative view offset of -0.33 + 0.15k, so k=1
     * gives -0.18. Each is labelled with its x position in feet-inches and cm. pageFormat must be
     * non-null here.
     */
    public int printSecondPage(Graphics2D g2, PageFormat pageFormat, BoardShape shape) {

        double pageWidth = pageFormat.getImageableWidth();
        double pageHeight = pageFormat.getImageableHeight();
        double baseY = 18;
        float centerX = (float)pageWidth/2;
        double straightLength = shape.getLength();

        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        Font font = new Font("Lucida Bright", java.awt.Font.BOLD, 15);
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();


        double relU = -.36;
        View sideView = new View(0, new double[] { -.05*straightLength,1.05 * straightLength },
                0, true, relU);
        AffineTransform t1 = sideView.getBoardToScreen(pageWidth, pageHeight);
        String dimensions = "Slices";
        g2.drawString(dimensions, centerX - fm.stringWidth(dimensions)/2f, (float)baseY);
        DrawPanel.paintCurveTest(shape.getOutline(), t1, g2, false);

        // Paint the slice lines onto the image.
        OutlinePanel.paintSliceLines(g2, shape, t1);

        // Draw each inner slice and label it with its position
        Font smallFont = new Font("Lucida Bright", java.awt.Font.PLAIN, 10);
        g2.setFont(smallFont);
        fm = g2.getFontMetrics();
        double maxWidth =  shape.getWidth()/2;
        List slices = shape.getSlices();
        // Index 0 and the last slice are skipped. Each slice's horizontal range is 1.2 times half
        // the board width on either side.
        for (int k=1; k < slices.size()-1; k++) {
            Slice slice = (Slice)slices.get(k);
            double bound = 1.2*maxWidth;
            View board2ScreenSlice = new View(0, new double[] { -bound, bound }, 0, true, -0.32999999999999996+k*.15);
            AffineTransform t1Slice = board2ScreenSlice.getBoardToScreen(pageWidth, pageHeight);
            DrawPanel.paintCurveTest(slice, t1Slice, g2, false);
            double xCut = slice.getX();
            Point2D p = new Point2D.Double(0,0);
            p = t1Slice.transform(p,null);
            // The label goes 18 points below the page position of the slice's origin and is
            // centered on the page.
            float y = (float)p.getY()+18;
            dimensions = "slice at x = "+DimensionsPanel.cmToString(xCut, EditorConstants.UnitType.FT_IN) +
                  "  ("+DimensionsPanel.cmToString(xCut, EditorConstants.UnitType.CM) + " cm)";
            g2.drawString(dimensions, centerX - fm.stringWidth(dimensions)/2f, y);
        }

        return PAGE_EXISTS;
    }

    /**
     * Page i shows slice i+1, so the first and last slices never get a page. With n slices there
     * are n-2 pages, and any index of n-2 or more returns NO_SUCH_PAGE. pageFormat must be
     * non-null.
     */
    public int printSlices(Graphics2D g2, PageFormat pageFormat, int i, BoardShape shape) {

        double pageWidth = pageFormat.getImageableWidth();
        double pageHeight = pageFormat.getImageableHeight();
        double baseY = 36;

        List slices = shape.getSlices();

        // Return NO_SUCH_PAGE if no more slices remain.
        if (i >= slices.size()-2)
            return NO_SUCH_PAGE;

        Slice slice = (Slice)slices.get(i+1);
        double xPos = slice.getX();
        double maxWidth =  shape.getWidth()/2;
        // The page width in points divided by 72 gives inches, and times 2.54 gives cm; scale
        // expresses that as a fraction of half the board width. For example, 468 points is 16.51
        // cm, and a half width of 28 cm gives a scale of about 0.59.
        double scale = 2.54*pageWidth / (72 * maxWidth);
        // (1-tR)*maxWidth equals slice.getLength(), and the lower bound is that minus
        // scale*maxWidth, one page width in cm. The range is therefore one page wide and ends at
        // the slice's length: 16.51 cm of page and a 26 cm slice give 9.49 to 26.
        double tR = 1 - (slice.getLength()/maxWidth);

        // Location of slice on board, top and bottom of slice on page
        View sliceView = new View(0, new double[] { (1-scale-tR)*maxWidth,(1-tR)*maxWidth }, 0, true, true);
        AffineTransform t1 = sliceView.getBoardToScreen(pageWidth, pageHeight);

        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        DrawPanel.paintCurveTest(slice, t1, g2, false);

        // Paint the stringer onto the image.
        SlicePanel.paintStringer(g2, shape, slice, t1);

        // draw the thickness line at the center
        Point2D.Double top = new Point2D.Double(0, 0);
        Point2D.Double base = new Point2D.Double(0, shape.thickness(slice.getX()));
        top = (Point2D.Double)t1.transform(top, top);
        base = (Point2D.Double)t1.transform(base, base);
        g2.draw(new Line2D.Double(top, base));

        // Write a label at the top
        Font font = new Font("Lucida Bright", java.awt.Font.PLAIN, 12);
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();

        // Title with separate feet and inch readings, centered 36 points from the top, with the
        // file name 15 points below it when one is set.
        String param =
                "Slice at x = "+DimensionsPanel.cmToString(xPos, EditorConstants.UnitType.FT)+"'  "+
                DimensionsPanel.cmToString(xPos, EditorConstants.UnitType.IN)+"\"  ";
        g2.drawString(param, (int)((pageWidth - fm.stringWidth(param))/2), (int)baseY);

        if (filename != null) {
            baseY += 15;
            param = "File: "+filename;
            g2.drawString(param, (int)((pageWidth - fm.stringWidth(param))/2), (int)baseY);
        }

        return PAGE_EXISTS;
    }

    /**
     * Widths are measured for every cell using the column count of row 0, so every row needs at
     * least that many entries, and an empty table throws.
     */
    public float[][] stringLengths(String[][] value, FontMetrics fm) {
        int nRows = value.length;
        int nCols = value[0].length;
        float[][] lengths = new float[nRows][nCols];
        for (int j=0; j<nRows; j++)
            for (int k=0; k<nCols; k++)
                   lengths[j][k] = fm.stringWidth(value[j][k]);
        return lengths;
    }

    /**
     * Draws two-column rows, with values starting 15 points past the widest label. RIGHT ends the
     * widest value minRight from the page edge, LEFT starts at minLeft, and other strategies
     * center on pdfPageWidth rather than pageWidth. Returns top plus rows times rowHeight.
     * Example: labels up to 60, values up to 100, page 504, minRight 5 gives start 504 -
     * (5+75+100) = 324, with values at 399.
     */
    private float tabbing(Graphics2D g2d, String[][] tableData, int strategy, float minLeft, float minRight, float top,
                          float rowHeight, double pageWidth) {
        FontMetrics fm = g2d.getFontMetrics();
        float[][] lengths = stringLengths(tableData, fm);
        float widest1 = 0;
        float widest2 = 0;
        for (int i=0; i<lengths.length; i++) {
            widest1 = Math.max(widest1, lengths[i][0]);
            widest2 = Math.max(widest2, lengths[i][1]);
        }
        float offset = widest1+15;
        float start = (minLeft);
        float rightRuler = 0;
        if (strategy == RIGHT)
            start = (float)pageWidth - (minRight + offset + widest2);
        else if (strategy == LEFT)
            start = minLeft;
        else
            // for CENTER
            start = ((float)pdfPageWidth - (offset+widest2))/2 + minLeft;
        for (int i=0; i < lengths.length; i++) {
            g2d.drawString(tableData[i][0], start, top);
            g2d.drawString(tableData[i][1], start+offset, top);
            top += rowHeight;
        }

        return top;
    }

    /**
     * At straight position xPos, paints a blue segment from y=0 to the rocker and a red one from
     * the rocker to shape.height, then resets the color to black. Returns the page y of the height
     * point, which printSummary uses as a label baseline.
     */
    private double paintRockerAt(double xPos, Graphics2D g2d, AffineTransform t1,
                               BoardShape shape) {
        Color dull = Color.BLUE;
        Color bright = Color.RED;

        // The three reference points on the stringer.
        Point2D.Double bottom = new Point2D.Double(xPos, 0.0);
        Point2D.Double top = new Point2D.Double(xPos,
                shape.rocker(xPos));
        Point2D.Double base = new Point2D.Double(xPos,
                shape.height(xPos));

        bottom = (Point2D.Double)t1.transform(bottom, bottom);
        top = (Point2D.Double)t1.transform(top, top);
        base = (Point2D.Double)t1.transform(base, base);

        g2d.setColor(bright);
        g2d.draw(new Line2D.Double((Point2D)top, (Point2D)base));
        g2d.setColor(dull);
        g2d.draw(new Line2D.Double((Point2D)bottom, (Point2D)top));
        g2d.setColor(Color.BLACK);
        return base.getY();
    }

    /**
     * Draws a feet-inches reading at x and, when mmUnder is set, a mm reading one font height
     * lower; returns the wider width. A positive offset1 sets a left limit at offset1 + 7, and a
     * positive offset2 a right limit 7 points inside pageWidth - offset2; zero keeps 0 and
     * pageWidth. Any negative x is clamped to 0.
     */
    private float drawAlignedDim(double value, boolean abort, float x, float y,  int align,
                                Graphics2D g2d, FontMetrics fm, boolean mmUnder,
                                float offset1, float offset2, double pageWidth) {
        String st = lengthToStringFTIN(value, abort);
        float length = fm.stringWidth(st);
        float length2 = 0.0f;
        float right = (offset2 > 0) ? (float)pageWidth-offset2-7.0f : (float)pageWidth;
        float left = (offset1 > 0) ? offset1 + 7.0f : 0.0f;
        float textX = adjustedX(x, right, left, length, align);
        if (textX < 0.0f)
            textX = 0.0f;
        g2d.drawString(st, textX,y);
        if (mmUnder) {
            st = lengthToStringMM(value);
            length2 = fm.stringWidth(st);
            length = Math.max(length2, length);
            textX = adjustedX(x, right, left, length2, align);
            if (textX < 0.0f)
                textX = 0.0f;
            g2d.drawString(st, textX, y+fm.getHeight());
        }
        return length;
    }

    /**
     * LEFT raises x to left. RIGHT ends the text at x, and beyond right the expression reduces to
     * right - length. CENTER centers the text and then clamps it to left and right, the right
     * limit winning when both apply: x=10 and length 40 give -10, raised to left 0. Other codes
     * return x unchanged.
     */
    private float adjustedX(float x, float right, float left, float length, int align)  {
        if (align == LEFT) {
            if (x < left)
                x = left;
            return x;
        }
        if (align == RIGHT) {
            return x - length - ((x > right) ? x - right : 0);
        }
        if (align != CENTER)
            return x;
        x = x - length/2;
        if (x < left)
            x = left;
        if (x + length > right)
            x = right - length;
        return x;
    }

    /**
     * abort selects separate feet and inch readings instead of the combined FT_IN reading. mmUnder
     * appends the mm value in parentheses without a unit suffix.
     */
    public String lengthToString(double value, boolean abort, boolean mmUnder) {
        if (abort) {
            if (mmUnder) {
                return DimensionsPanel.cmToString(value, EditorConstants.UnitType.FT) + "'  " +
                       DimensionsPanel.cmToString(value, EditorConstants.UnitType.IN) +
                       "\" (" + DimensionsPanel.cmToString(value, EditorConstants.UnitType.MM) + ")";
            }
            return DimensionsPanel.cmToString(value, EditorConstants.UnitType.FT) + "'  " +
                   DimensionsPanel.cmToString(value, EditorConstants.UnitType.IN) + "\"";
        } else {
            if (mmUnder)
                return DimensionsPanel.cmToString(value, EditorConstants.UnitType.FT_IN) +
                       "\" (" + DimensionsPanel.cmToString(value, EditorConstants.UnitType.MM) + ")";
            else
                return DimensionsPanel.cmToString(value, EditorConstants.UnitType.FT_IN) + "\"";
        }
    }

    /**
     * Same formats as lengthToString with no mm part; drawAlignedDim adds the mm line separately
     * through lengthToStringMM.
     */
    public String lengthToStringFTIN(double value, boolean abort) {
        if (abort)
            return DimensionsPanel.cmToString(value, EditorConstants.UnitType.FT) + "'  " +
                   DimensionsPanel.cmToString(value, EditorConstants.UnitType.IN) + "\"";
        else
            return DimensionsPanel.cmToString(value, EditorConstants.UnitType.FT_IN) + "\"";
    }

    /**
     * Millimeter reading with an explicit " mm" suffix, used for the lines drawn under dimensions.
     */
    public String lengthToStringMM(double value) {
        return DimensionsPanel.cmToString(value, EditorConstants.UnitType.MM) +" mm";
    }

    /**
     * Words split on single whitespace characters are each joined with a trailing space, and a
     * line is emitted once it exceeds 72 characters, so the word that crosses the limit stays on
     * it. Consecutive spaces give empty words that still add a space. The remainder is always
     * added, so input ending exactly at a break yields a trailing empty line.
     */
    private static List splitLines(String st) {
        List<String> result = new ArrayList<String>();
        String[] words = SPACE.split(st);
        StringBuffer line = new StringBuffer();
        for (int i=0; i<words.length; i++) {
            line.append(words[i]);
            line.append(" ");
            if (line.length() > 72) {
                result.add(line.toString());
                line.setLength(0);
            }
        }
        result.add(line.toString());
        return result;
    }

    /**
     * Convenience routine to write summary information about a BoardShape to a PDF file,
     * without any extra image drawing.
     * @param board The BoardShape to use.
     * @param file The File to write, typically with a .pdf extension.
     * @throws BadContourException If the board outline is bad.
     */
    public void writePdfFile(BoardShape board, File file)
                  throws BadContourException
    {
        // Summary PDF with no image at the upper left.
        writePdfFile(board, file, null);
    }

    /**
     * Convenience routine to write summary information about a BoardShape to a PDF file,
     * with an extra image drawing at the upper left.
     * @param board The BoardShape to use.
     * @param file The File to write, typically with a .pdf extension.
     * @param image An optional Image to draw at the upper left, maybe null.
     * @throws BadContourException If the board outline is bad.
     */
    public void writePdfFile(BoardShape board, File file, Image image)
                  throws BadContourException
    {
        // Creates a default-size document, draws the summary into a 504 by 720 point template and
        // places it at 36, 72 points on the first page. Document and I/O errors are logged as
        // warnings and not rethrown; a BadContourException from printSummary passes to the caller.
        Document document = new Document();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();

            int height = (int)pdfPageHeight;
            int width = (int)pdfPageWidth;
            PdfContentByte directp = writer.getDirectContent();
            PdfTemplate pdftemp = directp.createTemplate(width, height);
            Graphics2D g2 = pdftemp.createGraphics(width, height);
            pdftemp.setWidth(width);
            pdftemp.setHeight(height);
            // A null pageFormat makes printSummary use pdfPageWidth and pdfPageHeight, the same
            // size as the template.
            printSummary(g2, null, board, image);
            g2.dispose();
            directp.addTemplate(pdftemp, 36.0f, 72.0f);
            document.close();
        } catch (DocumentException de) {
            Aku.log.warning(de.getMessage());
        } catch (IOException ioe) {
            Aku.log.warning(ioe.getMessage());
        } finally {
            try { if (out != null) out.close(); } catch (IOException e) { /* closed by the document */ }
        }
    }
}
