/*
 * Turns a board shape into a quad mesh and passes it to a subclass's writeGeometry. export first
 * runs generateQuads, which samples cross-sections along the board length into a vertex list and a
 * flat list of four indices per quad. It then runs convertUnits, which scales and may reorient
 * those vertices in place, and finally the writer. Neighbouring quads share vertex indices, and
 * both end sections are closed by fan caps.
 */
package hui.surf.cad;

import ext.gleem.linalg.Vec3d;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.Slice.IntermediateSlice;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public abstract class TriangleExporter extends CADExporter
{
	private ExportUnit units;
	private boolean yIsUp;
	private double quality;

	public double getQuality()
	{
		return quality;
	}

	public ExportUnit getUnits()
	{
		return units;
	}

	protected TriangleExporter(ExportUnit units, boolean yIsUp, double quality)
	{
		this.units = units;
		this.yIsUp = yIsUp;
		this.quality = quality;
	}

	/**
	 * Cross product of the edges x0→x1 and x0→x2, normalized: (0,0,0), (1,0,0), (0,1,0) gives
	 * (0,0,1), so counter-clockwise order faces the viewer.
	 */
	protected  Vec3d calcNormal(Vec3d x0, Vec3d x1, Vec3d x2)
	{
		Vec3d v1 = x1.copy();
		v1.sub(x0);
		Vec3d n = v1.cross(x2.minus(x0));
		n.normalize();
		return n;
	}
	
	/**
	 * Up to ten fraction digits with trailing zeros dropped and a dot separator in every locale:
	 * 2.0 prints as 2, and 1.25 as 1.25.
	 */
	protected DecimalFormat getFloatFormat()
	{
		return new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.ROOT));
	}
	
	protected abstract void writeGeometry(File file, ArrayList<Vertex> vertices, ArrayList<Integer> indices) throws IOException;

	/**
	 * Runs the full generation, caps included, without converting or writing anything.
	 */
	public int countQuadVertices( BoardShape board) throws BadContourException
	{
		if ( board == null) 
			throw new BadContourException("Empty Board");

		ArrayList<Vertex> vertices = new ArrayList<Vertex>();
		ArrayList<Integer> indices = new ArrayList<Integer>();
		this.generateQuads(board, vertices, indices, quality);
		return vertices.size();
	}
	
	/**
	 * Esporta el archivo con la malla de cuadrilateros
	 * 
	 * @param board
	 * @param file
	 * @throws IOException 
	 * @throws BadContourException 
	 */
	public void export(BoardShape board, File file) throws IOException, BadContourException
	{
		ArrayList<Vertex> vertices = new ArrayList<Vertex>();
		ArrayList<Integer> indices = new ArrayList<Integer>();
		this.generateQuads(board, vertices, indices, quality);
		this.convertUnits(vertices);
		this.writeGeometry( file, vertices, indices);
	}
	
	private void convertUnits( ArrayList<Vertex> vertices)
	{
		// Factor from centimetres to the chosen units; normals are unit directions and are not
		// scaled.
		double scale = ExportUnit.CM.getConversionFactor( units);
		double y;
		
		// Maps (x, y, z) to (x, z, -y), a quarter turn about x that is applied to normals too:
		// (10, 2, 3) becomes (10, 3, -2).
		if (yIsUp)
		{
			for (Vertex v : vertices)
			{
				v.pos = v.pos.times( scale); 						
				y = v.pos.y();
				v.pos.setY( v.pos.z());
				v.pos.setZ( -y);
				y = v.norm.y();
				v.norm.setY( v.norm.z());
				v.norm.setZ( -y);
			}
		}
		else
		{
			for (Vertex v : vertices)
				v.pos = v.pos.times( scale); 						
		}
	}
	
	/**
	 * genera la malla de cuadrilateros
	 * 
	 * @param board
	 * @param vertices
	 * @param indices
	 * @param quality
	 * @throws BadContourException 
	 */
	private void generateQuads(BoardShape board, 
				   ArrayList<Vertex> vertices, 
				   ArrayList<Integer> indices,
				   double quality) throws BadContourException
	{
		// parametros que obtengo a partir del tamanho de la tabla
		final double len = board.getLength();
		// l0 and l1 bound the current strip, and l2 is the slice after it, used only for normals;
		// sampling starts just past 0.
		double l0 = 0.0000001, l1, l2, h0, h1;
		
		double HALF_BOARD_LENGTH = len / 2.0;
		l1 = calcOffsetForSurfaceDisplayList(l0, HALF_BOARD_LENGTH, quality);
		
		l2 = l1 + calcOffsetForSurfaceDisplayList(l1, HALF_BOARD_LENGTH, quality);

		// These are the slices at the previous position, l0, l1 and l2; x0 and x1 are sized from
		// the first slice, so every slice needs that same point count.
		IntermediateSlice s0 = null, 
						  s1 = Slice.makeIntermediateSlice( board, l0, -1), 
						  s2, s3;

		h0 = board.rocker(l0); 
		h1 = 0.0;
		
		boolean end = false;
		int size;
        int y; 
        int y0, y1;
        int[] x0, x1;
        int i, i0, i1;
		int x11;
		int x10;
		int x00;
		int x01;

        // indices of the vertices of the last slice, shared with the next strip
        // (x0 for the upper face, x1 for the lower face)
        x0 = new int[ s1.getPoints().length];
        x1 = new int[ x0.length];
        for (i = 0; i < x1.length; i++) 
        	x0[i] = x1[i] = -1;		
		
		while (! end)
		{
			
			s2 = Slice.makeIntermediateSlice( board, l1, -1);
			
			if (l2 >= 0)
				s3 = Slice.makeIntermediateSlice( board, l2, -1); 
			else
				s3 = null;

			h0 = board.rocker(l0);	
			h1 = board.rocker(l1);	
			
			double[][] p1 = s1.getPoints();
			double[][] p2 = s2.getPoints();
			
			size = p1.length;
			
			// cuadrilateros del centro cara superior
			i1 = indices.size();
			// i1 and i0 locate the first +y quad's x00 and x11, the point-0 corners where the
			// mirrored half closes.
			i0 = indices.size() + 3;
			y0 = -1;
			y1 = -1;

			// The +y half: quad y has corners x00 (l0, point y), x01 (l0, y+1), x10 (l1, y+1) and
			// x11 (l1, y).
			for (y = 0; y < size - 1; y++) 
			{
				// Corners on edge y come from the previous quad in this strip; at y = 0 they are
				// created new.
				x00 = y0;
				x11 = y1;
				
				// After the first strip, the l0 corner is the vertex the previous strip made at
				// its l1 end.
				if (s0 != null) 
					x01 = x0[y];
				else
					x01 = -1;

				if (x00 == -1)
				{
					x00 = vertices.size();
					vertices.add( new Vertex( 
							// position
							new Vec3d( l0, p1[y + 0][0], p1[y + 0][1] + h0),
							// normal
							calcNormal(board, y + 0, s0, s1, s2, false)));
				}
				if (x01 == -1)
				{
					x01 = vertices.size();
					vertices.add( new Vertex( 
							// position
							new Vec3d( l0, p1[y + 1][0], p1[y + 1][1] + h0),
							// normal
							calcNormal(board, y + 1, s0, s1, s2, false)));
				}

				x10 = vertices.size();
				vertices.add( new Vertex( 
						// position
						new Vec3d( l1, p2[y + 1][0], p2[y + 1][1] + h1),
						// normal
						calcNormal(board, y + 1, s1, s2, s3, false)));
				
				if (x11 == -1)
				{
					x11 = vertices.size();
					vertices.add( new Vertex(
							// position
							new Vec3d( l1, p2[y + 0][0], p2[y + 0][1] + h1),
							// normal
							calcNormal(board, y + 0, s1, s2, s3, false)));
				}
				
				indices.add( x00);
				indices.add( x01);
				indices.add( x10);
				indices.add( x11);
				
				y0 = x01;
				y1 = x10;
				x0[y] = x10;
			}
			
			// cuadrilateros del centro cara inferior
			y0 = indices.get( indices.size() - 3);
			// The mirrored half negates y and starts from the last +y quad's point size-1 corners,
			// so both halves share that edge.
			y1 = indices.get( indices.size() - 2);
	
			for (y = size - 1; y > 0; y--) 
			{
				x00 = y0;
				
				// The last mirrored quad closes onto the first +y quad's point-0 corners.
				if (y == 1) 
					x01 = indices.get(i1);
				else 
					x01 = -1;
				
				if (y == 1) 
					x10 = indices.get(i0);
				else 
					x10 = -1;
				
				x11 = y1;
				
				if (s0 != null && x01 == -1) 
					x01 = x1[y];
				
				if (x00 == -1) 
				{
					x00 = vertices.size();
					vertices.add( new Vertex( 
							// position 
							new Vec3d( l0, -p1[y - 0][0], p1[y - 0][1] + h0),
							// normal
							calcNormal(board, y - 0, s0, s1, s2, true)));
				}
				
				if (x01 == -1)
				{
					x01 = vertices.size();
					vertices.add( new Vertex( 
							// position 
							new Vec3d( l0, -p1[y - 1][0], p1[y - 1][1] + h0),
							// normal
							calcNormal(board, y - 1, s0, s1, s2, true)));
				}
				
				if (x10 == -1)
				{
					x10 = vertices.size();
					vertices.add( new Vertex( 
							// position
							new Vec3d( l1, -p2[y - 1][0], p2[y - 1][1] + h1),
							// normal
							calcNormal(board, y - 1, s1, s2, s3, true)));
				}
				
				if (x11 == -1)
				{
					x11 = vertices.size();
					vertices.add( new Vertex( 
							// position
							new Vec3d( l1, -p2[y - 0][0], p2[y - 0][1] + h1),
							// normal
							calcNormal(board, y - 0, s1, s2, s3, true)));
				}
				
				indices.add( x00);
				indices.add( x01);
				indices.add( x10);
				indices.add( x11);
				
				y0 = x01;
				y1 = x10;
				x1[y] = x10;
			}

			// Steps are short near the ends and long mid-board; the slices shift down one place,
			// so each slice is built only once.
			l0 = l1;	
			l1 = l1 + calcOffsetForSurfaceDisplayList(l1, HALF_BOARD_LENGTH, quality);
			l2 = l1 + calcOffsetForSurfaceDisplayList(l1, HALF_BOARD_LENGTH, quality);
			
			h0 = h1;
			s0 = s1;
			s1 = s2;
			
			// Stops once l0 reaches len - 1e-7. If the slice after next would pass len, either the
			// next strip is clamped to end there with no slice beyond it, or that slice is clamped
			// instead.
			if (l0 >= len - 0.0000001) 
				end = true;
			else if (l2 > len) 
			{
				if (l1 > len)
				{
					l1 = len - 0.0000001; 
					l2 = -1;
				}
				else
					l2 = len - 0.0000001;
			}
		}

		// tapas: the first and the last section (the x00 corners of the first strip's quads, the x11
		// corners of the last strip's) closed by a fan from the deck centre, two triangles a quad;
		// the first ring is walked backwards (d = -1) so that both caps face out, along -x and +x
		int n = 2 * (x0.length - 1), last = indices.size() - 4 * n + 3;
		// n is the ring size, one corner per quad of a strip, and last indexes the x11 of the last
		// strip's first quad. Ring entry k maps to vertex (n/2 + d·k) mod n after b, which makes
		// the deck-centre point n/2 the hub; adding n keeps the value non-negative.
		for (int d = -1; d <= 1; d += 2)
		{
			int b = vertices.size();
			// New vertices with a flat ±x normal, kept apart from the surface vertices at the same
			// positions.
			for (y = 0; y < n; y++)
				vertices.add( new Vertex( vertices.get( indices.get( (d < 0 ? 0 : last) + 4 * y)).pos.copy(),
						new Vec3d( d, 0.0, 0.0)));
			// Adds quads (0, i, i+1, i+2) for odd i up to n-3. For n = 6, d = +1 gives vertices
			// 3,4,5,0 and 3,0,1,2 after b, and d = -1 gives 3,2,1,0 and 3,0,5,4.
			for (i = 1; i + 2 < n; i += 2)
				for (int k : new int[] { 0, i, i + 1, i + 2 })
					indices.add( b + (n / 2 + n + d * k) % n);
		}
	}
	
	/**
	 * Calcula la normal para el punto, según el slice especificado como actual (s1)
	 * 
	 * @param shape
	 * @param y
	 * @param s0
	 * @param s1
	 * @param s2
	 * @param sym
	 * @return
	 */
    private static Vec3d calcNormal( BoardShape shape, 
									 int y, 
									 IntermediateSlice s0, 
									 IntermediateSlice s1,
									 IntermediateSlice s2, 
									 boolean sym)
	{
    	double[][] pnts;
    	Vec3d p, v;
		double x = s1.getX();
		
		// Point 0: (1,0,s) × (0,-1,0) = (s,0,-1), a downward normal tilted by the bottom profile's
		// slope s.
		if (y == 0)
		{
			double slope = shape.getBottomProfile().slope(x);
			
			v = new Vec3d(1.0, 0.0, (float)slope);
			
			v.normalize();
			
			v = v.cross( new Vec3d(0.0, -1.0, 0.0));
			
			v.normalize();
			
			return v;
		}
		else
		{
			pnts = s1.getPoints();
			
			// Last point: (1,0,s) × (0,1,0) = (-s,0,1), pointing up.
			if (y == pnts.length - 1) 
			{
				double slope = shape.getTopProfile().slope(x);
				
				v = new Vec3d(1.0, 0.0, (float)slope);
				
				v.normalize();
				
				v = v.cross( new Vec3d(0.0, 1.0, 0.0));
				
				v.normalize();
				
				return v;
			}
			else
			{
				// interpolacion
				
				p = new Vec3d( x, pnts[y][0], pnts[y][1] + shape.rocker(x));

				// At the first slice, only the next slice's points y-1 and y+1 are used; at the
				// last slice, the previous slice's points are used with their order swapped.
				if (s0 == null) 
				{
					pnts = s2.getPoints();
					x = s2.getX();
					double h = shape.rocker(x);
					
					Vec3d p1 = new Vec3d( x, pnts[y - 1][0], pnts[y - 1][1] + h);
					Vec3d p2 = new Vec3d( x, pnts[y + 1][0], pnts[y + 1][1] + h);

					v = p1.minus(p); 
					
					Vec3d n = p2.minus(p).cross(v);
					n.normalize(); 
					
					return n;
				}
				else if (s2 == null) 
				{
					pnts = s0.getPoints();
					x = s0.getX();
					double h = shape.rocker(x);

					Vec3d p1 = new Vec3d( x, pnts[y + 1][0], pnts[y + 1][1] + h);
					Vec3d p2 = new Vec3d( x, pnts[y - 1][0], pnts[y - 1][1] + h);

					v = p1.minus(p); 
					
					Vec3d n = p2.minus(p).cross(v);
					n.normalize(); 
					
					return n;
				}
				else
				{
					Vec3d v0, v1, v2, v3 ;

					double[][] p0 = s0.getPoints();
					pnts = s2.getPoints();

					double x0 = s0.getX();					
					double x2 = s2.getX();

					double h0 = shape.rocker(x0);
					double h2 = shape.rocker(x2);

					// Four neighbours are taken in turn around p; each cross product of
					// consecutive directions gives one face normal, and their normalized sum is
					// returned.
					v0 = new Vec3d( x2, pnts[y - 1][0], pnts[y - 1][1] + h2);
					v1 = new Vec3d( x2, pnts[y + 1][0], pnts[y + 1][1] + h2);
					v2 = new Vec3d( x0, p0[y + 1][0], p0[y + 1][1] + h0);
					v3 = new Vec3d( x0, p0[y - 1][0], p0[y - 1][1] + h0);

					v0 = v0.minus( p);
					v1 = v1.minus( p);
					v2 = v2.minus( p);
					v3 = v3.minus( p);
					
					v0.normalize();
					v1.normalize();
					v2.normalize();
					v3.normalize();
					
					Vec3d n0 = v1.cross(v0);
					n0.normalize();
					
					Vec3d n1 = v2.cross(v1);
					n1.normalize();
					
					Vec3d n2 = v3.cross(v2);
					n2.normalize();
					
					Vec3d n3 = v0.cross(v3);
					n3.normalize();
					
					Vec3d n4 = n0.plus(n1).plus(n2).plus(n3);
					n4.normalize();
					
					// For the mirrored half, y is flipped to match the negated positions.
					if (sym) 
						n4.setY( -n4.y());
					
					return n4;
				}
			}
		}
	}
    
	/**
	 * Calc number of points in a Slice
	 * 
	 * @param q
	 * 
	 * @return
	 */
    private static int calcSlicePoints(double q) 
    { 
    	// Truncated linear map: q = 0 gives 18 points, and q = 1 gives 36.
    	return (int)(((0.5 * q) + 0.5) * 36.0);
    }

	/**
	 * 
	 * @param nextPos the next position from pos
	 * @param boardLenght half the board length
	 * @param q the quality
	 *
	 * @return
	 */
    private static double calcOffsetForSurfaceDisplayList(double nextPos, double boardLenght, double q) 
	{
		// k2 is the step at either end and 500/k1 the step at mid-length, with pos rising linearly
		// from 0 to 1 between them; for q = 1, k1 = 220, k2 = 0.005 and the middle step is about
		// 2.27.
		double k0 = 1.0 / q * 0.005;
		double k1 = ((q * 150.0) + 70.0);
		double k2 = Math.max((1.0 / k1), k0);
		double r = (500.0 / k1) - k2;
		double pos = 1.0 - Math.abs( boardLenght - nextPos) / boardLenght;
		double num = k2 + (pos * r);
		return num;
	} 

}
