import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.Vector;

/**
 * Method and Type of report for intersections of
 * G-Code processed lines and a bounding volume.
 * Not sophisticated, just meant to make 
 * a quick view dnc-code lines that intersect a bounding box.
 * <p>
 */
public class GCodeBoundingBoxIntersectionFinder {
	
	private static final String CP = ")";
	private static final String OP = "(";
	private static String delimiter = ",";

	public static final String NL = System.getProperty("line.separator");

	public static final int X = 0;
	public static final int Y = 1;
	public static final int Z = 2;
	private File gcodeFile;
	private Vector<GCodeInstruction> gcode;
	private double [] box_max;
	private double [] box_min;
	private int dimension = 3;

	private enum InstructionType {
		COMMENT(";"),
		F("F"),
		G("G"),
		M("M"),
		X("X"),
		Y("Y"),
		Z("Z");

		private String pfx;

		private InstructionType (String pfx_str) {
			pfx = pfx_str;
		}

		public String pfx () { return pfx; }
		
	}

	private class GCodeInstruction {
		private String text;
		private InstructionType type; 
		private int lineNumber;
		private GCodeInstruction (int lnumber, String txt,  InstructionType t) {
			text = txt;
			type = t;
			lineNumber = lnumber;
		}
		public int line() {return lineNumber;}
		public String text() {return text;}
		@Override
		public String toString() {
			return type.pfx() + text+ " : " + lineNumber;
		}
		public InstructionType type () { return type; }
	}

