/*
 * Reads a "Max Surf 3d" DXF file into a BoardShape. The file's 3D POLYLINE entities whose vertices share
 * one x are the board's sections (x measured from the nose, y across, z up; each section half of the
 * board, from the bottom centre round the rail to the deck centre). The sections give the sampled outline,
 * bottom and deck profiles and slices of a DataBoard, and makeBoard fits Bezier curves to those samples
 * with CurveFitter. makeBoard is also how ScanReader turns its scans into a board.
 */
package hui.surf.board;

import hui.surf.board.geom.CurveFitter;
import hui.surf.board.geom.DataBoard;
import hui.surf.board.geom.DataCurve;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MaxSurfReader {

	/** Vertices within this x (cm) of each other are on one section. */
	private static final double SECTION_TOLERANCE = 0.01;

	public static BoardShape readMaxSurfFile(InputStream is) throws BadMaxSurfFileException, IOException {
		List<List<double[]>> polylines = new ArrayList<List<double[]>>();
		double scale = readPolylines(is, polylines);

		List<List<double[]>> sections = new ArrayList<List<double[]>>();
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		for (List<double[]> line : polylines) {
			boolean section = line.size() >= 2;
			for (double[] p : line) {
				p[0] *= scale;
				p[1] = Math.abs(p[1] * scale);
				p[2] *= scale;
				minX = Math.min(minX, p[0]);
				maxX = Math.max(maxX, p[0]);
				section = section && Math.abs(p[0] - line.get(0)[0]) < SECTION_TOLERANCE;
			}
			if (section) {
				// from the bottom centre to the deck centre
				if (line.get(0)[2] > line.get(line.size() - 1)[2])
					Collections.reverse(line);
				sections.add(line);
			}
		}
		if (sections.isEmpty())
			throw new BadMaxSurfFileException("No board sections in the file");

		// nose at x = 0
		for (List<double[]> line : polylines) {
			for (double[] p : line)
				p[0] -= minX;
		}
		final double length = maxX - minX;
		if (!(length > 0))
			throw new BadMaxSurfFileException("The sections do not span a length");
		Collections.sort(sections, new Comparator<List<double[]>>() {
			@Override
			public int compare(List<double[]> a, List<double[]> b) {
				return Double.compare(length - a.get(0)[0], length - b.get(0)[0]);
			}
		});

		List<double[]> outline = new ArrayList<double[]>();
		List<double[]> bottom = new ArrayList<double[]>();
		List<double[]> top = new ArrayList<double[]>();
		for (List<double[]> s : sections) {
			double x = length - s.get(0)[0];
			double halfWidth = 0;
			for (double[] p : s)
				halfWidth = Math.max(halfWidth, p[1]);
			outline.add(new double[] { x, halfWidth });
			bottom.add(new double[] { x, s.get(0)[2] });
			top.add(new double[] { x, s.get(s.size() - 1)[2] });
		}
		// the board's ends where no section lies are points
		addEnd(outline, bottom, top, 0, 0);
		addEnd(outline, bottom, top, length, outline.size() - 1);

		DataBoard board = new DataBoard(new DataCurve(DataCurve.CurveType.OUTLINE, length, outline),
				new DataCurve(DataCurve.CurveType.TOP_PROFILE, length, top),
				new DataCurve(DataCurve.CurveType.BOTTOM_PROFILE, length, bottom), null);
		List<DataBoard.DataSlice> slices = new ArrayList<DataBoard.DataSlice>();
		for (List<double[]> s : sections) {
			if (s.size() < 4)
				continue;
			int widest = 0;
			for (int i = 1; i < s.size(); i++) {
				if (s.get(i)[1] > s.get(widest)[1])
					widest = i;
			}
			if (widest == 0 || widest == s.size() - 1)
				continue;
			// the rail starts where the bottom reaches 90% of the width
			int railStart = widest;
			while (railStart > 1 && s.get(railStart - 1)[1] >= 0.9 * s.get(widest)[1])
				railStart--;
			slices.add(board.makeDataSlice(new ArrayList<double[]>(s.subList(0, railStart + 1)),
					new ArrayList<double[]>(s.subList(railStart, widest + 1)),
					new ArrayList<double[]>(s.subList(widest, s.size()))));
		}
		board.setSlices(slices);
		return makeBoard(board);
	}

	private static void addEnd(List<double[]> outline, List<double[]> bottom, List<double[]> top, double x,
			int nearest) {
		if (Math.abs(outline.get(nearest)[0] - x) < SECTION_TOLERANCE)
			return;
		double z = (bottom.get(nearest)[1] + top.get(nearest)[1]) / 2;
		int at = nearest == 0 ? 0 : outline.size();
		outline.add(at, new double[] { x, 0 });
		bottom.add(at, new double[] { x, z });
		top.add(at, new double[] { x, z });
	}

	/**
	 * Collects the vertices of each POLYLINE; returns the factor from the drawing's units ($INSUNITS) to cm.
	 */
	private static double readPolylines(InputStream is, List<List<double[]>> polylines) throws IOException,
			BadMaxSurfFileException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		double scale = 1.0;
		List<double[]> line = null;
		double[] vertex = null;
		String variable = null;
		String codeLine;
		while ((codeLine = br.readLine()) != null) {
			String value = br.readLine();
			if (value == null)
				throw new BadMaxSurfFileException("Truncated DXF file");
			int code;
			try {
				code = Integer.parseInt(codeLine.trim());
			} catch (NumberFormatException e) {
				throw new BadMaxSurfFileException("Bad DXF group code: " + codeLine);
			}
			value = value.trim();
			try {
				if (code == 9) {
					variable = value;
				} else if (code == 70 && "$INSUNITS".equals(variable)) {
					scale = unitsToCm(Integer.parseInt(value));
					variable = null;
				} else if (code == 0) {
					variable = null;
					vertex = null;
					if ("POLYLINE".equals(value)) {
						line = new ArrayList<double[]>();
					} else if ("VERTEX".equals(value) && line != null) {
						vertex = new double[3];
						line.add(vertex);
					} else if ("SEQEND".equals(value) && line != null) {
						polylines.add(line);
						line = null;
					}
				} else if (vertex != null && code >= 10 && code <= 30 && code % 10 == 0) {
					vertex[code / 10 - 1] = Double.parseDouble(value);
				}
			} catch (NumberFormatException e) {
				throw new BadMaxSurfFileException("Bad DXF number: " + value);
			}
		}
		return scale;
	}

	private static double unitsToCm(int insUnits) {
		switch (insUnits) {
		case 1:
			return 2.54; // inches
		case 2:
			return 30.48; // feet
		case 4:
			return 0.1; // millimetres
		case 6:
			return 100.0; // metres
		default:
			return 1.0; // centimetres, or unitless
		}
	}

	/**
	 * Builds a board from sampled curves: the outline as (x, half width), the profiles as (x, z), each
	 * slice as its bottom (centre to rail), rail, and top (rail to centre) samples in (y, z).
	 */
	public static BoardShape makeBoard(DataBoard data) {
		BoardShape shape = new BoardShape();
		double length = data.getLength();
		shape.length = length;

		List<double[]> outline = sortedByX(data.getOutline().getPoints());
		List<double[]> bottom = sortedByX(data.getBotProfile().getPoints());
		List<double[]> top = sortedByX(data.getTopProfile().getPoints());

		shape.outline = new TailNoseCurve(length, fitCurve(outline, true), 0);
		shape.bottomProfile = new TailNoseCurve(length, fitCurve(bottom, true), 1);
		shape.topProfile = new TailNoseCurve(length, fitCurve(top, true), 1);

		double halfWidth = 0;
		for (double[] p : outline)
			halfWidth = Math.max(halfWidth, p[1]);
		shape.width = 2 * halfWidth;
		double thickness = 0;
		for (int i = 0; i < Math.min(top.size(), bottom.size()); i++)
			thickness = Math.max(thickness, top.get(i)[1] - bottom.get(i)[1]);
		shape.thickness = thickness;

		List<Slice> slices = new ArrayList<Slice>();
		slices.add(Slice.makeSingularSlice(0));
		if (data.getSlices() != null) {
			for (DataBoard.DataSlice ds : data.getSlices()) {
				List<CurvePoint> points = fitCurve(ds.getBottom().getPoints(), false);
				appendSegment(points, fitCurve(ds.getRail().getPoints(), false));
				appendSegment(points, fitCurve(ds.getTop().getPoints(), false));
				slices.add(new Slice(ds.getX(), points));
			}
		}
		slices.add(Slice.makeSingularSlice(length));
		shape.slices = slices;

		shape.syncProfiles();
		shape.adjustSlices();
		shape.adjustBottom();
		double[] t = { 0, 0, 0 };
		shape.blankTailPos = t;
		shape.setStrut1(t);
		shape.setStrut2(t);
		shape.cutterStartPos = t;
		shape.boardStartPos = new double[] { 100, 0, 20 };
		GenericRail rail = new GenericRail();
		for (Slice s : shape.getSlices())
			rail.addBasicRail(s);
		shape.adjustSlices();
		Aku.log.info("MaxSurf board: length " + length + ", width " + shape.width + ", thickness " + thickness
				+ ", " + (slices.size() - 2) + " slices");
		return shape;
	}

	private static List<double[]> sortedByX(List<double[]> points) {
		List<double[]> sorted = new ArrayList<double[]>(points);
		Collections.sort(sorted, new Comparator<double[]>() {
			@Override
			public int compare(double[] a, double[] b) {
				return Double.compare(a[0], b[0]);
			}
		});
		return sorted;
	}

	/** Joins a curve's next part: its first point is the current last point. */
	private static void appendSegment(List<CurvePoint> points, List<CurvePoint> next) {
		CurvePoint last = points.get(points.size() - 1);
		last.setControl2(next.get(0).getControl2());
		last.setContinuous(true);
		points.addAll(next.subList(1, next.size()));
	}

	/**
	 * Bezier points through the samples. With split, a curve whose highest (or lowest) sample lies inside
	 * is fitted in two parts meeting there with a level tangent; otherwise one cubic is fitted, a straight
	 * one when there are fewer than four samples.
	 */
	private static List<CurvePoint> fitCurve(List<double[]> data, boolean split) {
		int n = data.size();
		List<CurvePoint> points = new ArrayList<CurvePoint>();
		if (split && n >= 3) {
			int max = 0;
			int min = 0;
			for (int i = 1; i < n; i++) {
				if (data.get(i)[1] > data.get(max)[1])
					max = i;
				if (data.get(i)[1] < data.get(min)[1])
					min = i;
			}
			boolean doMax = max > 0 && max < n - 1;
			int k = doMax ? max : min;
			if (k > 0 && k < n - 1) {
				CurveFitter.DoubleFitData fit = CurveFitter.getDoubleFitData(data, doMax);
				double[] bx1 = fit.getFirstHalf().getBezX();
				double[] by1 = fit.getFirstHalf().getBezY();
				double[] bx2 = fit.getSecondHalf().getBezX();
				double[] by2 = fit.getSecondHalf().getBezY();
				if (finite(bx1) && finite(by1) && finite(bx2) && finite(by2)) {
					points.add(new CurvePoint(bx1[0], by1[0], bx1[0], by1[0], bx1[1], by1[1], false, false));
					points.add(new CurvePoint(bx1[3], by1[3], bx1[2], by1[2], bx2[1], by2[1], true, false));
					points.add(new CurvePoint(bx2[3], by2[3], bx2[2], by2[2], bx2[3], by2[3], false, false));
					return points;
				}
			}
		}
		double[] first = data.get(0);
		double[] last = data.get(n - 1);
		double[] bx = null;
		double[] by = null;
		if (n >= 4) {
			double[] xs = new double[n];
			double[] ys = new double[n];
			for (int i = 0; i < n; i++) {
				xs[i] = data.get(i)[0];
				ys[i] = data.get(i)[1];
			}
			CurveFitter.FitData fit = new CurveFitter.FitData(xs, ys);
			bx = fit.getBezX();
			by = fit.getBezY();
		}
		if (bx == null || !finite(bx) || !finite(by)) {
			bx = new double[] { first[0], (2 * first[0] + last[0]) / 3, (first[0] + 2 * last[0]) / 3, last[0] };
			by = new double[] { first[1], (2 * first[1] + last[1]) / 3, (first[1] + 2 * last[1]) / 3, last[1] };
		}
		points.add(new CurvePoint(bx[0], by[0], bx[0], by[0], bx[1], by[1], false, false));
		points.add(new CurvePoint(bx[3], by[3], bx[2], by[2], bx[3], by[3], false, false));
		return points;
	}

	private static boolean finite(double[] values) {
		for (double v : values) {
			if (Double.isNaN(v) || Double.isInfinite(v))
				return false;
		}
		return true;
	}
}
