/*
 * Maps plan names from a license to plans with ascending feature levels, from GUEST at 0 to BETA
 * at 50 in steps of 10.
 */
package hui.surf.lic;

import hui.surf.core.Aku;

public enum LicensePlan {
    
    GUEST(0, "GUEST"),
    BACKYARDER(10, "BACKYARDER"),
    UPANDCOMER(20, "UPANDCOMER"), //aka Up and comer
    HEAVYWEIGHT(30, "HEAVYWEIGHT"), //aka Heavyweight
    PREMIUMFACTORY(40, "PREMIUMFACTORY"), //aka Premium Factory
    BETA(50, "BETA"); //BETA has the highest feature level

    private final int level; 
    private final String name;
    
    
    private LicensePlan(int level, String name) {
        this.level = level;
        this.name = name;
    }
    
    public int planFeatureLevel() {
        return this.level;
    }
    
    /**
     * Accepts the upper-case names, older mixed-case names, and "beta" in any case; any other name
     * is logged and gives GUEST. The name must be non-null.
     */
    public static LicensePlan toPlan(String planName) {
        LicensePlan plan = GUEST;
        if(planName.equals("BACKYARDER")) plan = BACKYARDER;
        else if(planName.equals("GUEST")) plan = GUEST;
        else if(planName.equals("UPANDCOMER")) plan = UPANDCOMER;
        else if(planName.equals("HEAVYWEIGHT")) plan = HEAVYWEIGHT;
        else if(planName.equals("PREMIUMFACTORY")) plan = PREMIUMFACTORY; 
        else if(planName.equalsIgnoreCase("BETA")) plan = BETA;
        // legacy plan names
            else if(planName.equals("Backyarder")) plan = BACKYARDER;
            else if(planName.equals("Up and comer")) plan = UPANDCOMER;
            else if(planName.equals("Heavyweight")) plan = HEAVYWEIGHT;
            else if(planName.equals("Premium Factory")) plan = PREMIUMFACTORY;
        else Aku.log.severe("Unrecognized License Plan name: "+planName);
        return plan;
    }
    
    @Override
    public String toString() {
        return this.name;
    }
}
