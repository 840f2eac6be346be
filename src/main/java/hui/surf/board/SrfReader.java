/*
 * Parses a little-endian binary .srf board into a BoardShape. After two header strings it reads 18
 * floats of guide values, then five fixed-stride sections of five control-point groups, giving
 * outline, rocker, thickness, top and edge data. Coordinates are converted from meters to
 * centimeters and mirrored along the length, and the outline and top profile get extra end points.
 * One middle cross-section is built from the profiles and two rail curves, bracketed by end
 * slices, and then slice and profile adjust steps run in a set order. The file-name and File
 * overloads funnel into the stream overload, which closes the stream.
 */
package hui.surf.board;

import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.util.ArrayString;

import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads board shapes from binary .srf files.
 */
public class SrfReader {
	/**
	 * Of these unit codes and factors, CENTIMETER_PR_METER is the one this reader uses, for every
	 * length and coordinate.
	 */
	static final int CENTIMETERS = 0;
	static final int INCHES = 1;
	static final int MILIMETERS = 2;
	static final int INCHES_DECIMAL = 3;
	static final double INCH = 2.54;
	static final int INCHES_PR_FOOT = 12;
	static final int CENTIMETER_PR_METER = 100;
	static final int MILLIMETER_PR_CENTIMETER = 10;
	static final int CENTIMETER_PR_LITRE = 1000;
	static final int CENTIMETER_PR_US_PINT = 473;

