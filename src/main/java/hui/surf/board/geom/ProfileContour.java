package hui.surf.board.geom;

import hui.surf.board.BoardShape;

public final class ProfileContour {    
    private static final int SIZE = 100;
    
 
    private BoardShape board;

    private double[][] points;

    public ProfileContour(BoardShape board) throws BadContourException {
        this(board, SIZE);
    }
    
    public ProfileContour(BoardShape board, int size) throws BadContourException  {
        
        
        this.board = board;  
        this.points = new double[size + 1][];
                
        final double len = board.getLength();
        final double dx = len/size;  // length per segment
        
        double x = 0.001;
        
        boolean wasFirst = true;
        
        for (int i = 0; i <= size; i++) {
            
            final double rocker = board.rocker(x);
            
            final Slice.IntermediateSlice iSlice
                = Slice.makeIntermediateSlice(board, x, -1);
            
            points[i] = new double[]{x, rocker + iSlice.getMinZ(), rocker + iSlice.getMaxZ()};
            
            if (wasFirst) {
                wasFirst = false;
                x = 0;
            }
            
            x+= dx;
            if (x >= len) x = len - 0.001;
            
            
        }  
        
    }
    
    public double[][] getPoints() {
        return points;
    }
    
    /** Returns how far the bottom at the profile point closest to x lies
     *  below the rocker, or 0 if it does not.
     */
    public double deltaBottom(double x) {
        int fx = findClosestIndex(x);
        
        if (fx == -1) return 0;
        
        double x1 = points[fx][0],
            y1 = points[fx][1],         
            dy = 0.0;
        
        final double rock = board.rocker(x1);
        
        if(y1 < (rock - 0.005)) dy = y1 - rock;
        
        return dy;
        
    }
    
    public double deltaTop(double x) {
        
        int fx = findClosestIndex(x);
       
        
        if (fx == -1) return 0;
        
        double x1 = points[fx][0],
            y1 = points[fx][2],         
            dy = 0.0;
        
        final double bot = board.rocker(x1) + board.thickness(x1);
        
        if (y1 > (bot + 0.01)) dy = bot -y1;
        
        return dy;
        
    }
  

    /** returns the index of the segment containing the given x,
     * or -1 if x lies outside all segments.
     */
    private int findIndex(double x) {
        
        for (int i = 0; i < points.length - 1; i++) {
            if (x >= points[i][0] && x <= points[i+1][0]) return i;
        }
        
        return -1;
    }
    
    
    private int findClosestIndex(double x) {
        
        for (int i = 0; i < points.length - 1; i++) {
            if (x >= points[i][0] && x <= points[i+1][0]) {
                if (x - points[i][0] < points[i+1][0] - x) {
                    return i;
                } 
                else {
                    return i+1;
                }
            }
        }
        
        return -1;
    }
    
    /** returns the y value at the top of the board, at the given x.   
     * Illegal to call with an x outside the range of the segments.
     */
    public double topValue(double x) {
        
        int index = findIndex(x);
        
        if (index == -1) throw new IllegalArgumentException();
        
        
        return weightedAverage(points[index][0], x, points[index+1][0], 
            points[index][2], points[index+1][2]);
    }
    
    /** returns the y value at the bottom of the board, at the given x.  
     * Illegal to call with an x outside the range of the segments.
     */
    public double botValue(double x) {
        
        int index = findIndex(x);
        
        if (index == -1) throw new IllegalArgumentException();
                
         return weightedAverage(points[index][0], x, points[index+1][0], 
             points[index][1], points[index+1][1]);
        
    }
    
    private double weightedAverage(double x0, double x, double x1, double y0, double y1) {
        return ((x1 - x)*y0 + (x - x0)*y1)/(x1 - x0);
    }
}
