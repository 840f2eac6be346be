/*
 * Defines the length units offered for export, along with display names, short symbols and
 * conversion factors between any two of them.
 */
package hui.surf.cad;

public enum ExportUnit {
    IN, FT, YD, MM, CM, M;
    
    /**
     * Both arrays follow the declaration order, so strings[i] and jump[i] describe the constant
     * whose ordinal is i.
     */
    public static final String strings[] = { "in", "ft", "yd", "mm", "cm", "m" };   
    public static final ExportUnit jump[] = { IN, FT, YD, MM, CM, M };

    /**
     * Inches in one of each unit, indexed by toOrdinal: for example 12.0 for FT and 0.0393701 for
     * MM.
     */
    private static final double thisToInches[] = { 1.0, 12.0, 36.0, 0.0393701, 0.393701, 39.3701 };
        
    /**
     * An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static ExportUnit fromOrdinal(int i) { 
        return jump[i];
    }
    
    public String getSymbol() {
        // IN and FT use the inch and foot marks; the default branch covers M.
        switch(this) {
        case IN:
            return "\"";
        case FT:
            return "\'";
        case YD:
            return "yd";
        case MM:
            return "mm";
        case CM:
            return "cm";
        default:
            return "m";
        }
    }
    
    public int toOrdinal() {
        // Returns positions matching the declaration order, the arrays above and fromOrdinal; M is
        // reached through default.
        switch(this) {
        case IN:
            return 0;
        case FT:
            return 1;
        case YD:
            return 2;
        case MM:
            return 3;
        case CM:
            return 4;
        default:
            return 5;
        }
    }
    
    /**
     * Returns how many `to` units make up one of this unit, so multiply a value in this unit by
     * it. It first finds inches per this unit, then converts inches to the target. For example, FT
     * to CM gives 12.0 * 2.54 = 30.48, and MM to IN gives 0.0393701.
     */
    public double getConversionFactor(ExportUnit to) {
        
        double factorInInches = thisToInches[ toOrdinal() ];
        
        switch(to) {
        case IN:
            return factorInInches;
        case FT:
            return factorInInches / 12.0;
        case YD:
            return factorInInches / 36.0;
        case MM:
            return factorInInches * 25.4;
        case CM:
            return factorInInches * 2.54;
        default:
            return factorInInches * 0.0254;
        }
    }
    
    @Override
    public String toString() {
        // Full unit names, distinct from the short forms in strings and getSymbol.
        switch(this) {
        case IN:
            return "Inches";
        case FT:
            return "Feet";
        case YD:
            return "Yards";
        case MM:
            return "Millimeter";
        case CM:
            return "Centimeter";
        default:
            return "Meter";
        }
    }
}
