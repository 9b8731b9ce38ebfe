package unnamed;

public interface ye2 {
    boolean a(Throwable cause);

    void b(mk0 handler);

    /**
     * Only h receives a continuation. n takes the element without one.
     */
    Object h(Object element, cy continuation);

    Object n(Object element);

    boolean o();
}
