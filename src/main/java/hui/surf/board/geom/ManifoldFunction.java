package hui.surf.board.geom;

/**
 * Base for functions that map an argument vector to a result vector.
 */
public abstract class ManifoldFunction {

  public abstract double[] eval(double[] args);
  
}