	/**
	 * Parse a tuple or coordinate string of Double values. 
	 * @param delim
	 * @param description
	 * @return array of double values.
	 * @throws IllegalArgumentException not a valid tuple string
	 */
	private static double [] toCoords(String delim, String description) {
		double tuple[] = null;
		try {
			String elements[] = description.split(delim);
			int sz = elements.length;
			if (sz == 0) 
				throw new IllegalArgumentException("Ill formed coordinate string: " + description);
			tuple = new double [sz];
			for (int i=0; i<sz; i++) {
				tuple[i] = Double.parseDouble(elements[i]);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Ill formed coordinate : " +e.getMessage());
		}
		return tuple;
	}
	
	public static void usage () {
		StringBuilder sb = new StringBuilder("Usage:  ");
		sb.append(" dnc-file-path ");
		sb.append(" \"bbox-x1, bbox-y1, bbox-z1\" "); 
		sb.append(" \"bbox-x2, bbox-y2, bbox-z2\" ");
		System.out.println(sb.toString());
	}

	public static void main (String [] args) {
		if (args.length < 3) {
			usage ();
			System.exit(1);
		}
		String dncPath = args[0];
		String coord1 = args[1];
		String coord2 = args[2];
		double c1 [] = toCoords (delimiter, coord1);
		double c2 [] = toCoords (delimiter, coord2);
		GCodeBoundingBoxIntersectionFinder BIF = new GCodeBoundingBoxIntersectionFinder(dncPath, c1, c2);
		Vector<GCodeInstruction> instructions =BIF.gCodeInstructions();
		String report = BIF.analyze(instructions);
		System.out.println(report);
	}

	public GCodeBoundingBoxIntersectionFinder(String gcodeFilePath, double [] min_v, double [] max_v) {
		dimension = min_v.length;
		if (max_v.length != dimension) {
			throw new IllegalArgumentException("Mismatched dimensions in bounding box  dim 1 = " + dimension + " dim2 = " + max_v.length);
		}
		box_min = new double [dimension];
		box_max = new double [dimension];
		gcodeFile = new File (gcodeFilePath);
		gcode = new Vector<GCodeInstruction> ();
		System.arraycopy(min_v, 0, box_min, 0, 3);
		System.arraycopy(max_v, 0, box_max, 0, 3);

		if (! gcodeFile.exists()) {
			System.err.println("File Not Found : " + gcodeFile);
			System.exit(1);
		}
		if (! gcodeFile.canRead()) {
			System.err.println("Cant read file : " + gcodeFile);
			System.exit(1);
		}
		try {
			String s;
			String token;
			int lineNumber=0;
			GCodeInstruction gcodeElement=null;
			Scanner scanFile = new Scanner (gcodeFile);
			while (scanFile.hasNextLine()) {
				s = scanFile.nextLine().trim();
				lineNumber++;
				if (isComment (s)) continue;
				s = s.replaceAll("\\([^)]*(\\)|$)|;.*", " ");
				Scanner parser = new Scanner (s);
				while (parser.hasNext()) {
					token = parser.next();
					gcodeElement = parseElement (token, lineNumber);
					if (gcodeElement == null) {
						continue;
					} else
						gcode.add(gcodeElement);
				}
				parser.close();
			}
			scanFile.close();
		} catch (FileNotFoundException x) {
			throw new IllegalArgumentException(x.getMessage());
		}
	}
		
		/**
		 * Analyze a list of G-Code instructions for the segments between
		 * consecutive tool locations that touch the bounding box.
		 * X, Y and Z values are collected into a point; each Z value completes
		 * a point, which forms a segment with the previous point. A segment is
		 * reported when either of its end points lies in the bounding box.
		 * <p>
		 * Result is a report in text form of the number of intersections and
		 * instruction lines and locations where intersection is found.
		 * 
		 * @param instructions
		 * @return report 
		 * @throws IllegalArgumentException bad inputs
		 */
		public String analyze(Vector<GCodeInstruction> instructions) {
			StringBuilder sb = new StringBuilder("Bounding Box Intersection test" + NL);
			sb.append ("Test Box: " + toTuple(box_min) + " ... " + toTuple(box_max)+ NL);
			int numberInstructions = instructions.size();
			sb.append ("Found " + numberInstructions + " G-Code instructions in file : " + gcodeFile.getName());
			int insert_position_for_summary = sb.length();
			int num_intersect = 0;
			double [] previous_pt = null;

			double [] current_pt = new double [dimension];
			double [] coord_min = new double[dimension];
			double [] coord_max = new double[dimension];
			initialize_array (coord_min, Double.MAX_VALUE);
			initialize_array (coord_max, -Double.MAX_VALUE);

			int coordinate_dim = 0;

			// process only X, Y, Z elements if set
			for (int i=0; i<numberInstructions; i++) {
				GCodeInstruction instr = instructions.get(i);
				InstructionType type = instr.type();
				String inspection = null;
				if (! isCoord (type)) continue;

				if (type == InstructionType.X) {
					if (coordinate_dim == 0)
						coordinate_dim = 1;
					set (X, instr.text(), current_pt);
				} else if (type == InstructionType.Y) {
					set (Y, instr.text(), current_pt);
				} else if (type == InstructionType.Z) {
					set (Z, instr.text(), current_pt);
					// should now have a point
					if (previous_pt == null) {
						previous_pt = new double [dimension];
						System.arraycopy(current_pt, 0, previous_pt, 0, dimension);
					} else {
						inspection = testIntersection (previous_pt, current_pt);
						if (inspection != null) {
							int lineNumber = instr.line();
							num_intersect++;
							sb.append("Line :" + lineNumber + " " + inspection + NL);
						}
						coordinate_dim = 0;
						System.arraycopy(current_pt, 0, previous_pt, 0, dimension);
					}
					coord_min = min_of (coord_min, current_pt);
					coord_max = max_of (coord_max, current_pt);


				}
			}   // end of main for loop, analyze segments from command coordinates

			String summary = "G-Code Coord. Box: = " + toTuple(coord_min) + " ... " + toTuple(coord_max);
			sb.insert(insert_position_for_summary, 
					NL + summary
					+ NL + "Number of Intersections: " + num_intersect +NL);
			return sb.toString();
		}



		public Vector<GCodeInstruction> gCodeInstructions () {return gcode;}

		//  ================   PRIVATE METHODS  ==============================

		private boolean isComment(String token) {
			return token.startsWith(InstructionType.COMMENT.pfx());
		}

		private boolean isCoord (InstructionType type) {
			boolean isCoord = false;
			if (type == InstructionType.X || type == InstructionType.Y || type == InstructionType.Z)
				isCoord = true;
			return isCoord;
		}

		private boolean isPointInBox (double [] pt) {
			double x1 = box_min[X];
			double x2 = box_max[X];
			double y1 = box_min[Y];
			double y2 = box_max[Y];
			double z1 = box_min[Z];
			double z2 = box_max[Z];
			// the box corners may be given in either order
			if (x2 < x1) { double t = x1; x1 = x2; x2 = t; }
			if (y2 < y1) { double t = y1; y1 = y2; y2 = t; }
			if (z2 < z1) { double t = z1; z1 = z2; z2 = t; }
			boolean value = false;
			if (pt[X] < x1 || pt[X] > x2) {
				value = false;
			} else if (pt[Y] < y1 || pt[Y] > y2) {
				value = false;
			} else if (pt[Z] < z1 || pt[Z] > z2) {
				value = false;
			} else 
				value = true;
			return value;
		}
		
		
		/**
		 * Identify a token and return a processed gcode instruction.
		 * @param elementstr
		 * @param lineNo
		 * @return instruction, or null when the token has no known prefix
		 */
		private GCodeInstruction parseElement (String elementstr, int lineNo) {
			GCodeInstruction gcodeInstruction = null;
			for (InstructionType type : InstructionType.values()) {
				int jj = elementstr.indexOf(type.pfx());
				if (jj > -1) {
					String elestr = elementstr.substring(jj + 1);
					gcodeInstruction = new GCodeInstruction(lineNo,elestr, type);
					break;
				}
			}
			return gcodeInstruction;
		}

		private void set (int xyz_offset, double val, double [] array) {
			array [xyz_offset] = val;
		}
		
		private void set (int xyz_offset, String val, double [] array) throws NumberFormatException {
			double v = Double.parseDouble(val);
			set(xyz_offset, v, array);
		}

		/**
		 * Test whether either end point of a line segment lies in the bounding box.
		 * @param start_pt
		 * @param test_pt
		 * @return String description when there is an intercept
		 */
		private String testIntersection (double [] start_pt, 
				double [] test_pt) {
			String description = null;
			boolean intercept = isPointInBox (start_pt);
			if (! intercept) intercept = isPointInBox(test_pt);
			if (intercept)
				 description = "Intersection @  " + toTuple(start_pt) + " -  " + toTuple(test_pt);
			return description;
		}

		private String toTuple (double [] array) {
			return OP + array[X] + delimiter +
					array[Y] + delimiter +
					array[Z] + CP;
		}
		
		private double [] min_of(double [] or, double [] op) {
			int sz = or.length;
			double x [] = new double [sz];
			for (int i=0; i<sz; i++) {
				x[i] = or[i] < op[i] ? or[i] : op[i];
			}
			return x;
		}
		
		private double [] max_of(double [] or, double [] op) {
			int sz = or.length;
			double x [] = new double [sz];
			for (int i=0; i<sz; i++) {
				x[i] = or[i] > op[i] ? or[i] : op[i];
			}
			return x;
		}
		
		private void initialize_array (double [] x, double y) {
			int sz = x.length;
			for (int i=0; i<sz; i++)
				x[i] = y;
		}

	}
