package SyvaZo;

/**
 * The columns a result returns, as the caller hands them to a page reader. Nothing reads into
 * one.
 */
class ResultMetadata {
}
