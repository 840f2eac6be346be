/*
 * Reads two text scan files, one for the top and one for the bottom of a board, and builds
 * profile, outline and cross-section curves for a DataBoard. Each file is a run of paired lines, y
 * values then z values, and each pair is one slice placed deltaX further along x than the last.
 * readScanData must run first, because it fills topSlices, botSlices and length, which every curve
 * builder reads. getLeveledBottom levels the bottom profile at the two strut positions and stores
 * the strut thicknesses and bottom heights that getTopProfileDataCurve needs, so the bottom curve
 * must be built before the top one, as makeDataBoard does.
 */
package hui.surf.board;

import hui.surf.board.geom.DataBoard;
import hui.surf.board.geom.DataCurve;
import hui.surf.core.Aku;
import hui.surf.util.ArrayString;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads scan data files of the top and bottom of a board and makes a data board.
 */
public class ScanReader {

    /**
     * Spacing between slices: slice n is given x = n * deltaX, so with 10.0 the slice at index 3
     * sits at x = 30.0.
     */
    private double deltaX = 10.0;
    /**
     * readSliceData divides every raw y reading by yFactor and every raw z reading by zFactor
     * before storing it.
     */
    private static final double yFactor = 8200.0, zFactor = 1200.0;

    /**
     * Splits on any run of commas and spaces, so "1, 2,,3" yields the three fields 1, 2 and 3.
     */
    public static final Pattern COMMA = Pattern.compile("[, ]+");

    private List<SliceData> topSlices, botSlices;
    private double length, width;

    private File topFile, botFile, measurementsFile;
    /**
     * Strut positions along the board, plus the scanner strut reading from which the bottom z at
     * each strut is subtracted to give the board thickness there.
     */
    private double xBoardFirstStrut, xBoardSecondStrut, scannerStrutMeasurement;
    private double thicknessAtFirstStrut, thicknessAtSecondStrut;
    /**
     * Written by getLeveledBottom and read by getTopProfileDataCurve, so both are zero until the
     * bottom profile has been built.
     */
    private double botZAtFirstStrut, botZAtSecondStrut;

    public ScanReader(File top, File bot) {
        topFile = top;
        botFile = bot;
        setParameters();
    }

    /**
     * Sets the strut values to fixed constants. The constructor calls it, so every reader starts
     * with these values.
     */
    public void setParameters() {
        xBoardFirstStrut = 50.0;
        xBoardSecondStrut = 146.0;
        scannerStrutMeasurement = 10.041666666666666;
    }

    public void setLength(double x) { length = x; }
    /**
     * Needs a non-empty top slice list. Length is the x of the last top slice read, so 20 slices
     * with deltaX 10 give 190.
     */
    public void setLengthFromTopSlices() {
        List<SliceData> sds = getTopSlices();
        setLength(sds.get(sds.size()-1).x);
    }
    public double getLength() { return length; }
    public void setWidth(double x) { width = x; }
    public double getWidth() { return width; }
    public void setTopSlices(List<SliceData> tss) { topSlices = tss; }
    public List<SliceData> getTopSlices() { return topSlices; }
    public void setBotSlices(List<SliceData> bss) { botSlices = bss; }
    public List<SliceData> getBotSlices() { return botSlices; }
    public void setDeltaX(double x) { deltaX = x; }
    public double getDeltaX() { return deltaX; }

