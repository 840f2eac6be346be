/*
 * Writes board curves as a PostScript-based vector file with a fixed header, one stroked path per
 * curve, and a fixed trailer. Each export method opens the file, writes the header, writes one or
 * more curves, writes the footer, and always closes the writer. Coordinates go through pp, which
 * can negate one axis for mirroring and formats each number with up to twelve decimals.
 */
package hui.surf.cad;

import hui.surf.board.BoardShape;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class AdobeIllustratorExporter extends CADExporter {
    @Override
    public void export(BoardShape bs, File f) throws IOException {

    }

    /**
     * The outline is written twice, once as is and once with y negated, which produces both sides
     * mirrored about the x axis; this matches the header's bounding box running from minus to plus
     * half the width.
     */
    public void exportOutline(BoardShape bs, File f) throws IOException {
        FileWriter fw = new FileWriter(f);
        BufferedWriter bw = new BufferedWriter(fw);

        try {
            writeHeader(bs, bw);
            writeCurve(bs.getOutline(), bw, Axis.NONE);
            writeCurve(bs.getOutline(), bw, Axis.Y);
            writeFooter(bw);
        } finally {
            // Closing in finally releases the file even when a write throws.
            bw.close();
        }
    }

    /**
     * Bottom and top profiles are written as two separate paths in the same file, neither one
     * mirrored.
     */
    public void exportProfile(BoardShape bs, File f) throws IOException {
        FileWriter fw = new FileWriter(f);
        BufferedWriter bw = new BufferedWriter(fw);

        try {
            writeHeader(bs, bw);
            writeCurve(bs.getBottomProfile(), bw, Axis.NONE);
            writeCurve(bs.getTopProfile(), bw, Axis.NONE);
            writeFooter(bw);
        } finally {
            bw.close();
        }

    }

    public void exportSlices(BoardShape bs, File f) throws IOException {
    }

    /**
     * Negates the chosen coordinate of p itself, not of a copy, before formatting it. The zero
     * check keeps 0 from being negated and printed as "-0". For example, (3, 5) with Axis.Y gives
     * "3 -5", and with Axis.NONE gives "3 5".
     */
    private static String pp(Point2D.Double p, Axis reflectionAxis) {
        if (reflectionAxis == Axis.X && p.x != 0)
            p.x = -p.x;
        if (reflectionAxis == Axis.Y && p.y != 0)
            p.y = -p.y;

        return f(p.x) + " " + f(p.y);
    }

    private static String f(double value) {
        // At most twelve fractional digits and no trailing zeros, so 2.0 becomes "2" and 0.5
        // becomes "0.5".
        DecimalFormat df = new DecimalFormat("#.############");
        return df.format(value);
    }

    private static void writeCurve(ICurve curve, BufferedWriter out,
            Axis reflectionAxis) throws IOException {

        String contents = "";

        List<CurvePoint> pts = curve.getPoints();
        int size = pts.size();
        // Writes one cubic segment for each pair of neighbouring points, using start's outgoing
        // control, end's incoming control and end's main point, then "C". With three points this
        // gives a moveto and two segments; with fewer than two points only the closing "S" is
        // written.
        for (int i = 0; i < size - 1; i++) {
            CurvePoint start = pts.get(i);
            CurvePoint end = pts.get(i + 1);

            if (i == 0) {
                Point2D.Double control1 = start.getControl2();
                Point2D.Double main = start.getMain();

                // begin the path with a moveto at the first point
                contents += pp(main, reflectionAxis) + " m\n";
            }

            contents += pp(start.getControl2(), reflectionAxis) + " ";
            contents += pp(end.getControl1(), reflectionAxis) + " ";
            contents += pp(end.getMain(), reflectionAxis) + " ";

            contents += "C\n";
        }

        // Strokes the path built by the moveto and the segments above.
        contents += "S\n";
        out.write(contents);
    }

    private static void writeHeader(BoardShape bs, BufferedWriter out)
            throws IOException {

        String fieldContents = "";
        // Half the width gives a y range of plus and minus half width. For example, width 20 and
        // length 70 give "%%BoundingBox: 0 -10.0 70.0 10.0", since doubles are concatenated with
        // their ".0".
        double boundingBoxLength = bs.getWidth() / 2.0;
        double boundingBoxHeight = bs.getLength();

        fieldContents += "%!PS-Adobe-3.0\n";
        fieldContents += "%%Creator: Rhinoceros\n";
        fieldContents += "%%Title: (c.)\n";
        fieldContents += "%%BoundingBox: 0 -" + boundingBoxLength + " "
                + boundingBoxHeight + " " + boundingBoxLength + "\n";
        fieldContents += "%%DocumentProcessColors: Black\n";
        fieldContents += "%%DocumentNeededResources: procset Adobe_packedarray 2.0 0\n";
        fieldContents += "%%+ procset Adobe_cmykcolor 1.1 0\n";
        fieldContents += "%%+ procset Adobe_cshow 1.1 0\n";
        fieldContents += "%%+ procset Adobe_customcolor 1.0 0\n";
        fieldContents += "%%+ procset Adobe_typography_AI3 1.0 0\n";
        fieldContents += "%%+ procset Adobe_IllustratorA_AI3 1.0 0\n";
        fieldContents += "%AI3_ColorUsage: Color\n";
        fieldContents += "%AI3_TemplateBox: 0 0 0 0\n";
        fieldContents += "%AI3_TileBox: 0 0 576 768\n";
        fieldContents += "%AI3_DocumentPreview: None\n";
        fieldContents += "%%Template:\n";
        fieldContents += "%%PageOrigin:0 0\n";
        fieldContents += "%%EndComments\n";
        fieldContents += "%%BeginProlog\n";
        fieldContents += "%%IncludeResource: procset Adobe_packedarray 2.0 0\n";
        fieldContents += "Adobe_packedarray /initialize get exec\n";
        fieldContents += "%%IncludeResource: procset Adobe_cmykcolor 1.1 0\n";
        fieldContents += "%%IncludeResource: procset Adobe_cshow 1.1 0\n";
        fieldContents += "%%IncludeResource: procset Adobe_customcolor 1.0 0\n";
        fieldContents += "%%IncludeResource: procset Adobe_typography_AI3 1.0 0\n";
        fieldContents += "%%IncludeResource: procset Adobe_IllustratorA_AI3 1.0 0\n";
        fieldContents += "%%EndProlog\n";
        fieldContents += "%%BeginSetup\n";
        fieldContents += "Adobe_cmykcolor /initialize get exec\n";
        fieldContents += "Adobe_cshow /initialize get exec\n";
        fieldContents += "Adobe_customcolor /initialize get exec\n";
        fieldContents += "Adobe_typography_AI3 /initialize get exec\n";
        fieldContents += "Adobe_IllustratorA_AI3 /initialize get exec\n";
        fieldContents += "%%EndSetup\n";
        fieldContents += "%AI5_BeginLayer\n";
        fieldContents += "1 1 1 1 0 0 -1 0 0 0 Lb\n";
        fieldContents += "(Default) Ln\n";
        fieldContents += "0 A\n";
        fieldContents += "0 R\n";
        fieldContents += "1.0000 1.0000 1.0000 1.0000 K\n";
        fieldContents += "1.0000 1.0000 1.0000 1.0000 k\n";
        fieldContents += "0 i 1 J 1 j 1.0000 w 4 M []0 d\n";
        fieldContents += "0 D\n";

        out.write(fieldContents);
    }

    /**
     * Closes the layer opened at the end of writeHeader, ends the page, and terminates the
     * resources in the reverse order of their initialization.
     */
    private static void writeFooter(BufferedWriter out) throws IOException {
        String fieldContents = "";
        fieldContents += "LB\n";
        fieldContents += "%AI5_EndLayer--\n";
        fieldContents += "%%PageTrailer\n";
        fieldContents += "gsave annotatepage grestore showpage\n";
        fieldContents += "%%Trailer\n";
        fieldContents += "Adobe_IllustratorA_AI3 /terminate get exec\n";
        fieldContents += "Adobe_typography_AI3 /terminate get exec\n";
        fieldContents += "Adobe_customcolor /terminate get exec\n";
        fieldContents += "Adobe_cshow /terminate get exec\n";
        fieldContents += "Adobe_cmykcolor /terminate get exec\n";
        fieldContents += "Adobe_packedarray /terminate get exec\n";
        fieldContents += "%%EOF\n";

        out.write(fieldContents);
    }
}
