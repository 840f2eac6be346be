package hui.surf.util;

/**
 * A stack implemented with a fixed size array.
 * <p>
 * When new items are added to a full stack an item is knocked out of the stack.
 * That is the nature of a circular stack.
 */
public class CircularStack {
  /** If you don't specify the size this will be the size of the Stack. */
  public static final int DEFAULT_STACK_SIZE = 10;
  private final int size;
  private int top = 0;
  private final Object[] stack;

  public CircularStack() {
    this(DEFAULT_STACK_SIZE);
  }

  public CircularStack(int size) {
    this.size = size;
    stack = new Object[size];
    for (int i=0; i < size; i++) 
      stack[i]=null;
  }

  public boolean isEmpty() {
    return (stack[top]==null);
  }

  public Object peek() {
    return stack[top];
  }
  
  public Object pop() {
    Object o = stack[top];
    stack[top]= null;
    top++;
    if (top == size) top = 0;
    return o;
  }
  
  /**
   * push an object 
   * @param object the object to push
   */
  public void push(Object object) {
    top = top==0 ? size-1 : top - 1;
    stack[top]=object;
  }

  /** Clear the stack by setting all entries to null.
   */
  public void clear() {
    for (int i=0; i < size; i++)
      stack[i]= null;
  }
    
}
