/*
 * Turns text such as "3/4" into a double by splitting on slashes and dividing. A token count other
 * than two only logs a warning.
 */
package hui.surf.util;

import hui.surf.core.Aku;

import java.util.StringTokenizer;

public class Parser {

	private Parser() {
		
	}
	
	public static double parseFraction(String text)
			throws NumberFormatException{
		StringTokenizer st = new StringTokenizer(text,"/");
		if(st.countTokens() != 2){
			Aku.log.warning("Screwd up");
		}
		// These defaults survive when tokens are missing, so empty text gives -1 and "5" gives 5.
		double numerator = -1.0;
		double denominator = 1;
		boolean first = true;
		while (st.hasMoreTokens()) {
			double tok = Double.parseDouble(st.nextToken());
			if(first){
				first = false;
				numerator = tok;
			}else{
				// Each token after the first replaces the denominator, so "1/2/4" gives 0.25.
				denominator = tok;
			}
		}
		double result = numerator / denominator;
		return result;
	}
	
	public static void main(String args[]){
		double dbl = parseFraction(args[0]);
		Aku.log.info(dbl + "");
	}

}
