package hui.surf.board.geom;

/**
 * A real-valued function of one real variable, evaluated through eval.
 */
public interface FunctionDouble {

  double eval(double var);

}
