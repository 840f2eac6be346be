/*
 * Builds a BoardShape from two formats: Java-serialized .brd files and line-oriented .s3d text
 * files. For .brd files, deserialization is restricted by class name to primitive arrays and names
 * under java. or hui.surf. The text reader splits each line with SEPARATOR and dispatches on its
 * first token. Curve and slice sections pull further lines through readPoints, which always
 * consumes a block of seven rows. The Length line must come before the curves, because
 * result.length is read at the moment each curve is built.
 */
package hui.surf.board;

import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * reading in board files of various types.
 * <p>
 * reads serialized .brd files and .s3d ascii files. has no save yet.
 */
public class ShapeReader {
	
	/**
	 * Matches a run of one or more colons and spaces, so "Length : 180" splits into [Length, 180]
	 * with no empty tokens between the colon and the spaces.
	 */
	public static final Pattern SEPARATOR = Pattern.compile("[: ]+");

	/**
	 * Returns null when the stream names a class that cannot be loaded. A class rejected by
	 * isBoardClass raises InvalidClassException, which reaches the caller as an IOException, as
	 * does a missing file or a corrupt stream.
	 */
	public static BoardShape readBrdFile(String filename) throws IOException {
		FileInputStream fis = new FileInputStream(new File(filename));
		BoardShape theData = null;
		try {
		ObjectInputStream ois = new ObjectInputStream(fis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// resolveClass runs for every class descriptor in the stream, including those of
				// nested fields, before the class is loaded, so the first name outside the
				// accepted prefixes stops the read.
				if (!isBoardClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in board file");
				}
				return super.resolveClass(desc);
			}
		};
			theData = (BoardShape) ois.readObject();
		} catch (ClassNotFoundException cnfe) {
			Aku.trace(cnfe);
			cnfe.printStackTrace();
		} finally {
			if (fis != null){
				fis.close();
			}
		}
		return theData;
	}

	/**
	 * whether a class named in a .brd file belongs to the board model or the core java library.
	 */
	private static boolean isBoardClass(String name) {
		// Counts the leading '[' characters, one per array dimension, so "[[D" gives i = 2 and
		// element "D".
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		String element = name.substring(i);
		if (i > 0) {
			if (element.length() == 1) {
				return true;// array of a primitive type
			}
			// Object arrays are encoded as L<name>; so "[Lhui.surf.geom.CurvePoint;" is reduced to
			// "hui.surf.geom.CurvePoint" before the prefix test, while a plain class name is
			// tested as given.
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		return element.startsWith("java.") || element.startsWith("hui.surf.");
	}
	
	/**
	 * read from a custom ascii file for storing boards,
	 * typically .s3d files.
	 * 
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public static BoardShape readS3dFile(String filename) throws IOException {
		BoardShape result = new BoardShape();
		BufferedReader r = new BufferedReader(new FileReader(filename));
		try {
		// Set only by a "Pivot pain" line, so a Position line that comes before it, or in a file
		// without it, is ignored.
		boolean foundPivot = false;

		String line;
		line = r.readLine();
		while (line != null) {
			String[] parts = split(line);
			// Branches are tried in order on the first token; unknown tokens and blank lines,
			// which split into one empty token, fall through and are skipped.
			if (parts[0].equals("Shape_3d")) {
				result.version = parts[1];
			} else if (parts[0].equals("Nom") || parts[0].equals("Name")) {
				result.name = parts[1];
			} else if (parts[0].equals("Auteur") || parts[0].equals("Author")) {
				result.author = parts[1];
			} else if (parts[0].equals("Longueur") || parts[0].equals("Length")) {
				result.length = Double.parseDouble(parts[1]);
				// Values sit at odd indices after their labels: a ten-token line holds the length
				// at parts[1] and width, thickness, nose and tail rocker at parts[3], [5], [7] and
				// [9].
				if (parts.length > 2) {// extended format with width, thickness and rockers too
					result.width = Double.parseDouble(parts[3]);
					result.thickness = Double.parseDouble(parts[5]);
					result.noseRocker = Double.parseDouble(parts[7]);
					result.tailRocker = Double.parseDouble(parts[9]);
				}
			} else if (parts[0].equals("Profile")) {
				if (parts[1].equals("dessous")) {// the bottom profile
					// result.length is used here, so the Length line must precede both profiles
					// and the outline; for Profile lines the point count is the third token.
					result.bottomProfile = new TailNoseCurve(result.length, readPoints(r, Integer.parseInt(parts[2])), 1);
				}else{
					ArrayList points = readPoints(r, Integer.parseInt(parts[2]));
					for (Iterator it = points.iterator(); it.hasNext();) {
						CurvePoint point = (CurvePoint) it.next();
						point.scale(result.length, 1.0);// the thickness profile is stored normalized
					}
					result.thicknessProfile = new TailNoseCurve(result.length, points, 1);
				}
			} else if (parts[0].equals("Outline")) {
				// Unlike Profile lines, the Outline point count is the second token.
				result.outline = new TailNoseCurve(result.length, readPoints(r,Integer.parseInt(parts[1])), 0);
			} else if (parts[0].equals("Nombre") && parts[2].equals("couples")) {
				int sliceCount = Integer.parseInt(parts[3]);
				ArrayList r_slices = new ArrayList(sliceCount); 
				for (int i = 0; i < sliceCount; i++) {
					// skip ahead to the next slice header
					String[] s_parts = split(r.readLine());
					while (!s_parts[0].equals("Couples")) {
						s_parts = split(r.readLine());
					}
					int pointCount = Integer.parseInt(s_parts[2]);
					double height = Double.parseDouble(s_parts[6]);
					ArrayList points = readPoints(r, pointCount);
					r_slices.add(new Slice(height, points));
				}
				// Replaces any slices read earlier, so a second count section overrides the first.
				result.slices = r_slices;
			} else if (parts[0].equals("Grille")) {
				result.maxAngle = Double.parseDouble( parts[1]);
			} else if (parts[0].startsWith("Diam")) {
				result.cutterDiam  =  Double.parseDouble( parts[1]);
			} else if (parts[0].equals("Pain")) {
				// the optional blank
				if (parts.length > 1) {
					// Joins the second and third tokens with nothing between, so a name split once
					// by SEPARATOR loses its space or colon; tokens beyond the third are dropped.
					result.blankFile = parts.length > 2 ? parts[1] + parts[2] : parts[1];
				}
			} else if (parts[0].startsWith("Machine")) {
				// The four lines that follow each hold a label, then three coordinates at parts[1]
				// to parts[3], in the fixed order strut 1, strut 2, cutter start, blank tail.
				result.machVersion = parts[0];
				double[] startS1 = new double[3];
				double[] startS2 = new double[3];
				result.cutterStartPos = new double[3];
				result.blankTailPos = new double[3];
				// the next 4 lines hold the machine positions
				String[] data = split(r.readLine());
				startS1[0] = Double.parseDouble(data[1]);
				startS1[1] = Double.parseDouble(data[2]);
				startS1[2] = Double.parseDouble(data[3]);
				result.setStrut1(startS1);
				
				data = split(r.readLine());
				startS2[0] = Double.parseDouble(data[1]);
				startS2[1] = Double.parseDouble(data[2]);
				startS2[2] = Double.parseDouble(data[3]);
				result.setStrut2(startS2);
				
				data = split(r.readLine());
				
				// cutter start
				result.cutterStartPos[0] = Double.parseDouble(data[1]);
				result.cutterStartPos[1] = Double.parseDouble(data[2]);
				result.cutterStartPos[2] = Double.parseDouble(data[3]);
				
				// blank tail
				data = split(r.readLine());
				result.blankTailPos[0] = Double.parseDouble(data[1]);
				result.blankTailPos[1] = Double.parseDouble(data[2]);
				result.blankTailPos[2] = Double.parseDouble(data[3]);

			}else if (parts[0].startsWith("Pivot")) {
				if (parts[1].equals("pain")) {
					result.blankPivot = Double.parseDouble(parts[2]);
					foundPivot = true;
				} else if (parts[1].equals("surf")) {
					result.boardPivot = Double.parseDouble(parts[2]);
				}
			} else if (foundPivot && parts[0].equals("Position")) {
				result.boardStartPos = new double[3];
				result.boardStartPos[0] = Double.parseDouble(parts[1]);
				result.boardStartPos[1] = Double.parseDouble(parts[2]);
				result.boardStartPos[2] = Double.parseDouble(parts[3]);
			} else if (parts[0].equals("Marge")) {
				result.noseMargin = Double.parseDouble( parts[1]);
			}
			line = r.readLine();
		}
		} finally {
			r.close();
		}
		
		// Runs after the reader is closed, once every curve and slice section has been read.
		result.adjustSlices();
		return result;
	}


	/**
	 * read the next num points, and return them as CurvePoint in an ArrayList
	 */
	private static ArrayList readPoints(BufferedReader r, int pointCount)
			throws IOException {
		// Point i is read from column i + 1 of each row, so each row needs pointCount + 1 tokens.
		// Rows 0 to 5 carry the coordinates and row 6 the continuity flag.
		String[][] vals = new String[7][]; 
		for (int i = 0; i < 7; i++) {
			vals[i] = split(r.readLine());// one line per value row
		}
		
		ArrayList result = new ArrayList(pointCount);
		for (int i = 0; i < pointCount; i++) {
			boolean cont = false;
			boolean tangent = false;
			// Flag 0 marks the point continuous, 2 marks it tangent, and any other value neither;
			// a row of tokens [label, 0, 2, 1] gives continuous, tangent, plain.
			int continuousInt = Integer.parseInt(vals[6][i+1]);
			if (continuousInt == 0) {
				cont = true;
			}
			if (continuousInt == 2) {
				tangent = true;
			}
			// the first value of each row is skipped
			result.add(new CurvePoint(Double.parseDouble(vals[0][i+1]), Double// main X, Y
					.parseDouble(vals[1][i+1]), Double.parseDouble(vals[2][i+1]), // c1 X,Y
					Double.parseDouble(vals[3][i+1]), Double.parseDouble(vals[4][i+1]), // c2 X, Y
					Double.parseDouble(vals[5][i+1]),
					cont,tangent));
		}
		return result;
	}

	/**
	 * split the line using spaces and colons and return all the strings.
	 * 
	 * @param line
	 * 
	 * @return
	 */
	public static String[] split(String line) {
		// Trimming first keeps a leading space from producing an empty first token, so parts[0] is
		// the line's first word.
		return (SEPARATOR.split(line.trim()));
	}
	/**
	 * for testing
	 */
	public static void main(String [] args) throws IOException{
		BoardShape shape = ShapeReader.readS3dFile("/home/user/Surf/fish4.txt");
		Aku.log.info("board nose rocker is "+shape.noseRocker);
		Aku.log.info("board has " +shape.slices.size()+" slices");
		
		List<CurvePoint> alist = shape.outline.getPoints();
		Aku.log.info("board outline: " +alist.size()+" points");
		for (CurvePoint p : alist){
			Aku.log.info(""+p);
		}
		shape.outline.value(82.0  );
		double zero = shape.getZeroPoint();
		Aku.log.info("zero is "+zero);
	}
}
