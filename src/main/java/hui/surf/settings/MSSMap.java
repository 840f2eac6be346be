/*
 * Raw HashMap of setting values, keyed by MSSValueNames entries, that MSS.store writes into a
 * named set. Typed helpers box doubles on write and unbox them on read, so a getter throws
 * NullPointerException for an absent key.
 */
package hui.surf.settings;

import hui.surf.editor.mach.MSSValueNames;

import java.util.HashMap;

public class MSSMap extends HashMap {

    public MSSMap() {
        super();
    }

    public void setTailStopX(double xTailStop) {
        put(MSSValueNames.TailStopX, new Double(xTailStop));
    }

    public double getTailStopZ() {
        return ((Double)get(MSSValueNames.TailStopZ)).doubleValue();
    }

    public double getTailStopX() {
        return ((Double)get(MSSValueNames.TailStopX)).doubleValue();
    }

    public double getStrut1X() {
        return ((Double)get(MSSValueNames.Strut1X)).doubleValue();
    }

    public double getStrut1Z() {
        return ((Double)get(MSSValueNames.Strut1Z)).doubleValue();
    }
}
