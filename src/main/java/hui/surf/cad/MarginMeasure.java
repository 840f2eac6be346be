/*
 * Holds page margins in one ExportUnit and can produce a copy converted into another unit. The
 * fields t, r, b and l are top, right, bottom and left.
 */
package hui.surf.cad;

public class MarginMeasure {
    private ExportUnit unit;
    private double t,r,b,l;
    
    public ExportUnit getUnit() { return unit; }
    public void setUnit(ExportUnit u) { unit = u; }
    
    public double getTop() { return t; }
    public void setTop(double top) { t = top; }
    
    public double getRight() { return r; }
    public void setRight(double right) { r = right; }
    
    public double getBottom() { return b; }
    public void setBottom(double bottom) { b = bottom; }
    
    public double getLeft() { return l; }
    public void setLeft(double left) { l = left; }
    
    /**
     * Sums left and right, which is the total horizontal space the margins take up.
     */
    public double getHorizontal() { return l+r; }
    public double getVertical() { return t+b; }
    
    /**
     * Returns a new object and leaves this one unchanged; unit must be non-null. For example, a
     * top margin of 1 IN converted to MM becomes 25.4.
     */
    public MarginMeasure convertTo(ExportUnit u) {
        double factor = unit.getConversionFactor(u);
        return new MarginMeasure(u, t*factor, r*factor, b*factor, l*factor);
    }
    
    public MarginMeasure(ExportUnit u) {
        unit = u;
        // Every side starts at zero in the given unit.
        t = r = b = l = 0;
    }
    
    /**
     * Arguments go top, right, bottom, left, in the same order as convertTo passes them.
     */
    public MarginMeasure(ExportUnit u, double t, double r, double b, double l) {
        unit = u;
        this.t = t;
        this.r = r;
        this.b = b;
        this.l = l;
    }    
}