    /**
     * @return a list of (x, z) pairs defining the leveled bottom curve. It is 'leveled' so that it gives the thickness on the axis.
     */
    private List<double[]> getLeveledBottom() {
        // One (x, z) point per bottom slice, taken from that slice's first (y, z) sample.
        List<double[]> bot = getProfileAux(botSlices);
        Aku.log.info("bot (from (getProfileAux)");
        for(double[] pt : bot) {
            Aku.log.info(ArrayString.toString(pt));
        }

        // getRotateInstance turns by the angle of (vx, vy) about (ax, ay). vy = az - bz is the
        // negated rise between the struts, so the chord joining the two strut points becomes
        // level. Example: az 1, bz 2, vx 96 gives an angle of about -0.0104 rad, which brings the
        // second strut point down to the height of the first.
        double vx = xBoardSecondStrut - xBoardFirstStrut;
        double az = interpolate(xBoardFirstStrut, bot);
        double bz = interpolate(xBoardSecondStrut, bot);
        // Thickness at a strut is the scanner strut reading minus the raw bottom z interpolated
        // there.
        setThicknessAtFirstStrut(scannerStrutMeasurement - az);
        setThicknessAtSecondStrut(scannerStrutMeasurement - bz);
        Aku.log.info("thicknesses: " + getThicknessAtFirstStrut() + ", " + getThicknessAtSecondStrut());
        double vy = -(bz - az);
        double ax = xBoardFirstStrut;
        double ay = interpolate(xBoardFirstStrut, bot);
        Aku.log.info("vx = "+vx + ", vy = " + vy + ", ax = " + ax + ", ay = " + ay + ", angle = " + Math.atan2(vy, vx));
        AffineTransform rot = AffineTransform.getRotateInstance(vx, vy, ax, ay);
        List<double[]> rotated = new ArrayList<double[]>(bot.size());
        for(double[] pt: bot) {
            Point2D.Double p = new Point2D.Double(pt[0], pt[1]);
            rot.transform(p, p);
            rotated.add(new double[]{p.getX(), p.getY()});
        }
        Aku.log.info("after rotation:");
        for(double[] pt : rotated) {
            Aku.log.info(ArrayString.toString(pt));
        }
        // Starting high makes the first in-range z win the minimum. Only points between the struts
        // count, so after the shift the lowest of them sits at z = 0. If no point lies in that x
        // range, every z is lowered by the start value.
        double mz = 1000000.0; // zero plane Z
        for(double[] pt : rotated) {
            if (pt[0] >= xBoardFirstStrut && pt[0] <= xBoardSecondStrut) {
                mz = Math.min(mz, pt[1]);
            }
        }
        for(double[] pt : rotated) {
            pt[1] -= mz;
        }
        
        // These are read from the leveled curve, so they are heights above the new zero plane.
        botZAtFirstStrut = interpolate(xBoardFirstStrut, rotated);
        botZAtSecondStrut = interpolate(xBoardSecondStrut, rotated);
        Aku.log.info("bot prof data curve: "); for(double[] p : rotated) Aku.log.info(ArrayString.toString(p));

        return rotated;
    }

    /**
     * Building this curve also sets the strut thicknesses and bottom heights as a side effect, so
     * it must run before getTopProfileDataCurve.
     */
    public DataCurve getBotProfileDataCurve() {
        return new DataCurve(DataCurve.CurveType.BOTTOM_PROFILE,
                             getLength(),
                             -1.0,
                             getLeveledBottom(),
                             false);
    }

    public void printDoubleList(List<double[]> xxxx) {
        for(double[] xxx : xxxx) Aku.log.info(ArrayString.toString(xxx));
    }

