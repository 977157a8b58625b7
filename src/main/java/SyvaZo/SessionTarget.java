/*
 * Implemented by whatever runs commands for named sessions; it returns each command's result.
 */
package SyvaZo;

/** What a session proxy stands for: it runs the commands of the sessions that name it. */
interface SessionTarget {
   Object execute(String session, String command) throws ProcessingException;
}