	/**
	 * read a board shape from an .srf file.
	 */
	public static BoardShape readSrfFile(String fileName) throws IOException, BadBoardException {
		return readSrfFile(new File(fileName));
	}
	/**
	 * read a board shape from an .srf file.
	 */
	public static BoardShape readSrfFile(File file) throws IOException, BadBoardException{
		// The FileInputStream opened here is closed by the stream overload on success and on
		// failure.
		return readSrfFile(new FileInputStream(file));
	}
	/**
	 * read a board shape from an .srf stream; the stream is closed.
	 */
	public static BoardShape readSrfFile(InputStream is) throws IOException, BadBoardException{
		BoardShape result = new BoardShape();
		DataInputStream inStream = new DataInputStream(is);
		try{
			// The whole stream is held in memory and parsed through a ByteBuffer; reading past its
			// end throws BufferUnderflowException, which the catch below turns into an
			// IOException.
			byte[] b = inStream.readAllBytes();// now we have the binary data, saved in the b array

			ByteBuffer bb = ByteBuffer.wrap(b);
			// Little-endian order applies to every getFloat that follows.
			bb.order(ByteOrder.LITTLE_ENDIAN);
			int blen = 500;
			byte[] foo = new byte[blen];
			
			// Each of these loops copies single bytes into foo until it has copied the terminator,
			// leaving cc one past it; foo holds 500 bytes, so a longer field throws and fails the
			// whole read.
			int cc = 0;
			do{
				bb.get(foo, cc, 1);
			}while (foo[cc++] != (byte) 32);// skip up to the first space
			cc = 0;
			do{
				bb.get(foo, cc, 1);
			}while (foo[cc++] != (byte) 42);// the model name ends at the next 42
			// cc - 2 drops the terminator and the byte before it: bytes A, B, x, 42 give cc = 4
			// and the name "AB".
			String modelname = new String(foo, 0, cc-2);
			result.modelName = modelname;
			
			cc = 0;
			do{
				bb.get(foo, cc, 1);
			}while (foo[cc++] != (byte) 64);// the comment ends at the next 64
			// Here cc - 1 drops only the 64 terminator.
			String comment = new String(foo, 0, cc-1);
			result.comments = comment;
			
			bb.position(  bb.position()+11);// skip the stuff we don't need
			
			//  values begin here
			float length =  bb.getFloat();// in meters
			
			// The header values are 18 floats, 72 bytes: length, four spline values, the middle
			// position, four width values, four rocker values and the four kept in missing.
			float[] spline = new float[4];
			for (int i = 0; i < spline.length;i++){
				spline[i] =  bb.getFloat();
			}
			
			float middlePosition =  bb.getFloat();// in meters

			float[] widthSpline = new float[4];
			for (int i = 0; i < widthSpline.length;i++){
				widthSpline[i] =  bb.getFloat();
			}
			
			float[] rockerSpl = new float[4];
			for (int i = 0; i < rockerSpl.length;i++){
				rockerSpl[i] =  bb.getFloat();
			}
			
			float[] missing = new float[4];
			for (int i = 0; i < missing.length;i++){
				missing[i] =  bb.getFloat();
			}
			
			int skip = 115;//TODO must find out what's in here
			bb.position(  bb.position()+skip);
			
			Aku.log.info("pos before: " +bb.position());
			// Each of the five sections reads 5 groups of 3 points. A point is three floats (12
			// bytes), of which the first two are kept. 12 bytes follow the first point of a group
			// and 28 follow each group, so a group spans 76 bytes and a section 380, with a 3-byte
			// skip before each later section.
			Point2D.Double[] outlineSegments = new Point2D.Double[3 * 5]; // outline 
					for (int i = 0; i < 5; i++) {
						for (int j = 0; j < 3; j++) {
							float x = bb.getFloat();
							float y = bb.getFloat();
							bb.getFloat();// third value of each point is not used
							
							Point2D.Double contPoint = new Point2D.Double();
							contPoint.setLocation((double)x, (double)y);
							int position = i * 3 + j;// the position in the index
							outlineSegments[position] = contPoint;
							if (j == 0) {
								bb.position(  bb.position()+12);
							}
						}
						bb.position(  bb.position()+28);
					}
					Aku.log.info("pos after: " +bb.position());
					Aku.log.info("\noutline:");
		
					Aku.log.info(ArrayString.toString(outlineSegments));
					
					// The rocker, thickness, top and edge sections repeat the outline layout
					// exactly, so a change to the stride has to be made in all five loops.
					Point2D.Double[] rockerSegments = new Point2D.Double[3 * 5]; //  
					skip =3;//TODO must find out what's in here, after outline
					bb.position(  bb.position()+skip);
					// rocker
					for (int i = 0; i < 5; i++) {
						for (int j = 0; j < 3; j++) {
							float x =  bb.getFloat();
							float y =  bb.getFloat();
							bb.getFloat();
							
							Point2D.Double contPoint = new Point2D.Double(x,y);
			 		
							int position = i * 3 + j;// the position in the index
							rockerSegments[position] = contPoint;
				
							if (j == 0) {
								bb.position(  bb.position()+12);
							}
						}
						bb.position(  bb.position()+28);
					}
					Aku.log.info("\nrocker:");
					Aku.log.info(ArrayString.toString(rockerSegments));
					
					Point2D.Double[] thicknessSegments = new Point2D.Double[3 * 5]; //  
					skip = 3;//TODO must find out what's in here
					bb.position(  bb.position()+skip);
				 
					for (int i = 0; i < 5; i++) {
						for (int j = 0; j < 3; j++) {
							float x =  bb.getFloat();
							float y =  bb.getFloat();
							bb.getFloat();
							
							Point2D.Double contPoint = new Point2D.Double(x,y);
			 		
							int position = i * 3 + j;// the position in the index
							thicknessSegments[position] = contPoint;
							if (j == 0) {
								bb.position(  bb.position()+12);
							}
						}
						bb.position(  bb.position()+28);
					}
					
					Point2D.Double[] topSegments = new Point2D.Double[3 * 5]; // 
					skip = 3;//TODO must find out what's in here
					bb.position(  bb.position()+skip);
					for (int i = 0; i < 5; i++) {
						for (int j = 0; j < 3; j++) {
							float x =  bb.getFloat();
							float y =  bb.getFloat();
							bb.getFloat();
							
							Point2D.Double contPoint = new Point2D.Double(x,y);
							
							int position = i * 3 + j;// the position in the index
							topSegments[position] = contPoint;
				 
							if (j == 0) {
								bb.position(  bb.position()+12);
							}
						}
						bb.position(  bb.position()+28);
					}
					
					Point2D.Double[] edgeSegments = new Point2D.Double[3 * 5]; // 
				 
					skip = 3;//TODO must find out what's in here
					 
					bb.position(  bb.position()+skip);
					for (int i = 0; i < 5; i++) {
						for (int j = 0; j < 3; j++) {
							float x =  bb.getFloat();
							float y =  bb.getFloat();
							bb.getFloat();
							
							Point2D.Double contPoint = new Point2D.Double(x,y);
													
							int position = i * 3 + j;// the position in the index
							edgeSegments[position] = contPoint;
						 
							if (j == 0) {
								bb.position(  bb.position()+12);
							}
						}
						bb.position(  bb.position()+28);
					}
					
					// the file values are in meters, the shape uses centimeters
					float L = length * CENTIMETER_PR_METER;
					// Each list is filled from group 4 down to group 0, and every x is mirrored as
					// L - x * 100, so a point 0.5 m into a 1.8 m board lands at 180 - 50 = 130 cm.
					List<CurvePoint> splitList = new ArrayList<CurvePoint>();
					List<CurvePoint> bottomList = new ArrayList<CurvePoint>();
					List<CurvePoint> topList = new ArrayList<CurvePoint>();
					List<CurvePoint> railAPoints = new ArrayList<CurvePoint>();
					List<CurvePoint> railBPoints = new ArrayList<CurvePoint>();
										
					List<GuidePoint> splineList = new ArrayList<GuidePoint>();
					List<GuidePoint> widthGuideList = new ArrayList<GuidePoint>();
					List<GuidePoint> thicknessGuideList = new ArrayList<GuidePoint>();
					
					for (int i = 4;i >=0;i--){// walk 4 down to 0
						double x;// guide position along the board, in centimeters
						// With L = 180 and a middle position of 0.9 m, i = 4 down to 0 gives guide
						// positions 0, 30.48, 90, 149.52 and 180; 30.48 is 12 inches of 2.54 cm.
						switch (i){
						case 1:
							x = L - 30.48;// one foot from the end
							break;
						case 2:
							x = L - middlePosition * CENTIMETER_PR_METER;
							break;
						case 3:
							x = 30.48;// one foot
							break;
						case 4: 
							x = 0;
							break;
						default:
							x = L;
							break;	
						}
						Point2D.Double test = new Point2D.Double();
						// Outline guide heights use spline[3] down to spline[0] for i = 4 to 1,
						// and 0 at i = 0, converted to centimeters.
						test.setLocation(x, i == 0?0d:spline[i-1]*CENTIMETER_PR_METER);
						GuidePoint tester = new GuidePoint(test);
						splineList.add(tester);
						
						test = new Point2D.Double();
						// Width guides map i = 4, 3, 1 and 0 to widthSpline[3], [2], [1] and [0],
						// and i = 2 to zero, so the index expression skips the middle slot.
						test.setLocation(x, (i == 2?0f:widthSpline[i<2?i:i-1])*CENTIMETER_PR_METER);
						widthGuideList.add(new GuidePoint(test));
						
						// Each group becomes one CurvePoint: its first point is the main point and
						// its second and third are control 1 and control 2, all mirrored and
						// scaled the same way.
						test = new Point2D.Double();
						test.setLocation(L  - outlineSegments[i * 3].x*CENTIMETER_PR_METER
								, outlineSegments[i * 3].y*CENTIMETER_PR_METER);
						CurvePoint tp = new CurvePoint(test.x, test.y,
								L- outlineSegments[(i * 3) + 1].x*CENTIMETER_PR_METER,
								outlineSegments[(i * 3 )+1].y *CENTIMETER_PR_METER ,
								L-outlineSegments[(i * 3) + 2].x*CENTIMETER_PR_METER,
								outlineSegments[(i * 3) + 2].y *CENTIMETER_PR_METER ,
								false, false);
						splitList.add(tp);
				
						test = new Point2D.Double();
						test.setLocation( L -  rockerSegments[i * 3].x*CENTIMETER_PR_METER
										, rockerSegments[i * 3].y*CENTIMETER_PR_METER);
						
						tp =  new CurvePoint(test.x, test.y,
								L -rockerSegments[(i * 3) + 1].x*CENTIMETER_PR_METER,
								rockerSegments[(i * 3)+1].y*CENTIMETER_PR_METER,
								L-rockerSegments[(i * 3) + 2].x*CENTIMETER_PR_METER,
								rockerSegments[(i * 3) + 2].y*CENTIMETER_PR_METER,
								false, false);
						bottomList.add(tp);
						
						topList.add(new CurvePoint(
								L - topSegments[i * 3].x*CENTIMETER_PR_METER,
								topSegments[i * 3].y*CENTIMETER_PR_METER,
								L - topSegments[(i * 3) + 1].x*CENTIMETER_PR_METER,
								topSegments[(i * 3) + 1].y*CENTIMETER_PR_METER,
								L - topSegments[(i * 3) + 2].x*CENTIMETER_PR_METER,
								topSegments[(i * 3) + 2].y*CENTIMETER_PR_METER,
								false, false));
						
						// The edge section feeds railAPoints and the thickness section feeds
						// railBPoints; both become rail curves that are sampled at the middle
						// slice.
						railAPoints.add(new CurvePoint(
								L - edgeSegments[i * 3].x*CENTIMETER_PR_METER,
								edgeSegments[i * 3].y*CENTIMETER_PR_METER,
								L - edgeSegments[(i * 3) + 1].x*CENTIMETER_PR_METER,
								edgeSegments[(i * 3) + 1].y*CENTIMETER_PR_METER,
								L - edgeSegments[(i * 3) + 2].x*CENTIMETER_PR_METER,
								edgeSegments[(i * 3) + 2].y*CENTIMETER_PR_METER,
								false, false));
						
						railBPoints.add(new CurvePoint(
								L - thicknessSegments[i * 3].x*CENTIMETER_PR_METER,
								thicknessSegments[i * 3].y*CENTIMETER_PR_METER,
								L - thicknessSegments[(i * 3) + 1].x*CENTIMETER_PR_METER,
								thicknessSegments[(i * 3) + 1].y*CENTIMETER_PR_METER,
								L - thicknessSegments[(i * 3) + 2].x*CENTIMETER_PR_METER,
								thicknessSegments[(i * 3) + 2].y*CENTIMETER_PR_METER,
								false, false));
					}	
					
					// When the first outline point is wider than 0.3 cm, its continuity is cleared
					// and its control 1 moves to x = 0 at two thirds of its y. A new point at the
					// origin, with control 2 at one third of that y, goes before it. For example,
					// y = 6 gives control 1 (0, 4) and a new control 2 of (0, 2).
					CurvePoint start = splitList.get(0);
					if (start.getMain().getY() > .3 ){// if the outline starts too wide, close it with an extra point at 0
						start.setContinuous(  false);
						double n = start.getMain().getY()*2.0d/3.0d;
						start.setControl1(new Point2D.Double( 0.0d,n));
						splitList.add(0, new CurvePoint(0,0,0, 0,0,start.getMain().getY()/3.0d, false, false));
					}
					// At the far end, the extra point sits at the last point's x with y = 0, and
					// its control 1 is at one third of the old y.
					CurvePoint end = splitList.get(splitList.size()-1);
					if (end.getMain().getY() > .3 ){// same at the other end
						double n = end.getMain().getY()*2.0d/3.0d;
						
						end.setContinuous(  false);
						end.setControl2(new Point2D.Double( end.getMain().getX(),n));
						splitList.add(new CurvePoint(end.getMain().getX(),0,end.getMain().getX(),end.getMain().getY()/3.0d,end.getMain().getX(), 0
								,false, false));
					}
					
					// add an extra point at each end of the top profile, taken from the bottom profile
					CurvePoint bottom = bottomList.get(0);
					// The copy of the first bottom point becomes the new first top point. Its
					// control 2 is set to the old first top point's main point, and that point's
					// control 1 is set to the copy's main point; each is then scaled through
					// scaleControl2 and scaleControl1 with factor crmax.
					CurvePoint top = topList.get(0);
					CurvePoint clone = (CurvePoint) bottom.clone();
					clone.setControl2((Point2D.Double) top.getMain().clone());
					double crmax = .3;
					clone.scaleControl2(crmax);
					topList.add(0,clone);
					top.setControl1((Point2D.Double) clone.getMain().clone());
					top.scaleControl1(crmax );
					
					// The same is done at the last point, with the roles of control 1 and control
					// 2 swapped.
					bottom = bottomList.get(bottomList.size()-1);
					top = topList.get(topList.size()-1);
					clone = (CurvePoint) bottom.clone();
					clone.setControl1((Point2D.Double) top.getMain().clone());
					clone.scaleControl1(crmax );
					topList.add(clone);
					
					top.setControl2((Point2D.Double) clone.getMain().clone());
					top.scaleControl2(crmax );
					
					result.length = L;
					// Each curve gets its own guide list: splineList for the outline,
					// widthGuideList for the bottom profile and thicknessGuideList for the top
					// profile.
					result.outline = new TailNoseCurve(result.length, splitList, 0, splineList );
					result.bottomProfile = new TailNoseCurve(result.length, bottomList, 1,widthGuideList );
					result.topProfile = new TailNoseCurve(result.length, topList, 1, thicknessGuideList  );
					
					TailNoseCurve railCurveA = new TailNoseCurve(result.length, railAPoints);
					TailNoseCurve railCurveB = new TailNoseCurve(result.length, railBPoints);
					for (CurvePoint p:railCurveB.getPoints()){
						Aku.log.info("cp " +p);
					}
					 
					Aku.log.info("railcurve = " +railCurveB);
					
					// build a single cross section at the middle of the board
					double  centerPos = result.getLength()/2.0d;
					// thickness is sampled at the middle before calcThickness runs, and the slice
					// below is built from this sampled value.
					double thickness = result.thickness(centerPos);
					result.calcThickness();
					Aku.log.info("thick at  "+centerPos + " = " +thickness);
					Aku.log.info("real thickness = " +result.thickness);
					
					double width = result.width(centerPos);
					result.getOutlineWidth(true);
					
					double minRail = railCurveA.value(centerPos);
					
					Aku.log.info("centerPos = " +centerPos);
					
					double maxRail = railCurveB.value(centerPos);
					// Slice x values reach halfRail / 2: a width of 50 puts both rail points at x
					// = 25 and the centre points at x = 0.
					double halfRail = width;
					List<CurvePoint> slicePoints = new ArrayList<CurvePoint>();
					// The four points run from the bottom centre (0, 0), through the rail points
					// at heights minRail and maxRail, to the deck centre (0, thickness). The two
					// centre points are marked continuous, and the rail controls split the rail
					// heights into thirds.
					slicePoints.add(new CurvePoint(0, 0, 0, 0, halfRail/6.0d, 0,true, false));
					slicePoints.add(new CurvePoint(halfRail/2, minRail, halfRail*2/6.0d, 0, halfRail/2, (minRail+maxRail)/3.0d,false, false));
					slicePoints.add(new CurvePoint(halfRail/2, maxRail, halfRail/2, (minRail+maxRail)*2/3.0d, halfRail/2-(thickness-maxRail),  thickness  , false, false));
					slicePoints.add(new CurvePoint(0, thickness, halfRail/4,  thickness,  0, thickness, true, false));
					Slice slice = new Slice(centerPos, slicePoints);
					List<Slice> slices = new ArrayList<Slice>();
					slices.add(slice);		
					// Singular slices at 0 and at the board length bracket the middle slice,
					// giving three slices in position order.
					slices.add(0,Slice.makeSingularSlice(0));
					slices.add(Slice.makeSingularSlice(result.getLength()));
					
					// the order of these calls matters
					result.slices = slices;
					result.adjustSlices();
					
					// adjustSlices is run again after syncProfiles and after adjustBottom, so the
					// slices are adjusted once more after each of these profile steps.
					result.syncProfiles(result.getBottomProfile(),result.getTopProfile());
					result.adjustSlices();
					result.adjustBottom();
					result.adjustSlices();
					
					// the same zero array is shared by all these positions
					double[] zero = {0.0, 0.0, 0.0};
					result.blankTailPos = zero;
					result.setStrut1(zero);
					result.setStrut2(zero);
					result.cutterStartPos = zero;
					// The board start position gets its own new array, (100, 0, 20), separate from
					// the zero array.
					result.boardStartPos = new double[] {100,0,20};
					
					GenericRail railCurves = new   GenericRail();
					for (Slice s:result.getSlices()){
						railCurves.addBasicRail(s);
					}
					result.adjustSlices();
					for (Slice s:slices){
						Aku.log.info("slice : " +s);
					}
		}catch (Exception e){
			// Any failure, such as a short buffer, an overlong header string or a bad number, is
			// logged and rethrown as an IOException that keeps the cause.
			Aku.trace(e);
			e.printStackTrace();
			throw new IOException(e);
		}	finally{
			// Closing the DataInputStream also closes the stream the caller passed in.
			inStream.close();
		}
		return (result);
	}

}