    public DataCurve getTopProfileDataCurve() {
        List<double[]> prof = getProfileAux(topSlices);
        // z1 is the top height at the first strut: the leveled bottom there plus the thickness.
        // Adding the raw top z at that strut makes the flip below map that point exactly to z1.
        double z1 = botZAtFirstStrut + getThicknessAtFirstStrut(),
            z1_xBoard = z1 + interpolate(xBoardFirstStrut, prof);
        for(double[] zz : prof) {
            // Inverts the top readings so a larger raw value gives a lower surface. Example: z1
            // 3.2 and raw 0.5 at the strut give z1_xBoard 3.7, so a raw 0.7 becomes 3.0.
            zz[1] = z1_xBoard - zz[1];
        }
        Aku.log.info("after xxxx:");
        printDoubleList(prof);
        // zb is the gap between the wanted top height at the second strut (bottom plus thickness)
        // and the flipped curve's height there.
        double za = interpolate(xBoardSecondStrut, prof),
            zb = botZAtSecondStrut + getThicknessAtSecondStrut() - za,
            xa = xBoardSecondStrut - xBoardFirstStrut,
            ya = zb;
        
        // Turns by atan2(zb, xa) about the first-strut point, which stays fixed while the curve
        // tilts toward the second-strut target. Example: gap 0.5 over 96 gives about 0.0052 rad.
        AffineTransform rot = AffineTransform.getRotateInstance(xa, ya, xBoardFirstStrut, z1);
        List<double[]> result = new ArrayList<double[]>(prof.size());
        for (double[] pt : prof) {
            Point2D.Double p = new Point2D.Double(pt[0], pt[1]);
            rot.transform(p, p);
            result.add(new double[]{p.getX(), p.getY()});
        }
        return new DataCurve(DataCurve.CurveType.TOP_PROFILE, getLength(), -1.0, result, true);
    }

    public void setThicknessAtFirstStrut(double z) { thicknessAtFirstStrut = z; }
    public double getThicknessAtFirstStrut() { return thicknessAtFirstStrut; }
    public void setThicknessAtSecondStrut(double z) { thicknessAtSecondStrut = z; }
    public double getThicknessAtSecondStrut() { return thicknessAtSecondStrut; }

    
    /**
     * Takes the first later point whose x is at least the target as one end and the point just
     * before it as the other, so the result lies on the straight line between those two. If no
     * later point reaches x, p1 stays null and the two-point form throws NullPointerException.
     */
    private double interpolate(double x, List<double[]> pts) {
        double[] p0 = pts.get(0);
        double[] p1 = null;
        for(int i = 1; i < pts.size(); i++) {
            if (x <= pts.get(i)[0]) {
                p0 = pts.get(i - 1);
                p1 = pts.get(i);
                break;
            }
        }
        return interpolate(x, p0, p1);
    }

    /**
     * Linear interpolation: p0 (0, 1) and p1 (10, 3) at x 5 give 1 + 2 * 5 / 10 = 2. Equal x in p0
     * and p1 divides by zero.
     */
    private double interpolate(double x, double[] p0, double[] p1) {
        return p0[1] + (p1[1] - p0[1]) * (x - p0[0]) / (p1[0] - p0[0]);
    }

