package SyvaZo;

/**
 * The receiver that every stage of a ChainedStage chain shares.
 */
public interface StageHandler {
}
