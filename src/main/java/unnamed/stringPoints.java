package unnamed;

/**
 * One line segment joining two picked bubbles.
 */
public final class stringPoints {
    public int sx1;
    public int sy1;
    public int sx2;
    public int sy2;
}