    /**
     * Reads the top file first and sets length from it, then reads the bottom file. An I/O error
     * is logged and stack-traced, not thrown, and leaves the later fields unset.
     */
    public DataBoard readScanData() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(topFile));
            List<SliceData> tss = readSliceDataList(true, reader);
            setTopSlices(tss);
            setLengthFromTopSlices();             // * * * * ON ASSUMPTION THAT LENGTH FROM TOP
    
            // Closing and clearing the first reader before reassigning keeps it from staying open.
            // The finally block then closes only the reader still held.
            if (reader != null) reader.close();
            reader = null;
            reader = new BufferedReader(new FileReader(botFile));
            List<SliceData> bss = readSliceDataList(false, reader);
            setBotSlices(bss);
        } catch (FileNotFoundException e) {
            Aku.trace(e);
            e.printStackTrace();
        } catch (IOException e) {
            Aku.trace(e);
            e.printStackTrace();
        }
        finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                Aku.trace(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    public double[] readLineDoubles(String line) {
        // Trimming first stops leading spaces from making an empty first field. Any field that is
        // not a number throws NumberFormatException.
        String[] params = COMMA.split(line.trim());
        double[] result = new double[params.length];
        for(int i = 0; i < params.length; i++) {
            result[i] = Double.parseDouble(params[i]);
        }
        return result;
    }

    /**
     * Reads slices until ready() reports no more buffered input. x advances even when a slice is
     * skipped, so a skipped slice leaves a gap of deltaX in the slice positions.
     */
    private List<SliceData> readSliceDataList(boolean isTop, BufferedReader reader) throws IOException {
        List<SliceData> result = new ArrayList<SliceData>();
        double x = 0.0;
        while(reader.ready()) {
            SliceData sd = readSliceData(x, isTop, reader);
            if (sd != null) {
                result.add(sd);
            }
            x += getDeltaX();
        }
        return result;
    }

    /**
     * One scanned cross-section at position x: a list of (y, z) pairs plus whether it came from
     * the top scan. The list is held by reference, so translateZ and callers that change getData()
     * alter the slice itself.
     */
    public static class SliceData {
        private boolean top;
        private double x;
        private List<double[]> yzData;

        public SliceData(double x, List<double[]> data, boolean top) {
            this.x = x;
            this.yzData = data;
            this.top = top;
        }

        public void translateZ(double dz) {
            for(double[] pt : yzData) {
                pt[1] += dz;
            }
        }

        public boolean istop() { return top; }
        public double getX() { return x; }
        public List<double[]> getData() { return yzData; }

        public String toString() {
            StringBuffer result = new StringBuffer("x: ");
            result.append(x);
            result.append(", top: ");
            result.append(top);
            result.append(" ");
            for(double[] p : yzData) {
                result.append("(");
                result.append(p[0]);
                result.append(", ");
                result.append(p[1]);
                result.append("), ");
            }
            // Removes the ", " after the last pair.
            result.delete(result.length() -2, result.length());
            return result.toString();
        }
    }

    /**
     * A slice is a y line followed by a z line, paired by index. Only the leading run of in-range
     * z values is kept. Example: zs {6000, 12000, 40000, 8000} keeps two pairs, with z 5.0 and
     * 10.0. A y line shorter than that run throws ArrayIndexOutOfBoundsException.
     */
    private SliceData readSliceData(double x, boolean isTop, BufferedReader reader) throws IOException {
        String yLine = reader.readLine();
        if (yLine == null) return null;
        double[] ys = readLineDoubles(yLine);

        String zLine = reader.readLine();
        if (zLine == null) return null;
        double[] zs = readLineDoubles(zLine);
        
        int len = getLineLength(zs);
        if (len == 0) return null;

        List<double[]> data = new ArrayList<double[]>();
        for(int i = 0; i < len; i++) {
            double yy = ys[i],
                zz = zs[i];
            data.add(new double[] {yy/yFactor, zz/zFactor});
        }
        return new SliceData(x, data, isTop);
    }

    /**
     * Returns the index of the first z above 30000 or below 5000. The bounds themselves count as
     * in range. If all are in range, it returns the full length.
     */
    private static int getLineLength(double[] zs) {
        for(int i = 0; i < zs.length; i++) {
            if (zs[i] > 30000 || zs[i] < 5000) {
                return i;
            }
        }
        return zs.length;
    }

    /**
       @return the fields on one line of a datafile
    */
    public static String[] split(String line) {
        return COMMA.split(line.trim());
    }

    /**
       move a slice set in Z
    */
    public void translateZ(List<SliceData> sds, double shift) {
        for(SliceData sd : sds) {
            sd.translateZ(shift);
        }
    }

    /**
     * Returns the stored element itself. On ties the earliest point wins, since the comparison is
     * strict. An empty list, or one with all z at or above 1000000, yields a new {0, 0}.
     */
    public double[] minZPt(List<double[]> pts) {
        double minZ = 1000000.0;
        double[] result = new double[2];
        for (double[] pt : pts) {
            if (pt[1] < minZ) {
                minZ = pt[1];
                result = pt;
            }
        }
        return result;
    }

    /**
     * Profile point per slice: (slice x, z of the slice's first sample).
     */
    private List<double[]> getProfileAux(List<SliceData> sds) {
        List<double[]> result = new ArrayList<double[]>(sds.size());
        for(SliceData sd : sds) {
            result.add(new double[] {sd.x, sd.yzData.get(0)[1]});
        }
        return result;
    }

    private DataCurve getOutlineDataCurve() {
        return getOutlineDataCurve(getTopSlices());
    }
    /**
     * Outline point per slice: (slice x, y of the slice's last sample).
     */
    private List<double[]> getOutlineDCAux(List<SliceData> sds) {
        List<double[]> result = new ArrayList<double[]>(sds.size());
        for(SliceData sd : sds) {
            result.add(new double[] {sd.x, sd.yzData.get(sd.yzData.size()-1)[0]});
        }
        return result;
    }

    public DataCurve getOutlineDataCurve(List<SliceData> sds) {
        List<double[]> outline = getOutlineDCAux(sds); // makes (x, y_end) pairs
        // The curve length is taken from the x of the last outline point.
        return new DataCurve(DataCurve.CurveType.OUTLINE, outline.get(outline.size()-1)[0], outline);
    }

    public DataBoard.DataSlice getDataSlice(int i, // top and bot at x index i
                                            double zm, // middle (unshifted) height between top and bot slices
                                            double thickness // board thickness at this x point
                                            )
    {
        SliceData sdTop = getTopSlices().get(i),
            sdBot = getBotSlices().get(i);
        double x = sdTop.getX();
        Aku.log.info("index: " + i + ", x: " + x);

        // Each top z becomes yTop - z, so the first top sample lands at height thickness and
        // larger raw values sit lower.
        double yTop = sdTop.getData().get(0)[1] + thickness;

        List<double[]> transTop = new ArrayList<double[]>(sdTop.getData().size());
        for(double[] p : sdTop.getData()) {
            transTop.add(new double[] {p[0], yTop - p[1]});
        }

        // The bottom is shifted so its first sample sits at z = 0.
        double yBot = sdBot.getData().get(0)[1];

        List<double[]> transBot = new ArrayList<double[]>(sdBot.getData().size());
        for(double[] p : sdBot.getData()) {
            transBot.add(new double[] {p[0], p[1] - yBot});
        }

        Aku.log.info("transTop: ");
        for (double[] xxx : transTop) {
            Aku.log.info(ArrayString.toString(xxx));
        }

        Collections.reverse(transTop); // make counter-clockwise

        // infer rail curve  - - - -

        // find slopes
        Aku.log.info("transBot 777: "); double slope4 = 0.0, slope2 = 0.0, slope = 0.0;
        double[] last4 = null, last2 = null, last1 = null;
        for(double[] p : transBot) {
            if (last1 != null) slope = (p[1] - last1[1]) / (p[0] - last1[0]);
            if (last2 != null) slope2 = (p[1] - last2[1]) / (p[0] - last2[0]);
            last4 = last2;
            last2 = last1;
            last1 = last4;
        }
        // Logs, for each bottom point from index 4 on, the slope back to the point four places
        // earlier, e.g. (p4.z - p0.z) / (p4.y - p0.y).
        for(int ix = 0; ix < transBot.size(); ix++) {
            double[] p = transBot.get(ix);
            System.out.print(ArrayString.toString(p));
            if (ix < 4) {
                Aku.log.info(""); continue;
            }
            double[] plast = transBot.get(ix -4);
            slope4 = (p[1] - plast[1]) / (p[0] - plast[0]);
            Aku.log.info("  slope4: " + slope4);
        }

        // makeBotRail also shortens transBot in place, so the bottom curve built below holds only
        // the points up to the rail's first point.
        List<double[]> rail = makeBotRail(transBot, transTop);
        // create 3 DataCurve objects and call DataSlice constructor
        DataCurve top = new DataCurve(DataCurve.CurveType.SLICE_TOP, zm, transTop),
            bot = new DataCurve(DataCurve.CurveType.SLICE_BOTTOM, zm, transBot),
            rc = new DataCurve(DataCurve.CurveType.SLICE_RAIL, zm, rail);
        return new DataBoard.DataSlice(x, zm, bot, rc, top);
    }

    /**
     * With start = size - 5, the rail gets the last five bottom points plus the first top point,
     * and b loses its last four points, so b and the rail share b[start]. Example: 12 points give
     * a rail of b7..b11 plus t0, and b keeps b0..b7. Needs at least five bottom points.
     */
    private List<double[]> makeBotRail (List<double[]> b, List<double[]> t) {
        List<double[]> result = new ArrayList<double[]>();
        int start = findBotRailIndex(b);
        for(int i = start; i < b.size(); i++) {
            result.add(b.get(i));
        }
        int r = b.size() - start -1;
        for(int i = 0; i < r; i++) {
            b.remove(b.size() -1);
        }
        result.add(t.get(0));
        return result;
    }

    private int findBotRailIndex(List<double[]> b) {
        return b.size() -5;
    }

    public DataBoard makeDataBoard() {
        // Loads both scans, then builds the bottom profile before the top one, because the top
        // depends on values the bottom step stores.
        readScanData();

        DataCurve bp = getBotProfileDataCurve();
        Aku.log.info("bp: " + bp);
        DataCurve tp = getTopProfileDataCurve();
        Aku.log.info("tp: " + tp);
        DataCurve out = getOutlineDataCurve();
        Aku.log.info("out: " + out);

        // Logs bottom slice 9, so at least ten bottom slices are needed.
        Aku.log.info("mid bot slice: " + getBotSlices().get(9));

        List<DataBoard.DataSlice> ds = new ArrayList<DataBoard.DataSlice>(3);
        int sliceIndex;
        double m, thick;
        sliceIndex = 1;
        thick = tp.getPoints().get(sliceIndex)[1] - bp.getPoints().get(sliceIndex)[1];
        List<double[]> botData = getBotSlices().get(sliceIndex).getData(),
            topData = getTopSlices().get(sliceIndex).getData();
        double totalThickness = Math.max(botData.get(botData.size() -1)[1],
                                         topData.get(topData.size() -1)[1]);
        
        // Middle slice index, e.g. 21 slices give index 10. thick is the top-profile z minus the
        // bottom-profile z at the same point index, and m is the larger z of the last samples of
        // the two slices at that index.
        sliceIndex = getBotSlices().size() /2;
        thick = tp.getPoints().get(sliceIndex)[1] - bp.getPoints().get(sliceIndex)[1];
        botData = getBotSlices().get(sliceIndex).getData();
        topData = getTopSlices().get(sliceIndex).getData();
        m = Math.max(botData.get(botData.size() -1)[1],
                     topData.get(topData.size() -1)[1]);
        DataBoard.DataSlice dataSlice = getDataSlice(
                                          sliceIndex, 
                                          m,
                                          thick);
        
        ds.add(dataSlice);
        sliceIndex = getBotSlices().size() -2;
        thick = tp.getPoints().get(sliceIndex)[1] - bp.getPoints().get(sliceIndex)[1];
        botData = getBotSlices().get(sliceIndex).getData();
        topData = getTopSlices().get(sliceIndex).getData();
        m = Math.max(botData.get(botData.size() -1)[1],
                     topData.get(topData.size() -1)[1]);
        
        // Only the middle slice goes into the board's slice list.
        return new DataBoard(out, tp, bp, ds);
    }

    /**
     * Builds the DataBoard and converts it to a BoardShape through MaxSurfReader.
     */
    public BoardShape makeBoard() { return MaxSurfReader.makeBoard(makeDataBoard()); }

    public static void main(String[] args) throws Exception {
        File dir = new File("/home/user/Surfx/Scanning"),
            tFile = new File(dir, "sampletopscan.txt"),
            botFile = new File(dir, "samplebotscan.txt");
        ScanReader reader = new ScanReader(tFile, botFile);
        reader.readScanData();
        BoardIO.writeBoardFile(reader.makeBoard(),
                               new File("/home/user/Surf/Boards/SampleMayx2011.brd"));
    }

}
