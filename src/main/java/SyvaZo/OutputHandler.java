package SyvaZo;

/**
 * Where results are written; ResultWriter and ResultWriter2 say how.
 */
public interface OutputHandler {
}
